/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.ce.sdk.core.services.order;

public class MakeOrderPaymentIntentService {
}
