package com.ce.sdk.domain.payment;

public enum OrderStatus {
    ORDER_SUCCESS, PAYMENT_SUCCESS
}
