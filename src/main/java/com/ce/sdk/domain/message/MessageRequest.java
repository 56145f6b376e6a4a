/*
 * Holds a user id and a Paging object. Jackson can map it to and from JSON, and it is a Parcelable
 * for passing between components. The page is nested with writeParcelable, so Paging must itself
 * be Parcelable and is rebuilt through its own creator. The Parcel layout is the user id and then
 * the page.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageRequest implements Parcelable {

    private String userId;
    private Paging page;

    public MessageRequest() {
    }

    protected MessageRequest(Parcel in) {
        userId = in.readString();
        // Passing Paging's class loader lets readParcelable find Paging's CREATOR. A null page
        // written by writeParcelable reads back as null.
        page = in.readParcelable(Paging.class.getClassLoader());
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Paging getPage() {
        return page;
    }

    public void setPage(Paging page) {
        this.page = page;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        // writeParcelable writes Paging's class name before its data, and readParcelable needs
        // that name to pick the creator.
        dest.writeParcelable(page, flags);
    }

    public static final Parcelable.Creator<MessageRequest> CREATOR = new Parcelable.Creator<MessageRequest>() {
        @Override
        public MessageRequest createFromParcel(Parcel in) {
            return new MessageRequest(in);
        }

        @Override
        public MessageRequest[] newArray(int size) {
            return new MessageRequest[size];
        }
    };
}
