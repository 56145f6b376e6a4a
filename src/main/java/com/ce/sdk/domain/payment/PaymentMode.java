package com.ce.sdk.domain.payment;

public enum PaymentMode {
    NO_PAYMENT, PAYMENT_OPTIONAL
}
