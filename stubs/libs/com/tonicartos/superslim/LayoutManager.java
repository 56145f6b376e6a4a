// Stand-in for the SuperSLiM class com.tonicartos.superslim.LayoutManager, which is not served: it lays the section headers and items out as one vertical list.
package com.tonicartos.superslim;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class LayoutManager extends LinearLayoutManager {
    public LayoutManager(Context context) {
        super(context);
    }
}
