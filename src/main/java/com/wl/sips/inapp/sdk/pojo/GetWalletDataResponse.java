/*
 * Reads wallet details from a response parsed by PaymentResponse: response code, error field,
 * creation time and the list of stored payment means. The list is rebuilt from the JSON array on
 * every call into new WalletPaymentMeanData objects. Callers therefore get a fresh list each time,
 * and changes to it don't reach the response.
 */
package com.wl.sips.inapp.sdk.pojo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWalletDataResponse extends PaymentResponse {

    public GetWalletDataResponse(String jsonResponseString) throws JSONException {
        super(jsonResponseString);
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

    /**
     * Returned as the raw string, with no date parsing applied, unlike the other responses.
     */
    public String getWalletCreationDateTime() {
        try {
            return responseJsonObject.getString("walletCreationDateTime");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Entries that cannot be read are skipped.
     */
    public List<WalletPaymentMeanData> getWalletPaymentMeanData() {

        // A missing or non-array walletPaymentMeanData key ends in the outer catch, and this list
        // is returned empty rather than null.
        List<WalletPaymentMeanData> walletPaymentMeanDataList = new ArrayList<WalletPaymentMeanData>();
        try {
            JSONArray walletPaymentMeanDataJsonArray = responseJsonObject.getJSONArray("walletPaymentMeanData");
            if(walletPaymentMeanDataJsonArray != null && walletPaymentMeanDataJsonArray.length() > 0){
                for (int i = 0; i < walletPaymentMeanDataJsonArray.length(); i++) {
                    try {
                        // An entry is added only if all five fields read and the expiry parses;
                        // otherwise the inner catch drops it and the loop moves on. With three
                        // entries where the second lacks paymentMeanAlias, the result holds the
                        // first and third, in that order.
                        JSONObject walletPaymentMeanDataJsonObject = walletPaymentMeanDataJsonArray.getJSONObject(i);
                        WalletPaymentMeanData walletPaymentMeanData = new WalletPaymentMeanData();
                        walletPaymentMeanData.setMaskedPan(walletPaymentMeanDataJsonObject.getString("maskedPan"));
                        walletPaymentMeanData.setPaymentMeanBrand(walletPaymentMeanDataJsonObject.getString("paymentMeanBrand"));
                        walletPaymentMeanData.setPaymentMeanId(walletPaymentMeanDataJsonObject.getInt("paymentMeanId"));
                        // cardExpiryDate is six digits, year then month, and parses to the first
                        // day of that month at midnight in the default zone.
                        walletPaymentMeanData.setPanExpiryDate((new SimpleDateFormat("yyyyMM")).parse(walletPaymentMeanDataJsonObject.getString("cardExpiryDate")));
                        walletPaymentMeanData.setPaymentMeanAlias(walletPaymentMeanDataJsonObject.getString("paymentMeanAlias"));
                        walletPaymentMeanDataList.add(walletPaymentMeanData);
                    } catch (JSONException | ParseException e) {

                    }
                }

            }
        } catch (JSONException e) {

        }
        return walletPaymentMeanDataList;
    }

    @Override
    public String toString() {
        // The list is wrapped in an extra pair of brackets, so two entries print as [[a, b]].
        return "GetWalletDataResponse [" +
                "getInAppResponseCode()=" + getInAppResponseCode() +
                ", getErrorFieldName()=" + getErrorFieldName() +
                ", getWalletCreationDateTime()=" + getWalletCreationDateTime() +
                ", getWalletPaymentMeanData()=" + "[" + Arrays.toString(getWalletPaymentMeanData().toArray()) + "]" +
                "]";
    }
}
