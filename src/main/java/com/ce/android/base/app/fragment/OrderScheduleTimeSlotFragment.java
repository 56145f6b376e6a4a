/*
 * Shows a scheduling screen whose only content is a child TimeSlotFragment, passing it the
 * ScheduleTimeSlotData that newInstance packed into the arguments. The data goes from newInstance
 * into the argument Bundle, then into a field in onCreate, and is copied into a new Bundle for the
 * child in onViewCreated.
 */
package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ce.android.base.app.R;
import com.ce.android.base.app.model.ScheduleTimeSlotData;

public class OrderScheduleTimeSlotFragment extends Fragment {

    /**
     * The same key is used for this fragment's own arguments and for the child's arguments, so the
     * child reads the data under the same name.
     */
    private static final String SCHEDULE_TIME_SLOT_DATA = "schedule_time_slot_data_key";
    private ScheduleTimeSlotData scheduleTimeSlotData;

    public static OrderScheduleTimeSlotFragment newInstance(ScheduleTimeSlotData scheduleTimeSlotData) {
        OrderScheduleTimeSlotFragment fragment = new OrderScheduleTimeSlotFragment();
        Bundle args = new Bundle();
        args.putParcelable(SCHEDULE_TIME_SLOT_DATA, scheduleTimeSlotData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was built without newInstance; the field then
        // stays null and the child gets a null value.
        if (getArguments() != null) {
            scheduleTimeSlotData = getArguments().getParcelable(SCHEDULE_TIME_SLOT_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_schedule_time_slot, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View fragmentContainerView = view.findViewById(R.id.timeSlotFragmentContainer);
         // When state is restored, the child fragment manager brings the existing child back by
         // itself, so the child is added only on a fresh start. Adding it again would stack a
         // second copy in the container.
         if (savedInstanceState == null) {
             Bundle args = new Bundle();
             args.putParcelable(SCHEDULE_TIME_SLOT_DATA, scheduleTimeSlotData);
            getChildFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .add(fragmentContainerView.getId(), TimeSlotFragment.class, args)
                    .commit();
        }
    }
}
