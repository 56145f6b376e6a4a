/*
 * Holds an error message and a data key; only the data key has accessors.
 */
package com.ce.android.base.app.util.payment.moneris;

public class MonerisToken {

	String errorMessage;
	String dataKey;

	public String getDataKey() {
		return dataKey;
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}

}
