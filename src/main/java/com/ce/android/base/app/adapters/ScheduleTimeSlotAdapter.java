/*
 * Lists the pickup or delivery time slots for one date, marks the chosen slot with a tick, and
 * reports taps through TimeSlotsListener. Each slot's time is appended to the current date string,
 * parsed into a Calendar and shown as a 12-hour time. The exception is the first row on today's
 * date when ASAP is available, which shows the slot's raw text. Selection is a position plus the
 * date it was made on, so the tick appears only while that same date is displayed. updateListData
 * swaps in another date's slots and redraws the whole list.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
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
import com.ce.sdk.domain.order.TimeSlot;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class ScheduleTimeSlotAdapter
        extends RecyclerView.Adapter<ScheduleTimeSlotAdapter.ViewHolder> {

    private final Context context;
    /**
     * Today's date in yyyy-MM-dd, worked out once when the adapter is built and never refreshed.
     */
    private String todayDateStringValue = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
    private ArrayList<TimeSlot> data;
    private String date;
    /**
     * Index of the chosen slot; it counts only while date equals selectedDate.
     */
    private int selectedPosition;
    private String selectedDate;
    /**
     * Unboxed in onBindViewHolder, so it must not be null.
     */
    private Boolean isAsapAvailable;
    private TimeSlotsListener timeSlotsListener;

    public ScheduleTimeSlotAdapter(
            Context context, String date, ArrayList<TimeSlot> list, int position, String selectedDate, Boolean isAsapAvailable) {
        this.context = context;
        this.data = list;
        this.date = date;
        this.selectedPosition = position;
        this.selectedDate = selectedDate;
        this.isAsapAvailable = isAsapAvailable;
    }


    public void setTimeSlotsListener(TimeSlotsListener timeSlotsListener) {
        this.timeSlotsListener = timeSlotsListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_time_slot_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScheduleTimeSlotAdapter.ViewHolder holder, int position) {
        TimeSlot slot = data.get(position);

        CommonUtils.setTextViewStyle(context, holder.txtTimeSlot, TextViewUtils.TextViewTypes.TIME_PICKER_CELL_ITEM);
        // The ASAP row on today's date shows the slot's text unparsed; every other row is parsed
        // and reformatted.
        if ((isAsapAvailable && position == 0) && (this.date.equals(todayDateStringValue))) {
            holder.txtTimeSlot.setText(CommonUtils.getFormattedText(slot.getTime()));
        } else {
            // Expects date as yyyy-MM-dd and slot time as HH:mm:ss; e.g. time "14:30:00" is shown
            // as 2:30 followed by the locale's PM marker.
            Calendar calendar = getDate(this.date + "T" + slot.getTime());
            holder.txtTimeSlot.setText(CommonUtils.getFormattedText(getFormattedTime(calendar)));

        }
        if (!slot.getValid()) {
            holder.noneAvailableTimeLayout.setVisibility(View.VISIBLE);
        } else {
            holder.noneAvailableTimeLayout.setVisibility(View.GONE);
        }
        // Comparing dates as well keeps a selection on one date from ticking the same index on
        // another date.
        if (selectedPosition == position && this.date.equals(selectedDate)) {
            visibilitySelectedTickIcon(holder, true);
        } else {
            visibilitySelectedTickIcon(holder, false);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    private void visibilitySelectedTickIcon(ViewHolder holder, boolean isSelection) {
        if (isSelection) {
            holder.tickImage.setImageResource(R.drawable.round_tick_checked);
        } else {
            holder.tickImage.setImageResource(R.drawable.round_tick_uncheck);
        }
    }

    /**
     * selectedDate is left unchanged, so a position passed for a new date shows as ticked only if
     * that date was the one selected.
     */
    public void updateListData(String date, ArrayList<TimeSlot> timeSlots, int position, Boolean isAsapAvailable) {
        this.data = timeSlots;
        this.date = date;
        this.selectedPosition = position;
        this.isAsapAvailable = isAsapAvailable;
        notifyDataSetChanged();

    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private final FrameLayout noneAvailableTimeLayout;
        private final TextView txtTimeSlot;
        private final ImageView tickImage;

        public ViewHolder(View view) {
            super(view);

            noneAvailableTimeLayout = view.findViewById(R.id.none_available_time_layout);
            txtTimeSlot = view.findViewById(R.id.txt_time_slot);
            tickImage = view.findViewById(R.id.img_time_selection);

            onItemClick();

        }


        private void onItemClick() {


            // The listener must be set before any tap, or this throws a NullPointerException.
            itemView.setOnClickListener(view -> {

                // getLayoutPosition gives the row's current place in the list, which then indexes
                // data for the slot time.
                selectedPosition = getLayoutPosition();
                ScheduleTimeSlotAdapter.this.selectedDate = date;
                Calendar calendar = getDate(date + "T" + data.get(selectedPosition).getTime());
                timeSlotsListener.onTimeSelection(calendar, selectedPosition);

                // A full refresh moves the tick from the old row to the new one.
                notifyDataSetChanged();
            });


        }

    }


    /**
     * The pattern follows the default locale; if parsing fails, the stack trace is printed and a
     * Calendar holding the current time is returned.
     */
    public Calendar getDate(String timeSlot) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();

        try {
            Date date = format.parse(timeSlot);
            Objects.requireNonNull(date);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }


    /**
     * Formats hours 1–12 with minutes and an AM/PM marker in the default locale.
     */
    public String getFormattedTime(Calendar calendar) {
        return new SimpleDateFormat("h:mm aa", Locale.getDefault()).format(calendar.getTime());
    }


    /**
     * Gets the slot's parsed date-time and its position when a slot is tapped.
     */
    public interface TimeSlotsListener {
        void onTimeSelection(Calendar calendar, int selectedPosition);
    }

}
