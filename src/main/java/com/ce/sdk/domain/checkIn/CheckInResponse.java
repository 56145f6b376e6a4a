/*
 * Carries the messages and offers returned by a check-in; Jackson reads it from JSON, and it
 * travels between Android components as a Parcel. writeToParcel puts a presence byte before each
 * list, and the Parcel constructor reads the flags and lists back in the same order, messages
 * first. This keeps a null list null after the round trip instead of turning it into an empty one.
 */
package com.ce.sdk.domain.checkIn;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Message;
import com.ce.sdk.domain.Offers.Offer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/*
 * POJO class for checkIn response
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckInResponse implements Parcelable {

    private List<Message> messages;

    private List<Offer> offers;

    public CheckInResponse() {
    };

    public CheckInResponse(final List<Message> messages, final List<Offer> offers) {
        this.messages = messages;
        this.offers = offers;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(final List<Message> messages) {
        this.messages = messages;
    }

    public List<Offer> getOffers() {
        return offers;
    }

    public void setOffers(final List<Offer> offers) {
        this.offers = offers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // A 0x00 byte marks a null list and nothing follows it. A 0x01 byte is followed by the
        // list written by writeList, which records each element's type alongside its value.
        if (messages == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(messages);
        }
        if (offers == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(offers);
        }
    }

    protected CheckInResponse(final Parcel in) {
        // Any flag other than 0x01 is treated as null. When the list is present, a new ArrayList
        // is filled by readList, which needs the Message class loader to resolve the element types
        // that writeList recorded.
        if (in.readByte() == 0x01) {
            messages = new ArrayList<Message>();
            in.readList(messages, Message.class.getClassLoader());
        } else {
            messages = null;
        }
        if (in.readByte() == 0x01) {
            offers = new ArrayList<Offer>();
            in.readList(offers, Offer.class.getClassLoader());
        } else {
            offers = null;
        }
    }

    public static final Parcelable.Creator<CheckInResponse> CREATOR = new Parcelable.Creator<CheckInResponse>() {
        @Override
        public CheckInResponse createFromParcel(final Parcel in) {
            return new CheckInResponse(in);
        }

        @Override
        public CheckInResponse[] newArray(final int size) {
            return new CheckInResponse[size];
        }
    };

}
