/*
 * Callback taking an item's data and position when swipe-to-delete is clicked.
 */
package com.ce.android.base.app.util.swipe.interfaces;

public interface SwipeToDeleteListener {
    void onSwipeToDeleteItemClicked(Object data, int position);
}
