/*
 * Shows a confirmation screen for a preset ("easy") order and then either opens the orders tab or
 * creates the order directly. onCreate reads the preset, store, fulfillment time and catering flag
 * from the intent, fills the views, and binds the store-location and order-creation services of
 * the base class. For catering it also binds the easy-order service and keeps the root view
 * hidden: onEasyOrderRetrieveSuccess stores the fetched preset and asks for its location, and the
 * location callback then either reveals the screen or goes on as if continue was pressed. When an
 * order is created, its state is copied into the OrderManager singleton before the menu opens;
 * errors are routed to dialog listeners, one of which turns a config mismatch into a regular
 * reorder. presetOrderConfig, store, orderType, address, orderTime, shortCode and
 * requestedFulFillTime are not declared here, so they come from the base class and are shared by
 * all these callbacks.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.OrdersDeliveryFragment;
import com.ce.android.base.app.fragment.TimePickerFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.EasyOrderListener;
import com.ce.sdk.services.order.OrderCreationListener;
import com.ce.sdk.services.order.OrderLocationDetailListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * OfficeOrderingActivity
 */
public class OfficeOrderingActivity extends BaseEasyOrderActivity implements EasyOrderListener {

    /**
     * Log tag used by every Log call in this class and in its anonymous listeners.
     */
    public static final String TAG = "OfficeOrderingActivity";

    /**
     * Button order
     */
    private Button orderBtn;

    /**
     * TextView stores store location title
     */
    private TextView storeLocationTextView;

    /**
     * TextView stores requested order time
     */
    private TextView orderTimeTextView;

    /**
     * TextView stores Today String
     */
    private TextView todayLbTextView;

    /**
     * TextView stores Time lable string
     */
    private TextView timeLbTextView;

    /**
     * this variable holds the root view of activity
     */
    private RelativeLayout rootView;

    /**
     * TextView stores the office code lable.
     */
    private TextView officeCodeLbTextView;

    /**
     * TextView stores short code which is mentioned in EasyCode object
     */
    private TextView shortCodeEditText;

    /**
     * TextView stores long description which is mentioned in EasyCode object
     */
    private TextView oderDescriptionTextView;

    /**
     * TextView stores location code string
     */
    private TextView locationLbTextView;

    /**
     * Read from the "easy_order_catering" extra. When true, the preset is fetched through the
     * easy-order service, and the location callback may skip this screen entirely.
     */
    private boolean isCatering;

    /**
     * Set only in onOrderCreationError when the message is PRESETORDER_CONFIG_MISMATCH.
     * easyOrderErrorAlertDialogListener checks it before converting the preset into a regular
     * reorder, and nothing in this class resets it.
     */
    private boolean isEasyOrderConfigMismatchError;

    /**
     * Called when the activity is first created.
     * This method is to initialize the activity.
     *
     * @param savedInstanceState - Any previously saved state is stored in savedInstanceState.
     *                           This is null if there isn't previously saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // use it.
        setTheme(R.style.AppThemeMaterial);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_ordering);

        // The system action bar is hidden because the layout draws its own bar, with a back button
        // and a title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        ImageButton btnBack = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through the overridden onBackPressed, so it returns to
                // EasyCodeActivity rather than simply popping this activity.
                onBackPressed();
            }
        });

        TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(this, actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
        actionBarTitle.setText(R.string.title_activity_office_ordering);
        // The title casing rules run in order and later ones win. The upper-case flag sets all
        // caps, the brand camel-case option turns caps off again and rewrites the text, and the
        // lower-case flag then lowercases whatever text is present.
        if(CommonUtils.isGiftCardTitleUpperCaseEnabled()){
            actionBarTitle.setAllCaps(true);
        }

        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
            actionBarTitle.setAllCaps(Boolean.FALSE);
            actionBarTitle.setText(CommonUtils.convertToCamelCase(actionBarTitle.getText().toString()));
        }

        if(CommonUtils.isGiftCardTitleLowerCaseEnabled()){
            actionBarTitle.setText(actionBarTitle.getText().toString().toLowerCase());
        }

        // this gets the root view of activity
        rootView = (RelativeLayout) findViewById(R.id.root_view);

        officeCodeLbTextView = (TextView) findViewById(R.id.office_code_lb);
        oderDescriptionTextView = (TextView) findViewById(R.id.description_lb);
        locationLbTextView = (TextView) findViewById(R.id.location_lb);
        shortCodeEditText = (TextView) findViewById(R.id.order_code_edit_text);
        storeLocationTextView = (TextView) findViewById(R.id.location_text);
        todayLbTextView = (TextView) findViewById(R.id.today_lb);
        timeLbTextView = (TextView) findViewById(R.id.time_lb);
        orderTimeTextView = (TextView) findViewById(R.id.time_text);
        // Only the four label views are switched to all caps; the value views keep the case of
        // their text.
        if (CommonUtils.isUpperCaseTitlesEnabled()){
            officeCodeLbTextView.setAllCaps(true);
            locationLbTextView.setAllCaps(true);
            todayLbTextView.setAllCaps(true);
            timeLbTextView.setAllCaps(true);
        }

        // These keys must match the ones used by the launching screen. A missing extra leaves
        // presetOrderConfig or store null, and the null checks below allow for that.
        presetOrderConfig = getIntent().getParcelableExtra("easy_order_key");
        store = getIntent().getParcelableExtra("store_key");
        isCatering = getIntent().getBooleanExtra("easy_order_catering",false);

        if(presetOrderConfig != null) {
            // The preset's type string is compared with the enum's toString. If it matches neither
            // pickup nor delivery, orderType keeps its inherited value.
            if(presetOrderConfig.getOrderType() != null && presetOrderConfig.getOrderType().equals(OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP.toString())){
                orderType = OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP;
            } else if (presetOrderConfig.getOrderType() != null && presetOrderConfig.getOrderType().equals(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY.toString())) {
                orderType = OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY;
            }

            // The note label and text are made visible only when the instructions are non-null and
            // non-empty; otherwise they keep the visibility set by the layout.
            if(presetOrderConfig.getOrderInstructions() != null && !presetOrderConfig.getOrderInstructions().isEmpty()) {
                TextView orderNoteLb = (TextView) findViewById(R.id.order_note_lb);
                CommonUtils.setTextViewStyle(getApplicationContext(), orderNoteLb, TextViewUtils.TextViewTypes.TITLE);
                orderNoteLb.setVisibility(View.VISIBLE);
                TextView orderNoteText = (TextView) findViewById(R.id.order_note_text);
                CommonUtils.setTextViewStyle(getApplicationContext(), orderNoteText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                orderNoteText.setText(presetOrderConfig.getOrderInstructions() );
                orderNoteText.setVisibility(View.VISIBLE);
            }
        }
        // For catering, this activity listens on the easy-order service, and initCateringUI hides
        // the content until the location detail arrives.
        if (isCatering) {
            bindEasyOrderService(this);
            initCateringUI();
        }
        // The fulfillment time may be absent. Null means no fixed time was chosen, which decides
        // whether the time row is shown below.
        orderTime = (Calendar) getIntent().getSerializableExtra("fulfillmentTime_key");

        if (store != null) {
            storeLocationTextView.setText(store.getTitle());
        }

        if(presetOrderConfig != null) {
            shortCodeEditText.setText(presetOrderConfig.getCode());
            oderDescriptionTextView.setText(presetOrderConfig.getDescription());
        }

        // This pattern is the same one that getFormattedTime parses. Locale.US keeps the digits
        // and fields independent of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // The time row is hidden only when there is no orderTime and the preset's time mode is not
        // ASAP. With an orderTime, the row shows its display title and the preset's requested time
        // is set from it. With no orderTime but an ASAP mode, the row shows the ASAP value and the
        // requested time is set to null.
        if (!(orderTime != null) && !(presetOrderConfig != null
                && presetOrderConfig.getTimeSelectionMode() != null
                && presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.ASAP.getValue()))){
            timeLbTextView.setVisibility(View.GONE);
            orderTimeTextView.setVisibility(View.GONE);
            todayLbTextView.setVisibility(View.GONE);
        }  else {
            orderTimeTextView.setText(
                    (orderTime != null) ?
                            getItemDisplayTitle(orderTime, this) :
                    EasyCodeActivity.TimeSelection.ASAP.getValue());
            // The requested time is written into the preset itself, so later steps that read the
            // preset carry it. A time of 14:05:00 is formatted as "yyyy-MM-dd" followed by
            // "T14:05:00".
            presetOrderConfig.setRequestedFulfillTime((orderTime != null) ? sdf.format(orderTime.getTime()) : null);
        }

        orderBtn = (Button) findViewById(R.id.sign_in_button);
        CommonUtils.setTextViewStyle(
                getApplicationContext(),
                orderBtn,
                TextViewUtils.TextViewTypes.BUTTON);

        CommonUtils.setTextViewStyle(
                getApplicationContext(),
                officeCodeLbTextView,
                TextViewUtils.TextViewTypes.TITLE);

        CommonUtils.setTextViewStyle(
                getApplicationContext(),
                shortCodeEditText,
                TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        CommonUtils.setTextViewStyle(
                getApplicationContext(),
                oderDescriptionTextView,
                TextViewUtils.TextViewTypes.LONG_DESCRIPTION);

        CommonUtils.setTextViewStyle(
                getApplicationContext(),
                locationLbTextView,
                TextViewUtils.TextViewTypes.TITLE);

        CommonUtils.setTextViewStyle(
                getApplicationContext(),
                storeLocationTextView,
                TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        CommonUtils.setTextViewStyle(
                getApplicationContext(),
                orderTimeTextView,
                TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        CommonUtils.setTextViewStyle(
                getApplicationContext(),
                todayLbTextView, TextViewUtils.TextViewTypes.TITLE);

        CommonUtils.setTextViewStyle(
                getApplicationContext(),
                timeLbTextView, TextViewUtils.TextViewTypes.TITLE);

        // Both services are bound on every launch. The location listener drives what the screen
        // shows, and the creation listener receives the result of createAnOrder.
        bindStoreLocationService(orderLocationDetailListener);

        bindCreateOrderService(orderCreationListener);

        // Every tap on the order button goes through onContinueButtonClick, which is also called
        // automatically for catering presets that skip confirmation.
        orderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onContinueButtonClick();
            }
        });
    }

    /**
     * Opens the orders tab when the preset leaves something for the user to choose,
     * otherwise creates the order right away.
     */
    private void onContinueButtonClick(){
        // The orders tab is opened in four cases: the preset has no order type, the time mode is
        // USER_SELECT, the date mode is USER_SELECT with a non-ASAP time, or
        // checkValidDeliveryAddress returns true. Otherwise the order is created at once. For
        // example, a preset with a type set, time mode ASAP, date mode not USER_SELECT and an
        // address check of false goes straight to createAnOrder.
        if (presetOrderConfig.getOrderType() == null
                || presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.USER_SELECT.getValue())
                || (presetOrderConfig.getDateSelectionMode().equals("USER_SELECT")
                && !presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.ASAP.getValue()))
                || checkValidDeliveryAddress(presetOrderConfig)) {
            Intent intent = new Intent();
            intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));
            Bundle args = new Bundle();
            // The store passed on is the one from the location callback when it has already run;
            // otherwise it is the store from the intent.
            args.putParcelable("location.store", store);
            args.putBoolean("intent_extra_store_has_order_capability", true);
            args.putBoolean("is_easy_order", true);
            // The preset is passed under the same "easy_order_key" that onCreate reads, together
            // with flags marking this as an easy order for a store that can take orders.
            args.putParcelable("easy_order_key",presetOrderConfig);
            // The address and apartment in OrderManager are cleared before the orders tab opens,
            // so that screen starts with neither value set.
            OrderManager.getOrderManagerInstance().setFullAddress(null);
            OrderManager.getOrderManagerInstance().setAptSuite(null);
            intent.putExtras(args);
            startActivity(intent);
        } else {
            // The result of this call arrives asynchronously at orderCreationListener, which also
            // owns the progress dialog shutdown.
            createAnOrder(orderType, address, orderTime);
        }
    }

    /**
     * Replaces the code label and the code with catering strings and stores the same string in
     * shortCode. INVISIBLE keeps the layout space while hiding the content until
     * orderLocationDetailListener makes it visible.
     */
    private void initCateringUI() {
        setTitle(R.string.order_feature_catering);
        officeCodeLbTextView.setText(getString(R.string.string_order_code));
        shortCodeEditText.setText(getString(R.string.string_catering_code));
        shortCode = getString(R.string.string_catering_code);
        rootView.setVisibility(View.INVISIBLE);
    }

    /**
     * This is the implementation of onOptionsItemSelected() of Android Activity.
     *
     * @param item Android item selected
     * @return boolean True for no further action needed, or false to perform the default action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is handled the same way as the custom back arrow.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns to the easy code screen, clearing the activities above it.
     */
    @Override
    public void onBackPressed() {
        // With CLEAR_TOP, an EasyCodeActivity already in the task has every activity above it
        // removed. finish also closes this one in case it was not above it.
        Intent intent = new Intent(OfficeOrderingActivity.this, EasyCodeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Clears the address, apartment and delivery time in OrderManager first. Then, only when
     * orderTime is set, it stores the time as zero-padded HHmm and the weekday from CommonUtils in
     * the application instance.
     */
    private void setRequestedTime() {
        OrderManager.getOrderManagerInstance().setFullAddress(null);
        OrderManager.getOrderManagerInstance().setAptSuite(null);
        OrderManager.getOrderManagerInstance().setDeliveryTime(null);
        if (orderTime != null) {
            int hour = orderTime.get(Calendar.HOUR_OF_DAY);
            int minute = orderTime.get(Calendar.MINUTE);
            // Padding keeps each part two digits wide: 9:05 becomes "09" and "05", which are
            // stored as "0905".
            String hourTemp = (hour < 10 ? "0" + hour : hour + "");
            String minuteTemp = (minute < 10 ? "0" + minute : minute + "");

            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and that number is
            // what getDayOfTheWeek receives.
            String dateString = CommonUtils.getDayOfTheWeek(
                    orderTime.get(Calendar.DAY_OF_WEEK));
            IncentivioAplication.getIncentivioAplicationInstance().setRequestedTime(hourTemp + minuteTemp);
            IncentivioAplication.getIncentivioAplicationInstance().setRequestedDate(dateString);
        }
    }

    /**
     * Builds an Order from the inherited type, address and time, clears its restricted flag and
     * preset id, and sends it to OrdersTabActivity as a reorder that starts a new order. It then
     * sets OrderManager's type to the brand default and finishes this screen.
     */
    private void convertEasyOrderToOrder(){
        Intent intent = new Intent(OfficeOrderingActivity.this, OrdersTabActivity.class);

        Bundle args = new Bundle();
        Order order = initializeOrderRequest(orderType,address,orderTime);
        order.setRestrictedOrder(false);
        order.setPresetOrderId(null);

        args.putBoolean("intent_extra_store_is_reorder", true);
        args.putParcelable("intent_extra_store_reorder_item", order);
        args.putBoolean("intent_extra_store_is_reorder_with_new_order", true);
        intent.putExtras(args);

        OrderManager.getOrderManagerInstance().setOrderType(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getDefaultOrderMethod());
        startActivity(intent);
        finish();
    }

    /**
     * Formats a time as "MM/dd, h:mm aa" in the device locale, prefixed by the today or tomorrow
     * string and a comma when one of those applies. For example, today at 14:05 gives the today
     * string, a comma, and then "MM/dd, 2:05 PM". Both formats are identical, so only the prefix
     * differs between branches.
     */
    public static String getItemDisplayTitle(Calendar day, Activity activity) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "MM/dd, h:mm aa", Locale.getDefault());
        SimpleDateFormat dateFormatForToday = new SimpleDateFormat(
                "MM/dd, h:mm aa", Locale.getDefault());
        String date;
        // The today branch requires a non-null activity. With a null activity and a time that is
        // today, the tomorrow check fails and the plain format is used.
        if (TimePickerFragment.isToday(day) && activity != null) {
            date = activity.getResources().getString(R.string.time_picker_item_title_today_text) + ","
                    + dateFormatForToday.format(day.getTime());

        } else if (TimePickerFragment.isTomorrow(day)) {
            date =activity.getResources().getString(R.string.time_picker_item_title_tomorrow_text) + ","
                    + dateFormatForToday.format(day.getTime());
        } else {
            date = dateFormat.format(day.getTime());
        }
        return date;
    }

    /**
     * Parses a "yyyy-MM-dd'T'HH:mm:ss" string in the default locale and then labels it exactly as
     * getItemDisplayTitle does. If parsing throws, the stack trace is printed and scheduleTime
     * keeps the current time from Calendar.getInstance, so the current moment is what gets
     * formatted.
     */
    public static String getFormattedTime(String time, Activity activity) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Calendar scheduleTime = Calendar.getInstance();
        try {
            scheduleTime.setTime(format.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "MM/dd, h:mm aa", Locale.getDefault());
        SimpleDateFormat dateFormatForToday = new SimpleDateFormat(
                "MM/dd, h:mm aa", Locale.getDefault());
        String date;
        if (TimePickerFragment.isToday(scheduleTime) && activity != null) {
            date = activity.getResources().getString(R.string.time_picker_item_title_today_text) + ","
                    + dateFormatForToday.format(scheduleTime.getTime());

        } else if (TimePickerFragment.isTomorrow(scheduleTime)) {
            date = activity.getResources().getString(R.string.time_picker_item_title_tomorrow_text) + ","
                    + dateFormatForToday.format(scheduleTime.getTime());
        } else {
            date = dateFormat.format(scheduleTime.getTime());
        }
        return date;
    }

    /**
     * Receives the store detail requested through the location service. The fetched store replaces
     * the one from the intent and is also what later order steps use.
     */
    private OrderLocationDetailListener orderLocationDetailListener = new OrderLocationDetailListener() {
        @Override
        public void onOrderLocationDetailSuccess(Store store) {
            stopProgressDialog();
            OfficeOrderingActivity.this.store = store;
            storeLocationTextView.setText(store.getTitle());
            // A catering preset that does not ask for a confirmation page continues straight away,
            // without ever showing this screen. In every other case the hidden root view is
            // revealed here.
            if (isCatering
                    && !presetOrderConfig.isDisplayPresetValueConfirmationPage()) {
                onContinueButtonClick();
            } else {
                rootView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onOrderLocationDetailError(IncentivioException e) {
            // The progress dialog is stopped before the generic error is shown. That dialog's OK
            // or dismiss returns to the easy code screen through customAlertDialogListener.
            stopProgressDialog();
            CommonUtils.displayAlertDialog(
                    OfficeOrderingActivity.this.getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * Used by the generic and no-internet dialogs. OK and DISMISS both stop the progress dialog
     * and go back to EasyCodeActivity, while RETRY only logs and leaves the user on this screen.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {

            switch (buttonEvent) {
                case OK:
                    stopProgressDialog();
                    onBackPressed();
                    break;
                case RETRY:
                    Log.v(TAG, "Custom Alert Dialog retry clicked.");
                    break;

                case DISMISS:
                    Log.v(TAG, "Custom Alert Dialog dismissed.");
                    stopProgressDialog();
                    onBackPressed();
                    break;
            }

        }
    };

    /**
     * Handles the result of createAnOrder started from onContinueButtonClick.
     */
    private OrderCreationListener orderCreationListener = new OrderCreationListener() {
        @Override
        public void onOrderCreationSuccess(CreateOrderResponse createOrderResponse) {
            stopProgressDialog();
            // Success needs both a response and an order id. A response without an id shows the
            // generic error instead.
            if(createOrderResponse != null && createOrderResponse.getOrderId() != null) {
                OrderManager.getOrderManagerInstance().setOrderID(createOrderResponse.getOrderId());
                OrderManager.getOrderManagerInstance().setOrderType(orderType);
                OrderManager.getOrderManagerInstance().setSelectedStore(store);
                OrderManager.getOrderManagerInstance().setAddress(address);
                OrderManager.getOrderManagerInstance().setRequestedFulFillTime(requestedFulFillTime);
                // This call must run before the setters below, because it clears the full address,
                // the apartment and the delivery time in OrderManager. Those values are then set
                // again from the preset and orderTime.
                setRequestedTime();
                OrderManager.getOrderManagerInstance().setEasyOrder(true);
                OrderManager.getOrderManagerInstance().setPresetOrderConfig(presetOrderConfig);
                // The preset's delivery address is copied in only when both the delivery info and
                // its address are present; otherwise the fields stay cleared.
                if(presetOrderConfig.getDeliveryInfo() != null && presetOrderConfig.getDeliveryInfo().getDeliveryAddress() != null) {
                    OrderManager.getOrderManagerInstance().setAptSuite(presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite());
                    OrderManager.getOrderManagerInstance().setFullAddress(OrdersDeliveryFragment.getFormattedDevilryAddress(presetOrderConfig.getDeliveryInfo()));
                }

                // The type is read back from OrderManager, where it was set a few lines above.
                // orderTime is stored as the delivery time for delivery orders and as the pickup
                // time for any other type.
                if(OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                    OrderManager.getOrderManagerInstance().setDeliveryTime(orderTime);
                } else {
                    OrderManager.getOrderManagerInstance().setPickupTime(orderTime);
                }

                OrderManager.getOrderManagerInstance().setDeliveryLatLng(IncentivioAplication.getIncentivioAplicationInstance().getDeliveryLatLng());
                // The menu is opened before the tracking event is logged. The event is sent only
                // when the brand enables it.
                openMenuGroupListActivity(store);
                // Send app event for facebook tracking
                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
                    // Delivery maps to "Delivery", and any other type, including null, maps to
                    // "Pickup".
                    String orderTypeStr = OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY ? "Delivery" : "Pickup";
                    FacebookEventManager.getInstance().logOrderCreation(OfficeOrderingActivity.this,
                            orderTypeStr, OrderManager.getOrderManagerInstance().getOrderID());
                }
            } else {
                CommonUtils.displayAlertDialog(OfficeOrderingActivity.this.getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onOrderCreationError(IncentivioException e) {
            stopProgressDialog();
            Log.d(TAG, "Error occurred while catering order: "+ e.getErrorMessage());
            // Errors take one of three paths. An order-preparation error goes to
            // orderPrepErrorAlertDialogListener with its description. A
            // PRESETORDER_CONFIG_MISMATCH message sets the flag and goes to
            // easyOrderErrorAlertDialogListener. Anything else shows the generic dialog.
            if(CommonUtils.isOrderPreparationError(e)) {
                CommonUtils.displayAlertDialog(OfficeOrderingActivity.this.getSupportFragmentManager(), orderPrepErrorAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, e.getErrorDescription(getApplicationContext()));
            } else if(e.getErrorMessage().equals("PRESETORDER_CONFIG_MISMATCH")) {
                isEasyOrderConfigMismatchError = true;
                CommonUtils.displayAlertDialog(OfficeOrderingActivity.this.getSupportFragmentManager(), easyOrderErrorAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, e.getErrorDescription(OfficeOrderingActivity.this));
            } else {
                CommonUtils.displayAlertDialog(OfficeOrderingActivity.this.getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
    };

    /**
     * Acts only on OK from a CUSTOM_ERROR dialog, and returns to EasyCodeActivity only when the
     * preset's date mode is TODAY or FIXED and its time mode is FIXED. With any other combination,
     * or any other button, the user stays on this screen.
     */
    private CustomAlertDialog.CustomAlertDialogListener orderPrepErrorAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            switch (customAlertDialogType) {
                case CUSTOM_ERROR:
                    switch (buttonEvent) {
                        case OK:
                            Log.d(TAG, "Custom Alert Dialog dismissed.");
                            if( presetOrderConfig != null
                                    && ( presetOrderConfig.getDateSelectionMode().equals("TODAY")
                                    || presetOrderConfig.getDateSelectionMode().equals("FIXED"))
                                    && presetOrderConfig.getTimeSelectionMode().equals("FIXED")) {
                                Intent intent = new Intent(OfficeOrderingActivity.this, EasyCodeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                            break;

                    }
                    break;
            }
        }
    };

    /**
     * OK on a CUSTOM_ERROR dialog or DISMISS on an EASY_ORDER dialog converts the preset into a
     * regular reorder, but only after a config mismatch has set the flag. Only the CUSTOM_ERROR
     * path stops the progress dialog.
     */
    private CustomAlertDialog.CustomAlertDialogListener easyOrderErrorAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            switch (customAlertDialogType) {
                case EASY_ORDER:
                    switch (buttonEvent) {
                        case DISMISS:
                            if(isEasyOrderConfigMismatchError) {
                                convertEasyOrderToOrder();
                            }
                            break;
                    }
                    break;
                case CUSTOM_ERROR:
                    switch (buttonEvent) {
                        case OK:
                            Log.d(TAG, "Custom Alert Dialog dismissed.");
                            stopProgressDialog();
                            if(isEasyOrderConfigMismatchError) {
                                convertEasyOrderToOrder();
                            }
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Runs only in the catering flow. The fetched preset replaces the one from the intent, but
     * only the description view is refreshed; the code label and value keep the catering strings
     * from initCateringUI. The location request that follows leads to orderLocationDetailListener,
     * which reveals the screen or continues.
     */
    @Override
    public void onEasyOrderRetrieveSuccess(PresetOrderConfig presetOrderConfig) {
        Log.d(TAG, presetOrderConfig.toString());
        this.presetOrderConfig = presetOrderConfig;
        oderDescriptionTextView.setText(this.presetOrderConfig.getDescription());
        getOrderLocationDetail(this.presetOrderConfig.getLocationId());
    }

    @Override
    public void onEasyOrderError(IncentivioException exception) {
        // A failed preset fetch shows the generic dialog, and its OK or dismiss returns to the
        // easy code screen.
        stopProgressDialog();
        CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);

    }

    /**
     * Requests the store detail for a location id, and needs a network connection. When the
     * service is already bound, the listener is attached and the request is sent. When it is not
     * bound, this branch only binds the service with the same listener.
     */
    private void getOrderLocationDetail(String locationId) {
        if (CommonUtils.isConnectionAvailable(OfficeOrderingActivity.this)) {
            if (orderLocationService != null) {
                try {
                    // The listener is attached right before each request so that the result
                    // reaches this activity's callback.
                    orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
                    orderLocationService.getOrderLocationsDetail(locationId);
                } catch (IncentivioException e) {
                    Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                    e.printStackTrace();
                    // A failure thrown synchronously is logged and shown as the generic error,
                    // with the same back-to-easy-code handling as the asynchronous error path.
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                            customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                bindStoreLocationService(orderLocationDetailListener);
            }
        } else {
            // With no connection, the NO_INTERNET dialog is shown, and its OK or dismiss also goes
            // back through customAlertDialogListener.
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }
}
