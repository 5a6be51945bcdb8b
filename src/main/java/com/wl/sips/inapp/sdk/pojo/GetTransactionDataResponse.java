/*
 * Reuses OrderResponse for a transaction data lookup. It points two of the inherited getters at
 * the keys this response uses and adds getters for status and holder authentication. All values
 * come from the inherited parsed JSON object, and each lookup returns null for a missing key
 * instead of throwing. toString gathers the getters, including inherited ones, into a multi-line
 * summary.
 */
package com.wl.sips.inapp.sdk.pojo;

import org.json.JSONException;

/**
 * This class represents the response after the get transaction data operation.
 */
public class GetTransactionDataResponse extends OrderResponse {

	public GetTransactionDataResponse(String jsonResponseString)
			throws JSONException {
		// Malformed JSON fails in the superclass constructor, and the JSONException propagates.
		super(jsonResponseString);

	}

    /**
     * Overridden so that the amount is read from the originAmount key. Code that calls getAmount
     * through an OrderResponse reference gets this value for this type.
     */
    @Override
    public String getAmount() {
        try {
            return responseJsonObject.getString("originAmount");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Likewise, the capture day is taken from the captureLimitDate key and is null when that key
     * is absent.
     */
    @Override
    public String getCaptureDay() {
        try {
            return responseJsonObject.getString("captureLimitDate");
        } catch (JSONException e) {
            return null;
        }
    }

    public String getTransactionStatus() {
        try {
            return responseJsonObject.getString("transactionStatus");
        } catch (JSONException e) {
            return null;
        }
    }

    public String getHolderAuthentProgram() {
        try {
            return responseJsonObject.getString("holderAuthentProgram");
        } catch (JSONException e) {
            return null;
        }
    }

    public String getHolderAuthentMethod() {
        try {
            return responseJsonObject.getString("holderAuthentMethod");
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
		// Lines are joined with newlines, and a getter with no value prints as null.
		String resp = "GetTransactionDataResponse ["
        + "getAmount()=" + getAmount() + "\n"
        + " getCaptureDay()=" + getCaptureDay() + "\n"
        + " getTransactionStatus()=" + getTransactionStatus() + "\n"
        + " getHolderAuthentProgram()=" + getHolderAuthentProgram() + "\n"
        + " getHolderAuthentMethod()=" + getHolderAuthentMethod() + "\n"
        + " getAcquirerResponseCode()=" + getAcquirerResponseCode() + "\n"
        + " getAuthorisationId()=" + getAuthorisationId() + "\n"
        + " getCaptureMode()=" + getCaptureMode() + "\n"
        + " getCardExpiryDate()=" + getCardExpiryDate() + "\n"
        + " getCurrencyCode()=" + getCurrencyCode() + "\n"
        + " getCustomerId()=" + getCustomerId() + "\n"
        + " getErrorFieldName()=" + getErrorFieldName() + "\n"
        + " getInAppResponseCode()=" + getInAppResponseCode() + "\n"
        + " getInvoiceReference()=" + getInvoiceReference() + "\n"
        + " getMaskedPan()=" + getMaskedPan() + "\n"
        + " getMerchantId()=" + getMerchantId() + "\n"
        + " getMerchantWalletId()=" + getMerchantWalletId() + "\n"
        + " getOrderChannel()=" + getOrderChannel() + "\n"
        + " getOrderId()=" + getOrderId() + "\n"
        + " getPanEntryMode()=" + getPanEntryMode() + "\n"
        + " getPaymentMeanBrand()=" + getPaymentMeanBrand() + "\n"
        + " getPaymentMeanType()=" + getPaymentMeanType() + "\n"
        + " getPaymentPattern()=" + getPaymentPattern() + "\n"
        + " getReturnContext()=" + getReturnContext() + "\n"
        + " getStatementReference()=" + getStatementReference() + "\n"
        + " getTransactionDateTime()=" + getTransactionDateTime() + "\n"
        + " getTransactionOrigin()=" + getTransactionOrigin() + "\n"
        + " getTransactionPlatform()=" + getTransactionPlatform() + "\n"
        + " getTransactionReference()=" + getTransactionReference();

        // The S10 reference line is appended only when it is present. For example, with
        // transaction reference R and no S10 value, the text ends in getTransactionReference()=R].
        resp = (getS10TransactionReference() != null) ? resp + "\n getS10TransactionReference()=" + getS10TransactionReference() : resp;

        return resp +
                "]"
                ;
    }
}
