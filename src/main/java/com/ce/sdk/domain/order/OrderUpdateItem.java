package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderUpdateItem implements Parcelable {

    private String op;
    private String path;
    private String value;

    public OrderUpdateItem() {
    }

    protected OrderUpdateItem(Parcel in) {
        op = in.readString();
        path = in.readString();
        value = in.readString();
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(op);
        dest.writeString(path);
        dest.writeString(value);
    }

    public static final Creator<OrderUpdateItem> CREATOR = new Creator<OrderUpdateItem>() {
        @Override
        public OrderUpdateItem createFromParcel(Parcel in) {
            return new OrderUpdateItem(in);
        }

        @Override
        public OrderUpdateItem[] newArray(int size) {
            return new OrderUpdateItem[size];
        }
    };
}
