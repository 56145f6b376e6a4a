/*
 * Groups the charges on an order with three integer subtotals: taxable, non-taxable and total. The
 * totals are stored as given; nothing here sums the charge list or checks that taxable plus
 * non-taxable equals the total. Parcel data is the three ints followed by the typed charge list,
 * read back in that order.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Model charges corresponding to an order
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChargeSummary implements Parcelable {
	private int taxableCharges;
	private int nonTaxableCharges;
	private int totalCharges;
	/**
	 * Each Charge is written and rebuilt by Charge's own Parcelable code, through writeTypedList
	 * and Charge.CREATOR.
	 */
	private List<Charge> charges;

	public ChargeSummary() {

	}

	protected ChargeSummary(Parcel in) {
		taxableCharges = in.readInt();
		nonTaxableCharges = in.readInt();
		totalCharges = in.readInt();
		// Read after the three ints because writeToParcel puts the list last. A null list that was
		// written out reads back as null.
		charges = in.createTypedArrayList(Charge.CREATOR);
	}

	public int getTaxableCharges() {
		return taxableCharges;
	}

	public void setTaxableCharges(int taxableCharges) {
		this.taxableCharges = taxableCharges;
	}

	public int getNonTaxableCharges() {
		return nonTaxableCharges;
	}

	public void setNonTaxableCharges(int nonTaxableCharges) {
		this.nonTaxableCharges = nonTaxableCharges;
	}

	public int getTotalCharges() {
		return totalCharges;
	}

	public void setTotalCharges(int totalCharges) {
		this.totalCharges = totalCharges;
	}

	public List<Charge> getCharges() {
		return charges;
	}

	public void setCharges(List<Charge> charges) {
		this.charges = charges;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(taxableCharges);
		dest.writeInt(nonTaxableCharges);
		dest.writeInt(totalCharges);
		dest.writeTypedList(charges);
	}

	public static final Parcelable.Creator<ChargeSummary> CREATOR = new Parcelable.Creator<ChargeSummary>() {

		@Override
		public ChargeSummary createFromParcel(Parcel source) {
			return new ChargeSummary(source);
		}

		@Override
		public ChargeSummary[] newArray(int size) {
			return new ChargeSummary[size];
		}
	};
}
