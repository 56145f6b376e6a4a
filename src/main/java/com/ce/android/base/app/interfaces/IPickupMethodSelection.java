/*
 * Callback interface that passes one int value to its implementer on a click action.
 */
package com.ce.android.base.app.interfaces;

public interface IPickupMethodSelection {
    void onClickAction(int data);
}
