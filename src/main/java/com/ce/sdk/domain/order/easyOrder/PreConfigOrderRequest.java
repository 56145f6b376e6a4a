package com.ce.sdk.domain.order.easyOrder;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PreConfigOrderRequest implements Parcelable {

    private String shortCode;
    private String languageCode;

    public PreConfigOrderRequest() {
    }

    protected PreConfigOrderRequest(Parcel in) {
        shortCode = in.readString();
        languageCode = in.readString();
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shortCode);
        dest.writeString(languageCode);
    }

    public static final Creator<PreConfigOrderRequest> CREATOR = new Creator<PreConfigOrderRequest>() {
        @Override
        public PreConfigOrderRequest createFromParcel(Parcel in) {
            return new PreConfigOrderRequest(in);
        }

        @Override
        public PreConfigOrderRequest[] newArray(int size) {
            return new PreConfigOrderRequest[size];
        }
    };
}
