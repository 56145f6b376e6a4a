package com.ce.sdk.domain.payment;

public enum PaymentType {
    NO_PAYMENT, GOOGLE_PAY, GIFT_CARD, PAYMENT_SKIPPED, CARD_NOT_PRESENT
}
