/*
 * Inflates a two-column row layout into this LinearLayout and styles its label and value TextViews
 * according to brand flags read from the application instance. addRow then fills both columns. The
 * value gets a "$" prefix unless hidePriceMark was called. addRow reads that flag each time it
 * runs, so hidePriceMark must be called before addRow to take effect.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

//custom view/component which displays a two column row (label and value)
public class CustomTwoColTableRow extends LinearLayout {

    TextView label, value;
    Context context;
    /**
     * Set to true in the constructor. Only hidePriceMark clears it, and nothing sets it back.
     */
    boolean shouldShowPriceMark;
    public CustomTwoColTableRow(Context context) {
        super(context);
        this.context = context;
        this.shouldShowPriceMark = true;
        // The layout must be inflated before initView, because findViewById only finds label and
        // value once the layout is attached to this view.
        LayoutInflater.from(context).inflate(R.layout.custom_two_col_table_row, this);
        initView();
    }

    private void initView() {
        label = (TextView) findViewById(R.id.label);

        if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
            CommonUtils.setTextViewStyle(context, label, TextViewUtils.TextViewTypes.LABELS);
        } else {
            CommonUtils.setTextViewStyle(context, label, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER);
        }

        value = (TextView) findViewById(R.id.value);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTitleFontUsedForCheckOutPriceFont()) {
            // brands that use the title font for prices
            CommonUtils.setTextViewStyle(context, value, TextViewUtils.TextViewTypes.TITLE);

        } else {
            // default price font
            CommonUtils.setTextViewStyle(context, value, TextViewUtils.TextViewTypes.PRICE);
        }
    }

    public void addRow(String name, String val) {
        /*order summary labels in lower case when the brand enables it*/
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderSummaryLabelsLowerCaseEnabled()) {
            // name must be non-null. toLowerCase uses the default locale.
            label.setText(name.toLowerCase());
        } else {
            label.setText(name);
        }
        if (shouldShowPriceMark) {
            // val is not formatted. For example, "4.50" shows as "$4.50", and a null val becomes
            // "$null" through string concatenation.
            value.setText("$" + val);
        } else {
            value.setText(val);
        }
    }

    public void hidePriceMark() {
        this.shouldShowPriceMark = false;
    }
}
