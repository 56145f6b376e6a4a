/*
 * Holds one calendar day cell's text view and forwards taps on it to a DateClickListener, along
 * with the day last stored through setDay.
 */
package com.ce.android.base.app.holders;

import android.view.View;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.interfaces.DateClickListener;
import com.kizitonwose.calendarview.model.CalendarDay;
import com.kizitonwose.calendarview.ui.ViewContainer;

public class DayViewContainer extends ViewContainer {

    public final TextView calendarDayText;
    public CalendarDay day;

    public DateClickListener dateClickListener;

    public DayViewContainer(View view) {
        super(view);
         calendarDayText = view.findViewById(R.id.calendarDayText);
        // The click handler is registered once per container and reads day and dateClickListener
        // only when tapped, so both may be set later but must be set before any tap.
        onClickDate();
    }

    public void onClickDate(){
        calendarDayText.setOnClickListener(view -> {
            dateClickListener.onClickDate(day);
        });
    }

    public void setDay(CalendarDay day) {
        this.day = day;
    }

    public void setDateClickListener(DateClickListener dateClickListener) {
        this.dateClickListener = dateClickListener;
    }
}
