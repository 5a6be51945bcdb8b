package com.wl.sips.inapp.sdk.pojo;

/**
 * The s10TransactionReference object of an order reply, mapped by Gson.
 */
public class S10TransactionReference {

    String s10TransactionId;
    String s10TransactionIdDate;

    @Override
    public String toString() {
        return "S10TransactionReference [" +
                "s10TransactionId=" + s10TransactionId +
                ", s10TransactionIdDate=" + s10TransactionIdDate +
                "]";
    }
}
