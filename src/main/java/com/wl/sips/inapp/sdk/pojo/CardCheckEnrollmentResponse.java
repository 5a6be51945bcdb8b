/*
 * Adds getters for the redirection and transaction-context fields of a card enrollment check,
 * reading them from the JSON object that the PaymentResponse constructor parses. Each getter looks
 * up one key on every call and turns a missing or unreadable key into null. A caller must
 * therefore check for null before using a URL or message.
 */
package com.wl.sips.inapp.sdk.pojo;

import org.json.JSONException;

/**
 * This class represents the response after the card check enrollment operation.
 */
public class CardCheckEnrollmentResponse extends PaymentResponse {

	public CardCheckEnrollmentResponse(String jsonResponseString) throws JSONException {
		// Parsing happens in the superclass, and a JSONException from malformed text propagates
		// out of this constructor.
		super(jsonResponseString);
	}

	/**
	 * responseJsonObject is inherited from PaymentResponse, and every getter here relies on the
	 * super constructor having set it.
	 */
	public String getAuthentRedirectionUrl() {
        try {
            return responseJsonObject.getString("authentRedirectionUrl");
        } catch (JSONException e) {
            return null;
        }
    }

	public String getErrorFieldName() {
        try {
            return responseJsonObject.getString("errorFieldName");
        } catch (JSONException e) {
            return null;
        }
    }

	public String getRedirectionStatusCode() {
        try {
            return responseJsonObject.getString("redirectionStatusCode");
        } catch (JSONException e) {
            return null;
        }
    }

	public String getPaReqMessage() {
        try {
            return responseJsonObject.getString("paReqMessage");
        } catch (JSONException e) {
            return null;
        }
    }

	public String getRedirectionUrl() {
        try {
            return responseJsonObject.getString("redirectionUrl");
        } catch (JSONException e) {
            return null;
        }
    }

	public String getTransactionContextData() {
        try {
            return responseJsonObject.getString("transactionContextData");
        } catch (JSONException e) {
            return null;
        }
    }

	public String getTransactionContextVersion() {
        try {
            return responseJsonObject.getString("transactionContextVersion");
        } catch (JSONException e) {
            return null;
        }
    }

	@Override
	public String toString() {
		// Each field goes on its own line, and any getter that finds no key prints as null.
		return "CardCheckEnrollmentResponse [" +
                "getAuthentRedirectionUrl()=" + getAuthentRedirectionUrl() + "\n"+
                " getErrorFieldName()=" + getErrorFieldName() + "\n"+
                " getRedirectionStatusCode()=" + getRedirectionStatusCode() + "\n"+
                " getPaReqMessage()=" + getPaReqMessage() + "\n"+
                " getRedirectionUrl()=" + getRedirectionUrl() + "\n"+
                " getTransactionContextData()=" + getTransactionContextData() +
                "]"
				;
	}



}
