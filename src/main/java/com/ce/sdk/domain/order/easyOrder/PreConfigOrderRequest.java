package com.ce.sdk.domain.order.easyOrder;

public class PreConfigOrderRequest {
}
