/*
 * Single label/value row for order history, inflated from its own layout, with the value shown as
 * a price prefixed by a dollar sign unless the caller turns that off.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

public class CustomOrderHistoryTwoColTableRow extends LinearLayout {

	TextView label,value;
	Context context;
	boolean shouldShowPriceMark = true;
		
	public CustomOrderHistoryTwoColTableRow(Context context) {

		super(context);
		this.context = context;	
		LayoutInflater.from(context).inflate(R.layout.custom_order_history_two_col_table_row, this);
		initView();
	}
	
	private void initView(){
		
		label = (TextView)findViewById(R.id.label);
		// Brands with the FlyPie UI flag get the past-order header style on the label; all other
		// brands get the label style.
		if(!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled())
			CommonUtils.setTextViewStyle(context, label, TextViewUtils.TextViewTypes.LABELS);
		else
			CommonUtils.setTextViewStyle(context, label, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER);
		value = (TextView)findViewById(R.id.value);
		CommonUtils.setTextViewStyle(context, value, TextViewUtils.TextViewTypes.PRICE);
	}
	
	/**
	 * With the price mark on, ("Tax", "1.20") shows Tax and $1.20.
	 */
	public void addRow(String labelString, String valueString){

		label.setText(labelString);

		if(shouldShowPriceMark)
			value.setText("$"+valueString);
		else
			value.setText(valueString);

	}

	/**
	 * Only affects later addRow calls, so call it before addRow; text already set keeps its "$".
	 */
	public void hidePriceMark(){
		shouldShowPriceMark = false;

	}
	
}
