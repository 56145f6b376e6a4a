// Stand-in for the Google Pay (play-services-wallet) class com.google.android.gms.wallet.WalletConstants, which is not served.
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int TOTAL_PRICE_STATUS_FINAL = 3;
    public static final int PAYMENT_METHOD_CARD = 1;
    public static final int PAYMENT_METHOD_TOKENIZED_CARD = 2;

    private WalletConstants() {
    }
}
