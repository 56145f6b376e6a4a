// Stand-in for the kizitonwose CalendarView 1.x enum com.kizitonwose.calendarview.model.DayOwner, which is not served.
package com.kizitonwose.calendarview.model;

public enum DayOwner {
    PREVIOUS_MONTH, THIS_MONTH, NEXT_MONTH
}
