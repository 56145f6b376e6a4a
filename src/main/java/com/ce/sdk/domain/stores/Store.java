package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Store implements Comparable<Store>, Parcelable {

    private String storeId;
    private String title;
    private List<DisplayInfo> displayInfo;
    private Address address;
    private String shortDescription;
    private String longDescription;
    private String phoneNumber;
    private double latitude;
    private double longitude;
    private String timeZone;
    private boolean pickupOrdersAccepted;
    private boolean deliveryOrdersAccepted;
    private boolean pickupAsapSupported;
    private boolean deliveryAsapSupported;
    private boolean pickupSevenPlusDaysOrdering;
    private boolean deliverySevenPlusDaysOrdering;
    private boolean showPickupTimeSlots;
    private boolean showDeliveryTimeSlots;
    private boolean externalOrderingEnabled;
    private String externalOrderingText;
    private int pickupMaxDaysOut;
    private int deliveryMaxDaysOut;
    private int pickupAvailabilityInterval;
    private int deliveryAvailabilityInterval;
    private int pickupProcessingTime;
    private int deliveryProcessingTime;
    private List<OrderHours> pickupOrderHours;
    private List<OrderHours> deliveryOrderHours;
    private List<OrderOptions> pickupOrderOptions;
    private List<OrderOptions> deliveryOrderOptions;
    private OrderValueLimits pickupOrderValueLimits;
    private OrderValueLimits deliveryOrderValueLimits;

    public Store() {
    }

    protected Store(Parcel in) {
        storeId = in.readString();
        title = in.readString();
        displayInfo = in.createTypedArrayList(DisplayInfo.CREATOR);
        address = in.readParcelable(Address.class.getClassLoader());
        shortDescription = in.readString();
        longDescription = in.readString();
        phoneNumber = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        timeZone = in.readString();
        pickupOrdersAccepted = in.readByte() != 0;
        deliveryOrdersAccepted = in.readByte() != 0;
        pickupAsapSupported = in.readByte() != 0;
        deliveryAsapSupported = in.readByte() != 0;
        pickupSevenPlusDaysOrdering = in.readByte() != 0;
        deliverySevenPlusDaysOrdering = in.readByte() != 0;
        showPickupTimeSlots = in.readByte() != 0;
        showDeliveryTimeSlots = in.readByte() != 0;
        externalOrderingEnabled = in.readByte() != 0;
        externalOrderingText = in.readString();
        pickupMaxDaysOut = in.readInt();
        deliveryMaxDaysOut = in.readInt();
        pickupAvailabilityInterval = in.readInt();
        deliveryAvailabilityInterval = in.readInt();
        pickupProcessingTime = in.readInt();
        deliveryProcessingTime = in.readInt();
        pickupOrderHours = in.createTypedArrayList(OrderHours.CREATOR);
        deliveryOrderHours = in.createTypedArrayList(OrderHours.CREATOR);
        pickupOrderOptions = in.createTypedArrayList(OrderOptions.CREATOR);
        deliveryOrderOptions = in.createTypedArrayList(OrderOptions.CREATOR);
        pickupOrderValueLimits = in.readParcelable(OrderValueLimits.class.getClassLoader());
        deliveryOrderValueLimits = in.readParcelable(OrderValueLimits.class.getClassLoader());
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<DisplayInfo> getDisplayInfo() {
        return displayInfo;
    }

    public void setDisplayInfo(List<DisplayInfo> displayInfo) {
        this.displayInfo = displayInfo;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isPickupOrdersAccepted() {
        return pickupOrdersAccepted;
    }

    public void setPickupOrdersAccepted(boolean pickupOrdersAccepted) {
        this.pickupOrdersAccepted = pickupOrdersAccepted;
    }

    public boolean isDeliveryOrdersAccepted() {
        return deliveryOrdersAccepted;
    }

    public void setDeliveryOrdersAccepted(boolean deliveryOrdersAccepted) {
        this.deliveryOrdersAccepted = deliveryOrdersAccepted;
    }

    public boolean isPickupAsapSupported() {
        return pickupAsapSupported;
    }

    public void setPickupAsapSupported(boolean pickupAsapSupported) {
        this.pickupAsapSupported = pickupAsapSupported;
    }

    public boolean isDeliveryAsapSupported() {
        return deliveryAsapSupported;
    }

    public void setDeliveryAsapSupported(boolean deliveryAsapSupported) {
        this.deliveryAsapSupported = deliveryAsapSupported;
    }

    public boolean isPickupSevenPlusDaysOrdering() {
        return pickupSevenPlusDaysOrdering;
    }

    public void setPickupSevenPlusDaysOrdering(boolean pickupSevenPlusDaysOrdering) {
        this.pickupSevenPlusDaysOrdering = pickupSevenPlusDaysOrdering;
    }

    public boolean isDeliverySevenPlusDaysOrdering() {
        return deliverySevenPlusDaysOrdering;
    }

    public void setDeliverySevenPlusDaysOrdering(boolean deliverySevenPlusDaysOrdering) {
        this.deliverySevenPlusDaysOrdering = deliverySevenPlusDaysOrdering;
    }

    public boolean isShowPickupTimeSlots() {
        return showPickupTimeSlots;
    }

    public void setShowPickupTimeSlots(boolean showPickupTimeSlots) {
        this.showPickupTimeSlots = showPickupTimeSlots;
    }

    public boolean isShowDeliveryTimeSlots() {
        return showDeliveryTimeSlots;
    }

    public void setShowDeliveryTimeSlots(boolean showDeliveryTimeSlots) {
        this.showDeliveryTimeSlots = showDeliveryTimeSlots;
    }

    public boolean isExternalOrderingEnabled() {
        return externalOrderingEnabled;
    }

    public void setExternalOrderingEnabled(boolean externalOrderingEnabled) {
        this.externalOrderingEnabled = externalOrderingEnabled;
    }

    public String getExternalOrderingText() {
        return externalOrderingText;
    }

    public void setExternalOrderingText(String externalOrderingText) {
        this.externalOrderingText = externalOrderingText;
    }

    public int getPickupMaxDaysOut() {
        return pickupMaxDaysOut;
    }

    public void setPickupMaxDaysOut(int pickupMaxDaysOut) {
        this.pickupMaxDaysOut = pickupMaxDaysOut;
    }

    public int getDeliveryMaxDaysOut() {
        return deliveryMaxDaysOut;
    }

    public void setDeliveryMaxDaysOut(int deliveryMaxDaysOut) {
        this.deliveryMaxDaysOut = deliveryMaxDaysOut;
    }

    public int getPickupAvailabilityInterval() {
        return pickupAvailabilityInterval;
    }

    public void setPickupAvailabilityInterval(int pickupAvailabilityInterval) {
        this.pickupAvailabilityInterval = pickupAvailabilityInterval;
    }

    public int getDeliveryAvailabilityInterval() {
        return deliveryAvailabilityInterval;
    }

    public void setDeliveryAvailabilityInterval(int deliveryAvailabilityInterval) {
        this.deliveryAvailabilityInterval = deliveryAvailabilityInterval;
    }

    public int getPickupProcessingTime() {
        return pickupProcessingTime;
    }

    public void setPickupProcessingTime(int pickupProcessingTime) {
        this.pickupProcessingTime = pickupProcessingTime;
    }

    public int getDeliveryProcessingTime() {
        return deliveryProcessingTime;
    }

    public void setDeliveryProcessingTime(int deliveryProcessingTime) {
        this.deliveryProcessingTime = deliveryProcessingTime;
    }

    public List<OrderHours> getPickupOrderHours() {
        return pickupOrderHours;
    }

    public void setPickupOrderHours(List<OrderHours> pickupOrderHours) {
        this.pickupOrderHours = pickupOrderHours;
    }

    public List<OrderHours> getDeliveryOrderHours() {
        return deliveryOrderHours;
    }

    public void setDeliveryOrderHours(List<OrderHours> deliveryOrderHours) {
        this.deliveryOrderHours = deliveryOrderHours;
    }

    public List<OrderOptions> getPickupOrderOptions() {
        return pickupOrderOptions;
    }

    public void setPickupOrderOptions(List<OrderOptions> pickupOrderOptions) {
        this.pickupOrderOptions = pickupOrderOptions;
    }

    public List<OrderOptions> getDeliveryOrderOptions() {
        return deliveryOrderOptions;
    }

    public void setDeliveryOrderOptions(List<OrderOptions> deliveryOrderOptions) {
        this.deliveryOrderOptions = deliveryOrderOptions;
    }

    public OrderValueLimits getPickupOrderValueLimits() {
        return pickupOrderValueLimits;
    }

    public void setPickupOrderValueLimits(OrderValueLimits pickupOrderValueLimits) {
        this.pickupOrderValueLimits = pickupOrderValueLimits;
    }

    public OrderValueLimits getDeliveryOrderValueLimits() {
        return deliveryOrderValueLimits;
    }

    public void setDeliveryOrderValueLimits(OrderValueLimits deliveryOrderValueLimits) {
        this.deliveryOrderValueLimits = deliveryOrderValueLimits;
    }

    @Override
    public int compareTo(Store other) {
        String thisTitle = title == null ? "" : title;
        String otherTitle = other.title == null ? "" : other.title;
        return thisTitle.compareToIgnoreCase(otherTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(storeId);
        dest.writeString(title);
        dest.writeTypedList(displayInfo);
        dest.writeParcelable(address, flags);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeString(phoneNumber);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(timeZone);
        dest.writeByte((byte) (pickupOrdersAccepted ? 1 : 0));
        dest.writeByte((byte) (deliveryOrdersAccepted ? 1 : 0));
        dest.writeByte((byte) (pickupAsapSupported ? 1 : 0));
        dest.writeByte((byte) (deliveryAsapSupported ? 1 : 0));
        dest.writeByte((byte) (pickupSevenPlusDaysOrdering ? 1 : 0));
        dest.writeByte((byte) (deliverySevenPlusDaysOrdering ? 1 : 0));
        dest.writeByte((byte) (showPickupTimeSlots ? 1 : 0));
        dest.writeByte((byte) (showDeliveryTimeSlots ? 1 : 0));
        dest.writeByte((byte) (externalOrderingEnabled ? 1 : 0));
        dest.writeString(externalOrderingText);
        dest.writeInt(pickupMaxDaysOut);
        dest.writeInt(deliveryMaxDaysOut);
        dest.writeInt(pickupAvailabilityInterval);
        dest.writeInt(deliveryAvailabilityInterval);
        dest.writeInt(pickupProcessingTime);
        dest.writeInt(deliveryProcessingTime);
        dest.writeTypedList(pickupOrderHours);
        dest.writeTypedList(deliveryOrderHours);
        dest.writeTypedList(pickupOrderOptions);
        dest.writeTypedList(deliveryOrderOptions);
        dest.writeParcelable(pickupOrderValueLimits, flags);
        dest.writeParcelable(deliveryOrderValueLimits, flags);
    }

    public static final Creator<Store> CREATOR = new Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel in) {
            return new Store(in);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };
}
