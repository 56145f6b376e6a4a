// Stand-in for the kizitonwose CalendarView 1.x class com.kizitonwose.calendarview.CalendarView, which is not served:
// it shows one month at a time as week rows of day cells inflated from the layout attribute app:cv_dayViewResource
// and bound through the DayBinder; scrollToMonth switches the month and reports it to the month scroll listener.
package com.kizitonwose.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.kizitonwose.calendarview.model.CalendarDay;
import com.kizitonwose.calendarview.model.CalendarMonth;
import com.kizitonwose.calendarview.model.DayOwner;
import com.kizitonwose.calendarview.ui.DayBinder;
import com.kizitonwose.calendarview.ui.ViewContainer;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A plain vertical LinearLayout rebuilt for each month, unlike the library's CalendarView, a
 * RecyclerView the user swipes between months; here only setup and scrollToMonth change the month.
 */
public class CalendarView extends LinearLayout {
    private int dayViewResource;
    private DayBinder<ViewContainer> dayBinder;
    private Function1<CalendarMonth, Unit> monthScrollListener;
    private YearMonth startMonth;
    private YearMonth endMonth;
    private DayOfWeek firstDayOfWeek;
    private YearMonth currentMonth;
    private final List<ViewContainer> containers = new ArrayList<>();
    private final List<CalendarDay> days = new ArrayList<>();

    public CalendarView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Only an attribute written on the view's own tag is found; the library reads its
        // attributes through obtainStyledAttributes, so it also takes cv_dayViewResource from a
        // style.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("cv_dayViewResource".equals(attrs.getAttributeName(i))) {
                dayViewResource = attrs.getAttributeResourceValue(i, 0);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void setDayBinder(DayBinder<? extends ViewContainer> dayBinder) {
        this.dayBinder = (DayBinder<ViewContainer>) dayBinder;
        showMonth();
    }

    public void setMonthScrollListener(Function1<CalendarMonth, Unit> monthScrollListener) {
        this.monthScrollListener = monthScrollListener;
    }

    public void setup(YearMonth startMonth, YearMonth endMonth, DayOfWeek firstDayOfWeek) {
        this.startMonth = startMonth;
        this.endMonth = endMonth;
        this.firstDayOfWeek = firstDayOfWeek;
        currentMonth = startMonth;
        showMonth();
        notifyMonthScrolled();
    }

    public void scrollToMonth(YearMonth month) {
        if (startMonth == null || month.isBefore(startMonth) || month.isAfter(endMonth) || month.equals(currentMonth)) {
            return;
        }
        currentMonth = month;
        showMonth();
        notifyMonthScrolled();
    }

    public void notifyCalendarChanged() {
        for (int i = 0; i < days.size(); i++) {
            dayBinder.bind(containers.get(i), days.get(i));
        }
    }

    public void notifyDateChanged(LocalDate date) {
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).getDate().equals(date)) {
                dayBinder.bind(containers.get(i), days.get(i));
            }
        }
    }

    private void notifyMonthScrolled() {
        if (monthScrollListener != null) {
            monthScrollListener.invoke(new CalendarMonth(currentMonth));
        }
    }

    // Lays out the weeks of the current month; days of the neighbouring months fill the first and last rows.
    private void showMonth() {
        removeAllViews();
        containers.clear();
        days.clear();
        if (dayBinder == null || currentMonth == null) {
            return;
        }
        LocalDate first = currentMonth.atDay(1);
        LocalDate date = first.minusDays((first.getDayOfWeek().getValue() - firstDayOfWeek.getValue() + 7) % 7);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        while (!date.isAfter(currentMonth.atEndOfMonth())) {
            LinearLayout week = new LinearLayout(getContext());
            week.setOrientation(HORIZONTAL);
            addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < 7; i++, date = date.plusDays(1)) {
                View dayView = inflater.inflate(dayViewResource, week, false);
                week.addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                YearMonth month = YearMonth.from(date);
                DayOwner owner = month.equals(currentMonth) ? DayOwner.THIS_MONTH
                        : month.isBefore(currentMonth) ? DayOwner.PREVIOUS_MONTH : DayOwner.NEXT_MONTH;
                CalendarDay day = new CalendarDay(date, owner);
                ViewContainer container = dayBinder.create(dayView);
                containers.add(container);
                days.add(day);
                dayBinder.bind(container, day);
            }
        }
    }
}
