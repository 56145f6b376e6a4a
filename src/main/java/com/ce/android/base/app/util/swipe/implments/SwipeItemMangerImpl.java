/*
 * Remembers which list row is swiped open (one at a time in Single mode, any number in Multiple)
 * so a recycled row view shows the state of the position it now holds. Subclasses attach a
 * SwipeMemory and an OnLayoutListener to each row's SwipeLayout and keep them in a ValueBox.
 */
package com.ce.android.base.app.util.swipe.implments;

import android.view.View;
import android.widget.BaseAdapter;

import com.ce.android.base.app.util.swipe.Attributes;
import com.ce.android.base.app.util.swipe.SwipeLayout;
import com.ce.android.base.app.util.swipe.interfaces.SwipeAdapterInterface;

import java.util.HashSet;
import java.util.Set;

public abstract class SwipeItemMangerImpl {

    public static final int INVALID_POSITION = -1;

    private Attributes.Mode mode = Attributes.Mode.Single;
    protected int mOpenPosition = INVALID_POSITION;
    protected final Set<Integer> mOpenPositions = new HashSet<>();
    protected final Set<SwipeLayout> mShownLayouts = new HashSet<>();

    private final SwipeAdapterInterface swipeAdapterInterface;

    public SwipeItemMangerImpl(BaseAdapter adapter) {
        if (!(adapter instanceof SwipeAdapterInterface)) {
            throw new IllegalArgumentException("adapter should implement the SwipeAdapterInterface");
        }
        this.swipeAdapterInterface = (SwipeAdapterInterface) adapter;
    }

    public Attributes.Mode getMode() {
        return mode;
    }

    public abstract void initialize(View target, int position);

    public abstract void updateConvertView(View target, int position);

    public abstract void bindView(View target, int position);

    public int getSwipeLayoutId(int position) {
        return swipeAdapterInterface.getSwipeLayoutResourceId(position);
    }

    public boolean isOpen(int position) {
        if (mode == Attributes.Mode.Multiple) {
            return mOpenPositions.contains(position);
        }
        return mOpenPosition == position;
    }

    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout shown : mShownLayouts) {
            if (shown != layout) {
                shown.close();
            }
        }
    }

    /**
     * Puts a row's SwipeLayout into the open or closed state stored for its position.
     */
    class OnLayoutListener implements SwipeLayout.OnLayout {

        private int position;

        OnLayoutListener(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onLayout(SwipeLayout layout) {
            boolean open = isOpen(position);
            if (open && layout.getOpenStatus() != SwipeLayout.Status.Open) {
                layout.open(false);
            } else if (!open && layout.getOpenStatus() == SwipeLayout.Status.Open) {
                layout.close(false);
            }
        }
    }

    /**
     * Stores the open state of a row's position as the user swipes it, and in Single mode closes
     * the other rows when this one starts to open.
     */
    class SwipeMemory implements SwipeLayout.SwipeListener {

        private int position;

        SwipeMemory(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Single) {
                closeAllExcept(layout);
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Multiple) {
                mOpenPositions.add(position);
            } else {
                closeAllExcept(layout);
                mOpenPosition = position;
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (mode == Attributes.Mode.Multiple) {
                mOpenPositions.remove(position);
            } else if (mOpenPosition == position) {
                mOpenPosition = INVALID_POSITION;
            }
        }
    }

    /**
     * What initialize attached to a row's SwipeLayout, kept as its tag.
     */
    class ValueBox {

        OnLayoutListener onLayoutListener;
        SwipeMemory swipeMemory;
        int position;

        ValueBox(int position, SwipeMemory swipeMemory, OnLayoutListener onLayoutListener) {
            this.swipeMemory = swipeMemory;
            this.onLayoutListener = onLayoutListener;
            this.position = position;
        }
    }
}
