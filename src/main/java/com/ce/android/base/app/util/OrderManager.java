/*
 * Holds the state of the single order being built or tracked, as one shared object: store,
 * customer, order type, items, totals, tip, delivery and pickup details, instructions and
 * recommendation flags. Screens read and write these fields through plain accessors, so every
 * caller sees the same values. Assigning an order ID or calling clearInstance wipes the cart-level
 * fields through a shared reset. clearInstance also drops the order-option instructions and the
 * tracking URL. A few derived getters combine the server totals with the locally held tip and item
 * list.
 */
package com.ce.android.base.app.util;

import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.order.ItemsCountDetails;
import com.ce.sdk.domain.order.OrderDiscount;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderOfferRequest;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.payment.OrderOptionInfo;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.List;

public class OrderManager {
    /**
     * Created on the first call to getOrderManagerInstance and never set back to null here, so
     * clearInstance empties fields rather than replacing the object.
     */
    private static OrderManager orderManagerInstance = null;
    private Calendar pickupTime;
    private Calendar deliveryTime;
    private LatLng deliveryLatLng;
    private boolean isEasyOrder;
    private PresetOrderConfig presetOrderConfig;
    private Item selectedItem;
    /**
     * Reset to 0 together with tipAmount by the shared reset. Nothing here derives one from the
     * other; each changes only through its own setter.
     */
    private int tipPercentage;
    /**
     * Starts false when the object is built, because Java defaults booleans to false. It becomes
     * true only once setOrderID or clearInstance runs the reset.
     */
    private boolean shouldShowRecommendationsAlert;
    private boolean shouldRequestRecommendationsOneTime;

    /**
     * Cleared only by clearInstance through clearOrderInstructions; setOrderID leaves it in place.
     */
    private String trackingUrl;
    private boolean isChangedTipValues;

    public GiftCardResponse getDefaultGiftCard() {
        return defaultGiftCard;
    }

    public void setDefaultGiftCard(GiftCardResponse defaultGiftCard) {
        this.defaultGiftCard = defaultGiftCard;
    }

    /**
     * Declared after its accessors, but reset like the cart fields whenever setOrderID or
     * clearInstance runs.
     */
    private GiftCardResponse defaultGiftCard;

    private Customer customer = null;
    private String appliedOfferId;
    private String orderID = null;
    private String catalogId;
    private String fullAddress;
    private String aptSuite;
    private Store selectedStore = null;
    private String deliveryInstructions = null;
    private String orderNote = null;
    private Address address = null;
    private String requestedFulFillTime = null;
    private String orderFulfillTime = null;
    /**
     * Added unchanged to the integer total, but divided by 1000.0 for the display total.
     * getDisplayTotalAmount therefore treats 1000 of these units as one display unit.
     */
    private int tipAmount = 0;
    private String merchantId = null;
    private List<OrderItem> orderItems;
    private ItemsCountDetails itemsCountDetails;
    private OrderTotal orderTotal;
    private OrdersBaseFragment.OrderType orderType;
    private String orderNumber;
    private String tableNumber;
    private List<OrderDiscount> orderDiscounts;
    private String orderOptionPickupInstructions;
    private String orderOptionDeliveryInstructions;
    private OrderOptionInfo orderOptionPickup;
    private OrderOptionInfo orderOptionDelivery;

    private OrderOfferRequest orderOfferRequest;

    private OrderManager() {
    }

    /**
     * The first caller builds the instance, and every later call returns that same object.
     */
    public static OrderManager getOrderManagerInstance() {
        if (orderManagerInstance == null) {
            orderManagerInstance = new OrderManager();
        }
        return orderManagerInstance;
    }

    /**
     * Shared reset for setOrderID and clearInstance. It clears totals, items, counts, address
     * object, tip, notes, catalog, easy-order config and gift card, and re-arms the recommendation
     * flags. It leaves store, customer, order type, merchant, fullAddress, aptSuite, pickup and
     * delivery times, fulfil times, order and table numbers, discounts, selected item and offer
     * data untouched.
     */
    private void initializeOrderManager() {
        orderTotal = null;
        orderItems = null;
        itemsCountDetails = null;
        deliveryInstructions = null;
        address = null;
        tipAmount = 0;
        tipPercentage = 0;
        orderNote = null;
        catalogId = null;
        deliveryLatLng = null;
        isEasyOrder = false;
        presetOrderConfig = null;
        defaultGiftCard = null;
        shouldShowRecommendationsAlert = true;
        shouldRequestRecommendationsOneTime = false;
        isChangedTipValues = false;
    }

    /**
     * Run only by clearInstance, so pickup and delivery option data and the tracking URL survive a
     * new order ID. It sets the two recommendation flags to the same values the reset already gave
     * them.
     */
    private void clearOrderInstructions(){
        orderOptionPickupInstructions = null;
        orderOptionDeliveryInstructions = null;
        orderOptionPickup = null;
        orderOptionDelivery = null;
        shouldShowRecommendationsAlert = true;
        shouldRequestRecommendationsOneTime = false;
        trackingUrl = null;
    }
    public String getAppliedOfferId() {
        return appliedOfferId;
    }

    public void setAppliedOfferId(String appliedOfferId) {
        this.appliedOfferId = appliedOfferId;
    }

    public int getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(int tipAmount) {
        this.tipAmount = tipAmount;
    }

    public String getOrderFulfillTime() {
        return orderFulfillTime;
    }

    public void setOrderFulfillTime(String orderFulfillTime) {
        this.orderFulfillTime = orderFulfillTime;
    }

    public String getRequestedFulFillTime() {
        return requestedFulFillTime;
    }

    public void setRequestedFulFillTime(String requestedFulFillTime) {
        this.requestedFulFillTime = requestedFulFillTime;
    }


    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getAptSuite() {
        return aptSuite;
    }

    public void setAptSuite(String aptSuite) {
        this.aptSuite = aptSuite;
    }


    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public String getDeliveryInstructions() {
        return deliveryInstructions;
    }

    public void setDeliveryInstructions(String deliveryInstructions) {
        this.deliveryInstructions = deliveryInstructions;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }


    public Store getSelectedStore() {
        return selectedStore;
    }

    public void setSelectedStore(Store selectedStore) {
        this.selectedStore = selectedStore;
    }

    public OrdersBaseFragment.OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrdersBaseFragment.OrderType orderType) {
        this.orderType = orderType;
    }


    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public void setItemsCountDetails(ItemsCountDetails itemsCountDetails) {
        this.itemsCountDetails = itemsCountDetails;
    }

    public void setOrderTotal(OrderTotal orderTotal) {
        this.orderTotal = orderTotal;
    }

    public OrderTotal getOrderTotal() {
        return this.orderTotal;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public List<OrderItem> getOrderItems() {
        return this.orderItems;
    }

    public String getOrderID() {
        return this.orderID;
    }

    /**
     * Setting any ID, even the current one again, runs the reset after storing it. Cart data set
     * before this call (items, totals, tip, notes) is lost, so assign the ID first and fill in the
     * order afterwards.
     */
    public void setOrderID(String orderID) {
        this.orderID = orderID;
        initializeOrderManager();
    }

    /**
     * The ID is nulled here because the reset never touches orderID; after this call hasOrderID
     * returns false.
     */
    public void clearInstance() {
        this.orderID = null;
        initializeOrderManager();
        clearOrderInstructions();

    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    /**
     * Clears only the delivery location and time. The structured address object, delivery
     * instructions and pickup data are not affected.
     */
    public void clearDeliveryData() {
        fullAddress = null;
        aptSuite = null;
        deliveryTime = null;
        deliveryLatLng = null;
    }

    /**
     * A plain null check, so any non-null ID counts as present whatever its content.
     */
    public boolean hasOrderID() {
        if (orderID != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The server total counts only when positive; otherwise 0 is used. The next check then always
     * passes, so the tip is added in every case. Example: total 1250 and tip 200 give 1450; with
     * no OrderTotal the result is just the tip.
     */
    public int getTotalAmount() {
        int totalAmount = 0;
        if (orderTotal != null && orderTotal.getTotal() > 0) {
            totalAmount = orderTotal.getTotal();
        }
        if (totalAmount >= 0) {
            totalAmount = totalAmount + tipAmount;
        }
        return totalAmount;
    }

    public int getPreDiscountSubtotal() {
        int preDiscountSubtotal = 0;
        // The check is on getTotal, not on the subtotal itself. An order whose total is zero or
        // below therefore reports 0 here, even when its pre-discount subtotal is positive.
        if (orderTotal != null && orderTotal.getTotal() > 0) {
            preDiscountSubtotal = orderTotal.getPreDiscountSubtotal();
        }
        return preDiscountSubtotal;
    }

    public double getDisplayTotalAmount() {
        double totalAmount = 0;
        if (orderTotal != null && orderTotal.getDisplayTotal() > 0) {
            totalAmount = orderTotal.getDisplayTotal();
        }
        if (totalAmount >= 0) {
            // Dividing by 1000.0 keeps the tip as a fraction. Example: display total 12.5 and tip
            // 2000 give 14.5, while integer division by 1000 would turn a tip of 250 into nothing.
            totalAmount = totalAmount + (tipAmount / 1000.0);
        }
        return totalAmount;
    }

    /**
     * Prefers the server count when it is positive and falls back to the number of order lines. It
     * returns 0 when both are empty or null. Example: a count of 0 with three order items gives 3.
     */
    public int getTotalItemCount() {
        int totalItemCount = 0;
        if (itemsCountDetails != null && itemsCountDetails.getTotalItemsCount() > 0) {
            totalItemCount = itemsCountDetails.getTotalItemsCount();
        } else if (orderItems != null && orderItems.size() > 0) {
            totalItemCount = orderItems.size();
        }
        return totalItemCount;
    }


    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public Calendar getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(Calendar pickupTime) {
        this.pickupTime = pickupTime;
    }

    public Calendar getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(Calendar deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public LatLng getDeliveryLatLng() {
        return deliveryLatLng;
    }

    public void setDeliveryLatLng(LatLng deliveryLatLng) {
        this.deliveryLatLng = deliveryLatLng;
    }

    public boolean isEasyOrder() {
        return isEasyOrder;
    }

    public void setEasyOrder(boolean easyOrder) {
        isEasyOrder = easyOrder;
    }

    public PresetOrderConfig getPresetOrderConfig() {
        return presetOrderConfig;
    }

    public void setPresetOrderConfig(PresetOrderConfig presetOrderConfig) {
        this.presetOrderConfig = presetOrderConfig;
    }

    public Item getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Item selectedItem) {
        this.selectedItem = selectedItem;
    }

    public int getTipPercentage() {
        return tipPercentage;
    }

    public void setTipPercentage(int tipPercentage) {
        this.tipPercentage = tipPercentage;
    }

    public OrderOfferRequest getOrderOfferRequest() {
        return orderOfferRequest;
    }

    public void setOrderOfferRequest(OrderOfferRequest orderOfferRequest) {
        this.orderOfferRequest = orderOfferRequest;
    }

    public String getOrderOptionPickupInstructions() {
        return orderOptionPickupInstructions;
    }
    public void setOrderOptionPickupInstructions(String orderOptionPickupInstructions) {
        this.orderOptionPickupInstructions = orderOptionPickupInstructions;
    }
    public String getOrderOptionDeliveryInstructions() {
        return orderOptionDeliveryInstructions;
    }
    public void setOrderOptionDeliveryInstructions(String orderOptionDeliveryInstructions) {
        this.orderOptionDeliveryInstructions = orderOptionDeliveryInstructions;
    }
    public OrderOptionInfo getOrderOptionPickup() {
        return orderOptionPickup;
    }
    public void setOrderOptionPickup(OrderOptionInfo orderOptionPickup) {
        this.orderOptionPickup = orderOptionPickup;
    }
    public OrderOptionInfo getOrderOptionDelivery() {
        return orderOptionDelivery;
    }
    public void setOrderOptionDelivery(OrderOptionInfo orderOptionDelivery) {
        this.orderOptionDelivery = orderOptionDelivery;
    }

    public boolean isShouldShowRecommendationsAlert() {
        return shouldShowRecommendationsAlert;
    }

    public void setShouldShowRecommendationsAlert(boolean shouldShowRecommendationsAlert) {
        this.shouldShowRecommendationsAlert = shouldShowRecommendationsAlert;
    }

    public List<OrderDiscount> getOrderDiscounts() {
        return orderDiscounts;
    }

    public void setOrderDiscounts(List<OrderDiscount> orderDiscounts) {
        this.orderDiscounts = orderDiscounts;
    }

    public boolean isShouldRequestRecommendationsOneTime() {
        return shouldRequestRecommendationsOneTime;
    }

    public void setShouldRequestRecommendationsOneTime(boolean shouldRequestRecommendationsOneTime) {
        this.shouldRequestRecommendationsOneTime = shouldRequestRecommendationsOneTime;
    }

    public boolean isChangedTipValues() {
        return isChangedTipValues;
    }

    public void setChangedTipValues(boolean changedTipValues) {
        isChangedTipValues = changedTipValues;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }
}
