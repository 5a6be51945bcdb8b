package plugin.library;

public final class R {
	public static final class drawable {
		public static final int _corona_splash_screen = 0x7f060000;
	}

	public static final class raw {
		public static final int entrust = 0x7f0b0012;
	}
	
	public static final class string {
		public static final int app_name = 0x7f0c001d;
	}
}
