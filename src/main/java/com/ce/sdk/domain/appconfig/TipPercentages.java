/*
 * Holds tip choices for pickup and for delivery, each an integer array with a default tip, and
 * moves them through a Parcel. The outer object writes each nested object with writeParcelable,
 * which records its class. It reads each one back through that class's loader. The nested objects
 * write their array with writeArray and their default with writeValue, so a null array and a null
 * default both survive a round trip.
 */
package com.ce.sdk.domain.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TipPercentages implements Parcelable {

    private pickup pickup;
    private delivery delivery;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Pickup is written before delivery, and both readers take them in that order. A null
        // nested object is written as null and read back as null.
        dest.writeParcelable(this.getPickup(), flags);
        dest.writeParcelable(this.getDelivery(), flags);
    }

    public void readFromParcel(Parcel source) {
        // readParcelable needs the nested class's loader to find the class recorded by
        // writeParcelable and its CREATOR.
        this.setPickup(source.readParcelable(pickup.class.getClassLoader()));
        this.setDelivery(source.readParcelable(delivery.class.getClassLoader()));
    }

    protected TipPercentages(Parcel in) {
        this.setPickup(in.readParcelable(pickup.class.getClassLoader()));
        this.setDelivery(in.readParcelable(delivery.class.getClassLoader()));
    }

    public TipPercentages() {
        super();
    }

    public static final Parcelable.Creator<TipPercentages> CREATOR = new Parcelable.Creator<TipPercentages>() {
        @Override
        public TipPercentages createFromParcel(Parcel source) {
            return new TipPercentages(source);
        }

        @Override
        public TipPercentages[] newArray(int size) {
            return new TipPercentages[size];
        }
    };

    public pickup getPickup() {
        return pickup;
    }

    public void setPickup(pickup pickup) {
        this.pickup = pickup;
    }

    public delivery getDelivery() {
        return delivery;
    }

    public void setDelivery(delivery delivery) {
        this.delivery = delivery;
    }

    public static class pickup implements Parcelable {

        private Integer[] values;
        private Integer defaultTip;

        public Integer[] getValues() {
            return values;
        }

        public void setValues(Integer[] values) {
            this.values = values;
        }

        public Integer getDefaultTip() {
            return defaultTip;
        }

        public void setDefaultTip(Integer defaultTip) {
            this.defaultTip = defaultTip;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeArray tags each element with its type, so Integer elements read back as Integer
            // and null elements as null. A null array is recorded as null.
            dest.writeArray(this.values);
            dest.writeValue(this.defaultTip);
        }

        public void readFromParcel(Parcel source) {
            // readArray always yields an Object[], so copy it into an Integer[]
            Object[] array = source.readArray(Integer[].class.getClassLoader());
            // A null array stays null. Otherwise the elements are copied into a typed array:
            // written values {10, 15, 20} come back as an Object[3] and become an Integer[3]. An
            // element that is not an Integer would throw ArrayStoreException here.
            this.values = array == null ? null : Arrays.copyOf(array, array.length, Integer[].class);
            // readValue returns Object, so the cast is needed. A null default written by
            // writeValue reads back as null.
            this.defaultTip = (Integer) source.readValue(Integer.class.getClassLoader());
        }

        protected pickup(Parcel in) {
            Object[] array = in.readArray(Integer[].class.getClassLoader());
            this.values = array == null ? null : Arrays.copyOf(array, array.length, Integer[].class);
            this.defaultTip = (Integer) in.readValue(Integer.class.getClassLoader());
        }

        public pickup() {
            super();
        }

        public static final Parcelable.Creator<pickup> CREATOR = new Parcelable.Creator<pickup>() {
            @Override
            public pickup createFromParcel(Parcel source) {
                return new pickup(source);
            }

            @Override
            public pickup[] newArray(int size) {
                return new pickup[size];
            }
        };
    }

    public static class delivery implements Parcelable {

        private Integer[] values;
        private Integer defaultTip;

        public Integer[] getValues() {
            return values;
        }

        public void setValues(Integer[] values) {
            this.values = values;
        }

        public Integer getDefaultTip() {
            return defaultTip;
        }

        public void setDefaultTip(Integer defaultTip) {
            this.defaultTip = defaultTip;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Uses the same layout as pickup, the array and then the default tip, which matches
            // the reads below.
            dest.writeArray(this.values);
            dest.writeValue(this.defaultTip);
        }

        public void readFromParcel(Parcel source) {
            // readArray always yields an Object[], so copy it into an Integer[]
            Object[] array = source.readArray(Integer[].class.getClassLoader());
            this.values = array == null ? null : Arrays.copyOf(array, array.length, Integer[].class);
            this.defaultTip = (Integer) source.readValue(Integer.class.getClassLoader());
        }

        protected delivery(Parcel in) {
            // Repeats readFromParcel, and both must stay aligned with writeToParcel.
            Object[] array = in.readArray(Integer[].class.getClassLoader());
            this.values = array == null ? null : Arrays.copyOf(array, array.length, Integer[].class);
            this.defaultTip = (Integer) in.readValue(Integer.class.getClassLoader());
        }

        public delivery() {
            super();
        }

        public static final Parcelable.Creator<delivery> CREATOR = new Parcelable.Creator<delivery>() {
            @Override
            public delivery createFromParcel(Parcel source) {
                return new delivery(source);
            }

            @Override
            public delivery[] newArray(int size) {
                return new delivery[size];
            }
        };
    }

}
