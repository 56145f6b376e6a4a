// Stand-in for the tree view class com.android.treeview.model.TreeNode (a fork of AndroidTreeView with child selection,
// selection limits and a header view per node), which is not served.
package com.android.treeview.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.treeview.view.AndroidTreeView;
import com.android.treeview.view.TreeNodeWrapperView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TreeNode {
    private TreeNode mParent;
    private final List<TreeNode> children = new ArrayList<>();
    private final Object mValue;
    private BaseNodeViewHolder mViewHolder;
    private boolean mExpanded;
    private boolean mSelected;
    private boolean mEnableChildSelection;
    private int mMaxItemSelections;
    private int mMinItemSelections;
    private TextView mHeaderTextView;

    public TreeNode(Object value) {
        mValue = value;
    }

    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode addChildren(TreeNode... nodes) {
        for (TreeNode node : nodes) {
            node.mParent = this;
            children.add(node);
        }
        return this;
    }

    public TreeNode addChildren(Collection<TreeNode> nodes) {
        return addChildren(nodes.toArray(new TreeNode[0]));
    }

    public void deleteChildren(List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            if (children.remove(node)) {
                node.mParent = null;
            }
        }
    }

    public List<TreeNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public TreeNode getParent() {
        return mParent;
    }

    public Object getValue() {
        return mValue;
    }

    public int getLevel() {
        int level = 0;
        for (TreeNode node = this; node.mParent != null; node = node.mParent) {
            level++;
        }
        return level;
    }

    public boolean isRoot() {
        return mParent == null;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public TreeNode setExpanded(boolean expanded) {
        mExpanded = expanded;
        return this;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isEnableChildSelection() {
        return mEnableChildSelection;
    }

    public void setEnableChildSelection(boolean enableChildSelection) {
        mEnableChildSelection = enableChildSelection;
    }

    public int getMaxItemSelections() {
        return mMaxItemSelections;
    }

    public void setMaxItemSelections(int maxItemSelections) {
        mMaxItemSelections = maxItemSelections;
    }

    public int getMinItemSelections() {
        return mMinItemSelections;
    }

    public void setMinItemSelections(int minItemSelections) {
        mMinItemSelections = minItemSelections;
    }

    public TextView getmHeaderTextView() {
        return mHeaderTextView;
    }

    public void setmHeaderTextView(TextView headerTextView) {
        mHeaderTextView = headerTextView;
    }

    public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
        mViewHolder = viewHolder;
        if (viewHolder != null) {
            viewHolder.mNode = this;
        }
        return this;
    }

    public BaseNodeViewHolder getViewHolder() {
        return mViewHolder;
    }

    public static abstract class BaseNodeViewHolder<E> {
        protected AndroidTreeView tView;
        protected TreeNode mNode;
        protected Context context;
        private View mView;
        private int containerStyle;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public View getView() {
            if (mView == null) {
                TreeNodeWrapperView wrapperView = new TreeNodeWrapperView(context, containerStyle);
                wrapperView.insertNodeView(createNodeView(mNode, (E) mNode.getValue()));
                mView = wrapperView;
            }
            return mView;
        }

        public ViewGroup getNodeItemsView() {
            return ((TreeNodeWrapperView) getView()).getNodeItemsContainer();
        }

        public boolean isInitialized() {
            return mView != null;
        }

        public AndroidTreeView getTreeView() {
            return tView;
        }

        public void setTreeView(AndroidTreeView treeView) {
            tView = treeView;
        }

        public int getContainerStyle() {
            return containerStyle;
        }

        public void setContainerStyle(int style) {
            containerStyle = style;
        }

        public abstract View createNodeView(TreeNode node, E value);

        public void toggle(boolean active) {
        }

        public void toggleSelectionMode(boolean editModeEnabled) {
        }

        // Called on a node that allows child selection when one of its children expands (active) or collapses: the child follows as selected.
        public void toggleChildElement(TreeNode childNode, boolean active) {
            childNode.setSelected(active);
        }
    }
}
