package com.ce.sdk.domain.stores;

public class Store {
}
