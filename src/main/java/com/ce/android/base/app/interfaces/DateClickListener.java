/*
 * Callback that receives the calendar day whose cell was tapped.
 */
package com.ce.android.base.app.interfaces;

import com.kizitonwose.calendarview.model.CalendarDay;

public interface DateClickListener {
    void onClickDate(CalendarDay calendarDay);
}
