package com.wl.sips.inapp.sdk.enums;

/**
 * Operations supported by the SDK.
 */
public enum  SdkOperation {

    CARDORDER,
    WALLETORDER,
    PAYMENTPROVIDERORDER,
    THREEDSECUREANDORDER,
    ADDCARD,
    GETWALLETDATA,
    DELETEPAYMENTMEAN;

}
