package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents the response for the order availability request
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderAvailabilityResponse implements Parcelable {

    private Map<String, TimeSlot[]> pickupTimeSlots;
    private Map<String, TimeSlot[]> deliveryTimeSlots;
    private boolean pickupAvailable;
    private boolean deliveryAvailable;
    private String firstAvailablePickupTime;
    private String firstAvailableDeliveryTime;
    private List<String> deliveryOffDays;
    private List<String> pickupOffDays;
    private boolean withinDeliveryDistance;
    private String timeZone;
    private boolean pickupAsapAvailable;
    private boolean deliveryAsapAvailable;
    private String pickupDelayedMessage;
    private String deliveryDelayedMessage;

    public OrderAvailabilityResponse() {

    }

    protected OrderAvailabilityResponse(Parcel in) {
        pickupAvailable = in.readByte() != 0;
        deliveryAvailable = in.readByte() != 0;
        firstAvailablePickupTime = in.readString();
        firstAvailableDeliveryTime = in.readString();
        deliveryOffDays = in.createStringArrayList();
        pickupOffDays = in.createStringArrayList();
        pickupTimeSlots = readTimeSlots(in);
        deliveryTimeSlots = readTimeSlots(in);
        withinDeliveryDistance = in.readByte() != 0;
        timeZone = in.readString();
        pickupAsapAvailable = in.readByte() != 0;
        deliveryAsapAvailable = in.readByte() != 0;
        pickupDelayedMessage = in.readString();
        deliveryDelayedMessage = in.readString();
    }

    /**
     * Reads a time slot map in the layout written by writeToParcel: the entry count, then each key and slot array
     */
    private static Map<String, TimeSlot[]> readTimeSlots(Parcel in) {
        int size = in.readInt();
        if (size <= 0) {
            return null;
        }
        Map<String, TimeSlot[]> timeSlots = new HashMap<>(size);
        for (int index = 0; index < size; index++) {
            String date = in.readString();
            Parcelable[] slots = in.readParcelableArray(TimeSlot.class.getClassLoader());
            timeSlots.put(date, slots == null ? null : Arrays.copyOf(slots, slots.length, TimeSlot[].class));
        }
        return timeSlots;
    }

    /**
     * pickupTimeSlots is a Map of the type < Date, TimeSlot[] >. It represents the pickup time slots for a particular store.
     * For a particular key date, it contains the TimeSlot array, where each element represents a time slot
     *
     * @return a map represents the pickup time slots for a particular store
     */
    public Map<String, TimeSlot[]> getPickupTimeSlots() {
        return pickupTimeSlots;
    }

    public void setPickupTimeSlots(Map<String, TimeSlot[]> pickupTimeSlots) {
        this.pickupTimeSlots = pickupTimeSlots;
    }

    /**
     * deliveryTimeSlots is a Map of the type < Date, TimeSlot[] >. It represents the delivery time slots for a particular store.
     * For a particular key date, it contains the TimeSlot array, where each element represents a time slot
     *
     * @return a map represents the delivery time slots for a particular store
     */
    public Map<String, TimeSlot[]> getDeliveryTimeSlots() {
        return deliveryTimeSlots;
    }

    public void setDeliveryTimeSlots(Map<String, TimeSlot[]> deliveryTimeSlots) {
        this.deliveryTimeSlots = deliveryTimeSlots;
    }

    /**
     * This filed indicates if the pickup is available for the particular location in general or not
     *
     * @return true if pickup is available, false otherwise
     */
    public boolean isPickupAvailable() {
        return pickupAvailable;
    }

    public void setPickupAvailable(boolean pickupAvailable) {
        this.pickupAvailable = pickupAvailable;
    }

    /**
     * This filed indicates if the delivery is available for the particular location in general or not
     *
     * @return true if delivery is available, false otherwise
     */
    public boolean isDeliveryAvailable() {
        return deliveryAvailable;
    }

    public void setDeliveryAvailable(boolean deliveryAvailable) {
        this.deliveryAvailable = deliveryAvailable;
    }

    /**
     * This field contains the date for the first available pickup time slot
     *
     * @return date
     */
    public String getFirstAvailablePickupTime() {
        return firstAvailablePickupTime;
    }

    public void setFirstAvailablePickupTime(String firstAvailablePickupTime) {
        this.firstAvailablePickupTime = firstAvailablePickupTime;
    }

    /**
     * This field contains the date for the first available delivery time slot
     *
     * @return date
     */
    public String getFirstAvailableDeliveryTime() {
        return firstAvailableDeliveryTime;
    }

    public void setFirstAvailableDeliveryTime(String firstAvailableDeliveryTime) {
        this.firstAvailableDeliveryTime = firstAvailableDeliveryTime;
    }

    /**
     * This field indicates if the location selected by user is within the range of the delivery
     * of the given store or not
     *
     * @return true if it is within range, false otherwise
     */
    public boolean isWithinDeliveryDistance() {
        return withinDeliveryDistance;
    }

    public void setWithinDeliveryDistance(boolean withinDeliveryDistance) {
        this.withinDeliveryDistance = withinDeliveryDistance;
    }

    /**
     * This is a list of off days for delivery corresponding to a particular location
     *
     * @return list of dates
     */
    public List<String> getDeliveryOffDays() {
        return deliveryOffDays;
    }

    public void setDeliveryOffDays(List<String> deliveryOffDays) {
        this.deliveryOffDays = deliveryOffDays;
    }

    /**
     * This is a list of off days for pickup corresponding to a particular location
     *
     * @return list of dates
     */
    public List<String> getPickupOffDays() {
        return pickupOffDays;
    }

    public void setPickupOffDays(List<String> pickupOffDays) {
        this.pickupOffDays = pickupOffDays;
    }

    /**
     * This field contains the time zone in String format
     *
     * @return time zone in String format
     */
    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isPickupAsapAvailable() {
        return pickupAsapAvailable;
    }

    public void setPickupAsapAvailable(boolean pickupAsapAvailable) {
        this.pickupAsapAvailable = pickupAsapAvailable;
    }

    public boolean isDeliveryAsapAvailable() {
        return deliveryAsapAvailable;
    }

    public void setDeliveryAsapAvailable(boolean deliveryAsapAvailable) {
        this.deliveryAsapAvailable = deliveryAsapAvailable;
    }

    public String getPickupDelayedMessage() {
        return pickupDelayedMessage;
    }

    public void setPickupDelayedMessage(String pickupDelayedMessage) {
        this.pickupDelayedMessage = pickupDelayedMessage;
    }

    public String getDeliveryDelayedMessage() {
        return deliveryDelayedMessage;
    }

    public void setDeliveryDelayedMessage(String deliveryDelayedMessage) {
        this.deliveryDelayedMessage = deliveryDelayedMessage;
    }

    public static final Creator<OrderAvailabilityResponse> CREATOR = new Creator<OrderAvailabilityResponse>() {
        @Override
        public OrderAvailabilityResponse createFromParcel(Parcel in) {
            return new OrderAvailabilityResponse(in);
        }

        @Override
        public OrderAvailabilityResponse[] newArray(int size) {
            return new OrderAvailabilityResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (pickupAvailable ? 1 : 0));
        dest.writeByte((byte) (deliveryAvailable ? 1 : 0));
        dest.writeString(firstAvailablePickupTime);
        dest.writeString(firstAvailableDeliveryTime);
        dest.writeStringList(deliveryOffDays);
        dest.writeStringList(pickupOffDays);
        if (pickupTimeSlots != null) {
            dest.writeInt(pickupTimeSlots.size());
            for (Map.Entry<String, TimeSlot[]> pickupTimeSlotEntry : pickupTimeSlots.entrySet()) {
                dest.writeString(pickupTimeSlotEntry.getKey());
                dest.writeParcelableArray(pickupTimeSlotEntry.getValue(), flags);
            }
        } else {
            dest.writeInt(0);
        }
        if (deliveryTimeSlots != null) {
            dest.writeInt(deliveryTimeSlots.size());
            for (Map.Entry<String, TimeSlot[]> deliveryTimeSlotEntry : deliveryTimeSlots.entrySet()) {
                dest.writeString(deliveryTimeSlotEntry.getKey());
                dest.writeParcelableArray(deliveryTimeSlotEntry.getValue(), flags);
            }
        } else {
            dest.writeInt(0);
        }
        dest.writeByte((byte) (withinDeliveryDistance ? 1 : 0));
        dest.writeString(timeZone);
        dest.writeByte((byte) (pickupAsapAvailable ? 1 : 0));
        dest.writeByte((byte) (deliveryAsapAvailable ? 1 : 0));
        dest.writeString(pickupDelayedMessage);
        dest.writeString(deliveryDelayedMessage);
    }
}
