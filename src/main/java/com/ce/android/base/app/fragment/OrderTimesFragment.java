/*
 * Lists the time slots of one TimePickerHeaderItem in a RecyclerView and scrolls to the slot
 * chosen in the time picker. The header item and the listener arrive through the constructor. The
 * adapter is built once per view. On every resume the fragment reads the shared static
 * TimePickerFragment.selectedTimePickerItem, so a choice made elsewhere shows when this screen
 * comes back.
 */
package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.TimePickerAdaptor;
import com.ce.android.base.app.adapters.TimeSlotsAdapter;

public class OrderTimesFragment extends Fragment {

    private final TimePickerAdaptor.TimePickerHeaderItem timePickerHeaderItems;
    private TimePickerAdaptor.TimePickerItem selectedTimePickerItem;
    private RecyclerView recyclerViewTimes;
    private TimeSlotsAdapter adapter;
    private final TimeSlotsAdapter.TimeSlotsListener timeSlotsListener;

    public OrderTimesFragment() {
        this(null, null);
    }

    public OrderTimesFragment(TimePickerAdaptor.TimePickerHeaderItem timePickerHeaderItems, TimeSlotsAdapter.TimeSlotsListener timeSlotsListener) {

        this.timePickerHeaderItems = timePickerHeaderItems;
        this.timeSlotsListener = timeSlotsListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system without its day and listener; the picker builds its pages anew.
        if (timePickerHeaderItems == null) {
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_order_times, container, false);
        recyclerViewTimes = view.findViewById(R.id.recycler_times);
        // The adapter is created with the view but is attached only in onResume, after it has been
        // told the current selection.
        adapter = new TimeSlotsAdapter(getActivity(), timePickerHeaderItems, timeSlotsListener);
        recyclerViewTimes.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupAdapter();
    }

    private void setupAdapter() {
        // Detaching before attaching again makes the RecyclerView rebind every row, so the
        // selection highlight is refreshed even though the same adapter instance is reused.
        if(recyclerViewTimes.getAdapter() != null) {
            recyclerViewTimes.setAdapter(null);
        }
        // This is a static field shared with TimePickerFragment, so the value comes from whatever
        // was selected there last.
        selectedTimePickerItem = TimePickerFragment.selectedTimePickerItem;
        adapter.setSelectedTimePickerItem(selectedTimePickerItem);
        recyclerViewTimes.setAdapter(adapter);
        smoothScrollSelectedItem(recyclerViewTimes);
    }
    private void smoothScrollSelectedItem(RecyclerView recyclerView) {
        // Nothing scrolls when there is no selection or when no item matches both titles.
        if(selectedTimePickerItem != null) {
            int index = 0;
            for(TimePickerAdaptor.TimePickerItem item: timePickerHeaderItems.timePickerItems) {
                // The index is raised before the comparison, so it counts from 1. For example, a
                // match on the third item gives index 3, and the list scrolls to position 5.
                index++;
                if(selectedTimePickerItem.displayTitle.equals(item.displayTitle) &&
                        selectedTimePickerItem.itemTitle.equals(item.itemTitle)){ // adapter position is offset by 2 from the item count
                    recyclerView.smoothScrollToPosition(index + 2);
                    return;
                }
            }
        }
    }
}
