// Stand-in for the Google Pay (play-services-wallet) class com.google.android.gms.wallet.TransactionInfo, which is not served.
package com.google.android.gms.wallet;

public class TransactionInfo {
    private int totalPriceStatus;
    private String totalPrice;
    private String currencyCode;

    private TransactionInfo() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final TransactionInfo info = new TransactionInfo();

        public Builder setTotalPriceStatus(int totalPriceStatus) {
            info.totalPriceStatus = totalPriceStatus;
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            info.totalPrice = totalPrice;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            info.currencyCode = currencyCode;
            return this;
        }

        /**
         * Builds unchecked; play-services-wallet's build() fails when no currency code is set.
         */
        public TransactionInfo build() {
            return info;
        }
    }
}
