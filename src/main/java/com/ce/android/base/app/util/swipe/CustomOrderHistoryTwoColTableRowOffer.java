/*
 * Builds a two-column row view that inflates its own layout into itself, styles a label and a
 * price text, and shows an amount as a deduction.
 */
package com.ce.android.base.app.util.swipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

public class CustomOrderHistoryTwoColTableRowOffer extends LinearLayout {

	Context context;

	TextView label;
	TextView value;

	public CustomOrderHistoryTwoColTableRowOffer(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.custom_order_history_two_col_table_row_offer,
				this);
		// initView must run after inflation, because findViewById only finds the label and value
		// views once the layout has been added to this LinearLayout.
		initView();

	}

	private void initView() {
		label = (TextView) findViewById(R.id.label);
		CommonUtils.setTextViewStyle(context, label, TextViewUtils.TextViewTypes.LABELS);

		value = (TextView) findViewById(R.id.value);
		CommonUtils.setTextViewStyle(context, value, TextViewUtils.TextViewTypes.PRICE);

	}

	public void addRow(String valueLabel, String valueAmount) {

		label.setText(valueLabel);

		// Prefixes the amount with a minus and dollar sign, so "5.00" shows as "-$5.00"; the
		// amount is not formatted or checked here.
		value.setText("-$" + valueAmount);

	}
}
