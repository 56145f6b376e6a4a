/*
 * Carries the money breakdown of an order: integer amounts for the pre-discount subtotal,
 * subtotal, gratuity, options, discounts and total, a double display counterpart for several of
 * them, nested tax and charge summaries, and a free-form string map. Jackson fills it through the
 * public no-argument constructor and setters, skipping unknown JSON properties. It moves between
 * Android components through Parcel, where writeToParcel and the Parcel constructor must walk the
 * fields in the same fixed order. No field is derived from another inside this class; each holds
 * whatever the JSON, the caller or the parcel supplied.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderTotal implements Parcelable {

    private int preDiscountSubtotal;

    /**
     * Written as a nested Parcelable, so it may be null; readParcelable returns null for a null
     * that writeParcelable recorded, and the same holds for chargeSummary.
     */
    private TaxSummary taxSummary;

    private ChargeSummary chargeSummary;

    private int subtotal;

    private int gratuity;

    private int total;

    private int optionsTotal;

    private int totalDiscountApplied;

    private int appliedDiscount;

    /**
     * Each display value is an independent double: nothing here converts the matching int, so
     * setting one leaves the other unchanged.
     */
    private double displayAppliedDiscount;

    private double displayPreDiscountSubtotal;

    private double displayGratuity;

    private double displayTotal;

    private double displaySubtotal;

    private double displayTotalDiscountApplied;

    /**
     * A fresh instance starts with an empty map rather than null, though the setter accepts null.
     */
    private Map<String, String> additionalAttributes = new HashMap<>(0);

    public OrderTotal() {
    }

    public int getTotalDiscountApplied() {
        return totalDiscountApplied;
    }

    public void setTotalDiscountApplied(int totalDiscountApplied) {
        this.totalDiscountApplied = totalDiscountApplied;
    }

    public int getOptionsTotal() {
        return optionsTotal;
    }

    public void setOptionsTotal(int optionsTotal) {
        this.optionsTotal = optionsTotal;
    }

    public int getPreDiscountSubtotal() {
        return preDiscountSubtotal;
    }

    public void setPreDiscountSubtotal(int preDiscountSubtotal) {
        this.preDiscountSubtotal = preDiscountSubtotal;
    }

    public TaxSummary getTaxSummary() {
        return taxSummary;
    }

    public void setTaxSummary(TaxSummary taxSummary) {
        this.taxSummary = taxSummary;
    }

    public ChargeSummary getChargeSummary() {
        return chargeSummary;
    }

    public void setChargeSummary(ChargeSummary chargeSummary) {
        this.chargeSummary = chargeSummary;
    }

    public int getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(int subtotal) {
        this.subtotal = subtotal;
    }

    public int getGratuity() {
        return gratuity;
    }

    public void setGratuity(int gratuity) {
        this.gratuity = gratuity;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public Map<String, String> getAdditionalAttributes() {
        return additionalAttributes;
    }

    public void setAdditionalAttributes(Map<String, String> additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }

    public int getAppliedDiscount() {
        return appliedDiscount;
    }

    public void setAppliedDiscount(int appliedDiscount) {
        this.appliedDiscount = appliedDiscount;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: one int, the tax and charge
     * parcelables, six more ints, six doubles, then the map. Inserting or moving a field on one
     * side without the other shifts every later read onto the wrong field.
     */
    protected OrderTotal(Parcel in) {
        this.preDiscountSubtotal = in.readInt();
        // The class loader of each nested type lets Parcel instantiate it from the class name
        // written alongside it.
        this.taxSummary = in.readParcelable(TaxSummary.class.getClassLoader());
        this.chargeSummary = in.readParcelable(ChargeSummary.class.getClassLoader());
        this.subtotal = in.readInt();
        this.gratuity = in.readInt();
        this.total = in.readInt();
        this.optionsTotal = in.readInt();
        this.totalDiscountApplied = in.readInt();
        this.appliedDiscount = in.readInt();
        this.displayAppliedDiscount = in.readDouble();
        this.displayPreDiscountSubtotal = in.readDouble();
        this.displayGratuity = in.readDouble();
        this.displayTotal = in.readDouble();
        this.displaySubtotal = in.readDouble();
        this.displayTotalDiscountApplied = in.readDouble();
        // The count comes first, and each entry follows as a key string then a value string. With
        // a count of 0, for example from a null map on the write side, the loop runs zero times
        // and the field ends up as an empty map rather than null.
        int additionalAttributesSize = in.readInt();
        this.additionalAttributes = new HashMap<>();
        for (int i = 0; i < additionalAttributesSize; i++) {
            this.additionalAttributes.put(in.readString(), in.readString());
        }
    }

    /**
     * Flags are passed through unchanged to the nested parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.preDiscountSubtotal);
        dest.writeParcelable(this.taxSummary, flags);
        dest.writeParcelable(this.chargeSummary, flags);
        dest.writeInt(this.subtotal);
        dest.writeInt(this.gratuity);
        dest.writeInt(this.total);
        dest.writeInt(this.optionsTotal);
        dest.writeInt(this.totalDiscountApplied);
        dest.writeInt(this.appliedDiscount);
        dest.writeDouble(this.displayAppliedDiscount);
        dest.writeDouble(this.displayPreDiscountSubtotal);
        dest.writeDouble(this.displayGratuity);
        dest.writeDouble(this.displayTotal);
        dest.writeDouble(this.displaySubtotal);
        dest.writeDouble(this.displayTotalDiscountApplied);
        // HashMap iteration order is unspecified, so entry order in the parcel can vary between
        // writes; the reader rebuilds a HashMap, so only the key-value pairs matter.
        if(this.additionalAttributes != null) {
            dest.writeInt(this.additionalAttributes.size());
            for(String key : this.additionalAttributes.keySet()) {
                dest.writeString(key);
                dest.writeString(this.additionalAttributes.get(key));
            }
        } else {
            dest.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android calls createFromParcel through this field to rebuild instances; newArray lets it
     * allocate typed arrays.
     */
    @SuppressWarnings("unused")
    public static final Creator<OrderTotal> CREATOR = new Creator<OrderTotal>() {
        @Override
        public OrderTotal createFromParcel(Parcel in) {
            return new OrderTotal(in);
        }

        @Override
        public OrderTotal[] newArray(int size) {
            return new OrderTotal[size];
        }
    };

    public double getDisplayTotal() {
        return displayTotal;
    }

    public void setDisplayTotal(double displayTotal) {
        this.displayTotal = displayTotal;
    }

    public double getDisplaySubtotal() {
        return displaySubtotal;
    }

    public void setDisplaySubtotal(double displaySubtotal) {
        this.displaySubtotal = displaySubtotal;
    }

    public double getDisplayAppliedDiscount() {
        return displayAppliedDiscount;
    }

    public void setDisplayAppliedDiscount(double displayAppliedDiscount) {
        this.displayAppliedDiscount = displayAppliedDiscount;
    }

    public double getDisplayTotalDiscountApplied() {
        return displayTotalDiscountApplied;
    }

    public void setDisplayTotalDiscountApplied(double displayTotalDiscountApplied) {
        this.displayTotalDiscountApplied = displayTotalDiscountApplied;
    }

    public double getDisplayGratuity() {
        return displayGratuity;
    }

    public void setDisplayGratuity(double displayGratuity) {
        this.displayGratuity = displayGratuity;
    }

    public double getDisplayPreDiscountSubtotal() {
        return displayPreDiscountSubtotal;
    }

    public void setDisplayPreDiscountSubtotal(double displayPreDiscountSubtotal) {
        this.displayPreDiscountSubtotal = displayPreDiscountSubtotal;
    }
}
