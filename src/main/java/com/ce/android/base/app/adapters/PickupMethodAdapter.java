/*
 * Shows order methods as selectable rows in a RecyclerView, ticking each row according to the
 * method's own selected flag. Binding reads that flag and remembers the ticked index in
 * selectedId. A click on another row moves the flag from the remembered index to the tapped one,
 * rebinds every row, and then reports the tapped position to the IPickupMethodSelection callback.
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
import com.ce.sdk.domain.stores.OrderMethods;
import com.facebook.FacebookSdk;

import java.util.List;

public class PickupMethodAdapter extends RecyclerView.Adapter<PickupMethodAdapter.ViewHolder> {

    private final List<OrderMethods> orderMethodsList;
    private final IPickupMethodSelection iSelcton;
    /**
     * Index of the ticked row, learned while binding. It stays 0 until a row with the flag set is
     * bound, so a click before then clears the flag on row 0.
     */
    private int selectedId;


    public PickupMethodAdapter(List<OrderMethods> orderMethodsList, IPickupMethodSelection iSelcton) {
        this.orderMethodsList = orderMethodsList;
        this.iSelcton = iSelcton;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pickup_method_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        OrderMethods orderMethods = orderMethodsList.get(position);
        holder.txtMethodName.setText(CommonUtils.getFormattedText(orderMethods.getOptionName().toUpperCase()));
        if (orderMethods.isSelected()) {
            this.selectedId = position;
            holder.imgSelection.setImageResource(R.drawable.round_tick_checked);
        } else {
            holder.imgSelection.setImageResource(R.drawable.round_tick_uncheck);
        }
        // The listener captures the position at bind time; it stays correct because every
        // selection change rebinds all rows.
        holder.itemView.setOnClickListener(view -> itemClickEvent(position));
    }

    private void itemClickEvent(int position) {
        // Tapping the row that is already ticked changes nothing and does not call back.
        if (selectedId != position) {
            orderMethodsList.get(selectedId).setSelected(false);
            orderMethodsList.get(position).setSelected(true);
            notifyDataSetChanged();
            iSelcton.onClickAction(position);

        }
    }

    @Override
    public int getItemCount() {
        return orderMethodsList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtMethodName;
        public ImageView imgSelection;

        public ViewHolder(View itmView) {
            super(itmView);

            txtMethodName = itmView.findViewById(R.id.txt_pickup_method_name);
            imgSelection = itmView.findViewById(R.id.img_pickup_method_selection);

            // Styling uses the application context obtained from FacebookSdk rather than the item
            // view's own context.
            CommonUtils.setTextViewStyle(FacebookSdk.getApplicationContext(), txtMethodName, TextViewUtils.TextViewTypes.ORDER_SCREEN_PICKUP_LOCATION);
        }
    }
}
