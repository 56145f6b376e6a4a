// Stand-in for the tree view class com.android.treeview.view.TreeNodeWrapperView (AndroidTreeView fork), which is not served:
// a node's own view above the container of its children.
package com.android.treeview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class TreeNodeWrapperView extends LinearLayout {
    private final ViewGroup nodeContainer;
    private final LinearLayout nodeItemsContainer;

    public TreeNodeWrapperView(Context context, int containerStyle) {
        super(context);
        setOrientation(VERTICAL);
        nodeContainer = new RelativeLayout(context);
        nodeItemsContainer = new LinearLayout(context, null, 0, containerStyle);
        nodeItemsContainer.setOrientation(VERTICAL);
        nodeItemsContainer.setVisibility(View.GONE);
        addView(nodeContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(nodeItemsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void insertNodeView(View nodeView) {
        nodeContainer.addView(nodeView);
    }

    public ViewGroup getNodeItemsContainer() {
        return nodeItemsContainer;
    }
}
