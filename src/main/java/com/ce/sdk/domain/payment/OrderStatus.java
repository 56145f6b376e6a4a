package com.ce.sdk.domain.payment;

/**
 * Outcome of a make-payment call; the value is the message shown when it is not a success.
 */
public enum OrderStatus {
	ORDER_SUCCESS("Your order has been placed."),
	PAYMENT_SUCCESS("Your payment has been received."),
	PAYMENT_FAILED("Your payment could not be processed. Please try again."),
	ORDER_FAILED("Your order could not be placed. Please try again.");

	private final String value;

	OrderStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
