/*
 * Shows a bottom-sheet dialog where the user picks an order time from day tabs, each tab paging to
 * that day's time slots. The caller sets options through the setters before the view is created.
 * onCreateView then wires the tabs to the pager and, after a short delay, builds the day sections.
 * It builds them either from per-day slot arrays passed to setOrderAvailableTimes, or by
 * generating slots from weekly order hours, process time, interval and first available time. Pages
 * report picks through onTimeSelection into the static selectedTimePickerItem, and the apply
 * button hands that item to the target fragment's listener. An empty result shows an error dialog
 * whose OK backs out of the activity.
 */
package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.OrderTimesPagerAdapter;
import com.ce.android.base.app.adapters.TimePickerAdaptor;
import com.ce.android.base.app.adapters.TimePickerAdaptor.TimePickerHeaderItem;
import com.ce.android.base.app.adapters.TimePickerAdaptor.TimePickerItem;
import com.ce.android.base.app.adapters.TimeSlotsAdapter;
import com.ce.android.base.app.fragment.OrdersBaseFragment.OrderType;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomProgressDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.floating_expandable_list_view.FloatingGroupExpandableListView;
import com.ce.android.base.app.util.floating_expandable_list_view.WrapperExpandableListAdapter;
import com.ce.sdk.domain.order.TimeSlot;
import com.ce.sdk.domain.stores.OrderHours;
import com.facebook.FacebookSdk;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import static com.ce.android.base.app.util.CommonUtils.getFormattedAsapDuration;
import static com.ce.android.base.app.util.CommonUtils.getFormattedText;
import static com.ce.android.base.app.util.CommonUtils.getLocale;
import static org.springframework.util.StringUtils.capitalize;

/**
 * Pages built by OrderTimesPagerAdapter receive this fragment as their TimeSlotsListener, so every
 * slot tap anywhere in the pager ends up in onTimeSelection.
 */
public class TimePickerFragment extends BottomSheetDialogFragment implements TimeSlotsAdapter.TimeSlotsListener {

    private static final String TAG = "TimePickerFragment";
    public static final String TIME_PICKER_FRG_TAG = "time_picker_fragment_tag";
    /**
     * Static, so the choice is shared by all instances and outlives dismissal; a caller can preset
     * it to preselect a slot, and the apply button reads whatever value it holds at click time.
     */
    public static TimePickerAdaptor.TimePickerItem selectedTimePickerItem;
    private FloatingGroupExpandableListView timePickerFloatingGroupExpandableListView;
    /**
     * Minutes between generated slots; the setter ignores values of zero or less, so this default
     * of 30 then stays.
     */
    private int availabilityInterval = 30;
    /**
     * Minutes added to the opening time for days other than today before the first generated slot.
     */
    private int processTime = 30;
    private OrderType orderType = OrderType.ORDER_TYPE_DELIVERY;
    private List<OrderHours> orderHours;
    private TimePickerAdaptor timePickerAdaptor = null;
    /**
     * Null means sections are built on first display; a list given through
     * setTimePickerHeaderItems skips building and skips the onTimePickerListItemCreated callback.
     */
    private List<TimePickerHeaderItem> timePickerHeaderItems = null;
    /**
     * Keys are "yyyy-MM-dd" day strings, and each slot's time is appended after a "T" to form a
     * full date-time.
     */
    private Map<String, TimeSlot[]> orderAvailableTimes;
    private List<String> offDays;
    private String firstAvailableTime;
    private TimePickerFragmentListener timePickerFragmentListener;
    /**
     * Stays true until setOrderAvailableTimes is called, choosing between generating slots from
     * order hours and reading the supplied map.
     */
    private boolean shouldGenerateAvailableTimes = true;
    private boolean isShowTimeSlots = true;
    private boolean isAsapSupported = true;
    private boolean isEasyOrder = false;
    private String delayedMessage;
    private TextView delayTextView;

    private CustomProgressDialog customProgress;

    /**
     * Non-positive values are ignored, keeping the previous process time.
     */
    public void setProcessTime(int processTime) {
        if (processTime > 0) {
            this.processTime = processTime;
        }
    }

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private ProgressBar progressTimeSlots;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // requireNonNull fails fast if the dialog does not exist yet, which also guards the
        // getDialog() call on the next line.
        Objects.requireNonNull(getDialog()).getWindow().getAttributes().windowAnimations = R.style.bottomDialogAnimation;
        // The expand call is posted with zero delay so it runs after the show callback returns,
        // looking up the design_bottom_sheet frame only once the dialog is on screen; a missing
        // frame simply leaves the sheet as it is.
        getDialog().setOnShowListener(dialogInterface ->
                new Handler().postDelayed(() -> {
                    FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior behavior = bottomSheet != null ? BottomSheetBehavior.from(bottomSheet) : null;
                    if (behavior != null) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }, 0));
    }

    /**
     * Day strings in "yyyy-MM-dd" form; isOffDay iterates this list, so it must be set before
     * sections are generated from order hours.
     */
    public void setOffDays(List<String> offDays) {
        this.offDays = offDays;
    }

    public void setSelectedTimePickerItem(TimePickerAdaptor.TimePickerItem timePickerItem) {
        TimePickerFragment.selectedTimePickerItem = timePickerItem;
    }

    public void setEasyOrder(boolean isEasyOrder) {
        this.isEasyOrder = isEasyOrder;
    }

    /**
     * @param firstAvailableTime date time in "yyyy-MM-dd'T'HH:mm:ss" format
     */
    public void setFirstAvailableTime(String firstAvailableTime) {
        this.firstAvailableTime = firstAvailableTime;
    }

    public void setAvailabilityInterval(int availabilityInterval) {
        if (availabilityInterval > 0) {
            this.availabilityInterval = availabilityInterval;
        }
    }

    public void setDelayedMessage(String message) {
        this.delayedMessage = message;
    }

    public void setOrderHours(List<OrderHours> orderHours) {
        this.orderHours = orderHours;
    }

    /**
     * Only chooses which "not available" error text appears when no sections can be built.
     */
    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public void setIsShowTimeSlots(boolean isShowTimeSlots) {
        this.isShowTimeSlots = isShowTimeSlots;
    }

    public void setIsAsapSupported(boolean isAsapSupported) {
        this.isAsapSupported = isAsapSupported;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.announceScreensAccessibility(requireActivity(), getString(R.string.accessbility_announcement_time_picker));
        try {
            // A target fragment that does not implement the listener becomes a ClassCastException
            // with an explanatory message; a null target passes the cast and leaves the listener
            // null, which initializeTimePickerTabView checks before notifying.
            timePickerFragmentListener = (TimePickerFragment.TimePickerFragmentListener) getTargetFragment();
        } catch (ClassCastException ClassCastException) {
            throw new ClassCastException("Calling Fragment must implement TimePickerFragmentListener");
        }
        // Recreated by the system: what the setters gave (hours, slots, off days) is not saved.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_time_layout_card, container, false);
        inits(v);
        setupTabViewPager();
        // The progress dialog stays up for 1250 ms while tabs are filled at 1000 ms, so the dialog
        // still covers the sheet while sections are built and the pager is populated.
        showProgressDialog(getString(R.string.prog_title_get_time_slots));
        new Handler().postDelayed(this::stopProgressDialog, 1250);
        // To show the progress bar before load the layout, we need handler.
        new Handler().postDelayed(() -> {
            progressTimeSlots.setVisibility(View.GONE);
            initializeTimePickerTabView();
        }, 1000);
        return v;
    }

    /**
     * Looks up the views and styles the apply button; the delay message is shown only when it is
     * non-empty, so setDelayedMessage must be called before the view is created to take effect.
     */
    private void inits(View v) {
        progressTimeSlots = v.findViewById(R.id.progress_time_slots);
        tabLayout = v.findViewById(R.id.tablayout_order_times);
        delayTextView = v.findViewById(R.id.tv_delay_message);
        viewPager = v.findViewById(R.id.view_pager_order_times);
        TextView applyTimeTextView = v.findViewById(R.id.txt_apply_order_times);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomSheetButtonUpperCase()) {
            applyTimeTextView.setAllCaps(true);
        }
        CommonUtils.setTextViewStyle(FacebookSdk.getApplicationContext(), applyTimeTextView, TextViewUtils.TextViewTypes.ORDER_FLOW_BOTTOM_SHEET_APPLY_BUTTON);
        if (!CommonUtils.isStringEmpty(delayedMessage)) {
            CommonUtils.setTextViewStyle(FacebookSdk.getApplicationContext(), delayTextView, TextViewUtils.TextViewTypes.LABELS);
            delayTextView.setText(delayedMessage);
            delayTextView.setVisibility(View.VISIBLE);
        }
        // Apply succeeds only once a slot is selected: the item goes to the target fragment and
        // the sheet closes, while with no selection an error dialog appears and the sheet stays
        // open.
        applyTimeTextView.setOnClickListener(arg0 -> {
            if (selectedTimePickerItem != null) {
                if (timePickerFragmentListener != null)
                    timePickerFragmentListener.appliedSelectedTime(selectedTimePickerItem);
                dismiss();
            } else {
                String message = requireActivity().getResources().getString(R.string.not_time_pick_error_dialog);
                CommonUtils.displayAlertDialog(getFragmentManager(), null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, message);
            }
        });
    }

    /**
     * Setting up TabLayout and ViewPager2
     */
    private void setupTabViewPager() {
        // Tab selection moves the pager and restyles the tab text; reselection reapplies the
        // selected style.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabIndex = tab.getPosition();
                viewPager.setCurrentItem(tabIndex);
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
        // Keeps the tab strip in step when the pager changes page programmatically, for example
        // through selectTab.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        });
        // Swiping is off, so the tabs are the only way to change days.
        viewPager.setUserInputEnabled(false);
    }

    /**
     * Populates Tabs, Adapter & TabLayout for TimePicker Dialog Fragment
     */
    private void initializeTimePickerTabView() {
        // Sections are built only once per fragment; if the view is recreated, the same list is
        // reused and the listener is not notified again.
        if (timePickerHeaderItems == null) {
            if (shouldGenerateAvailableTimes) {
                timePickerHeaderItems = generateTimePickerSections();
            } else {
                timePickerHeaderItems = getTimePickerSections();
            }
            if (timePickerFragmentListener != null)
                timePickerFragmentListener.onTimePickerListItemCreated(timePickerHeaderItems);
        }
        // One tab per section in list order; the pager adapter indexes the same list, so tab
        // positions and page positions match.
        for (TimePickerHeaderItem timePickerHeaderItem : timePickerHeaderItems) {
            tabLayout.addTab(tabLayout.newTab().setText(getFormattedText(timePickerHeaderItem.itemTitle)));
        }
        // Must follow the addTab loop because it walks getTabCount to attach a custom text view to
        // each existing tab.
        changeTabFontStyle();
        // Setting up Adapter for TimePicker ViewPager2
        OrderTimesPagerAdapter adapter = new OrderTimesPagerAdapter(requireActivity().getSupportFragmentManager(),
                timePickerHeaderItems, this, getLifecycle());
        viewPager.setAdapter(adapter);
        //Disabling the touch event on unavailable dates
        makeUnavailableDatesUnSelectable();
        //AS ASAP is not supported preselecting first available time slot
        if (!isAsapSupported) {
            // Preselects the first valid slot only when no ASAP item is offered; this overwrites
            // any preset static selection.
            findFirstAvailableTimeSlot();
        }
        moveSelectedTab();
    }

    /**
     * Disabling the touch event on unavailable dates
     */
    public void makeUnavailableDatesUnSelectable() {
        // Child 0 of the TabLayout is the strip holding one view per tab in index order. A tab
        // whose items are all invalid gets a touch listener that consumes every event, so it
        // cannot be tapped. Example: a section with 3 items, none valid, gives size 3 equal to
        // invalidCount 3 and is blocked. An empty section also matches, with 0 equal to 0.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < timePickerHeaderItems.size(); i++) {
            List<TimePickerItem> timePickerItems = timePickerHeaderItems.get(i).timePickerItems;
            int size = timePickerItems.size();
            int invalidCount = 0;
            for (TimePickerItem item : timePickerItems) {
                if (!item.isValid) {
                    invalidCount++;
                }
            }
            if (size == invalidCount) {
                linearLayout.getChildAt(i).setOnTouchListener((v, event) -> true);
            }
        }
    }

    /**
     * To find first available timeslot from the available headers
     */
    public void findFirstAvailableTimeSlot() {
        // The labelled break leaves both loops at the first valid item, scanning tabs left to
        // right and items top to bottom.
        TimePickerItem timePickerItem = null;
        // Outer loop for TimePickerHeaderItem
        timePickerTabLoop:
        for (int i = 0; i < timePickerHeaderItems.size(); i++) {
            // Inner loop for TimePickerItem
            for (TimePickerItem item : timePickerHeaderItems.get(i).timePickerItems) {
                if (item.isValid) {
                    timePickerItem = item;
                    // Breaking from outer loop
                    break timePickerTabLoop;
                }
            }
        }
        if (timePickerItem != null)
            updateSelectedTimeSlot(timePickerItem);
    }

    /**
     * To pre-select first available time slot
     */
    public void updateSelectedTimeSlot(TimePickerItem timePickerItem) {
        selectedTimePickerItem = timePickerItem;
    }

    /**
     * Moves to tab which was pre-selected OR first available time-slot's tab
     */
    private void moveSelectedTab() {
        // Matches by displayTitle text rather than identity, so a selection kept from an earlier
        // instance still finds its tab when the titles are equal; the break leaves only the item
        // loop, and tabIndex counts sections.
        if (selectedTimePickerItem != null) {
            int tabIndex = 0;
            for (TimePickerHeaderItem headerItem : timePickerHeaderItems) {
                // Inner loop for TimePickerItem
                for (TimePickerItem item : headerItem.timePickerItems) {
                    if (item.displayTitle.equals(selectedTimePickerItem.displayTitle)) {
                        selectTab(tabIndex);
                        break;
                    }
                }
                tabIndex++;
            }
        }
    }

    private void selectTab(int tabIndex) {
        // Deferred by 10 ms rather than run inline. setScrollPosition moves the tab indicator, and
        // the page callback then selects the tab.
        new Handler().postDelayed(() -> {
            viewPager.setCurrentItem(tabIndex);
            tabLayout.setScrollPosition(tabIndex, 0, true);
        }, 10);
    }

    public void setTimePickerHeaderItems(List<TimePickerHeaderItem> timePickerHeaderItems) {
        this.timePickerHeaderItems = timePickerHeaderItems;
    }

    /**
     * Supplying the map also switches section building from generation to getTimePickerSections.
     */
    public void setOrderAvailableTimes(Map<String, TimeSlot[]> orderAvailableTimes) {
        this.orderAvailableTimes = orderAvailableTimes;
        shouldGenerateAvailableTimes = false;
    }

    /**
     * Builds the same sections into an expandable list: a single group is expanded automatically,
     * the group holding the current selection is expanded, and tapping a child stores it as the
     * selection and dismisses without calling the listener.
     */
    private void initializeTimePickerListView() {
        if (timePickerHeaderItems == null) {
            if (shouldGenerateAvailableTimes) {
                timePickerHeaderItems = generateTimePickerSections();
            } else {
                timePickerHeaderItems = getTimePickerSections();
            }
            if (timePickerFragmentListener != null)
                timePickerFragmentListener.onTimePickerListItemCreated(timePickerHeaderItems);
        }
        timePickerAdaptor = new TimePickerAdaptor(requireActivity().getApplicationContext(), timePickerHeaderItems);
        timePickerAdaptor.setSelectedTimePickerItem(selectedTimePickerItem);
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(timePickerAdaptor);
        timePickerFloatingGroupExpandableListView.setAdapter(wrapperAdapter);
        if (wrapperAdapter.getGroupCount() == 1)
            timePickerFloatingGroupExpandableListView.expandGroup(0);

        if (selectedTimePickerItem != null) {
            for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
                TimePickerHeaderItem headerItem = (TimePickerHeaderItem) wrapperAdapter.getGroup(i);
                if (headerItem != null) {
                    for (TimePickerItem item : headerItem.timePickerItems) {
                        if (selectedTimePickerItem.equals(item)) {
                            timePickerFloatingGroupExpandableListView.expandGroup(i);
                            break;
                        }
                    }
                }
            }
        }
        timePickerFloatingGroupExpandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            selectedTimePickerItem = timePickerAdaptor.getChild(groupPosition, childPosition);
            dismiss();
            return true;
        });
    }

    /**
     * Builds one day's items from supplied slots. Today gets a leading ASAP item when supported.
     * Each TimeSlot then becomes an item dated by parsing strDay + "T" + its time, such as the day
     * key followed by "T14:30:00".
     */
    private List<TimePickerItem> getTimePickerItems(Calendar day, String strDay, TimeSlot[] timeSlots) {
        List<TimePickerItem> timePickerItems = new ArrayList<>();
        if (isToday(day) && isAsapSupported) {
            TimePickerItem timePickerItem = new TimePickerItem();
            // A null itemDate marks the ASAP entry, which is always valid.
            timePickerItem.itemDate = null;
            timePickerItem.itemTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text) + getFormattedAsapDuration(getContext(), false);
            timePickerItem.displayTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text) + getFormattedAsapDuration(getContext(), false);
            timePickerItem.isValid = true;
            timePickerItems.add(timePickerItem);
        }
        // With slots hidden, today holds only the ASAP item and other days end up empty.
        if (isShowTimeSlots) {
            for (TimeSlot timeSlot : timeSlots) {
                TimePickerItem timePickerItem = new TimePickerItem();
                Calendar timeSlotDate = getDate(strDay + "T" + timeSlot.getTime());
                timePickerItem.itemDate = timeSlotDate;

                if (CommonUtils.isUpperCaseTitlesEnabled()) {
                    timePickerItem.itemTitle = getItemTitle(timeSlotDate).toUpperCase();
                } else if (CommonUtils.isLowerCaseTimePickerEnabled()) {
                    timePickerItem.itemTitle = getItemTitle(timeSlotDate).toLowerCase();
                } else {
                    timePickerItem.itemTitle = getItemTitle(timeSlotDate);
                }
                // Validity comes from the slot itself; makeUnavailableDatesUnSelectable and
                // findFirstAvailableTimeSlot both rely on it.
                timePickerItem.isValid = timeSlot.getValid();
                timePickerItem.displayTitle = getItemDisplayTitle(timeSlotDate, (AppCompatActivity) getActivity());
                timePickerItems.add(timePickerItem);
            }
        }
        return timePickerItems;
    }

    /**
     * Turns the supplied map into sections in the map's own iteration order, so tab order follows
     * that map. Today's section uses the "today" title, and others use formatHeaderTitle with the
     * configured case.
     */
    private List<TimePickerHeaderItem> getTimePickerSections() {
        List<TimePickerHeaderItem> timePickerHeaderItems = new ArrayList<>();
        for (String strDay : orderAvailableTimes.keySet()) {
            boolean todayAvailable = false;
            Calendar day = getDay(strDay);
            TimePickerHeaderItem timePickerHeaderItem = new TimePickerHeaderItem();
            if (isToday(day)) {
                todayAvailable = true;
                timePickerHeaderItem.itemTitle = getResources().getString(R.string.time_picker_item_title_today_text);
            } else {
                if (CommonUtils.isUpperCaseTitlesEnabled()) {
                    timePickerHeaderItem.itemTitle = formatHeaderTitle(day).toUpperCase();
                } else if (CommonUtils.isLowerCaseTimePickerEnabled()) {
                    timePickerHeaderItem.itemTitle = formatHeaderTitle(day).toLowerCase();
                } else {
                    timePickerHeaderItem.itemTitle = formatHeaderTitle(day);
                }
            }
            timePickerHeaderItem.timePickerItems = getTimePickerItems(day, strDay, orderAvailableTimes.get(strDay));
            timePickerHeaderItems.add(timePickerHeaderItem);
            // Only today's section is kept when future dates are disabled
            if (!AppConfigs.isFutureDates()) {
                if (!todayAvailable)
                    timePickerHeaderItems.remove(timePickerHeaderItem);
            }
        }
        // No sections left means nothing can be ordered; the error's OK handler in
        // customAlertDialogListener leaves the screen.
        if (timePickerHeaderItems.size() == 0) {
            if (orderType == OrderType.ORDER_TYPE_PICK_UP) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        requireActivity().getResources().getString(R.string.orders_pickup_not_available_error_message));
            } else
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        requireActivity().getResources().getString(R.string.orders_delivery_not_available_error_message));
        }
        return timePickerHeaderItems;
    }

    /**
     * Truncates both calendars to midnight, cloning the argument so the caller's calendar is
     * untouched. Calendar.equals compares the time and also calendar settings such as time zone,
     * so both must use the same settings. Null returns false.
     */
    public static boolean isToday(Calendar calendar) {
        Calendar todayDate = Calendar.getInstance();
        todayDate.set(Calendar.HOUR_OF_DAY, 0);
        todayDate.set(Calendar.MINUTE, 0);
        todayDate.set(Calendar.SECOND, 0);
        todayDate.set(Calendar.MILLISECOND, 0);

        if (calendar != null) {
            Calendar otherDate = (Calendar) (calendar.clone());

            otherDate.set(Calendar.HOUR_OF_DAY, 0);
            otherDate.set(Calendar.MINUTE, 0);
            otherDate.set(Calendar.SECOND, 0);
            otherDate.set(Calendar.MILLISECOND, 0);

            return otherDate.equals(todayDate);
        }
        return false;
    }

    /**
     * Same comparison as isToday against midnight one day ahead; add rolls across month and year
     * ends, so the last day of a month gives the first of the next.
     */
    public static boolean isTomorrow(Calendar calendor) {
        Calendar todayDate = Calendar.getInstance();
        todayDate.set(Calendar.HOUR_OF_DAY, 0);
        todayDate.set(Calendar.MINUTE, 0);
        todayDate.set(Calendar.SECOND, 0);
        todayDate.set(Calendar.MILLISECOND, 0);
        todayDate.add(Calendar.DAY_OF_MONTH, 1);
        if (calendor != null) {
            Calendar otherDate = (Calendar) (calendor.clone());

            otherDate.set(Calendar.HOUR_OF_DAY, 0);
            otherDate.set(Calendar.MINUTE, 0);
            otherDate.set(Calendar.SECOND, 0);
            otherDate.set(Calendar.MILLISECOND, 0);

            return otherDate.equals(todayDate);
        }
        return false;
    }

    /**
     * Produces the "tomorrow" string or the capitalised long weekday name in getLocale(), followed
     * by ", " and "M/dd", meaning the month unpadded and the day padded to two digits.
     */
    private String formatHeaderTitle(Calendar day) {
        String formattedHeaderTitle = isTomorrow(day) ? getResources().getString(R.string.time_picker_item_title_tomorrow_text)
                : capitalize(day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, getLocale()));
        formattedHeaderTitle += ", " + new SimpleDateFormat("M/dd", Locale.getDefault()).format(day.getTime());
        return formattedHeaderTitle;
    }

    /**
     * Generates one day's items from order hours, with start and end being that day's opening and
     * closing times. Example: hours 09:00 to 11:00, not today, processTime 30, interval 30. start
     * becomes 09:30, giving 09:30, 10:00 and 10:30. 11:00 is not before end, so the closing time
     * is never offered.
     */
    private List<TimePickerItem> getTimePickerItems(Calendar day, OrderHours orderHours, int processTime, int availabilityInterval, String firstAvailableTime) {

        List<TimePickerItem> timePickerItems = new ArrayList<>();
        Calendar orderAssignedTime;
        Calendar start = getDateTime(day, orderHours.getStartTime());
        Calendar end = getDateTime(day, orderHours.getEndTime());

        // For today, the first slot begins at the first available date-time when one is given,
        // otherwise at the opening time.
        if (firstAvailableTime != null) {
            orderAssignedTime = getDate(firstAvailableTime);
        } else {
            orderAssignedTime = (Calendar) start.clone();
        }

        if (isToday(day)) {
            start = (Calendar) orderAssignedTime.clone();
            if (isAsapSupported) {
                TimePickerItem timePickerItem = new TimePickerItem();
                timePickerItem.itemDate = null;
                timePickerItem.itemTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text) + getFormattedAsapDuration(getContext(), false);
                timePickerItem.displayTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text) + getFormattedAsapDuration(getContext(), false);
                timePickerItems.add(timePickerItem);
            }
        } else {
            // Days after today start after the process time so the first slot leaves time to
            // prepare the order.
            start.add(Calendar.MINUTE, processTime);
        }

        if (isShowTimeSlots) {
            while (start.compareTo(end) < 0) {
                TimePickerItem timePickerItem = new TimePickerItem();
                // Cloned because start keeps being advanced by the interval below.
                timePickerItem.itemDate = (Calendar) (start.clone());
                if (CommonUtils.isUpperCaseTitlesEnabled()) {
                    timePickerItem.itemTitle = getItemTitle(start).toUpperCase();
                } else if (CommonUtils.isLowerCaseTimePickerEnabled()) {
                    timePickerItem.itemTitle = getItemTitle(start).toLowerCase();
                } else {
                    timePickerItem.itemTitle = getItemTitle(start);
                }
                timePickerItem.displayTitle = getItemDisplayTitle(start, (AppCompatActivity) getActivity());
                timePickerItems.add(timePickerItem);
                start.add(Calendar.MINUTE, availabilityInterval);
            }
        }
        return timePickerItems;
    }

    /**
     * Builds titles such as "<today text>, M/dd, h:mm aa"; the today and tomorrow labels need a
     * non-null activity for resources, so a null activity falls back to the weekday name.
     */
    public static String getItemDisplayTitle(Calendar da, AppCompatActivity activity) {
        DateFormat df = new SimpleDateFormat("M/dd, h:mm aa", Locale.getDefault());
        String day = capitalize(da.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, getLocale()));
        if (isToday(da) && activity != null) {
            return activity.getResources().getString(R.string.time_picker_item_title_today_text) + ", " + df.format(da.getTime());
        } else if (isTomorrow(da) && activity != null) {
            return activity.getResources().getString(R.string.time_picker_item_title_tomorrow_text) + ", " + df.format(da.getTime());
        } else
            return day + ", " + df.format(da.getTime());
    }

    /**
     * Time only, in "h:mm aa" with the default locale, e.g. "9:30 AM" where the locale uses those
     * markers.
     */
    public String getItemTitle(Calendar c) {
        DateFormat df = new SimpleDateFormat("h:mm aa", Locale.getDefault());
        return df.format(c.getTime());
    }

    /**
     * Parses "yyyy-MM-dd'T'HH:mm:ss" in the default time zone; on a parse failure the stack trace
     * is printed and the current time is returned instead.
     */
    public Calendar getDate(String datetime) {
        Calendar date = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            date.setTime(sdf.parse(datetime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Parsing "HH:mm:ss" alone yields that time on the formatter's base date; year, month and date
     * are then copied from day. On failure the current date-time comes back unchanged.
     */
    public Calendar getDateTime(Calendar day, String time) {
        Calendar time_calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        try {
            time_calendar.setTime(sdf.parse(time));
            time_calendar.set(Calendar.YEAR, day.get(Calendar.YEAR));
            time_calendar.set(Calendar.MONTH, day.get(Calendar.MONTH));
            time_calendar.set(Calendar.DATE, day.get(Calendar.DATE));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time_calendar;
    }

    /**
     * Returns null for off days or when no entry matches. The match compares the long weekday name
     * in the device's default locale, ignoring case, so OrderHours day names must be in that
     * language.
     */
    private OrderHours getOrderHours(Calendar day) {
        if (!isOffDay(day)) {
            String dayOfWeek = day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
            for (OrderHours t : orderHours) {
                if (t.getDayOfWeek().equalsIgnoreCase(dayOfWeek))
                    return t;
            }
        }
        return null;
    }

    /**
     * Both sides are midnight-truncated, since getDay also clears the time, so only the calendar
     * day decides the match.
     */
    private boolean isOffDay(Calendar day) {
        Calendar datetime = (Calendar) day.clone();
        datetime.set(Calendar.HOUR_OF_DAY, 0);
        datetime.set(Calendar.MINUTE, 0);
        datetime.set(Calendar.SECOND, 0);
        datetime.set(Calendar.MILLISECOND, 0);
        for (String strDay : offDays) {
            Calendar c = getDay(strDay);
            if (c.equals(datetime))
                return true;
        }
        return false;
    }

    /**
     * Parses "yyyy-MM-dd" and clears the time fields; an unparsable string prints its stack trace
     * and yields today at midnight.
     */
    private Calendar getDay(String strDay) {
        Calendar date = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            date.setTime(sdf.parse(strDay));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    /**
     * The instance comes from getInstance and is cleared in stopProgressDialog, so each show
     * fetches it again.
     */
    protected void showProgressDialog(String progressMessage) {
        if (customProgress == null)
            customProgress = CustomProgressDialog.getInstance();
        customProgress.showProgress(getActivity(), progressMessage);
    }

    protected void stopProgressDialog() {
        if (customProgress != null) {
            customProgress.hideProgress();
            customProgress = null;
        }
    }

    /**
     * The window is sized to fill the screen before super.onResume runs.
     */
    @Override
    public void onResume() {
        LayoutParams params = Objects.requireNonNull(getDialog()).getWindow().getAttributes();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    /**
     * Generates the time picker sections for the next seven days that have order hours.
     *
     * @return generated time picker model list from the order hours
     */
    private List<TimePickerHeaderItem> generateTimePickerSections() {
        // Generates up to seven sections for days that have order hours. It starts from today, or
        // from the first available date when that is not today. days counts only days with hours,
        // so off days and days with no hours are skipped without using up the count.
        List<TimePickerHeaderItem> timePickerHeaderItems = new ArrayList<>();
        boolean todayIncluded = false;
        Calendar today = Calendar.getInstance();
        Calendar time = (firstAvailableTime != null) ? getDate(firstAvailableTime) : ((Calendar) today.clone());
        if (!isToday(time))
            today = (Calendar) time.clone();
        int days = 0;
        Set<Integer> weekdaysWithoutHours = new HashSet<>();
        while (days < 7 && weekdaysWithoutHours.size() < 7) {
            OrderHours hours = getOrderHours(today);
            if (hours != null) {
                TimePickerHeaderItem timePickerHeaderItem = new TimePickerHeaderItem();
                if (isToday(today)) {
                    timePickerHeaderItem.itemTitle = getResources().getString(R.string.time_picker_item_title_today_text);
                    todayIncluded = true;
                } else {
                    if (CommonUtils.isUpperCaseTitlesEnabled()) {
                        timePickerHeaderItem.itemTitle = formatHeaderTitle(today).toUpperCase();
                    } else if (CommonUtils.isLowerCaseTimePickerEnabled()) {
                        timePickerHeaderItem.itemTitle = formatHeaderTitle(today).toLowerCase();
                    } else {
                        timePickerHeaderItem.itemTitle = formatHeaderTitle(today);
                    }
                }
                timePickerHeaderItem.timePickerItems = getTimePickerItems(today, hours, processTime, availabilityInterval, firstAvailableTime);
                timePickerHeaderItems.add(timePickerHeaderItem);
                days++;
                // Only today's section is kept when future dates are disabled
                if (!AppConfigs.isFutureDates()) {
                    if (!todayIncluded)
                        timePickerHeaderItems.remove(timePickerHeaderItem);
                    else
                        todayIncluded = false;
                }
            } else if (!isOffDay(today)) {
                weekdaysWithoutHours.add(today.get(Calendar.DAY_OF_WEEK));
            }
            today.add(Calendar.DATE, 1);
        }
        if (timePickerHeaderItems.size() == 0) {
            if (orderType == OrderType.ORDER_TYPE_PICK_UP) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        requireActivity().getResources().getString(R.string.orders_pickup_not_available_error_message));
            } else
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        requireActivity().getResources().getString(R.string.orders_delivery_not_available_error_message));
        }
        return timePickerHeaderItems;
    }

    /**
     * Used by both error paths: pressing OK on a custom error calls the activity's onBackPressed,
     * leaving the picker's host screen.
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = (event, customAlertDialogType) -> {
        if (customAlertDialogType == CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
            if (event == ButtonEvent.OK) {
                requireActivity().onBackPressed();
            }
        }
    };

    /**
     * Changing the tab text style
     *
     * @param tab        selected tab
     * @param isSelected whether tab is selected or not
     */
    private void tabTextStyleChange(TabLayout.Tab tab, boolean isSelected) {
        //Retrieve the custom text view of the tab
        TextView tabTextView = (TextView) tab.getCustomView();
        // getCustomView is null until changeTabFontStyle has attached the text views, so earlier
        // selection events change nothing.
        if (tabTextView != null) {
            if (isSelected) {
                CommonUtils.setTextViewStyle(this.getActivity(), tabTextView, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
                tabTextView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_item_selected_color));
                // Update the tab text view style for the selected tab
                Objects.requireNonNull(tabLayout.getTabAt(tab.getPosition())).setCustomView(tabTextView);
            } else {
                CommonUtils.setTextViewStyle(this.getActivity(), tabTextView, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
                tabTextView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_item_deselected_color));
                // Update the tab text view style for the unselected tab
                Objects.requireNonNull(tabLayout.getTabAt(tab.getPosition())).setCustomView(tabTextView);
            }
        }
    }

    /**
     * To change the the tab item font style and color
     */
    private void changeTabFontStyle() {
        // Each tab gets its own inflated TextView with no parent and starts in the deselected
        // colour; the selection listener then recolours the active tab.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            //Inflating the custom view
            TextView tabChild = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.tab_text, null);
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTabTextUpperCase()) {
                tabChild.setAllCaps(true);
            }
            //Use the custom utility method of TextViewUtils's to change the style of the TextView
            CommonUtils.setTextViewStyle(this.getActivity(), tabChild, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
            // Update the tab to all unselected tabs initially
            tabChild.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_item_deselected_color));
            // Sets the custom view to the tab
            Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tabChild);
        }
    }

    /**
     * Pages call this on every slot tap; the value lands in the static field read by the apply
     * button.
     */
    @Override
    public void onTimeSelection(TimePickerItem timePickerItem) {
        selectedTimePickerItem = timePickerItem;
        updateSelectedTimeSlot(timePickerItem);
    }

    /**
     * appliedSelectedTime fires on apply, and onTimePickerListItemCreated fires once after
     * sections are built; onBackPressed is never called from this fragment.
     */
    public interface TimePickerFragmentListener {
        void appliedSelectedTime(TimePickerAdaptor.TimePickerItem timePickerItem);

        void onBackPressed();

        void onTimePickerListItemCreated(List<TimePickerHeaderItem> timePickerHeaderItem);
    }
}
