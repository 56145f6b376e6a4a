/*
 * Feeds an ExpandableListView with a two-level time picker, where each TimePickerHeaderItem is a
 * group and its timePickerItems are the rows. Group views show the header title with a plus or
 * minus indicator and spacing margins. Child views show the item title and a tick when the item
 * matches the one passed to setSelectedTimePickerItem. Both kinds of view are recycled through
 * view holders stored in the view tag. The selection is only read when a child row is bound, so a
 * new selection appears once the rows are redrawn.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.util.Calendar;
import java.util.List;

public class TimePickerAdaptor extends BaseExpandableListAdapter {

    private final static String TAG = "TimePickerAdaptor";
    /**
     * Null until set; while it is null, child rows leave the tick's visibility untouched.
     */
    private TimePickerItem selectedTimePickerItem;

    public enum TimePickerItemType {
        TYPE_HEADER,
        TYPE_ITEM
    }

    /**
     * Fields shared by headers and items; each subclass constructor fixes timePickerItemType.
     */
    public static class TimePickerBaseItem {
        public TimePickerItemType timePickerItemType;
        public String itemTitle;
        public Calendar itemDate;
    }

    public static class TimePickerHeaderItem extends TimePickerBaseItem {
        public List<TimePickerItem> timePickerItems;

        public TimePickerHeaderItem() {
            this.timePickerItemType = TimePickerItemType.TYPE_HEADER;
        }
    }

    public static class TimePickerItem extends TimePickerBaseItem {

        public java.lang.Boolean isValid;
        public String displayTitle;


        public TimePickerItem() {
            this.timePickerItemType = TimePickerItemType.TYPE_ITEM;

        }

        /**
         * Two items are equal only when this item has a date and both dates are equal. Titles and
         * validity are ignored, and an item with no date equals nothing, not even itself.
         */
        @Override
        public boolean equals(Object o) {
            if((itemDate != null) && (o != null) && (o instanceof TimePickerItem)) {
                TimePickerItem opt = (TimePickerItem) o;
                if (itemDate.equals(opt.itemDate)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Holds the looked-up views of a row so a recycled row skips findViewById. Headers add the
     * wrapper frame, whose margins change from group to group.
     */
    public class ViewHolder {
        TextView textView;
        public ImageView imageView;
    }

    public class HeaderViewHolder extends ViewHolder {
        public FrameLayout wrapperFrameLayout;
    }


    private Context context;
    private List<TimePickerHeaderItem> timePickerHeaderItems;
    private LayoutInflater layoutInflater;

    /**
     * The inflater is taken once from the context and used for every row.
     */
    public TimePickerAdaptor(Context context, List<TimePickerHeaderItem> timePickerHeaderItems) {
        this.context = context;
        this.timePickerHeaderItems = timePickerHeaderItems;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedTimePickerItem(TimePickerItem option) {
        this.selectedTimePickerItem = option;
    }

    @Override
    public int getGroupCount() {
        return timePickerHeaderItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes every header carries a non-null item list.
        return timePickerHeaderItems.get(groupPosition).timePickerItems.size();
    }

    @Override
    public TimePickerHeaderItem getGroup(int groupPosition) {
        return timePickerHeaderItems.get(groupPosition);
    }

    @Override
    public TimePickerItem getChild(int groupPosition, int childPosition) {
        return timePickerHeaderItems.get(groupPosition).timePickerItems.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds reports false, so ids don't follow items when
        // the lists change.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HeaderViewHolder viewHolder = null;

        // A new header view is inflated and its views cached in the tag only when no recycled view
        // is given; otherwise the cached holder is read back.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.time_picker_header, null);

            viewHolder = new HeaderViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.time_picker_adaptor_header_text_view);
            CommonUtils.setTextViewStyle(context, viewHolder.textView, TextViewUtils.TextViewTypes.TAB_BUTTON);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.time_picker_adaptor_header_indicator);
            viewHolder.wrapperFrameLayout = (FrameLayout) convertView.findViewById(R.id.time_picker_adaptor_header_linear_layout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }

        viewHolder.textView.setText(getGroup(groupPosition).itemTitle);
        // Shows minus when the group is expanded and plus when it is collapsed.
        viewHolder.imageView.setImageResource((isExpanded ? R.drawable.ic_indicator_minus : R.drawable.ic_indicator_plus));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first group has only a 5 dp bottom margin; every later group gets 5 dp above and
        // below.
        if (groupPosition == 0) {
            layoutParams.setMargins(0, 0, 0, CommonUtils.dpToPx(5, context));
        } else {
            layoutParams.setMargins(0, CommonUtils.dpToPx(5, context), 0, CommonUtils.dpToPx(5, context));
        }

        viewHolder.wrapperFrameLayout.setLayoutParams(layoutParams);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.time_picker_section_item, null);

            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.time_picker_adaptor_item_text_view);
            CommonUtils.setTextViewStyle(context, viewHolder.textView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.time_picker_adaptor_item_time_tick_image_view);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TimePickerItem option = getChild(groupPosition, childPosition);
        viewHolder.textView.setText(option.itemTitle);

        if (selectedTimePickerItem != null) {
            // The tick shows when both dates are set and equal and the titles match ignoring case.
            // If the selection has no date, a case-insensitive title match alone is enough. In
            // every other case the tick is hidden but keeps its space.
            if ((selectedTimePickerItem.itemDate != null) && (option.itemDate != null)
                    && (selectedTimePickerItem.itemTitle != null)
                    && (option.itemDate.equals(selectedTimePickerItem.itemDate))
                    && (option.itemTitle.equalsIgnoreCase(selectedTimePickerItem.itemTitle))) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
            } else if ((selectedTimePickerItem.itemDate == null) && (selectedTimePickerItem.itemTitle != null)
                    && (option.itemTitle.equalsIgnoreCase(selectedTimePickerItem.itemTitle))) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageView.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected.
        return true;
    }
}
