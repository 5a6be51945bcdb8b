package com.wl.sips.inapp.sdk;

public final class R {
    public static final class raw {
        public static final int entrust=0x7f0b0012;
    }
    public static final class string {
        public static final int app_name=0x7f0c001d;
    }
}
