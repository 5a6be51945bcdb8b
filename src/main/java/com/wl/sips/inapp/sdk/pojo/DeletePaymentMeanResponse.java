/*
 * Holds the parsed JSON result of deleting a payment mean and exposes its response code, error
 * field and action timestamp, each of which is null when absent.
 */
package com.wl.sips.inapp.sdk.pojo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DeletePaymentMeanResponse {

    JSONObject responseJsonObject;
    private String jsonResponseString;

    public DeletePaymentMeanResponse(String jsonResponseString) throws JSONException {
        this.jsonResponseString = jsonResponseString;
        // Malformed JSON throws here, while the getters below turn lookup and parse errors into
        // null.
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

    public Date getWalletActionDateTime(){
        try {
            if(responseJsonObject.getString("walletActionDateTime") != null){
                // Expects a date and time separated by a literal T, with seconds and a numeric
                // offset such as +0100 for Z. This differs from the compact pattern used in
                // AddCardResponse, and text in any other shape gives null.
                return (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")).parse(responseJsonObject.getString("walletActionDateTime"));
            }
            return null;
        } catch (JSONException | ParseException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "DeletePaymentMeanResponse [" +
                "getInAppResponseCode()=" + getInAppResponseCode() +
                ", getErrorFieldName()=" + getErrorFieldName() +
                ", getWalletActionDateTime()=" + getWalletActionDateTime() +
                "]";
    }
}
