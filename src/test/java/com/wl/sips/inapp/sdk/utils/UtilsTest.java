/*
 * Exercises Utils and the TLS helpers under Robolectric: the seal over a sorted map, the
 * device-data JSON and its permission gates, the private command probe behind the root check, the
 * composite trust manager and Tls12SocketFactory's protocol rule. Phone data is set up through
 * Robolectric shadows of the package manager, the account manager and the telephony service before
 * each Utils call, and stays in place for the calls that follow.
 */
package com.wl.sips.inapp.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.TreeMap;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void calculateSealJoinsTheSortedValuesButEmptyOnesAndKeyVersion() throws Exception {
		// TreeMap iterates by key, so values come in the order a, b, empty, keyVersion; with the
		// empty value and keyVersion's left out, the join is exactly "The quick brown fox jumps
		// over the lazy dog".
		TreeMap<String, String> data = new TreeMap<String, String>();
		data.put("b", "jumps over the lazy dog");
		data.put("a", "The quick brown fox ");
		data.put("empty", "");
		data.put("keyVersion", "1");
		// HMAC-SHA256 of "The quick brown fox jumps over the lazy dog" under "key".
		assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8", Utils.calculateSeal(data, "key"));
		// Lines are joined without their line breaks: "a\nb\n" gives "ab".
		assertEquals("ab", Utils.getStringFromInputStream(new ByteArrayInputStream("a\nb\n".getBytes())));
	}

	@Test
	public void phoneDataNeedsBothPermissionsRequested() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With only GET_ACCOUNTS requested, retrievePhoneData returns the empty string.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[] { Manifest.permission.GET_ACCOUNTS };
		assertEquals("", Utils.retrievePhoneData(activity));

		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[] { Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE };
		// READ_PHONE_STATE has to be both requested in the package info and granted at runtime.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(AccountManager.get(activity)).addAccount(new Account("jo@example.com", "mail"));
		// This account name is not an email, so Email is expected to come from the first account.
		shadowOf(AccountManager.get(activity)).addAccount(new Account("not an email", "other"));
		TelephonyManager telephony = (TelephonyManager) activity.getBaseContext().getSystemService(TelephonyManager.class);
		shadowOf(telephony).setSimOperatorName("Operator");
		shadowOf(telephony).setSimSerialNumber("SIM1");
		shadowOf(telephony).setDeviceId("IMEI1");

		JSONObject phone = new JSONObject(Utils.retrievePhoneData(activity));
		assertEquals("jo@example.com", phone.getString("Email"));
		assertEquals("Operator", phone.getString("Operator"));
		assertEquals("SIM1", phone.getString("Sim serial number"));
		assertEquals("IMEI1", phone.getString("IMEI"));
		assertEquals(Build.MODEL, phone.getString("Device name"));
		assertEquals(String.valueOf(Utils.isAndroidEmulator()), phone.getString("Emulator detector"));
		assertEquals(String.valueOf(Utils.isRooted()), phone.getString("Rooted phone"));
		// On this path nothing should be logged under the Utils tag.
		assertTrue(ShadowLog.getLogsForTag("Utils").isEmpty());

		// Android 6+ without READ_PHONE_STATE granted, called with the application's context
		shadowOf(telephony).setReadPhoneStatePermission(false);
		phone = new JSONObject(Utils.retrievePhoneData(activity.getApplication()));
		// Without the permission, Email still comes from the accounts, while the SIM serial and
		// IMEI keys are left out.
		assertEquals("jo@example.com", phone.getString("Email"));
		assertFalse(phone.has("Sim serial number") || phone.has("IMEI"));
	}

	@Test
	public void rootCheckCountsACommandOnlyWhenItSucceeds() throws Exception {
		// canExecuteCommand is private, so it is reached by reflection; "which sh" succeeds on the
		// host and "which no-such-command" does not.
		Method canExecuteCommand = Utils.class.getDeclaredMethod("canExecuteCommand", String.class);
		canExecuteCommand.setAccessible(true);
		assertEquals(true, canExecuteCommand.invoke(null, "which sh"));
		assertEquals(false, canExecuteCommand.invoke(null, "which no-such-command"));
	}

	/**
	 * Stub that accepts every chain or throws, and reports the given issuers; client checks reuse
	 * the server check.
	 */
	private static X509TrustManager trustManager(final boolean trusts, final X509Certificate... issuers) {
		return new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				checkServerTrusted(chain, authType);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				if (!trusts) {
					throw new CertificateException("untrusted");
				}
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return issuers;
			}
		};
	}

	@Test
	public void compositeTrustManagerAcceptsWhenAnyDelegateDoes() throws Exception {
		// The certificate file the SDK ships as its raw resource, read by a path relative to the
		// module directory.
		X509Certificate entrust = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new FileInputStream("src/main/res/raw/entrust.crt"));
		X509Certificate[] chain = { entrust };
		// The first delegate rejects and the second accepts, so both checks pass; the accepted
		// issuers are the delegates' lists joined, entrust twice.
		CompositeX509TrustManager composite = new CompositeX509TrustManager(
				Arrays.asList(trustManager(false, entrust), trustManager(true, entrust)));
		composite.checkServerTrusted(chain, "RSA");
		composite.checkClientTrusted(chain, "RSA");
		assertArrayEquals(new X509Certificate[] { entrust, entrust }, composite.getAcceptedIssuers());

		try {
			// With its only delegate rejecting, the composite throws its own message.
			new CompositeX509TrustManager(Arrays.asList(trustManager(false))).checkServerTrusted(chain, "RSA");
			fail();
		} catch (CertificateException e) {
			assertEquals("None of the TrustManagers trust this certificate chain", e.getMessage());
		}
	}

	@Test
	public void tls12SocketFactoryEnablesTls12() throws Exception {
		SSLSocketFactory base = (SSLSocketFactory) SSLSocketFactory.getDefault();
		Tls12SocketFactory factory = new Tls12SocketFactory(base);
		assertArrayEquals(base.getSupportedCipherSuites(), factory.getSupportedCipherSuites());
		// An unconnected socket, so the enabled protocols can be read without any network.
		SSLSocket socket = (SSLSocket) factory.createSocket();
		assertArrayEquals(new String[] { "TLSv1.2" }, socket.getEnabledProtocols());
		socket.close();
	}
}
