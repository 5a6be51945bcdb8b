/*
 * Holds the data of one wallet payment means (expiry date, alias, brand, numeric id and masked
 * PAN) as a mutable bean that Android can pass between components through a Parcel. writeToParcel
 * and the Parcel constructor must stay in step: they write and read the same five fields in the
 * same order, and a change to one must be mirrored in the other. The platform rebuilds instances
 * through CREATOR.
 */
package com.wl.sips.inapp.sdk.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class WalletPaymentMeanData implements Parcelable {

    /**
     * Parcel has no Date type, so this field travels as epoch milliseconds, with -1 marking null.
     */
    Date panExpiryDate;
    String paymentMeanAlias;
    String paymentMeanBrand;
    int paymentMeanId;
    String maskedPan;

    /**
     * Android looks this static field up by name when unparcelling. newArray supports reading
     * typed arrays.
     */
    public static final Creator<WalletPaymentMeanData> CREATOR = new Creator<WalletPaymentMeanData>() {
        @Override
        public WalletPaymentMeanData createFromParcel(Parcel in) {
            return new WalletPaymentMeanData(in);
        }

        @Override
        public WalletPaymentMeanData[] newArray(int size) {
            return new WalletPaymentMeanData[size];
        }
    };

    /**
     * Leaves every field null or zero so the object can be filled through the setters.
     */
    public WalletPaymentMeanData() {
    }

    public WalletPaymentMeanData(Date panExpiryDate, String paymentMeanAlias, String paymentMeanBrand, int paymentMeanId, String maskedPan) {
        this.panExpiryDate = panExpiryDate;
        this.paymentMeanAlias = paymentMeanAlias;
        this.paymentMeanBrand = paymentMeanBrand;
        this.paymentMeanId = paymentMeanId;
        this.maskedPan = maskedPan;
    }

    public Date getPanExpiryDate() {
        return panExpiryDate;
    }

    public void setPanExpiryDate(Date panExpiryDate) {
        this.panExpiryDate = panExpiryDate;
    }

    public String getPaymentMeanAlias() {
        return paymentMeanAlias;
    }

    public void setPaymentMeanAlias(String paymentMeanAlias) {
        this.paymentMeanAlias = paymentMeanAlias;
    }

    public String getPaymentMeanBrand() {
        return paymentMeanBrand;
    }

    public void setPaymentMeanBrand(String paymentMeanBrand) {
        this.paymentMeanBrand = paymentMeanBrand;
    }

    public int getPaymentMeanId() {
        return paymentMeanId;
    }

    public void setPaymentMeanId(int paymentMeanId) {
        this.paymentMeanId = paymentMeanId;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    protected WalletPaymentMeanData(Parcel in) {
        long tmpPanExpiryDate = in.readLong();
        // -1 is the value writeToParcel writes for a null date, so it is mapped back to null here.
        panExpiryDate = tmpPanExpiryDate != -1 ? new Date(tmpPanExpiryDate) : null;
        paymentMeanAlias = in.readString();
        paymentMeanBrand = in.readString();
        paymentMeanId = in.readInt();
        maskedPan = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is date, alias, brand, id, masked PAN. writeString accepts null, so only the
        // date needs a sentinel.
        dest.writeLong(panExpiryDate != null ? panExpiryDate.getTime() : -1L);
        dest.writeString(paymentMeanAlias);
        dest.writeString(paymentMeanBrand);
        dest.writeInt(paymentMeanId);
        dest.writeString(maskedPan);
    }

    @Override
    public String toString() {
        return "WalletPaymentMeanData [" +
                "panExpiryDate=" + panExpiryDate +
                ", paymentMeanAlias=" + paymentMeanAlias +
                ", paymentMeanBrand=" + paymentMeanBrand +
                ", paymentMeanId=" + paymentMeanId +
                ", maskedPan=" + maskedPan +
                ']';
    }
}
