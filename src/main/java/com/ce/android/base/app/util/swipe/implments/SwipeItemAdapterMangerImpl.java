/*
 * Tracks SwipeLayout instances inside the row views of a BaseAdapter list. initialize runs for a
 * freshly created row view: it adds a swipe listener and a layout listener bound to the row
 * position, and stores both in a ValueBox tagged on the SwipeLayout. updateConvertView runs when
 * that view is reused for another position, and moves the stored objects to the new position
 * instead of adding more listeners.
 */
package com.ce.android.base.app.util.swipe.implments;

import android.view.View;
import android.widget.BaseAdapter;

import com.ce.android.base.app.util.swipe.SwipeLayout;

public class SwipeItemAdapterMangerImpl extends SwipeItemMangerImpl {

    protected BaseAdapter mAdapter;

    public SwipeItemAdapterMangerImpl(BaseAdapter adapter) {
        super(adapter);

        mAdapter = adapter;
    }

    @Override
    public void initialize(View target, int position) {

        int swipeLayoutId = getSwipeLayoutId(position);
        OnLayoutListener onLayoutListener = new OnLayoutListener(position);

        SwipeLayout swipeLayout = (SwipeLayout) target.findViewById(swipeLayoutId);
        if (swipeLayout == null)
            throw new IllegalStateException("can not find SwipeLayout in target view");

        SwipeMemory swipeMemory = new SwipeMemory(position);
        swipeLayout.addSwipeListener(swipeMemory);
        swipeLayout.addOnLayoutListener(onLayoutListener);
        // The tag is keyed by the layout id so updateConvertView can find the same listeners again
        // on reuse.
        swipeLayout.setTag(swipeLayoutId, new ValueBox(position, swipeMemory, onLayoutListener));
        mShownLayouts.add(swipeLayout);
    }

    @Override
    public void updateConvertView(View target, int position) {

        int swipeLayoutId = getSwipeLayoutId(position);

        SwipeLayout swipeLayout = (SwipeLayout) target.findViewById(swipeLayoutId);
        if (swipeLayout == null)
            throw new IllegalStateException("can not find SwipeLayout in target view");

        // Requires that initialize already ran on this view, since the ValueBox is only set there.
        ValueBox valueBox = (ValueBox) swipeLayout.getTag(swipeLayoutId);
        valueBox.swipeMemory.setPosition(position);
        valueBox.onLayoutListener.setPosition(position);
        valueBox.position = position;

    }

    @Override
    public void bindView(View view, int position) {
    }
}
