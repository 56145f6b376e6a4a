/*
 * Adapts a list of strings for a spinner, inflating one layout for the closed view and another for
 * the drop-down rows. Each row's text view gets the TITLE style when the application brand has the
 * FlyPie UI enabled, and the EDIT_TEXT style otherwise.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.util.List;

public class SpinnerAdaptor extends ArrayAdapter<String> {

    private Context context;
    private List<String> values;
    private LayoutInflater inflater;

    public SpinnerAdaptor(Context context, int resource, List<String> values) {
        super(context, resource, values);
        this.context = context;
        this.values = values;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Counts the list passed to the constructor, the same one handed to the superclass.
        return values.size();
    }


    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // The passed view is ignored and a new drop-down row is inflated each time. The brand flag
        // is read from the application instance on every call.
        view = inflater.inflate(R.layout.spinner_dropdown_item, null);
        TextView tv = (TextView) view.findViewById(R.id.value);
        tv.setText(values.get(position));
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
            CommonUtils.setTextViewStyle(context, tv, TextViewUtils.TextViewTypes.TITLE);
        } else {
            CommonUtils.setTextViewStyle(context, tv, TextViewUtils.TextViewTypes.EDIT_TEXT);
        }
        return view;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = inflater.inflate(R.layout.spinner_item, null);
        TextView tv = (TextView) view.findViewById(R.id.value);
        // Uses the same styling rule as the drop-down rows, so the closed spinner matches its
        // list.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
            CommonUtils.setTextViewStyle(context, tv, TextViewUtils.TextViewTypes.TITLE);
        } else {
            CommonUtils.setTextViewStyle(context, tv, TextViewUtils.TextViewTypes.EDIT_TEXT);
        }
        tv.setText(values.get(position));
        return view;
    }

}
