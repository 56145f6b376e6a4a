/*
 * Callback pair through which the outcome of a push trigger request reaches the caller.
 */
package com.ce.sdk.services.push;

public interface TriggerPushListener {
	public void onPushTriggerSuccess();
	public void onPushTriggerError();
}
