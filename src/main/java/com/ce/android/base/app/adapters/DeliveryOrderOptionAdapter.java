/*
 * Shows order options as rows, each with a formatted name and a tick icon. The selected flag is
 * stored on each OrderOptionsKeys item. When a row is bound and its item is selected, the row's
 * position goes into selectedId. A tap clears the flag at that position, sets it on the tapped
 * item, redraws the whole list and then reports the tapped position to IPickupMethodSelection.
 */
package com.ce.android.base.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.interfaces.IPickupMethodSelection;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.stores.OrderOptionsKeys;
import com.facebook.FacebookSdk;

import java.util.List;

/**
 * This Adapter is responsible for user interaction of delivery option
 */
public class DeliveryOrderOptionAdapter extends RecyclerView.Adapter<DeliveryOrderOptionAdapter.ViewHolder> {
    private final List<OrderOptionsKeys> optionsKeyList;
    private final IPickupMethodSelection iSelection;
    /**
     * Position of the last bound row whose item was selected. It stays 0 until such a row is
     * bound, so a first tap clears index 0.
     */
    private int selectedId;

    public DeliveryOrderOptionAdapter(List<OrderOptionsKeys> optionsKeyList, IPickupMethodSelection iSelection) {
        this.optionsKeyList = optionsKeyList;
        this.iSelection = iSelection;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pickup_method_item, parent, false);

        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull  ViewHolder holder, int position) {
        final OrderOptionsKeys orderOptions = optionsKeyList.get(position);
        holder.txtMethodName.setText(CommonUtils.getFormattedText(orderOptions.getOptionName()));
        if (orderOptions.isSelected()) {
            // Recorded so itemClickEvent knows which item to clear; only rows that are actually
            // bound update it.
            selectedId = position;
            holder.imgSelection.setImageResource(R.drawable.round_tick_checked);
        } else {

            holder.imgSelection.setImageResource(R.drawable.round_tick_uncheck);
        }
        // The lambda keeps this bind's position. The notifyDataSetChanged call after a tap rebinds
        // every row and so renews it.
        holder.itemView.setOnClickListener(view -> itemClickEvent(position));
    }

    private void itemClickEvent(int position) {
        // Example: selectedId is 2 and row 4 is tapped; item 2 is cleared, item 4 is set, and the
        // rebind moves selectedId to 4. Tapping the selected row again skips the change.
        if (selectedId != position || !optionsKeyList.get(position).isSelected()) {
            optionsKeyList.get(selectedId).setSelected(false);
            optionsKeyList.get(position).setSelected(true);
            notifyDataSetChanged();
        }
        // Runs on every tap, whether or not the selection moved.
        iSelection.onClickAction(position);
    }

    @Override
    public int getItemCount() {
        return optionsKeyList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtMethodName;
        public ImageView imgSelection;

        public ViewHolder(View itemView) {
            super(itemView);
            txtMethodName = itemView.findViewById(R.id.txt_pickup_method_name);
            imgSelection = itemView.findViewById(R.id.img_pickup_method_selection);
            // The style uses the application context taken from FacebookSdk, not the parent's
            // context.
            CommonUtils.setTextViewStyle(FacebookSdk.getApplicationContext(), txtMethodName, TextViewUtils.TextViewTypes.ORDER_SCREEN_PICKUP_LOCATION);
        }
    }
}
