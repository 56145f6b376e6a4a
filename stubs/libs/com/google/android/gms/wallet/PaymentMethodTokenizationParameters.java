// Stand-in for the Google Pay (play-services-wallet) class com.google.android.gms.wallet.PaymentMethodTokenizationParameters, which is not served: a type only.
package com.google.android.gms.wallet;

public class PaymentMethodTokenizationParameters {
}
