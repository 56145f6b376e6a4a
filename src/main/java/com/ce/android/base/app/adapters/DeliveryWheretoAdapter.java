/*
 * Shows delivery addresses as rows, each with a formatted address line and a tick icon; each
 * AddressOption carries its own selected flag. When a row is bound and its address is selected,
 * the row's position goes into selectedId. When itemClickEvent's rule allows it, a tap clears the
 * flag at that position, selects the tapped address, redraws the list and reports the position to
 * IPickupMethodSelection.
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
import com.ce.sdk.domain.addresses.AddressOption;
import com.facebook.FacebookSdk;

import java.util.List;

/**
 * This Adapter is responsible for user interaction of delivery option Where to deliver address
 */
public class DeliveryWheretoAdapter extends RecyclerView.Adapter<DeliveryWheretoAdapter.ViewHolder> {
    private final List<AddressOption> addressList;
    private final IPickupMethodSelection iSelcton;
    /**
     * Last bound position whose address was selected; it stays 0 until such a row is bound.
     */
    private int selectedId;

    public DeliveryWheretoAdapter(List<AddressOption> addressList, IPickupMethodSelection iSelcton) {
        this.addressList = addressList;
        this.iSelcton = iSelcton;
    }

    @NonNull
    @Override
    public DeliveryWheretoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pickup_method_item, parent, false);
        return new DeliveryWheretoAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull DeliveryWheretoAdapter.ViewHolder holder, int position) {
        final AddressOption addressOption = addressList.get(position);
        holder.txtMethodName.setText(CommonUtils.getFormattedText(addressOption.getAddressLine()));
        if (addressOption.isSelected()) {
            // Only bound rows update this, so itemClickEvent clears this remembered position
            // rather than searching the list for the selected item.
            selectedId = position;
            holder.imgSelection.setImageResource(R.drawable.round_tick_checked);
        } else {
            holder.imgSelection.setImageResource(R.drawable.round_tick_uncheck);
        }
        // The position is taken at bind time and renewed when notifyDataSetChanged rebinds the
        // rows.
        holder.itemView.setOnClickListener(view -> itemClickEvent(position));
    }

    private void itemClickEvent(int position) {
        // A tap on the already-selected row does nothing, not even the callback, except at index
        // 0. With selectedId 0, tapping row 0 clears item 0, sets it again, redraws and reports 0.
        // With selectedId 3, tapping row 3 is ignored, while tapping row 5 moves the flag to 5.
        if ((selectedId != position) || selectedId == 0) {
            addressList.get(selectedId).setSelected(false);
            addressList.get(position).setSelected(true);
            notifyDataSetChanged();
            // Fires only when the condition above let the selection change run.
            iSelcton.onClickAction(position);
        }
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtMethodName;
        public ImageView imgSelection;

        public ViewHolder(View itemView) {
            super(itemView);
            txtMethodName = itemView.findViewById(R.id.txt_pickup_method_name);
            imgSelection = itemView.findViewById(R.id.img_pickup_method_selection);
            CommonUtils.setTextViewStyle(FacebookSdk.getApplicationContext(), txtMethodName, TextViewUtils.TextViewTypes.ORDER_SCREEN_PICKUP_LOCATION);
        }
    }
}
