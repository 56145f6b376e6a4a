// Stand-in for the kizitonwose CalendarView 1.x interface com.kizitonwose.calendarview.ui.DayBinder, which is not served.
package com.kizitonwose.calendarview.ui;

import android.view.View;

import com.kizitonwose.calendarview.model.CalendarDay;

public interface DayBinder<T extends ViewContainer> {
    T create(View view);

    void bind(T container, CalendarDay day);
}
