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
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import androidx.fragment.app.FragmentManager;
import com.ce.android.base.app.fragment.AddTipFragment;
import com.ce.android.base.app.fragment.SpecialInstructionsFragment;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.order.ItemType;
import com.ce.sdk.domain.order.OrderAvailabilityAsapResponse;
import com.ce.sdk.domain.order.OrderSubItem;
import com.ce.sdk.domain.order.UpdateOrderItem;
import com.ce.sdk.domain.order.UpdateOrderItemsRequest;
import com.ce.sdk.domain.recommendations.RecommendationResponse;
import com.ce.sdk.services.order.OrderAvailabilityAsapListener;
import com.ce.sdk.services.order.OrderAvailabilityAsapService;
import com.ce.sdk.services.recommendations.RecommendationListener;
import java.util.ArrayList;
import java.util.HashMap;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.FrameLayout;
import androidx.core.content.ContextCompat;
import com.ce.android.base.app.util.NumberTextWatcher;
import android.content.ActivityNotFoundException;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.util.brand.IBrandProperties;
import java.util.Calendar;
import org.springframework.util.StringUtils;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import com.ce.android.base.app.fragment.GiftCardPurchaseFragment;
import com.ce.android.base.app.util.CustomTwoColTableRow;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.Charge;
import com.ce.sdk.domain.order.ChargeSummary;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.Tax;
import com.ce.sdk.domain.order.TaxSummary;
import java.util.Objects;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.order.DeleteOrderItemResponse;
import com.ce.sdk.domain.order.OrderOfferRequest;
import com.ce.sdk.domain.order.OrderOffersResponse;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import com.ce.sdk.domain.order.OrderOfferApplyRequest;
import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.domain.order.OrderOfferRemoveRequest;
import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.mobilelist.SubGroup;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.recommendations.RecommendationDetails;
import com.ce.sdk.domain.recommendations.RecommendationItemRequest;
import com.ce.sdk.domain.recommendations.RecommendationRequest;
import com.ce.sdk.domain.stores.OutOfStockResponse;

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
            orderOfferApplyService = null;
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
            orderOfferRemoveService = null;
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
                            additionalAttributes.put("recommendation_status", orderItemToBeUpdated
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
        startActivityForResult(authenticationIntent, ORDER_AUTH_REQ_CODE);
    }

    public void redirectToSignUp() {
        Intent authenticationIntent = new Intent(ViewOrderCart.this, OrderAuthenticationActivity.class);
        authenticationIntent.putExtra("extra_order_authentication_status", false);
        authenticationIntent.putExtra("extra_order_redirect_type", 2);
        startActivityForResult(authenticationIntent, ORDER_AUTH_REQ_CODE);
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

    /**
     * Must run after the content view is set, because every lookup here uses findViewById. Any
     * later method that touches these fields depends on initUi having run first.
     */
    private void initUi() {
        final FrameLayout activity_root = findViewById(R.id.activity_root);
        activity_root.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> {
                    // The difference is the window's full height minus the visible height of the
                    // content frame. For example, a 2000 px root with a 1200 px frame gives 800,
                    // which counts as open whenever dpToPx(250) returns less than 800.
                    int heightDiff = activity_root.getRootView()
                            .getHeight() - activity_root.getHeight();
                    if (heightDiff > CommonUtils.dpToPx(250, ViewOrderCart.this)) {
                        // if more than 250 dp, it's probably a keyboard...
                        Log.d(TAG, "keyboard opened " + heightDiff);
                        isKeyBordShowing = true;
                    } else {
                        Log.d(TAG, "keyboard closed " + heightDiff);
                        isKeyBordShowing = false;
                    }
                });
        availableOfferIcon = findViewById(R.id.available_offer_icon);
        appliedOfferIcon = findViewById(R.id.applied_offer_icon);
        valDeliveryAddress = findViewById(R.id.val_delivery_address);

        scrollIndicator = findViewById(R.id.iv_scroll_indicator);

        // Gradient brands on API 28 and above, and all non-gradient brands, get a flat tint. Only
        // gradient brands below API 28 get a bitmap rebuilt by addGradient.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .isAppSupportGradient()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                scrollIndicator.setColorFilter(ContextCompat.getColor(this, R.color.scroll_indicator_gradient_end_color));
            } else {
                // The cast assumes the indicator's drawable is a BitmapDrawable; any other
                // drawable type would throw ClassCastException here.
                Bitmap src = ((BitmapDrawable) scrollIndicator.getDrawable()).getBitmap();
                Bitmap dest = addGradient(src);
                scrollIndicator.setImageDrawable(new BitmapDrawable(getResources(), dest));
            }
        } else {
            scrollIndicator.setColorFilter(ContextCompat.getColor(this, R.color.scroll_indicator_gradient_end_color));
        }

        CommonUtils.setTextViewStyle(this, valDeliveryAddress, TextViewUtils.TextViewTypes.LABELS);

        deliveryInstructionEditText = findViewById(
                R.id.order_cart_layout_delivery_instruction);
        CommonUtils.setTextViewStyle(this, deliveryInstructionEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        orderTipEditText = findViewById(R.id.order_cart_layout_add_tip_edit_text);
        tipPercentageTextView = findViewById(R.id.tip_percentage_text);
        // The tip field is display-only on this screen; its text comes from OrderManager and is
        // formatted by the watcher.
        orderTipEditText.setEnabled(false);

        offerTextView = findViewById(R.id.offer_text_view);
        CommonUtils.setTextViewStyle(this, offerTextView, TextViewUtils.TextViewTypes.APPLY_AVAILABLE_OFFERS_TEXT_VIEW);

        LinearLayout promoCodeLayout = findViewById(R.id.promo_code_layout);
        TextView tvLabelDiscount = findViewById(R.id.label_discount);
        TextView promoCodeTextView = findViewById(R.id.promo_code_button);
        promoCodeTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        offerLayoutButton = findViewById(R.id.offer_layout);


        AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
        // The promo code row appears only when app configs are loaded and enter-code is on; a null
        // config hides it, the same as a false flag.
        if(appConfigs!=null){
            boolean enterCode = appConfigs.isEnterCode();
            if(enterCode){
                promoCodeLayout.setVisibility(View.VISIBLE);
            } else {
                promoCodeLayout.setVisibility(View.GONE);
            }
        }
        else {
            promoCodeLayout.setVisibility(View.GONE);
        }

        // The watcher is attached before setText below, so the initial tip value also passes
        // through the watcher's formatting.
        NumberTextWatcher orderTipTextWatcher = new NumberTextWatcher(orderTipEditText, "$,##0.00", order -> {

        });
        orderTipEditText.addTextChangedListener(orderTipTextWatcher);
        final NumberFormat format = CommonUtils.getLocale("#0.00");
        // The stored tip is scaled by .001 before formatting. For example, a stored value of 2500
        // becomes 2.5 and is shown with the "#0.00" pattern.
        orderTipEditText.setText(format.format(OrderManager.getOrderManagerInstance().getTipAmount() * .001));

        LinearLayout orderDetailsContainerLayout = findViewById(R.id.order_details_container_layout);

        // Store name, pickup or delivery time and the edit controls are only looked up inside this
        // branch, so lblPickUp, lblStore and lblPickUpTime stay null when the container is hidden.
        if(isStoreHasOrderCapability) {
            orderDetailsContainerLayout.setVisibility(View.VISIBLE);
            lblPickUp = findViewById(R.id.tv_pick_up);
            lblPickUp.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            lblStore = findViewById(R.id.tv_store_text);
            ImageView orderMethodEditImageView = findViewById(R.id.ll_pickup_details_container_edit_icon);

            TextView hyphenTextView = findViewById(R.id.tv_hyphen_text);
            TextView atTextView = findViewById(R.id.tv_at_text);
            lblPickUpTime = findViewById(R.id.tv_pick_up_time);

            // A non-editable order keeps the order-method label visible but disables it. The edit
            // icon below still gets its click listener.
            if(!isOrderEditable()) {
                lblPickUp.setEnabled(false);
            }

            updateOrderPickupTime();
            updateStoreName();

            // Three brand modes format the time label: all lower case; all upper case plus
            // setAllCaps; or camel case by default. In every mode the pickup time wins over the
            // delivery time. When both are null, this block leaves the label as
            // updateOrderPickupTime set it.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextLowerCaseEnabled()) {
                if (OrderManager.getOrderManagerInstance().getPickupTime() != null ) {
                    lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getPickupTime()).toLowerCase());
                } else if (OrderManager.getOrderManagerInstance().getPickupTime() == null
                        && OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
                    lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getDeliveryTime()).toLowerCase());
                }
            }else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextUpperCaseEnabled() ){
                if (OrderManager.getOrderManagerInstance().getPickupTime() != null ) {
                    lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getPickupTime()).toUpperCase());
                    lblPickUpTime.setAllCaps(true);
                } else if (OrderManager.getOrderManagerInstance().getPickupTime() == null
                        && OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
                    lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getDeliveryTime()).toUpperCase());
                    lblPickUpTime.setAllCaps(true);
                }
            }else {

                // The default mode camel-cases the date title. When the AM/PM flag is on, it then
                // restores the meridiem to capitals, so a title ending in "Pm" ends in "PM".
                if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {

                    if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {
                        String pickupTime = CommonUtils.convertToCamelCase(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getPickupTime()));
                        pickupTime = pickupTime.replace("Am", "AM").replace("Pm","PM");
                        lblPickUpTime.setText(pickupTime);
                    }else {
                        lblPickUpTime.setText(CommonUtils.convertToCamelCase(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getPickupTime())));
                    }
                } else if (OrderManager.getOrderManagerInstance().getPickupTime() == null
                        && OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
                    if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {
                        String deliveryTime = CommonUtils.convertToCamelCase(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getDeliveryTime()));
                        deliveryTime = deliveryTime.replace("Am", "AM").replace("Pm","PM");
                        lblPickUpTime.setText(deliveryTime);
                    }else {
                        lblPickUpTime.setText(CommonUtils.convertToCamelCase(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getDeliveryTime())));
                    }
                }
            }



            lblPickUp.setOnClickListener(v -> openOrderMethodScreen());
            orderMethodEditImageView.setOnClickListener(v -> openOrderMethodScreen());

            // Changing store with items in the cart asks for confirmation first. With an empty
            // cart, the user goes straight to the stores tab.
            lblStore.setOnClickListener(v -> {
                if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0){
                    showLocationChangeAlert();
                } else {
                    // Clears the whole shared order before navigating. CLEAR_TASK with NEW_TASK
                    // starts a fresh task holding only the host activity, and finish() drops this
                    // screen.
                    OrderManager.getOrderManagerInstance().clearInstance();
                    Intent intent = new Intent(ViewOrderCart.this, FragmentHostActivity.class);
                    intent.putExtra("bottom_tab_navigation_fragment", "StoresTabFragment");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            });

            CommonUtils.setTextViewStyle(this, lblPickUp, TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(this, atTextView, TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(this, lblPickUpTime, TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(this, lblStore, TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(this, hyphenTextView, TextViewUtils.TextViewTypes.LABELS);

        } else {
            orderDetailsContainerLayout.setVisibility(View.GONE);
        }

        TextView orderSummaryTitleTextView = findViewById(R.id.lbl_order_summary);
        CommonUtils.setTextViewStyle(this, orderSummaryTitleTextView, TextViewUtils.TextViewTypes.ORDER_CART_ORDER_SUMMARY);
        orderSummaryTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

        TextView editTextView = findViewById(R.id.lbl_edit);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
            CommonUtils.setTextViewStyle(this, editTextView, TextViewUtils.TextViewTypes.TITLE);
        }
        editTextView.setVisibility(View.GONE);

        if (editTextView.getVisibility() == View.VISIBLE) {
            editTextView.setOnClickListener(v -> Toast.makeText(ViewOrderCart.this,
                    getString(R.string.toast_edit_clicked_message), Toast.LENGTH_SHORT).show());
        }

        lblDelivery = findViewById(R.id.lbl_delivery);
        lblDeliveryInstruction = findViewById(R.id.lbl_delivery_inc);
        lblCustomDeliveryInstructions = findViewById(R.id.custom_delivery_inc);
        CommonUtils.setTextViewStyle(this, lblCustomDeliveryInstructions, TextViewUtils.TextViewTypes.EDIT_TEXT);

        TextView subTotalTextView = findViewById(R.id.lbl_sub_total);
        CommonUtils.setTextViewStyle(this, subTotalTextView, TextViewUtils.TextViewTypes.LABELS);
        valSubTotal = findViewById(R.id.val_sub_total);
        orderDiscountsPrice = findViewById(R.id.tv_order_discounts_price);
        ImageView removeOfferImageView = findViewById(R.id.img_remove_offer);
        // Tapping remove does nothing unless an offer is applied; otherwise it asks
        // removeOrderOffer to drop the current one.
        removeOfferImageView.setOnClickListener(view -> {
            if (appliedOrderId != null) {
                removeOrderOffer(null, 0, 0);
            }
        });

        // The tip, tip percentage, discount and subtotal share one font choice: the title style
        // when the brand reuses the title font for prices, and the price style otherwise.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTitleFontUsedForCheckOutPriceFont()) {

            CommonUtils.setTextViewStyle(this, orderTipEditText, TextViewUtils.TextViewTypes.TITLE);
            CommonUtils.setTextViewStyle(this, tipPercentageTextView, TextViewUtils.TextViewTypes.TITLE);
            CommonUtils.setTextViewStyle(this, orderDiscountsPrice, TextViewUtils.TextViewTypes.TITLE);
            CommonUtils.setTextViewStyle(this, valSubTotal, TextViewUtils.TextViewTypes.TITLE);
        } else {

            CommonUtils.setTextViewStyle(this, orderTipEditText, TextViewUtils.TextViewTypes.PRICE);
            CommonUtils.setTextViewStyle(this, tipPercentageTextView, TextViewUtils.TextViewTypes.PRICE);
            CommonUtils.setTextViewStyle(this, orderDiscountsPrice, TextViewUtils.TextViewTypes.PRICE);
            CommonUtils.setTextViewStyle(this, valSubTotal, TextViewUtils.TextViewTypes.PRICE);
        }
        valOfferSavings = findViewById(R.id.val_offer_savings);
        offerSavingsLayout = findViewById(R.id.ll_offer_savings);
        TextView valLoyalitySavings = findViewById(R.id.val_loyalty_savings);
        CommonUtils.setTextViewStyle(this, valLoyalitySavings, TextViewUtils.TextViewTypes.LABELS);

        lblCharges = findViewById(R.id.lbl_charges);
        CommonUtils.setTextViewStyle(this, lblCharges, TextViewUtils.TextViewTypes.TITLE);
        lblCharges.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        TextView orderCartLayoutAddTipTextView = findViewById(R.id.order_cart_layout_add_tip_text_view);
        CommonUtils.setTextViewStyle(this, orderCartLayoutAddTipTextView, TextViewUtils.TextViewTypes.LABELS);
        orderItemListView = findViewById(R.id.order_item_list);
        orderSummary = findViewById(R.id.order_summary);
        deliveryAddressLayout = findViewById(R.id.delivery_address_layout);
        deliveryCardView = findViewById(R.id.delivery_card_view);
        deliveryInstructionsCard = findViewById(R.id.delivery_inc_card);
        headerNotification = findViewById(R.id.dont_forget_to_tip_notification);
        CommonUtils.setTextViewStyle(getApplicationContext(), headerNotification, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        final View orderNotesCard = findViewById(R.id.order_note_card);
        final TextView lblOrderNote = findViewById(R.id.lbl_order_note);
        orderNoteEditText = findViewById(R.id.order_cart_layout_order_note);
        CommonUtils.setTextViewStyle(this, orderNoteEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        Button addAnotherItem = findViewById(R.id.add_another_item);
        CommonUtils.setTextViewStyle(this, addAnotherItem, TextViewUtils.TextViewTypes.BUTTON);
        addAnotherItem.setOnClickListener(v -> {
            Intent intent = new Intent(ViewOrderCart.this, GroupListingActivity.class);
            // CLEAR_TOP returns to an existing menu screen in the back stack instead of stacking a
            // new one above the cart. The bundle carries the capability flag and the store so the
            // menu opens for the same store.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Bundle bundle = new Bundle();
            bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
            bundle.putParcelable("location.store", store);

            intent.putExtras(bundle);
            startActivity(intent);
        });

        CommonUtils.setTextViewStyle(this, tvLabelDiscount, TextViewUtils.TextViewTypes.LABELS);

        CommonUtils.setTextViewStyle(this, promoCodeTextView, TextViewUtils.TextViewTypes.EDIT_TEXT);

        // Promo codes need a signed-in session; guests get the request-authentication dialog
        // instead.
        promoCodeTextView.setOnClickListener(v -> {
            if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                // The offer request and the applied offer id are placed on the OrderManager
                // singleton before the check-in screen opens, rather than sent as intent extras.
                OrderManager.getOrderManagerInstance().setOrderOfferRequest(getOrderOfferRequest());
                OrderManager.getOrderManagerInstance().setAppliedOfferId(appliedOrderId);
                Intent intent = new Intent(ViewOrderCart.this, FragmentHostActivity.class);
                intent.putExtra("is_coming_from_checkout", true);
                intent.putExtra("bottom_tab_navigation_fragment", "CheckInFragment");
                startActivity(intent);
            } else {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.REQUEST_AUTHENTICATION, null,false);
            }
        });

        // Each tap on the offers row calls getOrderOffers(false), which fetches the offers again.
        offerLayoutButton.setOnClickListener(v -> {

            getOrderOffers(false);

        });
        checkoutLayout = findViewById(R.id.check_out_layout);
        checkoutLayout.setLayoutMode(CustomCheckoutLayout.LayoutMode.CHECK_OUT);

        // Checks run in a fixed order and stop at the first failure: non-empty cart, min/max
        // message, applied offer when required, zero balance when required, table number for
        // pickup when required. After that it either shows recommendations or proceeds to
        // checkout.
        checkoutLayout.setOnClickListener(v -> {
            Log.v(TAG, "Checkout button clicked.");

            // Check for empty cart.
            if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0) {

                // A null message means the cart is within the allowed limits; any non-null text is
                // shown as an error at the end of this branch.
                String minMax = getMinMaxValidationMessage();
                if (minMax == null) {

                    // For brands that require an offer, there must be an applied offer. Next, the
                    // total must not be above zero, so an applied offer with a total of 3.50 still
                    // gets the zero-balance alert.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                            .isOfferRequiredForOrdering() && appliedOrderId == null) {

                        CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.
                                        offer_required_for_ordering_alert));

                    } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                            .isOfferRequiredForOrdering() && OrderManager.getOrderManagerInstance().getTotalAmount() > 0) {

                        CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.
                                        zero_balance_required_for_ordering_alert));

                    } else if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP
                            && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTableNumberRequired()) {

                        // The table field is assigned only when the same pickup and table-required
                        // condition held in initUi, so the null check covers a later change of
                        // order type in OrderManager.
                        if (tableNumberEditText == null || tableNumberEditText.getText() == null
                                || tableNumberEditText.getText().toString().isEmpty()) {

                            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.table_number_required_alert));

                        } else {
                            // The table number is saved to OrderManager only after it is confirmed
                            // non-empty. The table-number branch then makes the same
                            // recommendation-or-checkout choice as the final branches.
                            OrderManager.getOrderManagerInstance().setTableNumber(tableNumberEditText.getText().toString());
                            if(AppConfigs.isRecommendationEnabledForThisClient()
                                    && OrderManager.getOrderManagerInstance().isShouldShowRecommendationsAlert()) {
                                getRecommendations();
                            } else {
                                proceedToCheckout();
                            }
                        }

                    } else  if (AppConfigs.isRecommendationEnabledForThisClient()
                            && OrderManager.getOrderManagerInstance().isShouldShowRecommendationsAlert()) {
                        getRecommendations();
                    } else {

                        proceedToCheckout();
                    }
                } else {
                    // The dialog has no listener, so dismissing it only closes it and leaves the
                    // user on the cart.
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, minMax);
                }
            } else {

                // With an empty cart, only a toast is shown and none of the validation runs.
                CharSequence title = getResources().getText(R.string.order_authentication_no_orders);
                Toast.makeText(ViewOrderCart.this, title, Toast.LENGTH_SHORT).show();
            }
        });

        setTopHeaderNotificationUi();

        mainScrollView = findViewById(R.id.order_cart_layout_scroll_view);
        CommonUtils.setupSurface(mainScrollView, this);
        mainScrollView.setFocusable(true);
        mainScrollView.setFocusableInTouchMode(true);
        // Focus is requested on the scroll view only on API 25 and below; on newer versions the
        // scroll view is made focusable but not focused here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            mainScrollView.requestFocus();
        }
        mainScrollView.setOnBottomReachedListener(this);


        // The scroll is posted so it runs after any pending layout, letting fullScroll reach the
        // real bottom of the content.
        scrollIndicator.setOnClickListener(v -> mainScrollView.post(() -> mainScrollView.fullScroll(View.FOCUS_DOWN)));

        // Pickup orders hide every delivery-instruction view. Other order types show them only
        // when delivery instructions are enabled in AppConfigs.
        if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {
            lblDeliveryInstruction.setVisibility(View.GONE);
            lblCustomDeliveryInstructions.setVisibility(View.GONE);
            deliveryInstructionEditText.setVisibility(View.GONE);
            if (deliveryCardView != null) {
                deliveryCardView.setVisibility(View.GONE);
            }
        } else {
            //  get delivery instruction for this client is empty or not

            if (AppConfigs.isDeliveryInstructions()) {
                // The label text and the input hint both come from the config's delivery label
                // map, keyed by the current language code. When the map, the entry or the string
                // is missing or empty, the text from the layout stays.
                lblDeliveryInstruction.setVisibility(View.VISIBLE);

                //set the delivery label  config value
                if (appConfigs != null && appConfigs.getOrderTypeLabels() != null && appConfigs.getOrderTypeLabels() != null
                        && appConfigs.getOrderTypeLabels().getDelivery() != null && !appConfigs.getOrderTypeLabels().getDelivery().isEmpty()) {
                    String localizedString = appConfigs.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                    if (localizedString != null && !localizedString.isEmpty()) {

                        String fullString = getResources().getString(R.string.delivery_instructions_config, localizedString);

                        lblDeliveryInstruction.setText(fullString);
                    }

                }
                CommonUtils.setTextViewStyle(getApplicationContext(), lblDeliveryInstruction, TextViewUtils.TextViewTypes.TITLE);
                lblDeliveryInstruction.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
                // The custom instruction label is only made visible here; it stays hidden unless
                // custom delivery instructions are enabled.
                if (CommonUtils.isCustomDeliveryInstructionsEnabled()) {
                    lblCustomDeliveryInstructions.setVisibility(View.VISIBLE);
                }
                deliveryInstructionEditText.setVisibility(View.VISIBLE);

                //set the hint label config value for delivery is Empty or not
                if (appConfigs != null && appConfigs.getOrderTypeLabels() != null && appConfigs.getOrderTypeLabels() != null
                        && appConfigs.getOrderTypeLabels().getDelivery() != null && !appConfigs.getOrderTypeLabels().getDelivery().isEmpty()) {
                    String localizedString = appConfigs.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                    if (localizedString != null && !localizedString.isEmpty()) {

                        String fullString = getResources().getString(R.string.delivery_instructions_edit_text_hint_config, localizedString);

                        deliveryInstructionEditText.setHint(fullString);
                    }

                }

                if (deliveryCardView != null) {
                    deliveryCardView.setVisibility(View.VISIBLE);
                }
            } else {
                lblDeliveryInstruction.setVisibility(View.GONE);
                lblCustomDeliveryInstructions.setVisibility(View.GONE);
                deliveryInstructionEditText.setVisibility(View.GONE);
                if (deliveryCardView != null) {
                    deliveryCardView.setVisibility(View.GONE);
                }
            }

            // The delivery section title is styled for every non-pickup order, whatever the
            // delivery-instruction setting. It is renamed to the localized delivery label only
            // when the config provides a non-empty one.
            CommonUtils.setTextViewStyle(getApplicationContext(), lblDelivery, TextViewUtils.TextViewTypes.TITLE);
            lblDelivery.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

            //set the delivery label config value
            if (appConfigs != null && appConfigs.getOrderTypeLabels() != null && appConfigs.getOrderTypeLabels() != null
                    && appConfigs.getOrderTypeLabels().getDelivery() != null && !appConfigs.getOrderTypeLabels().getDelivery().isEmpty()) {
                String localizedString = appConfigs.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                if (localizedString != null && !localizedString.isEmpty()) {
                    lblDelivery.setText(localizedString);
                }
            }

        }

        // When order notes are off, the card, the label and the field are all hidden, and no
        // watcher is attached.
        if (AppConfigs.showOrderNote()) {
            orderNotesCard.setVisibility(View.VISIBLE);
            CommonUtils.setTextViewStyle(getApplicationContext(), lblOrderNote, TextViewUtils.TextViewTypes.TITLE);
            lblOrderNote.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
            lblOrderNote.setVisibility(View.VISIBLE);
            orderNoteEditText.setVisibility(View.VISIBLE);
            // The note is filled in before the watcher is attached, so this setText does not write
            // the same value back to OrderManager.
            if (OrderManager.getOrderManagerInstance().getOrderNote() != null) {
                orderNoteEditText.setText(OrderManager.getOrderManagerInstance().getOrderNote());
            }

            orderNoteEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Every edit is copied straight to OrderManager, so the note is kept there
                    // when the user leaves the cart and returns. An empty field stores an empty
                    // string rather than null.
                    OrderManager.getOrderManagerInstance().setOrderNote(editable.toString());
                }
            });

        } else {
            orderNotesCard.setVisibility(View.GONE);
            lblOrderNote.setVisibility(View.GONE);
            orderNoteEditText.setVisibility(View.GONE);
        }

        orderDiscountsLayout = findViewById(R.id.ll_order_discounts);

        orderDiscountsTitle = findViewById(R.id.tv_order_discounts_title);
        CommonUtils.setTextViewStyle(this, orderDiscountsTitle, TextViewUtils.TextViewTypes.OFFER_DISCOUNT);

        availableOfferCountProgress = findViewById(R.id.pb_get_offers_count);

        // The same pickup and table-required condition is checked again at checkout. The table
        // number field is only looked up when it holds, which keeps tableNumberEditText null for
        // every other order.
        if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP
                && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTableNumberRequired()) {

            findViewById(R.id.table_number_layout).setVisibility(View.VISIBLE);

            tableNumberEditText = findViewById(R.id.order_cart_layout_add_table_number_edit_text);
            CommonUtils.setTextViewStyle(this, tableNumberEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

            TextView tableNumberTextView = findViewById(R.id.order_cart_layout_add_table_number_text_view);
            CommonUtils.setTextViewStyle(this, tableNumberTextView, TextViewUtils.TextViewTypes.TITLE);
        }
    }

    /**
     * Starts the orders tab screen in a mode that lets the user change the store, order type or
     * pickup time. The result comes back as request CHANGE_ORDER_TIME_REQ_CODE, where tips are reset and the
     * order-detail labels are rebuilt.
     */
    private void openOrderMethodScreen() {

        try {

            // The tab index is stored in a static field on OrdersTabActivity instead of an intent
            // extra, so it must be set before the launch: 1 for delivery, 0 for every other order
            // type.
            if (OrderManager.getOrderManagerInstance().getOrderType() ==
                    OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                OrdersTabActivity.SELECTED_TAB_ID = OrdersTabActivity.TAB_ID_DELIVERY;
            } else {
                OrdersTabActivity.SELECTED_TAB_ID = OrdersTabActivity.TAB_ID_PICKUP;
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

            // Request code CHANGE_ORDER_TIME_REQ_CODE must match the branch in onActivityResult that refreshes the order
            // after the user returns.
            startActivityForResult(intent, CHANGE_ORDER_TIME_REQ_CODE);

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

        // Request code ORDER_PAYMENT_REQ_CODE is matched in onActivityResult to open order confirmation or flag the
        // purchase amount dialog.
        startActivityForResult(orderPaymentIntent, ORDER_PAYMENT_REQ_CODE);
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
        if (requestCode == ORDER_PAYMENT_REQ_CODE) {
            if (resultCode == RESULT_OK) {
                Log.v(TAG, "Payment Success.");
                openOrderConfirmationActivity();

            } else if (resultCode == 1) {
                showPurchaseAmountDialog = true;
            }

        } else if (requestCode == ORDER_PAYMENT_GIFT_CARD_REQ_CODE) {
            //top up gift card
            if (resultCode == RESULT_OK
                    && null != data.getExtras()) {
                // The extra is cast directly to GiftCardPurchaseRequest and stored in the field
                // that topUpGiftCard() then reads.
                purchaseRequest = (GiftCardPurchaseRequest) data.getExtras().get("purchase_card_req_obj");
                topUpGiftCard();
            }

        } else if (requestCode == ORDER_AUTH_REQ_CODE) {
            // Every result except a cancel reloads the order offers, including custom result
            // codes.
            if (resultCode != RESULT_CANCELED) {
                getOrderOffers(false);
            }

        } else if (requestCode == CHANGE_ORDER_TIME_REQ_CODE) {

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

        } else if (requestCode == ADD_ITEM_REQ_CODE) {
            // Recommendation result: the fragment receives the added item's title and quantity,
            // with the quantity defaulting to 1 when the extra is absent.
            if (resultCode == RESULT_OK && recommendationFragment != null) {
                int itemQuantity = data.getIntExtra("extras_add_item_quantity", 1);
                String itemTitle = data.getStringExtra("extras_add_item_title");
                recommendationFragment.setMessageData(itemTitle, itemQuantity);
            }
        }
    }


    /**
     *This method is used to invoke top up gift card process
     */
    private void topUpGiftCard() {
        // Without a connection, only the no-internet alert is shown and nothing is sent.
        if (CommonUtils.isConnectionAvailable(ViewOrderCart.this)) {
            if (purchaseService != null) {
                showProgressDialog(getString(R.string.prog_title_topup_gift_card));
                // The card identifier comes from OrderManager's default gift card at the moment of
                // sending, so a default gift card must be set before this call.
                purchaseRequest.setCardIdentifier(OrderManager.getOrderManagerInstance().getDefaultGiftCard().getPaymentInstrumentId());
                // The listener is attached before the purchase so that the result callbacks reach
                // this activity.
                purchaseService.setGiftCardPurchaseListener(giftCardPurchaseListener);
                if (recaptchaHandle != null){
                    // The purchase starts only inside the token callback. If it throws, the
                    // progress dialog is stopped so it does not stay on screen.
                    CaptchaManager.getCaptchaToken(ViewOrderCart.this, recaptchaHandle, token -> {
                        try {
                            purchaseService.purchaseGiftCard(purchaseRequest, token);
                        } catch (IncentivioException ex) {
                            stopProgressDialog();
                            Log.e(GiftCardViewActivity.class.getName(), ex.getErrorMessage());
                        }
                    });
                } else {
                    try {
                        // No captcha handle, so the request goes out with a null token.
                        purchaseService.purchaseGiftCard(purchaseRequest, null);
                    } catch (IncentivioException ex) {
                        stopProgressDialog();
                        Log.e(GiftCardViewActivity.class.getName(), ex.getErrorMessage());
                    }
                }

            } else {
                // The service is not bound yet: this call only binds it with BIND_AUTO_CREATE and
                // makes no purchase.
                Intent giftCardPurchaseServiceIntent = new Intent(ViewOrderCart.this, GiftCardPurchaseService.class);
                bindService(giftCardPurchaseServiceIntent, purchaseGiftCardConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null,false);
        }
    }


    private void showPurchaseAmountDialog() {
        // The dialog limits come from the gift card settings in the app config. requireNonNull
        // throws a NullPointerException if the app configs are not loaded.
        final GiftCardPurchaseFragment dialog = new GiftCardPurchaseFragment();
        List prefValues = AppConfigs.getGiftCardValues();
        AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
        dialog.setData(Objects.requireNonNull(appConfigs).getGiftCard().getMinAmount(), IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getMaxAmount(), getString(R.string.gift_card_dialog_message),prefValues , amount -> {
                // Runs when an amount is chosen. It reuses the selected store, or a new Store if
                // none is selected, and overwrites its id with the gift card default location
                // before storing it back.
                Store store = null;
                if(OrderManager.getOrderManagerInstance().getSelectedStore() != null){
                    store = OrderManager.getOrderManagerInstance().getSelectedStore();
                }else{
                    store = new Store();
                }
                store.setStoreId(IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getDefaultLocation());
                OrderManager.getOrderManagerInstance().setSelectedStore(store);
                // Removes every dollar sign before parsing: "$25.00" becomes "25.00", which parses
                // to 25.0. Text that cannot be parsed becomes 0.
                String plainAmount = amount.replaceAll("\\$","");
                // A fresh OrderTotal holding only the display total replaces the order total in
                // OrderManager for the payment flow.
                OrderTotal orderTotal = new OrderTotal();
                orderTotal.setDisplayTotal(getDoubleAmount(plainAmount));
                OrderManager.getOrderManagerInstance().setOrderTotal(orderTotal);
                OrderManager.getOrderManagerInstance().setMerchantId(IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getDefaultMerchant());
                Intent orderPaymentActivity = new Intent(ViewOrderCart.this, OrderPaymentActivity.class);
                orderPaymentActivity.putExtra("extra_order_authentication_status", true);
                orderPaymentActivity.putExtra("is_from_gift_card", true);
                // Opens payment for a result with request code ORDER_PAYMENT_GIFT_CARD_REQ_CODE, flagged as an authenticated
                // gift card flow.
                startActivityForResult(orderPaymentActivity, ORDER_PAYMENT_GIFT_CARD_REQ_CODE);
                isTopUpGiftCard = true;
        });
        // Not cancelable, so the user must close it through its own controls.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), GiftCardPurchaseFragment.TAG);
    }

    /**
     * Returns the parsed value, or 0 when parsing throws; a null or non-numeric string such as
     * "abc" both give 0.
     */
    private double getDoubleAmount(final String value){
        try {
            return Double.parseDouble(value);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Finishes the cart after starting confirmation, so going back does not return to it.
     */
    private void openOrderConfirmationActivity() {
        startActivity(new Intent(this,OrderConfirmationActivity.class));
        this.finish();
    }

    /**
     * Fills the whole cart from a fetched order and mirrors the totals, items, item counts and
     * discounts into OrderManager. Each pass rebuilds the adapter and summary rows rather than
     * patching them, so it can be called again after every refresh.
     */
    private void setUiValues(Order order){

        // Delivery fields are filled only when the order carries delivery info.
        if (order.getDelivery() != null) {
            DeliveryInfo delivery = order.getDelivery();
            // Instructions from the server take priority and are saved to OrderManager. Otherwise,
            // instructions saved earlier are shown; an empty string counts as absent.
            if (delivery.getDeliveryInstructions() != null && delivery.getDeliveryInstructions().length() > 0) {
               deliveryInstructionEditText.setText(delivery.getDeliveryInstructions());
                OrderManager.getOrderManagerInstance().setDeliveryInstructions(delivery.getDeliveryInstructions());
            } else if (OrderManager.getOrderManagerInstance().getDeliveryInstructions() != null) {
                deliveryInstructionEditText.setText(OrderManager.getOrderManagerInstance().getDeliveryInstructions());
            }
            if (orderNoteEditText != null && OrderManager.getOrderManagerInstance().getOrderNote() != null) {
                orderNoteEditText.setText(OrderManager.getOrderManagerInstance().getOrderNote());
            }
            // For a delivery order with a full address in OrderManager, the locally entered
            // address is shown, prefixed with apt/suite when that is not blank: "Unit 4" and "12
            // Main St" give "Unit 4, 12 Main St".
            if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY && OrderManager.getOrderManagerInstance().getFullAddress() != null) {
                deliveryAddressLayout.setVisibility(View.VISIBLE);
                if (null != deliveryCardView) {
                    deliveryCardView.setVisibility(View.VISIBLE);
                }
                if (null != deliveryInstructionsCard) {
                    deliveryInstructionsCard.setVisibility(View.VISIBLE);
                }
                if (OrderManager.getOrderManagerInstance().getAptSuite() != null && !OrderManager.getOrderManagerInstance().getAptSuite().trim().equalsIgnoreCase("")) {
                    valDeliveryAddress.setText(OrderManager.getOrderManagerInstance().getAptSuite() + ", " + OrderManager.getOrderManagerInstance().getFullAddress());
                } else {
                    valDeliveryAddress.setText(OrderManager.getOrderManagerInstance().getFullAddress());
                }
            } else {
                // Otherwise the server's delivery address parts are joined with ", "; a null
                // address leaves the text empty.
                Address address = delivery.getDeliveryAddress();
                StringBuilder addressBuilder = new StringBuilder();
                if(address != null) {
                    addressBuilder.append(address.getStreet1());
                    if (address.getStreet2() != null) {
                        addressBuilder.append(", ");
                        addressBuilder.append(address.getStreet2());
                    }
                    addressBuilder.append(", ");
                    addressBuilder.append(address.getCity());
                    addressBuilder.append(", ");
                    addressBuilder.append(address.getState());
                    addressBuilder.append(", ");
                    addressBuilder.append(address.getPostalCode());
                }
                valDeliveryAddress.setText(addressBuilder);
            }
        }

        // Runs after the delivery block, so a pickup order hides all delivery views even when
        // delivery info was present.
        if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {
            deliveryAddressLayout.setVisibility(View.GONE);
            if (null != deliveryCardView) {
                deliveryCardView.setVisibility(View.GONE);
            }
            if (null != deliveryInstructionsCard) {
                deliveryInstructionsCard.setVisibility(View.GONE);
            }
        }
        // OrderManager is updated before the item count is read and before
        // checkoutLayout.updateLayout runs, since both read from OrderManager;
        // setItemsCountDetails must come before getTotalItemCount.
        this.orderTotal = order.getOrderTotal();
        OrderManager.getOrderManagerInstance().setOrderTotal(order.getOrderTotal());
        OrderManager.getOrderManagerInstance().setOrderItems(order.getOrderItems());
        OrderManager.getOrderManagerInstance().setItemsCountDetails(order.getItemsCountDetails());
        OrderManager.getOrderManagerInstance().setOrderDiscounts(order.getOrderDiscounts());
        totalItemCount.setText("(" + OrderManager.getOrderManagerInstance().getTotalItemCount() + ")");
        checkoutLayout.updateLayout();
        orderItemList = order.getOrderItems();

        // A new adapter is made on every pass, then the list height is fixed so that every row
        // shows without the list scrolling itself.
        if (orderItemList != null) {

            ViewOrderItemArrayAdapter viewOrderItemGrandViewAdapter = new ViewOrderItemArrayAdapter(ViewOrderCart.this, orderItemList);
            viewOrderItemGrandViewAdapter.setViewOrderItemAdapterListener(viewOrderItemAdapterListener);
            orderItemListView.setAdapter(viewOrderItemGrandViewAdapter);
            setListViewHeightBasedOnItems();
        }

        // Price Related UI mapping

        OrderTotal orderTotal = order.getOrderTotal();

        if (orderTotal != null) {

            orderSubTotal = orderTotal.getDisplaySubtotal();

            valSubTotal.setText("$" + formatter.format(orderSubTotal));
            appliedOfferCount=0;
            // Setting Offer Savings Pay
            CommonUtils.setTextViewStyle(this,valOfferSavings, TextViewUtils.TextViewTypes.OFFERS_BANNER);
            // An order-level discount takes priority over item discounts, and only the first one
            // is shown. A total discount applied of 3.5 is shown as "-($3.50)".
            if (order.getOrderDiscounts() != null && !order.getOrderDiscounts().isEmpty() && order.getOrderDiscounts().get(0) != null) {
                this.appliedOfferCount=appliedOfferCount+1;
                orderDiscount = order.getOrderDiscounts().get(0);
                orderDiscountsTitle.setText(orderDiscount.getDescription());
                orderDiscountsPrice.setText("-($"+formatter.format(orderTotal.getDisplayTotalDiscountApplied())+")");
                orderDiscountsLayout.setVisibility(View.VISIBLE);
                valOfferSavings.setText("-$" + formatter.format(orderTotal.getDisplayTotalDiscountApplied())+ " (" + order.getOrderDiscounts().get(0).getDescription() + ")");
            } else {
                // With no order discount, items are searched in order; the break after the first
                // item discount ends the whole item loop.
                orderDiscountsLayout.setVisibility(View.GONE);
                for (int i=0;i<orderItemList.size();i++){
                    OrderItem orderItem = orderItemList.get(i);
                    if (orderItem.getItemDiscounts() != null && !orderItem.getItemDiscounts().isEmpty() && orderItem.getItemDiscounts().get(0) != null) {
                        this.appliedOfferCount=appliedOfferCount+1;
                        // The applied discount is divided by 1000.0 before formatting: 2500 gives
                        // 2.5, shown as "-$2.50 (description)".
                        double offerPrice = orderItem.getItemDiscounts().get(0).getAppliedDiscount() / 1000.0;
                        String offerPriceWithFormate = formatter.format(offerPrice);
                        valOfferSavings.setText("-$" + offerPriceWithFormate+" ("+orderItem.getItemDiscounts().get(0).getDescription()+")");
                        break;
                    } else {
                        ArrayList<OrderSubItem> orderSubItems = (ArrayList<OrderSubItem>) orderItem.getOptions();
                        if (orderSubItems != null && !orderSubItems.isEmpty()) {
                            for (int n = 0; n < orderSubItems.size(); n++) {
                                OrderSubItem orderSubItem = orderSubItems.get(n);

                                if (orderSubItem.getItemDiscounts() != null && !orderSubItem.getItemDiscounts().isEmpty() && orderSubItem.getItemDiscounts().get(0) != null) {
                                    this.appliedOfferCount=appliedOfferCount+1;
                                    double offerPrice = orderSubItem.getItemDiscounts().get(0).getAppliedDiscount() / 1000.0;
                                    String offerPriceWithFormate = formatter.format(offerPrice);
                                    valOfferSavings.setText("-$" + offerPriceWithFormate+" ("+orderSubItem.getItemDiscounts().get(0).getDescription()+")");
                                    // This break leaves only the option loop; the item loop
                                    // carries on with the next item.
                                    break;
                                }
                                else{
                                    // An option without its own discount has its nested options
                                    // searched recursively.
                                    checkAllModifierLevelDiscounts(orderSubItem);
                                }
                            }
                        }
                    }
                }

            }
            // The divider is shown only under the brand UI flag but is always hidden when there
            // are no offers; the accessibility description is set only in the no-offer case.
            if(appliedOfferCount > 0) {
                offerSavingsLayout.setVisibility(View.VISIBLE);
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                    findViewById(R.id.ll_offer_savings_divider).setVisibility(View.VISIBLE);
                }
            }
            else{
                offerSavingsLayout.setVisibility(View.GONE);
                findViewById(R.id.ll_offer_savings_divider).setVisibility(View.GONE);
                setDescriptionForAccessibility();
            }

            // Summary rows are cleared first so that a refresh does not duplicate them.
            orderSummary.removeAllViews();
            boolean isTaxAvailable = false;
            TaxSummary taxSummary = orderTotal.getTaxSummary();
            double totalTax = 0.0;
            if (taxSummary != null) {
                // Each tax gets one row and is added to totalTax. Taxes of 0.80 and 0.20 give 1.0,
                // and with tip-with-tax a subtotal of 10.00 becomes 11.00.
                for (Tax tax : taxSummary.getTaxes()) {
                    isTaxAvailable = true;
                    CustomTwoColTableRow justAddedRow = new CustomTwoColTableRow(ViewOrderCart.this);
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTaxUpperCaseEnabled()) {
                        justAddedRow.addRow(tax.getTaxDescription().toUpperCase(), formatter.format(tax.getDisplayTaxAmountApplied()));
                    } else {
                        justAddedRow.addRow(tax.getTaxDescription(), formatter.format(tax.getDisplayTaxAmountApplied()));
                    }
                    // setFocusable with an int flag exists only from API 26, so older devices skip
                    // it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        justAddedRow.setFocusable(View.FOCUSABLE);
                    }
                    orderSummary.addView(justAddedRow);
                    totalTax += tax.getDisplayTaxAmountApplied();
                }
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTipCalculatedWithTax()) {
                    orderSubTotal += totalTax;
                }

            }
            // Called only after orderSubTotal has its final value for this pass.
            replaceTipsDialogView();
            ChargeSummary summary = orderTotal.getChargeSummary();

            if (summary != null) {
                if (summary.getCharges() != null) {
                    if (summary.getCharges().size() > 0) {
                        // Charges also set isTaxAvailable, so the 'Charges' label appears even
                        // when there are charges but no taxes.
                        for (Charge charge : summary.getCharges()) {
                            isTaxAvailable = true;
                            // Displaying each other charges in screen.
                            CustomTwoColTableRow justAddedRow2 = new CustomTwoColTableRow(ViewOrderCart.this);
                            justAddedRow2.addRow(charge.getChargeDescription(), formatter.format(charge.getDisplayChargeApplied()));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                justAddedRow2.setFocusable(View.FOCUSABLE);
                            }
                            orderSummary.addView(justAddedRow2);
                        }
                    }
                }
            }

            // Displaying 'Charges' text if any tax or charge is listed
            if (isTaxAvailable && !IncentivioAplication.getIncentivioAplicationInstance().getBrand().isChargesTextHidden()) {
                lblCharges.setVisibility(View.VISIBLE);
            } else {
                lblCharges.setVisibility(View.GONE);
            }

        }

        // Header and scroll view are refreshed last, after all content has changed.
        setTopHeaderNotificationUi();
        invalidateScrollView();
    }

    /**
     * Depth-first search through nested options. The first option at a level with non-empty
     * discounts adds one to the count, sets the savings text and stops that level; options without
     * discounts are searched deeper. A hit found deeper does not stop the loop at the level above.
     */
    private void checkAllModifierLevelDiscounts(OrderSubItem orderSubItem) {
        if (orderSubItem.getOptions() != null && !orderSubItem.getOptions().isEmpty()) {
            for (OrderSubItem orderSubItem1 : orderSubItem.getOptions()) {
                if (orderSubItem1.getItemDiscounts() != null && !orderSubItem1.getItemDiscounts().isEmpty()) {
                    this.appliedOfferCount = appliedOfferCount + 1;
                    // Uses the same division by 1000.0 as the item level: 1500 gives "-$1.50".
                    double offerPrice = orderSubItem1.getItemDiscounts().get(0).getAppliedDiscount() / 1000.0;
                    String offerPriceWithFormate = formatter.format(offerPrice);
                    valOfferSavings.setText("-$" + offerPriceWithFormate + " (" + orderSubItem1.getItemDiscounts().get(0).getDescription() + ")");
                    break;
                } else {
                    checkAllModifierLevelDiscounts(orderSubItem1);
                }
            }
        }
    }

    private void setDescriptionForAccessibility(){
        // Uses the label's current text as its content description.
        CommonUtils.setContentDescriptionForView(offerTextView,offerTextView.getText().toString(), ViewOrderCart.this);
    }

    private void editOrderItem(OrderItem orderItem) {
        // Passes the existing order item as a parcelable for editing; it is started without
        // waiting for a result.
        Intent orderItemDetailActivity = new Intent(ViewOrderCart.this, OrderItemDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_extra_store_edit_order_item", orderItem);
        orderItemDetailActivity.putExtras(bundle);
        startActivity(orderItemDetailActivity);
    }

    /**
     * Opens item detail as a recommendation, with request code ADD_ITEM_REQ_CODE. OrderManager's selected item
     * is set before the start.
     */
    private void openItemDetailActivity(Item item, int itemQuantity) {
        Intent orderItemDetailActivity = new Intent(ViewOrderCart.this, OrderItemDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_extra_store_has_order_capability", true);
        bundle.putBoolean("is_coming_from_recommendation_page", true);
        bundle.putInt("intent_extra_order_item_quantity", itemQuantity);
        bundle.putString("intent_extra_store_selected_group_id", item.getGroupId());
        bundle.putString("intent_extra_store_selected_item_id", item.getItemId());
        ArrayList itemOptionGroupList = new ArrayList<>();
        // The item's own option groups come first; parent groups are added only when the item
        // inherits parent options.
        if (item.getOptionGroups() != null && !item.getOptionGroups().isEmpty()) {
            itemOptionGroupList.addAll(item.getOptionGroups());
        }
        if (item.isInheritParentOptions() && item.getParentOptionGroups() != null && !item.getParentOptionGroups().isEmpty()) {
            itemOptionGroupList.addAll(item.getParentOptionGroups());
        }
        // The options extra is added only when at least one group was collected.
        if (itemOptionGroupList.size() > 0) {
            bundle.putParcelableArrayList("intent_extra_store_selected_group_item_options", itemOptionGroupList);
        }
        OrderManager.getOrderManagerInstance().setSelectedItem(item);
        orderItemDetailActivity.putExtras(bundle);
        startActivityForResult(orderItemDetailActivity, ADD_ITEM_REQ_CODE);
    }

    /**
     * Gives the list a fixed height equal to all rows plus dividers, so it shows in full inside
     * the scroll view. Three rows of 120 px with a 2 px divider give 360 + 4 = 364. Nothing
     * happens when there is no adapter.
     */
    public void setListViewHeightBasedOnItems() {

        ListAdapter listAdapter = orderItemListView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Passing a null convertView makes a fresh row view for measuring; measure(0, 0)
                // measures it with both sizes unspecified.
                View item = listAdapter.getView(itemPos, null, orderItemListView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = orderItemListView.getDividerHeight() * (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = orderItemListView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            orderItemListView.setLayoutParams(params);
            orderItemListView.requestLayout();
        }
    }

    /**
     * Sends the view-order request when the service is bound and online, otherwise binds the
     * service or shows the no-internet alert.
     */
    public void getViewOrder() {
        if (CommonUtils.isConnectionAvailable(ViewOrderCart.this)) {
            if (viewOrderService != null) {
                // The listener is set again on each call so results come back to this activity.
                viewOrderService.setOrderViewListener(ViewOrderCart.this);
                try {
                    showProgressDialog(getString(R.string.prog_title_get_view_order));
                    viewOrderService.viewOrder(orderID);
                } catch (IncentivioException ex) {
                    // If the request cannot be sent, the progress dialog is stopped and the error
                    // message is logged.
                    stopProgressDialog();
                    Log.e(TAG, ex.getErrorMessage());
                }
            } else {
                Intent viewOrderServiceIntent = new Intent(ViewOrderCart.this, ViewOrderService.class);
                // No request is sent on this call; the service is only bound.
                bindService(viewOrderServiceIntent, viewOrderServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            isGetViewOrderError = true;
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }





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
     * Does nothing when no discount has been recorded yet.
     */
    private void callSegmentCouponApply() {
        if(orderDiscount != null){
            SegmentEvents.getInstance().callCouponActionView(getApplicationContext(), "Coupon Applied",orderDiscount);
        }
    }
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
                    isDeleteFromValidation = false;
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
            if(orderOffersResponse.getApplicableOffers() != null && !orderOffersResponse.getApplicableOffers().isEmpty() &&  IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null){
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
        View indicator = (View) scrollIndicator.getParent();
        // A true request while the keyboard is showing falls into the hide branch, so the keyboard
        // always suppresses the indicator.
        if (show && !isKeyBordShowing) {
            // Animates only on the transition from invisible to visible, so repeated scroll
            // callbacks do not restart the bounce.
            if (indicator.getVisibility() == View.INVISIBLE && isScrollable) {
                indicator.clearAnimation();
                // Slides the arrow from 80 dp above its place down to rest. It starts after 100
                // ms, lasts 1000 ms and bounces at the end; fillAfter keeps the final position.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        0.0f, 0.0f,
                        -CommonUtils.dpToPx(80, this), 0.0f);
                translateAnimation.setStartOffset(100);
                translateAnimation.setDuration(1000);
                translateAnimation.setFillAfter(true);
                translateAnimation.setInterpolator(new BounceInterpolator());
                indicator.startAnimation(translateAnimation);
                indicator.setVisibility(View.VISIBLE);
            }
        } else {
            if (indicator.getVisibility() == View.VISIBLE) {
                // The animation is cleared before hiding, so the retained fillAfter transform does
                // not linger.
                indicator.clearAnimation();
                indicator.setVisibility(View.INVISIBLE);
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
                            public void onCustomAlertDialogClicked(
                                    CustomAlertDialog.ButtonEvent event,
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

    /**
     * Fills lblPickUpTime and lblPickUp. The time branch is chosen first, then the casing: the
     * lowercase brand flag wins over the uppercase flag, and if neither is set the title is
     * camel-cased, with AM/PM optionally forced to capitals. The label comes from the config map
     * for the current language code, underlined and cased by separate brand flags. It reads only
     * shared singletons, so it can be called again whenever the order time or type changes.
     */
    public void updateOrderPickupTime() {


        // The preset-config branch applies only to easy orders whose date mode is exactly "FIXED"
        // or "TODAY". The equals calls run on getDateSelectionMode(), so a preset config with a
        // null mode would throw here.
        if (OrderManager.getOrderManagerInstance().isEasyOrder() && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null && (OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode().equals("FIXED") || OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode().equals("TODAY"))) {


            // The lowercase flag is tested first, so a brand with both the lowercase and uppercase
            // flags set gets lowercase text.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextLowerCaseEnabled()) {


                // Both null and "" count as "no time chosen" and fall through to the ASAP text, so
                // the string is never parsed in those cases.
                if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null && !OrderManager.getOrderManagerInstance().getRequestedFulFillTime().isEmpty()) {
                    // getDate never returns null here; an unparsable string yields the current
                    // time rather than the ASAP text.
                    Calendar calendar = getDate(OrderManager.getOrderManagerInstance().getRequestedFulFillTime());
                    if (calendar != null)
                        lblPickUpTime.setText(getDateHeaderTitle(calendar).toLowerCase());
                    else
                        setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));

                } else {
                    setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
                }
            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextUpperCaseEnabled()) {

                if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null && !OrderManager.getOrderManagerInstance().getRequestedFulFillTime().isEmpty()) {
                    Calendar calendar = getDate(OrderManager.getOrderManagerInstance().getRequestedFulFillTime());
                    if (calendar != null)
                        lblPickUpTime.setText(getDateHeaderTitle(calendar).toUpperCase());
                    else
                        setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
                } else {
                    setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
                }


            } else {


                // Default casing path for easy orders: the title is passed through
                // CommonUtils.convertToCamelCase before it is displayed.
                if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null && !OrderManager.getOrderManagerInstance().getRequestedFulFillTime().isEmpty()) {

                    Calendar calendar = getDate(OrderManager.getOrderManagerInstance().getRequestedFulFillTime());

                    if (calendar != null) {

                        // The AM/PM flag only affects this default-casing path. The lowercase and
                        // uppercase paths ignore it.
                        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()){
                            String orderPickUpTime = getDateHeaderTitle(calendar);
                            // The replacements run before convertToCamelCase here, but after it in
                            // the non-easy branches below. String.replace is case-sensitive, so
                            // "Pm" in "3:30 Pm" becomes "PM" while "pm" is left untouched.
                            orderPickUpTime = orderPickUpTime.replace("Am", "AM");
                            orderPickUpTime = orderPickUpTime.replace("Pm", "PM");
                            lblPickUpTime.setText(CommonUtils.convertToCamelCase(orderPickUpTime));
                        }else{
                            lblPickUpTime.setText(CommonUtils.convertToCamelCase(getDateHeaderTitle(calendar)));
                        }



                    } else
                        setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));

                } else {
                    setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
                }
            }

            // The label follows the order type, not the time source. Delivery orders use the
            // delivery label map; every other type uses the pickup map.
            if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {

                AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

                if (appConfigResponse != null) {
                    // Each level (order type labels, delivery map, map not empty) is checked
                    // before the lookup. A language code with no entry returns null, and that case
                    // reaches the resource fallback below.
                    if (appConfigResponse.getOrderTypeLabels() != null && appConfigResponse.getOrderTypeLabels().getDelivery() != null && !appConfigResponse.getOrderTypeLabels().getDelivery().isEmpty()) {
                        String deliveryLabel = appConfigResponse.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                        if (deliveryLabel != null && !deliveryLabel.isEmpty()) {

                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedDeliveryTextUpperCaseEnabled()) {


                                // The text is upper-cased before it is wrapped, so the span length
                                // matches the displayed text.
                                SpannableString spannableDeliveryLabel = new SpannableString(deliveryLabel.toUpperCase());
                                // The underline covers the whole label, from index 0 to length();
                                // for an 8-character label that is 0..8. Flags value 0 uses the
                                // default span behaviour.
                                spannableDeliveryLabel.setSpan(new UnderlineSpan(), 0, spannableDeliveryLabel.length(), 0);
                                lblPickUp.setText(spannableDeliveryLabel);


                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedDeliveryTextLowerCaseEnabled()) {


                                SpannableString spannableDeliveryLabel = new SpannableString(deliveryLabel.toLowerCase());
                                spannableDeliveryLabel.setSpan(new UnderlineSpan(), 0, spannableDeliveryLabel.length(), 0);
                                lblPickUp.setText(spannableDeliveryLabel);


                            } else {

                                // StringUtils.capitalize changes only the first character:
                                // "delivery" becomes "Delivery", and an already upper-case label
                                // stays as it is.
                                SpannableString spannableDeliveryLabel = new SpannableString(StringUtils.capitalize(deliveryLabel));
                                spannableDeliveryLabel.setSpan(new UnderlineSpan(), 0, spannableDeliveryLabel.length(), 0);
                                lblPickUp.setText(spannableDeliveryLabel);
                            }

                        } else {
                            // Used when the config has a delivery map but no non-empty entry for
                            // the current language.
                            lblPickUp.setText(R.string.order_details_container_delivery_up_label_text);
                        }
                    } else {
                        lblPickUp.setText(R.string.order_details_container_delivery_up_label_text);
                    }
                } else {
                    // Used when no app config has been loaded at all.
                    lblPickUp.setText(R.string.order_details_container_delivery_up_label_text);
                }


            } else {


                AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                if (appConfigResponse != null) {
                    // Same lookup as the delivery branch, but against the pickup labels map, with
                    // the pickup-specific underline casing flags.
                    if (appConfigResponse.getOrderTypeLabels() != null && appConfigResponse.getOrderTypeLabels().getPickup() != null && !appConfigResponse.getOrderTypeLabels().getPickup().isEmpty()) {
                        String pickupLabel = appConfigResponse.getOrderTypeLabels().getPickup().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                        if (pickupLabel != null && !pickupLabel.isEmpty()) {

                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedPickUpTextUpperCaseEnabled()) {


                                SpannableString spannablePickupLabel = new SpannableString(pickupLabel.toUpperCase());
                                spannablePickupLabel.setSpan(new UnderlineSpan(), 0, spannablePickupLabel.length(), 0);
                                lblPickUp.setText(spannablePickupLabel);


                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedPickUpTextLowerCaseEnabled()) {


                                SpannableString spannablePickupLabel = new SpannableString(pickupLabel.toLowerCase());
                                spannablePickupLabel.setSpan(new UnderlineSpan(), 0, spannablePickupLabel.length(), 0);
                                lblPickUp.setText(spannablePickupLabel);


                            } else {

                                SpannableString spannablePickupLabel = new SpannableString(StringUtils.capitalize(pickupLabel));
                                spannablePickupLabel.setSpan(new UnderlineSpan(), 0, spannablePickupLabel.length(), 0);
                                lblPickUp.setText(spannablePickupLabel);
                            }

                        }
                    } else {
                        // Resource fallback used when the config has no usable pickup map.
                        lblPickUp.setText(R.string.order_details_container_pick_up_label_text);
                    }
                }
            }


        } else {


            // Every other case (not an easy order, or another date mode) uses the time objects
            // already stored on OrderManager, so no string parsing happens here.
            if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {


                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextLowerCaseEnabled()) {

                    // A null delivery time means no time was picked, and the ASAP text is shown
                    // instead.
                    if (OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
                        lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getDeliveryTime()).toLowerCase());
                    } else {
                        setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
                    }
                } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextUpperCaseEnabled()) {

                    if (OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
                        lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getDeliveryTime()).toUpperCase());
                    } else {
                        setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
                    }


                } else {


                    if (OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {

                        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {
                            // Unlike the easy-order path, camel-casing runs first and the AM/PM
                            // replacements after, so any "Am"/"Pm" produced by convertToCamelCase
                            // is caught.
                            String orderPickupUpDeliveryTime = CommonUtils.convertToCamelCase(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getDeliveryTime()));
                            orderPickupUpDeliveryTime = orderPickupUpDeliveryTime.replace("Am", "AM");
                            orderPickupUpDeliveryTime = orderPickupUpDeliveryTime.replace("Pm", "PM");
                            lblPickUpTime.setText(orderPickupUpDeliveryTime);
                        }else{
                            lblPickUpTime.setText(CommonUtils.convertToCamelCase(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getDeliveryTime())));
                        }

                    } else
                        setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));

                }


                // The label logic repeats the easy-order delivery case, with the same three
                // fallbacks to the delivery string resource.
                AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

                if (appConfigResponse != null) {
                    if (appConfigResponse.getOrderTypeLabels() != null && appConfigResponse.getOrderTypeLabels().getDelivery() != null && !appConfigResponse.getOrderTypeLabels().getDelivery().isEmpty()) {
                        String deliveryLabel = appConfigResponse.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                        if (deliveryLabel != null && !deliveryLabel.isEmpty()) {

                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedDeliveryTextUpperCaseEnabled()) {


                                SpannableString spannableDeliveryLabel = new SpannableString(deliveryLabel.toUpperCase());
                                spannableDeliveryLabel.setSpan(new UnderlineSpan(), 0, spannableDeliveryLabel.length(), 0);
                                lblPickUp.setText(spannableDeliveryLabel);


                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedDeliveryTextLowerCaseEnabled()) {


                                SpannableString spannableDeliveryLabel = new SpannableString(deliveryLabel.toLowerCase());
                                spannableDeliveryLabel.setSpan(new UnderlineSpan(), 0, spannableDeliveryLabel.length(), 0);
                                lblPickUp.setText(spannableDeliveryLabel);


                            } else {

                                SpannableString spannableDeliveryLabel = new SpannableString(StringUtils.capitalize(deliveryLabel));
                                spannableDeliveryLabel.setSpan(new UnderlineSpan(), 0, spannableDeliveryLabel.length(), 0);
                                lblPickUp.setText(spannableDeliveryLabel);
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


            } else {


                // Pickup orders use the same casing precedence, with getPickupTime() as the time
                // source.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextLowerCaseEnabled()) {


                    if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
                        lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getPickupTime()).toLowerCase());
                    } else {
                        setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
                    }
                } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextUpperCaseEnabled()) {


                    if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
                        lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getPickupTime()).toUpperCase());
                    } else {
                        setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
                    }


                } else {

                    // A null pickup time shows the camel-case ASAP text.
                    if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {

                        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()){
                            String orderPickupTime = CommonUtils.convertToCamelCase(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getPickupTime()));
                            orderPickupTime = orderPickupTime.replace("Am", "AM");
                            orderPickupTime = orderPickupTime.replace("Pm", "PM");

                            lblPickUpTime.setText(orderPickupTime);
                        }else{
                            lblPickUpTime.setText(CommonUtils.convertToCamelCase(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getPickupTime())));
                        }


                    } else
                        setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));

                }


                // Builds the pickup label the same way as the easy-order pickup branch.
                AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                if (appConfigResponse != null) {
                    if (appConfigResponse.getOrderTypeLabels() != null && appConfigResponse.getOrderTypeLabels().getPickup() != null && !appConfigResponse.getOrderTypeLabels().getPickup().isEmpty()) {
                        String pickupLabel = appConfigResponse.getOrderTypeLabels().getPickup().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                        if (pickupLabel != null && !pickupLabel.isEmpty()) {

                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedPickUpTextUpperCaseEnabled()) {


                                SpannableString spannablePickupLabel = new SpannableString(pickupLabel.toUpperCase());
                                spannablePickupLabel.setSpan(new UnderlineSpan(), 0, spannablePickupLabel.length(), 0);
                                lblPickUp.setText(spannablePickupLabel);


                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedPickUpTextLowerCaseEnabled()) {


                                SpannableString spannablePickupLabel = new SpannableString(pickupLabel.toLowerCase());
                                spannablePickupLabel.setSpan(new UnderlineSpan(), 0, spannablePickupLabel.length(), 0);
                                lblPickUp.setText(spannablePickupLabel);


                            } else {

                                SpannableString spannablePickupLabel = new SpannableString(StringUtils.capitalize(pickupLabel));
                                spannablePickupLabel.setSpan(new UnderlineSpan(), 0, spannablePickupLabel.length(), 0);
                                lblPickUp.setText(spannablePickupLabel);
                            }

                        }
                    } else {
                        lblPickUp.setText(R.string.order_details_container_pick_up_label_text);
                    }
                }
            }
        }


    }

    // Falls back to the current time when the input cannot be parsed.
    public Calendar getDate(String dateInput) {
        // Expects a local date-time with no zone, parsed in the device's default time zone.
        // DateFormat.parse(String) stops once the pattern is matched, so trailing text such as an
        // offset is ignored, but a value missing the seconds throws ParseException.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date d;
        // The calendar already holds "now" before parsing, which is why a failed parse still
        // returns a usable value.
        Calendar calendar = Calendar.getInstance();
        try {
            d = df.parse(dateInput);

            // Replaces "now" with the parsed instant. parse(String) either returns a Date or
            // throws, so requireNonNull does not fail after a successful parse.
            calendar.setTime(Objects.requireNonNull(d));


        } catch (ParseException e) {
            // The error is only printed. The caller cannot tell the fallback time from a real one.
            e.printStackTrace();
        }

        return calendar;


    }

    /**
     * Returns a new bitmap and leaves the input untouched. Transparent pixels stay transparent,
     * and each pixel with alpha keeps that alpha but takes the gradient colour at its position.
     */
    public Bitmap addGradient(Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        // ARGB_8888 keeps a full alpha channel, which the SRC_IN step below depends on.
        Bitmap updatedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(updatedBitmap);

        // Drawing the original first puts its alpha into the destination, and SRC_IN then uses
        // that alpha as a mask.
        canvas.drawBitmap(originalBitmap, 0, 0, null);

        Paint paint = new Paint();
        // The gradient runs diagonally from (0,0) to (width,height). The end-colour resource is at
        // the top-left and the start-colour resource is at the bottom-right. CLAMP would extend
        // the edge colours beyond those points, but the rect stays inside them.
        LinearGradient shader = new LinearGradient(0, 0, width, height, getResources().getColor(R.color.scroll_indicator_gradient_end_color), getResources().getColor(R.color.scroll_indicator_gradient_start_color), Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // SRC_IN keeps the source colour scaled by the destination alpha. A fully opaque pixel
        // becomes pure gradient colour, a 50%-alpha pixel becomes the gradient at 50% alpha, and a
        // 0-alpha pixel stays empty.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, width, height, paint);

        return updatedBitmap;
    }

    /**
     * Shows a non-cancelable dialog built from custom_dialog_layout. One button sends the user to
     * the orders screen to change the time; the other starts deleting the pending items. Repeated
     * calls reuse the same dialog and never stack a second copy.
     */
    private void setUpTimeValidationPopup() {

        // The whole build runs only on the first call. Later calls skip straight to the show
        // check.
        if (timeValidationDialog == null) {
            timeValidationDialog = new Dialog(this);
            // requestFeature must run before setContentView, or the window rejects it. The null
            // check skips both window tweaks if no window exists.
            if (timeValidationDialog.getWindow() != null) {
                timeValidationDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                timeValidationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            timeValidationDialog.setContentView(R.layout.custom_dialog_layout);
            // Back presses and outside taps do not dismiss it, so the user must pick one of the
            // visible buttons.
            timeValidationDialog.setCancelable(false);
            // The standard OK and Cancel buttons are hidden, because the vertical button layout
            // provides the choices instead.
            View viewOkButton = timeValidationDialog.findViewById(R.id.custom_dialog_button_ok);
            viewOkButton.setVisibility(View.GONE);
            View viewCancelButton = timeValidationDialog.findViewById(R.id.custom_dialog_button_cancel);
            viewCancelButton.setVisibility(View.GONE);
            TextView lblTitle = timeValidationDialog.findViewById(R.id.custom_dialog_title);
            TextView lblDescription = timeValidationDialog.findViewById(R.id.custom_dialog_text);

            // When the brand enables the custom description font, the title gets the description
            // style too, so both texts match.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomDialogDescriptionFontEnabled()) {
                CommonUtils.setTextViewStyle(this, lblDescription, TextViewUtils.TextViewTypes.CUSTOM_DIALOG_DESCRIPTION);
                CommonUtils.setTextViewStyle(this, lblTitle, TextViewUtils.TextViewTypes.CUSTOM_DIALOG_DESCRIPTION);
            }

            lblTitle.setText(R.string.time_validation_popup_title);
            lblDescription.setText(R.string.time_validation_popup_msg);

            // Only the vertical layout is shown. Button three is hidden further down, which leaves
            // exactly two choices.
            timeValidationDialog.findViewById(R.id.custom_dialog_horizontal_buttons_layout).setVisibility(View.GONE);
            timeValidationDialog.findViewById(R.id.custom_dialog_vertical_buttons_layout).setVisibility(View.VISIBLE);

            Button btnTwo = timeValidationDialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
            btnTwo.setText(R.string.time_validation_popup_btn_add);
            // Dismisses the dialog first, then opens the orders tab in change-pickup-time mode.
            // The intent action is resolved per brand through getIntentAction.
            btnTwo.setOnClickListener(v -> {
                timeValidationDialog.dismiss();
                try {


                    // Chooses the menu mode when the brand has menu ordering, otherwise the
                    // location mode. The choice is passed on as a boolean extra.
                    StoresTabFragment.StoresFragmentMode mode = IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationHasMenuOrderCapability() ? StoresTabFragment.StoresFragmentMode.MENU : StoresTabFragment.StoresFragmentMode.LOCATION;
                    Intent orderTabIntent = new Intent();
                    orderTabIntent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));
                    Bundle bundle = new Bundle();
                    // These extra keys must match the ones read by the activity that handles
                    // ACTION_OPEN_ORDERS_TAB. The easy-order flag and preset config are forwarded
                    // so that screen can keep the same date rules.
                    bundle.putParcelable("location.store", store);
                    bundle.putBoolean("intent_extra_store_fragment_is_type_menu", mode == StoresTabFragment.StoresFragmentMode.MENU);
                    bundle.putBoolean("intent_extra_store_has_order_capability", true);
                    bundle.putBoolean("intent_extra_change_pickup_time", true);
                    bundle.putBoolean("is_easy_order", OrderManager.getOrderManagerInstance().isEasyOrder());
                    bundle.putParcelable("easy_order_key", OrderManager.getOrderManagerInstance().getPresetOrderConfig());
                    orderTabIntent.putExtras(bundle);
                    // The result comes back to this activity under request code CHANGE_ORDER_TIME_REQ_CODE, so any
                    // result handling must check that same code.
                    startActivityForResult(orderTabIntent, CHANGE_ORDER_TIME_REQ_CODE);


                } catch (ActivityNotFoundException anf) {
                    Log.v(TAG, "[ActivityNotFoundException:OrdersTabActivity]" + anf.getMessage());
                    anf.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                } catch (Exception e) {
                    Log.v(TAG, "[Exception:OrdersTabActivity]" + e.getMessage());
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                    onBackPressed();

                }
            });

            Button btnOne = timeValidationDialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
            btnOne.setText(R.string.time_validation_popup_btn_time);
            // The delete path: dismisses the dialog and marks the deletion as started from time
            // validation.
            btnOne.setOnClickListener(v -> {
                timeValidationDialog.dismiss();
                isDeleteFromValidation = true;
                // With a null or empty list, nothing is deleted, although isDeleteFromValidation
                // has already been set.
                if (orderItemsToBeDeleted != null && !orderItemsToBeDeleted.isEmpty()) {
                    numberOfItemsToBeDeleted = orderItemsToBeDeleted.size();
                    // Starts with the last id. For a list of 3, the count becomes 3 and get(2) is
                    // deleted first.
                    deleteOrderItem(orderItemsToBeDeleted.get(numberOfItemsToBeDeleted - 1));
                }
            });

            // The third vertical button is not used by this dialog.
            Button btnThree = timeValidationDialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
            btnThree.setVisibility(View.GONE);
        }

        // Calling show() on a dialog that is already showing is skipped, so repeated validation
        // failures do not re-show it.
        if (!timeValidationDialog.isShowing()) {
            timeValidationDialog.show();
        }
    }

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

        try {
            this.unbindService(orderOffersApplyServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            this.unbindService(orderOffersRemoveServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            this.unbindService(orderAvailabilityAsapServiceConnection);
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
