/*
 * Runs the cart screen before checkout. It binds several order services, asks a recommendations
 * service once per order for extra items, and matches the returned IDs against the catalogs held
 * by the application. The matches appear in a bottom sheet, where the shopper can add an item,
 * open its detail page or continue to checkout. Order state comes from the OrderManager singleton,
 * and the chosen items are shared through static fields and the application instance. Each
 * service-calling method uses its service only if it is already bound; otherwise it starts a bind
 * and sends no request in that call.
 */
package com.ce.android.base.app.activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.ApplyOffersFragment;
import com.ce.android.base.app.fragment.RecommendationFragmentBottomSheet;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomScrollView;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.SegmentEvents;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.SubGroup;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.ItemType;
import com.ce.sdk.domain.order.OrderDiscount;
import com.ce.sdk.domain.recommendations.RecommendationDetails;
import com.ce.sdk.domain.recommendations.RecommendationItemRequest;
import com.ce.sdk.domain.recommendations.RecommendationRequest;
import com.ce.sdk.domain.stores.OutOfStockResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.AddOrderItemService;
import com.ce.sdk.services.order.DeleteOrderItemListener;
import com.ce.sdk.services.order.OrderAvailabilityAsapService;
import com.ce.sdk.services.order.OrderOfferApplyListener;
import com.ce.sdk.services.order.OrderOfferRemoveListener;
import com.ce.sdk.services.order.OrderOffersListener;
import com.ce.sdk.services.order.OrderViewListener;
import com.ce.sdk.services.recommendations.RecommendationsService;
import com.google.android.gms.recaptcha.RecaptchaHandle;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ViewOrderCart extends RootActivity implements
        CustomScrollView.OnBottomReachedListener, OrderViewListener, DeleteOrderItemListener,
        OrderOffersListener, OrderOfferApplyListener, OrderOfferRemoveListener,
        ApplyOffersFragment.ApplyOfferDoneListener, ApplyOffersFragment.RemoveAppliedOfferListener {
    /**
     * Log tag for most messages in this class.
     */
    private static final String TAG = ViewOrderCart.class.getSimpleName();
    /**
     * Set to true only when the shopper adds a recommended item or opens its detail page from the
     * sheet; this class never sets it back to false.
     */
    public static boolean IS_RECOMMEND_ITEM_ADDED = false;
    /**
     * Holds the last non-empty recommendation list given to the sheet; being static, it outlives
     * this activity instance.
     */
    public static List<Item> RECOMMENDATION_ITEMS;

    /**
     * Used by checkOrderAvailabilityAsap; while it is null, that method sends no request.
     */
    private Store store = null;
    private AddOrderItemService addOrderItemService = null;
    /**
     * Set by the sheet's add callback together with quantity just before addOrderItem reads both.
     */
    private Item itemToAdd;
    private int quantity;
    private TextView lblPickUpTime;
    private String orderID;
    /**
     * A pending item-level discount that callItemLevelCouponApply reports once and then clears;
     * tempAppliedOffer keeps the last one reported.
     */
    private OrderDiscount orderDiscountOnItem;
    private OrderDiscount tempAppliedOffer;
    private RecommendationsService recommendationsService;
    /**
     * Maps group id to group title in insertion order; it is final and never cleared here, so
     * entries pile up across fetches.
     */
    private final Map<String, String> recommendedCatalogNames = new LinkedHashMap<>();
    /**
     * Filled asynchronously by the initRecaptcha callback and released in onDestroy; it stays null
     * if that callback never runs.
     */
    private RecaptchaHandle recaptchaHandle;

    private OrderAvailabilityAsapService orderAvailabilityAsapService = null;

    private RecommendationFragmentBottomSheet recommendationFragment;

    @Override
    protected void onDestroy() {
        // Each unbind has its own try block because Android throws when a connection was never
        // bound; a failure on one connection must not skip the unbinds after it.
        try {
            this.unbindService(viewOrderServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }
        try {
            this.unbindService(updateOrderItemServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "[updateOrderItemServiceConnection]Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }
        try {
            this.unbindService(deleteOrderItemServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            this.unbindService(orderOffersServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            this.unbindService(purchaseGiftCardConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            this.unbindService(recommendationServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            this.unbindService(addOrderItemServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }
        // The captcha is closed only if initialisation delivered a handle.
        if (recaptchaHandle != null) {
            CaptchaManager.closeCaptcha(ViewOrderCart.this, recaptchaHandle);
        }
        super.onDestroy();
    }
    /**
     * Builds and sends one recommendation request per order. It skips straight to checkout when
     * offline or when the one-time flag is already set, and binds the service instead when it is
     * not yet bound.
     */
    private void getRecommendations() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (!OrderManager.getOrderManagerInstance().isShouldRequestRecommendationsOneTime()) {
                if (recommendationsService != null) {
                    try {
                        // This dialog stays up until the catch block below or
                        // showRecommendationAlertDialog stops it.
                        showProgressDialog(getString(R.string.prog_title_get_recomandations));
                        RecommendationRequest recommendationRequest = new RecommendationRequest();
                        recommendationRequest.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
                        recommendationRequest.setLocationId(OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
                        recommendationRequest.setOrderId(OrderManager.getOrderManagerInstance().getOrderID());
                        // The service gets an empty user id, not null, when there is no customer
                        // or no customer id.
                        if (OrderManager.getOrderManagerInstance().getCustomer() != null &&
                                OrderManager.getOrderManagerInstance().getCustomer().getCustomerId() != null) {
                            recommendationRequest.setUserId(OrderManager.getOrderManagerInstance().getCustomer().getCustomerId());
                        } else {
                            recommendationRequest.setUserId("");
                        }
                        // The order date is the requested fulfilment time formatted for the
                        // request, or an empty string when none is set.
                        if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null && !OrderManager.getOrderManagerInstance().getRequestedFulFillTime().isEmpty()) {
                            recommendationRequest.setOrderDate(CommonUtils.formatterRequestDateTime(OrderManager.getOrderManagerInstance().getRequestedFulFillTime()));
                        } else {
                            recommendationRequest.setOrderDate("");
                        }
                        // The basket value is sent as a string built from the order's display
                        // total.
                        recommendationRequest.setInitialBasketValue("" + OrderManager.getOrderManagerInstance().getOrderTotal().getDisplayTotal());
                        List<RecommendationItemRequest> recommendationItemRequestList = new ArrayList<>();
                        // Each order item is mapped to a request entry: external id falls back to
                        // the order item id when missing or empty, and item id falls back the same
                        // way.
                        for (int i = 0; i < OrderManager.getOrderManagerInstance().getOrderItems().size(); i++) {
                            RecommendationItemRequest recommendationItemRequest = new RecommendationItemRequest();
                            if (OrderManager.getOrderManagerInstance().getOrderItems().get(i).getExternalId() != null && !OrderManager.getOrderManagerInstance().getOrderItems().get(i).getExternalId().isEmpty()) {
                                recommendationItemRequest.setExternalId(OrderManager.getOrderManagerInstance().getOrderItems().get(i).getExternalId());
                            } else {
                                recommendationItemRequest.setExternalId(OrderManager.getOrderManagerInstance().getOrderItems().get(i).getOrderItemId());
                            }
                            if (OrderManager.getOrderManagerInstance().getOrderItems().get(i).getItemId() != null && !OrderManager.getOrderManagerInstance().getOrderItems().get(i).getItemId().isEmpty()) {
                                recommendationItemRequest.setItemId(OrderManager.getOrderManagerInstance().getOrderItems().get(i).getItemId());
                            } else {
                                recommendationItemRequest.setItemId(OrderManager.getOrderManagerInstance().getOrderItems().get(i).getOrderItemId());
                            }
                            recommendationItemRequestList.add(recommendationItemRequest);
                        }
                        recommendationRequest.setOrderItems(recommendationItemRequestList);
                        recommendationRequest.setTimeZone(OrderManager.getOrderManagerInstance().getSelectedStore().getTimeZone());
                        recommendationsService.getRecommendations(recommendationRequest);
                        // The flag is set only after the call returns without throwing, so a
                        // failed request leaves it false and a later call can try again.
                        OrderManager.getOrderManagerInstance().setShouldRequestRecommendationsOneTime(true);
                    } catch (IncentivioException e) {
                        Log.e(GiftCardViewActivity.class.getName(),
                                e.getErrorMessage());
                        stopProgressDialog();
                    }
                } else {
                    // Only binds here; no recommendation request is made in this call.
                    bindService(new Intent(this, RecommendationsService.class),
                            recommendationServiceConnection,
                            Context.BIND_AUTO_CREATE);
                }
            } else {
                // The flag is already set, so recommendations were requested earlier for this
                // order and the screen goes to checkout.
                proceedToCheckout();
            }
        } else {
            // Offline, recommendations are skipped rather than blocking checkout.
            proceedToCheckout();
        }
    }

    /**
     * Add order item to order
     */
    private void addOrderItem() {
        // Sends itemToAdd with quantity to the order service, tagging the request with the item's
        // recommendation status; offline it shows the no-internet alert instead.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (addOrderItemService != null) {
                try {
                    showProgressDialog(getString(R.string.prog_title_add_order_item));
                    addOrderItemService.setAddOrderItemListener(addOrderItemListener);
                    // Reads the current order id from OrderManager, not from the orderID field.
                    String orderID = OrderManager.getOrderManagerInstance().getOrderID();

                    AddOrderItemRequest addOrderItemRequest = new AddOrderItemRequest();
                    addOrderItemRequest.setItemType(ItemType.ITEM);
                    addOrderItemRequest.setGroupId(itemToAdd.getGroupId());
                    addOrderItemRequest.setQuantity(quantity);
                    addOrderItemRequest.setItemId(itemToAdd.getItemId());
                    addOrderItemRequest.setOrderItemId(itemToAdd.getOrderItemId());
                    addOrderItemRequest.setSku(itemToAdd.getSku());
                    addOrderItemRequest.setUpc(itemToAdd.getUpc());
                    addOrderItemRequest.setCatalogId(itemToAdd.getCatalogId());
                    addOrderItemRequest.setBrandId(itemToAdd.getBrandId());
                    // The only extra attribute is recommendation_status, whose value CommonUtils
                    // derives from the item id.
                    Map<String,String> additionalAttribute = new HashMap<>(0);
                    additionalAttribute.put("recommendation_status", CommonUtils.getRecommendationStatus(itemToAdd.getItemId()));
                    addOrderItemRequest.setAdditionalAttributes(additionalAttribute);
                    addOrderItemService.addOrderItem(orderID, addOrderItemRequest);
                } catch (IncentivioException e) {
                    stopProgressDialog();
                    Log.v(TAG, "[addOrderItem]Exception Occurred:" + e.getErrorMessage());
                    e.printStackTrace();
                }
            } else {
                Log.v(TAG, "[addOrderItem]Binding Service");
                // Binding only; the add request is not sent in this call.
                bindService(new Intent(this, AddOrderItemService.class), addOrderItemServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }
    /**
     * Resolves the recommended IDs to full catalog items and shows them in a bottom sheet wired
     * back to this activity; with no usable items it closes the progress dialog and goes to
     * checkout.
     */
    private void showRecommendationAlertDialog(List<RecommendationDetails> recommendationItems) {
        List<Item> recommendationFullItems = fetchItemsFromCatalogs(recommendationItems);
        if (!recommendationFullItems.isEmpty()) {
            RECOMMENDATION_ITEMS = recommendationFullItems;
            recommendationFragment = new RecommendationFragmentBottomSheet();
            recommendationFragment.setRecommendationList(recommendationFullItems);
            recommendationFragment.setActionListener(new RecommendationFragmentBottomSheet.RecommendationActionListener() {
                @Override
                public void continueOrdering() {
                    proceedToCheckout();
                }

                @Override
                public void addItemToOrder(Item item, int quantity) {
                    // Both sheet actions that pick an item set the shared flag, whether the item
                    // is added directly or opened in the detail page.
                    IS_RECOMMEND_ITEM_ADDED = true;
                    itemToAdd = item;
                    ViewOrderCart.this.quantity = quantity;
                    addOrderItem();
                }

                @Override
                public void viewItemDetailPage(Item item, int quantity) {
                    IS_RECOMMEND_ITEM_ADDED = true;
                    openItemDetailActivity(item, quantity);
                }
            });
            // The flag is cleared before the sheet is shown, so it is off even if the shopper
            // leaves the sheet without choosing.
            OrderManager.getOrderManagerInstance().setShouldShowRecommendationsAlert(false);
            // The progress dialog from the request is closed before the sheet appears so the two
            // do not overlap.
            stopProgressDialog();
            recommendationFragment.show(getSupportFragmentManager(), "TAG_RECOMMENDATION");
        } else {
            stopProgressDialog();
            proceedToCheckout();
        }

    }

    /**
     * Walks groups depth-first, appending every item to allItems and patching the same item
     * objects in place, so the patches show in the list. An item gets the catalog id if it has
     * none and its own group's id if it has none. Example: catalog C1 with group G1 holding item A
     * and subgroup G2 holding item B, both without ids, gives allItems [A, B], with A in C1/G1 and
     * B in C1/G2.
     */
    private void fetchItemsFromGroup(List<Item> allItems, String catalogId, List<GroupResponse> allGroups) {
        for (int k = 0; k < allGroups.size(); k++) {
            allItems.addAll(allGroups.get(k).getItems());
            for (int j = 0; j < allGroups.get(k).getItems().size(); j++) {
                if (allGroups.get(k).getItems().get(j).getCatalogId() == null) {
                    allGroups.get(k).getItems().get(j).setCatalogId(catalogId);
                }
                if (allGroups.get(k).getItems().get(j).getGroupId() == null) {
                    allGroups.get(k).getItems().get(j).setGroupId(allGroups.get(k).getGroupId());
                    // A group title is recorded only when an item of that group lacked a group id,
                    // and it is taken from the group's first display info entry.
                    recommendedCatalogNames.put(allGroups.get(k).getGroupId(), allGroups.get(k).getDisplayInfo().get(0).getTitle());
                }
                // An item that inherits parent options gets its group's option groups, but only
                // when that list is non-empty.
                if (allGroups.get(k).getItems().get(j).isInheritParentOptions()) {
                    List<SubGroup> parentOptionGroups = allGroups.get(k).getOptionGroups();
                    if (parentOptionGroups != null && !parentOptionGroups.isEmpty()) {
                        allGroups.get(k).getItems().get(j).setParentOptionGroups(parentOptionGroups);
                    }
                }
            }
            if (allGroups.get(k).getSubGroups() != null && !allGroups.get(k).getSubGroups().isEmpty()) {
                // Subgroups keep the same catalog id, and their items get the subgroup's own id.
                fetchItemsFromGroup(allItems, catalogId, allGroups.get(k).getSubGroups());
            }
        }
        // Runs at the end of every recursion level, so the application copy is republished each
        // time with the same growing map.
        IncentivioAplication.getIncentivioAplicationInstance().setRecommendedCatalogNames(recommendedCatalogNames);
    }

    /**
     * Returns the recommended items in the order the service listed them. Items match when their
     * id equals the recommendation id, ignoring case; duplicates are dropped and out-of-stock
     * items removed. Example: recommendations x and y against catalog items Y and X give [X, Y];
     * if y is listed out of stock, the result is [X].
     */
    private List<Item> fetchItemsFromCatalogs(List<RecommendationDetails> recommendationItems) {
        List<CatalogResponse> allCatalogs = CommonUtils.getFilteredCatalogList(IncentivioAplication.getIncentivioAplicationInstance().getAllCatalogs());
        List<Item> allItems = new ArrayList<>();
        for (int i = 0; i < allCatalogs.size(); i++) {
            if (allCatalogs.get(i).getGroups() != null && !allCatalogs.get(i).getGroups().isEmpty()) {
                fetchItemsFromGroup(allItems, allCatalogs.get(i).getCatalogId(), allCatalogs.get(i).getGroups());
            }
        }

        List<Item> recommendationFullItems = new ArrayList<>();
        for (int i = 0; i < recommendationItems.size(); i++) {
            for (int j = 0; j < allItems.size(); j++) {
                if (recommendationItems.get(i).getObjId().equalsIgnoreCase(allItems.get(j).getItemId())) {
                    // Several catalogs or groups can hold the same item id; only the first match
                    // found is kept.
                    if (!contains(recommendationFullItems, allItems.get(j).getItemId())) {
                        recommendationFullItems.add(allItems.get(j));
                    }
                }
            }
        }
        // Out-of-stock matches are collected first and removed afterwards, so the list is not
        // changed while the loop is reading it.
        List<Item> outOFStockItems = new ArrayList<>();
        OutOfStockResponse outOfStockResponse = IncentivioAplication.getIncentivioAplicationInstance().getOutOfStockResponse();
        if (outOfStockResponse != null && outOfStockResponse.getOutOfStockItemList() != null && !outOfStockResponse.getOutOfStockItemList().isEmpty()) {
            List<String> outOfStockItemResponses = outOfStockResponse.getOutOfStockItemList();
            for (int x = 0; x < outOfStockItemResponses.size(); x++) {
                for (int y = 0; y < recommendationFullItems.size(); y++) {
                    if (recommendationFullItems.get(y).getItemId().equalsIgnoreCase(outOfStockItemResponses.get(x))) {
                        outOFStockItems.add(recommendationFullItems.get(y));
                    }
                }
            }
        }
        for (int m = 0; m < outOFStockItems.size(); m++) {
            // List.remove(Object) removes by equals, so each collected object is taken out once.
            recommendationFullItems.remove(outOFStockItems.get(m));
        }
        // The application keeps the filtered list so other screens can read the same
        // recommendations.
        IncentivioAplication.getIncentivioAplicationInstance().setRecommendedCatalogItems(recommendationFullItems);
        return recommendationFullItems;
    }

    /**
     * Linear scan that compares item ids ignoring case; an empty list gives false.
     */
    boolean contains(List<Item> recommendationFullItems, String itemId) {
        for (Item item : recommendationFullItems) {
            if (item.getItemId().equalsIgnoreCase(itemId)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Shows the given prefix followed by the formatted ASAP duration from CommonUtils.
     */
    private void setAsapText(String callNotebase) {
        lblPickUpTime.setText(callNotebase + CommonUtils.getFormattedAsapDuration(ViewOrderCart.this, true));
    }

    /*
     * Segment
     * */

    private void callSegmentCartView() {
        // The pending item-level coupon event is sent before the order-updated and cart-viewed
        // events.
        callItemLevelCouponApply();
        SegmentEvents.getInstance().callOrderUpdateCheckoutCompleted(getApplicationContext(), "Order Updated");
        SegmentEvents.getInstance().callCartViewed(getApplicationContext());
    }

    /**
     * Copies the order's total applied discount onto the pending discount, reports it, moves it to
     * tempAppliedOffer and clears it, so each discount is reported only once.
     */
    private void callItemLevelCouponApply() {
        if (orderDiscountOnItem != null) {
            OrderManager orderManagerInstance = OrderManager.getOrderManagerInstance();
            orderDiscountOnItem.setAppliedDiscount(orderManagerInstance.getOrderTotal().getTotalDiscountApplied());
            SegmentEvents.getInstance().callCouponActionView(getApplicationContext(), "Coupon Applied", orderDiscountOnItem);
            tempAppliedOffer = orderDiscountOnItem;
            orderDiscountOnItem = null;
        }

    }

    /**
     * Today's times show the weekday name with a 12-hour time; any other day shows month/day with
     * a 12-hour time, both in the default locale.
     */
    private String getDateHeaderTitle(Calendar calendar) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, hh:mm a", Locale.getDefault()); //Today
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd hh:mm a", Locale.getDefault()); //Not Today

        if (isToday(calendar)) {
            return dateFormat.format(calendar.getTime());
        }
        return dateFormat2.format(calendar.getTime());
    }

    /**
     * Sets a copy of the given calendar and the current time to midnight, then compares the two.
     * Calendar.equals also compares settings such as time zone, so a calendar in another zone
     * returns false; null also returns false.
     */
    public static boolean isToday(Calendar cal) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        if (cal != null) {
            // The clone keeps the caller's calendar from being changed.
            Calendar midNightCalendar = (Calendar) cal.clone();
            midNightCalendar.set(Calendar.HOUR_OF_DAY, 0);
            midNightCalendar.set(Calendar.MINUTE, 0);
            midNightCalendar.set(Calendar.SECOND, 0);
            midNightCalendar.set(Calendar.MILLISECOND, 0);
            return midNightCalendar.equals(today);
        }

        return false;

    }

    /**
     * Asks the bound service whether an ASAP order is possible for the selected store, address and
     * order type. It passes the order id only when OrderManager has one and null otherwise;
     * offline nothing happens.
     */
    protected void checkOrderAvailabilityAsap() {
        if (CommonUtils.isConnectionAvailable(ViewOrderCart.this)) {
            if (orderAvailabilityAsapService != null) {
                try {
                    if (store != null) {
                        String orderId = null;
                        if (OrderManager.getOrderManagerInstance().hasOrderID()) {
                            orderId = OrderManager.getOrderManagerInstance().getOrderID();
                        }
                        orderAvailabilityAsapService.setOrderAvailabilityAsapListener(orderAvailabilityAsapListener);
                        // The result arrives through orderAvailabilityAsapListener, which is set
                        // just before the call.
                        orderAvailabilityAsapService.checkOrderAvailabilityAsap(
                                store.getStoreId(),
                                OrderManager.getOrderManagerInstance().getAddress(), orderId,
                                OrderManager.getOrderManagerInstance().getOrderType().toString());
                    }
                } catch (IncentivioException ignore) {
                }
            } else {

                bindService(new Intent(ViewOrderCart.this, OrderAvailabilityAsapService.class),
                        orderAvailabilityAsapServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Starts reCAPTCHA only when the config is active, has a non-empty key id and is enabled for
     * payment. The handle is stored later through the callback, so recaptchaHandle stays null
     * until then.
     */
    private void initRecaptcha() {
        Recaptcha recaptcha = AppConfigs.getRecaptcha();
        if (recaptcha != null && recaptcha.getIsActive() && (recaptcha.getKeyId() != null &&
                !recaptcha.getKeyId().isEmpty()) && (recaptcha.getEnableFor() != null &&
                recaptcha.getEnableFor().isPayment())) {
            CaptchaManager.initCaptcha(this, recaptcha.getKeyId(), (recaptchaHandle) -> ViewOrderCart.this.recaptchaHandle = recaptchaHandle);
        }
    }


}
