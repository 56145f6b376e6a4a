/*
 * Builds a two-column offer row like the order history row, but picks the value's text style from
 * the current brand settings.
 */
package com.ce.android.base.app.util.swipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

public class CustomTwoColTableRowOffer extends LinearLayout {

	Context context;

	TextView label;
	TextView value;

	public CustomTwoColTableRowOffer(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.custom_two_col_table_row_offer, this);
		initView();

	}

	private void initView() {
		label = (TextView) findViewById(R.id.label);
		CommonUtils.setTextViewStyle(context, label, TextViewUtils.TextViewTypes.LABELS);

		value = (TextView) findViewById(R.id.value);
		
		// The brand is read once, at construction: TITLE style is used when the flag is set,
		// otherwise PRICE, so a later brand change does not restyle rows already built.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.isTitleFontUsedForCheckOutPriceFont()) {
			
			CommonUtils.setTextViewStyle(context, value, TextViewUtils.TextViewTypes.TITLE);
		} else {
			
			CommonUtils.setTextViewStyle(context, value, TextViewUtils.TextViewTypes.PRICE);
		}
	}

	public void addRow(String valueLabel, String valueAmount) {

		label.setText(valueLabel);

		// Shows the amount as a negative dollar value, so "2.50" becomes "-$2.50"; calling addRow
		// again replaces the earlier text instead of adding another row.
		value.setText("-$" + valueAmount);

	}

}
