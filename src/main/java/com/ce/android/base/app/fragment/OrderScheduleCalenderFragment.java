/*
 * Shows a month calendar in which only the dates from the passed ScheduleTimeSlotData's valid key
 * set are highlighted. Once a date is chosen, it fetches that date's pickup or delivery time slots
 * through a bound OrderAvailabilityCheckService and hands them to a child TimeSlotFragment.
 * onCreate unpacks the arguments into ordered lists of available dates and months, which the view
 * setup, the arrow handlers and the day binder all read. The fragment has two modes keyed on
 * selectedDateInString: when it is null the arrows move between months, otherwise they step
 * between available dates and fetch slots again. Each fetch goes from checkOrderAvailability to
 * the shared listener to setUpTimeSlotFragment; if the service is not bound yet, the first call
 * only binds and the connection callback repeats the request.
 */
package com.ce.android.base.app.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.EasyCodeActivity;
import com.ce.android.base.app.holders.DayViewContainer;
import com.ce.android.base.app.interfaces.DateClickListener;
import com.ce.android.base.app.model.ScheduleTimeSlotData;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.domain.order.TimeSlot;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderAvailabilityCheckListener;
import com.ce.sdk.services.order.OrderAvailabilityCheckService;
import com.ce.sdk.util.LocalBinder;
import com.kizitonwose.calendarview.CalendarView;
import com.kizitonwose.calendarview.model.CalendarDay;
import com.kizitonwose.calendarview.model.DayOwner;
import com.kizitonwose.calendarview.ui.DayBinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.Unit;

/**
 * Registered as the DateClickListener of every day cell, so taps on the calendar arrive in
 * onClickDate.
 */
public class OrderScheduleCalenderFragment extends Fragment implements DateClickListener {

    /**
     * Bundle keys for the factory arguments; SCHEDULE_TIME_SLOT_DATA is also the key under which
     * setUpTimeSlotFragment passes data to the child TimeSlotFragment.
     */
    private static final String ADDRESS = "address_key";
    private static final String STORE_ID = "store_id";
    private static final String IS_PICKUP = "is_pickup";
    private static final String SCHEDULE_TIME_SLOT_DATA = "schedule_time_slot_data_key";

    private String storeId;
    private boolean isPickup;
    private Address address;
    /**
     * Stays null unless OrderManager reports an order ID when the views are set up; it is sent
     * with every availability request made from the fields.
     */
    private String orderId = null;
    /**
     * Replaced by the preset order config ID only when OrderManager reports an easy order.
     */
    private String presetOrderConfigId = "";
    /**
     * Original data from the arguments; its valid date keys seed the calendar, and its default
     * date and position are copied into every data object built for the child fragment.
     */
    private ScheduleTimeSlotData scheduleTimeSlotData;
    /**
     * Set once bindService has been called; onDestroy unbinds only when it is true.
     */
    private boolean isCheckOrderAvailabilityServiceBound = false;
    /**
     * False until the first TimeSlotFragment is added. It decides between adding a new child and
     * updating the existing one, and it is reset when returning to the calendar so the next fetch
     * adds a fresh child.
     */
    private boolean isTimeSlotFragmentSetup = false;

    private ImageView previousMonthImageView, nextMonthMonthImageView;
    private CalendarView calendarView;
    private TextView monthYearTextView;
    /**
     * Month last reported by the scroll listener or chosen by an arrow; null until either sets it,
     * and used to tell scroll direction and to restore the header title.
     */
    private YearMonth currentYearMonth;
    private View legendLayout;
    private ProgressBar progressIndicator;
    /**
     * Its view ID is used both to add the child TimeSlotFragment and to look it up again.
     */
    private FragmentContainerView fragmentContainer;
    private LinearLayout monthDateSwitchLayout;
    private FrameLayout monthDateUnderline;
    /**
     * Non-null means the time-slot mode is active: the arrows step between dates and tapping the
     * header returns to the calendar. Holds a yyyy-MM-dd date, the same text LocalDate.toString
     * produces.
     */
    private String selectedDateInString;
    /**
     * Date drawn with the selected outline by the day binder; it is kept when returning to the
     * calendar, so the last chosen date stays outlined.
     */
    private LocalDate selectedDate;
    /**
     * Position of the shown date in availableDates, or -1 after returning to the calendar.
     */
    private int selectedDateIndexOnList;
    /**
     * Created at selectedDateIndexOnList, so its cursor sits just before the selected date and the
     * first next() returns that date itself; the date-step methods rely on this.
     */
    private ListIterator<LocalDate> availableDatesListIterate;
    /**
     * Shared by the arrow handlers and the month scroll listener; it starts before the first
     * month, and every scroll not started by an arrow moves it one more step in the scroll
     * direction.
     */
    private ListIterator<YearMonth> availableMonthsListIterate;

    private OrderAvailabilityCheckService orderAvailabilityCheckService = null;

    /**
     * Filled once in onCreate in the iteration order of the valid date key set; the date arrows
     * walk this order by index.
     */
    private final LinkedList<LocalDate> availableDates = new LinkedList<>();
    /**
     * Distinct months of availableDates in first-seen order; its last element sets how far the
     * calendar extends.
     */
    private final LinkedList<YearMonth> availableMonths = new LinkedList<>();

    /**
     * Matches the date keys and the output of LocalDate.toString, so strings from either source
     * can be parsed back with it.
     */
    private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private final DateTimeFormatter monthTitleFormatter = DateTimeFormatter.ofPattern("MMMM yyyy");
    /**
     * Header text while a date's time slots are shown: weekday name followed by day, month and
     * two-digit year.
     */
    private final DateTimeFormatter dateTitleFormatter = DateTimeFormatter.ofPattern("EEEE dd/MM/yy");


    /**
     * Packs the arguments into a Bundle; Address and ScheduleTimeSlotData go in as Parcelables and
     * are read back in onCreate.
     */
    public static OrderScheduleCalenderFragment newInstance(boolean isPickup,
                                                            ScheduleTimeSlotData scheduleTimeSlotData,
                                                            Address address, String storeId) {
        OrderScheduleCalenderFragment fragment = new OrderScheduleCalenderFragment();
        Bundle args = new Bundle();
        args.putParcelable(SCHEDULE_TIME_SLOT_DATA, scheduleTimeSlotData);
        args.putParcelable(ADDRESS, address);
        args.putString(STORE_ID, storeId);
        args.putBoolean(IS_PICKUP, isPickup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments nothing is filled, yet view setup reads scheduleTimeSlotData and the
        // last available month, so the fragment needs to be created through newInstance.
        if (getArguments() != null) {
            scheduleTimeSlotData = getArguments().getParcelable(SCHEDULE_TIME_SLOT_DATA);
            address = getArguments().getParcelable(ADDRESS);
            storeId = getArguments().getString(STORE_ID);
            isPickup = getArguments().getBoolean(IS_PICKUP);

            // Each key is parsed with the yyyy-MM-dd formatter; a key of another shape throws
            // DateTimeParseException here. Example: keys for the 30th of one month and the 2nd of
            // the next give two dates and two months.
            for (String dateString : scheduleTimeSlotData.getValidDateKeySet()) {
                LocalDate calDate = LocalDate.parse(dateString, formatter);
                availableDates.add(calDate);
                YearMonth yearMonth = YearMonth.from(calDate);
                // The contains check keeps one entry per month, in the order the months are first
                // met.
                if (!availableMonths.contains(yearMonth)) {
                    availableMonths.add(yearMonth);
                }
            }
            // The cursor starts before the first month, so the first next() returns the earliest
            // month.
            availableMonthsListIterate = availableMonths.listIterator();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before the click handlers are attached, because the handlers call
        // setOnClickListener on those found views.
        View rootView = inflater.inflate(R.layout.fragment_order_schedule_calender, container, false);

        initialization(rootView);
        onClickPreviousMonthImageView();
        onClickNextMonthImageView();
        onClickMonthYearTextView();

        return rootView;
    }

    private void initialization(View rootView) {
        previousMonthImageView = rootView.findViewById(R.id.previous_month_image_view);
        nextMonthMonthImageView = rootView.findViewById(R.id.next_month_image_view);
        calendarView = rootView.findViewById(R.id.calendar_view);
        legendLayout = rootView.findViewById(R.id.legend_layout);
        progressIndicator = rootView.findViewById(R.id.progress_time_slots);
        monthDateSwitchLayout = rootView.findViewById(R.id.month_date_switch_layout);
        monthYearTextView = rootView.findViewById(R.id.month_year_text_view);
        fragmentContainer = rootView.findViewById(R.id.time_slot_fragment_container);
        monthDateUnderline = rootView.findViewById(R.id.month_date_underline_view);
        progressIndicator.setVisibility(View.GONE);
        monthDateUnderline.setVisibility(View.GONE);

        // Order context is read once per view creation; the service connection callback reads the
        // same values again on its own.
        if (OrderManager.getOrderManagerInstance().isEasyOrder()) {
            presetOrderConfigId = OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId();
        }
        if (OrderManager.getOrderManagerInstance().hasOrderID()) {
            orderId = OrderManager.getOrderManagerInstance().getOrderID();
        }

        // Binds every visible day cell and gives each cell its day and this fragment as click
        // listener. Only days of the shown month that are in availableDates get the dark color and
        // an outline, the selected outline when they equal selectedDate. All other days, including
        // the leading and trailing days of adjacent months, are drawn light gray.
        calendarView.setDayBinder(new DayBinder<DayViewContainer>() {
            @Override
            public DayViewContainer create(View view) {
                return new DayViewContainer(view);
            }

            @Override
            public void bind(DayViewContainer container, CalendarDay day) {
                String text = Integer.toString(day.getDate().getDayOfMonth());
                container.calendarDayText.setText(text);
                container.setDay(day);
                container.setDateClickListener(OrderScheduleCalenderFragment.this);
                if (day.getOwner() == DayOwner.THIS_MONTH) {
                    if (availableDates.contains(day.getDate())) {
                        container.calendarDayText.setTextColor(getResources().getColor(R.color.action_bar_title_color));
                        if (selectedDate != null && day.getDate().isEqual(selectedDate)) {
                            //draw this in selected state
                            container.calendarDayText.setBackground(ResourcesCompat.getDrawable(getResources(),
                                    R.drawable.calender_selected_date_outline_resources,
                                    requireActivity().getTheme()));
                        } else {
                            //draw this in normal state
                            container.calendarDayText.setBackground(ResourcesCompat.getDrawable(getResources(),
                                    R.drawable.calender_date_outline_resources,
                                    requireActivity().getTheme()));
                        }
                    } else {
                        container.calendarDayText.setTextColor(getResources().getColor(R.color.bt_very_light_gray));
                    }
                } else {
                    container.calendarDayText.setTextColor(getResources().getColor(R.color.bt_very_light_gray));
                }
                CommonUtils.setTextViewStyle(getActivity(), container.calendarDayText, TextViewUtils.TextViewTypes.TIME_PICKER_CELL_ITEM);
            }
        });

        // Runs whenever the calendar settles on a month. After the first callback, moving to a
        // later month advances availableMonthsListIterate one step and moving to an earlier one
        // steps it back, so the arrows continue from where swiping left off. The callback returns
        // Unit.INSTANCE because the listener is a Kotlin function type.
        calendarView.setMonthScrollListener(calendarMonth -> {
            if (currentYearMonth != null) {
                if (calendarMonth.getYearMonth().isAfter(currentYearMonth)) {
                    if (availableMonthsListIterate.hasNext()) {
                        availableMonthsListIterate.next();
                    }
                }
                if (calendarMonth.getYearMonth().isBefore(currentYearMonth)) {
                    if (availableMonthsListIterate.hasPrevious()) {
                        availableMonthsListIterate.previous();
                    }
                }
            }
            currentYearMonth = calendarMonth.getYearMonth();
            monthYearTextView.setText(monthTitleFormatter.format(currentYearMonth));
            // Re-binds all cells so the outline and colors match the current selection.
            calendarView.notifyCalendarChanged();
            return Unit.INSTANCE;
        });

        // The calendar starts at the current month, so months of available dates before it are not
        // shown.
        YearMonth currentMonth = YearMonth.now();
        YearMonth startMonth = currentMonth.minusMonths(0);

        // Example: if the last available month is three months after the current one,
        // monthsBetween is 3 and the calendar covers the current month and the three after it.
        // getLast throws NoSuchElementException when there are no available dates.
        long monthsBetween = ChronoUnit.MONTHS.between(currentMonth, availableMonths.getLast());
        YearMonth endMonth = currentMonth.plusMonths(monthsBetween);

        calendarView.setup(startMonth, endMonth, DayOfWeek.SUNDAY);
        calendarView.scrollToMonth(currentMonth);

        CommonUtils.setTextViewStyle(getActivity(), monthYearTextView, TextViewUtils.TextViewTypes.TIME_PICKER_CELL_ITEM);
        monthYearTextView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_item_selected_color));
        monthYearTextView.setText(monthTitleFormatter.format(currentMonth));

        applyDateHeaderTextDesign(rootView);

        // if the selected date is NOT today in calendar view
        if (scheduleTimeSlotData.getDefaultSelectedDate() != null &&
                !isSelectedDateToday(getCalenderDateFromString(scheduleTimeSlotData.getDefaultSelectedDate())) &&
                scheduleTimeSlotData.getDefaultSelectedPosition() != -1) {
            // Opens straight into the time-slot mode for a default date that is not today and has
            // a valid position. The date has to be one of availableDates, because indexOf would
            // return -1 and listIterator(-1) throws IndexOutOfBoundsException.
            selectedDateInString = scheduleTimeSlotData.getDefaultSelectedDate();
            // selectedDateInString is set before this call because, when the service is not yet
            // bound, this only starts binding and the connection callback sends the request with
            // that field.
            checkOrderAvailability(address, presetOrderConfigId, orderId, selectedDateInString);
            LocalDate selectedLocalDate = LocalDate.parse(selectedDateInString, formatter);
            selectedDateIndexOnList = availableDates.indexOf(selectedLocalDate);
            availableDatesListIterate = availableDates.listIterator(selectedDateIndexOnList);
        }
    }

    /**
     * In calendar mode the left arrow moves back one available month; in time-slot mode it moves
     * to the previous available date.
     */
    private void onClickPreviousMonthImageView() {
        previousMonthImageView.setOnClickListener(view -> {
            if (selectedDateInString == null) {
                switchToPreviousMonth();
            } else {
                switchToPreviousDate();
            }
        });
    }

    /**
     * In calendar mode the right arrow moves forward one available month; in time-slot mode it
     * moves to the next available date.
     */
    private void onClickNextMonthImageView() {
        nextMonthMonthImageView.setOnClickListener(view -> {
            if (selectedDateInString == null) {
                switchToNextMonth();
            } else {
                switchToNextDate();
            }
        });
    }

    /**
     * In time-slot mode the header shows the selected date, and tapping it leaves that mode; in
     * calendar mode taps are ignored.
     */
    private void onClickMonthYearTextView() {
        monthYearTextView.setOnClickListener(view -> {
            if (selectedDateInString != null) {
                switchBackToCalendarView();
            }
        });
    }

    /**
     * ListIterator.next returns the element after the cursor; when that is the first month, one
     * more step is taken. Example: months A, B, C with the cursor at the start: next gives A,
     * which equals the first, so the calendar scrolls to B and the cursor ends after B. With a
     * single month it scrolls to that month again. At the end of the list the press does nothing.
     */
    private void switchToNextMonth() {
        if (availableMonthsListIterate.hasNext()) {
            YearMonth nextMonth = availableMonthsListIterate.next();
            if (nextMonth.equals(availableMonths.getFirst())) {
                if (availableMonths.size() > 1) {
                    scrollToAvailableMonth(availableMonthsListIterate.next());
                } else {
                    scrollToAvailableMonth(nextMonth);
                }
            } else {
                scrollToAvailableMonth(nextMonth);
            }
        }
    }

    /**
     * After next() has returned an element, previous() returns that same element, so when it
     * yields the last month one more step back is taken. Example: months A, B, C with the cursor
     * at the end: previous gives C, which equals the last, so the calendar scrolls to B. At the
     * start of the list the press does nothing.
     */
    private void switchToPreviousMonth() {
        if (availableMonthsListIterate.hasPrevious()) {
            YearMonth previousMonth = availableMonthsListIterate.previous();
            if (previousMonth.equals(availableMonths.getLast())) {
                if (availableMonths.size() > 1) {
                    scrollToAvailableMonth(availableMonthsListIterate.previous());
                } else {
                    scrollToAvailableMonth(previousMonth);
                }
            } else {
                scrollToAvailableMonth(previousMonth);
            }
        }
    }

    /**
     * Records the month before scrolling, so the scroll listener does not move the shared
     * iterator a second time for an arrow press.
     */
    private void scrollToAvailableMonth(YearMonth month) {
        currentYearMonth = month;
        calendarView.scrollToMonth(month);
    }

    /**
     * Steps to the following available date and fetches its slots. The cursor sits before the
     * shown date, so the first next() returns that date and a second next() is taken. Example:
     * dates D0, D1, D2 with D1 shown at index 1: next gives D1, which equals the shown date, then
     * D2 is fetched, the index becomes 2 and the cursor ends after D2. When there is no later
     * date, the calendar is shown again.
     */
    private void switchToNextDate() {
        if (availableDatesListIterate.hasNext()) {
            LocalDate nextDate = availableDatesListIterate.next();
            if (nextDate.equals(availableDates.get(selectedDateIndexOnList))) {
                if (availableDates.size() > 1) {
                    if (availableDatesListIterate.hasNext()) {
                        selectedDateInString = availableDatesListIterate.next().toString();
                    } else {
                        switchBackToCalendarView();
                        return;
                    }
                } else {
                    switchBackToCalendarView();
                    return;
                }
            } else {
                selectedDateInString = nextDate.toString();
            }
            checkOrderAvailability(address, presetOrderConfigId, orderId, selectedDateInString);
            selectedDateIndexOnList++;
            // The string is read again from the list at the new index; the response handler later
            // matches time-slot keys against this value.
            selectedDateInString = availableDates.get(selectedDateIndexOnList).toString();
        } else {
            switchBackToCalendarView();
        }
    }

    /**
     * Steps back one available date and fetches its slots. If the last move was forward,
     * previous() first returns the shown date and a second step is taken; if the cursor is before
     * the shown date, previous() returns the earlier date directly. Example: dates D0, D1, D2 with
     * D2 shown at index 2 and the cursor after it: previous gives D2, then D1 is fetched and the
     * index becomes 1. With no earlier date the calendar is shown again.
     */
    private void switchToPreviousDate() {
        if (availableDatesListIterate.hasPrevious()) {
            LocalDate previousDate = availableDatesListIterate.previous();
            if (previousDate.equals(availableDates.get(selectedDateIndexOnList))) {
                if (availableDates.size() > 1) {
                    selectedDateInString = availableDatesListIterate.previous().toString();
                } else {
                    selectedDateInString = previousDate.toString();
                }
            } else {
                selectedDateInString = previousDate.toString();
            }
            checkOrderAvailability(address, presetOrderConfigId, orderId, selectedDateInString);
            selectedDateIndexOnList--;
            selectedDateInString = availableDates.get(selectedDateIndexOnList).toString();
        } else {
            switchBackToCalendarView();
        }
    }

    /**
     * Leaves the time-slot mode: it clears the selection string and index, removes every child
     * fragment in separate commits, and shows the calendar and legend again. selectedDate is kept,
     * so notifyDateChanged redraws it with the selected outline.
     */
    private void switchBackToCalendarView() {
        selectedDateInString = null;
        selectedDateIndexOnList = -1;
        // Reset so the next fetched date adds a new TimeSlotFragment instead of updating the
        // removed one.
        isTimeSlotFragmentSetup = false;
        monthYearTextView.setText(monthTitleFormatter.format(currentYearMonth));
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
        monthDateSwitchLayout.setVisibility(View.VISIBLE);
        legendLayout.setVisibility(View.VISIBLE);
        calendarView.setVisibility(View.VISIBLE);
        monthDateUnderline.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.GONE);
        calendarView.notifyCalendarChanged();
        calendarView.notifyDateChanged(selectedDate);
    }

    @Override
    public void onClickDate(CalendarDay day) {
        if (selectedDate != null) {
            LocalDate oldDate = selectedDate;
            selectedDate = null;
            calendarView.notifyDateChanged(oldDate);
        }
        selectedDate = day.getDate();
        if (availableDates.contains(selectedDate)) {
            selectedDateInString = selectedDate.toString();
            calendarView.notifyDateChanged(selectedDate);
            checkOrderAvailability(address, presetOrderConfigId, orderId, selectedDateInString);
            selectedDateIndexOnList = availableDates.indexOf(selectedDate);
            availableDatesListIterate = availableDates.listIterator(selectedDateIndexOnList);
        }
    }

    /**
     * Gives the seven weekday header labels the same text style as the day cells, plus the
     * selected-tab color.
     */
    private void applyDateHeaderTextDesign(View rootView) {
        TextView dayOfTheWeekTextView1 = rootView.findViewById(R.id.dayOfTheWeek1);
        TextView dayOfTheWeekTextView2 = rootView.findViewById(R.id.dayOfTheWeek2);
        TextView dayOfTheWeekTextView3 = rootView.findViewById(R.id.dayOfTheWeek3);
        TextView dayOfTheWeekTextView4 = rootView.findViewById(R.id.dayOfTheWeek4);
        TextView dayOfTheWeekTextView5 = rootView.findViewById(R.id.dayOfTheWeek5);
        TextView dayOfTheWeekTextView6 = rootView.findViewById(R.id.dayOfTheWeek6);
        TextView dayOfTheWeekTextView7 = rootView.findViewById(R.id.dayOfTheWeek7);

        CommonUtils.setTextViewStyle(getActivity(), dayOfTheWeekTextView1, TextViewUtils.TextViewTypes.TIME_PICKER_CELL_ITEM);
        dayOfTheWeekTextView1.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_item_selected_color));
        CommonUtils.setTextViewStyle(getActivity(), dayOfTheWeekTextView2, TextViewUtils.TextViewTypes.TIME_PICKER_CELL_ITEM);
        dayOfTheWeekTextView2.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_item_selected_color));
        CommonUtils.setTextViewStyle(getActivity(), dayOfTheWeekTextView3, TextViewUtils.TextViewTypes.TIME_PICKER_CELL_ITEM);
        dayOfTheWeekTextView3.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_item_selected_color));
        CommonUtils.setTextViewStyle(getActivity(), dayOfTheWeekTextView4, TextViewUtils.TextViewTypes.TIME_PICKER_CELL_ITEM);
        dayOfTheWeekTextView4.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_item_selected_color));
        CommonUtils.setTextViewStyle(getActivity(), dayOfTheWeekTextView5, TextViewUtils.TextViewTypes.TIME_PICKER_CELL_ITEM);
        dayOfTheWeekTextView5.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_item_selected_color));
        CommonUtils.setTextViewStyle(getActivity(), dayOfTheWeekTextView6, TextViewUtils.TextViewTypes.TIME_PICKER_CELL_ITEM);
        dayOfTheWeekTextView6.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_item_selected_color));
        CommonUtils.setTextViewStyle(getActivity(), dayOfTheWeekTextView7, TextViewUtils.TextViewTypes.TIME_PICKER_CELL_ITEM);
        dayOfTheWeekTextView7.setTextColor(ContextCompat.getColor(requireActivity(), R.color.tab_item_selected_color));
    }

    /**
     * Requests time slots for one date. With no connection it shows the no-internet dialog, whose
     * retry runs this again. If the service is bound, the listener is attached, the request is
     * sent with the app's language code and the progress view is shown; if the call throws, the
     * exception is only logged and the progress view is never shown. If the service is not bound,
     * this call only binds, and onServiceConnected repeats the request with values it reads
     * itself, so the arguments are not used on that path.
     */
    private void checkOrderAvailability(final Address address,
                                        final String presetOrderConfigId,
                                        final String orderId,
                                        final String dateString) {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (orderAvailabilityCheckService != null) {
                try {
                    orderAvailabilityCheckService.setOrderAvailabilityCheckListener(orderAvailabilityCheckListener);
                    String languageCode = IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode();
                    orderAvailabilityCheckService.checkOrderAvailability(storeId,
                            languageCode,
                            address,
                            presetOrderConfigId,
                            orderId,
                            dateString);
                    loadingAnimation(true);
                } catch (IncentivioException e) {
                    Log.v("OrderScheduleCalenderFragment", "Exception Occurred:" + e.getErrorMessage());
                    e.printStackTrace();
                }
            } else {
                // Bind to the order availability check service
                Intent intent = new Intent(getActivity(), OrderAvailabilityCheckService.class);
                // BIND_AUTO_CREATE creates the service if it is not running; the binder then
                // arrives in checkOrderAvailabilityServiceConnection.
                requireActivity().bindService(intent, checkOrderAvailabilityServiceConnection, Context.BIND_AUTO_CREATE);
                isCheckOrderAvailabilityServiceBound = true;
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Turns the response map, keyed by date string, into data for the child fragment. It picks the
     * entry for selectedDateInString, and for today with ASAP available it puts a synthetic ASAP
     * slot first. The first result adds a TimeSlotFragment and later ones update it; then the
     * shown date goes into the header and the calendar is hidden in favour of the slot list. A
     * null map or no entry for the selected date shows the no-slots error instead.
     */
    private void setUpTimeSlotFragment(Map<String, TimeSlot[]> timeSlots,
                                       final boolean isASAPAvailable,
                                       final String delayMessage) {
        if (timeSlots != null) {

            // Holds all returned date keys for the child fragment; this local hides the field of
            // the same name within this method.
            ArrayList<String> availableDates = new ArrayList<>(timeSlots.keySet());

            Pair<String, TimeSlot[]> keyValue = getTimeSlotsForSelectedDate(timeSlots);
            if (keyValue != null) {

                String key = keyValue.first;
                TimeSlot[] slots = keyValue.second;

                ArrayList<TimeSlot> timeSlotList = new ArrayList<>(Arrays.asList(slots));

                Calendar selectedDate = getCalenderDateFromString(selectedDateInString);
                if (isASAPAvailable) {
                    if (isSelectedDateToday(selectedDate)) {
                        String asapStr = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                        String asapText = asapStr + CommonUtils.getFormattedAsapDuration(getContext(), false);
                        TimeSlot asapTimeSlotObj = new TimeSlot();
                        asapTimeSlotObj.setTime(asapText);
                        asapTimeSlotObj.setValid(true);
                        // Inserted at index 0 so the ASAP entry is listed before the scheduled
                        // slots, and marked valid like a regular slot.
                        timeSlotList.add(0, asapTimeSlotObj);
                    }
                }

                ScheduleTimeSlotData scheduleTimeSlotData = new ScheduleTimeSlotData(key,
                        timeSlotList, availableDates, isASAPAvailable);

                if (delayMessage != null) {
                    scheduleTimeSlotData.setDelayMessage(delayMessage);
                }

                scheduleTimeSlotData.setAsapAvailable(isASAPAvailable);
                // Default position and date come from the original arguments, not from this
                // response.
                scheduleTimeSlotData.setDefaultSelectedPosition(this.scheduleTimeSlotData.getDefaultSelectedPosition());
                scheduleTimeSlotData.setDefaultSelectedDate(this.scheduleTimeSlotData.getDefaultSelectedDate());

                if (isTimeSlotFragmentSetup) {
                    // The existing child is looked up by container ID; if none is found, nothing
                    // is updated.
                    TimeSlotFragment timeSlotFragment = (TimeSlotFragment) getChildFragmentManager().findFragmentById(fragmentContainer.getId());
                    if (timeSlotFragment != null) {
                        timeSlotFragment.updateData(scheduleTimeSlotData);
                    }
                } else {
                    // Add the TimeSlotFragment programmatically
                    Bundle args = new Bundle();
                    args.putParcelable(SCHEDULE_TIME_SLOT_DATA, scheduleTimeSlotData);
                    // commit() schedules the transaction rather than running it at once; the flag
                    // is set immediately so later responses take the update path.
                    getChildFragmentManager()
                            .beginTransaction()
                            .setReorderingAllowed(true)
                            .add(fragmentContainer.getId(), TimeSlotFragment.class, args)
                            .commit();
                    isTimeSlotFragmentSetup = true;
                }

                // selectedDate is taken from the matched key, so the calendar outline follows the
                // date actually shown. This runs after the listener's loadingAnimation(false),
                // which had made the calendar visible, and hides it again.
                this.selectedDate = LocalDate.parse(key, formatter);
                monthYearTextView.setText(dateTitleFormatter.format(this.selectedDate));
                legendLayout.setVisibility(View.GONE);
                calendarView.setVisibility(View.GONE);
                monthDateUnderline.setVisibility(View.VISIBLE);
                fragmentContainer.setVisibility(View.VISIBLE);
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        getString(R.string.no_time_slots_available_error));
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    getString(R.string.no_time_slots_available_error));
        }
    }

    /**
     * Matches by calendar day, not by string: each key and selectedDateInString become midnight
     * Calendars and are compared. Returns the first matching key with its slots, or null when no
     * key matches.
     */
    private Pair<String, TimeSlot[]> getTimeSlotsForSelectedDate(final Map<String, TimeSlot[]> timeSlots) {

        Pair<String, TimeSlot[]> pair = null;
        Set<String> key = timeSlots.keySet();

        Calendar selectedDate = getCalenderDateFromString(selectedDateInString);

        for (String date : key) {
            if (selectedDate.equals(getCalenderDateFromString(date))) {
                pair = Pair.create(date, timeSlots.get(date));
                break;
            }
        }
        return pair;
    }

    /**
     * Parses a yyyy-MM-dd string in the default locale and truncates it to local midnight. On
     * ParseException the Calendar keeps the current time, so after truncation a malformed string
     * yields today's midnight.
     */
    private Calendar getCalenderDateFromString(String dateString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());
        Calendar selectedDate = Calendar.getInstance();
        try {
            Date date = dateFormat.parse(dateString);
            selectedDate.setTime(Objects.requireNonNull(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Clearing the time fields lets Calendar.equals compare only the day, which
        // isSelectedDateToday and getTimeSlotsForSelectedDate depend on.
        selectedDate.set(Calendar.HOUR_OF_DAY, 0);
        selectedDate.set(Calendar.MINUTE, 0);
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);
        return selectedDate;
    }

    /**
     * While loading, only the progress bar is shown and the arrows, calendar and slot container
     * are hidden, so nothing can be tapped during a request. When loading ends, the calendar and
     * the slot container are both shown, and callers hide what they do not need.
     */
    private void loadingAnimation(boolean isLoading) {
        if (isLoading) {
            progressIndicator.setVisibility(View.VISIBLE);
            monthDateSwitchLayout.setVisibility(View.GONE);
            legendLayout.setVisibility(View.GONE);
            calendarView.setVisibility(View.GONE);
            fragmentContainer.setVisibility(View.GONE);
        } else {
            progressIndicator.setVisibility(View.GONE);
            monthDateSwitchLayout.setVisibility(View.VISIBLE);
            legendLayout.setVisibility(View.VISIBLE);
            calendarView.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both calendars come from Calendar.getInstance with the default zone and locale, so once the
     * time fields are zeroed, equals holds only for the same local day.
     */
    private boolean isSelectedDateToday(final Calendar calendar) {
        final Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return calendar.equals(today);
    }

    /**
     * Receives every service result. On success it picks the pickup or delivery map, ASAP flag and
     * delay message according to isPickup and passes them to setUpTimeSlotFragment; a null
     * response shows the generic error.
     */
    private final OrderAvailabilityCheckListener orderAvailabilityCheckListener =
            new OrderAvailabilityCheckListener() {
                @Override
                public void orderAvailabilityCheckSuccess(final OrderAvailabilityResponse orderAvailabilityResponse) {
                    if (orderAvailabilityResponse != null) {
                        loadingAnimation(false);
                        if (isPickup) {
                            // Pickup
                            Map<String, TimeSlot[]> timeSlots = orderAvailabilityResponse.getPickupTimeSlots();
                            boolean isASAPAvailable = orderAvailabilityResponse.isPickupAsapAvailable();
                            String pickupDelayedMessage = orderAvailabilityResponse.getPickupDelayedMessage();
                            setUpTimeSlotFragment(timeSlots, isASAPAvailable, pickupDelayedMessage);
                        } else {
                            // Delivery
                            Map<String, TimeSlot[]> timeSlots = orderAvailabilityResponse.getDeliveryTimeSlots();
                            boolean isASAPAvailable = orderAvailabilityResponse.isDeliveryAsapAvailable();
                            String deliveryDelayedMessage = orderAvailabilityResponse.getDeliveryDelayedMessage();
                            setUpTimeSlotFragment(timeSlots, isASAPAvailable, deliveryDelayedMessage);
                        }
                    } else {
                        loadingAnimation(false);
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                    }
                }

                @Override
                public void checkWithinDeliveryRadiusSuccess(final Boolean withinRadius) {
                    loadingAnimation(false);
                    if (withinRadius != null) {
                        Log.d("OrderScheduleCalenderFragment", "Received Response:" + withinRadius);
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                    }
                }

                @Override
                public void orderAvailabilityCheckError(IncentivioException e) {
                    loadingAnimation(false);
                    Log.d("OrderScheduleCalenderFragment", "Error occurred while retrieving order: " + e.getErrorMessage());
                    final String errorDescription = e.getErrorDescription(getActivity());
                    if (CommonUtils.isOrderPreparationError(e)) {
                        CommonUtils.displayAlertDialog(getFragmentManager(), orderPrepErrorAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorDescription);
                    } else {
                        final String errorMessage = e.getErrorMessage();
                        if (errorMessage != null && !errorMessage.isEmpty()
                                && errorMessage.equalsIgnoreCase("DELIVERY_CONNECTOR_VALIDATION_FAILED_SPECIFIC")
                                && errorDescription != null && !errorDescription.isEmpty()) {
                            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorDescription);
                        } else if (errorMessage != null && !errorMessage.isEmpty()
                                && errorMessage.equalsIgnoreCase("DELIVERY_CONNECTOR_VALIDATION_FAILED_GENERIC")
                                && errorDescription != null && !errorDescription.isEmpty()) {
                            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorDescription);
                        } else if (errorMessage != null && !errorMessage.isEmpty() &&
                                errorMessage.equalsIgnoreCase("ORDER_PROCESSING_CONFIG_NOT_FOUND") &&
                                errorDescription != null && !errorDescription.isEmpty()) {
                            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorDescription);
                        } else {
                            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                        }
                    }
                }
            };

    private final ServiceConnection checkOrderAvailabilityServiceConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    // The binder is cast to LocalBinder to reach the service instance.
                    LocalBinder binder = (LocalBinder) service;
                    orderAvailabilityCheckService = (OrderAvailabilityCheckService) binder.getService();
                    if (orderAvailabilityCheckService != null) {
                        orderAvailabilityCheckService.setOrderAvailabilityCheckListener(orderAvailabilityCheckListener);
                        // The preset config ID and order ID are read again from OrderManager here
                        // instead of being taken from the fields.
                        String presetOrderConfigId = OrderManager.getOrderManagerInstance().isEasyOrder() ?
                                OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId() : "";
                        String orderId = OrderManager.getOrderManagerInstance().hasOrderID() ?
                                OrderManager.getOrderManagerInstance().getOrderID() : null;
                        // The request is sent here because, before the service was bound,
                        // checkOrderAvailability only started the binding.
                        checkOrderAvailability(address, presetOrderConfigId, orderId, selectedDateInString);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName className) {
                    // Clearing the reference makes the next checkOrderAvailability bind again.
                    orderAvailabilityCheckService = null;
                }
            };

    /**
     * Handles retry and dismiss for the no-internet and generic error dialogs; custom error
     * dialogs are ignored here. Retry repeats the request for the currently selected date.
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener =
            new CustomAlertDialog.CustomAlertDialogListener() {
                @Override
                public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
                                                       CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
                    if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                        switch (buttonEvent) {
                            case RETRY:
                                Log.v("OrderScheduleCalenderFragment", "Custom Alert Dialog retry clicked.");
                                checkOrderAvailability(address, presetOrderConfigId, orderId, selectedDateInString);
                                break;
                            case DISMISS:
                                Log.v("OrderScheduleCalenderFragment", "Custom Alert Dialog dismissed.");
                                break;
                        }
                    }
                }
            };

    /**
     * Used only for order preparation errors. Pressing OK in an easy order opens EasyCodeActivity
     * with FLAG_ACTIVITY_CLEAR_TOP and finishes the current activity; in other orders nothing
     * happens.
     */
    private final CustomAlertDialog.CustomAlertDialogListener orderPrepErrorAlertDialogListener =
            (buttonEvent, customAlertDialogType) -> {
                if (customAlertDialogType == CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                    if (buttonEvent == CustomAlertDialog.ButtonEvent.OK) {
                        if (OrderManager.getOrderManagerInstance().isEasyOrder()) {
                            Intent easyCodeLaunchIntent = new Intent(getActivity(), EasyCodeActivity.class);
                            easyCodeLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(easyCodeLaunchIntent);
                            requireActivity().finish();
                        }
                    }
                }
            };

    /**
     * Unbinds only when binding was requested, because unbinding a connection that was never
     * registered throws IllegalArgumentException. Any exception here is logged so that
     * super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (isCheckOrderAvailabilityServiceBound) {
                requireActivity().unbindService(checkOrderAvailabilityServiceConnection);
            }
        } catch (Exception exception) {
            Log.v("ScheduleOrderBottomSheet", "Exception Occurred:" + exception.getMessage());
            exception.printStackTrace();
        }
        super.onDestroy();
    }
}
