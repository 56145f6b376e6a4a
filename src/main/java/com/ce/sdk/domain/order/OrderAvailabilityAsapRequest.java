package com.ce.sdk.domain.order;

public class OrderAvailabilityAsapRequest {
}
