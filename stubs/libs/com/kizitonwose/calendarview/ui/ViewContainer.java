// Stand-in for the kizitonwose CalendarView 1.x class com.kizitonwose.calendarview.ui.ViewContainer, which is not served.
package com.kizitonwose.calendarview.ui;

import android.view.View;

public class ViewContainer {
    private final View view;

    public ViewContainer(View view) {
        this.view = view;
    }
}
