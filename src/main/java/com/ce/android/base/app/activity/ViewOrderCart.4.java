/*
 * Part of the cart review activity. It validates the cart subtotal against the selected store's
 * minimum and maximum order values, decides whether a preset (easy) order may still be edited, and
 * watches whether the scroll content overflows so a scroll indicator can be shown. It also
 * launches the store/order-method screen and the payment screen. Both screens report back through
 * onActivityResult, which dispatches on numeric request codes: 5467 for payment, 5468 for order
 * method, 5489 for gift card top-up, 8989 for offers and 3242 for a recommended item. All order
 * state is read from and written to the shared OrderManager singleton rather than kept here.
 */
package com.ce.android.base.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.ApplyOffersFragment;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.RecommendationFragmentBottomSheet;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomScrollView;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.order.DeleteOrderItemListener;
import com.ce.sdk.services.order.OrderOfferApplyListener;
import com.ce.sdk.services.order.OrderOfferRemoveListener;
import com.ce.sdk.services.order.OrderOffersListener;
import com.ce.sdk.services.order.OrderViewListener;
import java.util.Calendar;

import org.springframework.util.StringUtils;

/**
 * Activity that is itself the callback target for scroll-to-bottom events, order view and item
 * delete results, order offer listing, apply and remove results, and the ApplyOffersFragment
 * done/remove events, so one instance receives every asynchronous order response for the cart
 * screen.
 */
public class ViewOrderCart extends RootActivity implements CustomScrollView.OnBottomReachedListener,
        OrderViewListener, DeleteOrderItemListener, OrderOffersListener, OrderOfferApplyListener,
        OrderOfferRemoveListener, ApplyOffersFragment.ApplyOfferDoneListener,
        ApplyOffersFragment.RemoveAppliedOfferListener {

    /**
     * Log tag for the verbose-level messages written when a launch fails or payment succeeds.
     */
    private static final String TAG;

    /**
     * Filled from the gift card top-up result (request 5489) just before topUpGiftCard() is
     * called, so it holds the most recent top-up request.
     */
    private GiftCardPurchaseRequest purchaseRequest;
    private TextView lblPickUpTime;
    private TextView lblPickUp;
    private TextView lblDelivery;
    private TextView lblDeliveryInstruction;
    private EditText deliveryInstructionEditText;
    private EditText orderNoteEditText;
    private TextView lblCustomDeliveryInstructions;
    /**
     * Gates the scroll indicator so it is shown at most once, on the first layout pass that finds
     * the content taller than the scroll view.
     */
    private boolean isFirstTime;
    /**
     * True while the scroll view's child is taller than the view itself; recomputed on every
     * global layout pass by invalidateScrollView.
     */
    private boolean isScrollable;
    /**
     * Set when the payment screen returns result code 1; nothing in this code clears it.
     */
    private boolean showPurchaseAmountDialog;
    /**
     * Passed once to the payment screen as is_from_gift_card_success and then reset to false, so
     * only the next payment launch sees it.
     */
    private boolean isFromGiftCardTopUpSuccess = false;
    /**
     * Cleared when the payment screen is launched.
     */
    private boolean showTransitionAnim = true;
    /**
     * May be null, so every visibility change is guarded by a null check.
     */
    private CardView deliveryCardView;
    private CustomScrollView mainScrollView;
    /**
     * Receives the title and quantity of an item added from a recommendation (request 3242); the
     * result is ignored while this is null.
     */
    private RecommendationFragmentBottomSheet recommendationFragment;

    /**
     * Store sent to the order-method screen. It starts as null and is separate from the local
     * variable of the same name in getMinMaxValidationMessage, which reads OrderManager's selected
     * store.
     */
    private Store store = null;

    /**
     * Starts the orders tab screen in a mode that lets the user change the store, order type or
     * pickup time. The result comes back as request 5468, where tips are reset and the
     * order-detail labels are rebuilt.
     */
    private void openOrderMethodScreen() {

        try {

            // The tab index is stored in a static field on OrdersTabActivity instead of an intent
            // extra, so it must be set before the launch: 1 for delivery, 0 for every other order
            // type.
            if (OrderManager.getOrderManagerInstance().getOrderType() ==
                    OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                OrdersTabActivity.SELECTED_TAB_ID = 1;
            } else {
                OrdersTabActivity.SELECTED_TAB_ID = 0;
            }

            StoresTabFragment.StoresFragmentMode storesFragmentMode;
            // Brands with menu ordering open the store list in MENU mode; all others open in
            // LOCATION mode. Only the boolean "is type menu" flag reaches the intent.
            if (IncentivioAplication.getIncentivioAplicationInstance().
                    getBrand().isApplicationHasMenuOrderCapability()) {
                storesFragmentMode = StoresTabFragment.StoresFragmentMode.MENU;
            } else {
                storesFragmentMode = StoresTabFragment.StoresFragmentMode.LOCATION;
            }

            // The target is resolved from a brand-specific action string, not an explicit class,
            // which is why ActivityNotFoundException is caught separately below.
            Intent intent = new Intent();
            intent.setAction(IncentivioAplication.getIncentivioAplicationInstance()
                    .getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));

            Bundle bundle = new Bundle();
            // The store may be null here, since the field starts as null.
            bundle.putParcelable("location.store", store);
            bundle.putBoolean("intent_extra_store_fragment_is_type_menu",
                    storesFragmentMode == StoresTabFragment.StoresFragmentMode.MENU);
            // Order capability and pickup-time change are always sent as true; only the menu flag
            // and the easy-order values vary from call to call.
            bundle.putBoolean("intent_extra_store_has_order_capability",
                    true);
            bundle.putBoolean("intent_extra_change_pickup_time", true);
            // The easy-order flag and preset order config are copied from OrderManager so the next
            // screen can keep preset restrictions in force.
            bundle.putBoolean("is_easy_order",
                    OrderManager.getOrderManagerInstance().isEasyOrder());
            bundle.putParcelable("easy_order_key",
                    OrderManager.getOrderManagerInstance().getPresetOrderConfig());

            intent.putExtras(bundle);

            // Request code 5468 must match the branch in onActivityResult that refreshes the order
            // after the user returns.
            startActivityForResult(intent, 5468);

        } catch (android.content.ActivityNotFoundException e) {
            // A missing handler for the action is logged and reported with a short toast instead
            // of crashing the cart screen.
            Log.v(TAG, "[ActivityNotFoundException:OrdersTabActivity]" + e.getMessage());
            e.printStackTrace();
            Toast.makeText(this, getResources().
                    getString(R.string.unable_to_load_the_activity_error_text), Toast.
                    LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any other failure while building or launching the intent gets the same log prefix
            // pattern and the same toast.
            Log.v(TAG, "[Exception:OrdersTabActivity]" + e.getMessage());
            e.printStackTrace();
            Toast.makeText(this, getResources().
                    getString(R.string.unable_to_load_the_activity_error_text), Toast.
                    LENGTH_SHORT).show();
        }

    }

    /**
     * Returns the store's display message when the subtotal falls outside the allowed range for
     * the current order type, or null when the order may proceed. The same message is returned for
     * a breach of either the minimum or the maximum.
     */
    private String getMinMaxValidationMessage() {

        // This local store shadows the field of the same name and always reflects OrderManager's
        // current selection.
        Store store = OrderManager.getOrderManagerInstance().getSelectedStore();

        if (store != null) {

            // The displayed total is the value compared, so the check uses the amount the user
            // sees on screen.
            double subTotalAmount = OrderManager.getOrderManagerInstance().getDisplayTotalAmount();

            // Pickup orders use the pickup limits; any other order type falls through to the
            // delivery limits.
            if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {

                if (store.getPickupOrderValueLimits() != null) {

                    // Limits are stored in thousandths of a currency unit. For example, a minimum
                    // of 10000 becomes 10.0, so a subtotal of 8.5 fails and returns the message.
                    if (subTotalAmount < (store.getPickupOrderValueLimits().getMinOrderValue() / 1000.0)) {

                        return CommonUtils.getOrderMinMaxDisplayInfoMessage(store.getPickupOrderValueLimits().
                                getDisplayMessage(), IncentivioAplication.getIncentivioAplicationInstance().
                                getLanguageCode(), false);

                    } else if (store.getPickupOrderValueLimits().getMaxOrderValue() <= 0) {

                        // skip the maximum order check

                    } else if (subTotalAmount > (store.getPickupOrderValueLimits().getMaxOrderValue() / 1000.0)) {

                        return CommonUtils.getOrderMinMaxDisplayInfoMessage(store.getPickupOrderValueLimits().
                                getDisplayMessage(), IncentivioAplication.getIncentivioAplicationInstance().
                                getLanguageCode(), false);

                    }

                }

            } else {

                if (store.getDeliveryOrderValueLimits() != null) {
                    // Same rules as the pickup branch, applied to the delivery limits.
                    if (subTotalAmount < (store.getDeliveryOrderValueLimits().getMinOrderValue() / 1000.0)) {

                        return CommonUtils.getOrderMinMaxDisplayInfoMessage(store.getDeliveryOrderValueLimits().
                                getDisplayMessage(), IncentivioAplication.getIncentivioAplicationInstance().
                                getLanguageCode(), false);

                    } else if (store.getDeliveryOrderValueLimits().getMaxOrderValue() <= 0) {

                        // skip the maximum order check

                    } else if (subTotalAmount > (store.getDeliveryOrderValueLimits().getMaxOrderValue() / 1000.0)) {

                        return CommonUtils.getOrderMinMaxDisplayInfoMessage(store.getDeliveryOrderValueLimits().
                                getDisplayMessage(), IncentivioAplication.getIncentivioAplicationInstance().
                                getLanguageCode(), false);

                    }

                }

            }

        }

        // Reached when there is no selected store, no limits for the order type, or the subtotal
        // lies within range.
        return null;

    }

    /**
     * An order is editable unless it is an easy order with a preset config that has an order type
     * and where neither the date nor the time selection mode is USER_SELECT. For example, an easy
     * order with date FIXED and time USER_SELECT is still editable, while one with both FIXED is
     * not. The short-circuit order matters: each later check dereferences the preset config only
     * after the earlier null checks have passed.
     */
    private boolean isOrderEditable() {
        return !OrderManager.getOrderManagerInstance().isEasyOrder() || OrderManager.getOrderManagerInstance().getPresetOrderConfig() == null ||
                OrderManager.getOrderManagerInstance().getPresetOrderConfig().getOrderType() == null ||
                OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode().
                        equals(EasyCodeActivity.TimeSelection.USER_SELECT.getValue()) ||
                OrderManager.getOrderManagerInstance().getPresetOrderConfig().getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.USER_SELECT.getValue());
    }


    /**
     * Registers a global layout listener that stays attached, so scrollability is recomputed after
     * every later layout pass, not just once.
     */
    private void invalidateScrollView() {
        mainScrollView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // A negative difference means the content is taller than the viewport. For example, a
            // measured height of 800 with a child of 1200 gives -400, which marks the view as
            // scrollable.
            if ((mainScrollView.getMeasuredHeight() - (mainScrollView.getChildAt(0)).getHeight()) < 0) {
                isScrollable = true;
                // The indicator is shown only on the first pass that finds overflow, but it is
                // hidden on every pass that finds none.
                if (isFirstTime) {
                    isFirstTime = false;
                    showHideScrollIndicator(true);
                }
            } else {
                isScrollable = false;
                showHideScrollIndicator(false);
            }
        });
    }

    /**
     * Copies the user's text into OrderManager and opens payment. Empty fields are skipped, so a
     * previously stored instruction or note is kept rather than cleared.
     */
    private void openPaymentActivity() {
        // deliveryInstructionEditText is used without a null check, while orderNoteEditText is
        // checked first.
        if (deliveryInstructionEditText.getText().toString().length() > 0) {
            OrderManager.getOrderManagerInstance().setDeliveryInstructions
                    (deliveryInstructionEditText.getText().toString());
        }

        if (orderNoteEditText != null && orderNoteEditText.getText().toString().length() > 0) {
            OrderManager.getOrderManagerInstance().setOrderNote
                    (orderNoteEditText.getText().toString());
        }
        Intent orderPaymentIntent = new Intent(this, OrderPaymentActivity.class);
        // The authentication status extra is always sent as true.
        orderPaymentIntent.putExtra("extra_order_authentication_status",
                true);
        orderPaymentIntent.putExtra("is_from_gift_card_success", isFromGiftCardTopUpSuccess);
        // Resetting the flag right after it is written into the intent keeps a later checkout from
        // being treated as following a gift card top-up.
        isFromGiftCardTopUpSuccess = false;
        showTransitionAnim = false;

        // Request code 5467 is matched in onActivityResult to open order confirmation or flag the
        // purchase amount dialog.
        startActivityForResult(orderPaymentIntent, 5467);
    }

    /**
     * To proceed further for payment
     */
    private void proceedToCheckout() {
        // The checkout analytics event is sent only when the brand enables it. Every order type
        // other than delivery is labelled "Pickup", and the currency is always sent as "USD".
        // Payment opens whether or not the event is logged.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
            String deliveryType = OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY ? "Delivery" : "Pickup";
            FacebookEventManager.getInstance().logCheckoutInitiate(this,
                    OrderManager.getOrderManagerInstance().getTotalItemCount(),
                    "USD",
                    OrderManager.getOrderManagerInstance().getDisplayTotalAmount(),
                    deliveryType, OrderManager.getOrderManagerInstance().getOrderID());
        }
        openPaymentActivity();
    }

    /**
     * Dispatches on request code; unknown codes, and result codes that match no branch, are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass is called first, so fragments and base-class handling see the result
        // before this dispatch runs.
        super.onActivityResult(requestCode, resultCode, data);

        // Payment result: RESULT_OK opens the order confirmation screen, result code 1 only sets
        // the purchase amount dialog flag, and any other code does nothing.
        if (requestCode == 5467) {
            if (resultCode == RESULT_OK) {
                Log.v(TAG, "Payment Success.");
                openOrderConfirmationActivity();

            } else if (resultCode == 1) {
                showPurchaseAmountDialog = true;
            }

        } else if (requestCode == 5489) {
            //top up gift card
            if (resultCode == RESULT_OK
                    && null != data.getExtras()) {
                // The extra is cast directly to GiftCardPurchaseRequest and stored in the field
                // that topUpGiftCard() then reads.
                purchaseRequest = (GiftCardPurchaseRequest) data.getExtras().get("purchase_card_req_obj");
                topUpGiftCard();
            }

        } else if (requestCode == 8989) {
            // Every result except a cancel reloads the order offers, including custom result
            // codes.
            if (resultCode != RESULT_CANCELED) {
                getOrderOffers(false);
            }

        } else if (requestCode == 5468) {

            // Returning from the order-method screen with RESULT_OK clears both tip percentage and
            // tip amount, because the new order type or time may change the totals. It then
            // reloads the order view before rebuilding the header labels.
            if (resultCode == RESULT_OK) {
                OrderManager.getOrderManagerInstance().setTipPercentage(0);
                OrderManager.getOrderManagerInstance().setTipAmount(0);
                getViewOrder();

                // Easy orders whose preset date mode is FIXED or TODAY take the label from the
                // requested fulfillment time. All other orders use the delivery or pickup time
                // matching the order type.
                if (OrderManager.getOrderManagerInstance().isEasyOrder()
                        && (OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null)
                        && (OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode().
                        equals("FIXED")
                        || OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode().
                        equals("TODAY"))) {

                    // The casing checks run in a fixed order: a brand lower-case flag first, then
                    // upper-case, then camel case with an optional AM/PM fix. Only the first
                    // matching flag applies.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().
                            isOrderDetailsContainerTextLowerCaseEnabled()) {
                        if ((OrderManager.getOrderManagerInstance().getRequestedFulFillTime()) != null) {
                            // If the requested fulfillment time cannot be turned into a Calendar,
                            // the label falls back to the as-soon-as-possible text in the same
                            // casing.
                            Calendar selectedDate = getDate(OrderManager.getOrderManagerInstance().getRequestedFulFillTime());
                            if (selectedDate != null) {
                                lblPickUpTime.setText(getDateHeaderTitle(selectedDate).toLowerCase());
                            } else {
                                setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
                            }
                        } else {
                            setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
                        }

                    } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().
                            isOrderDetailsContainerTextUpperCaseEnabled()) {
                        if ((OrderManager.getOrderManagerInstance().getRequestedFulFillTime()) != null) {
                            Calendar selectedDate = getDate(OrderManager.getOrderManagerInstance().getRequestedFulFillTime());
                            if (selectedDate != null) {
                                lblPickUpTime.setText(getDateHeaderTitle(selectedDate).toUpperCase());
                            } else {
                                setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
                            }
                        } else {
                            setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
                        }

                    } else if ((OrderManager.getOrderManagerInstance().getRequestedFulFillTime()) != null) {

                        Calendar selectedDate = getDate(OrderManager.getOrderManagerInstance().getRequestedFulFillTime());

                        if (selectedDate != null) {
                            if (IncentivioAplication.getIncentivioAplicationInstance()
                                    .getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {
                                // After camel-casing, the substrings "Am" and "Pm" are replaced by
                                // "AM" and "PM", so a camel-cased "5:30 Pm" shows as "5:30 PM".
                                String requestTimeAHHours = CommonUtils.convertToCamelCase(getDateHeaderTitle(selectedDate)).
                                        replace("Am", "AM").
                                        replace("Pm", "PM");
                                lblPickUpTime.setText(requestTimeAHHours);
                            } else {
                                lblPickUpTime.setText(CommonUtils.convertToCamelCase(getDateHeaderTitle(selectedDate)));
                            }
                        } else {
                            setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
                        }

                    } else {
                        setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
                    }

                } else {

                    // The order type decides which label source and which stored time are used. An
                    // order type that is neither delivery nor pickup leaves the labels unchanged.
                    if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {

                        AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

                        if (appConfigResponse != null) {

                            if ((appConfigResponse.getOrderTypeLabels() != null)
                                    && (appConfigResponse.getOrderTypeLabels().getDelivery() != null)
                                    && (!appConfigResponse.getOrderTypeLabels().getDelivery().isEmpty())) {

                                // The delivery label is looked up in the app config map by the
                                // current language code. A missing config, a null or empty map, or
                                // a null or empty entry each falls back to the built-in delivery
                                // string resource.
                                String deliveryLabel = appConfigResponse.getOrderTypeLabels().getDelivery().
                                        get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());

                                if ((deliveryLabel != null) && (!deliveryLabel.isEmpty())) {

                                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().
                                            isOrderDetailsContainerUnderlinedDeliveryTextUpperCaseEnabled()) {
                                        // The span covers the whole label, so the full text is
                                        // underlined; only the casing differs between the brand
                                        // branches.
                                        SpannableString text = new SpannableString(deliveryLabel.toUpperCase());
                                        text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                                        lblPickUp.setText(text);
                                    } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().
                                            isOrderDetailsContainerUnderlinedDeliveryTextLowerCaseEnabled()) {
                                        SpannableString text = new SpannableString(deliveryLabel.toLowerCase());
                                        text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                                        lblPickUp.setText(text);
                                    } else {
                                        // StringUtils.capitalize upper-cases only the first
                                        // character and leaves the rest as configured.
                                        SpannableString text = new SpannableString(StringUtils.capitalize(deliveryLabel));
                                        text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                                        lblPickUp.setText(text);
                                    }

                                } else {
                                    lblPickUp.setText(R.string.order_details_container_delivery_up_label_text);
                                }

                            } else {
                                lblPickUp.setText(R.string.order_details_container_delivery_up_label_text);
                            }

                        } else {
                            lblPickUp.setText(R.string.order_details_container_delivery_up_label_text);
                        }

                        // Same casing order as above, applied to OrderManager's delivery time. A
                        // null delivery time shows the matching as-soon-as-possible text.
                        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().
                                isOrderDetailsContainerTextLowerCaseEnabled()) {

                            if (OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
                                lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().
                                        getDeliveryTime()).toLowerCase());
                            } else {
                                setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
                            }

                        } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().
                                isOrderDetailsContainerTextUpperCaseEnabled()) {
                            if (OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
                                lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().
                                        getDeliveryTime()).toUpperCase());
                            } else {
                                setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
                            }
                        } else {

                            if (OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {

                                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().
                                        isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {
                                    String requestTimeAHHours = CommonUtils.convertToCamelCase(getDateHeaderTitle(OrderManager.getOrderManagerInstance().
                                            getDeliveryTime())).
                                            replace("Am", "AM").
                                            replace("Pm", "PM");

                                    lblPickUpTime.setText(requestTimeAHHours);
                                } else {
                                    lblPickUpTime.setText(CommonUtils.convertToCamelCase(getDateHeaderTitle(OrderManager.getOrderManagerInstance().
                                            getDeliveryTime())));
                                }

                            } else {
                                setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
                            }
                        }

                        // Delivery instruction managing start
                        if (AppConfigs.isDeliveryInstructions()) {
                            lblDeliveryInstruction.setVisibility(View.VISIBLE);

                            CommonUtils.setTextViewStyle(getApplicationContext(), lblDeliveryInstruction,
                                    TextViewUtils.TextViewTypes.TITLE);
                            lblDeliveryInstruction.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

                            if (CommonUtils.isCustomDeliveryInstructionsEnabled()) {
                                lblCustomDeliveryInstructions.setVisibility(View.VISIBLE);
                            }
                            deliveryInstructionEditText.setVisibility(View.VISIBLE);
                            if (deliveryCardView != null) {
                                deliveryCardView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // When instructions are disabled, the custom instruction label is
                            // hidden too, whatever the custom setting is.
                            lblDeliveryInstruction.setVisibility(View.GONE);
                            lblCustomDeliveryInstructions.setVisibility(View.GONE);
                            deliveryInstructionEditText.setVisibility(View.GONE);
                            if (deliveryCardView != null) {
                                deliveryCardView.setVisibility(View.GONE);
                            }
                        }

                        // The delivery title is restyled on every delivery refresh, regardless of
                        // whether instructions are shown.
                        CommonUtils.setTextViewStyle(getApplicationContext(), lblDelivery,
                                TextViewUtils.TextViewTypes.TITLE);
                        lblDelivery.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
                        // Delivery instruction managing end

                    } else if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {

                        // Unlike the delivery branch, the pickup label has no fallback for a null
                        // app config or a null or empty language entry, so lblPickUp keeps its
                        // previous text in those cases. The string resource is used only when the
                        // label map itself is missing or empty.
                        AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

                        if (appConfigResponse != null) {

                            if ((appConfigResponse.getOrderTypeLabels() != null)
                                    && (appConfigResponse.getOrderTypeLabels().getPickup() != null)
                                    && (!appConfigResponse.getOrderTypeLabels().getPickup().isEmpty())) {

                                // Despite its name, this variable holds the pickup label for the
                                // current language code.
                                String deliveryLabel = appConfigResponse.getOrderTypeLabels().getPickup()
                                        .get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());

                                if ((deliveryLabel != null) && (!deliveryLabel.isEmpty())) {

                                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().
                                            isOrderDetailsContainerUnderlinedPickUpTextUpperCaseEnabled()) {
                                        SpannableString text = new SpannableString(deliveryLabel.toUpperCase());
                                        text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                                        lblPickUp.setText(text);
                                    } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().
                                            isOrderDetailsContainerUnderlinedPickUpTextLowerCaseEnabled()) {
                                        SpannableString text = new SpannableString(deliveryLabel.toLowerCase());
                                        text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                                        lblPickUp.setText(text);
                                    } else {
                                        SpannableString text = new SpannableString(StringUtils.capitalize(deliveryLabel));
                                        text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                                        lblPickUp.setText(text);
                                    }

                                }

                            } else {
                                lblPickUp.setText(R.string.order_details_container_pick_up_label_text);
                            }
                        }

                        // Same casing order as the delivery branch, applied to OrderManager's
                        // pickup time. The delivery instruction views are not touched for pickup.
                        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().
                                isOrderDetailsContainerTextLowerCaseEnabled()) {

                            if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
                                lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().
                                        getPickupTime()).toLowerCase());
                            } else {
                                setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
                            }

                        } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().
                                isOrderDetailsContainerTextUpperCaseEnabled()) {

                            if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
                                lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().
                                        getPickupTime()).toUpperCase());
                            } else {
                                setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
                            }

                        } else {

                            if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
                                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {
                                    String pickupTime = CommonUtils.convertToCamelCase(getDateHeaderTitle(OrderManager.getOrderManagerInstance().
                                            getPickupTime()))
                                            .replace("Am", "AM")
                                            .replace("Pm", "PM");

                                    lblPickUpTime.setText(pickupTime);
                                } else {
                                    lblPickUpTime.setText(CommonUtils.convertToCamelCase(getDateHeaderTitle(OrderManager.getOrderManagerInstance().
                                            getPickupTime())));
                                }
                            } else {
                                setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
                            }

                        }
                    }
                }
            }

        } else if (requestCode == 3242) {
            // Recommendation result: the fragment receives the added item's title and quantity,
            // with the quantity defaulting to 1 when the extra is absent.
            if (resultCode == RESULT_OK && recommendationFragment != null) {
                int itemQuantity = data.getIntExtra("extras_add_item_quantity", 1);
                String itemTitle = data.getStringExtra("extras_add_item_title");
                recommendationFragment.setMessageData(itemTitle, itemQuantity);
            }
        }
    }

}
