/*
 * Holds four string fields for a card, each with a plain getter and setter that does no validation
 * or conversion.
 */
package com.ce.android.base.app.util.payment.moneris;

public class MonerisCard {

	/**
	 * The fields are package-private, so code in this package can read or write them directly
	 * without the setters.
	 */
	String input_data;
	String input_exp;
	String hpt_id;
	String input_cvd;

	public String getInput_data() {
		return input_data;
	}

	public void setInput_data(String input_data) {
		this.input_data = input_data;
	}

	public String getInput_exp() {
		return input_exp;
	}

	public void setInput_exp(String input_exp) {
		this.input_exp = input_exp;
	}

	public String getHpt_id() {
		return hpt_id;
	}

	public void setHpt_id(String hpt_id) {
		this.hpt_id = hpt_id;
	}

	public String getInput_cvd() {
		return input_cvd;
	}

	public void setInput_cvd(String input_cvd) {
		this.input_cvd = input_cvd;
	}

}
