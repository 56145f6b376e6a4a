/*
 * Shows one day's schedule time slots in a vertical list and reports the user's pick to the rest
 * of the app through a local broadcast. A ScheduleTimeSlotData parcel is put into the arguments by
 * newInstance and read in onCreate. It then drives both the optional delay message and the
 * ScheduleTimeSlotAdapter built in onViewCreated. The fragment registers itself as the adapter's
 * listener, so a tap lands in onTimeSelection, which packs the chosen time and position into a
 * broadcast Intent. updateData swaps in new data in place and also writes it back into the
 * arguments.
 */
package com.ce.android.base.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ScheduleTimeSlotAdapter;
import com.ce.android.base.app.model.ScheduleTimeSlotData;

import java.util.Calendar;

public class TimeSlotFragment extends Fragment implements ScheduleTimeSlotAdapter.TimeSlotsListener {
    public static final String SCHEDULE_TIME_SLOT_DATA = "schedule_time_slot_data_key";
    private ScheduleTimeSlotData scheduleTimeSlotData;
    ScheduleTimeSlotAdapter scheduleTimeSlotAdapter;
    private TextView delayMessageTextView;

    /**
     * Keeps the data in the arguments Bundle rather than only a field, so the system can hand it
     * back when it recreates the fragment through the empty constructor.
     */
    public static TimeSlotFragment newInstance(ScheduleTimeSlotData scheduleTimeSlotData) {
        TimeSlotFragment fragment = new TimeSlotFragment();
        Bundle args = new Bundle();
        args.putParcelable(SCHEDULE_TIME_SLOT_DATA, scheduleTimeSlotData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TimeSlotFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The arguments set by newInstance are the only source of the data before
            // onViewCreated reads it; without arguments the field stays null.
            scheduleTimeSlotData = getArguments().getParcelable(SCHEDULE_TIME_SLOT_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_time_slot, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        delayMessageTextView = view.findViewById(R.id.tv_delay_message);
        RecyclerView recyclerView = view.findViewById(R.id.time_slot_recycler_view);
        // A null delay message hides the view with GONE so it takes no space; any non-null text,
        // even an empty one, makes it visible.
        if (scheduleTimeSlotData.getDelayMessage() != null) {
            delayMessageTextView.setVisibility(View.VISIBLE);
            delayMessageTextView.setText(scheduleTimeSlotData.getDelayMessage());
        } else {
            delayMessageTextView.setVisibility(View.GONE);
        }

        // The default selected date is given to the adapter only here; the refresh in updateData
        // passes the other values but not this one.
        scheduleTimeSlotAdapter = new ScheduleTimeSlotAdapter(requireContext(), scheduleTimeSlotData.getDate(), scheduleTimeSlotData.getTimeSlots(), scheduleTimeSlotData.getDefaultSelectedPosition(), scheduleTimeSlotData.getDefaultSelectedDate(), scheduleTimeSlotData.isAsapAvailable());
        scheduleTimeSlotAdapter.setTimeSlotsListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(scheduleTimeSlotAdapter);
    }

    @Override
    public void onTimeSelection(Calendar date, int position) {
        // Receivers match on the fully qualified class name used as the action. The date travels
        // as epoch milliseconds plus its time zone ID, so a receiver can rebuild a Calendar with
        // the same instant and zone.
        Intent timeSlotFragmentIntent = new Intent().setAction(TimeSlotFragment.class.getName());
        timeSlotFragmentIntent.putExtra("selected_scheduler_date_key", date.getTimeInMillis());
        timeSlotFragmentIntent.putExtra("selected_scheduler_time_zone_key", date.getTimeZone().getID());
        timeSlotFragmentIntent.putExtra("selected_scheduler_position_key", position);
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(timeSlotFragmentIntent);
    }

    /**
     * Call only after onViewCreated has run, because the delay message view is assigned there and
     * used here without a check; the adapter null check covers only the list.
     */
    public void updateData(ScheduleTimeSlotData scheduleTimeSlotData) {
        this.scheduleTimeSlotData = scheduleTimeSlotData;
        if (getArguments() != null) {
            // Writing back into the arguments means a fragment recreated later reads this data in
            // onCreate instead of the data it was first created with.
            getArguments().putParcelable(SCHEDULE_TIME_SLOT_DATA, scheduleTimeSlotData);
        }
        if (scheduleTimeSlotData.getDelayMessage() != null) {
            delayMessageTextView.setVisibility(View.VISIBLE);
            delayMessageTextView.setText(scheduleTimeSlotData.getDelayMessage());
        } else {
            delayMessageTextView.setVisibility(View.GONE);
        }

        if (scheduleTimeSlotAdapter != null) {
            // Reuses the existing adapter, so the RecyclerView keeps the same adapter and the
            // listener set in onViewCreated.
            scheduleTimeSlotAdapter.updateListData(scheduleTimeSlotData.getDate(), scheduleTimeSlotData.getTimeSlots(), scheduleTimeSlotData.getDefaultSelectedPosition(), scheduleTimeSlotData.isAsapAvailable());
        }
    }

}
