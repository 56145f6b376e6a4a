/*
 * Row layout that can be swiped sideways to reveal a view under it. The last child is the surface
 * (the row's content); the child before it is the bottom view (e.g. a delete button), revealed at
 * the drag edge (right by default). In PullOut mode the bottom view slides in with the surface, in
 * LayDown mode it lies still under the surface. A tap on a closed row inside an AdapterView
 * performs that AdapterView's item click; a tap on an open row closes it. Swipe listeners hear when
 * the row starts to open, is open and is closed; layout listeners hear every layout.
 */
package com.ce.android.base.app.util.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

	/**
	 * LayDown keeps the bottom view fixed under the surface. PullOut moves it alongside the
	 * surface.
	 */
	public enum ShowMode {
		LayDown, PullOut
	}

	public enum DragEdge {
		Left, Right
	}

	/**
	 * Middle means the surface sits anywhere between its closed and open positions.
	 */
	public enum Status {
		Open, Middle, Close
	}

	public interface SwipeListener {
		void onStartOpen(SwipeLayout layout);

		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}

	public interface OnLayout {
		void onLayout(SwipeLayout layout);
	}

	private final ViewDragHelper dragHelper;
	private final List<SwipeListener> swipeListeners = new ArrayList<>();
	private final List<OnLayout> onLayoutListeners = new ArrayList<>();
	private ShowMode showMode = ShowMode.PullOut;
	private DragEdge dragEdge = DragEdge.Right;
	/**
	 * The status last reported to swipe listeners. onLayout also reads it, so a row last reported
	 * Open stays open across relayouts.
	 */
	private Status lastStatus = Status.Close;
	/**
	 * downX, downY and isMoved are set by trackMove. onTouchEvent uses them to tell a tap from a
	 * drag.
	 */
	private float downX;
	private float downY;
	private boolean isMoved;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// dragCallback is a field initializer, which runs after super() and before this line, so
		// it is already assigned here.
		dragHelper = ViewDragHelper.create(this, dragCallback);
	}

	public void setShowMode(ShowMode showMode) {
		this.showMode = showMode;
		requestLayout();
	}

	public void addSwipeListener(SwipeListener listener) {
		swipeListeners.add(listener);
	}

	public void addOnLayoutListener(OnLayout listener) {
		onLayoutListeners.add(listener);
	}

	private View getSurfaceView() {
		return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}

	private View getBottomView() {
		return getChildCount() > 1 ? getChildAt(getChildCount() - 2) : null;
	}

	private int getBottomWidth() {
		View bottom = getBottomView();
		return bottom == null ? 0 : bottom.getMeasuredWidth();
	}

	/**
	 * Surface left position when the row is closed or open.
	 */
	private int getSurfaceLeft(boolean open) {
		if (!open) {
			return getPaddingLeft();
		}
		return dragEdge == DragEdge.Right ? getPaddingLeft() - getBottomWidth() : getPaddingLeft() + getBottomWidth();
	}

	/**
	 * Bottom view left position for a given surface left.
	 */
	private int getBottomLeft(int surfaceLeft) {
		View surface = getSurfaceView();
		int bottomWidth = getBottomWidth();
		if (showMode == ShowMode.PullOut) {
			return dragEdge == DragEdge.Right ? surfaceLeft + surface.getMeasuredWidth() : surfaceLeft - bottomWidth;
		}
		return dragEdge == DragEdge.Right ? getMeasuredWidth() - getPaddingRight() - bottomWidth : getPaddingLeft();
	}

	/**
	 * Only the last two children are placed here, both at paddingTop, with no FrameLayout gravity
	 * applied.
	 */
	private void layoutChildren(boolean open) {
		View surface = getSurfaceView();
		if (surface == null) {
			return;
		}
		int top = getPaddingTop();
		int surfaceLeft = getSurfaceLeft(open);
		surface.layout(surfaceLeft, top, surfaceLeft + surface.getMeasuredWidth(), top + surface.getMeasuredHeight());
		View bottom = getBottomView();
		if (bottom != null) {
			int bottomLeft = getBottomLeft(surfaceLeft);
			bottom.layout(bottomLeft, top, bottomLeft + bottom.getMeasuredWidth(), top + bottom.getMeasuredHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Lays out from lastStatus, not the live position. Open lays the row out open; Close or
		// Middle lays it out closed.
		layoutChildren(lastStatus == Status.Open);
		// Iterates over a copy, so a listener may add listeners during the callback without a
		// ConcurrentModificationException.
		for (OnLayout listener : new ArrayList<>(onLayoutListeners)) {
			listener.onLayout(this);
		}
	}

	/**
	 * Only exact matches count as Close or Open. With no bottom view both positions are equal, and
	 * Close is checked first, so that case reports Close.
	 */
	public Status getOpenStatus() {
		View surface = getSurfaceView();
		if (surface == null) {
			return Status.Close;
		}
		int left = surface.getLeft();
		if (left == getSurfaceLeft(false)) {
			return Status.Close;
		}
		if (left == getSurfaceLeft(true)) {
			return Status.Open;
		}
		return Status.Middle;
	}

	/**
	 * Notifies only when the status changes. Close to Middle gives onStartOpen; Middle to Open
	 * gives onOpen; a direct Close to Open gives both, in that order; Open to Middle gives
	 * nothing.
	 */
	private void dispatchSwipeEvent() {
		Status status = getOpenStatus();
		if (status == lastStatus) {
			return;
		}
		Status previous = lastStatus;
		lastStatus = status;
		for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
			if (previous == Status.Close) {
				listener.onStartOpen(this);
			}
			if (status == Status.Open) {
				listener.onOpen(this);
			} else if (status == Status.Close) {
				listener.onClose(this);
			}
		}
	}

	public void open() {
		open(true);
	}

	public void open(boolean smooth) {
		slideTo(true, smooth);
	}

	public void close() {
		close(true);
	}

	public void close(boolean smooth) {
		slideTo(false, smooth);
	}

	/**
	 * A smooth slide is animated by dragHelper, and onViewPositionChanged reports each step. An
	 * instant slide aborts any running animation, places the views and reports at once.
	 */
	private void slideTo(boolean open, boolean smooth) {
		View surface = getSurfaceView();
		if (surface == null) {
			return;
		}
		if (smooth) {
			// smoothSlideViewTo returns true while there is still movement left; the invalidate
			// starts the computeScroll loop that drives the animation.
			if (dragHelper.smoothSlideViewTo(surface, getSurfaceLeft(open), getPaddingTop())) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
		} else {
			dragHelper.abort();
			layoutChildren(open);
			dispatchSwipeEvent();
			invalidate();
		}
	}

	private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Only the surface can be grabbed in LayDown mode. PullOut also lets the bottom view
			// be dragged.
			return child == getSurfaceView() || (child == getBottomView() && showMode == ShowMode.PullOut);
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// A nonzero range lets dragHelper capture sideways drags. With no bottom view the
			// range is 0.
			return getBottomWidth();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Keeps the dragged child between its closed and open lefts, in either order. For the
			// example above, the surface stays within -120..0.
			int min;
			int max;
			if (child == getSurfaceView()) {
				min = Math.min(getSurfaceLeft(false), getSurfaceLeft(true));
				max = Math.max(getSurfaceLeft(false), getSurfaceLeft(true));
			} else {
				int closed = getBottomLeft(getSurfaceLeft(false));
				int opened = getBottomLeft(getSurfaceLeft(true));
				min = Math.min(closed, opened);
				max = Math.max(closed, opened);
			}
			return Math.max(min, Math.min(max, left));
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			// Pins the child vertically, so only sideways motion happens.
			return getPaddingTop();
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			View surface = getSurfaceView();
			View bottom = getBottomView();
			// Moves the other view by the same dx, so surface and bottom view travel together. In
			// LayDown mode a surface drag leaves the bottom view still.
			if (changedView == surface && bottom != null && showMode == ShowMode.PullOut) {
				bottom.offsetLeftAndRight(dx);
			} else if (changedView == bottom) {
				surface.offsetLeftAndRight(dx);
			}
			dispatchSwipeEvent();
			invalidate();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// With no bottom view there is nothing to reveal, so the row settles closed; this also
			// avoids dividing by zero below.
			int bottomWidth = getBottomWidth();
			if (bottomWidth == 0) {
				close(true);
				return;
			}
			// The sign is flipped so that a positive value always means moving toward open; for
			// the Right edge that is a leftward fling.
			float openVelocity = dragEdge == DragEdge.Right ? -xvel : xvel;
			float openedPart = Math.abs(getSurfaceView().getLeft() - getSurfaceLeft(false)) / (float) bottomWidth;
			// A fling faster than the minimum velocity decides the outcome. Otherwise more than
			// half revealed opens: 70 of 120 is 0.58, so the row opens.
			if (openVelocity > dragHelper.getMinVelocity()) {
				open(true);
			} else if (openVelocity < -dragHelper.getMinVelocity()) {
				close(true);
			} else if (openedPart > 0.5f) {
				open(true);
			} else {
				close(true);
			}
		}
	};

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Advances the settle animation one frame at a time, posting the next frame until it
		// finishes.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		trackMove(ev);
		// trackMove sees every event first, so the tap detection works even when dragHelper takes
		// over the gesture.
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		trackMove(event);
		dragHelper.processTouchEvent(event);
		// An UP with no movement past the slop is a tap. Returning true keeps the rest of the
		// gesture coming to this view.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && !isMoved) {
			if (getOpenStatus() == Status.Close) {
				performAdapterViewItemClick();
			} else {
				close(true);
			}
		}
		return true;
	}

	/**
	 * Records whether the finger has moved past the touch slop, and keeps the parent (e.g. a list)
	 * from taking over a gesture that is mainly sideways.
	 */
	private void trackMove(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				isMoved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(event.getX() - downX);
				float dy = Math.abs(event.getY() - downY);
				if (dx > dragHelper.getTouchSlop() || dy > dragHelper.getTouchSlop()) {
					isMoved = true;
				}
				// Only a move that is mainly sideways and past the slop stops the parent, for
				// example a list, from taking the gesture for scrolling.
				if (dx > dragHelper.getTouchSlop() && dx > dy && getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			default:
				break;
		}
	}

	private void performAdapterViewItemClick() {
		View row = this;
		ViewParent parent = getParent();
		// Walks up the parents, keeping the last view below the AdapterView as the row. The walk
		// stops with no click at a parent that is not a ViewGroup.
		while (parent instanceof ViewGroup && !(parent instanceof AdapterView)) {
			row = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> adapterView = (AdapterView<?>) parent;
			int position = adapterView.getPositionForView(row);
			// A row the AdapterView cannot place gets no click.
			if (position != AdapterView.INVALID_POSITION) {
				adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
			}
		}
	}
}
