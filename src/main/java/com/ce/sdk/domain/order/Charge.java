/*
 * Models one charge applied to an order: an id, a name, a description, three flags for taxable,
 * gratuity and delivery, an integer amount and a separate double for display. Instances are filled
 * through setters or by Jackson, and copied across Android components as a Parcel. The Parcel
 * constructor and writeToParcel must list the eight fields in the same order.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Model a charge entity against the order
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Charge implements Parcelable {

	private String chargeId;
	private String chargeName;
	private String chargeDescription;
	private boolean taxable;
	private boolean gratuity;
	private boolean delivery;
	/**
	 * Integer charge amount, kept apart from displayChargeApplied. Nothing here converts one into
	 * the other, so each must be set on its own.
	 */
	private int chargeApplied;
	private double displayChargeApplied;
	
	public Charge() {
		
	}
	
	protected Charge(Parcel in) {
		chargeId = in.readString();
		chargeName = in.readString();
		chargeDescription = in.readString();
		// Each flag travels as a byte. writeToParcel stores 1 for true and 0 for false, and any
		// non-zero byte reads back as true.
		taxable = in.readByte() != 0;
		gratuity = in.readByte() != 0;
		delivery = in.readByte() != 0;
		chargeApplied = in.readInt();
		displayChargeApplied = in.readDouble();
	}

	public String getChargeId() {
		return chargeId;
	}

	public void setChargeId(String chargeId) {
		this.chargeId = chargeId;
	}

	public String getChargeName() {
		return chargeName;
	}

	public void setChargeName(String chargeName) {
		this.chargeName = chargeName;
	}

	public String getChargeDescription() {
		return chargeDescription;
	}

	public void setChargeDescription(String chargeDescription) {
		this.chargeDescription = chargeDescription;
	}

	public boolean isTaxable() {
		return taxable;
	}

	public void setTaxable(boolean taxable) {
		this.taxable = taxable;
	}

	public boolean isGratuity() {
		return gratuity;
	}

	public void setGratuity(boolean gratuity) {
		this.gratuity = gratuity;
	}

	public boolean isDelivery() {
		return delivery;
	}

	public void setDelivery(boolean delivery) {
		this.delivery = delivery;
	}

	public int getChargeApplied() {
		return chargeApplied;
	}

	public void setChargeApplied(int chargeApplied) {
		this.chargeApplied = chargeApplied;
	}
	
	public double getDisplayChargeApplied() {
        return displayChargeApplied;
    }

    public void setDisplayChargeApplied(double displayChargeApplied) {
        this.displayChargeApplied = displayChargeApplied;
    }

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(chargeId);
		dest.writeString(chargeName);
		dest.writeString(chargeDescription);
		// The flags are written in the order taxable, gratuity, delivery, which is the order the
		// Parcel constructor reads them back.
		dest.writeByte((byte) (taxable ? 1 : 0));
		dest.writeByte((byte) (gratuity ? 1 : 0));
		dest.writeByte((byte) (delivery ? 1 : 0));
		dest.writeInt(chargeApplied);
		dest.writeDouble(displayChargeApplied);
	}

	public static final Creator<Charge> CREATOR = new Creator<Charge>() {
		@Override
		public Charge createFromParcel(Parcel in) {
			return new Charge(in);
		}

		@Override
		public Charge[] newArray(int size) {
			return new Charge[size];
		}
	};
}
