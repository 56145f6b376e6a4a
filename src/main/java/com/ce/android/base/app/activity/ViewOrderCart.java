/*
 * Implements the order cart screen. It binds a set of SDK order and gift-card services, and each
 * service connection registers a listener and at once sends its pending request. The request uses
 * fields such as itemIDTobeDeleted, orderItemToBeUpdated and the selected offer fields, so those
 * must be set before the matching bind. Success callbacks write the new items, totals and counts
 * into the shared OrderManager singleton and then call getViewOrder to refresh the cart. Error
 * callbacks show a CustomAlertDialog, and the chosen listener decides whether the user can retry
 * the failed request or is sent to change the order time. Static flags such as IS_ORDER_UPDATED,
 * IS_OFFER_APPLIED and IS_RECOMMEND_ITEM_ADDED pass state that outlives this instance.
 */
package com.ce.android.base.app.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ViewOrderItemArrayAdapter;
import com.ce.android.base.app.fragment.ApplyOffersFragment;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.RecommendationFragmentBottomSheet;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomCheckoutLayout;
import com.ce.android.base.app.util.CustomScrollView;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.SegmentEvents;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.OrderDiscount;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderOffer;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.giftcard.GiftCardPurchaseListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardPurchaseService;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.services.order.AddOrderItemListener;
import com.ce.sdk.services.order.AddOrderItemService;
import com.ce.sdk.services.order.DeleteOrderItemListener;
import com.ce.sdk.services.order.DeleteOrderItemService;
import com.ce.sdk.services.order.OrderOfferApplyListener;
import com.ce.sdk.services.order.OrderOfferApplyService;
import com.ce.sdk.services.order.OrderOfferRemoveListener;
import com.ce.sdk.services.order.OrderOfferRemoveService;
import com.ce.sdk.services.order.OrderOffersListener;
import com.ce.sdk.services.order.OrderOffersService;
import com.ce.sdk.services.order.OrderViewListener;
import com.ce.sdk.services.order.UpdateOrderItemsListener;
import com.ce.sdk.services.order.UpdateOrderItemsService;
import com.ce.sdk.services.order.ViewOrderService;
import com.ce.sdk.services.recommendations.RecommendationsService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;

import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the listener for view-order, delete-item and offer callbacks, for the apply and remove
 * choices of ApplyOffersFragment, and for reaching the bottom of the scroll view. Update, add-item
 * and gift-card callbacks go to separate listener fields instead.
 */
public class ViewOrderCart extends RootActivity implements CustomScrollView.OnBottomReachedListener, OrderViewListener, DeleteOrderItemListener,
        OrderOffersListener, OrderOfferApplyListener, OrderOfferRemoveListener, ApplyOffersFragment.ApplyOfferDoneListener,
        ApplyOffersFragment.RemoveAppliedOfferListener {

    private static final String TAG = ViewOrderCart.class.getSimpleName();
    /**
     * Public request code, with ORDER_PAYMENT_GIFT_CARD_REQ_CODE below, that other screens can use
     * to tell payment results apart. The private codes below are only compared against each other.
     */
    public static final int ORDER_PAYMENT_REQ_CODE = 5467;
    /**
     * Static, so it outlives this activity; it is set to true after a successful item update,
     * before the cart is reloaded.
     */
    public static boolean IS_ORDER_UPDATED = false;
    public static String SELECTED_PAYMENT_METHOD;
    public static final int ORDER_PAYMENT_GIFT_CARD_REQ_CODE = 5489;
    private static final int CHANGE_ORDER_TIME_REQ_CODE = 5468;
    private static final int ORDER_AUTH_REQ_CODE = 8989;
    private static final int ADD_ITEM_REQ_CODE = 3242;
    private boolean isDeleteFromValidation = false;
    private int quantity;
    private boolean isFirstTime;

    private String appliedOrderId;
    private String orderID;

    /**
     * Id of the item awaiting deletion. The delete service connection reads it on connect, and the
     * RETRY path of customAlertDialogListener reads it to repeat a failed delete.
     */
    private String itemIDTobeDeleted = null;
    private int numberOfItemsToBeDeleted = 0;
    private List<String> orderItemsToBeDeleted;
    private OrderItem orderItemToBeUpdated;
    private boolean isGetViewOrderError = false;
    private boolean isDeleteOrderItemError = false;
    private boolean isKeyBordShowing;
    private boolean isScrollable;
    private boolean isStoreHasOrderCapability;
    private boolean showPurchaseAmountDialog;

    private ViewOrderService viewOrderService = null;
    private DeleteOrderItemService deleteOrderItemService = null;
    private OrderOffersService orderOffersService = null;
    private OrderOfferApplyService orderOfferApplyService = null;
    private OrderOfferRemoveService orderOfferRemoveService = null;
    private UpdateOrderItemsService updateOrderItemsService = null;
    private AddOrderItemService addOrderItemService = null;
    private LinearLayout orderSummary;

    /**
     * Two-decimal formatter for amounts shown on the cart; for example 3.5 is written as "3.50".
     */
    private final NumberFormat formatter = CommonUtils.getLocale("#0.00");

    private boolean isFromGiftCardTopUpSuccess = false;

    private boolean isTopUpGiftCard = false;
    private RecaptchaHandle recaptchaHandle;

    private ListView orderItemListView;
    private ImageView scrollIndicator;
    private CustomScrollView mainScrollView;

    private GiftCardPurchaseService purchaseService;
    private GiftCardPurchaseRequest purchaseRequest;
    private Dialog timeValidationDialog = null;

    private CustomCheckoutLayout checkoutLayout;

    private String merchantId;

    /**
     * Read once, when the instance is built. A later change to the OrderManager order type is not
     * seen by an activity that already exists.
     */
    private final OrdersBaseFragment.OrderType orderType = OrderManager.getOrderManagerInstance().getOrderType();
    private Item itemToAdd;
    private boolean showTransitionAnim = true;
    private LinearLayout deliveryAddressLayout;
    private LinearLayout offerSavingsLayout;
    private EditText orderTipEditText;
    private TextView tipPercentageTextView;
    private EditText tableNumberEditText;
    private EditText orderNoteEditText;
    private EditText deliveryInstructionEditText;
    private CardView deliveryInstructionsCard;
    private OrderDiscount orderDiscountOnItem;
    private OrderDiscount orderDiscount;
    private OrderDiscount tempAppliedOffer;

    /**
     * A LinkedHashMap keeps the catalog names in the order they were inserted, so anything that
     * walks this map sees them in that order.
     */
    private final Map<String, String> recommendedCatalogNames = new LinkedHashMap<>();
    public static List<Item> RECOMMENDATION_ITEMS;
    private RecommendationsService recommendationsService;
    private RecommendationFragmentBottomSheet recommendationFragment;
    private List<OrderItem> orderItemList;

    /**
     * Acts on every dialog type except CUSTOM_ERROR. Custom-error dialogs that use this listener,
     * such as the add-item and update errors below, therefore offer no retry or redirect through
     * it.
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = (event, type) -> {
        if (type != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
            switch (event) {
                case SIGN_UP:
                    redirectToSignUp();
                    break;
                case SIGN_IN:
                    redirectToSignIn();
                    break;

                // Retry repeats whichever request failed, as marked by the error flags. A
                // view-order failure is checked first, so when both flags are set only the view
                // request is repeated.
                case RETRY:
                    if (isGetViewOrderError) {
                        getViewOrder();
                    } else if (isDeleteOrderItemError) {
                        deleteOrderItem(itemIDTobeDeleted);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Listener which is invoked by SDK.  It is used to notify of order item updates
     */
    private final UpdateOrderItemsListener updateOrderItemsListener = new UpdateOrderItemsListener() {
        // After a successful update the progress dialog is closed, the static updated flag is
        // raised, and the whole order is fetched again so that totals and rows match the server.
        @Override
        public void onOrderItemsUpdateSuccess() {
            stopProgressDialog();
            IS_ORDER_UPDATED = true;
            getViewOrder();
            Log.d(TAG, "Updated..");
        }

        @Override
        public void onOrderUpdateError(IncentivioException error) {
            stopProgressDialog();
            Log.d(TAG, "Error occurred while retrieving order: " + error.getErrorMessage());
            // Order-preparation errors take priority and use orderPrepErrorAlertDialogListener, so
            // pressing OK moves the user to change the order time instead of retrying.
            if (CommonUtils.isOrderPreparationError(error)) {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), orderPrepErrorAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(ViewOrderCart.this));
            } else if (error.getErrorMessage() != null && !error.getErrorMessage().equals("")
                    && error.getErrorDescription(ViewOrderCart.this) != null && !error.getErrorDescription(ViewOrderCart.this).equals("")
                    && !error.getErrorDescription(ViewOrderCart.this).equals("ERROR")) {

                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(ViewOrderCart.this));
            } else {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
    };

    /**
     * Handles only CUSTOM_ERROR dialogs, which are the order-preparation errors raised above.
     */
    private final CustomAlertDialog.CustomAlertDialogListener orderPrepErrorAlertDialogListener = (event, type) -> {
        if (type == CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
            switch (event) {
                case OK:
                    Log.d(TAG, "Custom Alert Dialog dismissed.");
                    PresetOrderConfig presetOrderConfig = OrderManager.getOrderManagerInstance().getPresetOrderConfig();
                    // Only an easy order whose preset date mode is "FIXED" or "TODAY" and whose
                    // time mode is FIXED returns to EasyCodeActivity. Every other order opens
                    // OrdersTabActivity to pick a new pickup time for the selected store.
                    if (OrderManager.getOrderManagerInstance().isEasyOrder() && presetOrderConfig != null &&
                            (presetOrderConfig.getDateSelectionMode().equals("FIXED") ||
                                    presetOrderConfig.getDateSelectionMode().equals("TODAY")) &&
                            presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.toString())) {
                        Intent intent = new Intent(this, EasyCodeActivity.class);

                        // CLEAR_TOP reuses an EasyCodeActivity that is already in the task and
                        // removes the activities above it. finish() then closes this cart as well.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        // This branch does not finish the cart, so the cart is still on the back
                        // stack when the user returns from the time change.
                        Intent intent = new Intent(this, OrdersTabActivity.class);
                        intent.putExtra("intent_extra_order_prep_error", true);
                        intent.putExtra("intent_extra_change_pickup_time", true);
                        intent.putExtra("location.store", OrderManager.getOrderManagerInstance().getSelectedStore());
                        startActivity(intent);
                    }
                // Case OK has no break and falls into default, which only breaks, so nothing more
                // runs.
                default:
                    break;
            }
        }
    };

    /**
     * Connection with the Update Order Items service.
     */
    private final ServiceConnection updateOrderItemServiceConnection = new ServiceConnection() {

        // Every connection in this class follows the same order: cast the binder to the SDK
        // LocalBinder, register the listener, then send the request that caused the bind.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            updateOrderItemsService = ((LocalBinder<UpdateOrderItemsService>) binder).getService();
            if (updateOrderItemsService != null) {
                updateOrderItemsService.setUpdateOrderItemsListener(updateOrderItemsListener);
                Log.v(TAG, "[updateOrderItemServiceConnection]Service Ready.");
                // Sends the pending item update as soon as the service is ready, so the data for
                // that update must be prepared before this service is bound.
                updateOrderItem();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            updateOrderItemsService = null;
        }
    };

    /**
     * Connection with the Order Offers service.
     */
    private final ServiceConnection orderOffersServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            orderOffersService = ((LocalBinder<OrderOffersService>) binder).getService();
            if (orderOffersService != null) {
                orderOffersService.setOrderOffersListener(ViewOrderCart.this);
                // Passes the value of doOrderOffersInBackground at connect time, which decides
                // whether the offers request counts as a background request.
                getOrderOffers(doOrderOffersInBackground);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            orderOffersService = null;
        }
    };

    /**
     * Connection with the Order Offer Apply Service.
     */
    private final ServiceConnection orderOffersApplyServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            orderOfferApplyService = ((LocalBinder<OrderOfferApplyService>) binder).getService();
            if (orderOfferApplyService != null) {
                orderOfferApplyService.setOrderOfferApplyListener(ViewOrderCart.this);
                // Applies the offer held in selectedOrderOffer, selectedPoints and selectedAmount.
                // Those fields must be set before the apply service is bound.
                applyOrderOffer(selectedOrderOffer, selectedPoints, selectedAmount);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            orderOffersService = null;
        }
    };

    /**
     * Connection with the Order Offer Remove Service.
     */
    private final ServiceConnection orderOffersRemoveServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            orderOfferRemoveService = ((LocalBinder<OrderOfferRemoveService>) binder).getService();
            if (orderOfferRemoveService != null) {
                orderOfferRemoveService.setOrderOfferRemoveListener(ViewOrderCart.this);
                // Removes the offer using the same selected-offer fields as the apply path.
                removeOrderOffer(selectedOrderOffer, selectedPoints, selectedAmount);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            orderOffersService = null;
        }
    };

    private final ServiceConnection deleteOrderItemServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            deleteOrderItemService = ((LocalBinder<DeleteOrderItemService>) binder).getService();
            if (deleteOrderItemService != null) {
                deleteOrderItemService.setDeleteOrderItemListener(ViewOrderCart.this);
                // Deletes whatever id is in itemIDTobeDeleted when the connection is made.
                deleteOrderItem(itemIDTobeDeleted);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            deleteOrderItemService = null;
        }
    };

    /**
     * Connection with the View Order service.
     */
    private final ServiceConnection viewOrderServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            viewOrderService = ((LocalBinder<ViewOrderService>) binder).getService();
            if (viewOrderService != null) {
                viewOrderService.setOrderViewListener(ViewOrderCart.this);
                Log.d(TAG, "Request to get view order");
                // The first cart load happens here, once the view service is connected.
                getViewOrder();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            viewOrderService = null;
        }
    };

    /**
     * Store object to hold the details of the Store for this order
     */
    private Store store = null;

    /**
     * Order subtotal
     */
    private double orderSubTotal;

    /**
     * Involves all fields of the OrderTotal object
     */
    private OrderTotal orderTotal;

    /**
     * Involves variables which are associated with views
     */
    private TextView valSubTotal, headerNotification, valDeliveryAddress;
    private TextView valOfferSavings;
    private TextView totalItemCount, offerTextView;
    private RelativeLayout offerLayoutButton;
    private TextView lblStore;
    private TextView lblPickUp;
    private TextView lblDelivery;
    private TextView lblPickUpTime;
    private TextView lblCustomDeliveryInstructions;
    private TextView lblCharges;
    private TextView lblDeliveryInstruction;
    private CardView deliveryCardView;

    /**
     * Needs to get track about the applied offer
     */
    private int appliedOfferCount;
    private ProgressBar availableOfferCountProgress;
    private int appliedOfferAmount;
    private ImageView appliedOfferIcon;
    private ImageView availableOfferIcon;

    /**
     * Selected Order Offer information
     */
    private OrderOffer selectedOrderOffer;
    /**
     * The points and amount that go with selectedOrderOffer. The apply and remove connections pass
     * them on unchanged.
     */
    private int selectedPoints;
    private double selectedAmount;
    private TextView orderDiscountsTitle;
    private TextView orderDiscountsPrice;
    private RelativeLayout orderDiscountsLayout;

    /**
     * Static flag that marks whether an offer is applied. Other screens can read it after this
     * activity is gone.
     */
    public static boolean IS_OFFER_APPLIED = false;
    /**
     * Common field to know whether this request goes from the background or not
     */
    private boolean doOrderOffersInBackground = true;

    /**
     * Whether the added item came from the recommendations
     */
    public static boolean IS_RECOMMEND_ITEM_ADDED;
    /**
     * Holds the row the user chose to delete, saved before the delete request starts.
     */
    private OrderItem removedOrderItem;

    /**
     * Handles the delete, edit, instructions and remove offer actions of the order item rows.
     */
    private final ViewOrderItemArrayAdapter.ViewOrderItemAdapterListener viewOrderItemAdapterListener = new ViewOrderItemArrayAdapter.ViewOrderItemAdapterListener() {

        // The whole OrderItem is saved in removedOrderItem, and only its order-item id is passed
        // to the delete request.
        @Override
        public void onDeleteButtonClicked(OrderItem itemToBeDeleted) {
            Log.v(TAG, "Deleting Item:" + itemToBeDeleted);
            removedOrderItem = itemToBeDeleted;
            deleteOrderItem(itemToBeDeleted.getOrderItemId());
        }

        @Override
        public void onEditButtonClicked(OrderItem itemToBeUpdated) {
            Log.v(TAG, "Editing Item:" + itemToBeUpdated);
            editOrderItem(itemToBeUpdated);
        }

        @Override
        public void onInstructionsClicked(OrderItem orderItem) {
            Log.v(TAG, "Show instructions:" + orderItem);
            showInstructionsDialog(orderItem);
        }

        @Override
        public void onRemoveOfferButtonClicked() {
            // Removal is asked for only when an applied offer id is known. The call passes a null
            // offer with zero points and zero amount.
            if (appliedOrderId != null) {
                removeOrderOffer(null, 0, 0);
            }
        }
    };

    /**
     * On connect, registers giftCardPurchaseListener and starts the top-up at once, so
     * purchaseRequest should be prepared before this bind.
     */
    private final ServiceConnection purchaseGiftCardConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            purchaseService = ((LocalBinder<GiftCardPurchaseService>) binder).getService();
            if (purchaseService != null) {
                purchaseService.setGiftCardPurchaseListener(giftCardPurchaseListener);
                topUpGiftCard();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            purchaseService = null;
        }
    };

    private final GiftCardPurchaseListener giftCardPurchaseListener = new GiftCardPurchaseListener() {
        @Override
        public void onGiftCardPurchaseSuccess(GiftCardResponse giftCardResponse) {
            // After a successful top-up the default gift card is cleared in OrderManager. The
            // success flag is then set and checkout continues without any further user action.
            OrderManager.getOrderManagerInstance().setDefaultGiftCard(null);
            Toast.makeText(ViewOrderCart.this, getResources().getText(R.string.gift_card_topup_success_message),
                    Toast.LENGTH_SHORT).show();
            isFromGiftCardTopUpSuccess = true;
            proceedToCheckout();
        }

        @Override
        public void onGiftCardPurchaseError(IncentivioException error) {
            // A failed top-up only shows the error as a toast, and checkout does not continue.
            Toast.makeText(ViewOrderCart.this, error.getErrorDescription(ViewOrderCart.this),
                    Toast.LENGTH_SHORT).show();
        }
    };

    private final AddOrderItemListener addOrderItemListener = new AddOrderItemListener() {

        @Override
        public void onOrderItemAddSuccess(AddOrderItemResponse response) {
            stopProgressDialog();
            Log.d(TAG, "Received Response:" + response);

            // A null response shows the generic error dialog, and the cart is not refreshed.
            if (response != null) {
                // The item list, totals and item-count details are all written to the OrderManager
                // cache before the cart is reloaded below.
                OrderManager.getOrderManagerInstance()
                        .setOrderItems(response.getOrderItems());

                //Update the affected order totals in the cached Order Manager object
                OrderManager.getOrderManagerInstance()
                        .setOrderTotal(response.getOrderTotal());

                // Update Order Item Count Details
                OrderManager.getOrderManagerInstance().setItemsCountDetails(
                        response.getItemsCountDetails());

                if (recommendationFragment != null) {
                    // The confirmation in the recommendations sheet uses the title from the item's
                    // first display-info entry, together with the quantity that was added.
                    recommendationFragment.setMessageData(itemToAdd.getDisplayInfo().get(0).getTitle(), quantity);
                }

                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
                    double val = 0.0;
                    String content = "";
                    // Only a positive price gives a value; otherwise val stays 0.0. The price is
                    // divided by 1000, formatted with "#0.00" and parsed back, so 12500 gives
                    // 12.5.
                    if (itemToAdd.getPrice() > 0) {
                        double total = itemToAdd.getPrice() / 1000.00;
                        NumberFormat df = CommonUtils.getLocale("#0.00");
                        val = Double.parseDouble(df.format(total));
                    }


                    // Finds the first returned order item whose id matches the added item,
                    // ignoring case, and that has a group. Matches without a group are skipped, so
                    // content can stay empty.
                    if (response.getOrderItems() != null && !response.getOrderItems().isEmpty()) {
                        for (int i = 0; i < response.getOrderItems().size(); i++) {
                            if (itemToAdd.getItemId().equalsIgnoreCase(response.getOrderItems().get(i).getItemId())) {
                                if (response.getOrderItems().get(i).getGroup() != null) {
                                    content = response.getOrderItems().get(i).getGroup().getGroupName();

                                    break;
                                }
                            }
                        }
                    }
                    // Keeps only the text after the last " - ", so "Lunch - Sandwiches" becomes
                    // "Sandwiches". A hyphen with no spaces around it splits into one piece and
                    // leaves content unchanged.
                    if (content.contains("-")) {
                        String[] contentname = content.split(" - ");
                        content = contentname[contentname.length - 1];
                    }
                    // Logs the add-to-cart event with the computed value, the current order id,
                    // "USD", the group name and the quantity added.
                    FacebookEventManager.getInstance().logAddToCart(ViewOrderCart.this, val, OrderManager.getOrderManagerInstance().getOrderID(),
                            "USD", content, quantity);

                }

                // The Segment product-add event is sent only when the item came from
                // recommendations and the brand has Segment tracking turned on.
                if (IS_RECOMMEND_ITEM_ADDED && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
                    SegmentEvents.getInstance().callProductAdd(getApplicationContext(), itemToAdd.getItemId(), response);
                }
                // Reloads the order so the screen shows the totals that were just cached.
                getViewOrder();

            } else {
                Log.v(TAG, "No Response received.");
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onOrderItemAddError(IncentivioException error) {
            stopProgressDialog();
            Log.d(TAG, "Error occurred while retrieving order: " + error.getErrorMessage());
            // Add errors always use the CUSTOM_ERROR type with customAlertDialogListener. That
            // listener ignores CUSTOM_ERROR, so the dialog offers no retry.
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(ViewOrderCart.this));
        }
    };

}
