/*
 * Lets the user pick pickup or delivery and a time for a store, then either creates a new order,
 * patches the time and type of the current order, or rebuilds a past order by adding its items one
 * request at a time. Each server call goes through a bound local service that is bound lazily: the
 * calling method finds the service null, binds it, and the matching ServiceConnection calls the
 * same method again once connected. Results land in listener fields that write into the
 * OrderManager singleton and open the next screen or show an alert. A set of error flags records
 * which step failed, so the alert's RETRY button knows what to run again. The static
 * SELECTED_TAB_ID and the OrderManager state outlive this activity and are read again by later
 * instances.
 */
package com.ce.android.base.app.activity;

import static com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR;
import static com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType.EASY_ORDER;
import static com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR;
import static com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType.NO_INTERNET;
import static com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType.NO_ITEM_ERROR;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.OrderMethodPagerAdapter;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.order.AddOrderItem;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.order.ItemType;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderStatus;
import com.ce.sdk.domain.order.OrderSubItem;
import com.ce.sdk.domain.order.OrderUpdateItem;
import com.ce.sdk.domain.order.OrderUpdateRequest;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.CatalogRetrievalListener;
import com.ce.sdk.services.mobilelist.CatalogRetrievalService;
import com.ce.sdk.services.order.AddOrderItemListener;
import com.ce.sdk.services.order.AddOrderItemService;
import com.ce.sdk.services.order.CreateOrderService;
import com.ce.sdk.services.order.OrderCreationListener;
import com.ce.sdk.services.order.OrderLocationDetailListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.services.order.OrderUpdateListener;
import com.ce.sdk.services.order.OrderUpdateService;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so onTouch can take ACTION_DOWN events on the pickup and delivery
 * buttons; everything else about choosing a method happens through the pager fragments and
 * orderListener.
 */
public class OrdersTabActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Tab and pager position 0; removeTabView passes it straight to TabLayout.removeTabAt, so
     * pickup has to stay the first page.
     */
    public static final int TAB_ID_PICKUP = 0;

    /**
     * Tab and pager position 1; setOrderTypeTabText gives this position the delivery label.
     */
    public static final int TAB_ID_DELIVERY = 1;

    private static final String TAG = "OrdersTabActivity";

    /**
     * Doubles as the selectedFragment marker and as the orderType value written into an order
     * update patch.
     */
    private static final String SELECTED_TAB_DELIVERY = "DELIVERY";

    /**
     * Same double use as SELECTED_TAB_DELIVERY; it is also the initial selectedFragment.
     */
    private static final String SELECTED_TAB_PICKUP = "PICKUP";

    /**
     * Compared case-insensitively with the exception's error message in onOrderItemAddError; a
     * match leads to the no-item dialog.
     */
    private static final String ITEM_NOT_FOUND_KEY = "NOT_FOUND";

    /**
     * A match on this error message shows the server description and drops the whole reorder
     * queue.
     */
    private static final String ITEM_OUT_OF_STOCK_KEY = "MODIFIER_OUT_OF_STOCK";

    /**
     * Static, so the value survives across instances of this activity. Only the plain reorder
     * branch of onCreate sets it, and onBackPressed resets it to pickup. Any other start keeps
     * what an earlier instance left, and setupTabLayout selects that tab.
     */
    public static int SELECTED_TAB_ID = 0;

    /**
     * Sentinel that removeTabView ignores, so passing -1 leaves every tab in place.
     */
    private static final int TAB_ID_VIEW_ALL = -1;

    /**
     * Queue of add-item requests for a reorder. Only the head is ever sent, and it is removed only
     * after a successful response. Null means the queue has not been built yet, which lets
     * initializeReorderItems build it just once.
     */
    private List<AddOrderItemRequest> addOrderItemRequestList = null;

    private CreateOrderService createOrderService = null;

    private OrderMethodPagerAdapter orderPagerAdapter;

    /**
     * Holds either SELECTED_TAB_PICKUP or SELECTED_TAB_DELIVERY; selectTabView reads it to move
     * the pager.
     */
    private String selectedFragment = SELECTED_TAB_PICKUP;

    private ViewPager2 viewPager;

    private TabLayout tabLayout;

    private Address address;

    /**
     * True when the screen was opened to change the time of an existing order. In that case, menu
     * clicks patch the order through updateOrder instead of creating a new one.
     */
    private boolean isChangePickupTimeFlow = false;

    /**
     * False while a catalog request is in flight or when none could be sent; true after the latest
     * request returns, whether it succeeded or failed.
     */
    private boolean isCatalogLoadingDone = false;

    private CatalogRetrievalService catalogRetrievalService;

    private OrderUpdateService orderUpdateService = null;

    /**
     * Holds the last built patch so updateItemServiceConnection can send it once binding
     * completes.
     */
    private OrderUpdateRequest selectedUpdateRequest;

    /**
     * orderType, address and orderTime hold the last values passed to createAnOrder or
     * updateOrder. RETRY, the connection callbacks and the success listeners reuse them.
     */
    private Calendar orderTime = null;

    private OrdersBaseFragment.OrderType orderType;

    /**
     * Formatted fulfil time written by initializeOrderRequest; an empty string means no time was
     * chosen. isOrderTimeChecked compares against it, and the creation listener copies it into
     * OrderManager.
     */
    private String requestedFulFillTime = null;

    private OrderMode orderMode = OrderMode.NEW_ORDER;

    /**
     * The past order being repeated; set only in the plain reorder branch of onCreate and cleared
     * by clearReorderFlow.
     */
    private Order reorderItem = null;

    private Store orderStore;

    private OrderLocationService orderLocationService = null;

    /**
     * Error flags read by customAlertDialogListener on RETRY in a fixed order: create order, then
     * location detail, then add items. The first flag that is true decides which call runs again.
     */
    private boolean isOrderLocationDetailError = false;

    private boolean isCreateOrderError = false;

    private boolean isEasyOrderCreateError = false;

    private AddOrderItemService addOrderItemService = null;

    private boolean isAddOrderItemsError = false;

    /**
     * True when the intent carries only a location to start a fresh order from, rather than a full
     * past order to copy.
     */
    private boolean isReorderWithNewOrder = false;

    private String locationId;

    private boolean isEasyOrder;

    private PresetOrderConfig presetOrderConfig;

    /**
     * Set when the intent says the order hit a preparation error; the store then comes from
     * OrderManager instead of the intent, and the flag is passed on to the pager adapter.
     */
    private boolean isOrderPreparationErrorFlow = false;

    private UserManagementService userManagementService;

    // we will use this service to get currently activated location's catalog
    private final ServiceConnection catalogRetrievalServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Binding is started at the end of onCreate. If the store is already known by then,
            // the catalog is loaded here. Otherwise orderLocationDetailListener loads it when the
            // store arrives, and loadCatalogs does nothing while this service is still null.
            catalogRetrievalService = ((LocalBinder<CatalogRetrievalService>) service).getService();
            if (orderStore != null) {
                loadCatalogs(orderStore.getStoreId());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            catalogRetrievalService = null;
        }
    };

    /**
     * Receives the store for the reorder flows. On a non-null store it sets up the tabs in the
     * same order onCreate uses for a normal start: buttons first, then setupTabLayout, then the
     * catalog load. A null store is treated as an error so RETRY fetches it again.
     */
    private final OrderLocationDetailListener orderLocationDetailListener = new OrderLocationDetailListener() {
        @Override
        public void onOrderLocationDetailSuccess(Store store) {
            stopProgressDialogOrderTab();
            isOrderLocationDetailError = false;
            if (store != null) {
                orderStore = store;
                initializeOrderButtons();
                setupTabLayout();
            } else {
                isOrderLocationDetailError = true;
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                        GENERIC_ERROR, null);
            }

            if (store != null) {
                loadCatalogs(store.getStoreId());
            }
        }

        @Override
        public void onOrderLocationDetailError(IncentivioException incentivioException) {
            isOrderLocationDetailError = true;
            // Uses the server's error description when it is non-empty; otherwise it falls back to
            // the generic error text. The flag set above lets RETRY call getOrderLocationDetail
            // again.
            if (incentivioException.getErrorDescription(getApplicationContext()) != null
                    && !incentivioException.getErrorDescription(getApplicationContext()).equals(""))
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                        CUSTOM_ERROR, incentivioException.getErrorDescription(getApplicationContext()));
            else
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                        GENERIC_ERROR, null);
        }
    };

    private final ServiceConnection orderLocationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // After binding, getOrderLocationDetail runs again; this time it finds the service and
            // sends the request instead of binding.
            orderLocationService = ((LocalBinder<OrderLocationService>) service).getService();
            if (orderLocationService != null) {
                orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
                getOrderLocationDetail();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            createOrderService = null;
        }
    };

    /**
     * Handles one add-item response at a time. Each success replaces the cart items, total and
     * counts in OrderManager with the server's copy, drops the queue head, and sends the next
     * item. For example, a three-item reorder makes three calls and opens the menu after the
     * third. A null response stops the chain with a generic error.
     */
    private final AddOrderItemListener addOrderItemListener = new AddOrderItemListener() {
        @Override
        public void onOrderItemAddSuccess(AddOrderItemResponse addOrderItemResponse) {
            isAddOrderItemsError = false;
            if (addOrderItemResponse != null) {
                OrderManager.getOrderManagerInstance().setOrderItems(addOrderItemResponse.getOrderItems());
                OrderManager.getOrderManagerInstance().setOrderTotal(addOrderItemResponse.getOrderTotal());
                OrderManager.getOrderManagerInstance().setItemsCountDetails(addOrderItemResponse.getItemsCountDetails());

                // The head is removed only here, after success, so a failed item stays at index 0
                // and RETRY sends that same item again.
                addOrderItemRequestList.remove(0);
                if (addOrderItemRequestList.size() > 0)
                    addReorderItems();
                else {
                    stopProgressDialogOrderTab();
                    openMenuGroupListActivity(true);
                }
            } else {
                stopProgressDialogOrderTab();
                isAddOrderItemsError = true;
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                        GENERIC_ERROR, null);
            }
        }

        @Override
        public void onOrderItemAddError(IncentivioException incentivioException) {
            // The error flag lets RETRY on the generic dialog resume from the failed item.
            stopProgressDialogOrderTab();
            isAddOrderItemsError = true;

            if (incentivioException.getErrorMessage().equalsIgnoreCase(ITEM_NOT_FOUND_KEY)) {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                        NO_ITEM_ERROR, getResources().getString(R.string.item_not_available_message));
            } else if (incentivioException.getErrorMessage().equalsIgnoreCase(ITEM_OUT_OF_STOCK_KEY)) {
                // An out-of-stock modifier gets the server's description in a dialog with no
                // listener. The reorder queue is then cleared, so a later menu click starts over
                // in new-order mode.
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                        CUSTOM_ERROR, incentivioException.getErrorDescription());
                clearReorderFlow();
            } else {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                        GENERIC_ERROR, null);
            }
        }
    };

    private final ServiceConnection addOrderItemServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Once bound, the queue is sent through addReorderItems, which now finds the service
            // non-null.
            addOrderItemService = ((LocalBinder<AddOrderItemService>) service).getService();
            if (addOrderItemService != null) {
                addOrderItemService.setAddOrderItemListener(addOrderItemListener);
                addReorderItems();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            addOrderItemService = null;
        }
    };

    /**
     * NEW_ORDER opens the menu right after an order is created; RE_ORDER first copies the past
     * order's items into the new order.
     */
    private enum OrderMode {
        NEW_ORDER,
        RE_ORDER
    }

    /**
     * On a successful time or type patch, the new type and time go into OrderManager. A null
     * address means the update was for pickup, so the time is stored as the pickup time and the
     * delivery time is cleared, or the reverse for delivery. The activity then finishes with
     * RESULT_OK.
     */
    private final OrderUpdateListener orderUpdateListener = new OrderUpdateListener() {
        @Override
        public void onOrderUpdateSuccess() {
            stopProgressDialogOrderTab();
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);

            OrderManager.getOrderManagerInstance().setOrderType(orderType);
            if (address == null) {
                OrderManager.getOrderManagerInstance().setPickupTime(orderTime);
                OrderManager.getOrderManagerInstance().setDeliveryTime(null);
            } else {
                OrderManager.getOrderManagerInstance().setDeliveryTime(orderTime);
                OrderManager.getOrderManagerInstance().setPickupTime(null);
            }

            finish();
        }

        @Override
        public void onOrderUpdateError(IncentivioException incentivioException) {
            stopProgressDialogOrderTab();
            if (incentivioException.getErrorDescription(getApplicationContext()) != null
                    && !incentivioException.getErrorDescription(getApplicationContext()).equals("")) {
                // Preparation errors get orderPrepErrorAlertDialogListener, which can send an easy
                // order back to its code screen. Other described errors get the normal listener.
                if (CommonUtils.isOrderPreparationError(incentivioException))
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), orderPrepErrorAlertDialogListener,
                            CUSTOM_ERROR, incentivioException.getErrorDescription(getApplicationContext()));
                else
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                            CUSTOM_ERROR, incentivioException.getErrorDescription(getApplicationContext()));
            } else
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                        GENERIC_ERROR, null);
            // The toast appears in addition to whichever dialog was shown above.
            Toast.makeText(OrdersTabActivity.this, "Order update error",
                    Toast.LENGTH_SHORT).show();
        }
    };

    private final ServiceConnection updateItemServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            orderUpdateService = ((LocalBinder<OrderUpdateService>) service).getService();
            if (orderUpdateService != null) {
                orderUpdateService.setOrderUpdateListener(orderUpdateListener);
                // The patch built by updateOrder is held in selectedUpdateRequest, because the
                // binding that completes here was started from inside that call.
                updateOderTime(selectedUpdateRequest, OrderManager.getOrderManagerInstance().getOrderID());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            orderUpdateService = null;
        }
    };

    /**
     * Only OK on a CUSTOM_ERROR dialog does anything. If the preset order has a fixed date (TODAY
     * or FIXED) and a FIXED time, the user cannot pick another slot here. The code screen is
     * therefore reopened with CLEAR_TOP, and this activity finishes.
     */
    private final CustomAlertDialogListener orderPrepErrorAlertDialogListener =
            new CustomAlertDialogListener() {
                @Override
                public void onCustomAlertDialogClicked(ButtonEvent btnEvent,
                                                       CustomAlertDialogType type) {
                    if (type == CUSTOM_ERROR) {
                        switch (btnEvent) {
                            case OK:
                                if (presetOrderConfig != null
                                        && (presetOrderConfig.getDateSelectionMode().equals("TODAY")
                                        || presetOrderConfig.getDateSelectionMode().equals("FIXED"))
                                        && presetOrderConfig.getTimeSelectionMode().equals("FIXED")) {
                                    Intent easyOrderIntent = new Intent(OrdersTabActivity.this,
                                            EasyCodeActivity.class);
                                    easyOrderIntent.addFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(easyOrderIntent);
                                    finish();
                                } else
                                    // Do nothing
                                    break;
                            default:
                                // Do nothing
                        }
                    } else {
                        // Do nothing
                    }
                }
            };

    private final CustomAlertDialogListener easyOrderErrorAlertDialogListener =
            (btnEvent, type) -> {
                switch (type) {
                    case CUSTOM_ERROR:
                        switch (btnEvent) {
                            case OK:
                                Log.d(TAG, "Custom Alert Dialog dismissed.");
                                break;
                            default:
                                break;
                        }
                        break;
                    case EASY_ORDER:
                        switch (btnEvent) {
                            case DISMISS:
                                if (isEasyOrderCreateError)
                                    convertEasyOrderToOrder();
                                else {
                                    // Do nothing
                                }
                                break;
                            default:
                                // Do nothing
                        }
                        break;
                    default:
                        // Do nothing
                }
            };

    /**
     * Called once the server returns a new order. The order id, type, store, address, easy-order
     * settings and delivery position are saved into OrderManager. Then the menu opens for a new
     * order, or the past order's items start being copied in for a reorder.
     */
    private final OrderCreationListener orderCreationListener = new OrderCreationListener() {
        @Override
        public void onOrderCreationSuccess(CreateOrderResponse orderResponse) {
            stopProgressDialogOrderTab();
            if (orderResponse != null && orderResponse.getOrderId() != null) {
                isCreateOrderError = false;
                OrderManager.getOrderManagerInstance().setOrderID(orderResponse.getOrderId());
                OrderManager.getOrderManagerInstance().setOrderType(orderType);
                OrderManager.getOrderManagerInstance().setSelectedStore(orderStore);
                OrderManager.getOrderManagerInstance().setAddress(address);
                if (isEasyOrder) {
                    // Assumes presetOrderConfig is non-null whenever isEasyOrder is true. A fixed
                    // preset slot is stored as is; any other mode keeps the string that
                    // initializeOrderRequest wrote into requestedFulFillTime.
                    if ((presetOrderConfig.getDateSelectionMode().equals("TODAY")
                            || presetOrderConfig.getDateSelectionMode().equals("FIXED"))
                            && presetOrderConfig.getTimeSelectionMode().equals("FIXED")) {
                        OrderManager.getOrderManagerInstance().setRequestedFulFillTime(
                                presetOrderConfig.getRequestedFulfillTime());
                    } else {
                        OrderManager.getOrderManagerInstance().setRequestedFulFillTime(
                                requestedFulFillTime);
                    }
                } else
                    OrderManager.getOrderManagerInstance().setRequestedFulFillTime(
                            requestedFulFillTime);
                // Reads the order type that was just stored above to decide whether orderTime is a
                // delivery time or a pickup time.
                if (OrderManager.getOrderManagerInstance().getOrderType() ==
                        OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY)
                    OrderManager.getOrderManagerInstance().setDeliveryTime(orderTime);
                else
                    OrderManager.getOrderManagerInstance().setPickupTime(orderTime);

                OrderManager.getOrderManagerInstance().setEasyOrder(isEasyOrder);

                OrderManager.getOrderManagerInstance().setPresetOrderConfig(presetOrderConfig);
                OrderManager.getOrderManagerInstance().setDeliveryLatLng(IncentivioAplication.getIncentivioAplicationInstance().getDeliveryLatLng());

                if (orderMode == OrderMode.NEW_ORDER)
                    openMenuGroupListActivity(true);
                else
                    initializeReorderItems();

                // Logs the creation with a "Delivery" or "Pickup" label through the brand's event
                // manager, only when the brand enables it.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()){
                    String purchaseType = OrderManager.getOrderManagerInstance().getOrderType() ==
                            OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY ? "Delivery"
                            : "Pickup";
                    FacebookEventManager.getInstance().logOrderCreation(OrdersTabActivity.this,
                            purchaseType, OrderManager.getOrderManagerInstance().getOrderID());
                }

            } else {
                // A null response or a missing order id counts as a failed creation, so RETRY on
                // the generic dialog creates the order again.
                isCreateOrderError = true;
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                        GENERIC_ERROR, null);
            }
        }

        @Override
        public void onOrderCreationError(IncentivioException e) {
            stopProgressDialogOrderTab();
            isCreateOrderError = true;
            // An easy order rejected with PRESETORDER_CONFIG_MISMATCH sets isEasyOrderCreateError,
            // so dismissing the dialog runs convertEasyOrderToOrder. Preparation errors go to the
            // preset-aware listener, and anything else shows the generic error.
            if (isEasyOrder
                    && e.getErrorMessage().equals("PRESETORDER_CONFIG_MISMATCH")) {
                isEasyOrderCreateError = true;
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), easyOrderErrorAlertDialogListener,
                        EASY_ORDER, e.getErrorDescription(OrdersTabActivity.this));
            } else if (CommonUtils.isOrderPreparationError(e))
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), orderPrepErrorAlertDialogListener,
                        CUSTOM_ERROR, e.getErrorDescription(OrdersTabActivity.this));
            else
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                        GENERIC_ERROR, null);
        }
    };

    private final ServiceConnection createOrderServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            createOrderService = ((LocalBinder<CreateOrderService>) service).getService();
            if (createOrderService != null) {
                createOrderService.setOrderCreationListener(orderCreationListener);
                // Uses the values createAnOrder stored in the fields before it started binding, so
                // the request matches what the user chose.
                createAnOrder(orderType, address, orderTime);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            createOrderService = null;
        }
    };

    /**
     * NO_ITEM_ERROR dialogs either go back or go back and then open the stores tab. For every
     * other dialog type, RETRY reruns the failed step chosen by the error flags, and DISMISS or OK
     * close the progress dialog and leave the screen.
     */
    private final CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(ButtonEvent btnEvent, CustomAlertDialogType type) {
            if (type == NO_ITEM_ERROR) {
                switch (btnEvent) {
                    case DISMISS:
                        stopProgressDialogOrderTab();
                        onBackPressed();
                        break;
                    case SHOW_LOCATIONS:
                        stopProgressDialogOrderTab();
                        onBackPressed();
                        OrdersTabActivity.this.startActivity(new Intent(OrdersTabActivity.this,
                                FragmentHostActivity.class).putExtra("bottom_tab_navigation_fragment",
                                "StoresTabFragment").putExtra("coming_from_menu_drawer", true));
                        break;
                    default:
                        break;
                }
            } else {
                switch (btnEvent) {
                    case RETRY:
                        // Flags are checked in a fixed order. If more than one is true, only the
                        // first in this chain is retried.
                        if (isCreateOrderError)
                            createAnOrder(orderType, address, orderTime);
                        else if (isOrderLocationDetailError)
                            getOrderLocationDetail();
                        else if (isAddOrderItemsError)
                            addReorderItems();
                        break;
                    case DISMISS:
                    case OK:
                        stopProgressDialogOrderTab();
                        onBackPressed();
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Callbacks from the pager fragments; browsing opens the menu without ordering ability, and
     * continuing either reuses the current order, patches it, or creates a new one.
     */
    public OrdersBaseFragment.OrdersFragmentListener orderListener = new OrdersBaseFragment.OrdersFragmentListener() {
        @Override
        public void onBrowseMenuClicked() {
            openMenuGroupListActivity(false);
        }

        @Override
        public void onOrderMenuClicked(OrdersBaseFragment.OrderType orderType, Address address, Calendar orderTime) {
            // The first branch is taken only when the open order in OrderManager has the same
            // type, has an id, is for this store and has the same time. In new-order mode it still
            // calls createAnOrder; in reorder mode it skips creation and adds the items to that
            // existing order. orderStore must be non-null here.
            if (orderType == OrderManager.getOrderManagerInstance().getOrderType()
                    && OrderManager.getOrderManagerInstance().hasOrderID()
                    && OrderManager.getOrderManagerInstance().getSelectedStore() != null
                    && OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId().equals(orderStore.getStoreId())
                    && isOrderTimeChecked(orderTime)) {
                if (orderMode == OrderMode.NEW_ORDER) {
                    createAnOrder(orderType, address, orderTime);
                } else {
                    initializeReorderItems();
                }
            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup()
                    && isChangePickupTimeFlow || isChangePickupTimeFlow) {
                updateOrder(orderType, address, orderTime);
            } else {
                createAnOrder(orderType, address, orderTime);
            }
        }

        @Override
        public void onEasyOrderContinue(OrdersBaseFragment.OrderType orderType, Address address, Calendar date) {
            // Easy orders skip the same-order check: in the change-time flow they patch the order,
            // and otherwise they always create one.
            if (isChangePickupTimeFlow)
                updateOrder(orderType, address, date);
            else
                createAnOrder(orderType, address, date);
        }
    };

    /**
     * With items in the cart, the user is asked before the order is dropped. An empty cart clears
     * OrderManager and opens the stores tab with CLEAR_TOP, NEW_TASK and NO_HISTORY.
     */
    public void openStoreTabView(Activity activity) {
        if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0)
            showLocationChangeAlert();
        else {
            OrderManager.getOrderManagerInstance().clearInstance();
            Intent intent = new Intent(activity, FragmentHostActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("bottom_tab_navigation_fragment", "StoresTabFragment");
            intent.putExtra("coming_from_menu_drawer", true);
            startActivity(intent);
        }
    }

    /**
     * Turns a rejected easy order into a plain one. The order is rebuilt from the last type,
     * address and time with its restriction and preset id removed. This activity is then
     * relaunched as a reorder-with-new-order, from which onCreate reads only the location id.
     * OrderManager is cleared and reset to the brand's default order method before the restart.
     */
    private void convertEasyOrderToOrder() {
        Intent convertEasyOrderIntent = new Intent(OrdersTabActivity.this, OrdersTabActivity.class);
        Bundle convertOrderBundle = new Bundle();
        // initializeOrderRequest also overwrites requestedFulFillTime as a side effect.
        Order orderData = initializeOrderRequest(orderType, address, orderTime);
        orderData.setRestrictedOrder(false);
        orderData.setPresetOrderId(null);
        convertOrderBundle.putBoolean(
                "intent_extra_store_is_reorder", true);
        convertOrderBundle.putParcelable(
                "intent_extra_store_reorder_item", orderData);
        convertOrderBundle.putBoolean(
                "intent_extra_store_is_reorder_with_new_order", true);
        convertEasyOrderIntent.putExtras(convertOrderBundle);
        OrderManager.getOrderManagerInstance().clearInstance();
        OrderManager.getOrderManagerInstance().setOrderType(
                IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                        .getDefaultOrderMethod());
        startActivity(convertEasyOrderIntent);
        finish();
    }

    /**
     * Builds a patch of REPLACE operations for the current order. It always sends fulfillTime and
     * orderType, and adds deliveryInfo for delivery. It then sends the patch through
     * updateOderTime, and the update listener applies the result to OrderManager.
     */
    private void updateOrder(OrdersBaseFragment.OrderType orderType, Address address, Calendar orderTime) {
        OrderUpdateRequest orderUpdateRequest = new OrderUpdateRequest();
        List<OrderUpdateItem> orderUpdateItemList = new ArrayList<>();
        // The pattern has no zone, so the device's default time zone applies. Locale.US keeps the
        // digits ASCII. A Calendar at 14:30 formats to a string ending in T14:30:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        if (isEasyOrder) {
            // An easy order takes its time from the preset first. ASAP sends an empty time, and a
            // fixed date with a fixed time sends the preset's slot. Only the remaining modes use
            // the chosen time, which is also copied into OrderManager.
            if (presetOrderConfig.getTimeSelectionMode().equals("ASAP")) {
                orderUpdateItemList.add(createUpdateOrderObject(
                        "REPLACE", "fulfillTime", ""));
            } else if ((presetOrderConfig.getDateSelectionMode().equals("TODAY")
                    || presetOrderConfig.getDateSelectionMode().equals("FIXED"))
                    && presetOrderConfig.getTimeSelectionMode().equals("FIXED")) {
                orderUpdateItemList.add(createUpdateOrderObject(
                        "REPLACE", "fulfillTime",
                        presetOrderConfig.getRequestedFulfillTime()));
            } else {
                if (orderTime != null) {
                    String time = sdf.format(orderTime.getTime());
                    orderUpdateItemList.add(createUpdateOrderObject(
                            "REPLACE", "fulfillTime", time));
                    OrderManager.getOrderManagerInstance().setRequestedFulFillTime(time);
                } else {
                    orderUpdateItemList.add(createUpdateOrderObject(
                            "REPLACE", "fulfillTime", ""));
                    OrderManager.getOrderManagerInstance().setRequestedFulFillTime(null);
                }
            }
        } else {
            // A non-easy order sends the chosen time, or an empty string when none was chosen,
            // which is what formatOrderTime also produces for null.
            if (orderTime != null) {
                String time = sdf.format(orderTime.getTime());
                orderUpdateItemList.add(createUpdateOrderObject(
                        "REPLACE", "fulfillTime", time));
            } else {
                orderUpdateItemList.add(createUpdateOrderObject(
                        "REPLACE", "fulfillTime", ""));
            }
        }

        // A null address is the signal for pickup here and in the update listener, so delivery
        // must always pass an address.
        if (address == null) {
            orderUpdateItemList.add(createUpdateOrderObject("REPLACE",
                    "orderType", SELECTED_TAB_PICKUP));

        } else {
            // The deliveryInfo value is a JSON string holding a nested deliveryAddress object.
            // JSONObject.put with a null value removes the key, so empty address fields are left
            // out.
            JSONObject deliveryInfoObject = new JSONObject();
            JSONObject deliveryAddressObject = new JSONObject();
            try {
                deliveryAddressObject.put("street1", address.getStreet1());
                deliveryAddressObject.put("street2", address.getStreet2());
                deliveryAddressObject.put("city", address.getCity());
                deliveryAddressObject.put("postalCode", address.getPostalCode());
                deliveryAddressObject.put("country", address.getCountry());
                deliveryAddressObject.put("state", address.getState());
                deliveryAddressObject.put("lat", address.getLat());
                deliveryAddressObject.put("lon", address.getLon());
                deliveryAddressObject.put("aptSuite", address.getAptSuite());
                deliveryInfoObject.put("deliveryAddress", deliveryAddressObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String deliveryInfoJsonData = deliveryInfoObject.toString();
            orderUpdateItemList.add(createUpdateOrderObject("REPLACE",
                    "orderType", SELECTED_TAB_DELIVERY));
            orderUpdateItemList.add(createUpdateOrderObject("REPLACE",
                    "deliveryInfo", deliveryInfoJsonData));

        }

        orderUpdateRequest.setOrderUpdateItems(orderUpdateItemList);
        // The patch and the chosen values are stored before sending. The connection callback needs
        // the patch if binding is still pending, and the success listener needs the address and
        // time.
        selectedUpdateRequest = orderUpdateRequest;
        this.orderType = orderType;
        this.address = address;
        this.orderTime = orderTime;
        updateOderTime(orderUpdateRequest, OrderManager.getOrderManagerInstance().getOrderID());
    }

    /**
     * Builds one patch entry where op is the operation, path the order field, and value the new
     * value as a string.
     */
    private OrderUpdateItem createUpdateOrderObject(String operation, String key, String updateObject) {
        OrderUpdateItem orderUpdateOrderObject = new OrderUpdateItem();
        orderUpdateOrderObject.setOp(operation);
        orderUpdateOrderObject.setPath(key);
        orderUpdateOrderObject.setValue(updateObject);
        return orderUpdateOrderObject;
    }

    /**
     * Resets the done flag and starts a catalog fetch for the store. When offline or not yet
     * bound, no request is sent and the flag stays false. The listener ignores the catalog itself
     * and only marks completion and closes the progress dialog.
     */
    private void loadCatalogs(String locationId) {
        isCatalogLoadingDone = false;
        if (CommonUtils.isConnectionAvailable(getApplication())) {
            if (catalogRetrievalService != null) {
                catalogRetrievalService
                        .setCatalogRetrievalListener(new CatalogRetrievalListener() {
                            @Override
                            public void onSuccess(CatalogResponse[] catalogResponse) {
                                isCatalogLoadingDone = true;
                                stopProgressDialogOrderTab();
                            }

                            @Override
                            public void onError(IncentivioException incentivioException) {
                                isCatalogLoadingDone = true;
                                stopProgressDialogOrderTab();
                            }
                        });
                catalogRetrievalService.loadCatalog(locationId);
            }
        }
    }

    /**
     * True once the latest catalog request has returned, whether or not it succeeded.
     */
    public boolean isCatalogLoadingDone() {
        return isCatalogLoadingDone;
    }

    /**
     * Only the CANCEL button of the CHANGE_STORE dialog acts: it drops the current order and opens
     * the stores tab. Every other button leaves the order as it is.
     */
    private void showLocationChangeAlert() {
        CommonUtils.displayAlertDialog(getSupportFragmentManager(), (btnEvent,
                                                                     type) -> {
            if (type.equals(CustomAlertDialogType.CHANGE_STORE)) {
                switch (btnEvent) {
                    case CANCEL:
                        OrderManager.getOrderManagerInstance().clearInstance();
                        Intent intent = new Intent(OrdersTabActivity.this, FragmentHostActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.putExtra("bottom_tab_navigation_fragment", "StoresTabFragment");
                        startActivity(intent);
                        break;
                }
            }
        }, CustomAlertDialogType.CHANGE_STORE, null, false);
    }

    /**
     * Prefers the title of the first display-info entry and falls back to the store's own title;
     * orderStore must be non-null.
     */
    public String getStoreTitle() {
        if (orderStore.getDisplayInfo() != null && !orderStore.getDisplayInfo().isEmpty())
            return orderStore.getDisplayInfo().get(0).getTitle();
        else
            return orderStore.getTitle();
    }

    /**
     * Returns an image URI only when the first display-info entry has a non-empty small image;
     * otherwise null.
     */
    public String getStoreImage() {
        if (orderStore.getDisplayInfo() != null && orderStore.getDisplayInfo().size() > 0
                && orderStore.getDisplayInfo().get(0) != null
                && orderStore.getDisplayInfo().get(0).getSmallImage() != null &&
                !orderStore.getDisplayInfo().get(0).getSmallImage().equals("")) {
            return CommonUtils.generateImageUri(orderStore.getDisplayInfo().get(0).getSmallImage());
        }
        return null;
    }

    /**
     * Decides whether the chosen time matches the open order's time. A null time matches only a
     * stored empty string, as in ASAP with ASAP. Otherwise the stored string is parsed and
     * compared with Calendar.equals, which compares milliseconds and calendar settings. The parsed
     * time has zero milliseconds, so orderTime must too. If nothing is stored or parsing fails,
     * the comparison is against the current time.
     */
    private boolean isOrderTimeChecked(Calendar orderTime) {
        if (orderTime == null && requestedFulFillTime != null && requestedFulFillTime.equals(""))
            return true;
        else if (orderTime != null) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            try {
                if (requestedFulFillTime != null) {
                    Date date = formatter.parse(requestedFulFillTime);
                    calendar.setTime(Objects.requireNonNull(date));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return orderTime.equals(calendar);
        } else
            return false;
    }

    /**
     * Returns to new-order mode and drops the queue and past order, so the next creation opens the
     * menu directly.
     */
    private void clearReorderFlow() {
        addOrderItemRequestList = null;
        reorderItem = null;
        orderMode = OrderMode.NEW_ORDER;
    }

    /**
     * Recursively converts an option tree into add-item options. An option with two nested choices
     * becomes two AddOrderItems, each carrying its own nested list only when it has one. No
     * options gives an empty list, and every option needs a non-null group.
     */
    private List<AddOrderItem> getSubItemOptions(OrderSubItem subItemOption) {
        List<AddOrderItem> options = new ArrayList<>();
        if (subItemOption.getOptions() != null) {
            for (OrderSubItem item : subItemOption.getOptions()) {
                AddOrderItem addOrderItem = new AddOrderItem();
                addOrderItem.setItemId(item.getItemId());
                addOrderItem.setGroupId(item.getGroup().getGroupId());
                addOrderItem.setQuantity(item.getQuantity());
                if (item.getOptions() != null && item.getOptions().size() > 0)
                    addOrderItem.setOptions(getSubItemOptions(item));
                options.add(addOrderItem);
            }
        }

        return options;
    }

    /**
     * Builds the add-item queue from the past order only on the first call. A later call, such as
     * after a menu click, resumes with whatever items are still queued. Either way it then sends
     * the head.
     */
    private void initializeReorderItems() {
        if (addOrderItemRequestList == null) {
            addOrderItemRequestList = new ArrayList<>();
            for (OrderItem orderItem : reorderItem.getOrderItems()) {
                AddOrderItemRequest addOrderItemRequest = new AddOrderItemRequest();
                addOrderItemRequest.setItemType(ItemType.ITEM);
                addOrderItemRequest.setItemId(orderItem.getItemId());
                addOrderItemRequest.setGroupId(orderItem.getGroup().getGroupId());
                addOrderItemRequest.setQuantity(orderItem.getQuantity());
                addOrderItemRequest.setOrderItemId(orderItem.getOrderItemId());
                addOrderItemRequest.setSku(orderItem.getSku());
                addOrderItemRequest.setUpc(orderItem.getUpc());
                addOrderItemRequest.setCatalogId(orderItem.getCatalogId());
                addOrderItemRequest.setBrandId(orderItem.getBrandId());

                if (orderItem.getOptions() != null) {
                    List<AddOrderItem> addOrderItemsList = new ArrayList<>();
                    for (OrderSubItem subItemOption : orderItem.getOptions()) {
                        AddOrderItem addOrderItem = new AddOrderItem();
                        addOrderItem.setItemId(subItemOption.getItemId());
                        addOrderItem.setGroupId(subItemOption.getGroup().getGroupId());
                        addOrderItem.setQuantity(subItemOption.getQuantity());

                        // Options are attached only when the nested list is non-empty, so leaf
                        // options carry no empty list.
                        if (getSubItemOptions(subItemOption).size() > 0)
                            addOrderItem.setOptions(getSubItemOptions(subItemOption));
                        addOrderItemsList.add(addOrderItem);
                    }
                    addOrderItemRequest.setOptions(addOrderItemsList);
                }

                addOrderItemRequest.setItemInstructions(orderItem.getItemInstructions() != null ?
                        orderItem.getItemInstructions() : "");

                // The recommendation status set here is replaced with "PRE" in addReorderItems
                // before each request goes out.
                Map<String, String> additionalAttributes = new HashMap<>(0);
                additionalAttributes.put("recommendation_status", CommonUtils
                        .getRecommendationStatus(orderItem.getItemId()));
                addOrderItemRequest.setAdditionalAttributes(additionalAttributes);
                addOrderItemRequestList.add(addOrderItemRequest);
            }
        }
        addReorderItems();
    }

    /**
     * Sends only the queue head and relies on the listener to chain the rest, so the queue must be
     * non-empty. The progress dialog is shown after the call returns. While the service is unbound
     * it binds instead, and the connection callback calls back here. Being offline sets the error
     * flag so RETRY can resume.
     */
    private void addReorderItems() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (addOrderItemService != null) {
                try {
                    addOrderItemService.setAddOrderItemListener(addOrderItemListener);
                    String orderId = OrderManager.getOrderManagerInstance().getOrderID();
                    AddOrderItemRequest addOrderItemRequest = addOrderItemRequestList.get(0);
                    Map<String, String> additionalAttributes = new HashMap<>(0);
                    additionalAttributes.put("recommendation_status", "PRE");
                    addOrderItemRequest.setAdditionalAttributes(additionalAttributes);
                    addOrderItemService.addOrderItem(orderId, addOrderItemRequest);
                    showProgressDialogOrderTab(getString(R.string.prog_title_add_reorder_items));
                } catch (IncentivioException exception) {
                    isAddOrderItemsError = true;
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                            GENERIC_ERROR, null);
                }
            } else {
                bindService(new Intent(this, AddOrderItemService.class),
                        addOrderItemServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            isAddOrderItemsError = true;
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                    NO_INTERNET, null);
        }
    }

    /**
     * Opens the menu screen with the store and flags. The reorder flag and gratuity are put into
     * the bundle before clearReorderFlow resets orderMode and reorderItem, so the menu still sees
     * the reorder. Default-pickup brands also finish this screen.
     */
    private void openMenuGroupListActivity(boolean hasOrderCapability) {
        Intent i = new Intent(this, GroupListingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_extra_store_has_order_capability", hasOrderCapability);
        bundle.putBoolean("intent_extra_store_is_reorder", orderMode == OrderMode.RE_ORDER);
        if (reorderItem != null)
            bundle.putInt("gratuity_key", reorderItem.getOrderTotal().getGratuity());
        bundle.putParcelable("location.store", orderStore);
        bundle.putBoolean("came.from.order.method", true);
        i.putExtras(bundle);
        startActivity(i);
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup())
            finish();
        if (orderMode == OrderMode.RE_ORDER)
            clearReorderFlow();
    }

    /**
     * Saves the arguments first, so RETRY, the connection callback and the creation listener all
     * use the same values. The progress dialog is opened before the request, and the listener
     * closes it.
     */
    private void createAnOrder(OrdersBaseFragment.OrderType orderType, Address address, Calendar orderTime) {
        this.orderType = orderType;
        this.address = address;
        this.orderTime = orderTime;
        if (CommonUtils.isConnectionAvailable(this)) {
            if (createOrderService != null) {
                try {
                    showProgressDialogOrderTab(getString(R.string.prog_title_create_order));
                    createOrderService.setOrderCreationListener(orderCreationListener);
                    createOrderService.createOrder(initializeOrderRequest(orderType, address, orderTime));
                } catch (IncentivioException exception) {
                    isCreateOrderError = true;
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                            GENERIC_ERROR, null);
                }
            } else {
                bindService(new Intent(this, CreateOrderService.class), createOrderServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            isCreateOrderError = true;
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                    NO_INTERNET, null);
        }
    }

    /**
     * Does not call super. Brands with a configurable store return to MainActivity with CLEAR_TOP
     * and SINGLE_TOP. In every case the saved tab resets to pickup for the next instance.
     */
    @Override
    public void onBackPressed() {
        if (IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().isConfigurableStoreAvailable()) {

            Intent intent = new Intent(OrdersTabActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        SELECTED_TAB_ID = TAB_ID_PICKUP;
        finish();
    }

    /**
     * A plain reorder asks for the past order's location, and a reorder-with-new-order asks for
     * locationId from the intent. reorderItem must be set in the first case. When unbound it
     * binds, and the connection callback calls back here.
     */
    private void getOrderLocationDetail() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (orderLocationService != null) {
                try {
                    orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
                    if (!isReorderWithNewOrder)
                        orderLocationService.getOrderLocationsDetail(reorderItem.getLocationId());
                    else {
                        orderLocationService.getOrderLocationsDetail(locationId);
                    }
                    showProgressDialogOrderTab(getString(R.string.prog_title_get_order_locations));
                } catch (IncentivioException exception) {
                    isOrderLocationDetailError = true;
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                            GENERIC_ERROR, null);
                }
            } else {
                bindService(new Intent(this, OrderLocationService.class),
                        orderLocationServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            isOrderLocationDetailError = true;
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                    NO_INTERNET, null);
        }
    }

    /**
     * Removes the tab for an order type the store does not accept. When both are accepted, it
     * selects the tab matching OrderManager's current type, falling back to delivery when the type
     * is unset. Default-pickup brands outside the change-time flow follow the brand's order method
     * instead. Without a store, pickup is selected.
     */
    private void initializeOrderButtons() {
        if (orderStore != null) {
            if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup()) {
                if (orderStore.isDeliveryOrdersAccepted()
                        && !orderStore.isPickupOrdersAccepted()) {
                    removeTabView(TAB_ID_PICKUP);
                } else if (!orderStore.isDeliveryOrdersAccepted()
                        && orderStore.isPickupOrdersAccepted()) {
                    removeTabView(TAB_ID_DELIVERY);
                } else {
                    if (OrderManager.getOrderManagerInstance() != null
                            && OrderManager.getOrderManagerInstance().getOrderType() != null
                            && OrderManager.getOrderManagerInstance().getOrderType().
                            equals(OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP)) {
                        selectedFragment = SELECTED_TAB_PICKUP;
                    } else {
                        selectedFragment = SELECTED_TAB_DELIVERY;
                    }
                    selectTabView();
                }
            } else if (!isChangePickupTimeFlow) {
                if (IncentivioAplication.getIncentivioAplicationInstance()
                        .getBrand().getOrderMethod() == IBrandProperties.OrderMethod.PICKUP) {
                    removeTabView(TAB_ID_DELIVERY);
                } else if (IncentivioAplication.getIncentivioAplicationInstance()
                        .getBrand().getOrderMethod() == IBrandProperties.OrderMethod.DELIVERY) {
                    removeTabView(TAB_ID_PICKUP);
                }
            } else {
                if (orderStore.isDeliveryOrdersAccepted()
                        && !orderStore.isPickupOrdersAccepted()) {
                    removeTabView(TAB_ID_PICKUP);
                } else if (!orderStore.isDeliveryOrdersAccepted()
                        && orderStore.isPickupOrdersAccepted()) {
                    removeTabView(TAB_ID_DELIVERY);
                } else {
                    if (OrderManager.getOrderManagerInstance() != null
                            && OrderManager.getOrderManagerInstance().getOrderType() != null
                            && OrderManager.getOrderManagerInstance().getOrderType().
                            equals(OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP)) {
                        selectedFragment = SELECTED_TAB_PICKUP;
                    } else {
                        selectedFragment = SELECTED_TAB_DELIVERY;
                    }
                    selectTabView();
                }
            }
        } else {
            selectedFragment = SELECTED_TAB_PICKUP;
            selectTabView();
        }
    }

    /**
     * The local presetOrderConfig is read again from the intent and hides the field. With no
     * preset type, tabs follow what the store accepts and default to pickup. Otherwise the
     * preset's type string is compared with OrderType.toString to keep only that tab.
     */
    private void initEasyOrderButtons() {
        PresetOrderConfig presetOrderConfig =
                getIntent().getParcelableExtra("easy_order_key");
        if (presetOrderConfig != null && orderStore != null) {
            if (presetOrderConfig.getOrderType() == null) {
                if (orderStore.isDeliveryOrdersAccepted()
                        && !orderStore.isPickupOrdersAccepted()) {
                    removeTabView(TAB_ID_PICKUP);
                } else if (!orderStore.isDeliveryOrdersAccepted()
                        && orderStore.isPickupOrdersAccepted()) {
                    removeTabView(TAB_ID_DELIVERY);
                } else {
                    selectedFragment = SELECTED_TAB_PICKUP;
                    selectTabView();
                }
            } else if (presetOrderConfig.getOrderType().
                    equals(OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP.toString())) {
                removeTabView(TAB_ID_DELIVERY);
            } else if (presetOrderConfig.getOrderType().
                    equals(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY.toString())) {
                removeTabView(TAB_ID_PICKUP);
            }
        }
    }

    public void showProgressDialogOrderTab(String title) {
        showCustomProgressDialog(title);
    }

    public void stopProgressDialogOrderTab() {
        closeCustomProgressDialog();
    }

    /**
     * Consumes ACTION_DOWN on the two order buttons so their own touch handling does not see it. A
     * touch on pickup also hides the soft keyboard if a view has focus.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isTouchEventHandled = false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            int id = v.getId();
            if (id == R.id.order_tab_layout_pickup_button) {
                isTouchEventHandled = true;
                if (getCurrentFocus() != null)
                    CommonUtils.hideSoftKeyboard(this);
            } else if (id == R.id.order_tab_layout_delivery_button) {
                isTouchEventHandled = true;
            }
        }
        return isTouchEventHandled;
    }

    /**
     * Builds the create request for this store with status OPEN. As a side effect, it writes
     * requestedFulFillTime, which the creation listener and isOrderTimeChecked read later. A null
     * time gives "", and a 09:05 pickup gives a string ending in T09:05:00. A preset config then
     * overrides the address, restriction, fulfil time and note.
     */
    private Order initializeOrderRequest(OrdersBaseFragment.OrderType orderType, Address address, Calendar orderTime) {
        Order order = new Order();
        order.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
        order.setLocationId(orderStore.getStoreId());
        order.setStatus(OrderStatus.OPEN);
        order.setOrderType(orderType.toString());
        if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
            order.setDelivery(getDeliveryInfo(address));
        }

        requestedFulFillTime = formatOrderTime(orderTime);
        order.setRequestedFulfillTime(requestedFulFillTime);

        if (presetOrderConfig != null) {
            if (order.getOrderType().equals(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY.toString())) {
                // A preset delivery falls back to the preset's own address when the user gave
                // none.
                order.setDelivery(getDeliveryInfo(address == null ?
                        presetOrderConfig.getDeliveryInfo().getDeliveryAddress() : address));
            }

            // The order is marked restricted only for the matching restriction type, and then only
            // when it arrived as an easy order.
            if (presetOrderConfig.getRestrictionType().equals(
                    EasyCodeActivity.OrderRestricMode.RESTRICTED_ORDER.getValue()))
                order.setRestrictedOrder(isEasyOrder);

            order.setPresetOrderId(presetOrderConfig.getPresetOrderConfigId());
            // ASAP sends an empty time and clears OrderManager's time. A fixed date and fixed time
            // send the preset's slot in place of the chosen one.
            if (presetOrderConfig.getTimeSelectionMode().equals("ASAP")) {
                order.setRequestedFulfillTime("");
                OrderManager.getOrderManagerInstance().setRequestedFulFillTime(null);
            } else if ((presetOrderConfig.getDateSelectionMode().equals("TODAY")
                    || presetOrderConfig.getDateSelectionMode().equals("FIXED"))
                    && presetOrderConfig.getTimeSelectionMode().equals("FIXED"))
                order.setRequestedFulfillTime(presetOrderConfig.getRequestedFulfillTime());

            if (presetOrderConfig.getOrderInstructions() != null
                    && !presetOrderConfig.getOrderInstructions().isEmpty())
                order.setOrderNote(presetOrderConfig.getOrderInstructions());
        }

        return order;
    }

    /**
     * Returns "" for a null time, and otherwise uses the same zone-less US-locale pattern as
     * updateOrder.
     */
    private String formatOrderTime(Calendar orderTime) {
        String formatedTime;
        if (orderTime == null)
            formatedTime = "";
        else {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            Date date = orderTime.getTime();
            formatedTime = sdf.format(date);
        }
        return formatedTime;
    }

    /**
     * Wraps the address with empty instructions; the address may be null when the caller passes
     * none.
     */
    private DeliveryInfo getDeliveryInfo(Address address) {
        DeliveryInfo deliveryInfo = new DeliveryInfo();
        deliveryInfo.setDeliveryAddress(address);
        deliveryInfo.setDeliveryInstructions("");
        return deliveryInfo;
    }

    /**
     * Overridden so every screen this activity opens, including the internal calls, plays the
     * slide-up transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * Every finish, including those inside listeners, plays the back transition.
     */
    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    /**
     * Binds the update service only when it is not yet bound. The connection callback then sends
     * selectedUpdateRequest, which must already be set.
     */
    public void bindService() {
        if (orderUpdateService == null) {
            Intent updateOrderServiceIntent = new Intent(this,
                    OrderUpdateService.class);
            bindService(updateOrderServiceIntent, updateItemServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Sends the patch when the service is bound and the device is online; otherwise it binds or
     * shows NO_INTERNET. No error flag is set here.
     */
    public void updateOderTime(OrderUpdateRequest orderUpdateRequest, String orderID) {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (orderUpdateService != null) {
                try {
                    orderUpdateService.setOrderUpdateListener(orderUpdateListener);
                    orderUpdateService.updateOrder(orderUpdateRequest, orderID);
                    showProgressDialogOrderTab(getString(R.string.prog_title_update_order_time));
                } catch (IncentivioException exception) {
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                            GENERIC_ERROR, null);
                }
            } else {
                bindService();
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                    NO_INTERNET, null);
        }
    }

    /**
     * The theme is set before super.onCreate so it applies to the inflated layout. inits must run
     * before any tab removal or selection. A reorder waits for the location lookup to set up tabs.
     * A normal start takes the store from the intent and sets up tabs at once. The catalog service
     * is bound last so its callback can see a store that is already known.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeMaterial);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_tab_layout_material);
        // User details are fetched only for a signed-in user with no customer in OrderManager, and
        // only when recommendations are enabled for this client.
        if(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null
        && OrderManager.getOrderManagerInstance().getCustomer() == null
        && AppConfigs.isRecommendationEnabledForThisClient()){
            getUserDetails();
        }

        // Ends up true only when the extra is present and true; otherwise the field keeps its
        // false default.
        if (getIntent().getBooleanExtra("intent_extra_change_pickup_time", false))
            isChangePickupTimeFlow = getIntent().getBooleanExtra(
                    "intent_extra_change_pickup_time", false);

        presetOrderConfig =
                getIntent().getParcelableExtra("easy_order_key");

        isEasyOrder = getIntent().
                getBooleanExtra("is_easy_order", false);

        // The preparation-error flow reuses the selected store from OrderManager, which must be
        // non-null here.
        if (getIntent().
                getBooleanExtra("intent_extra_order_prep_error", false)) {
            orderStore = OrderManager.getOrderManagerInstance().getSelectedStore();
            locationId = OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId();
            isOrderPreparationErrorFlow = true;
        }

        // Default-pickup brands hide the method picker, except when changing the time of an
        // existing order.
        if (IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().isDefaultPickup() && !isChangePickupTimeFlow)
            ((LinearLayout) findViewById(R.id.container)).setVisibility(View.INVISIBLE);

        initActionBar();

        inits();

        if (getIntent().getBooleanExtra("intent_extra_store_is_reorder", false)) {
            // Only the location id is read from the order passed in. reorderItem stays null, and
            // orderMode stays NEW_ORDER.
            if (getIntent().getBooleanExtra("intent_extra_store_is_reorder_with_new_order", false)) {
                isReorderWithNewOrder = getIntent().getBooleanExtra("intent_extra_store_is_reorder_with_new_order",
                        false);
                Order orderData = getIntent().getParcelableExtra("intent_extra_store_reorder_item");
                locationId = orderData.getLocationId();
            } else {
                // A full reorder starts on the past order's type tab and switches to RE_ORDER, so
                // creating the order is followed by adding its items.
                reorderItem = getIntent().getParcelableExtra("intent_extra_store_reorder_item");
                if (reorderItem.getOrderType()
                        .equals(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY.toString())) {
                    SELECTED_TAB_ID = TAB_ID_DELIVERY;
                    selectedFragment = SELECTED_TAB_DELIVERY;
                } else {
                    SELECTED_TAB_ID = TAB_ID_PICKUP;
                    selectedFragment = SELECTED_TAB_PICKUP;
                }
                orderMode = OrderMode.RE_ORDER;
            }
            getOrderLocationDetail();
        } else {
            orderStore = getIntent().getParcelableExtra("location.store");
            orderMode = OrderMode.NEW_ORDER;
            if (isEasyOrder)
                initEasyOrderButtons();
            else
                initializeOrderButtons();
            setupTabLayout();
        }

        Intent catalogRetrievalIntent = new Intent(this, CatalogRetrievalService.class);
        bindService(catalogRetrievalIntent, catalogRetrievalServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Announces the order method screen to accessibility services each time the screen
        // resumes.
        CommonUtils.announceScreensAccessibility(this, getString(
                R.string.accessbility_announcement_order_method_view));
    }

    /**
     * Must run before any tab code, because removeTabView, selectTabView and setupTabLayout all
     * use these views and the adapter.
     */
    private void inits() {
        tabLayout = (TabLayout) findViewById(R.id.tablayout_orders);
        viewPager = (ViewPager2) findViewById(R.id.view_pager_orders);
        orderPagerAdapter = new OrderMethodPagerAdapter(this);
    }

    /**
     * Hides the tab strip when the brand asks for it and the store does not accept both types. A
     * pickup-only store gives !(true && false), which is true, so the strip is hidden. It then
     * attaches the adapter and mediator, keeps the pager and tab styles in sync, and selects the
     * saved SELECTED_TAB_ID.
     */
    private void setupTabLayout() {
        if (IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().isOrderTabLayoutHidden()
                && orderStore != null
                && !(orderStore.isPickupOrdersAccepted()
                && orderStore.isDeliveryOrdersAccepted())) {
            tabLayout.setVisibility(View.GONE);
        }

        orderPagerAdapter.setData(getApplicationContext(), orderListener, orderStore,
                isChangePickupTimeFlow, isEasyOrder, presetOrderConfig,
                isOrderPreparationErrorFlow);
        viewPager.setAdapter(orderPagerAdapter);
        // The mediator calls this for each tab it creates, giving it a custom label view in the
        // deselected color and the localized title for its position.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {
                    changeTabFontStyle(tab);
                    setOrderTypeTabText(tab, position);
                }).attach();


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                tabTextStyleChange(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabTextStyleChange(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabTextStyleChange(tab, true);
            }
        });

        tabLayout.selectTab(tabLayout.getTabAt(SELECTED_TAB_ID));
    }

    /**
     * The label is inflated with no parent and starts in the deselected color; tabTextStyleChange
     * later recolors it on selection.
     */
    private void changeTabFontStyle(TabLayout.Tab tab) {
        TextView tabLabel = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_text, null);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTabTextUpperCase()) {
            tabLabel.setAllCaps(true);
        }
        CommonUtils.setTextViewStyle(this, tabLabel, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
        tabLabel.setTextColor(ContextCompat.getColor(this, R.color.tab_item_deselected_color));
        tab.setCustomView(tabLabel);
    }

    /**
     * Position 0 gets the pickup label and 1 gets delivery. The server's label map is looked up by
     * the app's language code and used when non-empty; a missing config, map, entry or empty text
     * falls back to the string resource.
     */
    private void setOrderTypeTabText(TabLayout.Tab tab, int position) {
        AppConfigResponse appConfigResponse =
                IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
        if (position == 0) {
            if (appConfigResponse != null) {
                if (appConfigResponse.getOrderTypeLabels() != null &&
                        appConfigResponse.getOrderTypeLabels().getPickup() != null &&
                        !appConfigResponse.getOrderTypeLabels().getPickup().isEmpty()) {
                    String labelText = appConfigResponse.getOrderTypeLabels().getPickup().
                            get(IncentivioAplication.getIncentivioAplicationInstance()
                                    .getLanguageCode());
                    if (labelText != null && !labelText.isEmpty())
                        tab.setText(CommonUtils.getFormattedText(labelText));
                    else
                        tab.setText(R.string.order_method_screen_pickup_order_method_text);
                } else {
                    tab.setText(R.string.order_method_screen_pickup_order_method_text);
                }
            } else {
                tab.setText(R.string.order_method_screen_pickup_order_method_text);
            }
        } else if (position == 1) {
            if (appConfigResponse != null) {
                if (appConfigResponse.getOrderTypeLabels() != null &&
                        appConfigResponse.getOrderTypeLabels().getDelivery() != null &&
                        !appConfigResponse.getOrderTypeLabels().getDelivery().isEmpty()) {
                    String labelText = appConfigResponse.getOrderTypeLabels().getDelivery().
                            get(IncentivioAplication.getIncentivioAplicationInstance()
                                    .getLanguageCode());
                    if (labelText != null && !labelText.isEmpty())
                        tab.setText(CommonUtils.getFormattedText(labelText));
                    else
                        tab.setText(R.string.order_method_screen_delivery_order_method_text);
                } else {
                    tab.setText(R.string.order_method_screen_delivery_order_method_text);
                }
            } else {
                tab.setText(R.string.order_method_screen_delivery_order_method_text);
            }
        }
    }

    /**
     * Reapplies the text style and then the selected or deselected color to the tab's custom
     * label. Tabs without a custom view are left alone.
     */
    private void tabTextStyleChange(TabLayout.Tab tab, boolean isSelected) {
        TextView tabLabel = (TextView) tab.getCustomView();
        if (tabLabel != null) {
            if (isSelected) {
                CommonUtils.setTextViewStyle(this, tabLabel, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
                tabLabel.setTextColor(ContextCompat.getColor(this, R.color.tab_item_selected_color));
                Objects.requireNonNull(tabLayout.getTabAt(tab.getPosition())).setCustomView(tabLabel);
            } else {
                CommonUtils.setTextViewStyle(this, tabLabel, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
                tabLabel.setTextColor(ContextCompat.getColor(this, R.color.tab_item_deselected_color));
                Objects.requireNonNull(tabLayout.getTabAt(tab.getPosition())).setCustomView(tabLabel);
            }
        }
    }

    /**
     * Removes a tab and tells the adapter which type is gone, setting it to a single page. Passing
     * TAB_ID_VIEW_ALL does nothing.
     */
    private void removeTabView(int position) {
        if (position != TAB_ID_VIEW_ALL) {
            tabLayout.removeTabAt(position);
            if (position == TAB_ID_DELIVERY)
                orderPagerAdapter.setRemovedTabType(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY);
            else
                orderPagerAdapter.setRemovedTabType(OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP);
            orderPagerAdapter.setItemCount(1);
        }
    }

    private void selectTabView() {
        if (selectedFragment.equalsIgnoreCase(SELECTED_TAB_PICKUP))
            moveTab(TAB_ID_PICKUP);
        else
            moveTab(TAB_ID_DELIVERY);
    }

    /**
     * Moves both the pager page and the tab indicator, because setScrollPosition alone changes
     * only the indicator.
     */
    private void moveTab(int position) {
        viewPager.setCurrentItem(position);
        tabLayout.setScrollPosition(position, 0f, true);
    }

    /**
     * Hides the system action bar and styles the custom title, using upper case when enabled,
     * otherwise camel case when the brand asks for it. The back button follows the same path as
     * the hardware back.
     */
    private void initActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        TextView titleTextView = findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), titleTextView,
                TextViewUtils.TextViewTypes.ACTION_BAR);
        titleTextView.setText(CommonUtils.getFormattedText(getString(R.string.order_tab_title)));
        if (CommonUtils.isUpperCaseTitlesEnabled())
            titleTextView.setAllCaps(true);
        else if (IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().isCamelCaseInActionBarTextEnabled()) {
            titleTextView.setAllCaps(false);
            CharSequence text = titleTextView.getText();
            titleTextView.setText(CommonUtils.convertToCamelCase(text.toString()));
        }

        ImageButton backImageButton = findViewById(R.id.action_bar_back_image_button);
        backImageButton.setOnClickListener(view -> onBackPressed());
    }

    /**
     * Each service is bound only when first needed, and unbindService throws for a connection that
     * was never bound. Each call therefore has its own try block so one failure does not skip the
     * rest.
     */
    @Override
    protected void onDestroy() {
        try {
            unbindService(createOrderServiceConnection);
        } catch (Exception ignored) {
        }
        try {
            unbindService(orderLocationServiceConnection);
        } catch (Exception ignored) {
        }
        try {
            unbindService(addOrderItemServiceConnection);
        } catch (Exception ignored) {
        }
        try {
            unbindService(catalogRetrievalServiceConnection);
        } catch (Exception ignored) {
        }
        try {
            unbindService(userManagementServiceConnection);
        } catch (Exception ignored) {
        }
        try {
            unbindService(updateItemServiceConnection);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }
    
    /**
     * Stores a Customer in OrderManager only when the account has a non-blank first name, last
     * name and phone. Failures and update callbacks are ignored.
     */
    private final UserManagementListener userManagementListener = new UserManagementListener() {
        @Override
        public void onGetUserDetailsSuccess(UserDetailsResponse userDetailsResponse) {
            if (isUserDetailsAvailable(userDetailsResponse)) {
                Customer customer = new Customer();
                customer.setEmail(userDetailsResponse.getEmail());
                customer.setFirstName(userDetailsResponse.getFirstName());
                customer.setLastName(userDetailsResponse.getLastName());
                customer.setPhone(userDetailsResponse.getPhoneNumber());
                customer.setCustomerId(userDetailsResponse.getUserId());
                OrderManager.getOrderManagerInstance().setCustomer(customer);

            }
        }

        @Override
        public void onGetUserDetailsError(IncentivioException incentivioException) {
            // Do nothing
        }

        @Override
        public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse updateUserDetailsResponse) {
            // Do nothing
        }

        @Override
        public void onUpdateUserDetailsError(IncentivioException incentivioException) {
            // Do nothing
        }
    };

    private final ServiceConnection userManagementServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // After binding, getUserDetails runs again and now sends the request.
            userManagementService = ((LocalBinder<UserManagementService>) service).getService();
            if (userManagementService != null) {
                userManagementService.setUserManagementListener(userManagementListener);
                getUserDetails();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            userManagementService = null;
        }
    };

    /**
     * Does nothing when offline. When unbound it binds with the application context, and the
     * connection callback calls back here to send the request.
     */
    private void getUserDetails() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (userManagementService != null) {
                userManagementService.setUserManagementListener(userManagementListener);
                try {
                    showProgressDialogOrderTab(getString(R.string.prog_title_get_user_data));
                    userManagementService.getUserAccountDetails();
                } catch (IncentivioException e) {
                    stopProgressDialogOrderTab();
                    Log.e(TAG, "Failed to get user account details", e);
                }
            } else {
                bindService(new Intent(getApplicationContext(),
                                UserManagementService.class),
                        userManagementServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Blank means empty after trimming, so a first name of only spaces returns false. The email is
     * not checked.
     */
    private boolean isUserDetailsAvailable(UserDetailsResponse userDetailsResponse) {
        return userDetailsResponse != null && userDetailsResponse.getLastName() != null &&
                !userDetailsResponse.getLastName().trim().equalsIgnoreCase("") &&
                userDetailsResponse.getFirstName() != null &&
                !userDetailsResponse.getFirstName().trim().equalsIgnoreCase("") &&
                userDetailsResponse.getPhoneNumber() != null &&
                !userDetailsResponse.getPhoneNumber().trim().equalsIgnoreCase("");
    }

}
