// Stand-in for the Braintree google-payment class com.braintreepayments.api.models.GooglePaymentCardNonce, which is not served.
package com.braintreepayments.api.models;

public class GooglePaymentCardNonce extends PaymentMethodNonce {
}
