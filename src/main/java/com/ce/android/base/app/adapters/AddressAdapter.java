package com.ce.android.base.app.adapters;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.Address;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

    private List<Address> addressesList;
    private final AddressActionsListener actionsListener;

    // Provide a suitable constructor (depends on the kind of dataset)
    public AddressAdapter(List<Address> addressesList, AddressActionsListener actionsListener) {
        this.addressesList = addressesList;
        this.actionsListener=actionsListener;
    }

    public void updateAdapterView(List<Address> addressesList) {
        this.addressesList=addressesList;
        this.notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AddressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_item, parent, false);
        return new AddressAdapter.ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(AddressAdapter.ViewHolder holder, int position) {

        final Address address =addressesList.get(position);
        holder.txtAddrTitle.setText(address.getAddressAlias());
        holder.txtAddrFull.setText(getFullAddress(address));

        holder.layoutFullAddress.setOnClickListener(v -> actionsListener.editAddress(address,position));

        holder.btnDelete.setOnClickListener(v-> actionsListener.deleteAddress(address.getAddressId(),position));

    }

    private String getFullAddress(Address address) {
        return address.getStreet1()+(address.getStreet2()!=null?" "+address.getStreet2():"")+", "+address.getCity()+", "+address.getCountry()+(address.getAptSuite()!=null?", "+ address.getAptSuite():"");
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return addressesList.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout layoutFullAddress;
        public TextView txtAddrTitle;
        public TextView txtAddrFull;
        public MaterialButton btnDelete ;

        public ViewHolder(View v) {
            super(v);

            layoutFullAddress = (LinearLayout) v.findViewById(R.id.layout_full_address);
            txtAddrTitle = (TextView) v.findViewById(R.id.txt_address_title);
            txtAddrFull = (TextView) v.findViewById(R.id.txt_address_full);
            btnDelete = (MaterialButton) v.findViewById(R.id.btn_address_delete);
            btnDelete.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

            CommonUtils.setTextViewStyle(v.getContext(), txtAddrTitle, TextViewUtils.TextViewTypes.SETTINGS_ADDRESSES_TITLE);
            CommonUtils.setTextViewStyle(v.getContext(), txtAddrFull, TextViewUtils.TextViewTypes.SETTINGS_ADDRESSES_DETAILS);
            CommonUtils.setTextViewStyle(v.getContext(), btnDelete, TextViewUtils.TextViewTypes.SETTINGS_ADDRESSES_DELETE_BTN);

        }
    }

    public interface AddressActionsListener {
        void editAddress(Address address, int position);
        void deleteAddress(String addressId, int position);
    }
}
