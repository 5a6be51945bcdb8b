/*
 * Reads the redirection and transaction-context fields of a JSON payment response out of the
 * object held by the parent PaymentResponse. It uses the same access pattern as OrderResponse:
 * each getter looks its key up on every call and returns null when the key is missing. Nothing is
 * stored beyond the parent's JSON object.
 */
package com.wl.sips.inapp.sdk.pojo;

import org.json.JSONException;

public class PaymentProviderResponse extends PaymentResponse {

    public PaymentProviderResponse(String jsonResponse) throws JSONException {
        super(jsonResponse);
    }

    /**
     * As with every getter here, a missing key makes getString throw JSONException, which is
     * swallowed so the caller receives null.
     */
    public String getOuterRedirectionUrl() {
        try {
            return responseJsonObject.getString("outerRedirectionUrl");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getErrorFieldName() {
        try {
            return responseJsonObject.getString("errorFieldName");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getInAppResponseCode() {
        try {
            return responseJsonObject.getString("inAppResponseCode");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getRedirectionUrl() {
        try {
            return responseJsonObject.getString("redirectionUrl");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getTransactionContextData() {
        try {
            return responseJsonObject.getString("transactionContextData");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getTransactionContextVersion() {
        try {
            return responseJsonObject.getString("transactionContextVersion");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    /**
     * Each line re-reads its field through the getter, and absent fields print as the text null.
     * Unlike the other entries, the first has no leading newline.
     */
    @Override
    public String toString() {
        return "PaymentProviderResponse [" +
                "getOuterRedirectionUrl()=" + this.getOuterRedirectionUrl() +
                "\n getErrorFieldName()=" + this.getErrorFieldName() +
                "\n getInAppResponseCode()=" + this.getInAppResponseCode() +
                "\n getRedirectionUrl()=" + this.getRedirectionUrl() +
                "\n getTransactionContextData()=" + this.getTransactionContextData() +
                "\n getTransactionContextVersion()=" + this.getTransactionContextVersion() +
                "]";
    }
}
