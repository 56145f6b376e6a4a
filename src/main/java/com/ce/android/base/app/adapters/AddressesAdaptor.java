/*
 * Shows saved addresses as list rows, each with the address alias as a title and a one-line
 * address built in getView. Rows are read from the list passed to the constructor on every call,
 * so the adapter always reflects that list's current contents.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.Address;

import java.util.List;

public class AddressesAdaptor extends BaseAdapter
{
    private Context context=null;
    private List<Address> addressesList;
    private View rootView;

    public AddressesAdaptor(Context context, List<Address> addressesList)
    {
        this.context=context;
        this.addressesList=addressesList;
    }

    @Override
    public int getCount() {
        return addressesList.size();
    }

    @Override
    public Object getItem(int position) {
        return addressesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; the field only holds the most recently built
        // row.
        rootView = convertView;
        if (rootView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            rootView = mInflater.inflate(R.layout.my_addresses_item, null);
        }
        TextView addressTitle = (TextView) rootView.findViewById(R.id.address_title);
        TextView enterAddress = (TextView) rootView.findViewById(R.id.enter_address);
        // Styles are reapplied on every bind, so recycled rows always match.
        CommonUtils.setTextViewStyle(context, enterAddress, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(context, addressTitle, TextViewUtils.TextViewTypes.EDIT_TEXT);
        addressTitle.setText(addressesList.get(position).getAddressAlias());
        StringBuilder addressText=new StringBuilder();
        // The apartment is prefixed only when non-null and non-empty, while street2 is added
        // whenever it is non-null. For example, apt "4B", street1 "1 Main St", no street2, city
        // "Springfield" and country "US" give "4B, 1 Main St, Springfield, US".
        if (addressesList.get(position).getAptSuite() != null && !addressesList.get(position).getAptSuite().isEmpty()) {
            addressText.append(addressesList.get(position).getAptSuite());
            addressText.append(", ");
        }
        addressText.append(addressesList.get(position).getStreet1());
        if (addressesList.get(position).getStreet2() != null) {
            addressText.append(", ");
            addressText.append(addressesList.get(position).getStreet2());
        }
        addressText.append(", ");
        addressText.append(addressesList.get(position).getCity());
        addressText.append(", ");
        addressText.append(addressesList.get(position).getCountry());
        enterAddress.setText(addressText);
        return rootView;
    }
}
