package com.ce.android.base.app.interfaces;

/**
 * A generic interface used to provide auxiliary data on an onCLick event
 */

public interface IClickAction {
    void onClickAction(String data);
}
