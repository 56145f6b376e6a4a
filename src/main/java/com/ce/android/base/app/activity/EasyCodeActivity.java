/*
 * Lets a user type a short code that names a preset order, then turns that preset into a live
 * order. The confirm button calls retrieveEasyOrder; onEasyOrderRetrieveSuccess stores the preset
 * and fetches its store; the location listener then either opens a confirmation screen, opens the
 * orders tab, or creates the order at once. Order creation fills the shared OrderManager singleton
 * and opens the menu. The store, preset, order type, address and time are inherited fields, so
 * each callback reads what the previous step left there.
 */
package com.ce.android.base.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.OrdersDeliveryFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.EasyOrderListener;
import com.ce.sdk.services.order.OrderCreationListener;
import com.ce.sdk.services.order.OrderLocationDetailListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EasyCodeActivity extends BaseEasyOrderActivity implements EasyOrderListener {

    /**
     * Code input box; assigned in onCreate and cleared after some preparation errors so another
     * code can be typed.
     */
    private EditText shortCodeEditText;

    /***
     * Time Selction mode for easy order menu
     */
    public enum TimeSelection {
        /**
         * The getValue strings are compared with the preset's time selection mode via equals, so
         * they must match the server strings exactly.
         */
        FIXED("FIXED"),
        USER_SELECT("USER_SELECT"),
        ASAP("ASAP");
        private String value;

        TimeSelection(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * static method to get formatted Requested fulfillment time
     */
    public static Calendar getFormattedTime(PresetOrderConfig presetOrderConfig) {

        if (presetOrderConfig != null) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            String inputPattern = "";
            // Date mode is compared with the literal strings "FIXED" and "TODAY"; any other date
            // mode falls to the last branch, which uses the time alone.
            if (presetOrderConfig.getDateSelectionMode().equals("FIXED")) {
                if (presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.getValue())) {
                    // A fixed date and time are joined with a literal 'T' to fit inputFormat, for
                    // example a date string D and time "14:30:00" give D + "T14:30:00".
                    inputPattern = presetOrderConfig.getRequestedFulfillDate() + "T" + presetOrderConfig.getRequestedFulfillTime();
                } else {
                    inputPattern = presetOrderConfig.getRequestedFulfillDate();
                }
            } else if (presetOrderConfig.getDateSelectionMode().equals("TODAY")) {

                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // Today's date in yyyy-MM-dd, so a fixed time "14:30:00" becomes that date +
                // "T14:30:00", read as 14:30 today in the default time zone.
                String currentDate = dateFormat.format(date);

                if (presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.getValue())) {
                    inputPattern = currentDate + "T" + presetOrderConfig.getRequestedFulfillTime();
                } else {
                    inputPattern = currentDate;
                }
            } else {
                if (presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.getValue())) {
                    inputPattern = presetOrderConfig.getRequestedFulfillTime();
                }
            }
            try {
                Calendar calendar = Calendar.getInstance();
                // Any string that does not fully fit the yyyy-MM-dd'T'HH:mm:ss pattern makes parse
                // throw; the trace is printed and the method falls through to return null.
                calendar.setTime(inputFormat.parse(inputPattern));
                return calendar;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Listener for OrderLocationDetailListener
     */
    private OrderLocationDetailListener orderLocationDetailListener = new OrderLocationDetailListener() {
        @Override
        public void onOrderLocationDetailSuccess(Store currentSelectedStore) {
            // The progress dialog shown for the location fetch is closed before any of the three
            // routes below is taken.
            stopProgressDialog();
            store = currentSelectedStore;
            // First route: when the preset asks for a confirmation page, the preset, the store
            // and, if a fulfil time is set, the parsed Calendar are handed to
            // OfficeOrderingActivity and this screen closes.
            if (presetOrderConfig == null || presetOrderConfig.getDisplayPresetValueConfirmationPage()) {
                Intent ootOrderingActivity = new Intent(EasyCodeActivity.this, OfficeOrderingActivity.class);
                ootOrderingActivity.putExtra("easy_order_key", presetOrderConfig);
                if (presetOrderConfig.getRequestedFulfillTime() != null) {
                    ootOrderingActivity.putExtra("fulfillmentTime_key", getFormattedTime(presetOrderConfig));
                }
                ootOrderingActivity.putExtra("store_key", store);
                startActivity(ootOrderingActivity);
                finish();
            } else if (presetOrderConfig.getOrderType() == null || presetOrderConfig.getTimeSelectionMode().equals(TimeSelection.USER_SELECT.getValue()) || checkValidDeliveryAddress(presetOrderConfig)) {

                Intent intent = new Intent();
                // The action string comes from the current brand, so the target screen is chosen
                // by brand configuration rather than by class.
                intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));
                Bundle bundle = new Bundle();
                bundle.putParcelable("location.store", store);
                bundle.putBoolean("intent_extra_store_has_order_capability", true);
                bundle.putBoolean("is_easy_order", true);
                bundle.putParcelable("easy_order_key", presetOrderConfig);
                // Clears any address left in OrderManager from an earlier order so the orders tab
                // does not start with it.
                OrderManager.getOrderManagerInstance().setFullAddress(null);
                OrderManager.getOrderManagerInstance().setAptSuite(null);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            } else {
                // Third route: the order is created directly. The type string is matched against
                // each enum's toString; if neither matches, orderType keeps whatever value it
                // already had.
                if (presetOrderConfig.getOrderType().equals(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY.toString())) {
                    orderType = OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY;
                } else if (presetOrderConfig.getOrderType().equals(OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP.toString())) {
                    orderType = OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP;
                }
                orderTime = getFormattedTime(presetOrderConfig);
                if (presetOrderConfig.getDeliveryInfo() != null) {
                    address = presetOrderConfig.getDeliveryInfo().getDeliveryAddress();
                }
                // Inherited call; the result comes back through orderCreationListener.
                createAnOrder(orderType, address, orderTime);
            }
        }

        @Override
        public void onOrderLocationDetailError(IncentivioException exception) {
            stopProgressDialog();
            // Only the error message is logged; the user sees a generic error dialog.
            Log.d(TAG, exception.getErrorMessage());
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };
    /**
     * Listener for Order Creation
     */
    private OrderCreationListener orderCreationListener = new OrderCreationListener() {
        @Override
        public void onOrderCreationSuccess(CreateOrderResponse response) {
            stopProgressDialog();
            if (response != null && response.getOrderId() != null) {
                // All order state is written into the OrderManager singleton before the menu
                // opens, because later screens read the order from there.
                OrderManager.getOrderManagerInstance().setOrderID(response.getOrderId());
                OrderManager.getOrderManagerInstance().setOrderType(orderType);
                OrderManager.getOrderManagerInstance().setSelectedStore(store);
                OrderManager.getOrderManagerInstance().setAddress(address);
                // requestedFulFillTime is an inherited field that this class never assigns;
                // whatever it holds is passed on.
                OrderManager.getOrderManagerInstance().setRequestedFulFillTime(requestedFulFillTime);
                OrderManager.getOrderManagerInstance().setEasyOrder(true);
                OrderManager.getOrderManagerInstance().setPresetOrderConfig(presetOrderConfig);
                // The apartment and formatted full address are stored only when the preset carries
                // a delivery address.
                if (presetOrderConfig.getDeliveryInfo() != null && presetOrderConfig.getDeliveryInfo().getDeliveryAddress() != null) {
                    OrderManager.getOrderManagerInstance().setAptSuite(presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite());
                    OrderManager.getOrderManagerInstance().setFullAddress(OrdersDeliveryFragment.getFormattedDevilryAddress(presetOrderConfig.getDeliveryInfo()));
                }
                // Reads back the type set above, so a delivery order gets orderTime as its
                // delivery time and anything else, including a null type, gets it as pickup time.
                if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                    OrderManager.getOrderManagerInstance().setDeliveryTime(orderTime);
                } else {
                    OrderManager.getOrderManagerInstance().setPickupTime(orderTime);
                }
                OrderManager.getOrderManagerInstance().setDeliveryLatLng(IncentivioAplication.getIncentivioAplicationInstance().getDeliveryLatLng());
                // The menu is opened before the analytics event, so logging happens after
                // navigation has started.
                openMenuGroupListActivity(store);
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
                    // Facebook logging runs only when the brand enables it, labelled "Delivery" or
                    // "Pickup" with the new order id.
                    String orderTypeForFaceBook = OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY ? "Delivery" : "Pickup"; //NON-NLS
                    FacebookEventManager.getInstance().logOrderCreation(EasyCodeActivity.this, orderTypeForFaceBook, OrderManager.getOrderManagerInstance().getOrderID());
                }
            } else {
                // A null response or missing order id only logs; the progress dialog is closed but
                // no dialog or navigation follows.
                Log.v(TAG, "No Response received.");
            }
        }

        @Override
        public void onOrderCreationError(IncentivioException exception) {
            stopProgressDialog();
            Log.d(TAG, "Error occurred while createing order: " + exception.getErrorMessage());
            // Three error cases: a preparation error shows its description with the retry
            // listener, a preset mismatch sets the mismatch flag and uses
            // easyOrderErrorAlertDialogListener, and anything else shows the generic error.
            if (CommonUtils.isOrderPreparationError(exception)) {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), orderPrepErrorAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(getApplicationContext()));
            } else if (exception.getErrorMessage().equals("PRESETORDER_CONFIG_MISMATCH")) {
                EasyCodeActivity.this.isEasyOrderConfigMismatchError = true;
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), easyOrderErrorAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(EasyCodeActivity.this));
            } else {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
    };
    /**
     * Custom order preparation error alert dialog callback listener
     */
    private CustomAlertDialog.CustomAlertDialogListener orderPrepErrorAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent button, CustomAlertDialog.CustomAlertDialogType alertType) {
            switch (alertType) {
                case CUSTOM_ERROR:
                    switch (button) {
                        case OK:
                            // On OK, a preset whose date is TODAY or FIXED and whose time is FIXED
                            // leaves the user nothing to change, so the screen is restarted fresh
                            // with CLEAR_TOP; otherwise only the code box is emptied.
                            if (presetOrderConfig != null && (presetOrderConfig.getDateSelectionMode().equals("TODAY") || presetOrderConfig.getDateSelectionMode().equals("FIXED")) && presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.getValue())) {
                                Intent intent = new Intent(EasyCodeActivity.this, EasyCodeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } else {
                                if (shortCodeEditText != null) {
                                    shortCodeEditText.getText().clear();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Back always returns to MainActivity with CLEAR_TOP and closes this screen, instead of
        // going to whatever activity was below it.
        Intent mainActivity = new Intent(this, MainActivity.class);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainActivity);
        finish();
    }


    @Override
    public void onEasyOrderRetrieveSuccess(PresetOrderConfig presetOrderConfig) {
        Log.d(TAG, presetOrderConfig.toString());
        // The preset is kept on this activity for the location and creation listeners and also
        // copied into OrderManager before the store fetch, whose result arrives in
        // orderLocationDetailListener.
        this.presetOrderConfig = presetOrderConfig;
        OrderManager.getOrderManagerInstance().setPresetOrderConfig(this.presetOrderConfig);
        OrderManager.getOrderManagerInstance().setEasyOrder(true);
        fetchOrderLocationDetail(presetOrderConfig.getLocationId());
    }

    @Override
    public void onEasyOrderError(IncentivioException exception) {
        Log.d(TAG, exception.getErrorMessage());
        // Any other failure while looking up the code is shown as an invalid easy code message.
        stopProgressDialog();
        if (CommonUtils.isOrderPreparationError(exception)) {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), orderPrepErrorAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(getApplicationContext()));
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.EASY_ORDER, getString(R.string.error_invalid_easy_code));
        }
    }

    /***
     * Order Restriction Mode
     */
    public enum OrderRestricMode {
        /**
         * String forms of the two restriction modes, returned by getValue.
         */
        RESTRICTED_ORDER("RESTRICTED_ORDER"),
        REGULAR_ORDER("REGULAR_ORDER");
        private String value;

        OrderRestricMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        setTheme(R.style.AppThemeMaterial);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_code);

        // Set up the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        ImageButton backImageButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        // Set up the style of the custom action bar.
        CommonUtils.setTextViewStyle(EasyCodeActivity.this, actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
        actionBarTitle.setText(R.string.title_activity_office_ordering);
        // Casing is applied in order: upper case first, then camel case, which turns caps off,
        // then lower case, which wins over both when enabled.
        if (CommonUtils.isGiftCardTitleUpperCaseEnabled()) {
            actionBarTitle.setAllCaps(true);
        }
        // Override the default settings in top for camel case.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
            actionBarTitle.setAllCaps(false);
            actionBarTitle.setText(CommonUtils.convertToCamelCase(actionBarTitle.getText().toString()));
        }
        if (CommonUtils.isGiftCardTitleLowerCaseEnabled()) {
            actionBarTitle.setText(actionBarTitle.getText().toString().toLowerCase());
        }
        // Setup background surface items.
        CommonUtils.setupSurface((RelativeLayout) findViewById(R.id.parent), this);

        TextView officeCodeLabel = (TextView) findViewById(R.id.office_code_lb);
        CommonUtils.setTextViewStyle(getApplicationContext(), officeCodeLabel, TextViewUtils.TextViewTypes.LABELS);
        Button confirBtn = (Button) findViewById(R.id.confirBtn);
        CommonUtils.setTextViewStyle(getApplicationContext(), confirBtn, TextViewUtils.TextViewTypes.BUTTON);
        shortCodeEditText = (EditText) findViewById(R.id.office_code_et);
        CommonUtils.setTextViewStyle(EasyCodeActivity.this, shortCodeEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        confirBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The code is trimmed before the empty check, so input of only spaces counts as
                // empty and shows the enter-code error.
                EasyCodeActivity.this.shortCode = shortCodeEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(shortCode)) {

                    // Inherited call that looks up the trimmed code; the result arrives in
                    // onEasyOrderRetrieveSuccess or onEasyOrderError.
                    retrieveEasyOrder();

                } else {
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.enter_code_error_msg));
                }
            }
        });
        //Bind with IncentivioService.
        bindEasyOrderService(this);
        // The three bindings connect this activity's callbacks to code lookup, store fetch and
        // order creation; they are made once here, before the button can be pressed.
        bindStoreLocationService(orderLocationDetailListener);
        bindCreateOrderService(orderCreationListener);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home item leads to the same MainActivity navigation as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dialog callback used for the preset mismatch error; OK only closes the progress dialog, and
     * isEasyOrderConfigMismatchError stays true.
     */
    private CustomAlertDialog.CustomAlertDialogListener easyOrderErrorAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent button, CustomAlertDialog.CustomAlertDialogType alertType) {
            switch (alertType) {
                case CUSTOM_ERROR:
                    switch (button) {
                        case OK:
                            stopProgressDialog();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

        }
    };

}
