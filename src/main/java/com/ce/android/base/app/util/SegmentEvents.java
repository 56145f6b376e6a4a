/*
 * Sends analytics events to Segment for sign-in, catalog, cart, coupon, tip, payment, checkout and
 * deep-link actions. The call methods build a Properties map from their arguments or from the
 * shared OrderManager order state, track it under an event name, then flush the Segment client.
 * Private helpers turn order items, recommendation items and discounts into per-product maps, and
 * format prices, categories and image urls. Two static fields of ViewOrderCart are shared: a flag
 * that picks the recommendation event for the next add, and the recommendation list that picks
 * remove event names and fills the recommendation view. DeepLinkHandler keeps one deep link in
 * shared preferences, which callDeepLinkOpen reads.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.activity.ViewOrderCart;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.Charge;
import com.ce.sdk.domain.order.Group;
import com.ce.sdk.domain.order.OrderDiscount;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderOffer;
import com.ce.sdk.domain.order.OrderSubItem;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.user.SignUpRequest;
import com.segment.analytics.Analytics;
import com.segment.analytics.Options;
import com.segment.analytics.Properties;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SegmentEvents {

    /**
     * Created on the first getInstance call and reused afterwards. The object holds no fields of
     * its own, so every method reads its state from OrderManager, the application object or
     * ViewOrderCart.
     */
    private static SegmentEvents segmentEventsInstance;
    //Segment events and Property keys
    // Segment Properties
    public static final String KEY_ORDER_ID = "order_id";
    public static final String KEY_AFFILIATION = "affiliation";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_COUPON = "coupon"; // product-level or cart-level coupon
    public static final String KEY_CURRENCY = "currency";
    public static final String KEY_DISCOUNT = "discount";
    public static final String KEY_PRODUCTS = "products";
    /**
     * Not a property key: it is the fixed value sent under deep_link_provider by callDeepLinkOpen.
     */
    public static final String KEY_PROVIDER_FB = "Facebook";
    public static final String KEY_REVENUE = "revenue";
    public static final String KEY_SHIPPING_FEE = "shipping";
    public static final String KEY_TAX = "tax";
    public static final String KEY_TIP = "tip";
    public static final String KEY_TOTAL = "total";
    public static final String KEY_PRODUCT_ID = "product_id";
    public static final String KEY_PRODUCT_NAME = "name";
    public static final String KEY_PRODUCT_PRICE = "price";
    public static final String KEY_QTY = "quantity";
    public static final String KEY_LIST_ID = "list_id";
    public static final String KEY_COUPON_ID = "coupon_id";
    public static final String KEY_COUPON_NAME = "coupon_name";
    public static final String KEY_REASON = "reason";
    public static final String KEY_DEEP_LINK_PROVIDER = "deep_link_provider";
    public static final String KEY_DEEP_LINK_URL = "deep_link_url";

    //Segment Events
    public static final String TRACK_SIGN_IN = "Signed In";
    public static final String TRACK_SIGN_OUT = "Signed Out";
    public static final String TRACK_SIGN_UP = "Signed Up";
    public static final String TRACK_PRODUCT_LIST_VIEW = "Product List Viewed";
    public static final String TRACK_PRODUCT_VIEW = "Product Viewed";
    public static final String TRACK_PRODUCT_ADD = "Product Added";
    public static final String TRACK_PRODUCT_REMOVE = "Product Removed";
    public static final String TRACK_RECOMMENDATION_ADD = "Recommendations Added";
    public static final String TRACK_RECOMMENDATION_VIEW = "Recommendations Viewed";
    public final static String TRACK_RECOMMENDATION_REMOVED = "Recommendations Removed";
    public static final String TRACK_CART_VIEW = "Cart Viewed";
    public static final String TRACK_CHECKOUT_START = "Checkout Started";
    public static final String TRACK_COUPON_ENTERED = "Coupon Entered";
    public static final String TRACK_COUPON_APPLIED = "Coupon Applied";
    public static final String TRACK_COUPON_DENIED = "Coupon Denied";
    public static final String TRACK_COUPON_REMOVED = "Coupon Removed";
    public static final String TRACK_PAYMENT_INFO_ADDED = "Payment Info Entered";
    public static final String TRACK_ORDER_COMPLETED = "Order Completed";
    public static final String TRACK_TIP_APPLIED = "Tip Applied";
    public static final String TRACK_DEEP_LINK_OPEN = "Deep Link Opened";
    public static final String TRACK_DEEP_LINK_CLICK = "Deep Link Clicked";
    public static final String TRACK_ORDER_UPDATED = "Order Updated";

    /**
     * Constant KEY_USER_NAME value to sent as segment property.
     */
    public static final String KEY_USER_NAME = "username";

    public static final String KEY_EMAIL = "email";
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_PHONE = "phone";

    private static final String KEY_CONTEXT = "context";
    /**
     * Used as a key in the event Options context, not in the event properties, by the sign-in,
     * sign-up and sign-out events.
     */
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_IMAGE_URL = "image_url";

    private SegmentEvents() {
    }

    /* Get SegmentEvents Instance*/
    public static SegmentEvents getInstance() {
        // The first call creates the object and later calls return that same object.
        if (segmentEventsInstance == null) {
            segmentEventsInstance = new SegmentEvents();
        }
        return segmentEventsInstance;
    }

    /**
     * Track Sign In event.
     *
     * @param mContext
     * @param userName
     */
    public void callSignIn(Context mContext, String userName) {
        // The client id goes into the event context under group_id, beside the user name property.
        Analytics.with(mContext).track(TRACK_SIGN_IN,
                new Properties().putValue(KEY_USER_NAME, userName),
                new Options().putContext(KEY_GROUP_ID, getClientId()));
        // flush asks the Segment client to upload its queued events now rather than wait for its
        // next batch. Every event method here follows its track call with a flush.
        Analytics.with(mContext).flush();
    }

    /**
     * Track Sign Up event.
     *
     * @param mContext
     * @param signUpRequest
     * @param phoneNumber
     */
    public void callSignUp(Context mContext, SignUpRequest signUpRequest, String phoneNumber) {
        // Null first or last names are sent as empty strings. The phone number is sent as given,
        // and the email is sent twice, as both username and email.
        Analytics.with(mContext).track(TRACK_SIGN_UP,
                new Properties().putValue(KEY_FIRST_NAME, getNonNullString(signUpRequest.getFirstName()))
                        .putValue(KEY_LAST_NAME, getNonNullString(signUpRequest.getLastName()))
                        .putValue(KEY_PHONE, phoneNumber)
                        .putValue(KEY_USER_NAME, signUpRequest.getEmail())
                        .putValue(KEY_EMAIL, signUpRequest.getEmail()),
                new Options().putContext(KEY_GROUP_ID, getClientId()));
        Analytics.with(mContext).flush();
    }

    /**
     * Track Sign Out event
     *
     * @param mContext
     * @param userName
     */
    public void callSignOut(Context mContext, String userName) {
        Analytics.with(mContext).track(TRACK_SIGN_OUT,
                new Properties().putValue(KEY_USER_NAME, userName),
                new Options().putContext(KEY_GROUP_ID, getClientId()));
        Analytics.with(mContext).flush();
    }

    /**
     * Track the events for catalog view
     *
     * @param mContext
     * @param listId
     * @param categoryName
     */

    public void callProductListView(Context mContext, String listId, String categoryName) {
        Analytics.with(mContext).track(TRACK_PRODUCT_LIST_VIEW,
                new Properties().putValue(KEY_LIST_ID, listId).putValue(KEY_CATEGORY, categoryName));
        Analytics.with(mContext).flush();
    }

    /**
     * Track the events for single product view
     *
     * @param mContext
     * @param groupResponse
     * @param item
     */
    public void callProductView(Context mContext, GroupResponse groupResponse, Item item) {
        // Reads element 0 of both display info lists, so the group and the item must each have at
        // least one display entry. The price goes through getFormatPrice and the quantity is the
        // fixed string "1".
        Analytics.with(mContext).track(TRACK_PRODUCT_VIEW,
                new Properties().putValue(KEY_CATEGORY,
                        groupResponse.getDisplayInfo().get(0).getTitle())
                        .putValue(KEY_PRODUCT_ID, item.getItemId())
                        .putValue(KEY_PRODUCT_NAME, item.getDisplayInfo().get(0).getTitle())
                        .putValue(KEY_PRODUCT_PRICE, getFormatPrice(item.getPrice()))
                        .putValue(KEY_IMAGE_URL, getImage(item.getDisplayInfo().get(0).getMediumImage()))
                        .putValue(KEY_QTY, "1"));
        Analytics.with(mContext).flush();
    }

    /**
     * Track the events when any product added to cart from  catalog/recommendation/view cart screen
     *
     * @param mContext
     * @param itemId
     * @param addOrderItemResponse
     */
    public void callProductAdd(Context mContext, String itemId, AddOrderItemResponse addOrderItemResponse) {
        // Null when the response has no order item with this id and a non-null group, and then no
        // event is sent.
        OrderItem orderItem = getAddedItem(itemId, addOrderItemResponse);
        if (orderItem != null) {
            // Added from recommendations if IS_RECOMMEND_ITEM_ADDED is true.
            String eventKey;
            // The flag is a static field that is set outside this class. Reading it here decides
            // whether this add is reported as a recommendation.
            if (ViewOrderCart.IS_RECOMMEND_ITEM_ADDED) {
                // Log Recommendation Added
                eventKey = TRACK_RECOMMENDATION_ADD;
                // Cleared only when an item was found. If getAddedItem returns null the flag stays
                // set and applies to the next add.
                ViewOrderCart.IS_RECOMMEND_ITEM_ADDED = false;
                // clear it so next Add action will be treated as normal i.e. through Catalog/ViewOrderCart
            } else {
                eventKey = TRACK_PRODUCT_ADD;
            }
            // Unlike callProductRemove, the price is the item's display total sent without
            // getFormatPrice, and the quantity is passed as returned rather than as a string.
            Analytics.with(mContext).track(eventKey, new Properties()
                    .putValue(KEY_CATEGORY, getCategoryName(orderItem.getGroup()))
                    .putValue(KEY_PRODUCT_NAME, orderItem.getDisplayInfoTitle())
                    .putValue(KEY_PRODUCT_PRICE, orderItem.getItemTotal().getDisplayTotal())
                    .putValue(KEY_IMAGE_URL, getImage(orderItem.getDisplayInfo().getMediumImage()))
                    .putValue(KEY_PRODUCT_ID, orderItem.getItemId())
                    .putValue(KEY_QTY, orderItem.getQuantity()));
            Analytics.with(mContext).flush();
        }
    }

    /**
     * Track the events when any product removed from cart from  catalog/recommendation/view cart screen
     * @param mContext
     * @param orderItem
     */
    public void callProductRemove(Context mContext, OrderItem orderItem) {
        OrderManager orderManager = getOrderManager();
        // The order item id, not a discount id, is the key getDiscountNameItemLevel uses to find
        // the item in the current order.
        String itemLevelDiscountId = orderItem.getOrderItemId();
        // The event name is Recommendations Removed when the item id is in the recommendation
        // list, otherwise Product Removed.
        Analytics.with(mContext).track(getProductRemoveTitle(orderItem.getItemId()),
                new Properties().putValue(KEY_CATEGORY, getCategoryName(orderItem.getGroup()))
                        .putValue(SegmentEvents.KEY_COUPON, getDiscountNameItemLevel(itemLevelDiscountId, orderManager))
                        .putValue(SegmentEvents.KEY_IMAGE_URL, getImage(orderItem.getDisplayInfo().getMediumImage()))
                        .putValue(KEY_PRODUCT_NAME, orderItem.getDisplayInfoTitle())
                        .putValue(SegmentEvents.KEY_PRODUCT_ID, orderItem.getItemId())
                        .putValue(KEY_PRODUCT_PRICE, getFormatPrice(orderItem.getItemTotal().getTotal()))
                        .putValue(SegmentEvents.KEY_QTY, String.valueOf(orderItem.getQuantity()))
        );
        Analytics.with(mContext).flush();
    }

    /**
     * Track an order level event with the given event key.
     *
     * @param mContext
     * @param eventKey
     */
    public void callOrderUpdateCheckoutCompleted(Context mContext, String eventKey) {
        // The selected store, order total, charge summary and tax summary must all be non-null,
        // because each is dereferenced while building the properties.
        OrderManager orderManager = getOrderManager();
        Store store = orderManager.getSelectedStore();
        OrderTotal orderTotal = orderManager.getOrderTotal();
        // The event name comes from the caller, so the same property set serves any order-level
        // event.
        Analytics.with(mContext).track(eventKey,
                new Properties().putValue(KEY_AFFILIATION, store.getTitle()) // String
                        .putValue(SegmentEvents.KEY_COUPON, getDiscountNameOrderLevel(orderManager))
                        .putValue(SegmentEvents.KEY_CURRENCY, getCurrencyCode())
                        .putValue(SegmentEvents.KEY_DISCOUNT, getFormatPrice(orderTotal.getTotalDiscountApplied()))
                        .putValue(SegmentEvents.KEY_ORDER_ID, orderManager.getOrderID())
                        .putValue(SegmentEvents.KEY_PRODUCTS, getProductsList(orderManager))
                        .putValue(SegmentEvents.KEY_REVENUE, getFormatPrice(orderTotal.getSubtotal()))
                        .putValue(SegmentEvents.KEY_SHIPPING_FEE,
                                getShippingFee(orderTotal.getChargeSummary().getCharges()))
                        .putValue(SegmentEvents.KEY_TAX, getFormatPrice(orderTotal.getTaxSummary().getTotalTaxes()))
                        .putValue(SegmentEvents.KEY_TOTAL, getFormatTotalPrice(orderManager.getDisplayTotalAmount()))
        );
        Analytics.with(mContext).flush();
    }

    /**
     * Track the events when tap on cart bar.
     *
     * @param mContext
     */
    public void callCartViewed(Context mContext) {
        OrderManager orderManager = getOrderManager();
        // The product list reflects the order items held by OrderManager at the moment of the
        // call.
        Analytics.with(mContext).track(TRACK_CART_VIEW,
                new Properties().putValue(SegmentEvents.KEY_PRODUCTS, getProductsList(orderManager)));
        Analytics.with(mContext).flush();
    }

    /**
     * Track the events when tap on tips applied.
     *
     * @param mContext
     * @param tipValue selected tip value eg. 25%
     */
    public void callTipApply(Context mContext, String tipValue) {
        Analytics.with(mContext).track(TRACK_TIP_APPLIED, new Properties()
                .putValue(SegmentEvents.KEY_CURRENCY, getCurrencyCode())
                .putValue(SegmentEvents.KEY_TIP, tipValue));
        Analytics.with(mContext).flush();
    }

    /**
     * Track the coupon events for the given coupon action.
     *
     * @param mContext
     * @param title
     * @param orderDiscount
     */
    public void callCouponActionView(Context mContext, String title, OrderDiscount orderDiscount) {
        OrderManager orderManager = getOrderManager();
        // The caller supplies the event name, and the coupon properties are read from the given
        // discount.
        Analytics.with(mContext).track(title,
                new Properties()
                        .putValue(SegmentEvents.KEY_COUPON_ID, orderDiscount.getDiscountId())
                        .putValue(SegmentEvents.KEY_COUPON_NAME, orderDiscount.getDescription())
                        .putValue(SegmentEvents.KEY_DISCOUNT,
                                getFormatPrice(orderDiscount.getAppliedDiscount()))
                        .putValue(SegmentEvents.KEY_ORDER_ID, orderManager.getOrderID()));
        Analytics.with(mContext).flush();
    }

    /**
     * Track the coupon events when coupon is denied.
     * @param mContext
     * @param orderOffer
     * @param declinedMessage
     */
    public void callCouponDeniedView(Context mContext, OrderOffer orderOffer, String declinedMessage) {
        OrderManager orderManager = getOrderManager();
        Analytics.with(mContext).track(TRACK_COUPON_DENIED,
                new Properties()
                        .putValue(SegmentEvents.KEY_COUPON_ID, orderOffer.getOfferId())
                        .putValue(SegmentEvents.KEY_COUPON_NAME, orderOffer.getTitle())
                        .putValue(SegmentEvents.KEY_REASON, declinedMessage)
                        .putValue(SegmentEvents.KEY_ORDER_ID, orderManager.getOrderID()));
        Analytics.with(mContext).flush();
    }

    /**
     * Track the event when user entered a promo code manually.
     *
     * @param mContext
     * @param promoCodeText
     */
    public void callPromoCodeApply(Context mContext, String promoCodeText) {
        OrderManager orderManager = getOrderManager();
        // This local constant shadows the class constant of the same name and value, so the key
        // sent is still order_id.
        final String KEY_ORDER_ID = "order_id";
        Analytics.with(mContext).track(TRACK_COUPON_ENTERED, new Properties()
                .putValue(SegmentEvents.KEY_COUPON_ID, promoCodeText)
                .putValue(KEY_ORDER_ID, orderManager.getOrderID()));
        Analytics.with(mContext).flush();
    }

    /**
     * Track the event when user add the payment card.
     *
     * @param mContext
     */
    public void callPaymentInfoAdd(Context mContext) {
        OrderManager orderManager = getOrderManager();
        Analytics.with(mContext).track(TRACK_PAYMENT_INFO_ADDED, new Properties()
                .putValue(SegmentEvents.KEY_ORDER_ID, orderManager.getOrderID()));
        Analytics.with(mContext).flush();
    }

    /**
     *  Track the event when the recommendation list is viewed.
     * @param mContext
     */
    public  void callRecommendationView(Context mContext){
        // RECOMMENDATION_ITEMS must be non-null here. getRecommendationList iterates it without a
        // null check, unlike getProductRemoveTitle.
        Analytics.with(mContext).track(TRACK_RECOMMENDATION_VIEW,
                new Properties().putValue(SegmentEvents.KEY_PRODUCTS
                , getRecommendationList(ViewOrderCart.RECOMMENDATION_ITEMS)));
        Analytics.with(mContext).flush();
    }

    /**
     *  Track the event mobile app open from the saved deep link.
     * @param mContext
     */
    public void callDeepLinkOpen(Context mContext) {
        // Null when no link has ever been saved, and then nothing is tracked. The saved link is
        // not cleared afterwards, so each call reports it again until saveDeepLink stores another
        // value.
        String deepLinkUrl = DeepLinkHandler.getDeepLink();
        if (deepLinkUrl != null) {
            Analytics.with(mContext).track(TRACK_DEEP_LINK_OPEN, new Properties()
                    .putValue(KEY_DEEP_LINK_PROVIDER, KEY_PROVIDER_FB)
                    .putValue(KEY_DEEP_LINK_URL, deepLinkUrl));
            Analytics.with(mContext).flush();
        }
    }

    /**
     * Get List of products.
     * @param orderManager
     * @return
     */
    private List<Properties> getProductsList(OrderManager orderManager) {
        // Builds one property map per order item in order. A null item list yields an empty list
        // rather than null.
        List<OrderItem> items = orderManager.getOrderItems();
        List<Properties> orderItemList = new ArrayList<Properties>();
        if (items != null) {
            for (OrderItem item : items) {
                Properties properties = new Properties();
                properties.putValue(SegmentEvents.KEY_CATEGORY, getCategoryName(item.getGroup()))
                        .putValue(SegmentEvents.KEY_COUPON,
                                getDiscountNameItemLevel(item.getOrderItemId(), orderManager)) // check for coupon
                        .putValue(SegmentEvents.KEY_PRODUCT_NAME, item.getDisplayInfoTitle())
                        .putValue(SegmentEvents.KEY_PRODUCT_ID, item.getItemId())
                        .putValue(SegmentEvents.KEY_IMAGE_URL, getImage(item.getDisplayInfo().getMediumImage()))
                        .putValue(SegmentEvents.KEY_PRODUCT_PRICE, item.getItemTotal().getDisplayTotal())
                        .putValue(SegmentEvents.KEY_QTY, String.valueOf(item.getQuantity()));
                orderItemList.add(properties);
            }
        }
        return orderItemList;
    }

    /**
     * Helper method to return the added item in Cart API response
     * @param itemId
     * @param response
     * @return
     */
    private OrderItem getAddedItem(String itemId, AddOrderItemResponse response) {
        // A null or empty item list in the response returns null, and the caller skips the event.
        if (response.getOrderItems() == null || response.getOrderItems().isEmpty()) {
            return null;
        }
        for (int index = 0; index < response.getOrderItems().size(); index++) {
            // Ids match ignoring case, and the first match that has a non-null group wins. The
            // group check matters because getCategoryName dereferences the group. itemId must be
            // non-null.
            if (itemId.equalsIgnoreCase(response.getOrderItems().get(index).getItemId())
                    && response.getOrderItems().get(index).getGroup() != null) {
                return response.getOrderItems().get(index);
            }
        }
        return null;
    }

    /**
     * Helper mwthod for  getting proper data for removed recommendation from cart list.
     * @param itemId
     * @return
     */
    private String getProductRemoveTitle(String itemId) {

        // Ids match exactly, case included. A null recommendation list means the item counts as a
        // plain product.
        boolean isRecommendedItem = false;
        if (ViewOrderCart.RECOMMENDATION_ITEMS != null) {
        for (Item recommendedItem : ViewOrderCart.RECOMMENDATION_ITEMS) {
            if (recommendedItem.getItemId().equals(itemId)) {
                isRecommendedItem = true;
                break;
            }
          }
         }
        return isRecommendedItem ? TRACK_RECOMMENDATION_REMOVED : TRACK_PRODUCT_REMOVE;
    }

    /**
     * Helper method for the recommended products list.
     *
     * @param recommendedItems
     * @return
     */
    private List<Properties> getRecommendationList(List<Item> recommendedItems) {
        List<Properties> recommendationItems = new ArrayList<Properties>();
        // Maps a group id to a category name. An item whose group id is not in the map gets a null
        // category.
        Map<String,String> recommendationCategoryNames =
                IncentivioAplication.getIncentivioAplicationInstance().getRecommendedCatalogNames();
        // recommendedItems must be non-null. Every item must have at least one display entry,
        // because element 0 is read.
        for (Item item : recommendedItems) {
            String category = recommendationCategoryNames.get(item.getGroupId());
            Properties properties = new Properties();
            properties.putValue(KEY_CATEGORY, category)
                    .putValue(KEY_IMAGE_URL, getImage(item.getDisplayInfo().get(0).getMediumImage()))
                    .putValue(KEY_PRODUCT_NAME, item.getDisplayInfo().get(0).getTitle())
                    .putValue(KEY_PRODUCT_PRICE, getFormatPrice(item.getPrice()))
                    .putValue(KEY_PRODUCT_ID, item.getItemId())
                    .putValue(KEY_QTY, "1");
            recommendationItems.add(properties);
        }
        return recommendationItems;
    }

    private String getFormatTotalPrice(double total) {
        NumberFormat formatter = CommonUtils.getLocale("#0.00");
        // The total is used as given, not divided. Zero or a negative total gives the literal
        // "0.00".
        return total > 0 ? formatter.format(total) : "0.00";
    }

    /**
     * Get the total sum of shipping fee
     *
     * @param charges
     * @return total sum
     */
    private String getShippingFee(List<Charge> charges) {
        // The sum is kept as an int. A null or empty charge list yields getFormatPrice(0).
        int sum = 0;
        if (charges != null && charges.size() > 0) {
            for (Charge charge : charges) {
                sum += charge.getChargeApplied();
            }
        }
        return getFormatPrice(sum);
    }

    /**
     * Order level coupons discounts
     * @param orderManager
     * @return
     */
    private String getDiscountNameOrderLevel(OrderManager orderManager) {
        List<OrderDiscount> orderDiscounts = orderManager.getOrderDiscounts();
        if (orderDiscounts != null && !orderDiscounts.isEmpty()) {
            // Only the first discount's description is used. A null first entry gives "" even if
            // later entries exist.
            if (orderDiscounts.get(0) != null) {
                return orderDiscounts.get(0).getDescription();
            }
        }
        return "";
    }

    /**
     * Product level coupons discounts.
     * @param orderItemId
     * @param orderManager
     * @return
     */
    private String getDiscountNameItemLevel(String orderItemId, OrderManager orderManager) {
        // Finds the order item with this order item id, then scans its options and one further
        // level of nested options. It returns the description of the first non-null first discount
        // it meets, checking each option before that option's children.
        List<OrderItem> orderItems = orderManager.getOrderItems();
        if (orderItems != null && !orderItems.isEmpty()) {
            for (OrderItem item : orderItems) {
                if (orderItemId.equals(item.getOrderItemId()) && item.getOptions() != null) {
                    // An option's own discount takes priority over the discounts of its nested
                    // options.
                    for (OrderSubItem subItem : item.getOptions()) {
                        List<OrderDiscount> orderDiscounts = subItem.getItemDiscounts();
                        if (orderDiscounts != null && !orderDiscounts.isEmpty()) {
                            if (orderDiscounts.get(0) != null) {
                                return orderDiscounts.get(0).getDescription();
                            }
                        }
                        if (subItem.getOptions() != null) {
                            for (OrderSubItem innerSubItem : subItem.getOptions()) {
                                // Null nested options are skipped, but a null top-level option
                                // would fail on getItemDiscounts.
                                if (innerSubItem != null) {
                                    List<OrderDiscount> innerOrderDiscounts = innerSubItem.getItemDiscounts();
                                    if (innerOrderDiscounts != null && !innerOrderDiscounts.isEmpty()) {
                                        if (innerOrderDiscounts.get(0) != null) {
                                            return innerOrderDiscounts.get(0).getDescription();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // No matching item, no options or no discounts all give "".
        return "";
    }

    /**
     * Get Category from Group .
     *
     * @param group
     * @return display name
     */
    private String getCategoryName(Group group) {
        // The display name comes first, then the formatted group name, then "". The group itself
        // must be non-null.
        if (group.getGroupDisplayName() != null) {
            return group.getGroupDisplayName();
        } else if (group.getGroupName() != null) {
            return formatGroupName(group.getGroupName());
        } else {
            return "";
        }
    }

    /**
     * Formate the Group name
     *
     * @param name
     * @return display name
     */
    private String formatGroupName(String name) {
        // Keeps the text after the last " - ". For example "Lunch - Sandwiches" gives
        // "Sandwiches". "Make-Ahead" contains a hyphen but no " - ", so the split gives one part
        // and the name stays unchanged.
        String displayName = name;
        if (!displayName.isEmpty() && name.contains("-")) {
            String[] groupName = displayName.split(" - ");
            displayName = groupName[groupName.length - 1];
        }
        return displayName;
    }

    /**
     * Get formatted item amount
     *
     * @param itemPriceInCents
     * @return String formatted number
     */
    private String getFormatPrice(double itemPriceInCents) {
        // Divides by 1000 before formatting. For example 4500 becomes 4.5, which is then formatted
        // with the pattern #0.00.
        double itemPrice = itemPriceInCents / 1000;
        NumberFormat formatter = CommonUtils.getLocale("#0.00");
        return formatter.format(itemPrice);
    }

    /**
     * Get currency code from brand object
     *
     * @return
     */
    private String getCurrencyCode() {
        // The currency comes from the brand held by the application object, so the brand must be
        // loaded before currency events are sent.
        return IncentivioAplication.getIncentivioAplicationInstance().getBrand().getDefaultCurrencyCode();
    }

    /**
     * Get OrderManager object
     *
     * @return {@link OrderManager}
     */
    private OrderManager getOrderManager() {
        return OrderManager.getOrderManagerInstance();
    }

    /**
     * Get product image url
     *
     * @param imageUrls
     * @return
     */
    private String getImage(List<String> imageUrls) {
        // Only the first url is used. A null or empty list gives "".
        if (imageUrls != null && imageUrls.size() > 0) {
            return imageUrls.get(0);
        }
        return "";
    }

    /**
     * Get ClientID
     * @return
     */
    private String getClientId() {
        return IncentivioAplication.getIncentivioAplicationInstance().getClientID();
    }

    /**
     * Get the valid string, if not null.
     * @param stringValue
     * @return
     */
    private String getNonNullString(String stringValue) {
        return stringValue != null ? stringValue : "";
    }

    /**
     * Inner Class to Handle Deep Link.
     */
    public static class DeepLinkHandler {
        /**
         * The key in the "myPreference" preferences file under which the single deep link is kept.
         * Saving again replaces the earlier value.
         */
        private static final String PREP_KEY_DEEP_LINK = "deep_link";

        /**
         * Save deep link url in shared preferences.
         * @param deepLink
         */
        public static void saveDeepLink(String deepLink) {
            SharedPreferences prefs = IncentivioAplication.getContext().
                    getSharedPreferences("myPreference", Context.MODE_PRIVATE);

            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(PREP_KEY_DEEP_LINK, deepLink);
            // apply writes the value to disk in the background. The in-memory preferences are
            // updated at once, so a later getDeepLink in the same process sees the new value.
            edit.apply();
        }

        /**
         * Retrieve deep link url value from shared preferences.
         * @return the deep link url
         */
        public static String getDeepLink() {
            SharedPreferences prefs = IncentivioAplication.getContext().
                    getSharedPreferences("myPreference", Context.MODE_PRIVATE);
            // Returns null when nothing has been saved.
            return prefs.getString(PREP_KEY_DEEP_LINK, null);
        }
    }
}
