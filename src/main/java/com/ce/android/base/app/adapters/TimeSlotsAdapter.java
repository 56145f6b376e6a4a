/*
 * Binds the time slots of one TimePickerAdaptor.TimePickerHeaderItem into RecyclerView rows,
 * showing each slot's title, an overlay for slots that are not valid, and a tick icon for the
 * chosen slot. A tap stores the tapped item as selectedTimePickerItem, calls notifyDataSetChanged
 * so every row rebinds and re-evaluates its tick, and then hands the item to the
 * TimeSlotsListener. The selection lives only in this adapter, and onBindViewHolder compares each
 * row against it by date and title.
 */
package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

public class TimeSlotsAdapter extends RecyclerView.Adapter<TimeSlotsAdapter.ViewHolder> {

    private final TimePickerAdaptor.TimePickerHeaderItem timePickerHeaderItem;
    private final TimeSlotsListener timeSlotsListener;
    /**
     * Last chosen slot, null until a tap or an outside call to setSelectedTimePickerItem; while it
     * is null, onBindViewHolder never touches the tick, so a row keeps whatever icon its layout or
     * recycled holder last had.
     */
    private TimePickerAdaptor.TimePickerItem selectedTimePickerItem;
    private Activity activity;

    public TimeSlotsAdapter(Activity activity, TimePickerAdaptor.TimePickerHeaderItem timePickerHeaderItem,
                            TimeSlotsListener timeSlotsListener) {
        this.activity = activity;
        this.timePickerHeaderItem = timePickerHeaderItem;
        this.timeSlotsListener = timeSlotsListener;

    }


    @NonNull
    @Override
    public TimeSlotsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_time_slot_item,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Items are read from the header item's list on every bind, the same list getItemCount
        // sizes, so both stay consistent only if that list is not changed without a notify call.
        final TimePickerAdaptor.TimePickerItem timePickerItem = timePickerHeaderItem.timePickerItems.get(position);
        CommonUtils.setTextViewStyle(activity, holder.txtTimeSlot,
                TextViewUtils.TextViewTypes.TIME_PICKER_CELL_ITEM);
        holder.txtTimeSlot.setText(CommonUtils.getFormattedText(timePickerItem.itemTitle));
        // The overlay is hidden explicitly for valid slots because a recycled holder may still
        // show it from an invalid slot.
        if (timePickerItem.isValid) {
            holder.noneAvailableTimeLayout.setVisibility(View.GONE);
        } else {
            holder.noneAvailableTimeLayout.setVisibility(View.VISIBLE);
        }
        // The lambda captures the bind-time position; when no listener is set a tap does nothing
        // at all, not even selecting. setSelectedTimePickerItem schedules a rebind of all rows,
        // and the direct tick call marks this row at once.
        holder.itemView.setOnClickListener(view -> {
            TimePickerAdaptor.TimePickerItem item = timePickerHeaderItem.timePickerItems.get(position);
            if (timeSlotsListener != null) {
                setSelectedTimePickerItem(item);
                timeSlotsListener.onTimeSelection(item);
                visibilitySelectedTickIcon(holder, true);
            }
        });

        // With a dated selection, a row matches only if its date is equal and its title matches
        // ignoring case; with an undated selection, the title alone decides. For example, an
        // undated selection titled "12:30 PM" ticks every "12:30 pm" row on any date, while a
        // dated selection unticks rows whose date is null.
        if (null != selectedTimePickerItem) {
            // Checking if current index of recyclerview is same as selected one
            // then set it as selected
            if (null != selectedTimePickerItem.itemDate &&
                    null != timePickerItem.itemDate &&
                    null != selectedTimePickerItem.itemTitle &&
                    timePickerItem.itemDate.equals(selectedTimePickerItem.itemDate) &&
                    timePickerItem.itemTitle.equalsIgnoreCase(selectedTimePickerItem.itemTitle)) {
                visibilitySelectedTickIcon(holder, true);
            } else if (null == selectedTimePickerItem.itemDate &&
                    null != selectedTimePickerItem.itemTitle &&
                    timePickerItem.itemTitle.equalsIgnoreCase(selectedTimePickerItem.itemTitle)) {
                visibilitySelectedTickIcon(holder, true);
            } else {
                visibilitySelectedTickIcon(holder, false);
            }
        }
    }


    /**
     * Public so the owner can preselect a slot; every bound row is redrawn, and passing null
     * leaves every tick as last drawn.
     */
    public void setSelectedTimePickerItem(TimePickerAdaptor.TimePickerItem selectedTimePickerItem) {
        this.selectedTimePickerItem = selectedTimePickerItem;
        this.notifyDataSetChanged();
    }

    /**
     * Swaps the drawable instead of hiding the view, so an icon is shown in both states.
     */
    private void visibilitySelectedTickIcon(ViewHolder viewHolder, boolean isCurrentSelected) {
        if (isCurrentSelected) {
            viewHolder.tickImage.setImageResource(R.drawable.round_tick_checked);
        } else {
            viewHolder.tickImage.setImageResource(R.drawable.round_tick_uncheck);
        }
    }

    @Override
    public int getItemCount() {
        return timePickerHeaderItem.timePickerItems.size();
    }

    public interface TimeSlotsListener {
        void onTimeSelection(TimePickerAdaptor.TimePickerItem timePickerItem);
    }

    /**
     * Looks up the three child views once per inflated row so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout noneAvailableTimeLayout;
        private final TextView txtTimeSlot;
        private final ImageView tickImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            noneAvailableTimeLayout = itemView.findViewById(R.id.none_available_time_layout);
            txtTimeSlot = itemView.findViewById(R.id.txt_time_slot);
            tickImage = itemView.findViewById(R.id.img_time_selection);
        }

    }
}
