// Stand-in for the payment gateway's server that the SDK's PaymentManager posts to; not the real
// gateway. It keeps its state in memory and listens on localhost only.
//
// Start: mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath &&
//        java -cp "$(cat target/classpath)" stubs/gateway/PaymentGateway.java PORT KEYFILE

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PaymentGateway {

	/** A merchant's transaction context: its wallet and the last transaction made under it. */
	static class Context {
		String walletCreationDateTime;
		final Map<Integer, JsonObject> wallet = new LinkedHashMap<>();
		JsonObject transaction;
		JsonObject waitingCard;
		String paReq;
	}

	/** Thrown for a request field that fails its check: answered with "12" naming the field. */
	static class FieldError extends Exception {
		FieldError(String field) {
			super(field);
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, Context> contexts = new HashMap<>();
	private static final Map<String, String> paResByPaReq = new HashMap<>();
	private static KeyPair keys;
	private static String baseUrl;
	private static int nextPaymentMeanId = 1;

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keys = generator.generateKeyPair();
		baseUrl = "http://localhost:" + port;

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", PaymentGateway::handle);
		server.start();

		Path keyFile = Paths.get(args[1]).toAbsolutePath();
		Path written = Files.createTempFile(keyFile.getParent(), "key", ".tmp");
		Files.write(written, (Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()) + "\n").getBytes(StandardCharsets.US_ASCII));
		Files.move(written, keyFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		System.out.println("Payment gateway stand-in on " + baseUrl + ", public key in " + keyFile);
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 200;
		JsonObject reply;
		try {
			if (path.equals("/acs")) {
				reply = acs(body + "&" + exchange.getRequestURI().getRawQuery());
			} else {
				reply = answer(path, JsonParser.parseString(body).getAsJsonObject());
			}
		} catch (FieldError e) {
			reply = refused(e.getMessage());
		} catch (RuntimeException | java.security.GeneralSecurityException e) {
			status = 400;
			reply = refused(null);
		}
		if (reply == null) {
			status = 404;
			reply = refused(null);
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static JsonObject answer(String path, JsonObject request) throws FieldError, java.security.GeneralSecurityException {
		switch (path) {
		case "/cardOrder":
			return order(context(request, "redirectionData"), checkedCard(decrypt(request), true), "NO_AUTHENT", "NO_AUTHENT_METHOD");
		case "/cardCheckEnrollment":
			return checkEnrollment(request, checkedCard(decrypt(request), true));
		case "/cardValidateAuthenticationAndOrder":
			return validateAuthentication(request);
		case "/addCard":
			return addCard(context(request, "redirectionData"), checkedCard(decrypt(request), false));
		case "/walletData":
			return walletData(context(request, "redirectionData"));
		case "/deletePaymentMean":
			return deletePaymentMean(context(request, "redirectionData"), decrypt(request));
		case "/walletOrder":
			return walletOrder(context(request, "redirectionData"), decrypt(request));
		case "/paymentProviderOrder":
			return paymentProviderOrder(request);
		case "/transactionData":
			return transactionData(request);
		default:
			return null;
		}
	}

	/** The inner JSON: the AES key under RSA in redirectionSdkKey, the data under it in redirectionSdkData. */
	private static JsonObject decrypt(JsonObject request) throws java.security.GeneralSecurityException {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(request.get("redirectionSdkKey").getAsString()));
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
		byte[] data = aes.doFinal(Base64.getDecoder().decode(request.get("redirectionSdkData").getAsString()));
		return JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static Context context(JsonObject request, String key) {
		return contexts.computeIfAbsent(string(request, key), k -> new Context());
	}

	private static String string(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	/** The card checks: a Luhn-valid number, an expiry yyyyMM not before this month, a CSC of 3 or 4 digits. */
	private static JsonObject checkedCard(JsonObject card, boolean withCsc) throws FieldError {
		if (!luhnValid(string(card, "cardNumber"))) {
			throw new FieldError("cardNumber");
		}
		checkExpiry(string(card, "cardExpiryDate"));
		if (withCsc) {
			checkCsc(string(card, "cardCSCValue"));
		}
		return card;
	}

	private static boolean luhnValid(String number) {
		if (number == null || !number.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	private static void checkExpiry(String expiry) throws FieldError {
		if (expiry == null || !expiry.matches("\\d{4}(0[1-9]|1[0-2])")
				|| YearMonth.parse(expiry, DateTimeFormatter.ofPattern("uuuuMM")).isBefore(YearMonth.now())) {
			throw new FieldError("cardExpiryDate");
		}
	}

	private static void checkCsc(String csc) throws FieldError {
		if (csc == null || !csc.matches("\\d{3,4}")) {
			throw new FieldError("cardCSCValue");
		}
	}

	private static String maskedPan(String number) {
		return number.substring(0, 4) + "#".repeat(number.length() - 8) + number.substring(number.length() - 4);
	}

	private static String brand(JsonObject card) {
		String number = string(card, "cardNumber");
		if (string(card, "paymentMeanBrand") != null) {
			return string(card, "paymentMeanBrand");
		}
		return number.startsWith("4") ? "VISA" : number.startsWith("5") ? "MASTERCARD"
				: number.startsWith("34") || number.startsWith("37") ? "AMEX" : "CB";
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static String token(int digits) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < digits; i++) {
			s.append(RANDOM.nextInt(10));
		}
		return s.toString();
	}

	private static JsonObject accepted() {
		JsonObject reply = new JsonObject();
		reply.addProperty("inAppResponseCode", "00");
		return reply;
	}

	private static JsonObject refused(String field) {
		JsonObject reply = new JsonObject();
		reply.addProperty("inAppResponseCode", "12");
		if (field != null) {
			reply.addProperty("errorFieldName", field);
		}
		return reply;
	}

	/** Accepts the order, and records it as the context's transaction. */
	private static JsonObject order(Context context, JsonObject card, String authentProgram, String authentMethod) {
		JsonObject reply = accepted();
		reply.addProperty("acquirerResponseCode", "00");
		reply.addProperty("authorisationId", token(6));
		reply.addProperty("transactionReference", "TR" + token(12));
		reply.addProperty("maskedPan", maskedPan(string(card, "cardNumber")));
		reply.addProperty("paymentMeanBrand", brand(card));
		reply.addProperty("paymentMeanType", "CARD");
		reply.addProperty("cardExpiryDate", string(card, "cardExpiryDate"));
		reply.addProperty("transactionDateTime", now("yyyyMMdd"));
		context.transaction = reply.deepCopy();
		context.transaction.addProperty("transactionStatus", "TO_CAPTURE");
		context.transaction.addProperty("holderAuthentProgram", authentProgram);
		context.transaction.addProperty("holderAuthentMethod", authentMethod);
		return reply;
	}

	/** The card waits for authentication under a new transaction context. */
	private static JsonObject checkEnrollment(JsonObject request, JsonObject card) {
		String transactionContextData = "TC" + token(16);
		Context waiting = contexts.computeIfAbsent(transactionContextData, k -> new Context());
		waiting.waitingCard = card;
		waiting.paReq = "PAREQ" + token(16);
		paResByPaReq.put(waiting.paReq, "PARES" + token(16));
		JsonObject reply = new JsonObject();
		reply.addProperty("redirectionStatusCode", "00");
		reply.addProperty("redirectionUrl", baseUrl + "/acs");
		reply.addProperty("paReqMessage", waiting.paReq);
		reply.addProperty("transactionContextData", transactionContextData);
		reply.addProperty("transactionContextVersion", string(request, "redirectionVersion"));
		return reply;
	}

	/** The cardholder's authentication page: given PaReq, the PaRes that it posts back. */
	private static JsonObject acs(String form) throws FieldError {
		for (String field : form.split("&")) {
			String[] pair = field.split("=", 2);
			if (pair.length == 2 && pair[0].equals("PaReq")) {
				String paRes = paResByPaReq.get(URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
				if (paRes != null) {
					JsonObject reply = new JsonObject();
					reply.addProperty("PaRes", paRes);
					return reply;
				}
			}
		}
		throw new FieldError("PaReq");
	}

	private static JsonObject validateAuthentication(JsonObject request) throws FieldError {
		Context waiting = contexts.get(string(request, "transactionContextData"));
		if (waiting == null || waiting.waitingCard == null) {
			throw new FieldError("transactionContextData");
		}
		if (!paResByPaReq.get(waiting.paReq).equals(string(request, "paResMessage"))) {
			throw new FieldError("paResMessage");
		}
		JsonObject card = waiting.waitingCard;
		waiting.waitingCard = null;
		return order(waiting, card, "3DS", "PASSWORD");
	}

	private static JsonObject addCard(Context context, JsonObject card) {
		int paymentMeanId = nextPaymentMeanId++;
		JsonObject mean = new JsonObject();
		mean.addProperty("paymentMeanId", paymentMeanId);
		mean.addProperty("maskedPan", maskedPan(string(card, "cardNumber")));
		mean.addProperty("paymentMeanBrand", brand(card));
		mean.addProperty("cardExpiryDate", string(card, "cardExpiryDate"));
		mean.addProperty("paymentMeanAlias", string(card, "paymentMeanAlias"));
		mean.addProperty("cardNumber", string(card, "cardNumber"));
		if (context.walletCreationDateTime == null) {
			context.walletCreationDateTime = now("yyyy-MM-dd'T'HH:mm:ssXXX");
		}
		context.wallet.put(paymentMeanId, mean);
		JsonObject reply = accepted();
		reply.addProperty("paymentMeanId", String.valueOf(paymentMeanId));
		reply.addProperty("maskedPan", string(mean, "maskedPan"));
		reply.addProperty("walletActionDateTime", now("yyyyMMddHHmmss"));
		return reply;
	}

	private static JsonObject walletData(Context context) {
		JsonArray means = new JsonArray();
		for (JsonObject mean : context.wallet.values()) {
			JsonObject shown = mean.deepCopy();
			shown.remove("cardNumber");
			means.add(shown);
		}
		JsonObject reply = accepted();
		if (context.walletCreationDateTime != null) {
			reply.addProperty("walletCreationDateTime", context.walletCreationDateTime);
		}
		reply.add("walletPaymentMeanData", means);
		return reply;
	}

	private static JsonObject storedMean(Context context, JsonObject request) throws FieldError {
		String id = string(request, "paymentMeanId");
		JsonObject mean = id != null && id.matches("\\d{1,9}") ? context.wallet.get(Integer.valueOf(id)) : null;
		if (mean == null) {
			throw new FieldError("paymentMeanId");
		}
		return mean;
	}

	private static JsonObject deletePaymentMean(Context context, JsonObject request) throws FieldError {
		context.wallet.remove(storedMean(context, request).get("paymentMeanId").getAsInt());
		JsonObject reply = accepted();
		reply.addProperty("walletActionDateTime", now("yyyy-MM-dd'T'HH:mm:ssZ"));
		return reply;
	}

	private static JsonObject walletOrder(Context context, JsonObject request) throws FieldError {
		JsonObject card = storedMean(context, request).deepCopy();
		checkExpiry(string(card, "cardExpiryDate"));
		if (request.has("cardCSCValue")) {
			checkCsc(string(request, "cardCSCValue"));
		}
		return order(context, card, "NO_AUTHENT", "NO_AUTHENT_METHOD");
	}

	private static JsonObject paymentProviderOrder(JsonObject request) throws FieldError {
		if (string(request, "paymentProviderOrderData") == null) {
			throw new FieldError("paymentProviderOrderData");
		}
		String transactionContextData = "TC" + token(16);
		JsonObject reply = accepted();
		reply.addProperty("redirectionUrl", baseUrl + "/paymentProvider?redirectionData="
				+ URLEncoder.encode(String.valueOf(string(request, "redirectionData")), StandardCharsets.UTF_8));
		reply.addProperty("transactionContextData", transactionContextData);
		reply.addProperty("transactionContextVersion", string(request, "redirectionVersion"));
		return reply;
	}

	private static JsonObject transactionData(JsonObject request) throws FieldError {
		Context context = contexts.get(string(request, "transactionContextData"));
		if (context == null || context.transaction == null) {
			throw new FieldError("transactionContextData");
		}
		return context.transaction;
	}
}
