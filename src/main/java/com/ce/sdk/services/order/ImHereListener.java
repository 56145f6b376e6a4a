/*
 * Single-method callback interface through which implementers receive a response message as text.
 */
package com.ce.sdk.services.order;

public interface ImHereListener {
    void onImHereResponseMessage(String message);
}
