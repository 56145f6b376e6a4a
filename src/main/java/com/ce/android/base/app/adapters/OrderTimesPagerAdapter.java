/*
 * Feeds a ViewPager2 one time-slot page per header item. Each page is an OrderTimesFragment built
 * from its item and the single listener that all pages share.
 */
package com.ce.android.base.app.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ce.android.base.app.fragment.OrderTimesFragment;

import java.util.List;

public class OrderTimesPagerAdapter extends FragmentStateAdapter {

    private final List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems;
    private final TimeSlotsAdapter.TimeSlotsListener timeSlotsListener;

    public OrderTimesPagerAdapter(@NonNull FragmentManager fragmentManager, List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems, TimeSlotsAdapter.TimeSlotsListener listener, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
        this.timePickerHeaderItems = timePickerHeaderItems;
        this.timeSlotsListener = listener;
    }

    @NonNull
    @Override
    public OrderTimesFragment createFragment(int position) {
        // FragmentStateAdapter calls this as pages are needed, and position indexes the list
        // directly. The list must therefore keep at least as many items as the page count reported
        // by getItemCount.
        return new OrderTimesFragment(timePickerHeaderItems.get(position), timeSlotsListener);
    }

    @Override
    public int getItemCount() {
        return timePickerHeaderItems.size();
    }
}
