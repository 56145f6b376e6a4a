// Stand-in for the Google Pay (play-services-wallet) class com.google.android.gms.wallet.IsReadyToPayRequest, which is not served.
package com.google.android.gms.wallet;

public class IsReadyToPayRequest {
    private final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest(json);
    }
}
