// Stand-in for the tree view class com.android.treeview.view.AndroidTreeView (a fork of AndroidTreeView), which is not served:
// a ScrollView over a vertical list of node views built by the nodes' view holders; a click on a node view toggles it.
package com.android.treeview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.treeview.model.TreeNode;

public class AndroidTreeView {
    private final Context mContext;
    private final TreeNode mRoot;
    private int containerStyle;
    private boolean mSelectionModeEnabled;
    private boolean mTileViewEnabled;

    public AndroidTreeView(Context context, TreeNode root) {
        mContext = context;
        mRoot = root;
    }

    public void setDefaultContainerStyle(int style) {
        containerStyle = style;
    }

    public void setSelectionModeEnabled(boolean selectionModeEnabled) {
        mSelectionModeEnabled = selectionModeEnabled;
        for (TreeNode node : mRoot.getChildren()) {
            toggleSelectionMode(node, selectionModeEnabled);
        }
    }

    // The node view holders lay their options out as tiles themselves; the tree only keeps the setting.
    public void setTileViewEnabled(boolean tileViewEnabled) {
        mTileViewEnabled = tileViewEnabled;
    }

    public View getView() {
        ScrollView view = new ScrollView(mContext);
        final LinearLayout treeItems = new LinearLayout(mContext, null, 0, containerStyle);
        treeItems.setOrientation(LinearLayout.VERTICAL);
        view.addView(treeItems);
        mRoot.setViewHolder(new TreeNode.BaseNodeViewHolder<Object>(mContext) {
            @Override
            public View createNodeView(TreeNode node, Object value) {
                return null;
            }

            @Override
            public ViewGroup getNodeItemsView() {
                return treeItems;
            }
        });
        expandNode(mRoot);
        return view;
    }

    public void expandNode(TreeNode node) {
        node.setExpanded(true);
        TreeNode.BaseNodeViewHolder holder = getViewHolderForNode(node);
        ViewGroup items = holder.getNodeItemsView();
        items.removeAllViews();
        holder.toggle(true);
        for (TreeNode child : node.getChildren()) {
            addNode(items, child);
            if (child.isExpanded()) {
                expandNode(child);
            }
        }
        items.setVisibility(View.VISIBLE);
        toggleInParent(node, true);
    }

    public void collapseNode(TreeNode node) {
        node.setExpanded(false);
        TreeNode.BaseNodeViewHolder holder = getViewHolderForNode(node);
        holder.getNodeItemsView().setVisibility(View.GONE);
        holder.toggle(false);
        toggleInParent(node, false);
    }

    public void collapseAll() {
        for (TreeNode node : mRoot.getChildren()) {
            collapseAll(node);
        }
    }

    private void collapseAll(TreeNode node) {
        collapseNode(node);
        for (TreeNode child : node.getChildren()) {
            collapseAll(child);
        }
    }

    private void toggleInParent(TreeNode node, boolean active) {
        TreeNode parent = node.getParent();
        if (parent != null && parent.isEnableChildSelection()) {
            getViewHolderForNode(parent).toggleChildElement(node, active);
        }
    }

    private void addNode(ViewGroup container, final TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = getViewHolderForNode(node);
        View nodeView = holder.getView();
        if (nodeView.getParent() != null) {
            ((ViewGroup) nodeView.getParent()).removeView(nodeView);
        }
        container.addView(nodeView);
        if (mSelectionModeEnabled) {
            holder.toggleSelectionMode(true);
        }
        // A click only toggles the node here and no node or tree click listener is ever called,
        // unlike the library, which notifies a registered click listener when a node is clicked.
        nodeView.setOnClickListener(v -> {
            if (node.isExpanded()) {
                collapseNode(node);
            } else {
                expandNode(node);
            }
        });
    }

    private void toggleSelectionMode(TreeNode node, boolean selectionModeEnabled) {
        TreeNode.BaseNodeViewHolder holder = getViewHolderForNode(node);
        if (holder.isInitialized()) {
            holder.toggleSelectionMode(selectionModeEnabled);
        }
        if (node.isExpanded()) {
            for (TreeNode child : node.getChildren()) {
                toggleSelectionMode(child, selectionModeEnabled);
            }
        }
    }

    private TreeNode.BaseNodeViewHolder getViewHolderForNode(TreeNode node) {
        // A node with no view holder makes this stub throw a NullPointerException, unlike the
        // library, which creates a holder from its default view holder class and attaches it to
        // the node.
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        if (holder.getContainerStyle() <= 0) {
            holder.setContainerStyle(containerStyle);
        }
        if (holder.getTreeView() == null) {
            holder.setTreeView(this);
        }
        return holder;
    }
}
