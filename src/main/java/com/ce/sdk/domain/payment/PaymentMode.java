package com.ce.sdk.domain.payment;

public enum PaymentMode {
	PAYMENT_REQUIRED,
	PAYMENT_OPTIONAL,
	NO_PAYMENT
}
