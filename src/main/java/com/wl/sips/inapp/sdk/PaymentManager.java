/*
 * Sends payment-related requests from the device to server URLs supplied by the caller. The
 * requests cover card payments, enrollment checks, wallet card registration and deletion, wallet
 * payments, wallet and transaction data lookups, payment provider orders and authentication
 * validation. Each public method checks its required arguments, builds a JSONObject, posts it with
 * RestCallManager.doPost and parses the response body text into a typed response object. The card,
 * add-card, delete and wallet-order flows first put their sensitive fields into an inner JSON
 * object, which getEncryptedPostObject encrypts with the caller's public key and wraps with device
 * and transaction context. ClientProtocolException is turned into NetworkException, and other
 * IOException and JSONException failures are turned into TechnicalException.
 */
package com.wl.sips.inapp.sdk;

import android.content.Context;
import android.util.Log;

import com.wl.sips.inapp.sdk.encryption.Encryptor;
import com.wl.sips.inapp.sdk.exception.NetworkException;
import com.wl.sips.inapp.sdk.exception.TechnicalException;
import com.wl.sips.inapp.sdk.pojo.AddCardResponse;
import com.wl.sips.inapp.sdk.pojo.CardCheckEnrollmentResponse;
import com.wl.sips.inapp.sdk.pojo.DeletePaymentMeanResponse;
import com.wl.sips.inapp.sdk.pojo.GetTransactionDataResponse;
import com.wl.sips.inapp.sdk.pojo.GetWalletDataResponse;
import com.wl.sips.inapp.sdk.pojo.OrderResponse;
import com.wl.sips.inapp.sdk.pojo.PaymentProviderResponse;
import com.wl.sips.inapp.sdk.utils.RestCallManager;
import com.wl.sips.inapp.sdk.utils.Utils;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields, only a static constant, so one instance can be reused for several calls.
 * Each public method returns only after the whole response body has been read.
 */
public class PaymentManager {
	
	/**
	 * Sent as redirectionSdkVersion by getEncryptedPostObject and paymentProviderOrder; the wallet
	 * data, transaction data and authentication validation requests do not carry it.
	 */
	private static final String REDIRECTION_SDK_VERSION = "VR_MB_1.1";
	
		
	/**
	 * effectue un paiement en utilisant une carte de crédit
	 */
	@Deprecated
	public OrderResponse cardOrder( Context context, String cardNumber, String cardCSCValue, 
			String cardExpiryDate, String sipsPublicKey, String transactionContextData,
			String orderUrl, String transactionContextVersion) throws TechnicalException, NetworkException{
		// Passes null for the brand and the brand selection status, so getCardOrderPostObject
		// leaves both keys out of the encrypted payload.
		return cardOrder(context, cardNumber, cardCSCValue, cardExpiryDate, null, null, sipsPublicKey, transactionContextData, orderUrl, transactionContextVersion );
	}
	
	/**
	 * effectue un paiement en utilisant une carte de crédit
	 */
	public OrderResponse cardOrder( Context context, String cardNumber, String cardCSCValue, 
			String cardExpiryDate, String paymentMeanBrand, String paymentMeanBrandSelectionStatus, String sipsPublicKey,
			String transactionContextData, String orderUrl, String transactionContextVersion) throws TechnicalException, NetworkException{
		
		
		// Null checks and encryption happen here, so a missing required argument raises
		// TechnicalException before any network traffic.
		JSONObject cardOrderPostObject = getCardOrderPostObject( context, cardNumber,  cardCSCValue, 
						cardExpiryDate,  paymentMeanBrand,  paymentMeanBrandSelectionStatus,  sipsPublicKey,
						transactionContextData, transactionContextVersion);
		
		String stringResponse;
		try {
			// Reads the full body as a string; the OrderResponse constructor parses it and can
			// throw JSONException, which is mapped below.
			stringResponse = RestCallManager.doPost(orderUrl, cardOrderPostObject, context).body().string();
			return new OrderResponse(stringResponse);

		} catch(ClientProtocolException e){
			// ClientProtocolException is a subclass of IOException, so this handler must stay
			// before the IOException one, or protocol errors would surface as TechnicalException
			// instead of NetworkException.
			throw new NetworkException(e.getMessage());
		} catch (IOException e) {
			// Only the message text is carried into the new exception; the original exception is
			// not attached as its cause.
			throw new TechnicalException(e.getMessage());
		}catch (JSONException e) {
			throw new TechnicalException(e.getMessage());
		}
	}
	
	/**
	 * créer l'objet Json envoyé à la base orderUrl lors du paiement par CB
	 */
	private JSONObject getCardOrderPostObject(Context context, String cardNumber, String cardCSCValue, 
			String cardExpiryDate, String paymentMeanBrand, String paymentMeanBrandSelectionStatus, String sipsPublicKey,
			String transactionContextData, String transactionContextVersion) throws TechnicalException {
		// The two brand arguments are optional and left unchecked; every other argument must be
		// non-null.
		if (context == null || cardNumber == null || cardCSCValue == null || cardExpiryDate == null || sipsPublicKey == null || transactionContextData == null || transactionContextVersion == null){
			throw new TechnicalException("A parameter is null in cardOrder signature");
		}	
		
		JSONObject orderDataObject = new JSONObject();		
		try {
			// The card number, CSC and expiry are only placed in this inner object, which is
			// encrypted as a whole before being put into the request.
			orderDataObject.put("cardCSCValue", cardCSCValue);
			orderDataObject.put("cardExpiryDate", cardExpiryDate );
			orderDataObject.put("cardNumber", cardNumber);
			// Optional keys are added only when a value is given, so the server sees the key
			// absent rather than a null value.
			if(paymentMeanBrand != null)
				orderDataObject.put("paymentMeanBrand", paymentMeanBrand);
			if(paymentMeanBrandSelectionStatus != null)
				orderDataObject.put("paymentMeanBrandSelectionStatus", paymentMeanBrandSelectionStatus);	
		} catch (JSONException e) {
			throw new TechnicalException(e.getMessage());
		}	
		

		// The inner object is serialized to compact JSON text and that text, not the object, is
		// what gets encrypted.
		return getEncryptedPostObject(context, orderDataObject.toString(), transactionContextData, sipsPublicKey, transactionContextVersion);
	}
	
	/**
	 * ajout d'un alias
	 */
	public AddCardResponse addCard( Context context, String cardNumber, String paymentMeanAlias,
			String cardExpiryDate, String sipsPublicKey, String transactionContextData,
			String addWalletUrl, String transactionContextVersion ) throws NetworkException, TechnicalException{
		// Delegates with a null brand, so the encrypted payload carries only expiry date, card
		// number and alias.
		return addCard( context,  cardNumber,  paymentMeanAlias,
				cardExpiryDate,  null,  sipsPublicKey,
				transactionContextData,  addWalletUrl,  transactionContextVersion );
	}
	
	/**
	 * ajout d'un alias
	 */
	public AddCardResponse addCard( Context context, String cardNumber, String paymentMeanAlias,
			String cardExpiryDate, String paymentMeanBrand, String sipsPublicKey,
			String transactionContextData, String addWalletUrl, String transactionContextVersion ) throws NetworkException, TechnicalException{
		
		// Unlike the card order path, this check also requires the target URL; a null URL is
		// rejected before encryption.
		if (context == null || cardNumber == null || paymentMeanAlias == null || cardExpiryDate == null || sipsPublicKey == null || transactionContextData == null || addWalletUrl == null
				|| transactionContextVersion == null){
			throw new TechnicalException("A parameter is null in addCard signature");
		}		
		
		JSONObject orderDataObject = new JSONObject();			
		
		try {
			
			orderDataObject.put("cardExpiryDate", cardExpiryDate );
			orderDataObject.put("cardNumber", cardNumber);
			// The alias travels inside the encrypted data together with the card fields.
			orderDataObject.put("paymentMeanAlias", paymentMeanAlias);
			if(paymentMeanBrand != null)
				orderDataObject.put("paymentMeanBrand", paymentMeanBrand);
		} catch (JSONException e) {
			throw new TechnicalException(e.getMessage());
		}
		
		// The card data reaches the server only through the encrypted redirectionSdkData and
		// redirectionSdkKey fields of this envelope.
		JSONObject addWalletPostObject = getEncryptedPostObject(context, orderDataObject.toString(), transactionContextData, sipsPublicKey, transactionContextVersion);		
	
		// Logs the outer envelope at debug level; the card fields appear there only in their
		// encrypted form.
		Log.d("inApp SDK","request : "+ addWalletPostObject.toString());
		
		String stringResponse;
		try {
			stringResponse = RestCallManager.doPost(addWalletUrl, addWalletPostObject, context).body().string();
			return new AddCardResponse(stringResponse);

		} catch(ClientProtocolException e){
			throw new NetworkException(e.getMessage());
		} catch (IOException e) {
			throw new TechnicalException(e.getMessage());
		}catch (JSONException e) {
			throw new TechnicalException(e.getMessage());
		}
	}
	
	
	/**
	 * suppression d'un wallet
	 */
	public DeletePaymentMeanResponse deletePaymentMean( Context context, Integer paymentMeanId,
			String sipsPublicKey, String transactionContextData, 
			String deletePaymentMeanUrl, String transactionContextVersion ) throws NetworkException, TechnicalException{
		// The id is converted with toString, so 42 is sent as "42"; a null Integer throws
		// NullPointerException here instead of reaching the TechnicalException check.
		return deletePaymentMean( context, paymentMeanId.toString(), sipsPublicKey, transactionContextData, deletePaymentMeanUrl, transactionContextVersion);
	}
	
	/**
	 * suppression d'un wallet
	 */
	public DeletePaymentMeanResponse deletePaymentMean( Context context, String paymentMeanId,
			String sipsPublicKey, String transactionContextData, 
			String deletePaymentMeanUrl, String transactionContextVersion ) throws NetworkException, TechnicalException{
		
		
		if (context == null || paymentMeanId == null || sipsPublicKey == null 
				|| transactionContextData == null || deletePaymentMeanUrl == null || transactionContextVersion == null ){
			throw new TechnicalException("A parameter is null in deletePaymentMean signature");
		}
		
		
		JSONObject orderDataObject = new JSONObject();
		
		try {
			// The id is sent as a JSON string, even when it came from the Integer overload.
			orderDataObject.put("paymentMeanId", paymentMeanId);
		} catch (JSONException e) {
			throw new TechnicalException(e.getMessage());
		}
		
		// Uses the same encrypted envelope as card orders, so the server gets the id only in
		// encrypted form.
		JSONObject jsonPostdata = getEncryptedPostObject(context, 
				orderDataObject.toString(), 
				transactionContextData, 
				sipsPublicKey, 
				transactionContextVersion);
		
		String stringResponse;
		try {
			stringResponse = RestCallManager.doPost(deletePaymentMeanUrl, jsonPostdata, context).body().string();
			return new DeletePaymentMeanResponse(stringResponse);

		} catch(ClientProtocolException e){
			throw new NetworkException(e.getMessage());
		} catch (IOException e) {
			throw new TechnicalException(e.getMessage());
		}catch (JSONException e) {
			throw new TechnicalException(e.getMessage());
		}
	}
	
	@Deprecated
	public GetWalletDataResponse getWalletData(String sipsPublicKey, 
			String transactionContextData, String walletDataUrl, String transactionContextVersion, Context context) throws TechnicalException, NetworkException{
		// Keeps the older argument order, with context last, and forwards to the context-first
		// version.
		return getWalletData(context, sipsPublicKey, transactionContextData, walletDataUrl, transactionContextVersion);
	}
	
	/**
	 * recuperation des donnée de la walet
	 */
	public GetWalletDataResponse getWalletData(Context context, String sipsPublicKey, 
			String transactionContextData, String walletDataUrl, String transactionContextVersion) throws TechnicalException, NetworkException{
		
		
		
		if (context == null || sipsPublicKey == null || transactionContextData == null || walletDataUrl == null  || transactionContextVersion == null){
			throw new TechnicalException("A parameter is null in getWalletData signature");
		}	
		
		// The wallet data request is built in clear: there is no encryption step and no SDK
		// version key.
		JSONObject jsonPostdata = new JSONObject();	
		
		try {
			// Device context comes from Utils.retrievePhoneData and is added to every request
			// built in this class.
			jsonPostdata.put("deviceContext", Utils.retrievePhoneData(context));

			jsonPostdata.put("redirectionData", transactionContextData);
			jsonPostdata.put("redirectionVersion", transactionContextVersion);
		} catch (JSONException e) {
			throw new TechnicalException(e.getMessage());
		}
		
		String stringResponse;
		try {
			stringResponse = RestCallManager.doPost(walletDataUrl, jsonPostdata, context).body().string();
			return new GetWalletDataResponse(stringResponse);

		} catch(ClientProtocolException e){
			throw new NetworkException(e.getMessage());
		} catch (IOException e) {
			throw new TechnicalException(e.getMessage());
		}catch (JSONException e) {
			throw new TechnicalException(e.getMessage());
		}
		
		
	}
	
	
	/**
	 * paiement par wallet
	 */
	@Deprecated
	public OrderResponse walletOrder(Integer paymentMeanId,  
			String sipsPublicKey,
			String transactionContextData,String walletOrderUrl,String transactionContextVersion, Context context ) throws TechnicalException, NetworkException{
		
		// Passes a null CSC, so the encrypted payload holds only paymentMeanId.
		return walletOrder( context,  paymentMeanId.toString(),  null,
				sipsPublicKey, transactionContextData, walletOrderUrl, transactionContextVersion );
	}
	
	/**
	 * paiement par wallet
	 */
	@Deprecated
	public OrderResponse walletOrder( Integer paymentMeanId, String cardCSCValue, String sipsPublicKey,
			String transactionContextData, String walletOrderUrl,String transactionContextVersion, Context context) throws TechnicalException, NetworkException{
		
		// Same as the overload above but forwards the given CSC, which is included only when
		// non-null.
		return walletOrder( context,  paymentMeanId.toString(),  cardCSCValue,
				sipsPublicKey, transactionContextData, walletOrderUrl, transactionContextVersion );
	}
	
	
	/**
	 * paiement par wallet
	 */
	public OrderResponse walletOrder(Context context, Integer paymentMeanId,  
			String sipsPublicKey,
			String transactionContextData,String walletOrderUrl,String transactionContextVersion ) throws TechnicalException, NetworkException{
		
		// Context-first form of the Integer overload; it converts the id to text and sends no CSC.
		return walletOrder( context,  paymentMeanId.toString(),  null,
				sipsPublicKey, transactionContextData, walletOrderUrl, transactionContextVersion );
	}
	
	/**
	 * paiement par wallet
	 */
	public OrderResponse walletOrder( Context context, String paymentMeanId,  
			String sipsPublicKey,
			String transactionContextData,String walletOrderUrl,String transactionContextVersion ) throws TechnicalException, NetworkException{
		
		// Context-first String form with no CSC; all the Integer and String variants end in the
		// full walletOrder below.
		return walletOrder( context,  paymentMeanId,  null,
				sipsPublicKey, transactionContextData, walletOrderUrl, transactionContextVersion );
	}

	/**
	 * paiement par wallet
	 */
	public OrderResponse walletOrder( Context context, Integer paymentMeanId, String cardCSCValue, String sipsPublicKey,
			String transactionContextData, String walletOrderUrl,String transactionContextVersion) throws TechnicalException, NetworkException{
		
		// Converts the id to text and keeps the CSC; a null Integer fails in toString before the
		// null check.
		return walletOrder( context,  paymentMeanId.toString(),  cardCSCValue,
				sipsPublicKey, transactionContextData, walletOrderUrl, transactionContextVersion );
	}

	/**
	 * paiement par wallet
	 */
	public OrderResponse walletOrder( Context context, String paymentMeanId, String cardCSCValue,
			String sipsPublicKey,
		String transactionContextData,String walletOrderUrl,String transactionContextVersion ) throws TechnicalException, NetworkException{
		// The CSC is optional and unchecked; the payment mean id and every other argument are
		// required.
		if (context == null || sipsPublicKey == null || transactionContextData == null || walletOrderUrl == null  || transactionContextVersion == null || paymentMeanId == null){
			throw new TechnicalException("A parameter is null in walletOrder signature");
		}
		
		JSONObject orderDataObject = new JSONObject();	
		
		try {
			// The CSC key is added only when a value is given, for example when the server asks
			// for the security code on a stored card.
			if(cardCSCValue != null)
				orderDataObject.put("cardCSCValue", cardCSCValue);	

			orderDataObject.put("paymentMeanId", paymentMeanId);	
		} catch (JSONException e) {
			throw new TechnicalException(e.getMessage());
		}

		// The wallet order reuses the encrypted envelope, so the id and CSC leave the device
		// encrypted.
		JSONObject jsonPostdata = getEncryptedPostObject(context, orderDataObject.toString(), 
				transactionContextData, 
				sipsPublicKey, 
				transactionContextVersion);
				
	
		String stringResponse;
		try {
			stringResponse = RestCallManager.doPost(walletOrderUrl, jsonPostdata, context).body().string();
			return new OrderResponse(stringResponse);

		} catch(ClientProtocolException e){
			throw new NetworkException(e.getMessage());
		} catch (IOException e) {
			throw new TechnicalException(e.getMessage());
		}catch (JSONException e) {
			throw new TechnicalException(e.getMessage());
		}
		
	}
	
	/**
	 * Forwards provider order data as given, without encryption, but with the SDK version marker
	 * and device context.
	 */
	public PaymentProviderResponse paymentProviderOrder(Context context, String paymentProviderOrderDataParam,
			String transactionContextData,
			String transactionContextVersion,String paymentProviderOrderUrl ) throws TechnicalException, NetworkException{
		
		if (context == null || paymentProviderOrderDataParam == null || transactionContextData == null || paymentProviderOrderUrl == null  || transactionContextVersion == null){
			throw new TechnicalException("A parameter is null in paymentProviderOrder signature");
		}
		
		JSONObject paymentProviderPostdata = new JSONObject();	
		
		try {
			// Key names here follow the redirection naming used by the encrypted envelope, apart
			// from paymentProviderOrderData.
			paymentProviderPostdata.put("deviceContext", Utils.retrievePhoneData(context));
			paymentProviderPostdata.put("paymentProviderOrderData", paymentProviderOrderDataParam);

			paymentProviderPostdata.put("redirectionData", transactionContextData);
			paymentProviderPostdata.put("redirectionSdkVersion", REDIRECTION_SDK_VERSION);
			paymentProviderPostdata.put("redirectionVersion", transactionContextVersion);
		} catch (JSONException e) {
			throw new TechnicalException(e.getMessage());
		}
		
		
		String stringResponse;
		try {
			stringResponse = RestCallManager.doPost(paymentProviderOrderUrl, paymentProviderPostdata, context).body().string();
			return new PaymentProviderResponse(stringResponse);

		} catch(ClientProtocolException e){
			throw new NetworkException(e.getMessage());
		} catch (IOException e) {
			throw new TechnicalException(e.getMessage());
		}catch (JSONException e) {
			throw new TechnicalException(e.getMessage());
		}
		
	}
	
	/**
	 * Posts transaction context data and its version in clear, under transactionContextData and
	 * transactionContextVersion rather than the redirection key names.
	 */
	public GetTransactionDataResponse getTransactionData(Context context, String transactionContextDataParam,
			 String transactionContextVersion,String getTransactionDataUrl ) throws TechnicalException, NetworkException{
		
		if (context == null || transactionContextDataParam == null || getTransactionDataUrl == null  || transactionContextVersion == null){
			throw new TechnicalException("A parameter is null in getTransactionData signature");
		}

		JSONObject jsonPostdata = new JSONObject();	
		
		try {
			// The context string is forwarded unchanged, so the server decides how to parse it.
			jsonPostdata.put("deviceContext", Utils.retrievePhoneData(context));

			jsonPostdata.put("transactionContextData", transactionContextDataParam);
			jsonPostdata.put("transactionContextVersion", transactionContextVersion);
		} catch (JSONException e) {
			throw new TechnicalException(e.getMessage());
		}
		
		String stringResponse;
		try {
			stringResponse = RestCallManager.doPost(getTransactionDataUrl, jsonPostdata, context).body().string();
			return new GetTransactionDataResponse(stringResponse);

		} catch(ClientProtocolException e){
			throw new NetworkException(e.getMessage());
		} catch (IOException e) {
			throw new TechnicalException(e.getMessage());
		}catch (JSONException e) {
			throw new TechnicalException(e.getMessage());
		}
		
	}
	
	/**
	 * check enrollment
	 */
	@Deprecated
	public CardCheckEnrollmentResponse cardCheckEnrollment( Context context, String cardNumber, String cardCSCValue, 
			String cardExpiryDate, String sipsPublicKey, String transactionContextData,
			String cardCheckEnrollmentUrl, String transactionContextVersion) throws TechnicalException, NetworkException{
		// Deprecated overload that passes null brand and brand selection status, like the
		// deprecated cardOrder.
		return cardCheckEnrollment(context, cardNumber, cardCSCValue, cardExpiryDate, null, null, sipsPublicKey, transactionContextData, cardCheckEnrollmentUrl, transactionContextVersion );
	}
	
	/**
	 * check enrollment
	 */
	public CardCheckEnrollmentResponse cardCheckEnrollment( Context context, String cardNumber, String cardCSCValue, 
			String cardExpiryDate, String paymentMeanBrand, String paymentMeanBrandSelectionStatus, String sipsPublicKey,
			String transactionContextData, String cardCheckEnrollmentUrl, String transactionContextVersion) throws TechnicalException, NetworkException{
		
		
		// Builds exactly the same encrypted card envelope as cardOrder; only the target URL and
		// the response type differ.
		JSONObject cardOrderPostObject = getCardOrderPostObject( context, cardNumber,  cardCSCValue, 
						cardExpiryDate,  paymentMeanBrand,  paymentMeanBrandSelectionStatus,  sipsPublicKey,
						transactionContextData, transactionContextVersion);
		
		String stringResponse;
		try {
			// The URL is not among the arguments checked by getCardOrderPostObject, so it is
			// passed straight to doPost.
			stringResponse = RestCallManager.doPost(cardCheckEnrollmentUrl, cardOrderPostObject, context).body().string();
			return new CardCheckEnrollmentResponse(stringResponse);

		} catch(ClientProtocolException e){
			throw new NetworkException(e.getMessage());
		} catch (IOException e) {
			throw new TechnicalException(e.getMessage());
		}catch (JSONException e) {
			throw new TechnicalException(e.getMessage());
		}
	}
	
	/**
	 * Sends the paResMessage back with the transaction context and parses the answer as an
	 * OrderResponse, like a card order.
	 */
	public OrderResponse cardValidateAuthenticationAndOrder(Context context, String paResMessage,
			String transactionContextDataParam,
			String cardValidateAuthenticationAndOrderUrl,String transactionContextVersion ) throws TechnicalException, NetworkException{
		
		// paResMessage is not among the required arguments.
		if (context == null || transactionContextDataParam == null || transactionContextVersion == null  || cardValidateAuthenticationAndOrderUrl == null){
			throw new TechnicalException("A parameter is null in getTransactionData signature");
		}

		JSONObject postData = new JSONObject();	
		
		try {
			postData.put("deviceContext", Utils.retrievePhoneData(context));
			// With Android's JSONObject, putting a null value removes the key, so a null
			// paResMessage is sent as a missing field.
			postData.put("paResMessage", paResMessage);
			postData.put("transactionContextData", transactionContextDataParam);
			postData.put("transactionContextVersion", transactionContextVersion);
		} catch (JSONException e) {
			throw new TechnicalException(e.getMessage());
		}
		
		String stringResponse;
		try {

			// The request goes out unencrypted and without the SDK version marker.
			stringResponse = RestCallManager.doPost(cardValidateAuthenticationAndOrderUrl, postData, context).body().string();
			return new OrderResponse(stringResponse);

		} catch(ClientProtocolException e){
			throw new NetworkException(e.getMessage());
		} catch (IOException e) {
			throw new TechnicalException(e.getMessage());
		}catch (JSONException e) {
			throw new TechnicalException(e.getMessage());
		}
		
		
		
	}
	
	/**
	 * Shared by the card order, enrollment, add-card, delete and wallet-order flows, which build
	 * the inner JSON text and pass it here.
	 */
	private JSONObject getEncryptedPostObject(Context context,String orderDataParam, String transactionContextData,
			String sipsPublicKey, String transactionContextVersion) throws TechnicalException {
		Encryptor encryptor = new Encryptor(sipsPublicKey);
		// The result is read by position: index 0 goes to redirectionSdkData and index 1 to
		// redirectionSdkKey, so the list needs at least two entries.
		List<String> encryptData = encryptor.encrypt(orderDataParam);
		
		JSONObject jsonPostdata = new JSONObject();
		
		try {
			// The device context sits in the clear part of the envelope next to the caller's
			// transaction context.
			jsonPostdata.put("deviceContext", Utils.retrievePhoneData(context));

			jsonPostdata.put("redirectionData", transactionContextData);
			jsonPostdata.put("redirectionSdkData", encryptData.get(0));
			jsonPostdata.put("redirectionSdkKey", encryptData.get(1));
			// Marks the envelope with the fixed SDK version so the server knows which payload
			// layout to expect.
			jsonPostdata.put("redirectionSdkVersion", REDIRECTION_SDK_VERSION);
			jsonPostdata.put("redirectionVersion", transactionContextVersion);
		} catch (JSONException e) {
			throw new TechnicalException(e.getMessage());
		}
		
		// Returns the envelope unsent; each caller posts it to its own URL and maps the response
		// itself.
		return jsonPostdata;
	}
	
	
}
