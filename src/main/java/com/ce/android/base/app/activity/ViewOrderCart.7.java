/*
 * Runs the order cart screen's offer handling: it applies and removes order offers through two
 * bound services, manages a bouncing scroll indicator, screen transitions, the store name label
 * and a store change alert. Applying or removing first stores the chosen offer, points and amount
 * in fields, then either calls the already bound service or binds to it. The service reports back
 * through the listener callbacks here. A successful remove chains into applying a pending
 * selection (an offer swap) or refreshes the order view. Every failure path clears the pending
 * selection so that no later callback acts on it.
 */
package com.ce.android.base.app.activity;

import android.content.Intent;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.ApplyOffersFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomScrollView;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.SegmentEvents;
import com.ce.sdk.domain.order.OrderDiscount;
import com.ce.sdk.domain.order.OrderOffer;
import com.ce.sdk.domain.order.OrderOfferApplyRequest;
import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.domain.order.OrderOfferRemoveRequest;
import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.DeleteOrderItemListener;
import com.ce.sdk.services.order.OrderOfferApplyListener;
import com.ce.sdk.services.order.OrderOfferApplyService;
import com.ce.sdk.services.order.OrderOfferRemoveListener;
import com.ce.sdk.services.order.OrderOfferRemoveService;
import com.ce.sdk.services.order.OrderOffersListener;
import com.ce.sdk.services.order.OrderViewListener;

/**
 * To view order and place order.
 */
public class ViewOrderCart extends RootActivity
        implements CustomScrollView.OnBottomReachedListener, OrderViewListener,
        DeleteOrderItemListener, OrderOffersListener, OrderOfferApplyListener,
        OrderOfferRemoveListener,
        ApplyOffersFragment.ApplyOfferDoneListener, ApplyOffersFragment.RemoveAppliedOfferListener {

    /**
     * Log tag for every error logged in this activity.
     */
    private static final String TAG = ViewOrderCart.class.getSimpleName();
    private TextView lblStore;
    /**
     * The scroll indicator is shown only while this is true.
     */
    private boolean isScrollable;
    private ImageView scrollIndicator;

    /**
     * A null service means applyOrderOffer or removeOrderOffer binds to it instead of sending a
     * request.
     */
    private OrderOfferApplyService orderOfferApplyService = null;
    private OrderOfferRemoveService orderOfferRemoveService = null;
    /**
     * Pending offer selection, kept across the asynchronous service callbacks. Success and error
     * paths reset it to null, 0 and 0.
     */
    private OrderOffer selectedOrderOffer;
    private int selectedPoints;
    private double selectedAmount;
    private String orderID;
    /**
     * Static, so it outlives this activity instance. The code here only ever sets it to true,
     * after a successful apply.
     */
    public static boolean IS_OFFER_APPLIED = false;
    /**
     * One-shot switch: when false, the next startActivity or startActivityForResult skips the up
     * transition and sets this back to true.
     */
    private boolean showTransitionAnim = true;
    private Store store = null;
    private OrderDiscount orderDiscountOnItem;
    /**
     * While true, the scroll indicator is never shown, only hidden.
     */
    private boolean isKeyBordShowing;
    /**
     * Fallback source for the removed offer; getRemovedOffer prefers orderDiscount over this.
     */
    private OrderDiscount tempAppliedOffer;
    private OrderDiscount orderDiscount;
    /**
     * Sent as the offer id of a remove request, so it, not selectedOrderOffer, decides what is
     * removed.
     */
    private String appliedOrderId;

    /**
     * Removes the currently applied offer. A non-null selectedOrderOffer argument makes the remove
     * the first half of a swap: onOrderOfferRemoveSuccess then applies that offer with the given
     * points or amount. A null argument means a plain remove followed by an order refresh.
     */
    private void removeOrderOffer(OrderOffer selectedOrderOffer, int selectedPoints,
                                  double selectedAmount) {
        if (CommonUtils.isConnectionAvailable(ViewOrderCart.this)) {
            if (orderOfferRemoveService != null) { // If service is already available
                // Re-registering the listener on every call ensures the remove callbacks come back
                // to this activity.
                orderOfferRemoveService.setOrderOfferRemoveListener(this);
                // The selection must be stored before the request is sent, because the success
                // callback reads it to decide between chaining and refreshing.
                this.selectedOrderOffer = selectedOrderOffer;
                this.selectedPoints = selectedPoints;
                this.selectedAmount = selectedAmount;
                try {
                    showProgressDialog(getString(R.string.prog_title_remove_order_offer));
                    OrderOfferRemoveRequest request = new OrderOfferRemoveRequest();
                    request.setOfferId(appliedOrderId);
                    orderOfferRemoveService.removeOrderOffers(request, orderID);
                } catch (IncentivioException ie) {
                    stopProgressDialog();
                    this.selectedOrderOffer = null;
                    this.selectedPoints = 0;
                    this.selectedAmount = 0;
                    Log.e(TAG, ie.getErrorMessage());
                }
            } else { // Binding to service since it is not connected
                // No request is sent in this branch; the selection is only kept in fields while
                // the service is bound with BIND_AUTO_CREATE.
                this.selectedOrderOffer = selectedOrderOffer;
                this.selectedPoints = selectedPoints;
                this.selectedAmount = selectedAmount;
                Intent intent = new Intent(ViewOrderCart.this,
                        OrderOfferRemoveService.class);
                bindService(intent, orderOffersRemoveServiceConnection,
                        BIND_AUTO_CREATE);
            }
        } else {
            // Without a connection nothing is stored or sent; only the no-internet alert appears.
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onOrderOfferRemoveSuccess(OrderOfferRemoveResponse orderOfferRemoveResponse) {
        // The offer is looked up before tracking, and the discount fields are cleared only when
        // tracking is enabled and an offer was found. Otherwise orderDiscount and tempAppliedOffer
        // keep their values.
        OrderDiscount offer = getRemovedOffer();
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
            if (offer != null) {
                SegmentEvents.getInstance()
                        .callCouponActionView(getApplicationContext(), "Coupon Removed", offer);
                orderDiscount=null;
                tempAppliedOffer=null;
            }
        }
        // Example: with offer A applied and offer B chosen, removeOrderOffer(B, 0, 0) removes A,
        // then this branch applies B. With nothing chosen, the order is simply re-fetched.
        if (selectedOrderOffer != null) {
            applyOrderOffer(selectedOrderOffer, selectedPoints, selectedAmount);
        } else {
            getViewOrder();
        }
    }

    /**
     * Returns orderDiscount if set, else tempAppliedOffer, else null.
     */
    private OrderDiscount getRemovedOffer() {
        if (orderDiscount != null) {
            return orderDiscount;
        } else if (tempAppliedOffer != null) {
            return tempAppliedOffer;
        }
        return null;
    }

    @Override
    public void onOrderOfferRemoveError(IncentivioException ie) {
        // Clears the pending selection so that no swap continues after a failed remove, then shows
        // a fixed error message.
        stopProgressDialog();
        selectedOrderOffer = null;
        selectedPoints = 0;
        selectedAmount = 0;
        Log.e(TAG, ie.getErrorMessage());
        CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                getString(R.string.error_message_order_offer_remove));
    }

    /**
     * This method will call service and apply order offer
     */
    private void applyOrderOffer(OrderOffer selectedOrderOffer,
                                 int selectedPoints, double selectedAmount) {
        // Same pattern as removeOrderOffer. It checks connectivity, then either sends the apply
        // request on the bound service or stores the selection and binds.
        if (CommonUtils.isConnectionAvailable(ViewOrderCart.this)) {
            if (orderOfferApplyService != null) { // If service is already available
                orderOfferApplyService.setOrderOfferApplyListener(this);
                this.selectedOrderOffer = selectedOrderOffer;
                this.selectedPoints = selectedPoints;
                this.selectedAmount = selectedAmount;
                try {
                    showProgressDialog(getString(R.string.prog_title_apply_order_offer));
                    OrderOfferApplyRequest request = new OrderOfferApplyRequest();
                    // Both the distributed offer id and the offer id come from the selected offer.
                    request.setDistributedOfferId(selectedOrderOffer.getDistributedOfferId());
                    request.setOfferId(selectedOrderOffer.getOfferId());
                    // Variable points take precedence. The amount is sent only when the offer is
                    // not variable-points but is variable-amount, and neither value is sent for a
                    // fixed offer.
                    if (selectedOrderOffer.isVariablePoints())
                        request.setPointsToSpend(selectedPoints);
                    else if (selectedOrderOffer.isVariableAmount())
                        request.setAmountToRedeem(selectedAmount);
                    // Coordinates are sent as decimal strings; for example, a latitude of 40.5
                    // becomes "40.5".
                    request.setLatitude(String.valueOf(LocationUtil.getInstance().getCurrentLocation().getLatitude()));
                    request.setLongitude(String.valueOf(LocationUtil.getInstance().getCurrentLocation().getLongitude()));
                    request.setLocalDateTime(CommonUtils.getCurrentDateTime());
                    request.setOrderOptionType(CommonUtils.getOrderTypeOptionName());
                    orderOfferApplyService.applyOrderOffers(
                            request, orderID);
                } catch (IncentivioException ie) {
                    // A synchronous failure dismisses the progress dialog and clears the selection
                    // without showing an alert.
                    stopProgressDialog();
                    this.selectedOrderOffer = null;
                    this.selectedPoints = 0;
                    this.selectedAmount = 0;
                    Log.e(TAG, ie.getErrorMessage());
                }
            } else { // Binding to service since it is not connected
                // Only stores the selection and binds; no apply request is sent in this branch.
                this.selectedOrderOffer = selectedOrderOffer;
                this.selectedPoints = selectedPoints;
                this.selectedAmount = selectedAmount;
                Intent intent = new Intent(this,
                        OrderOfferApplyService.class);
                bindService(intent, orderOffersApplyServiceConnection,
                        BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                    null);
        }
    }

    /**
     * This method will handle callback from OrderOfferApplyService. On
     * successfully offer apply, order view is called again.
     */
    @Override
    public void onGetOrderOfferApplySuccess(OrderOfferApplyResponse orderOfferApplyResponse) {
        // Must run before the selection is cleared below, because it reads selectedOrderOffer to
        // build the tracked discount.
        callSegmentAddCoupon();
        selectedOrderOffer = null;
        selectedPoints = 0;
        selectedAmount = 0;
        IS_OFFER_APPLIED = true;
        // Re-fetches the order so the totals reflect the applied offer.
        getViewOrder();
    }

    /**
     * This method will handle applied offer response errors from call back
     */
    @Override
    public void onGetOrderOfferApplyError(IncentivioException incentivioException) {
        // The user-facing description is taken once and used for both the tracking event and the
        // alert. Tracking runs before the selection is cleared because it reports
        // selectedOrderOffer.
        String errorMessageTemp = incentivioException.getErrorDescription(this);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
            SegmentEvents.getInstance().callCouponDeniedView(getApplicationContext(), selectedOrderOffer, errorMessageTemp);
        }
        // The selection is reset before the alert, so retrying means choosing the offer again.
        selectedOrderOffer = null;
        selectedPoints = 0;
        selectedAmount = 0;
        stopProgressDialog();
        Log.e(TAG, incentivioException.getErrorMessage());
        CommonUtils
                .displayAlertDialog(
                        getSupportFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        errorMessageTemp);
    }

    /**
     * Builds the discount of the applied offer for segment tracking.
     */
    private void callSegmentAddCoupon() {
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
            // Built only when tracking is enabled. The discount id is the distributed offer id,
            // not the offer id.
            orderDiscountOnItem=new OrderDiscount();
            orderDiscountOnItem.setDiscountId(selectedOrderOffer.getDistributedOfferId());
            orderDiscountOnItem.setDescription(selectedOrderOffer.getLongDescription());
            orderDiscountOnItem.setAppliedDiscount(selectedOrderOffer.getDiscountAmount());
        }
    }

    /**
     * Callback to show hide scroll indicator
     *
     * @param isBottomReached true (at bottom) false(not at bottom)
     */
    @Override
    public void onBottomReached(boolean isBottomReached) {
        // Reaching the bottom hides the indicator; leaving the bottom asks for it to be shown.
        showHideScrollIndicator(!isBottomReached);
    }

    /**
     * Show hide scroll indicator.
     *
     * @param show the show
     */
    private void showHideScrollIndicator(boolean show) {
        // A true request while the keyboard is showing falls into the hide branch, so the keyboard
        // always suppresses the indicator.
        if (show && !isKeyBordShowing) {
            // Animates only on the transition from invisible to visible, so repeated scroll
            // callbacks do not restart the bounce.
            if (scrollIndicator.getVisibility() == View.INVISIBLE && isScrollable) {
                scrollIndicator.clearAnimation();
                // Slides the arrow from 80 dp above its place down to rest. It starts after 100
                // ms, lasts 1000 ms and bounces at the end; fillAfter keeps the final position.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        0.0f, 0.0f,
                        -CommonUtils.dpToPx(80, this), 0.0f);
                translateAnimation.setStartOffset(100);
                translateAnimation.setDuration(1000);
                translateAnimation.setFillAfter(true);
                translateAnimation.setInterpolator(new BounceInterpolator());
                scrollIndicator.startAnimation(translateAnimation);
                scrollIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            if (scrollIndicator.getVisibility() == View.VISIBLE) {
                // The animation is cleared before hiding, so the retained fillAfter transform does
                // not linger.
                scrollIndicator.clearAnimation();
                scrollIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /*
    * (non-Javadoc)
    *
    * @see android.app.Activity#startActivity(android.content.Intent)
    */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // A false flag suppresses the animation for this one launch only and re-arms it.
        if (showTransitionAnim)
            CommonUtils
                    .makeScreenUpTransitionAnimation(this);
        else
            showTransitionAnim = true;
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * android.app.Activity#startActivityForResult(android.content.Intent,
    * int)
    */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Same one-shot rule as startActivity.
        if (showTransitionAnim)
            CommonUtils
                    .makeScreenUpTransitionAnimation(this);
        else
            showTransitionAnim = true;
    }

    /**
     * Do not call super.onBackPressed() when you want to handle the back button
     * click yourself like in this case
     */
    @Override
    public void onBackPressed() {
        // Goes straight to finish so the back transition in finish is always applied.
        finish();
    }

    /**
     * Change the screen exit transition when Back button or Back tool bar button
     * called finish() method.
     */
    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit transition replaces the default one.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    /**
     * This method updates the underlined store name label.
     */
    private void updateStoreName() {
        // With no store, the label keeps its current text. The title is always taken from the
        // first display info entry. When both the lower-case and upper-case flags are set,
        // lower-case wins.
        if (store != null) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerStoreNameTextLowerCaseEnabled()) {
                SpannableString content = new SpannableString(store.getDisplayInfo().get(0).getTitle().toLowerCase());
                // The underline spans the whole title, from 0 to its length.
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                lblStore.setText(content);
            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerStoreNameTextUpperCaseEnabled()) {
                SpannableString content = new SpannableString(store.getDisplayInfo().get(0).getTitle().toUpperCase());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                lblStore.setText(content);
            } else {
                SpannableString content = new SpannableString(CommonUtils.convertToCamelCase(store.getDisplayInfo().get(0).getTitle()));
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                lblStore.setText(content);
            }
        }
    }

    /**
     * Alert to user about location change.
     */
    private void showLocationChangeAlert() {
        // Shows a CHANGE_STORE alert whose listener reacts only to CANCEL; every other button just
        // closes the alert.
        CommonUtils
                .displayAlertDialog(
                        getSupportFragmentManager(),
                        new CustomAlertDialog.CustomAlertDialogListener() {
                            @Override
                            public void onCustomAlertEvent(
                                    CustomAlertDialog.CustomAlertDialogButtonType event,
                                    CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
                                if (customAlertDialogType
                                        .equals(CustomAlertDialog.CustomAlertDialogType.CHANGE_STORE)) {
                                    switch (event) {
                                        case CANCEL:
                                            // Clears the current order before navigating, so the
                                            // stores screen starts without it.
                                            OrderManager.getOrderManagerInstance()
                                                    .clearInstance();
                                            Intent intent = new Intent(
                                                    ViewOrderCart.this,
                                                    FragmentHostActivity.class);
                                            intent.putExtra(
                                                    "bottom_tab_navigation_fragment",
                                                    "StoresTabFragment");
                                            // CLEAR_TASK together with NEW_TASK leaves the host
                                            // activity as the only one in the task, showing the
                                            // stores tab. finish then closes this screen as well.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        },
                        CustomAlertDialog.CustomAlertDialogType.CHANGE_STORE,
                        null, false);
    }
}
