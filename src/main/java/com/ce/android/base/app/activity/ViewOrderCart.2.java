/*
 * Cart screen that loads the current order, shows its items, tip controls and header notice, and
 * sends item edits back to the order services. Each remote operation goes through a bound SDK
 * service: its ServiceConnection stores the service, registers a listener and then starts the
 * request, so the listener always exists before any result can arrive. The shared OrderManager
 * singleton holds the order id, type, tip and totals, which this screen both reads and rewrites.
 * Item edits made in the instructions dialog flow through updateOrderItem, and the tip fragment's
 * change callback refreshes the tip text, checkout layout and header notice together.
 */
package com.ce.android.base.app.activity;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.AddTipFragment;
import com.ce.android.base.app.fragment.ApplyOffersFragment;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.SpecialInstructionsFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomCheckoutLayout;
import com.ce.android.base.app.util.CustomScrollView;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.SegmentEvents;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.order.ItemType;
import com.ce.sdk.domain.order.OrderAvailabilityAsapResponse;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderSubItem;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.UpdateOrderItem;
import com.ce.sdk.domain.order.UpdateOrderItemsRequest;
import com.ce.sdk.domain.recommendations.RecommendationResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.AddOrderItemService;
import com.ce.sdk.services.order.DeleteOrderItemListener;
import com.ce.sdk.services.order.OrderAvailabilityAsapListener;
import com.ce.sdk.services.order.OrderAvailabilityAsapService;
import com.ce.sdk.services.order.OrderOfferApplyListener;
import com.ce.sdk.services.order.OrderOfferRemoveListener;
import com.ce.sdk.services.order.OrderOffersListener;
import com.ce.sdk.services.order.OrderViewListener;
import com.ce.sdk.services.order.UpdateOrderItemsService;
import com.ce.sdk.services.recommendations.RecommendationListener;
import com.ce.sdk.services.recommendations.RecommendationsService;
import com.ce.sdk.util.LocalBinder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that also acts as listener for order view, item deletion and offer apply/remove
 * results, and for offer-dialog callbacks, so those SDK results come back into this instance.
 */
public class ViewOrderCart extends RootActivity implements CustomScrollView.OnBottomReachedListener,
        OrderViewListener, DeleteOrderItemListener, OrderOffersListener, OrderOfferApplyListener, OrderOfferRemoveListener,
        ApplyOffersFragment.ApplyOfferDoneListener, ApplyOffersFragment.RemoveAppliedOfferListener {

    private static final String TAG = "ViewOrderCart";

    private EditText orderTipEditText;

    private String orderID, merchantId;
    private OrderItem orderItemToBeUpdated;
    private double orderSubTotal;
    private OrderTotal orderTotal;
    private TextView tipPercentageTextView;
    private TextView totalItemCount;
    private TextView headerNotification;
    /**
     * Set true elsewhere before leaving for a gift card top-up; onResume uses it once to put back
     * the saved store, order type, merchant id and total, then clears it.
     */
    private boolean isTopUpGiftCard = false;

    private UpdateOrderItemsService updateOrderItemsService = null;

    private CustomCheckoutLayout checkoutLayout;
    /**
     * Read from the launch extras; when false, onResume neither loads the order nor updates its
     * pickup time.
     */
    private boolean isStoreHasOrderCapability;

    /**
     * Captured once when the activity object is built, so it keeps the order type in force at that
     * moment even if OrderManager changes later; onResume writes it back after a top-up.
     */
    private final OrdersBaseFragment.OrderType orderType = OrderManager.getOrderManagerInstance().getOrderType();
    private Store store = null;

    private AddOrderItemService addOrderItemService = null;
    /**
     * Reset to true on every onResume.
     */
    private boolean isFirstTime;

    /**
     * Binding this connection is what triggers the add: once connected, the listener is attached
     * and addOrderItem runs immediately.
     */
    private final ServiceConnection addOrderItemServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            addOrderItemService = ((LocalBinder<AddOrderItemService>) service).getService();
            if (addOrderItemService != null) {
                addOrderItemService.setAddOrderItemListener(addOrderItemListener);
                addOrderItem();
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            addOrderItemService = null;
        }
    };

    private RecommendationsService recommendationsService;

    /**
     * Recommendations gate checkout: every outcome except a non-empty successful result ends in
     * proceedToCheckout, so a failed or lost service never blocks the user.
     */
    private final ServiceConnection recommendationServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            recommendationsService = ((LocalBinder<RecommendationsService>) service).getService();
            if (recommendationsService != null) {
                recommendationsService.setListener(new RecommendationListener() {

                    @Override
                    public void onRecommendationSuccess(final RecommendationResponse response) {
                        // Only a response with code 0 and at least one recommendation opens the
                        // dialog; a null response, a non-zero code or an empty list goes straight
                        // to checkout.
                        if (response != null && response.getCode() == 0 &&
                                response.getRecommendationDetails() != null && !response.getRecommendationDetails().isEmpty()) {
                            showRecommendationAlertDialog(response.getRecommendationDetails());
                        } else {
                            stopProgressDialog();
                            proceedToCheckout();
                        }
                    }

                    @Override
                    public void onRecommendationError(final IncentivioException exception) {
                        stopProgressDialog();
                        proceedToCheckout();
                    }
                });
                getRecommendations();
            } else {
                // Service could not be obtained from the binder, so checkout proceeds without
                // recommendations.
                proceedToCheckout();
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            recommendationsService = null;
            proceedToCheckout();
        }
    };

    private OrderAvailabilityAsapService orderAvailabilityAsapService = null;

    private final OrderAvailabilityAsapListener orderAvailabilityAsapListener = new OrderAvailabilityAsapListener() {

        @Override
        public void orderAvailabilityAsapSuccess(final OrderAvailabilityAsapResponse response) {
            // The stored ASAP duration is only overwritten by a positive value; the order type
            // string is compared case-insensitively with the delivery enum's text, and any other
            // type updates the pickup duration.
            if (response != null && response.getAsapDuration() > 0) {
                if (response.getOrderType().equalsIgnoreCase(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY.toString())) {
                    IncentivioAplication.getIncentivioAplicationInstance().setAsapDeliveryDuration(response.getAsapDuration());
                } else {
                    IncentivioAplication.getIncentivioAplicationInstance().setAsapPickUpDuration(response.getAsapDuration());
                }
            }
            // The ASAP label is set whether or not a duration was stored; the lowercase brand flag
            // wins over the uppercase one, and with neither set the camel-case string is used.
            final String asapText = IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextLowerCaseEnabled()
                    ? getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase)
                    : IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextUpperCaseEnabled()
                    ? getString(R.string.time_picker_item_as_soon_as_possible_text)
                    : getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case);
            setAsapText(asapText);
        }

        @Override
        public void orderAvailabilityAsapError(final IncentivioException exception) {

        }
    };

    /**
     * Same bind-then-request pattern: the listener is registered before checkOrderAvailabilityAsap
     * runs.
     */
    private final ServiceConnection orderAvailabilityAsapServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            orderAvailabilityAsapService = ((LocalBinder<OrderAvailabilityAsapService>) service).getService();
            if (orderAvailabilityAsapService != null) {
                orderAvailabilityAsapService.setOrderAvailabilityAsapListener(orderAvailabilityAsapListener);
                checkOrderAvailabilityAsap();
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            orderAvailabilityAsapService = null;
        }
    };

    /**
     * Sends one edited item to the server. Connectivity is checked first; with no network a dialog
     * is shown and nothing is sent. If the service is not yet bound, this call only starts the
     * bind and sends nothing.
     */
    private void updateOrderItem() {
        if (CommonUtils.isConnectionAvailable(ViewOrderCart.this)) {
            if (updateOrderItemsService != null) {
                // A null item is ignored silently, with no progress dialog shown.
                if (orderItemToBeUpdated != null) {
                    try {
                        showProgressDialog(getString(R.string.prog_title_update_order_item));
                        // The listener is set again on each call, so results always reach this
                        // activity's updateOrderItemsListener.
                        updateOrderItemsService.setUpdateOrderItemsListener(updateOrderItemsListener);
                        // The order id comes from OrderManager at send time, not from the orderID
                        // field cached in onResume.
                        final String orderId = OrderManager.getOrderManagerInstance().getOrderID();
                        final UpdateOrderItemsRequest updateOrderItemsRequest = new UpdateOrderItemsRequest();

                        UpdateOrderItem item = new UpdateOrderItem();
                        item.setItemType(ItemType.ITEM);
                        item.setItemId(orderItemToBeUpdated.getItemId());
                        item.setOrderItemId(orderItemToBeUpdated.getOrderItemId());
                        // Group and quantity come from the edited item; for example an item with
                        // quantity 2 in group G is sent as a single entry with quantity 2 and
                        // groupId G.
                        item.setGroupId(orderItemToBeUpdated.getGroup().getGroupId());
                        item.setQuantity(orderItemToBeUpdated.getQuantity());
                        item.setCatalogId(orderItemToBeUpdated.getCatalogId());
                        item.setOptions(convertOptions(orderItemToBeUpdated.getOptions()));
                        item.setItemInstructions(orderItemToBeUpdated.getItemInstructions());
                        // Only the "recommendation_status" attribute is carried over; any other
                        // additional attributes on the item are not sent.
                        if (orderItemToBeUpdated.getAdditionalAttributes() != null) {
                            Map<String, String> additionalAttributes = new HashMap<>(0);
                            additionalAttributes.put("recommendation_status", (String) orderItemToBeUpdated
                                    .getAdditionalAttributes().get("recommendation_status"));
                            item.setAdditionalAttributes(additionalAttributes);
                        }

                        // The request always holds exactly one item, the one being edited.
                        List<UpdateOrderItem> orderItems = new ArrayList<>();
                        orderItems.add(item);
                        updateOrderItemsRequest.setOrderItems(orderItems);
                        updateOrderItemsService.updateOrderItems(orderId, updateOrderItemsRequest);
                    } catch (IncentivioException exception) {
                        // A synchronous failure closes the progress dialog opened above so the
                        // screen is not left blocked.
                        stopProgressDialog();
                        Log.v(TAG, "[updateOrderItem] Exception Occurred:" + exception.getErrorMessage());
                        exception.printStackTrace();
                    }
                }
            } else {
                Log.v(TAG, "[updateOrderItem] Binding Service");
                final Intent intent = new Intent(ViewOrderCart.this, UpdateOrderItemsService.class);
                bindService(intent, updateOrderItemServiceConnection, BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Builds the nested option tree for an update request by recursion: each sub-item keeps only
     * its group id, item id and quantity, and its own options are converted the same way. A null
     * or empty list yields an empty list, never null, which also ends the recursion at the leaves;
     * for example an item with one option that has two sub-options yields a list of one entry
     * whose options list has two entries.
     */
    private List<UpdateOrderItem> convertOptions(List<OrderSubItem> orderSubItems) {
        List<UpdateOrderItem> updateOrderItems = new ArrayList<>();
        if (orderSubItems != null && orderSubItems.size() > 0) {
            for (OrderSubItem orderSubItem : orderSubItems) {
                UpdateOrderItem updateOrderItem = new UpdateOrderItem();
                updateOrderItem.setGroupId(orderSubItem.getGroup().getGroupId());
                updateOrderItem.setItemId(orderSubItem.getItemId());
                updateOrderItem.setQuantity(orderSubItem.getQuantity());
                updateOrderItem.setOptions(convertOptions(orderSubItem.getOptions()));
                updateOrderItems.add(updateOrderItem);
            }
        }
        return updateOrderItems;
    }

    /**
     * Opens the special-instructions dialog for an item; when the user confirms, the edited item
     * becomes orderItemToBeUpdated and is sent at once through updateOrderItem.
     */
    private void showInstructionsDialog(OrderItem orderItem) {
        FragmentManager ft = getSupportFragmentManager();
        SpecialInstructionsFragment specialInstructionsFragment = new SpecialInstructionsFragment();
        specialInstructionsFragment.setData(orderItem, updatedOrderItem -> {
            ViewOrderCart.this.orderItemToBeUpdated = updatedOrderItem;
            updateOrderItem();
        });
        specialInstructionsFragment.show(ft, SpecialInstructionsFragment.TAG);
    }

    /**
     * Shows the inline tip section only when tips are enabled and the percentage check passes;
     * otherwise both tip layouts are hidden.
     */
    private void replaceTipsDialogView() {
        if (AppConfigs.isTipDisplay() && isTipDisplayBasedOnPercentages()) {
            findViewById(R.id.expand_tip_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.tip_layout).setVisibility(View.VISIBLE);
            // An empty cart clears any previous tip amount and percentage so no stale tip carries
            // over.
            if (OrderManager.getOrderManagerInstance().getTotalItemCount() == 0) {
                OrderManager.getOrderManagerInstance().setTipAmount(0);
                OrderManager.getOrderManagerInstance().setTipPercentage(0);
            }
            final AddTipFragment addTipFragment = new AddTipFragment();
            addTipFragment.setDialogMode(false);
            // Pickup orders use the brand's pickup percentage options; every other order type uses
            // the delivery options.
            if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {
                addTipFragment.setTipPercentageOptions(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPickupTipPercentageOption());
            } else {
                addTipFragment.setTipPercentageOptions(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getDeliveryTipPercentageOption());
            }

            // The fragment replaces whatever tip fragment was there before, so repeated calls do
            // not stack fragments; commitAllowingStateLoss lets this run even after state has been
            // saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.expand_tip_container, addTipFragment, "add_tip_fragment_tag").commitAllowingStateLoss();
            // The fragment gets the current subtotal, so orderSubTotal must be set before this
            // method runs for the percentages to apply to the right amount.
            addTipFragment.setData(orderSubTotal, new AddTipFragment.TipDoneListener() {
                @Override
                public void onDoneTip() {

                }

                @Override
                public void onCancelTip() {

                }

                @Override
                public void onChangeTip() {
                    final NumberFormat currencyFormat = CommonUtils.getLocale("#0.00");
                    // Stored tip is scaled by 0.001 and formatted with two decimals; for example a
                    // stored tip of 2500 shows as "2.50".
                    orderTipEditText.setText(currencyFormat.format(OrderManager.getOrderManagerInstance().getTipAmount() * 0.001));

                    // The percentage suffix, e.g. " (15%)", appears only when a preset option is
                    // selected; a custom amount hides it.
                    if (addTipFragment.getIsAnyPercentageOptionSelected()) {
                        tipPercentageTextView.setVisibility(View.VISIBLE);
                        tipPercentageTextView.setText(" (" + OrderManager.getOrderManagerInstance().getTipPercentage() + "%)");
                    } else {
                        tipPercentageTextView.setVisibility(View.GONE);
                    }
                    // A tip change alters the total, so the checkout layout and the header notice,
                    // which depends on the total, are refreshed together.
                    checkoutLayout.updateLayout();
                    setTopHeaderNotificationUi();
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
                        SegmentEvents.getInstance().callTipApply(getApplicationContext(), orderTipEditText.getText().toString());
                        callSegmentCartView();
                    }
                }
            });

        } else {
            findViewById(R.id.expand_tip_layout).setVisibility(View.GONE);
            findViewById(R.id.tip_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Returns false only when the config supplies exactly five percentages for the current order
     * type and they add up to zero; missing config, a different count or any non-zero sum gives
     * true. For example {0,0,0,0,0} gives false, {10,15,18,20,25} gives true, and {0,0,0,0} gives
     * true because its length is not five. Order types other than pickup and delivery leave values
     * null and so give true.
     */
    private boolean isTipDisplayBasedOnPercentages() {
        boolean isTipValuesExists = true;
        final AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

        if (appConfigResponse != null && appConfigResponse.getTipPercentages() != null) {
            Integer[] values = null;
            if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP
                    && appConfigResponse.getTipPercentages().getPickup() != null) {
                values = appConfigResponse.getTipPercentages().getPickup().getValues();
            } else if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY
                    && appConfigResponse.getTipPercentages().getDelivery() != null) {
                values = appConfigResponse.getTipPercentages().getDelivery().getValues();
            }
            if (values != null && values.length == 5) {
                int tipSum = 0;
                for (int i : values) {
                    tipSum += i;
                }
                if (tipSum == 0) {
                    isTipValuesExists = false;
                }
            }
        }
        return isTipValuesExists;
    }


    /**
     * Opens the authentication screen in sign-in mode; it differs from redirectToSignUp only by
     * redirect type 1 versus 2, and both use the same request code.
     */
    public void redirectToSignIn() {
        Intent authenticationIntent = new Intent(ViewOrderCart.this, OrderAuthenticationActivity.class);
        authenticationIntent.putExtra("extra_order_authentication_status", false);
        authenticationIntent.putExtra("extra_order_redirect_type", 1);
        startActivityForResult(authenticationIntent, 8989);
    }

    public void redirectToSignUp() {
        Intent authenticationIntent = new Intent(ViewOrderCart.this, OrderAuthenticationActivity.class);
        authenticationIntent.putExtra("extra_order_authentication_status", false);
        authenticationIntent.putExtra("extra_order_redirect_type", 2);
        startActivityForResult(authenticationIntent, 8989);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it.
        setTheme(R.style.AppThemeMaterial);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_cart_card);
        initActionBar();
        final Bundle bundle = getIntent().getExtras();
        // Without extras the store stays null and order capability stays false, so the order is
        // never loaded in onResume.
        if (bundle != null) {
            isStoreHasOrderCapability = bundle.getBoolean("intent_extra_store_has_order_capability", false);
            store = (Store) bundle.getParcelable("location.store");
        }
        initUi();
        initRecaptcha();
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        CommonUtils.announceScreensAccessibility(this, getString(R.string.accessbility_announcement_order_list));
    }

    /**
     * The support action bar is hidden and a custom title bar from the layout is used instead; the
     * item count is shown beside the title in parentheses, e.g. "(3)".
     */
    @SuppressLint("SetTextI18n")
    private void initActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        final TextView actionBarText = (TextView) findViewById(R.id.action_bar_title);
        totalItemCount = (TextView) findViewById(R.id.order_cart_item_count);

        CommonUtils.setTextViewStyle(getApplicationContext(), actionBarText, TextViewUtils.TextViewTypes.ACTION_BAR);
        CommonUtils.setTextViewStyle(getApplicationContext(), totalItemCount, TextViewUtils.TextViewTypes.ACTION_BAR);
        totalItemCount.setVisibility(View.VISIBLE);
        totalItemCount.setText("(" + OrderManager.getOrderManagerInstance().getTotalItemCount() + ")");

        actionBarText.setText(CommonUtils.getFormattedText(getString(R.string.your_order)));
        if (CommonUtils.isUpperCaseTitlesEnabled()) {
            actionBarText.setAllCaps(true);
        }
        final ImageButton backButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        backButton.setOnClickListener(v -> finish());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home button closes the screen, matching the custom back button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showProgressDialog(final String message) {
        showCustomProgressDialog(message);
    }

    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    /**
     * Runs on every return to the screen, so the cart is reloaded after any change made in another
     * screen; orderID is re-read from OrderManager each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isFirstTime = true;
        orderID = OrderManager.getOrderManagerInstance().getOrderID();
        if (isStoreHasOrderCapability) {
            getViewOrder();
            updateOrderPickupTime();
        }
        // restore the order state that was in place before the gift card top-up
        if (isTopUpGiftCard) {
            isTopUpGiftCard = false;
            OrderManager.getOrderManagerInstance().setSelectedStore(store);
            OrderManager.getOrderManagerInstance().setOrderType(orderType);
            OrderManager.getOrderManagerInstance().setMerchantId(merchantId);
            OrderManager.getOrderManagerInstance().setOrderTotal(orderTotal);
        }
        updateStoreName();
    }

    /**
     * Decides the header notice. When the brand enables it and sets a positive maximum amount, it
     * shows only for pickup orders whose display total exceeds that maximum; with a maximum of
     * zero or less it always shows. For example, with a maximum of 50, a pickup total of 60 shows
     * it, while a delivery total of 60 or a pickup total of 40 hides it. Nothing happens if the
     * view was not found.
     */
    private void setTopHeaderNotificationUi() {
        if (headerNotification != null) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowViewOrderHeaderNotification()) {
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().viewOrderHeaderNotificationMaxOrderAmount() > 0) {
                    if (OrderManager.getOrderManagerInstance().getDisplayTotalAmount()
                            > IncentivioAplication.getIncentivioAplicationInstance().getBrand().viewOrderHeaderNotificationMaxOrderAmount()
                            && OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {
                        headerNotification.setVisibility(View.VISIBLE);
                    } else {
                        headerNotification.setVisibility(View.GONE);
                    }
                } else {
                    headerNotification.setVisibility(View.VISIBLE);
                }
            } else {
                headerNotification.setVisibility(View.GONE);
            }
        }
    }

}
