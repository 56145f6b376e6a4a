/*
 * ScrollView that tells a listener, on every scroll change, whether the bottom of its content is
 * in view.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    OnBottomReachedListener mListener;
	
	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        View view = getChildAt(getChildCount() - 1);
        // Distance from the visible bottom edge to the last child's bottom; for example, child
        // bottom 2000, height 800 and scrollY 1200 give 0. Expects at least one child.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));

        // Only an exact 0 counts as reached; any other value, including a negative one, reports
        // false.
        if (diff == 0 && (mListener != null)) {
        	mListener.onBottomReached(true);
        }
        else if (mListener != null) {
        	mListener.onBottomReached(false);
        }
        
        super.onScrollChanged(l, t, oldl, oldt);
    }
    
    public void setOnBottomReachedListener(OnBottomReachedListener _listener) {
    	mListener = _listener;
    }
    
    public interface OnBottomReachedListener {
    	public void onBottomReached(boolean _bottomReached);
    }
}
