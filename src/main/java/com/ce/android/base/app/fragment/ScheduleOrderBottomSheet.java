/*
 * Shows a bottom sheet where the user picks when an order is scheduled. It has an optional "today"
 * tab of time slots and a calendar tab, each a child fragment in a ViewPager2. The child pages
 * report a pick through a local broadcast. The receiver stores the picked instant, time zone and
 * slot index in fields. The apply button reads those fields and passes the pick to the
 * TimeSlotSelectListener, or closes or shows an error when nothing was broadcast. The listener
 * must be set before onCreate runs; otherwise the sheet dismisses itself.
 */
package com.ce.android.base.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ViewPagerAdapter;
import com.ce.android.base.app.model.ScheduleTimeSlotData;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.Address;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.TimeZone;

public class ScheduleOrderBottomSheet extends BottomSheetDialogFragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String SCHEDULE_TIME_SLOT_DATA = "schedule_time_slot_data_key";
    private static final String ADDRESS = "address_key";
    private static final String STORE_ID = "store_id";
    private static final String IS_PICKUP = "is_pickup";

    private TabLayout tabLayout;
    private TextView applyButton;

    private ScheduleTimeSlotData scheduleTimeSlotData;
    private Address address;
    private String storeId;
    private boolean isPickup;
    private BroadcastReceiver scheduleTimeSelect;
    /**
     * Stays 0 until a broadcast arrives; the apply button treats 0 as no pick.
     */
    private long selectedDateMilliseconds;
    private String selectedDateTimeZone;
    private int selectedTimeSlotIndex;
    /**
     * Fixed when the fragment object is built, so the apply checks compare against that day, not
     * against the day the button is pressed.
     */
    private final String todayDateStringValue = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));

    public interface TimeSlotSelectListener {
        void onFinishScheduleTimeSelection(Calendar selectedDate, int selectedTimeSlot);
    }

    private TimeSlotSelectListener timeSlotSelectListener;

    /**
     * Packs every argument into the bundle, so the values are restored by onCreate when the system
     * recreates the fragment.
     */
    public static ScheduleOrderBottomSheet newInstance(boolean isPickup, ScheduleTimeSlotData scheduleTimeSlotData, Address address, String storeId) {
        ScheduleOrderBottomSheet fragment = new ScheduleOrderBottomSheet();
        Bundle args = new Bundle();
        args.putParcelable(SCHEDULE_TIME_SLOT_DATA, scheduleTimeSlotData);
        args.putParcelable(ADDRESS, address);
        args.putString(STORE_ID, storeId);
        args.putBoolean(IS_PICKUP, isPickup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            scheduleTimeSlotData = getArguments().getParcelable(SCHEDULE_TIME_SLOT_DATA);
            address = getArguments().getParcelable(ADDRESS);
            storeId = getArguments().getString(STORE_ID);
            isPickup = getArguments().getBoolean(IS_PICKUP);
        }
        // Recreated by the system without the listener that takes the chosen time; the sheet closes.
        if (timeSlotSelectListener == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day_ordering_time_picker, container, false);

        // The receiver is built here, before onStart registers it; registering a null receiver
        // would fail.
        initialization(view);
        onClickApplyButton();
        onSchedulerTimeSelectBroadcastReceive();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so picks are only received while the sheet is
        // started.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(scheduleTimeSelect, new IntentFilter("com.ce.android.base.app.fragment.TimeSlotFragment"));
    }

    private void initialization(View view) {
        tabLayout = view.findViewById(R.id.tab_layout);
        applyButton = view.findViewById(R.id.txt_apply_order_times);

        final ViewPager2 viewPager = view.findViewById(R.id.view_pager);

        // The today tab exists only when the data has both a date and time slots; otherwise the
        // calendar tab is the only tab.
        if (scheduleTimeSlotData.getDate() != null && scheduleTimeSlotData.getTimeSlots() != null) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.today_tab_text));
        }
        tabLayout.addTab(tabLayout.newTab().setText(R.string.scheduler_tab_text));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Must run after the tabs are added, because it only styles tabs that already exist.
        changeTabFontStyle();

        OrderScheduleTimeSlotFragment timeSlotFragment = OrderScheduleTimeSlotFragment.newInstance(scheduleTimeSlotData);
        OrderScheduleCalenderFragment calenderFragment = OrderScheduleCalenderFragment.newInstance(isPickup, scheduleTimeSlotData, address, storeId);

        // add fragments to array list
        final ArrayList<Fragment> views = new ArrayList<>();
        // Uses the same condition as the tabs, so tab index i always maps to page i.
        if (scheduleTimeSlotData.getDate() != null && scheduleTimeSlotData.getTimeSlots() != null)
            views.add(timeSlotFragment);
        views.add(calenderFragment);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getActivity(), views);

        viewPager.setAdapter(viewPagerAdapter);
        // Swiping is off, so pages change only through tab selection.
        viewPager.setUserInputEnabled(false);

        // Attached before the initial selectTab below, so that call restyles the chosen tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                tabTextStyleChange(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabTextStyleChange(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabTextStyleChange(tab, true);
            }
        });

        // today date calculation
        DateTimeFormatter currentDateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        String todayDateString = LocalDateTime.now().format(currentDateFormat);

        // With no default (-1), or a default on today, the first tab is chosen; otherwise the
        // last, which is always the calendar. Example: default position 3 on another day with both
        // tabs present selects index 1. With only the calendar tab, both branches pick index 0.
        // The equals call runs only when the position is not -1.
        if (scheduleTimeSlotData.getDefaultSelectedPosition() == -1 || scheduleTimeSlotData.getDefaultSelectedDate().equals(todayDateString)) {
            tabLayout.selectTab(tabLayout.getTabAt(0));
        } else {
            tabLayout.selectTab(tabLayout.getTabAt(tabLayout.getTabCount() - 1));
        }
    }

    private void onClickApplyButton() {
        applyButton.setOnClickListener(view -> {
            // ASAP counts as chosen only when it is available, the default is slot 0, and the
            // default date is today.
            boolean isAsapSelected = scheduleTimeSlotData.isAsapAvailable() &&
                    (scheduleTimeSlotData.getDefaultSelectedPosition() == 0 &&
                            scheduleTimeSlotData.getDefaultSelectedDate().equals(todayDateStringValue));
            boolean isTodaySchedulerSelected = (scheduleTimeSlotData.getDefaultSelectedPosition() != -1 &&
                    scheduleTimeSlotData.getDefaultSelectedDate() != null &&
                    scheduleTimeSlotData.getDefaultSelectedDate().equals(todayDateStringValue));

            // A broadcast pick wins. Its instant is rebuilt in the sent time zone and handed to
            // the listener before the sheet closes.
            if (selectedDateMilliseconds != 0) {
                Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(selectedDateTimeZone));
                calendar.setTimeInMillis(selectedDateMilliseconds);
                timeSlotSelectListener.onFinishScheduleTimeSelection(calendar, selectedTimeSlotIndex);
                dismiss();
            } else {
                // Without a broadcast, a default on today lets the sheet close without calling the
                // listener; any other case shows an error and keeps the sheet open.
                if (isAsapSelected || isTodaySchedulerSelected) {
                    dismiss();
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            getResources().getString(R.string.error_not_selecting_time_slot));
                }
            }
        });
    }

    /**
     * this method use for, user select scheduler asap or time.
     */
    private void onSchedulerTimeSelectBroadcastReceive() {
        scheduleTimeSelect = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing extras leave 0 for the date and -1 for the slot index.
                selectedDateMilliseconds = intent.getLongExtra("selected_scheduler_date_key", 0);
                selectedDateTimeZone = intent.getStringExtra("selected_scheduler_time_zone_key");
                selectedTimeSlotIndex = intent.getIntExtra("selected_scheduler_position_key", -1);
            }
        };
    }

    private void tabTextStyleChange(TabLayout.Tab tab, boolean isSelected) {
        // Tabs without a custom view are left unstyled.
        TextView tabText1 = (TextView) tab.getCustomView();
        if (tabText1 != null) {
            if (isSelected) {
                CommonUtils.setTextViewStyle(getActivity(), tabText1, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
                tabText1.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_item_selected_color));
                Objects.requireNonNull(tabLayout.getTabAt(tab.getPosition())).setCustomView(tabText1);
            } else {
                CommonUtils.setTextViewStyle(getActivity(), tabText1, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
                tabText1.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_item_deselected_color));
                Objects.requireNonNull(tabLayout.getTabAt(tab.getPosition())).setCustomView(tabText1);
            }
        }
    }

    private void changeTabFontStyle() {
        // Each existing tab gets a freshly inflated text view in the deselected color; the
        // selection listener switches it to the selected color later.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TextView tabText = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.tab_text, null);
            // set text uppercase
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTabTextUpperCase())
                tabText.setAllCaps(true);
            CommonUtils.setTextViewStyle(getActivity(), tabText, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
            tabText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_item_deselected_color));
            Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tabText);
        }
    }

    /**
     * Has to be called before the sheet is shown, or onCreate dismisses it.
     */
    public void setTimeSlotSelectListener(TimeSlotSelectListener timeSlotSelectListener) {
        this.timeSlotSelectListener = timeSlotSelectListener;
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(scheduleTimeSelect);
    }
}
