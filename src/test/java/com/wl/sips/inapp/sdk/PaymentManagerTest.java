/*
 * A fresh MockWebServer runs for each test, and its /call URL is passed to PaymentManager as the
 * endpoint. Each test enqueues the reply before calling the manager, the call returns the parsed
 * reply, and the test then reads back what was posted. For encrypted calls the body is unwrapped
 * with the private half of an RSA pair made once per class, whose public half is the key given to
 * the manager. decrypt and PUBLIC_KEY are public so LuaLoaderTest can check its requests with the
 * same pair.
 */
package com.wl.sips.inapp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.wl.sips.inapp.sdk.encryption.Aes;
import com.wl.sips.inapp.sdk.exception.TechnicalException;
import com.wl.sips.inapp.sdk.pojo.AddCardResponse;
import com.wl.sips.inapp.sdk.pojo.CardCheckEnrollmentResponse;
import com.wl.sips.inapp.sdk.pojo.DeletePaymentMeanResponse;
import com.wl.sips.inapp.sdk.pojo.GetTransactionDataResponse;
import com.wl.sips.inapp.sdk.pojo.GetWalletDataResponse;
import com.wl.sips.inapp.sdk.pojo.OrderResponse;
import com.wl.sips.inapp.sdk.pojo.PaymentProviderResponse;
import com.wl.sips.inapp.sdk.pojo.WalletPaymentMeanData;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each PaymentManager call against MockWebServer: what reaches the server, and what the response
 * object reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {

	/**
	 * Static so the slow 2048-bit generation happens once for all tests in the class.
	 */
	private static final KeyPair KEYS = newKeyPair();
	/**
	 * Base64 of the public key's X.509 encoding, the form Encryptor decodes into an
	 * X509EncodedKeySpec.
	 */
	public static final String PUBLIC_KEY = Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());

	/**
	 * JUnit makes a new test object per method, so each test gets its own manager.
	 */
	private final PaymentManager manager = new PaymentManager();
	private final Context context = RuntimeEnvironment.getApplication();
	private MockWebServer server;
	private String url;

	@Before
	public void startServer() throws Exception {
		server = new MockWebServer();
		server.start();
		// Every call in this class posts to this one path; the tests tell calls apart by body
		// only.
		url = server.url("/call").toString();
	}

	@After
	public void stopServer() throws Exception {
		server.shutdown();
	}

	private static KeyPair newKeyPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			return generator.generateKeyPair();
		} catch (Exception e) {
			// Wraps the checked exceptions so newKeyPair can run from a static field initialiser.
			throw new IllegalStateException(e);
		}
	}

	/** The inner JSON of an encrypted request, decrypted with the test's private key. */
	public static JSONObject decrypt(JSONObject request) throws Exception {
		// Same transformation as Encryptor, so the PKCS#1 padding written there is what is removed
		// here.
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, KEYS.getPrivate());
		byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(request.getString("redirectionSdkKey")));
		// redirectionSdkKey carries the RSA-wrapped AES key, redirectionSdkData the AES cipher
		// text; the decrypted text is parsed as the inner JSON object.
		return new JSONObject(new Aes().decryptWithAES(request.getString("redirectionSdkData"), aesKey));
	}

	private void reply(String body) {
		// MockWebServer answers queued replies in order, one per request, so a reply must be
		// queued before the call that consumes it.
		server.enqueue(new MockResponse().setBody(body));
	}

	private JSONObject sent() throws Exception {
		// takeRequest blocks until a request is recorded; the manager call has already returned,
		// so it is there.
		return new JSONObject(server.takeRequest().getBody().readUtf8());
	}

	/**
	 * Checks the plain envelope fields that every encrypted call carries beside the cipher text,
	 * then returns the decrypted inner object; deviceContext is expected empty in this
	 * environment.
	 */
	private JSONObject sentEncrypted() throws Exception {
		JSONObject request = sent();
		assertEquals("ctx", request.getString("redirectionData"));
		assertEquals("v1", request.getString("redirectionVersion"));
		assertEquals("VR_MB_1.1", request.getString("redirectionSdkVersion"));
		assertEquals("", request.getString("deviceContext"));
		return decrypt(request);
	}

	@Test
	public void cardOrderSendsTheEncryptedCardAndReadsTheOrder() throws Exception {
		// transactionDateTime is a bare date here, and the assertion below expects it read as
		// midnight of that day.
		String body = "{\"inAppResponseCode\":\"00\",\"authorisationId\":\"A1\",\"maskedPan\":\"4970##########55\","
				+ "\"cardExpiryDate\":\"202912\",\"transactionDateTime\":\"20261216\","
				+ "\"s10TransactionReference\":{\"s10TransactionId\":\"6\",\"s10TransactionIdDate\":\"20261216\"}}";
		reply(body);
		OrderResponse response = manager.cardOrder(context, "4970101122334455", "123", "202912", "VISA", "USER",
				PUBLIC_KEY, "ctx", url, "v1");

		JSONObject request = sent();
		// The card number must appear only inside the encrypted payload, never as a plain
		// top-level field.
		assertFalse(request.has("cardNumber"));
		assertEquals("VR_MB_1.1", request.getString("redirectionSdkVersion"));
		JSONObject card = decrypt(request);
		assertEquals("4970101122334455", card.getString("cardNumber"));
		assertEquals("123", card.getString("cardCSCValue"));
		assertEquals("202912", card.getString("cardExpiryDate"));
		assertEquals("VISA", card.getString("paymentMeanBrand"));
		assertEquals("USER", card.getString("paymentMeanBrandSelectionStatus"));
		assertEquals(body, response.getJsonResponseString());
		assertEquals("00", response.getInAppResponseCode());
		assertEquals("A1", response.getAuthorisationId());
		// The reply has no amount, so the getter must yield null rather than throw.
		assertNull(response.getAmount());
		// SimpleDateFormat uses the default time zone, so this is local midnight on 2026-12-16,
		// and the comparison holds only if the response parses in that same zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-16"), response.getTransactionDateTime());
		// Compared through toString because S10TransactionReference exposes no getters.
		assertEquals("S10TransactionReference [s10TransactionId=6, s10TransactionIdDate=20261216]",
				response.getS10TransactionReference().toString());
	}

	@Test
	public void optionalFieldsAreLeftOut() throws Exception {
		reply("{\"inAppResponseCode\":\"00\"}");
		// This overload takes no brand arguments, so both brand keys must be absent, not present
		// as null or empty.
		manager.cardOrder(context, "4970101122334455", "123", "202912", PUBLIC_KEY, "ctx", url, "v1");
		JSONObject card = sentEncrypted();
		assertFalse(card.has("paymentMeanBrand"));
		assertFalse(card.has("paymentMeanBrandSelectionStatus"));

		reply("{\"inAppResponseCode\":\"00\"}");
		// int id with no CSC: the id arrives as the string "7" and cardCSCValue is left out
		// entirely.
		manager.walletOrder(context, 7, PUBLIC_KEY, "ctx", url, "v1");
		JSONObject wallet = sentEncrypted();
		assertFalse(wallet.has("cardCSCValue"));
		assertEquals("7", wallet.getString("paymentMeanId"));
	}

	@Test
	public void addCard() throws Exception {
		// walletActionDateTime is in the compact yyyyMMddHHmmss form here, unlike the ISO form in
		// deletePaymentMean.
		reply("{\"inAppResponseCode\":\"00\",\"paymentMeanId\":\"12\",\"walletActionDateTime\":\"20261216103000\"}");
		AddCardResponse response = manager.addCard(context, "5100000000000008", "work", "202912", PUBLIC_KEY, "ctx", url, "v1");

		JSONObject card = sentEncrypted();
		assertEquals("5100000000000008", card.getString("cardNumber"));
		assertEquals("work", card.getString("paymentMeanAlias"));
		assertEquals("202912", card.getString("cardExpiryDate"));
		assertFalse(card.has("paymentMeanBrand"));
		assertEquals("12", response.getPaymentMeanId());
		assertEquals(new java.text.SimpleDateFormat("yyyyMMddHHmmss").parse("20261216103000"), response.getWalletActionDate());
	}

	@Test
	public void deletePaymentMean() throws Exception {
		reply("{\"inAppResponseCode\":\"00\",\"walletActionDateTime\":\"2026-12-16T10:30:00+0000\"}");
		DeletePaymentMeanResponse response = manager.deletePaymentMean(context, Integer.valueOf(12), PUBLIC_KEY, "ctx", url, "v1");

		assertEquals("12", sentEncrypted().getString("paymentMeanId"));
		assertEquals("00", response.getInAppResponseCode());
		// 1797417000000 ms is 2026-12-16T10:30:00 UTC (20803 days plus 10.5 hours), so the +0000
		// offset in the reply must be honoured rather than the default zone.
		assertEquals(1797417000000L, response.getWalletActionDateTime().getTime());
	}

	@Test
	public void getWalletDataSkipsUnreadableEntries() throws Exception {
		// The second entry lacks the expiry date, brand and alias that the first has; it is
		// expected to be dropped, not to fail the whole response.
		reply("{\"inAppResponseCode\":\"00\",\"walletCreationDateTime\":\"2026-12-01\",\"walletPaymentMeanData\":["
				+ "{\"paymentMeanId\":12,\"maskedPan\":\"5100##########08\",\"paymentMeanBrand\":\"MASTERCARD\","
				+ "\"cardExpiryDate\":\"202912\",\"paymentMeanAlias\":\"work\"},"
				+ "{\"paymentMeanId\":13,\"maskedPan\":\"4970##########55\"}]}");
		GetWalletDataResponse response = manager.getWalletData(context, PUBLIC_KEY, "ctx", url, "v1");

		JSONObject request = sent();
		assertEquals("ctx", request.getString("redirectionData"));
		assertEquals("v1", request.getString("redirectionVersion"));
		// Wallet data goes out with no encrypted payload and no SDK version, unlike the card and
		// wallet-order calls.
		assertFalse(request.has("redirectionSdkVersion"));
		assertFalse(request.has("redirectionSdkData"));
		List<WalletPaymentMeanData> means = response.getWalletPaymentMeanData();
		assertEquals(1, means.size());
		// paymentMeanId comes as a JSON number in this reply and is read back as an int.
		assertEquals(12, means.get(0).getPaymentMeanId());
		assertEquals("work", means.get(0).getPaymentMeanAlias());
		// yyyyMM parses to local midnight on the first of the month: 202912 means 2029-12-01
		// 00:00.
		assertEquals(new java.text.SimpleDateFormat("yyyyMM").parse("202912"), means.get(0).getPanExpiryDate());
	}

	@Test
	public void walletOrderWithCsc() throws Exception {
		reply("{\"inAppResponseCode\":\"00\",\"transactionReference\":\"T9\"}");
		// String id and CSC this time; both travel only inside the encrypted object.
		OrderResponse response = manager.walletOrder(context, "12", "321", PUBLIC_KEY, "ctx", url, "v1");

		JSONObject wallet = sentEncrypted();
		assertEquals("12", wallet.getString("paymentMeanId"));
		assertEquals("321", wallet.getString("cardCSCValue"));
		assertEquals("T9", response.getTransactionReference());
	}

	@Test
	public void paymentProviderOrder() throws Exception {
		reply("{\"inAppResponseCode\":\"00\",\"redirectionUrl\":\"http://pay/ctx\",\"transactionContextData\":\"ctx2\"}");
		// The URL comes last here, after the version, unlike the encrypted calls; no public key is
		// passed.
		PaymentProviderResponse response = manager.paymentProviderOrder(context, "data", "ctx", "v1", url);

		JSONObject request = sent();
		assertEquals("data", request.getString("paymentProviderOrderData"));
		assertEquals("ctx", request.getString("redirectionData"));
		assertEquals("v1", request.getString("redirectionVersion"));
		assertEquals("VR_MB_1.1", request.getString("redirectionSdkVersion"));
		assertEquals("http://pay/ctx", response.getRedirectionUrl());
		assertEquals("ctx2", response.getTransactionContextData());
	}

	@Test
	public void getTransactionData() throws Exception {
		reply("{\"inAppResponseCode\":\"00\",\"originAmount\":\"1000\",\"transactionStatus\":\"CAPTURED\"}");
		// The same ctx and v1 values go out under transactionContext* names instead of
		// redirection*.
		GetTransactionDataResponse response = manager.getTransactionData(context, "ctx", "v1", url);

		JSONObject request = sent();
		assertEquals("ctx", request.getString("transactionContextData"));
		assertEquals("v1", request.getString("transactionContextVersion"));
		assertFalse(request.has("redirectionSdkVersion"));
		assertEquals("1000", response.getAmount());
		assertEquals("CAPTURED", response.getTransactionStatus());
	}

	@Test
	public void cardCheckEnrollment() throws Exception {
		// This reply carries redirectionStatusCode, not inAppResponseCode.
		reply("{\"redirectionStatusCode\":\"00\",\"paReqMessage\":\"PAREQ\",\"transactionContextVersion\":\"v2\"}");
		CardCheckEnrollmentResponse response = manager.cardCheckEnrollment(context, "4970101122334455", "123", "202912",
				PUBLIC_KEY, "ctx", url, "v1");

		assertEquals("4970101122334455", sentEncrypted().getString("cardNumber"));
		assertEquals("00", response.getRedirectionStatusCode());
		assertEquals("PAREQ", response.getPaReqMessage());
		assertEquals("v2", response.getTransactionContextVersion());
	}

	@Test
	public void cardValidateAuthenticationAndOrder() throws Exception {
		reply("{\"inAppResponseCode\":\"00\",\"authorisationId\":\"A2\"}");
		// The PaRes goes out in plain JSON with the context fields; no public key is involved.
		OrderResponse response = manager.cardValidateAuthenticationAndOrder(context, "PARES", "ctx", url, "v1");

		JSONObject request = sent();
		assertEquals("PARES", request.getString("paResMessage"));
		assertEquals("ctx", request.getString("transactionContextData"));
		assertEquals("v1", request.getString("transactionContextVersion"));
		assertEquals("A2", response.getAuthorisationId());
	}

	@Test
	public void failuresBeforeSendingGiveTechnicalException() throws Exception {
		// Three failures before any traffic: a null card number, a null URL, and a key argument
		// Encryptor cannot turn into a public key.
		try {
			manager.cardOrder(context, null, "123", "202912", PUBLIC_KEY, "ctx", url, "v1");
			fail();
		} catch (TechnicalException expected) {
		}
		try {
			manager.addCard(context, "5100000000000008", "work", "202912", PUBLIC_KEY, "ctx", null, "v1");
			fail();
		} catch (TechnicalException expected) {
		}
		try {
			manager.cardOrder(context, "4970101122334455", "123", "202912", "bm90IGEga2V5", "ctx", url, "v1");
			fail();
		} catch (TechnicalException expected) {
		}
		// Zero requests shows each failure stopped the call before anything was posted.
		assertEquals(0, server.getRequestCount());
	}

	@Test
	public void serverDownOrReplyNotJsonGivesTechnicalException() throws Exception {
		// The HTTP exchange succeeds but the body is not JSON, and that parse failure is expected
		// as TechnicalException, not NetworkException.
		reply("<html>busy</html>");
		try {
			manager.getTransactionData(context, "ctx", "v1", url);
			fail();
		} catch (TechnicalException expected) {
		}
		// After shutdown the connection cannot be made, and that I/O failure is also expected as
		// TechnicalException.
		server.shutdown();
		try {
			manager.getTransactionData(context, "ctx", "v1", url);
			fail();
		} catch (TechnicalException expected) {
		}
		// Only the first call reached the server; the second never connected.
		assertEquals(1, server.getRequestCount());
	}
}
