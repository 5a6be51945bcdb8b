/*
 * Exposes the fields of a JSON order result as getters over the JSON object held by the parent
 * PaymentResponse, which the constructor fills from the raw response text. Each getter looks its
 * key up again on every call, so nothing is cached. A missing key yields null rather than an
 * exception. Most values come back as the raw string, but two are converted: the transaction time
 * is parsed into a Date, and the S10 reference is deserialized with Gson. toString calls every
 * getter to build a multi-line dump.
 */
package com.wl.sips.inapp.sdk.pojo;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class OrderResponse extends  PaymentResponse {

    /**
     * The response text is handed to PaymentResponse, and any JSONException it raises reaches the
     * caller, so construction fails before any getter can run.
     */
    public OrderResponse(String jsonResponse) throws JSONException {
        super(jsonResponse);
    }

    /**
     * Every string getter below follows this pattern: org.json getString throws JSONException when
     * the key is absent, and the catch turns that into null. Callers must null-check each field.
     */
    public String getAcquirerResponseCode() {
        try {
            return responseJsonObject.getString("acquirerResponseCode");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }
    /**
     * The amount is returned as the raw JSON text, not a number, so any unit or decimal handling
     * is left to the caller.
     */
    public String getAmount() {
        try {
            return responseJsonObject.getString("amount");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    /**
     * The value is parsed against the pattern yyyyMMdd. DateFormat.parse(String) stops once the
     * pattern is matched, so any time digits after the first eight are ignored, and the result is
     * midnight in the device's default time zone. A missing key or text that does not start with a
     * parseable date gives null. SimpleDateFormat is not thread-safe, so a fresh instance per call
     * avoids sharing one.
     */
    public Date getTransactionDateTime() {
        try {
            String transactionDateTime = responseJsonObject.getString("transactionDateTime");
            if(transactionDateTime != null){
                return new SimpleDateFormat("yyyyMMdd").parse(transactionDateTime);
            }
        } catch (ParseException | JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getAuthorisationId() {
        try {
            return responseJsonObject.getString("authorisationId");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getCaptureDay() {
        try {
            return responseJsonObject.getString("captureDay");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getCaptureMode() {
        try {
            return responseJsonObject.getString("captureMode");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getCardExpiryDate() {
        try {
            return responseJsonObject.getString("cardExpiryDate");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getCurrencyCode() {
        try {
            return responseJsonObject.getString("currencyCode");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getCustomerId() {
        try {
            return responseJsonObject.getString("customerId");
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

    public String getInvoiceReference() {
        try {
            return responseJsonObject.getString("invoiceReference");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getMaskedPan() {
        try {
            return responseJsonObject.getString("maskedPan");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getMerchantId() {
        try {
            return responseJsonObject.getString("merchantId");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getMerchantWalletId() {
        try {
            return responseJsonObject.getString("merchantWalletId");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getOrderChannel() {
        try {
            return responseJsonObject.getString("orderChannel");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getOrderId() {
        try {
            return responseJsonObject.getString("orderId");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getPanEntryMode() {
        try {
            return responseJsonObject.getString("panEntryMode");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getPaymentMeanBrand() {
        try {
            return responseJsonObject.getString("paymentMeanBrand");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getPaymentMeanBrandSelectionStatus() {
        try {
            return responseJsonObject.getString("paymentMeanBrandSelectionStatus");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getPaymentMeanType() {
        try {
            return responseJsonObject.getString("paymentMeanType");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getPaymentPattern() {
        try {
            return responseJsonObject.getString("paymentPattern");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getReturnContext() {
        try {
            return responseJsonObject.getString("returnContext");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getStatementReference() {
        try {
            return responseJsonObject.getString("statementReference");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getTransactionOrigin() {
        try {
            return responseJsonObject.getString("transactionOrigin");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getTransactionReference() {
        try {
            return responseJsonObject.getString("transactionReference");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    public String getTransactionPlatform() {
        try {
            return responseJsonObject.getString("transactionPlatform");
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    /**
     * The field is read as a string and passed to Gson, so it must hold JSON text shaped like
     * S10TransactionReference. Only the JSONException for a missing key is caught; an exception
     * from Gson on malformed content reaches the caller.
     */
    public S10TransactionReference getS10TransactionReference() {
        try {
            Gson gson = new Gson();
            return gson.fromJson(responseJsonObject.getString("s10TransactionReference"),S10TransactionReference.class);
        } catch (JSONException e) {
            // Ignore
        }
        return null;
    }

    /**
     * Each value is re-read from the JSON through its getter, so absent fields print as the text
     * null. The S10 entry is the exception: it is left out entirely when absent.
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("OrderResponse [");
        s.append("\n getAcquirerResponseCode()=").append(this.getAcquirerResponseCode());
        s.append("\n getAmount()=").append(this.getAmount());
        s.append("\n getAuthorisationId()=").append(this.getAuthorisationId());
        s.append("\n getCaptureDay()=").append(this.getCaptureDay());
        s.append("\n getCaptureMode()=").append(this.getCaptureMode());
        s.append("\n getCardExpiryDate()=").append(this.getCardExpiryDate());
        s.append("\n getCurrencyCode()=").append(this.getCurrencyCode());
        s.append("\n getCustomerId()=").append(this.getCustomerId());
        s.append("\n getErrorFieldName()=").append(this.getErrorFieldName());
        s.append("\n getInAppResponseCode()=").append(this.getInAppResponseCode());
        s.append("\n getInvoiceReference()=").append(this.getInvoiceReference());
        s.append("\n getMaskedPan()=").append(this.getMaskedPan());
        s.append("\n getMerchantId()=").append(this.getMerchantId());
        s.append("\n getMerchantWalletId()=").append(this.getMerchantWalletId());
        s.append("\n getOrderChannel()=").append(this.getOrderChannel());
        s.append("\n getOrderId()=").append(this.getOrderId());
        s.append("\n getPanEntryMode()=").append(this.getPanEntryMode());
        s.append("\n getPaymentMeanBrand()=").append(this.getPaymentMeanBrand());
        s.append("\n getPaymentMeanBrandSelectionStatus()=").append(this.getPaymentMeanBrandSelectionStatus());
        s.append("\n getPaymentMeanType()=").append(this.getPaymentMeanType());
        s.append("\n getPaymentPattern()=").append(this.getPaymentPattern());
        s.append("\n getReturnContext()=").append(this.getReturnContext());
        s.append("\n getStatementReference()=").append(this.getStatementReference());
        s.append("\n getTransactionDateTime()=").append(this.getTransactionDateTime());
        s.append("\n getTransactionPlatform()=").append(this.getTransactionPlatform());
        s.append("\n getTransactionReference()=").append(this.getTransactionReference());
        // The getter runs twice here, deserializing the S10 data once for the null test and again
        // for the text.
        s.append(this.getS10TransactionReference()!=null ? "\n getS10TransactionReference()=" + this.getS10TransactionReference() : "");
        s.append("]");
        return s.toString();
    }
}
