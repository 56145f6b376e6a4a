package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOptionInfo implements Parcelable {

	private String optionName;
	private String optionTitle;
	private String information;

	public OrderOptionInfo() {
	}

	protected OrderOptionInfo(Parcel in) {
		optionName = in.readString();
		optionTitle = in.readString();
		information = in.readString();
	}

	public String getOptionName() {
		return optionName;
	}

	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionTitle() {
		return optionTitle;
	}

	public void setOptionTitle(String optionTitle) {
		this.optionTitle = optionTitle;
	}

	public String getInformation() {
		return information;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(optionName);
		dest.writeString(optionTitle);
		dest.writeString(information);
	}

	public static final Creator<OrderOptionInfo> CREATOR = new Creator<OrderOptionInfo>() {
		@Override
		public OrderOptionInfo createFromParcel(Parcel in) {
			return new OrderOptionInfo(in);
		}

		@Override
		public OrderOptionInfo[] newArray(int size) {
			return new OrderOptionInfo[size];
		}
	};
}
