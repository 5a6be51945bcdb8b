import com.ansca.corona.CoronaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part in running example/main.lua: the Corona activity under Robolectric, created and
 * then destroyed. Run by example/run, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

	@Test
	public void runMainLua() {
		System.setProperty("corona.main", "example/main.lua");
		Robolectric.buildActivity(CoronaActivity.class).setup().destroy();
	}
}
