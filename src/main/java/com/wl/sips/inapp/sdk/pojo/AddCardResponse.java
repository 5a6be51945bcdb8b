/*
 * Wraps the JSON text returned by the add-card operation and exposes its fields through getters
 * that read the parsed JSONObject on each call. Each getter returns null instead of throwing when
 * its key is missing or can't be read, so only the constructor reports malformed JSON.
 */
package com.wl.sips.inapp.sdk.pojo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the response after the addCard operation.
 */
public class AddCardResponse {

	/**
	 * Parsed once in the constructor and read by every getter.
	 */
	JSONObject responseJsonObject;
	private String jsonResponseString;

	public AddCardResponse(String jsonResponseString) throws JSONException {
		this.jsonResponseString = jsonResponseString;
		// Throws JSONException for text that isn't a JSON object, so no instance is created for
		// malformed input.
		this.responseJsonObject = new JSONObject(jsonResponseString);
	}

    public String getInAppResponseCode(){
        try {
            return responseJsonObject.getString("inAppResponseCode");
        } catch (JSONException e) {
            return null;
        }

    }

    public String getErrorFieldName(){
        try {
            return responseJsonObject.getString("errorFieldName");
        } catch (JSONException e) {
            return null;
        }

    }

    public String getPaymentMeanId(){
        try {
            return responseJsonObject.getString("paymentMeanId");
        } catch (JSONException e) {
            return null;
        }

    }

    public String getMaskedPan() {
        try {
            return responseJsonObject.getString("maskedPan");
        } catch (JSONException e) {
            return null;
        }
    }

    public Date getWalletActionDate(){
        try {
            if(responseJsonObject.getString("walletActionDateTime") != null){
                // The pattern is 14 digits running from year to seconds, with no zone, so the time
                // is read in the JVM default zone. A missing key, or text that doesn't fit the
                // pattern, gives null.
                return (new SimpleDateFormat("yyyyMMddHHmmss")).parse(responseJsonObject.getString("walletActionDateTime"));
            }
            return null;
        } catch (JSONException | ParseException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "AddCardResponse [" +
                "getInAppResponseCode()=" + getInAppResponseCode() +
                ", getErrorFieldName()=" + getErrorFieldName() +
                ", getPaymentMeanId()=" + getPaymentMeanId() +
                ", getMaskedPan()=" + getMaskedPan() +
                ", getWalletActionDate()=" + getWalletActionDate() +
                "]";
    }
}
