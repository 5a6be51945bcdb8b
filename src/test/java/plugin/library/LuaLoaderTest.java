/*
 * Each test writes a Lua chunk to a temporary file, points corona.main at it and starts a
 * CoronaActivity, which runs the chunk. The chunk requires plugin.library and a probe module whose
 * Java side, probe.LuaLoader, keeps each probe.record call as a list in its static records. APP is
 * filled with a listener expression, a public key and an order URL; appending pay() runs the
 * payment during startup. records is cleared before each test and the activity destroyed after it,
 * because records and the Lua state are statics shared across tests.
 */
package plugin.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.wl.sips.inapp.sdk.PaymentManagerTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * plugin.library as a Corona app uses it: a Lua chunk run by the host stand-in, MockWebServer as
 * the gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {

	private static final String REPLY = "{\"inAppResponseCode\":\"00\",\"authorisationId\":\"A1\"}";
	private static final String APP = "local library = require 'plugin.library'\n"
			+ "local probe = require 'probe'\n"
			+ "library.init(%s)\n"
			+ "function pay() library.show('%s', 'ctx', '%s', 'v1', '4970101122334455', '123', '202912') end\n";
	/**
	 * Records name, code and jsonResponse in that order, matching the three-element lists in the
	 * assertions.
	 */
	private static final String LISTENER = "function(event) probe.record(event.name, event.code, event.jsonResponse) end";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private MockWebServer server;
	private ActivityController<CoronaActivity> app;

	@Before
	public void startServer() throws Exception {
		server = new MockWebServer();
		server.start();
		probe.LuaLoader.records.clear();
	}

	@After
	public void stop() throws Exception {
		// null when a test never started the activity or already destroyed it.
		if (app != null) {
			app.destroy();
		}
		server.shutdown();
	}

	private void run(String lua) throws Exception {
		File main = folder.newFile();
		Files.write(main.toPath(), lua.getBytes("UTF-8"));
		// Set before building so the activity created next runs this file.
		System.setProperty("corona.main", main.getPath());
		app = Robolectric.buildActivity(CoronaActivity.class).setup();
	}

	private void pay(String listener, String publicKey) throws Exception {
		pay(listener, publicKey, server.url("/cardOrder").toString());
	}

	private void pay(String listener, String publicKey, String orderUrl) throws Exception {
		run(String.format(APP, listener, publicKey, orderUrl) + "pay()\n");
	}

	@Test
	public void showDeliversTheRepliedCodeAndJsonToTheListener() throws Exception {
		server.enqueue(new MockResponse().setBody(REPLY));
		pay(LISTENER, PaymentManagerTest.PUBLIC_KEY);

		// One event named mercanetPayment, with the reply's "00" as code and the reply body
		// unchanged as jsonResponse.
		assertEquals(Arrays.asList(Arrays.asList("mercanetPayment", "00", REPLY)), probe.LuaLoader.records);
		JSONObject request = new JSONObject(server.takeRequest().getBody().readUtf8());
		assertEquals("ctx", request.getString("redirectionData"));
		assertEquals("v1", request.getString("redirectionVersion"));
		JSONObject card = PaymentManagerTest.decrypt(request);
		assertEquals("4970101122334455", card.getString("cardNumber"));
		assertEquals("123", card.getString("cardCSCValue"));
		assertEquals("202912", card.getString("cardExpiryDate"));
	}

	@Test
	public void failedCallsDeliverTheirCodeWithEmptyJson() throws Exception {
		// Three failing payments, each in its own activity: an unusable key, a URL that is not
		// one, and a server that has been shut down. The bad URL reports UnknowException, the
		// other two TechnicalException, and each delivers an empty jsonResponse.
		pay(LISTENER, "bm90IGEga2V5");
		app.destroy();
		pay(LISTENER, PaymentManagerTest.PUBLIC_KEY, "not a url");
		app.destroy();
		server.shutdown();
		pay(LISTENER, PaymentManagerTest.PUBLIC_KEY);

		assertEquals(Arrays.asList(Arrays.asList("mercanetPayment", "TechnicalException", ""),
				Arrays.asList("mercanetPayment", "UnknowException", ""),
				Arrays.asList("mercanetPayment", "TechnicalException", "")), probe.LuaLoader.records);
	}

	@Test
	public void showWithoutItsSevenStringsRaisesALuaError() throws Exception {
		run("local library = require 'plugin.library'\nlocal probe = require 'probe'\n"
				+ "probe.record(tostring(pcall(library.show, 'key', 'ctx')))\n");

		// tostring keeps only pcall's first result, "false", so code and json are recorded as
		// null.
		assertEquals(Arrays.asList(Arrays.asList("false", null, null)), probe.LuaLoader.records);
		assertEquals(0, server.getRequestCount());
	}

	@Test
	public void initIgnoresWhatIsNotAListener() throws Exception {
		server.enqueue(new MockResponse().setBody(REPLY));
		// A string in place of a function leaves no listener: the request still goes out, but
		// nothing is recorded.
		pay("'not a listener'", PaymentManagerTest.PUBLIC_KEY);

		assertEquals(1, server.getRequestCount());
		assertTrue(probe.LuaLoader.records.isEmpty());
	}

	@Test
	public void exitReleasesTheListener() throws Exception {
		server.enqueue(new MockResponse().setBody(REPLY));
		run(String.format(APP, LISTENER, PaymentManagerTest.PUBLIC_KEY, server.url("/cardOrder")));
		// The event is queued for the next frame, which comes after the runtime has exited.
		probe.LuaLoader.state.getGlobals().get("pay").call();
		app.destroy();
		app = null;
		// Runs the queued event after destroy; records staying empty shows the listener was
		// dropped on exit.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, server.getRequestCount());
		assertTrue(probe.LuaLoader.records.isEmpty());
	}

	@Test
	public void paymentTaskPostsTheOrderAndLogsAndReturnsTheReply() throws Exception {
		server.enqueue(new MockResponse().setBody(REPLY));
		run("");
		// Drives paymentTask directly, with no Lua; get() waits for the background result, which
		// is the reply body.
		paymentTask task = new paymentTask();
		assertEquals(REPLY, task.execute(app.get(), "4970101122334455", "123", "202912", PaymentManagerTest.PUBLIC_KEY,
				"ctx", server.url("/cardOrder").toString(), "v1", null).get());
		assertEquals(REPLY, task.getResponse());

		JSONObject request = new JSONObject(server.takeRequest().getBody().readUtf8());
		assertEquals("ctx", request.getString("redirectionData"));
		assertEquals("4970101122334455", PaymentManagerTest.decrypt(request).getString("cardNumber"));
		// The reply body is also logged under the corona tag.
		assertTrue(ShadowLog.getLogsForTag("corona").stream().anyMatch(log -> REPLY.equals(log.msg)));
	}
}
