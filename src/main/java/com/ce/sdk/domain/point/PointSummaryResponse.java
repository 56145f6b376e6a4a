/*
 * Holds a points summary (an original total, a remaining total and a summary time string), filled
 * from JSON by Jackson with unknown properties skipped and passed between Android components as a
 * Parcelable. The parcel layout is original points, remaining points, then the time string, which
 * is not the order the fields are declared in. The Parcel constructor must read in exactly that
 * layout.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PointSummaryResponse implements Parcelable {

	private int totalRemainingpoints;
	private String timeSummarized;
	private int totalOriginalpoints;
	
	
    /** Creates a new instance of PointSummaryResponse. */
    protected PointSummaryResponse() { }

	/**
	 * Reads in the same order writeToParcel writes. Both totals are ints, so reordering only one
	 * side would silently swap original and remaining points rather than fail.
	 */
	protected PointSummaryResponse(Parcel in) {
		this.totalOriginalpoints = in.readInt();
		this.totalRemainingpoints = in.readInt();
		this.timeSummarized = in.readString();
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire contract with the Parcel constructor. A null timeSummarized is
		// written as a null string and comes back as null.
		dest.writeInt(this.totalOriginalpoints);
		dest.writeInt(this.totalRemainingpoints);
		dest.writeString(this.timeSummarized);
	}

	/**
	 * Android uses this to rebuild instances. createFromParcel delegates to the protected Parcel
	 * constructor, and newArray only allocates an array whose slots are all null.
	 */
	public static final Parcelable.Creator<PointSummaryResponse> CREATOR = 
	new Parcelable.Creator<PointSummaryResponse>() {

		@Override
		public PointSummaryResponse createFromParcel(Parcel source) {
			return new PointSummaryResponse(source);
		}

		@Override
		public PointSummaryResponse[] newArray(int size) {
			return new PointSummaryResponse[size];
		}

	};

	/**
	 * @return the totalRemainingpoints
	 */
	public int getTotalRemainingpoints() {
		return totalRemainingpoints;
	}

	/**
	 * @param totalRemainingpoints the totalRemainingpoints to set
	 */
	public void setTotalRemainingpoints(int totalRemainingpoints) {
		this.totalRemainingpoints = totalRemainingpoints;
	}

	/**
	 * @return the timeSummarized
	 */
	public String getTimeSummarized() {
		return timeSummarized;
	}

	/**
	 * @param timeSummarized the timeSummarized to set
	 */
	public void setTimeSummarized(String timeSummarized) {
		this.timeSummarized = timeSummarized;
	}

	/**
	 * @return the totalOriginalpoints
	 */
	public int getTotalOriginalpoints() {
		return totalOriginalpoints;
	}

	/**
	 * @param totalOriginalpoints the totalOriginalpoints to set
	 */
	public void setTotalOriginalpoints(int totalOriginalpoints) {
		this.totalOriginalpoints = totalOriginalpoints;
	}

}
