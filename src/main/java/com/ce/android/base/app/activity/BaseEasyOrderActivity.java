/*
 * Base for the easy-order screens. It binds three SDK services: easy-order retrieval, order
 * location detail and order creation. It drives the flow from the service-connection callbacks.
 * Subclasses pass their listeners when binding and set shortCode and presetOrderConfig, and each
 * connection pushes the stored listener into its service. Connecting the easy-order service starts
 * retrieval by shortCode. Connecting the location service fetches the preset's location.
 * createAnOrder binds first and replays itself when its service is not yet connected. With no
 * network, each request shows a NO_INTERNET alert instead, and dismissing it leaves for the normal
 * store flow. onDestroy unbinds every service still referenced.
 */
package com.ce.android.base.app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderStatus;
import com.ce.sdk.domain.order.easyOrder.PreConfigOrderRequest;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.CreateOrderService;
import com.ce.sdk.services.order.EasyOrderListener;
import com.ce.sdk.services.order.EasyOrderService;
import com.ce.sdk.services.order.OrderCreationListener;
import com.ce.sdk.services.order.OrderLocationDetailListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.util.LocalBinder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.springframework.util.StringUtils;

/**
 * This is the base activity, to define the common logic or resources
 * of easy order flow.
 *
 */

public class BaseEasyOrderActivity extends RootActivity {

    /**
     * Keys and flags shared with other screens through extras; none of them is read in this class.
     */
    public static final String EASY_ORDER_KEY = "is_easy_order";

    public static final String EASY_ORDER_CATERING_KEY = "easy_order_catering";

    public static final String EASY_ORDER = "easy_order_key";

    public static final String STORE = "store_key";

    public static final String EASY_ORDER_TIME = "fulfillmentTime_key";

    /**
     * orderType, address and orderTime hold the last arguments to createAnOrder. The connection
     * callback reuses them when it replays a pending create.
     */
    protected OrdersBaseFragment.OrderType orderType;

    protected EasyOrderService easyOrderService;

    protected EasyOrderListener easyOrderListener;

    protected PresetOrderConfig presetOrderConfig;

    protected Store store;

    protected OrderCreationListener orderCreationListener;

    protected OrderLocationDetailListener orderLocationDetailListener;

    /**
     * Holds the formatted time of the last order built, or "" when no time was given.
     */
    protected String requestedFulFillTime;

    /**
     * Stays null until the service connects and again after it disconnects. A non-null value is
     * what onDestroy takes as bound.
     */
    protected OrderLocationService orderLocationService = null;

    protected CreateOrderService createOrderService = null;

    protected Address address;

    protected Calendar orderTime;

    protected boolean isEasyOrderConfigMismatchError;

    /**
     * retrieveEasyOrder sends nothing while this is null or empty, so it must be set before
     * binding the easy-order service.
     */
    protected String shortCode;

    /**
     * Set when createAnOrder had to bind first. It is cleared by the connection before the call is
     * replayed.
     */
    private boolean createOrderPending;
    public static final String TAG = "BaseEasyOrderActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only services whose reference is currently set, that is, connected and not since
        // disconnected.
        if (orderLocationService != null) {
            unbindService(orderLocationServiceConnection);
        }
        if (easyOrderService != null) {
            unbindService(easyOrderServiceConnection);
        }

        if (createOrderService != null) {
            unbindService(createOrderServiceConnection);
        }
    }

    private ServiceConnection easyOrderServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the service returns the SDK's LocalBinder; any other binder type
            // throws ClassCastException.
            easyOrderService = (EasyOrderService) ((LocalBinder) service)
                    .getService();
            if (easyOrderService != null) {
                easyOrderService.setEasyOrderListener(easyOrderListener);
                // Connecting is what starts retrieval, so binding alone triggers the request for
                // the current shortCode.
                retrieveEasyOrder();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            easyOrderService = null;

        }
    };


    /**
     * This will create service connection for easy order service
     *
     * @param easyOrderListener listener to get easy order call back
     */
    protected void bindEasyOrderService(EasyOrderListener easyOrderListener) {
        // The listener is stored first because the connection callback, which runs later, reads it
        // from this field.
        this.easyOrderListener = easyOrderListener;
        Intent service = new Intent(getApplicationContext(),
                EasyOrderService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(service, easyOrderServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection orderLocationServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            orderLocationService = (OrderLocationService) ((LocalBinder) binder)
                    .getService();
            if (orderLocationService != null) {
                orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
                // Without a preset config, the connection only registers the listener, and the
                // fetch has to be made later.
                if (presetOrderConfig != null)
                    fetchOrderLocationDetail(presetOrderConfig.getLocationId());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            orderLocationService = null;
        }
    };

    /**
     * This will create service connection for location service
     *
     * @param orderLocationDetailListener listener to get location call back
     */
    protected void bindStoreLocationService(OrderLocationDetailListener orderLocationDetailListener) {
        this.orderLocationDetailListener = orderLocationDetailListener;
        Intent serviceIntent = new Intent(BaseEasyOrderActivity.this, OrderLocationService.class);
        bindService(serviceIntent, orderLocationServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection createOrderServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            createOrderService = (CreateOrderService) ((LocalBinder) binder)
                    .getService();
            if (createOrderService != null) {
                createOrderService.setOrderCreationListener(orderCreationListener);
                // The flag is cleared before the replay so the create runs once per pending
                // request, using the stored arguments.
                if (createOrderPending) {
                    createOrderPending = false;
                    createAnOrder(orderType, address, orderTime);
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            createOrderService = null;
        }
    };

    /**
     * This will create service connection for create order service
     *
     * @param orderCreationListener listener to get create order call back
     */
    protected void bindCreateOrderService(OrderCreationListener orderCreationListener) {
        this.orderCreationListener = orderCreationListener;
        Intent serviceIntent = new Intent(BaseEasyOrderActivity.this, CreateOrderService.class);
        bindService(serviceIntent, createOrderServiceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * This will retrieve easy order with the short code
     */
    protected void retrieveEasyOrder() {
        // Checks connectivity first, so the progress dialog appears only when a request is
        // attempted.
        if (CommonUtils.isConnectionAvailable(BaseEasyOrderActivity.this)) {

            try {
                // Spring's StringUtils.isEmpty also treats null as empty, so a blank code sends no
                // request and shows no dialog.
                if (shortCode != null && !StringUtils.isEmpty(shortCode)) {
                    showProgressDialog(getString(R.string.prog_title_get_easy_order));
                    PreConfigOrderRequest preConfigOrderRequest = new PreConfigOrderRequest();
                    preConfigOrderRequest.setShortCode(shortCode);
                    preConfigOrderRequest.setLanguageCode(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                    // Needs easyOrderService to be connected, as it is when called from the
                    // connection. This method closes the progress dialog only on an exception.
                    easyOrderService.retrieveEasyOrder(preConfigOrderRequest);
                }
            } catch (IncentivioException e) {
                stopProgressDialog();
                e.printStackTrace();
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }


    /**
     * Fetch order location detail.
     *
     * @param locationId the location id
     */
    protected void fetchOrderLocationDetail(String locationId) {

        // Check the internet connectivity.
        if (CommonUtils.isConnectionAvailable(BaseEasyOrderActivity.this)) {
            // When the service is not bound, it rebinds instead of fetching. The connection then
            // fetches presetOrderConfig's location rather than the locationId passed here, and
            // fetches nothing if the config is null.
            if (orderLocationService != null) {
                try {
                    orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
                    orderLocationService.getOrderLocationsDetail(locationId);
                } catch (IncentivioException e) {
                    Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                    e.printStackTrace();
                }
            } else {
                // Rebind the service call
                Intent serviceIntent = new Intent(BaseEasyOrderActivity.this, OrderLocationService.class);
                bindService(serviceIntent, orderLocationServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }


    /**
     * This will create the type of order
     *
     * @param orderType parameter to define order type
     * @param address   address
     * @param orderTime order request time
     */
    protected void createAnOrder(OrdersBaseFragment.OrderType orderType, Address address, Calendar orderTime) {
        // The arguments are stored before any check so that a replay after binding uses the same
        // values.
        this.orderType = orderType;
        this.address = address;
        this.orderTime = orderTime;

        if (CommonUtils
                .isConnectionAvailable(BaseEasyOrderActivity.this)) {
            if (createOrderService != null) {
                try {
                    showProgressDialog(getString(R.string.prog_title_create_order));
                    // The listener is re-registered on every call so the current
                    // orderCreationListener receives the result.
                    createOrderService
                            .setOrderCreationListener(orderCreationListener);
                    createOrderService
                            .createOrder(initializeOrderRequest(orderType, address, orderTime));
                } catch (IncentivioException e) {
                    stopProgressDialog();
                    Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                    e.printStackTrace();
                }
            } else {
                // Rebind the service call
                createOrderPending = true;
                // createOrderPending is set just above, so the connection callback repeats this
                // call once the service connects.
                Intent serviceIntent = new Intent(BaseEasyOrderActivity.this, CreateOrderService.class);
                bindService(serviceIntent, createOrderServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(
                    getSupportFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }


    /**
     * This will initialize order to create
     *
     * @param orderType the order type.
     * @param address   the address.
     * @param orderTime the time of order.
     * @return order object
     */
    protected Order initializeOrderRequest(OrdersBaseFragment.OrderType orderType, Address address, Calendar orderTime) {
        // Requires presetOrderConfig, its restriction type and orderType to be non-null;
        // orderType's toString() becomes the order type. The client ID comes from the application
        // instance and the location from the preset.
        Log.v(TAG, "Initializing order:" + orderType);
        Order order = new Order();
        IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
        order.setClientId(incentivioAplication.getClientID());
        order.setLocationId(presetOrderConfig.getLocationId());
        order.setStatus(OrderStatus.OPEN);
        order.setOrderType(orderType.toString());

        // The restricted flag is set only when the restriction type equals RESTRICTED_ORDER's
        // value; otherwise Order's default stays.
        if (presetOrderConfig.getRestrictionType().equals(EasyCodeActivity.OrderRestricMode.RESTRICTED_ORDER.getValue())) {
            order.setRestrictedOrder(true);
        }
        order.setDelivery(presetOrderConfig.getDeliveryInfo());
        order.setPresetOrderId(presetOrderConfig.getPresetOrderConfigId());
        // A null time gives "", which is still set as the requested fulfil time.
        requestedFulFillTime = formatOrderTime(orderTime);
        order.setRequestedFulfillTime(requestedFulFillTime);

        // Null or empty instructions leave the order note unset.
        if (presetOrderConfig.getOrderInstructions() != null
                && !presetOrderConfig.getOrderInstructions().isEmpty()) {
            order.setOrderNote(presetOrderConfig.getOrderInstructions());
        }
        return order;
    }


    private String formatOrderTime(Calendar time) {
        String formattedTime = "";
        if (time == null) {
            return formattedTime;
        }
        // Locale.US keeps the digits ASCII whatever the device locale. The pattern has no zone, so
        // the device's default time zone applies; for example, 9:05:07 pm becomes the date
        // followed by "T21:05:07".
        SimpleDateFormat newDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        return newDateFormat.format(time.getTime());

    }


    /**
     * This will open normal order work flow.
     */
    protected void redirectNormalOrderFlow() {
        // Opens the host activity on the stores tab and finishes this one, so back does not return
        // to the easy-order screen.
        Intent storeListingActivityIntent = new Intent(BaseEasyOrderActivity.this, FragmentHostActivity.class);
        storeListingActivityIntent.putExtra("bottom_tab_navigation_fragment", "StoresTabFragment");
        startActivity(storeListingActivityIntent);
        finish();
    }

    /**
     * This will open Group Listing process for normal order flow.
     *
     * @param store the store.
     */
    protected void openMenuGroupListActivity(Store store) {
        // The store travels as a parcelable, with order capability forced to true, and this
        // activity finishes.
        Intent MenuGroupListIntent = new Intent(BaseEasyOrderActivity.this, GroupListingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_extra_store_has_order_capability", true);
        bundle.putParcelable("location.store", store);
        MenuGroupListIntent.putExtras(bundle);
        startActivity(MenuGroupListIntent);
        finish();
    }

    /*
     * Check the delivery address is there or not
     */
    protected boolean checkValidDeliveryAddress(PresetOrderConfig presetOrderConfig) {
        // Returns true only for delivery orders that have no delivery info, or whose address has a
        // null or empty apt/suite. For example, a pickup order gives false. When delivery info is
        // present, its address must be non-null.
        boolean isValid = false;
        if (presetOrderConfig.getOrderType().equals(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY.toString())) {
            if (presetOrderConfig.getDeliveryInfo() == null) {
                isValid = true;
            } else if (presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite() == null
                    || TextUtils.isEmpty(presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite())) {
                isValid = true;
            }
        }
        return isValid;
    }


    /**
     * These wrappers delegate to the custom progress dialog inherited from RootActivity.
     */
    private void showProgressDialog(String message) {
        showCustomProgressDialog(message);
    }

    /**
     * This will stop Progress Dialog.
     */
    protected void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    /**
     * Shared by every NO_INTERNET alert here. DISMISS closes the progress dialog and leaves for
     * the normal store flow. OK and CANCEL only close the progress dialog, and no request is
     * repeated.
     */
    protected CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
                                               CustomAlertDialog.CustomAlertDialogType alertType) {
            switch (buttonEvent) {
                case DISMISS:
                    Log.v(TAG, "Custom Alert Dialog dismissed.");
                    stopProgressDialog();
                    redirectNormalOrderFlow();
                    break;
                case OK:
                    stopProgressDialog();
                    break;
                case CANCEL:
                    Log.v(TAG, "Custom Alert Dialog retry clicked.");
                    stopProgressDialog();
                    break;
            }
        }
    };

}
