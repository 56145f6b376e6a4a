/*
 * Describes one order: its ids, location and merchant, status, customer, delivery details, lists
 * of items, discounts and payment checks, totals, several time and instruction strings, and two
 * flags. Jackson maps it from JSON with the no-argument constructor and the setters. As a
 * Parcelable, the whole object graph is written in one pass: strings directly, the status as its
 * enum name, nested objects with writeParcelable, lists with writeTypedList, and the two booleans
 * as single bytes. The Parcel constructor reads every value back in exactly the write order, so
 * adding, removing or moving a field means changing both methods at the same position.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Order implements Parcelable {

    private String orderId;
    private String clientId;
    private String locationId;
    private String locationName;
    private String merchantId;
    private String orderName;
    private String orderNumber;
    private String orderType;
    /**
     * The status is an enum, not a string, so it crosses the Parcel as its constant name and is
     * rebuilt with valueOf.
     */
    private OrderStatus status;
    private Customer customer;
    private DeliveryInfo delivery;
    /**
     * Each list field may be null or empty, and the Parcel round trip keeps that difference
     * because writeTypedList marks null separately from size zero.
     */
    private List<OrderItem> orderItems;
    private List<OrderDiscount> orderDiscounts;
    private OrderTotal orderTotal;
    private ItemsCountDetails itemsCountDetails;
    private List<PaymentCheck> checks;
    /**
     * The time fields are kept as raw strings; nothing here parses, converts or compares them.
     */
    private String requestedFulfillTime;
    private String orderFulfillTime;
    private String closedTime;
    private String orderInstructions;
    private String deliveryInstructions;
    private String orderOptionName;
    private String orderOptionInstructions;
    private String orderOptionInformation;
    private String orderOptionUserResponse;
    private String trackingUrl;
    private String presetOrderId;
    private String orderNote;
    private String languageCode;
    /**
     * Both flags are primitive booleans, so they default to false when Jackson finds no value for
     * them.
     */
    private boolean restrictedOrder;
    /**
     * This flag is read and written like any other field; nothing in this class derives it from
     * the status or the order type.
     */
    private boolean displayImHereButton;

    /**
     * Jackson creates the order with this constructor and then calls the setters.
     */
    public Order() {
    }

    /**
     * Reads strictly in writeToParcel's order. One read out of place shifts every later value,
     * which can throw at runtime or quietly put data in the wrong fields.
     */
    protected Order(Parcel in) {
        orderId = in.readString();
        clientId = in.readString();
        locationId = in.readString();
        locationName = in.readString();
        merchantId = in.readString();
        orderName = in.readString();
        orderNumber = in.readString();
        orderType = in.readString();
        // The status arrives as its enum name. A null name means no status was set; otherwise
        // valueOf returns the constant of that name. For example, a constant X written as "X"
        // comes back as X. valueOf throws IllegalArgumentException if the name matches no
        // constant.
        String statusName = in.readString();
        status = statusName == null ? null : OrderStatus.valueOf(statusName);
        // Each class loader lets readParcelable find the nested type's CREATOR from the class name
        // written before its data. A nested object written as null reads back as null.
        customer = in.readParcelable(Customer.class.getClassLoader());
        delivery = in.readParcelable(DeliveryInfo.class.getClassLoader());
        // Each list needs its element type's CREATOR, because writeTypedList does not record the
        // element class. A list written as null comes back as null.
        orderItems = in.createTypedArrayList(OrderItem.CREATOR);
        orderDiscounts = in.createTypedArrayList(OrderDiscount.CREATOR);
        orderTotal = in.readParcelable(OrderTotal.class.getClassLoader());
        itemsCountDetails = in.readParcelable(ItemsCountDetails.class.getClassLoader());
        checks = in.createTypedArrayList(PaymentCheck.CREATOR);
        requestedFulfillTime = in.readString();
        orderFulfillTime = in.readString();
        closedTime = in.readString();
        orderInstructions = in.readString();
        deliveryInstructions = in.readString();
        orderOptionName = in.readString();
        orderOptionInstructions = in.readString();
        orderOptionInformation = in.readString();
        orderOptionUserResponse = in.readString();
        trackingUrl = in.readString();
        presetOrderId = in.readString();
        orderNote = in.readString();
        languageCode = in.readString();
        // Each flag comes back from one byte: any non-zero byte is true, which matches the 1 or 0
        // written at the end of writeToParcel.
        restrictedOrder = in.readByte() != 0;
        displayImHereButton = in.readByte() != 0;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public DeliveryInfo getDelivery() {
        return delivery;
    }

    public void setDelivery(DeliveryInfo delivery) {
        this.delivery = delivery;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public List<OrderDiscount> getOrderDiscounts() {
        return orderDiscounts;
    }

    public void setOrderDiscounts(List<OrderDiscount> orderDiscounts) {
        this.orderDiscounts = orderDiscounts;
    }

    public OrderTotal getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(OrderTotal orderTotal) {
        this.orderTotal = orderTotal;
    }

    public ItemsCountDetails getItemsCountDetails() {
        return itemsCountDetails;
    }

    public void setItemsCountDetails(ItemsCountDetails itemsCountDetails) {
        this.itemsCountDetails = itemsCountDetails;
    }

    public List<PaymentCheck> getChecks() {
        return checks;
    }

    public void setChecks(List<PaymentCheck> checks) {
        this.checks = checks;
    }

    public String getRequestedFulfillTime() {
        return requestedFulfillTime;
    }

    public void setRequestedFulfillTime(String requestedFulfillTime) {
        this.requestedFulfillTime = requestedFulfillTime;
    }

    public String getOrderFulfillTime() {
        return orderFulfillTime;
    }

    public void setOrderFulfillTime(String orderFulfillTime) {
        this.orderFulfillTime = orderFulfillTime;
    }

    public String getClosedTime() {
        return closedTime;
    }

    public void setClosedTime(String closedTime) {
        this.closedTime = closedTime;
    }

    public String getOrderInstructions() {
        return orderInstructions;
    }

    public void setOrderInstructions(String orderInstructions) {
        this.orderInstructions = orderInstructions;
    }

    public String getDeliveryInstructions() {
        return deliveryInstructions;
    }

    public void setDeliveryInstructions(String deliveryInstructions) {
        this.deliveryInstructions = deliveryInstructions;
    }

    public String getOrderOptionName() {
        return orderOptionName;
    }

    public void setOrderOptionName(String orderOptionName) {
        this.orderOptionName = orderOptionName;
    }

    public String getOrderOptionInstructions() {
        return orderOptionInstructions;
    }

    public void setOrderOptionInstructions(String orderOptionInstructions) {
        this.orderOptionInstructions = orderOptionInstructions;
    }

    public String getOrderOptionInformation() {
        return orderOptionInformation;
    }

    public void setOrderOptionInformation(String orderOptionInformation) {
        this.orderOptionInformation = orderOptionInformation;
    }

    public String getOrderOptionUserResponse() {
        return orderOptionUserResponse;
    }

    public void setOrderOptionUserResponse(String orderOptionUserResponse) {
        this.orderOptionUserResponse = orderOptionUserResponse;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public String getPresetOrderId() {
        return presetOrderId;
    }

    public void setPresetOrderId(String presetOrderId) {
        this.presetOrderId = presetOrderId;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public boolean isRestrictedOrder() {
        return restrictedOrder;
    }

    public void setRestrictedOrder(boolean restrictedOrder) {
        this.restrictedOrder = restrictedOrder;
    }

    public boolean isDisplayImHereButton() {
        return displayImHereButton;
    }

    public void setDisplayImHereButton(boolean displayImHereButton) {
        this.displayImHereButton = displayImHereButton;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(clientId);
        dest.writeString(locationId);
        dest.writeString(locationName);
        dest.writeString(merchantId);
        dest.writeString(orderName);
        dest.writeString(orderNumber);
        dest.writeString(orderType);
        // Writes the enum name, or null when no status is set, so the reader can tell the two
        // cases apart without an extra marker.
        dest.writeString(status == null ? null : status.name());
        // writeParcelable writes the nested object's class name first, and readParcelable needs it
        // to choose the creator. A null customer or delivery is written as a null marker.
        dest.writeParcelable(customer, flags);
        dest.writeParcelable(delivery, flags);
        // The three lists go out in the same order the constructor reads them: items, then
        // discounts, then checks. Each element is written through its own writeToParcel.
        dest.writeTypedList(orderItems);
        dest.writeTypedList(orderDiscounts);
        dest.writeParcelable(orderTotal, flags);
        dest.writeParcelable(itemsCountDetails, flags);
        dest.writeTypedList(checks);
        dest.writeString(requestedFulfillTime);
        dest.writeString(orderFulfillTime);
        dest.writeString(closedTime);
        dest.writeString(orderInstructions);
        dest.writeString(deliveryInstructions);
        dest.writeString(orderOptionName);
        dest.writeString(orderOptionInstructions);
        dest.writeString(orderOptionInformation);
        dest.writeString(orderOptionUserResponse);
        dest.writeString(trackingUrl);
        dest.writeString(presetOrderId);
        dest.writeString(orderNote);
        dest.writeString(languageCode);
        // Each flag is stored as a single byte, 1 for true and 0 for false, and the constructor
        // reads it back with a comparison against zero.
        dest.writeByte((byte) (restrictedOrder ? 1 : 0));
        dest.writeByte((byte) (displayImHereButton ? 1 : 0));
    }

    /**
     * Android uses this CREATOR to rebuild an Order from a Parcel, and it is also the creator for
     * any typed list of orders.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
