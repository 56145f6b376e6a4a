/*
 * Lets an adapter return an int resource id for each row position.
 */
package com.ce.android.base.app.util.swipe.interfaces;

public interface SwipeAdapterInterface {
    int getSwipeLayoutResourceId(int position);
}
