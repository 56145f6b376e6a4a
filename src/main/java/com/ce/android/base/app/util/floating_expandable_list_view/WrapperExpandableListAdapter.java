/*
 * Passes every call on to the wrapped adapter. FloatingGroupExpandableListView takes its adapter
 * in this wrapper and uses it to build the floating group header.
 */
package com.ce.android.base.app.util.floating_expandable_list_view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

public class WrapperExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Receives every call this wrapper gets, with nothing changed on the way in or out.
     */
    private final BaseExpandableListAdapter wrappedAdapter;

    public WrapperExpandableListAdapter(BaseExpandableListAdapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers are registered on the wrapped adapter, so change notices must be sent by
        // calling notifyDataSetChanged on that adapter. The wrapper's own inherited notify methods
        // reach no observer registered through it.
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getGroupCount() {
        // Group and child counts come straight from the wrapped adapter.
        // FloatingGroupExpandableListView uses the group count to find the next header.
        return wrappedAdapter.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return wrappedAdapter.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return wrappedAdapter.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return wrappedAdapter.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return wrappedAdapter.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return wrappedAdapter.getChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        // The list gets the wrapped adapter's answer, so the wrapped adapter decides whether its
        // ids stay stable across data changes.
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Also called by FloatingGroupExpandableListView for the floating header. That call always
        // passes isExpanded as true and gives the previous floating header as convertView, not a
        // recycled list row.
        return wrappedAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return wrappedAdapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return wrappedAdapter.isChildSelectable(groupPosition, childPosition);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEmpty() {
        // The wrapped adapter alone decides when the list counts as empty.
        return wrappedAdapter.isEmpty();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Expand and collapse notices are passed on. A tap on the floating header collapses the
        // group through the list, so the wrapped adapter also learns of that collapse.
        wrappedAdapter.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        wrappedAdapter.onGroupCollapsed(groupPosition);
    }

    @Override
    public int getChildTypeCount() {
        // Type counts and types are forwarded together, so view recycling matches the wrapped
        // adapter's view types.
        return wrappedAdapter.getChildTypeCount();
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return wrappedAdapter.getChildType(groupPosition, childPosition);
    }

    @Override
    public int getGroupTypeCount() {
        // Group view types are forwarded too, so convertView for group rows matches what the
        // wrapped adapter built.
        return wrappedAdapter.getGroupTypeCount();
    }

    @Override
    public int getGroupType(int groupPosition) {
        return wrappedAdapter.getGroupType(groupPosition);
    }
}
