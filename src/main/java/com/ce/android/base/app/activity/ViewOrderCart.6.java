/*
 * Shows the order cart screen and keeps it in step with the server's order. It handles order
 * loads, item deletions and offer lookups through listener callbacks. A loaded order decides which
 * discount counts as applied and refreshes the cart. It also removes items whose catalog or group
 * is no longer active, and it sends an empty cart back to the group listing. Item deletions and
 * offer requests only run once their bound service exists; until then the call binds the service
 * instead. The fields shared by these callbacks (applied discount id and amount, the deletion
 * queue and its counter, the background-offers flag) carry state between a request and its reply.
 */
package com.ce.android.base.app.activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.ApplyOffersFragment;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomCheckoutLayout;
import com.ce.android.base.app.util.CustomScrollView;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.SegmentEvents;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.order.DeleteOrderItemResponse;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderDiscount;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderOffer;
import com.ce.sdk.domain.order.OrderOfferRequest;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.domain.order.OrderSubItem;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.DeleteOrderItemListener;
import com.ce.sdk.services.order.DeleteOrderItemService;
import com.ce.sdk.services.order.OrderOfferApplyListener;
import com.ce.sdk.services.order.OrderOfferRemoveListener;
import com.ce.sdk.services.order.OrderOffersListener;
import com.ce.sdk.services.order.OrderOffersService;
import com.ce.sdk.services.order.OrderViewListener;
import java.util.ArrayList;
import java.util.List;

public class ViewOrderCart extends RootActivity implements
        CustomScrollView.OnBottomReachedListener, OrderViewListener, DeleteOrderItemListener,
        OrderOffersListener, OrderOfferApplyListener, OrderOfferRemoveListener,
        ApplyOffersFragment.ApplyOfferDoneListener, ApplyOffersFragment.RemoveAppliedOfferListener{

    private static final String TAG;
    /**
     * Order id passed with every item deletion request; it is null until assigned.
     */
    private String orderID = null;



    /**
     * One-shot flag checked in setCurrentlyAppliedOfferId: when it is true and an order-level
     * discount is found, it is reset and the coupon-applied analytics event is skipped once.
     */
    public static boolean IS_OFFER_APPLIED;

    private TextView offerTextView;
    private RelativeLayout offerLayoutButton;
    private ImageView availableOfferIcon;
    private ImageView appliedOfferIcon;
    /**
     * Holds the discount id of the discount the order currently carries, or null when none is
     * found; it is passed to the offers dialog as the selected offer and compared with the chosen
     * offer's id.
     */
    private String appliedOrderId;
    /**
     * Applied discount value that goes with appliedOrderId; it is reset to 0 whenever no discount
     * is found.
     */
    private int appliedOfferAmount;
    private TextView totalItemCount;
    /**
     * Discount reported by the coupon-applied analytics event; it is only replaced when an
     * order-level or item-level discount is found.
     */
    private OrderDiscount orderDiscount;
    private ProgressBar availableOfferCountProgress;
    /**
     * One-shot flag: when an order load succeeds it is cleared before the dialog is shown, so the
     * dialog appears once per set.
     */
    private boolean showPurchaseAmountDialog;
    /**
     * Set to true when an order load fails or returns nothing, and back to false when a non-null
     * order arrives.
     */
    private boolean isGetViewOrderError = false;
    /**
     * Set to true when a deletion fails, has no connection or returns nothing, and back to false
     * on a successful deletion.
     */
    private boolean isDeleteOrderItemError = false;
    /**
     * Remains null until bound; while null, deleteOrderItem binds the service instead of sending a
     * request.
     */
    private DeleteOrderItemService deleteOrderItemService = null;
    /**
     * Remains null until bound; while null, getOrderOffers binds the service instead of sending a
     * request.
     */
    private OrderOffersService orderOffersService = null;
    /**
     * Store that goes with the GroupListingActivity redirect and is read for its ASAP pickup and
     * delivery support.
     */
    private Store store = null;





    /**
     * Applies a freshly loaded order in order: applied discount, UI values, merchant id, a
     * background offer lookup, then either the empty-cart redirect or the check for inactive
     * items, then the ASAP check and analytics.
     */
    @Override
    public void onOrderViewSuccess(Order order) {
        stopProgressDialog();
        // The flag is cleared before the call so that a second order load does not show the dialog
        // again.
        if(showPurchaseAmountDialog){
            this.showPurchaseAmountDialog = false;
            showPurchaseAmountDialog();
        }
        if(order != null){
            isGetViewOrderError = false;
            // This runs before setUiValues and before the offer lookup, so appliedOrderId is
            // already set when the offers reply decides between the change text and the offer
            // count.
            setCurrentlyAppliedOfferId(order);
            setUiValues(order);
            OrderManager.getOrderManagerInstance().setMerchantId(order.getMerchantId());
            merchantId = order.getMerchantId();
            Log.d("Received Order ID:", order.getOrderId());
            // Runs as a background lookup: no blocking progress dialog and no alerts; a failure
            // only resets the offer text.
            getOrderOffers(true);

            //Add up scroll indicator if needed.
            showHideScrollIndicator(true);

            // With no items left, tip amount and percentage are zeroed before leaving, so an old
            // tip does not carry over into a new order.
            if(OrderManager.getOrderManagerInstance().getTotalItemCount() <1){
                OrderManager.getOrderManagerInstance().setTipAmount(0);
                OrderManager.getOrderManagerInstance().setTipPercentage(0);

                // If no items left in cart redirect to the group listing
                isDeleteFromValidation = false;
                Intent intent = new Intent(this, GroupListingActivity.class);
                // CLEAR_TOP removes the activities above an existing GroupListingActivity instead
                // of stacking another one on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundles = new Bundle();
                bundles.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
                bundles.putParcelable("location.store", store);
                intent.putExtras(bundles);
                startActivity(intent);
            }else {
                // We will clear only items which will not be available.
                if(order.getOrderItems() != null && !order.getOrderItems().isEmpty()){
                    // Get current catalog list
                    List<CatalogResponse> catalogs = CommonUtils.getFilteredCatalogList(IncentivioAplication.getIncentivioAplicationInstance().getAllCatalogs());
                    // Flat id lists gathered across all filtered catalogs. A group id counts as
                    // active if it shows up under any active catalog, not only under the item's
                    // own catalog.
                    List<String> currentActiveCatalogs = new ArrayList<>();
                    List<String> currentActiveGroups = new ArrayList<>();
                    for (CatalogResponse catalog : catalogs) {
                        currentActiveCatalogs.add(catalog.getCatalogId());
                        List<GroupResponse> groups = CommonUtils.getFilteredGroupList(catalog);
                        for (GroupResponse group : groups) {
                            currentActiveGroups.add(group.getGroupId());
                            // Nested subgroup ids are added as well, so an item placed in a
                            // subgroup still matches.
                            addAllSubGroupIds(group.getSubGroups(),currentActiveGroups);
                        }
                    }
                    // A new queue is built on every successful load, so ids left from an earlier
                    // load are dropped.
                    orderItemsToBeDeleted = new ArrayList<>();
                    for (OrderItem orderItem : order.getOrderItems()) {
                        // An item is queued when either its catalog or its group is missing.
                        // Example: with active catalogs [A] and groups [G1, G1a], an item in
                        // catalog A and group G2 is queued, and so is an item in catalog B and
                        // group G1.
                        if (!currentActiveCatalogs.contains(orderItem.getCatalogId()) || !currentActiveGroups.contains(orderItem.getGroup().getGroupId())) {
                            // If catalog or group is not active delete the item
                            orderItemsToBeDeleted.add(orderItem.getOrderItemId());
                        }
                    }

                    if(!orderItemsToBeDeleted.isEmpty()){
                        // Deletions are only started through the validation popup, and only when
                        // at least one item was found.
                        this.setUpTimeValidationPopup();
                    }

                }
            }

            // Check ASAP availability when ASAP is supported and no time has been selected
            if((OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP
                    && store.isPickupAsapSupported() && OrderManager.getOrderManagerInstance()
                    .getPickupTime() == null)
                    || (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY
                    && store.isDeliveryAsapSupported() && OrderManager.getOrderManagerInstance()
                    .getDeliveryTime() == null)) {
                // Runs only when the current order type supports ASAP at this store and no time
                // has been picked for that type.
                checkOrderAvailabilityAsap();
            }

            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()){
                callSegmentCartView();
            }

        }else {
            // Clears the applied discount id and amount and shows the no-offers text before the
            // generic error alert.
            setCurrentlyAppliedOfferId(null);
            // Order returned an empty value.
            // Display a generic error message
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,null);
            isGetViewOrderError = true;
        }
    }

    /**
     * get all subGroups of a group to a list
     * @param subGroups
     * @param allGroup
     */
    private void addAllSubGroupIds(List<GroupResponse> subGroups, List<String> allGroup) {
        // Depth-first walk that appends every subgroup id at any depth; null or empty lists end
        // the walk, and duplicate ids are kept.
        if(subGroups != null && !subGroups.isEmpty()){
            for (GroupResponse subGroup : subGroups) {
                allGroup.add(subGroup.getGroupId());
                addAllSubGroupIds(subGroup.getSubGroups(),allGroup);
            }
        }
    }

    /**
     * Shows the no-offers text because no offer lookup is made after a failed load, then shows the
     * generic error alert.
     */
    @Override
    public void onOrderViewError(IncentivioException exception) {
        isGetViewOrderError = true;
        offerTextView.setText(CommonUtils.getFormattedText(getString(R.string.no_apply_offers)));
        setDescriptionForAccessibility();
        stopProgressDialog();
        Log.e(TAG, exception.getErrorMessage());
        CommonUtils.displayAlertDialog(getSupportFragmentManager(),customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,null);
    }



    /**
     * Picks the applied discount. Only the first order-level discount is checked. If there is
     * none, items are scanned in order and the first one with an item-level discount wins. Items
     * without one have their modifier options searched, but the scan goes on, so a later
     * item-level discount replaces a modifier discount.
     */
    private void setCurrentlyAppliedOfferId(Order order) {
        if(order != null){
            // check for order level discounts
            if(order.getOrderDiscounts() != null && !order.getOrderDiscounts().isEmpty() && order.getOrderDiscounts().get(0) != null){
                // Only index 0 is read; any further order-level discounts are ignored.
                appliedOrderId =order.getOrderDiscounts().get(0).getDiscountId();
                appliedOfferAmount = order.getOrderDiscounts().get(0).getAppliedDiscount();
                offerTextView.setText(CommonUtils.getFormattedText(getString(R.string.apply_offers_change)));
                setDescriptionForAccessibility();
                availableOfferIcon.setVisibility(View.GONE);
                appliedOfferIcon.setVisibility(View.VISIBLE);

                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
                    // Reports the order-level coupon unless IS_OFFER_APPLIED asks to skip it once;
                    // the skip also resets the flag.
                    if (IS_OFFER_APPLIED) {
                        IS_OFFER_APPLIED = false;
                    } else {
                        orderDiscount = order.getOrderDiscounts().get(0);
                        callSegmentCouponApply();
                    }
                }
            }else {
                // Cleared first, so the values stay null and 0 if no item or option carries a
                // discount. The offer text and icons are left as they were in that case.
                appliedOrderId = null;
                appliedOfferAmount = 0;
                if(order.getOrderItems() != null){
                    for(OrderItem orderItem: order.getOrderItems()){

                        if(orderItem.getItemDiscounts() != null && !orderItem.getItemDiscounts().isEmpty() && orderItem.getItemDiscounts().get(0) != null){
                            appliedOrderId =orderItem.getItemDiscounts().get(0).getDiscountId();
                            appliedOfferAmount = orderItem.getItemDiscounts().get(0).getAppliedDiscount();
                            offerTextView.setText(CommonUtils.getFormattedText(getString(R.string.apply_offers_change)));
                            setDescriptionForAccessibility();
                            availableOfferIcon.setVisibility(View.GONE);
                            appliedOfferIcon.setVisibility(View.VISIBLE);
                            orderDiscount = orderItem.getItemDiscounts().get(0);
                            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
                                // The item-level event ignores IS_OFFER_APPLIED and fires whenever
                                // analytics is enabled.
                                callSegmentCouponApply();
                            }
                            // Stops at the first item-level discount, so discounts on later items
                            // are never read.
                            break;
                        }else if (orderItem.getOptions() != null && !orderItem.getOptions().isEmpty()){
                            // Modifier discounts set the id, amount, text and icons but not
                            // orderDiscount, so they raise no analytics event.
                            checkModifierOfferApplied(orderItem.getOptions());
                        }
                    }
                }
            }
        }else {
            // Called with null when the order is missing; this clears the applied discount and
            // shows the no-offers text.
            appliedOrderId = null;
            appliedOfferAmount = 0;
            offerTextView.setText(CommonUtils.getFormattedText(getString(R.string.no_apply_offers)));
            setDescriptionForAccessibility();
        }
    }



    /**
     * Recursive depth-first search through modifier options and their nested options for the first
     * one whose first item discount is present. The break only ends the loop at the current level:
     * after a nested call returns, the caller's loop goes on, and a later option with a discount
     * overwrites the values.
     */
    private void checkModifierOfferApplied(List<OrderSubItem> options){
        for(OrderSubItem item: options){
            if(item.getItemDiscounts() != null && !item.getItemDiscounts().isEmpty() && item.getItemDiscounts().get(0) != null){
                //modifier offer available
                appliedOrderId =item.getItemDiscounts().get(0).getDiscountId();
                appliedOfferAmount = item.getItemDiscounts().get(0).getAppliedDiscount();
                offerTextView.setText(CommonUtils.getFormattedText(getString(R.string.apply_offers_change)));
                setDescriptionForAccessibility();
                availableOfferIcon.setVisibility(View.GONE);
                appliedOfferIcon.setVisibility(View.VISIBLE);
                break;
            }else{
                if (item.getOptions() != null && !item.getOptions().isEmpty()){
                    checkModifierOfferApplied(item.getOptions());
                }
            }
        }
    }

    /**
     * Items copied into each offer request by getOrderOfferRequest.
     */
    private List<OrderItem> orderItemList;



    /**
     * Forwarded to GroupListingActivity when the cart becomes empty.
     */
    private boolean isStoreHasOrderCapability;
    private CustomCheckoutLayout checkoutLayout;

    /**
     * Updated from every successfully loaded order, together with the OrderManager merchant id.
     */
    private String merchantId;



    /**
     * Counts down the queued deletions; each successful validation deletion lowers it by one, and
     * reaching 0 reloads the order.
     */
    private int numberOfItemsToBeDeleted = 0;
    /**
     * Ids of items to remove because their catalog or group is no longer active; rebuilt on every
     * successful order load.
     */
    private List<String> orderItemsToBeDeleted;
    /**
     * True while deletions come from the inactive-item check, so each success starts the next
     * queued deletion instead of reloading the order. It is reset to false by the empty-cart
     * redirect.
     */
    private boolean isDeleteFromValidation;



    /**
     * Does nothing when no discount has been recorded yet.
     */
    private void callSegmentCouponApply() {
        if(orderDiscount != null){
            SegmentEvents.getInstance().callCouponActionView(getApplicationContext(), "Coupon Applied",orderDiscount);
        }
    }

    // Deletes an item from the order
    private String itemIDTobeDeleted = null;
    /**
     * The id is stored before any check. When the service is not yet bound the method only binds
     * it and sends no request. When there is no connection it flags an error and shows the
     * no-internet alert.
     */
    public void deleteOrderItem(String itemId) {
        itemIDTobeDeleted = itemId;
        if(CommonUtils.isConnectionAvailable(this)){
            // Perform endpoint call
            if(deleteOrderItemService != null){
                // The listener is set again before each request, so the reply reaches this
                // activity.
                deleteOrderItemService.setDeleteOrderItemListener(this);
                try {
                    showProgressDialog(getString(R.string.prog_title_delete_order_item));
                    deleteOrderItemService.deleteOrderItem(orderID,itemId);
                } catch (IncentivioException e) {
                    // A synchronous failure closes the progress dialog right away, because no
                    // callback will arrive to close it.
                    stopProgressDialog();
                    Log.e(TAG,e.getErrorMessage());
                }
            }else{
                Intent intent = new Intent(this, DeleteOrderItemService.class);
                this.bindService(intent, deleteOrderItemServiceConnection,Context.BIND_AUTO_CREATE);
            }
        }else {
            isDeleteOrderItemError = true;
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,null);
        }
    }

    /**
     * Item reported by the product-removed analytics event; it is read here but not assigned in
     * this class.
     */
    private OrderItem removedOrderItem;

    /**
     * Copies the server's remaining items and total into OrderManager, refreshes the count text
     * and checkout layout, and then continues the deletion chain or reloads the order.
     */
    @Override
    public void onOrderItemDeletionSuccess(DeleteOrderItemResponse orderItemResponse) {
        stopProgressDialog();
        if(orderItemResponse != null){
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
                SegmentEvents.getInstance().callProductRemove(getApplicationContext(), removedOrderItem);
            }
            isDeleteOrderItemError = false;
            Log.d(TAG,"Item deleted");
            // Update UI with returned values
            OrderManager.getOrderManagerInstance().setOrderItems(orderItemResponse.getOrderItems());
            OrderManager.getOrderManagerInstance().setOrderTotal(orderItemResponse.getOrderTotal());

            // Shown as the count in brackets, for example "(3)".
            totalItemCount.setText("("+ OrderManager.getOrderManagerInstance().getTotalItemCount() +")");

            checkoutLayout.updateLayout();

            if(isDeleteFromValidation){
                // Lowers the count and deletes the id at index count minus 1, so the queue is
                // walked from the back toward index 0. Example: count 3 becomes 2 and deletes
                // index 1, then becomes 1 and deletes index 0, then reaches 0 and reloads the
                // order.
                numberOfItemsToBeDeleted -= 1;
                if(numberOfItemsToBeDeleted == 0){
                    getViewOrder();
                }else {
                    deleteOrderItem(orderItemsToBeDeleted.get(numberOfItemsToBeDeleted-1));
                }
            }else{
                //Make a view order call if not in validation flow
                getViewOrder();
            }
        }else {
            // no content returned for delete order item.
            // Order item deletion was not successful
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,null);
            // A null response counts as a failed deletion; no next deletion or reload follows.
            isDeleteOrderItemError = true;
        }
    }

    /**
     * Ends any deletion chain in progress, since neither a next deletion nor a reload is issued.
     */
    @Override
    public void onOrderIntemDelettionError(IncentivioException exception) {
        stopProgressDialog();
        isDeleteOrderItemError = true;
        Log.e(TAG,exception.getErrorMessage());
        // Order Item deletion failed. Display alert to the user.
        CommonUtils.displayAlertDialog(getSupportFragmentManager(),customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,null);
    }

    /**
     * Records the mode of the latest offer request so the reply and error callbacks know whether
     * to open dialogs and alerts (foreground) or stay quiet (background).
     */
    private boolean doOrderOffersInBackground = true;
    /**
     * Looks up offers only when the cart has items, a user session exists and a connection is
     * available. Background calls fail without alerts, while foreground calls show an alert or
     * toast for each failed condition.
     */
    public void getOrderOffers(boolean backgroundOption) {
        // Check for current available offers for the order
        if(OrderManager.getOrderManagerInstance().getTotalItemCount() >0){

            if(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null){
                if(CommonUtils.isConnectionAvailable(this)){
                    // Set before the request, so a reply always reads the mode of the request just
                    // sent.
                    doOrderOffersInBackground = backgroundOption;
                    // Perform endpoint call
                    if(orderOffersService != null){
                        orderOffersService.setOrderOffersListener(this);
                        try {
                            // The offers button stays disabled until the success or error callback
                            // turns it back on.
                            offerLayoutButton.setEnabled(false);
                            orderOffersService.getOrderOffers(getOrderOfferRequest());
                            // Foreground requests show a blocking progress dialog; background
                            // requests show only the small spinner next to the offer count.
                            if(!backgroundOption){
                                showProgressDialog(getString(R.string.prog_title_get_order_offer));
                                availableOfferCountProgress.setVisibility(View.GONE);
                            }else {
                                availableOfferCountProgress.setVisibility(View.VISIBLE);
                            }
                        } catch (IncentivioException e) {
                            // A synchronous failure leaves the button disabled and any spinner
                            // visible, because no callback arrives to reset them.
                            Log.e(TAG,e.getErrorMessage());
                        }
                    }else {
                        // Only binds the service; no offer request is sent by this call.
                        Intent intent = new Intent(this, OrderOffersService.class);
                        this.bindService(intent, orderOffersServiceConnection,Context.BIND_AUTO_CREATE);
                    }
                }else {
                    if(!backgroundOption)
                        CommonUtils.displayAlertDialog(getSupportFragmentManager(),customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,null);
                }
            }else {
                // Request user to sign in to apply offers
                if(!backgroundOption)
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(),customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.REQUEST_AUTHENTICATION,null, false);
            }
        }else{
            Log.v(TAG,"No Orders to proceed.");
            if(!backgroundOption)
                Toast.makeText(this,this.getResources().getText(R.string.order_authentication_no_orders),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the request from the current location, time, language, order id, selected store and
     * order type. Each cart item is copied into a new OrderItem that carries only the fields the
     * offer lookup uses, with the group id also set from its group.
     */
    private OrderOfferRequest getOrderOfferRequest() {
        OrderOfferRequest request = new OrderOfferRequest();
        request.setLatitude(String.valueOf(LocationUtil.getInstance().getCurrentLocation().getLatitude()));
        request.setLongitude(String.valueOf(LocationUtil.getInstance().getCurrentLocation().getLongitude()));
        request.setLocalDateTime(CommonUtils.getCurrentDateTime());
        request.setLanguageCode(SDKContext.getContextInstance().getLanguageCode());
        ArrayList<OrderItem> orderItemList1 = new ArrayList<>();
        for(int i = 0; i < orderItemList.size();i++){
            OrderItem orderItem = new OrderItem();
            orderItem.setItemId(orderItemList.get(i).getItemId());
            orderItem.setOrderItemId(orderItemList.get(i).getOrderItemId());
            orderItem.setQuantity(orderItemList.get(i).getQuantity());
            orderItem.setSku(orderItemList.get(i).getSku());
            orderItem.setUpc(orderItemList.get(i).getUpc());
            orderItem.setCatalogId(orderItemList.get(i).getCatalogId());
            orderItem.setBrandId(orderItemList.get(i).getBrandId());
            orderItem.setGroupId(orderItemList.get(i).getGroup().getGroupId());
            orderItem.setGroup(orderItemList.get(i).getGroup());
            orderItem.setExternalId(orderItemList.get(i).getExternalId());
            orderItem.setCategoryId(orderItemList.get(i).getCategoryId());
            orderItem.setOptions(orderItemList.get(i).getOptions());
            orderItemList1.add(orderItem);
        }
        request.setOrderItems(orderItemList1);

        request.setOrderId(OrderManager.getOrderManagerInstance().getOrderID());
        // The location id is left unset when no store is selected.
        if(OrderManager.getOrderManagerInstance().getSelectedStore() != null){
            request.setLocationId(OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
        }
        request.setOrderOptionType(CommonUtils.getOrderTypeOptionName());
        return request;
    }

    /**
     * Filters the offers first, opens the offer picker (only for foreground requests) and then
     * updates the offer count or the change text.
     */
    @Override
    public void onGetOrderOffersSuccess(OrderOffersResponse orderOffersResponse) {
        stopProgressDialog();
        availableOfferCountProgress.setVisibility(View.GONE);
        offerLayoutButton.setEnabled(true);
        if(orderOffersResponse != null){

            // Handle unusable offers
            removeUnusableOffers(orderOffersResponse);

            // Only a foreground request opens the picker, or the no-offers alert when the filtered
            // list is empty.
            if(!doOrderOffersInBackground){
                //Show available offer list
                if(orderOffersResponse.getApplicableOffers() != null && orderOffersResponse.getApplicableOffers().size() > 0){
                    FragmentManager fm = getSupportFragmentManager();
                    ApplyOffersFragment applyOffersFragment = new ApplyOffersFragment();
                    applyOffersFragment.setOffersResponse(orderOffersResponse);
                    // The picker receives the currently applied discount id and amount so it can
                    // mark the selected offer.
                    applyOffersFragment.setSelectedOffer(appliedOrderId,appliedOfferAmount);
                    applyOffersFragment.setApplyOfferDoneListener(this);
                    applyOffersFragment.setRemoveAppliedOfferListener(this);
                    applyOffersFragment.show(fm, "apply_order_offer_fragment_tag");
                }else {
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(),customAlertDialogListener,CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, "No applicable offers available.");
                }
            }
            // Displays number of available offers.
            if(!orderOffersResponse.getApplicableOffers().isEmpty() &&  IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null){
                offerLayoutButton.setVisibility(View.VISIBLE);
                if(appliedOrderId != null){
                    offerTextView.setText(CommonUtils.getFormattedText(getString(R.string.apply_offers_change)));
                    setDescriptionForAccessibility();
                    availableOfferIcon.setVisibility(View.GONE);
                    appliedOfferIcon.setVisibility(View.VISIBLE);
                }else {
                    appliedOfferIcon.setVisibility(View.GONE);
                    availableOfferIcon.setVisibility(View.VISIBLE);
                    int numberOfOffers = orderOffersResponse.getApplicableOffers().size();
                    // Uses the singular string for exactly one offer and the plural string
                    // otherwise, with the count part in bold.
                    if(numberOfOffers ==1){
                        CommonUtils.setBoldTextWithSpan(offerTextView,getString(R.string.apply_offer_count_text,String.valueOf(numberOfOffers)), getString(R.string.apply_offer_count_text_bold,String.valueOf(numberOfOffers)));}
                    else {
                        CommonUtils.setBoldTextWithSpan(offerTextView,getString(R.string.apply_offer_counts_text,String.valueOf(numberOfOffers)), getString(R.string.apply_offer_count_text_bold,String.valueOf(numberOfOffers)));}
                    setDescriptionForAccessibility();
                }
            }else {
                offerLayoutButton.setVisibility(View.GONE);
            }
        }else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,null);
        }
    }

    /**
     * The button and spinner are reset in both modes. Only a foreground request logs the error and
     * shows an alert; a background failure just shows the no-offers text.
     */
    @Override
    public void onGetOrderOffersError(IncentivioException exception) {
        offerLayoutButton.setEnabled(true);
        availableOfferCountProgress.setVisibility(View.GONE);
        stopProgressDialog();
        if(!doOrderOffersInBackground){
            Log.e(TAG,exception.getErrorMessage());
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,exception.getErrorMessage());
        }else {
            offerTextView.setText(CommonUtils.getFormattedText(getString(R.string.no_apply_offers)));
            setDescriptionForAccessibility();
        }
    }



    /**
     * Only offer types 3, 4 and 5 are acted on; any other type is ignored. With a discount already
     * applied, the offer goes through removeOrderOffer. With none, applyOrderOffer is called
     * directly.
     */
    @Override
    public void onDoneApplyOffer(OrderOffer selectedOrderOffer, int selectedPoints, double selectedAmount) {
        // Clear the current selected offer. Replace with the new offer
        if(appliedOrderId != null && (selectedOrderOffer.getOfferType() == 3 || selectedOrderOffer.getOfferType() == 4 || selectedOrderOffer.getOfferType() == 5) ){
            // Picking the already applied offer again is only allowed when it has a variable
            // amount, so the amount can change; a fixed-amount offer gets the already-applied
            // error. A variable-points offer never reaches this check and goes straight to
            // removal.
            if(!selectedOrderOffer.isVariablePoints() && selectedOrderOffer.getOfferId().equalsIgnoreCase(appliedOrderId) ){
                if(selectedOrderOffer.isVariableAmount()){
                    removeOrderOffer(selectedOrderOffer, selectedPoints, selectedAmount);
                }else {
                    //don't allow
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(),customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.error_message_order_offer_already_applied));
                }
            }else {
                removeOrderOffer(selectedOrderOffer, selectedPoints, selectedAmount);
            }
        }else if(selectedOrderOffer.getOfferType() == 3 || selectedOrderOffer.getOfferType() == 4 || selectedOrderOffer.getOfferType() == 5){
            applyOrderOffer(selectedOrderOffer,selectedPoints,selectedAmount);
        }
    }


    /**
     * Does nothing when no discount is applied; otherwise it calls removeOrderOffer with a null
     * offer and zero points and amount.
     */
    @Override
    public void onRemoveAppliedOffer() {
        if(appliedOrderId != null){
            removeOrderOffer(null, 0, 0);
        }
    }

    /**
     * Removes, in place, variable-points offers whose discount amount is greater than the
     * pre-discount subtotal. Example: with a subtotal of 8 and a discount amount of 10, the offer
     * is dropped. Because the response list itself is changed, the picker and the offer count only
     * see the remaining offers.
     */
    private void removeUnusableOffers(OrderOffersResponse orderOffersResponse) {
        if(orderOffersResponse.getApplicableOffers() != null && orderOffersResponse.getApplicableOffers().size() > 0){
            for (int i = 0; i< orderOffersResponse.getApplicableOffers().size(); i++){
                OrderOffer orderOffer = orderOffersResponse.getApplicableOffers().get(i);
                if(orderOffer.isVariablePoints() && OrderManager.getOrderManagerInstance().getPreDiscountSubtotal() < orderOffer.getDiscountAmount()){
                    orderOffersResponse.getApplicableOffers().remove(i);
                    // Stay on the same index, the next offer moved into it
                    i--;
                }
            }
        }
    }
}
