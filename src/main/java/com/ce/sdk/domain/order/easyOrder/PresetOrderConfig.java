package com.ce.sdk.domain.order.easyOrder;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.order.DeliveryInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PresetOrderConfig implements Parcelable {

    private String presetOrderConfigId;
    private String code;
    private String description;
    private String locationId;
    private String orderType;
    private String dateSelectionMode;
    private String timeSelectionMode;
    private String restrictionType;
    private String requestedFulfillDate;
    private String requestedFulfillTime;
    private String orderInstructions;
    private DeliveryInfo deliveryInfo;
    private boolean displayPresetValueConfirmationPage;

    public PresetOrderConfig() {
    }

    protected PresetOrderConfig(Parcel in) {
        presetOrderConfigId = in.readString();
        code = in.readString();
        description = in.readString();
        locationId = in.readString();
        orderType = in.readString();
        dateSelectionMode = in.readString();
        timeSelectionMode = in.readString();
        restrictionType = in.readString();
        requestedFulfillDate = in.readString();
        requestedFulfillTime = in.readString();
        orderInstructions = in.readString();
        deliveryInfo = in.readParcelable(DeliveryInfo.class.getClassLoader());
        displayPresetValueConfirmationPage = in.readByte() != 0;
    }

    public String getPresetOrderConfigId() {
        return presetOrderConfigId;
    }

    public void setPresetOrderConfigId(String presetOrderConfigId) {
        this.presetOrderConfigId = presetOrderConfigId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getDateSelectionMode() {
        return dateSelectionMode;
    }

    public void setDateSelectionMode(String dateSelectionMode) {
        this.dateSelectionMode = dateSelectionMode;
    }

    public String getTimeSelectionMode() {
        return timeSelectionMode;
    }

    public void setTimeSelectionMode(String timeSelectionMode) {
        this.timeSelectionMode = timeSelectionMode;
    }

    public String getRestrictionType() {
        return restrictionType;
    }

    public void setRestrictionType(String restrictionType) {
        this.restrictionType = restrictionType;
    }

    public String getRequestedFulfillDate() {
        return requestedFulfillDate;
    }

    public void setRequestedFulfillDate(String requestedFulfillDate) {
        this.requestedFulfillDate = requestedFulfillDate;
    }

    public String getRequestedFulfillTime() {
        return requestedFulfillTime;
    }

    public void setRequestedFulfillTime(String requestedFulfillTime) {
        this.requestedFulfillTime = requestedFulfillTime;
    }

    public String getOrderInstructions() {
        return orderInstructions;
    }

    public void setOrderInstructions(String orderInstructions) {
        this.orderInstructions = orderInstructions;
    }

    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    public void setDeliveryInfo(DeliveryInfo deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }

    public boolean getDisplayPresetValueConfirmationPage() {
        return displayPresetValueConfirmationPage;
    }

    public boolean isDisplayPresetValueConfirmationPage() {
        return displayPresetValueConfirmationPage;
    }

    public void setDisplayPresetValueConfirmationPage(boolean displayPresetValueConfirmationPage) {
        this.displayPresetValueConfirmationPage = displayPresetValueConfirmationPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(presetOrderConfigId);
        dest.writeString(code);
        dest.writeString(description);
        dest.writeString(locationId);
        dest.writeString(orderType);
        dest.writeString(dateSelectionMode);
        dest.writeString(timeSelectionMode);
        dest.writeString(restrictionType);
        dest.writeString(requestedFulfillDate);
        dest.writeString(requestedFulfillTime);
        dest.writeString(orderInstructions);
        dest.writeParcelable(deliveryInfo, flags);
        dest.writeByte((byte) (displayPresetValueConfirmationPage ? 1 : 0));
    }

    public static final Creator<PresetOrderConfig> CREATOR = new Creator<PresetOrderConfig>() {
        @Override
        public PresetOrderConfig createFromParcel(Parcel in) {
            return new PresetOrderConfig(in);
        }

        @Override
        public PresetOrderConfig[] newArray(int size) {
            return new PresetOrderConfig[size];
        }
    };
}
