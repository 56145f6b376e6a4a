/*
 * ExpandableListView that keeps the header of the group at the top of the list drawn over the
 * list while its children scroll under it; the next group's header pushes it up. A tap on the
 * floating header collapses that group, like a tap on its own header.
 */
package com.ce.android.base.app.util.floating_expandable_list_view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

public class FloatingGroupExpandableListView extends ExpandableListView {

    /**
     * Set only by this overload. If another setAdapter is used, the field is not updated, so it
     * can be stale or null.
     */
    private WrapperExpandableListAdapter adapter;
    private View floatingGroupView;
    /**
     * -1 means no floating header was drawn in the last frame. dispatchTouchEvent relies on this
     * to ignore taps.
     */
    private int floatingGroupPosition = -1;
    private int floatingGroupOffset;

    public FloatingGroupExpandableListView(Context context) {
        super(context);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(WrapperExpandableListAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Reset on every frame, so touches act only on a header that was actually drawn this
        // frame.
        floatingGroupPosition = -1;
        if (adapter == null || getChildCount() == 0) {
            return;
        }
        int firstPosition = getFirstVisiblePosition();
        long packed = getExpandableListPosition(firstPosition);
        int group = getPackedPositionGroup(packed);
        // No header is drawn when the first visible group is collapsed, or when the first row is
        // that group's own header still fully in place at the top padding.
        if (group < 0 || !isGroupExpanded(group)
                || (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        // The previous floating view is passed as convertView, so the wrapped adapter can reuse it
        // across frames.
        floatingGroupView = adapter.getGroupView(group, true, floatingGroupView, this);
        // The header gets exactly the list's inner width and whatever height it asks for.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        floatingGroupView.measure(widthSpec, heightSpec);
        int height = floatingGroupView.getMeasuredHeight();
        floatingGroupView.layout(getPaddingLeft(), 0, getPaddingLeft() + floatingGroupView.getMeasuredWidth(), height);

        floatingGroupOffset = getPaddingTop();
        // Push-up effect: with a height of 60, top padding of 0 and the next group's header at top
        // 40, the offset becomes -20. The header is then drawn 20 pixels above the top.
        if (group + 1 < adapter.getGroupCount()) {
            int nextIndex = getFlatListPosition(getPackedPositionForGroup(group + 1)) - firstPosition;
            // When the next group's header is not among the visible children, the floating header
            // stays at the padding top.
            if (nextIndex >= 0 && nextIndex < getChildCount()) {
                int nextTop = getChildAt(nextIndex).getTop();
                if (nextTop < floatingGroupOffset + height) {
                    floatingGroupOffset = nextTop - height;
                }
            }
        }
        floatingGroupPosition = group;
        canvas.save();
        canvas.translate(getPaddingLeft(), floatingGroupOffset);
        floatingGroupView.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event inside the header's band is consumed, so the rows underneath never
        // receive it.
        if (floatingGroupPosition >= 0 && floatingGroupView != null
                && ev.getY() >= floatingGroupOffset && ev.getY() < floatingGroupOffset + floatingGroupView.getHeight()) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                int group = floatingGroupPosition;
                // Collapsing and then selecting the group scrolls the list so that group's own
                // header is at the top.
                collapseGroup(group);
                setSelectedGroup(group);
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
