package com.ce.sdk.domain.payment;

public class MakePaymentRequest {
}
