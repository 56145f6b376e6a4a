/*
 * BaseAdapter for lists whose rows hold a SwipeLayout. Subclasses give the SwipeLayout id
 * (getSwipeLayoutResourceId), make a new row view (generateView) and fill a row view for a
 * position (fillValues); getView ties these together and lets the item manager keep each row's
 * open or closed state, with one row open at a time.
 */
package com.ce.android.base.app.util.swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ce.android.base.app.util.swipe.implments.SwipeItemAdapterMangerImpl;
import com.ce.android.base.app.util.swipe.interfaces.SwipeAdapterInterface;

public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeAdapterInterface {

	protected SwipeItemAdapterMangerImpl mItemManger = new SwipeItemAdapterMangerImpl(this);

	@Override
	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
			mItemManger.initialize(v, position);
		} else {
			mItemManger.updateConvertView(v, position);
		}
		fillValues(position, v);
		return v;
	}
}
