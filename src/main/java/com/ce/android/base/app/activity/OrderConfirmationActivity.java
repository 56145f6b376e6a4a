/*
 * Shows the confirmation screen after an order is placed, reports the order to a recommendation
 * service, and sends the user back to the start of the app when they close it. All order data
 * comes from the shared OrderManager singleton, and brand switches come from the application's
 * brand object; onCreate reads both and fills either the default or the legacy card layout. At
 * startup, checkRecommendedItemsForSendRecommendedData decides whether a recommended catalog item
 * was ordered, then binds to RecommendationSendService and posts the basket once the binding
 * completes. Closing the screen clears the OrderManager before navigating, so every read of order
 * data must happen before that point.
 */
package com.ce.android.base.app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.SegmentEvents;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.recommendations.RecommendationSendRequest;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.services.recommendations.RecommendationSendService;
import com.ce.sdk.util.LocalBinder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.button.MaterialButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Screen lifecycle: onCreate fills the views and starts the recommendation report; Done, the back
 * arrow and the system back key end it. Only the two Done buttons also send the local
 * "refresh_request" broadcast, and the system back key only finishes without clearing the order.
 */
public class OrderConfirmationActivity extends AppCompatActivity {

    /**
     * Log tag used by the click handlers and by onDestroy.
     */
    private static final String TAG = "OrderConfirmationActivity";

    /**
     * Static, so it is shared by every instance; onCreate assigns it from the brand before any
     * subtitle is cased, and the most recent onCreate decides the value.
     */
    private static IBrandProperties.OrderConfirmationSubtitleTextType subtitleTextType;
    /**
     * Set to true when at least one ordered item id matches a recommended catalog item id, and
     * sent to the server as "1" or "0".
     */
    private boolean recommendationUsed = false;
    /**
     * Null until sendRecommendationConnection receives the bound service, and set back to null
     * when the service disconnects.
     */
    private RecommendationSendService recommendationSendService;
    /**
     * Read once when the activity object is built, so it keeps this order type even after
     * closeConfirmationScreen clears the OrderManager.
     */
    private final OrdersBaseFragment.OrderType orderType = OrderManager.getOrderManagerInstance().getOrderType();

    /**
     * Turns a server timestamp into one display fragment: the time alone when showTimeOnly is
     * true, otherwise a date in "MM/dd" form when monthDate is true or "dd-MMM-yyyy" form when it
     * is false. monthDate is ignored when showTimeOnly is true. A null or empty input gives the
     * localized "as soon as possible" text, so callers can pass an unscheduled order straight
     * through.
     */
    private String getItemDisplayTitle(String fulfillTime, boolean showTimeOnly, boolean monthDate) {
        if (fulfillTime != null && !fulfillTime.equals("")) {

            // The input must match this pattern exactly, with a literal T between date and time;
            // parsing and formatting both use the device default time zone, so the clock value is
            // shown unshifted.
            SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            // Starts at the current moment, so if parsing fails the fragment describes now instead
            // of the order time.
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(Objects.requireNonNull(serverDateFormat.parse(fulfillTime)));
            } catch (ParseException e) {
                // A malformed timestamp is only printed; the method still returns a formatted
                // value from the unchanged calendar.
                e.printStackTrace();
            }

            SimpleDateFormat readableDateFormat;
            // Locale.US keeps the month abbreviation in "dd-MMM-yyyy" in English whatever the
            // device language, which orderReadyDateFormat relies on when it splits on dashes.
            if (monthDate) readableDateFormat = new SimpleDateFormat("MM/dd", Locale.US);
            else readableDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            // "h:mma" prints a 12-hour time with no leading zero and no space before the marker; a
            // parsed 17:05:00 becomes "5:05PM".
            SimpleDateFormat readableTimeFormat = new SimpleDateFormat("h:mma", Locale.US);

            String displayTitle;
            if (showTimeOnly) {
                displayTitle = readableTimeFormat.format(calendar.getTime());
            } else {
                displayTitle = readableDateFormat.format(calendar.getTime());
            }

            return displayTitle;
        } else {
            // Used for both the date and the time fragment, so an unscheduled order reads as the
            // ASAP text on both sides of " at ".
            return getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
        }
    }

    /**
     * Builds a one-line pickup address for the selected store as street part + ", " + location
     * part. Returns an empty string when there is no selected store or it has no address.
     */
    private String getStorePickupAddress() {
        String address = "";
        if (OrderManager.getOrderManagerInstance().getSelectedStore() != null
                && OrderManager.getOrderManagerInstance().getSelectedStore().getAddress() != null) {
            // Street part: street1 + ",  " + street2 when both are non-empty, just the one that is
            // non-empty otherwise, or empty when neither is set.
            String tempStreetAddress = "";
            if (OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress1() != null
                    && !"".equals(OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress1())) {
                tempStreetAddress = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress2() != null
                        && !"".equals(OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress2())
                        ? OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress1() + ",  " + OrderManager.getOrderManagerInstance()
                        .getSelectedStore().getAddress().getStreetAddress2()
                        : OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress1();
            } else if (OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress2() != null
                    && !"".equals(OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress2())) {
                // Only reached when street1 is null or empty, so street2 stands alone.
                tempStreetAddress = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress2();
            }
            // Strips any literal "null" text and collapses doubled commas and ", ." joins that
            // empty or null fields leave behind; note that any real occurrence of the letters
            // "null" inside a street name would also be removed.
            tempStreetAddress = tempStreetAddress.replace("null", "").replace(",,", ",").replace(",  ,", ",").replace(".,", ",");

            String tempLocation;
            // Location part when the city is set: city, region and postal code all present give
            // city + ",  " + region + "  " + postal code; a missing postal code gives city + ",  "
            // + region; a missing region gives city + ",  " + postal code.
            if (OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity() != null
                    && !"".equals(OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity())) {
                tempLocation = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion() != null
                        && !"".equals(OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion())
                        ? OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode() != null
                        && !"".equals(OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode())
                        ? (("".equals(OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity())) &&
                        "".equals(OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion()))
                        ? OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode()
                        : "".equals(OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity()) &&
                        "".equals(OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode())
                        ? OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion()
                        : "".equals(OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion()) &&
                        "".equals(OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode())
                        ? OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity()
                        : OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity() + ",  " +
                        OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion() + "  " +
                        OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode()
                        : OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity() + ",  " +
                        OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion()
                        : OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity() + ",  " +
                        OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode();
            } else {
                // With no city the region and postal code are joined directly; either one may be
                // null here and is turned into the text "null" by the concatenation, which the
                // cleanup below removes.
                tempLocation = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion() + ",  " +
                        OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode();
            }
            // Same cleanup as the street part; for example city set with region and postal code
            // missing produces city + ",  null", which becomes city + ",  ".
            tempLocation = tempLocation.replace("null", "").replace(",,", ",").replace(",  ,", ",").replace(".,", ",");
            // The separator is always added, so an address with no street lines starts with ", ".
            address = tempStreetAddress + ", " + tempLocation;
        }
        return address;
    }

    /**
     * Shared by both Done buttons and the back arrow: order state is wiped first and then the user
     * is sent back to the start screen.
     */
    private void closeConfirmationScreen() {
        // Must run before goToStarterActivity so the next screen starts with no order; after this
        // call OrderManager no longer holds this order's data.
        OrderManager.getOrderManagerInstance().clearInstance();

        goToStarterActivity();
    }

    /**
     * Sends two events in a fixed order, update first and completion second, using the application
     * context so nothing keeps a reference to this activity.
     */
    private void callSegmentEvent() {
        SegmentEvents.getInstance().callOrderUpdateCheckoutCompleted(getApplicationContext(), "Order Updated");
        SegmentEvents.getInstance().callOrderUpdateCheckoutCompleted(getApplicationContext(), "Order Completed");
    }

    /**
     * Ends the ordering flow: records the order count, flags MainActivity that an order finished,
     * opens the right home screen and finishes this activity.
     */
    private void goToStarterActivity() {
        CommonUtils.saveOrderCount(this);
        // Static flag read by MainActivity; it is set before the intent fires so it is already
        // true when MainActivity handles the launch.
        MainActivity.IS_ORDER_COMPLETED = true;
        // Brands with a configurable store return to MainActivity; the others return to
        // StarterActivity.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isConfigurableStoreAvailable()) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP removes the screens above an existing MainActivity and
            // hands the intent to that instance rather than creating a new one; NEW_TASK lets the
            // launch join or start the task MainActivity belongs to.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Goes through the overridden startActivity, so the upward transition animation plays.
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, StarterActivity.class);
            // Clears the activities above the starter screen
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
        // Goes through the overridden finish, so the back transition animation is applied as this
        // screen closes.
        finish();
    }

    /**
     * Rearranges a "dd-MMM-yyyy" string for brands that enable it: splitting on "-" gives day,
     * month abbreviation and year, and the result is the month, " - " and the day, with the year
     * dropped. Other brands get the input unchanged; the input must contain at least one dash when
     * the brand flag is on.
     */
    /**
     * The delivery ready-time message, with the order number when there is one; both the
     * pickup-location card and the message without it show it.
     */
    private String deliveryTimeMessage(String fulfillTime) {
        if (OrderManager.getOrderManagerInstance().getOrderNumber() != null) {
            return String.format(getResources().getString(R.string.order_delivery_time_message_text),
                    OrderManager.getOrderManagerInstance().getOrderNumber(),
                    orderReadyDateFormat(getItemDisplayTitle(fulfillTime, false, false)),
                    getItemDisplayTitle(fulfillTime, true, false));
        }
        return String.format(getResources().getString(R.string.order_delivery_time_message_text_without_order_number),
                orderReadyDateFormat(getItemDisplayTitle(fulfillTime, false, false)),
                getItemDisplayTitle(fulfillTime, true, false));
    }

    private String orderReadyDateFormat(String dateValue) {
        String formattedDate;
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderReadyDateFormat()) {
            String[] splitString = dateValue.split("-");
            formattedDate = splitString[1] + " - " + splitString[0];
        } else {
            formattedDate = dateValue;
        }
        return formattedDate;
    }

    /**
     * Builds the whole screen from OrderManager and brand settings. Layout and styling come first,
     * then the greeting, then one of three branches chosen by the pickup-location flag and the
     * confirmation view type, and finally the Done and tracking buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // use the material style.
        setTheme(R.style.AppThemeMaterial);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmation_card);

        // Assigned before any applyTextCaseForSubtitle call below, which switches on this value.
        subtitleTextType = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderConfirmationSubtitleTextType();

        initActionBar();

        // Analytics run once per creation of this screen, before the views are filled.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
            callSegmentEvent();
        }

        // Starts the recommendation report early; it may bind a service and finish asynchronously
        // in sendRecommendationConnection.
        checkRecommendedItemsForSendRecommendedData();


        // Both card variants live in the same layout; only the legacy branch below switches
        // between them.
        RelativeLayout defaultNewLayout = findViewById(R.id.default_layout);
        RelativeLayout legacyNewLayout = findViewById(R.id.legacy_layout);

        // order confirmation screen legacy
        TextView orderStatus = findViewById(R.id.activity_order_confirmation_order_status_text_view);
        CommonUtils.setTextViewStyle(this.getApplicationContext(), orderStatus, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        // order confirmation screen new
        TextView orderStatusNew = findViewById(R.id.activity_order_confirmation_order_status_text_view_new);
        CommonUtils.setTextViewStyle(this.getApplicationContext(), orderStatusNew, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        // Greeting name order: the cached user profile first name, then the order's customer first
        // name, then a generic message with no name.
        UserDetailsResponse userDetailsResponse = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get("user_details_cache");
        Customer customer = OrderManager.getOrderManagerInstance().getCustomer();

        if (userDetailsResponse != null && !CommonUtils.isStringEmpty(userDetailsResponse.getFirstName())) {
            orderStatusNew.setText(getString(R.string.order_status_text_with_first_name, userDetailsResponse.getFirstName()));
        } else if (customer != null && !CommonUtils.isStringEmpty(customer.getFirstName())) {
            orderStatusNew.setText(getString(R.string.order_status_text_with_first_name, customer.getFirstName()));
        } else {
            orderStatusNew.setText(getString(R.string.order_status_text));
        }

        TextView orderNumberTitle = findViewById(R.id.order_number_title_text);
        TextView orderStateTitle = findViewById(R.id.order_scheduled_title_text);
        TextView orderDeliveryAddressTitle = findViewById(R.id.order_delivery_address_title_text_view);
        TextView orderTypeTitle = findViewById(R.id.order_type_location);
        TextView storeAddress = findViewById(R.id.store_address_text_view);
        CommonUtils.setTextViewStyle(this.getApplicationContext(), orderNumberTitle, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS_TITLE);
        orderNumberTitle.setText(applyTextCaseForSubtitle(getString(R.string.order_number_title_text)));
        CommonUtils.setTextViewStyle(this.getApplicationContext(), orderStateTitle, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS_TITLE);
        CommonUtils.setTextViewStyle(this.getApplicationContext(), orderDeliveryAddressTitle, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS_TITLE);
        CommonUtils.setTextViewStyle(this.getApplicationContext(), orderTypeTitle, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS_TITLE);
        CommonUtils.setTextViewStyle(this.getApplicationContext(), storeAddress, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        TextView orderNumber = findViewById(R.id.order_number_text);
        TextView orderScheduledTime = findViewById(R.id.order_scheduled_text);
        TextView orderDeliveryAddressText = findViewById(R.id.order_delivery_address_text_view);
        TextView storeName = findViewById(R.id.store_name);
        CommonUtils.setTextViewStyle(this.getApplicationContext(), orderNumber, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS);
        CommonUtils.setTextViewStyle(this.getApplicationContext(), orderScheduledTime, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS);
        CommonUtils.setTextViewStyle(this.getApplicationContext(), orderDeliveryAddressText, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS);
        CommonUtils.setTextViewStyle(this.getApplicationContext(), storeName, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS);

        TextView orderCollectInfo = findViewById(R.id.activity_order_confirmation_order_collection_info_text_view);
        CommonUtils.setTextViewStyle(this.getApplicationContext(), orderCollectInfo, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        TextView orderReadyTime = findViewById(R.id.activity_order_confirmation_order_ready_time_text_view);
        TextView orderReadyTimeForAsap = findViewById(R.id.activity_order_confirmation_order_ready_time_text_view_for_asap);
        TextView orderDateAndTime = findViewById(R.id.activity_order_confirmation_date_and_time);
        TextView confirmationCustomText = findViewById(R.id.order_confirmation_custom_text);
        CommonUtils.setTextViewStyle(this.getApplicationContext(), confirmationCustomText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        CommonUtils.setTextViewStyle(this.getApplicationContext(), orderReadyTime, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(this.getApplicationContext(), orderReadyTimeForAsap, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(this.getApplicationContext(), orderDateAndTime, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);


        // Delivery orders never show the pickup collection hint; the brand's custom text, when
        // enabled, is chosen per order type.
        if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderConfirmationCustomTextEnabled()) {
                confirmationCustomText.setVisibility(View.VISIBLE);
                confirmationCustomText.setText(getResources().getString(R.string.confirmation_custom_text_delivery));
            }
            orderCollectInfo.setVisibility(View.GONE);
        } else {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderConfirmationCustomTextEnabled()) {
                confirmationCustomText.setVisibility(View.VISIBLE);
                confirmationCustomText.setText(getResources().getString(R.string.confirmation_custom_text_pick_up));
            }
            // The collection hint mentions the order number only when OrderManager has one.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderInfoLabelHidden()) {
                orderCollectInfo.setVisibility(View.GONE);
            } else {
                orderCollectInfo.setVisibility(View.VISIBLE);
                if (OrderManager.getOrderManagerInstance().getOrderNumber() != null) {
                    orderCollectInfo.setText(R.string.order_collect_info_text);
                } else {
                    orderCollectInfo.setText(R.string.order_collect_info_text_without_order_number);
                }
            }
        }

        // When the brand turns this flag off, the whole card is skipped and only the ready time
        // (and, for the legacy type, the date) is shown in the else branch below.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowPickupLocationInOrderConfirmation()) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderConfirmationViewType().equals(IBrandProperties.OrderConfirmationViewType.DEFAULT)) {


                String orderInstructions;
                // Each order type has its own option instruction text; the section stays hidden
                // when that text is null or empty.
                if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                    orderInstructions = OrderManager.getOrderManagerInstance().getOrderOptionDeliveryInstructions();
                } else {
                    orderInstructions = OrderManager.getOrderManagerInstance().getOrderOptionPickupInstructions();
                }
                if (orderInstructions != null && !orderInstructions.isEmpty()) {

                    TextView orderOptionTitle = findViewById(R.id.order_option_title_text_view);
                    TextView orderOptionInfo = findViewById(R.id.order_option_info);
                    CommonUtils.setTextViewStyle(getApplicationContext(), orderOptionInfo, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                    CommonUtils.setTextViewStyle(getApplicationContext(), orderOptionTitle, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS_TITLE);
                    orderOptionTitle.setText(applyTextCaseForSubtitle(getString(R.string.instruction_receipt_title)));

                    orderOptionInfo.setText(orderInstructions);
                    orderOptionInfo.setVisibility(View.VISIBLE);
                    orderOptionTitle.setVisibility(View.VISIBLE);

                }

                // All scheduled-time, instruction, address and order number details in the default
                // card depend on a requested fulfill time being present.
                if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null) {

                    // Prefers the fulfill time already on the order and falls back to the
                    // requested time when that is null or empty.
                    String fulfillTime = OrderManager.getOrderManagerInstance().getOrderFulfillTime();
                    if (fulfillTime == null || fulfillTime.equals("")) {
                        fulfillTime = OrderManager.getOrderManagerInstance().getRequestedFulFillTime();
                    }

                    // The store's first display-info title, when the list is not empty, replaces
                    // the plain store title.
                    String storeNamePickUp = OrderManager.getOrderManagerInstance().getSelectedStore().getTitle();
                    if (OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo() != null && OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo().size() > 0) {
                        storeNamePickUp = OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo().get(0).getTitle();
                    }

                    TextView deliveryInstructionTitle = findViewById(R.id.delivery_instruction_title_text_view);
                    TextView deliveryInstructionDescription = findViewById(R.id.delivery_instruction_description_text_view);
                    CommonUtils.setTextViewStyle(getApplicationContext(), deliveryInstructionTitle, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS_TITLE);
                    CommonUtils.setTextViewStyle(getApplicationContext(), deliveryInstructionDescription, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                    deliveryInstructionTitle.setText(applyTextCaseForSubtitle(getString(R.string.delivery_instruction_receipt_title)));

                    String deliveryInstruction = OrderManager.getOrderManagerInstance().getDeliveryInstructions();
                    // Delivery instructions appear only for delivery orders and only when the text
                    // is not null; pickup orders always hide this pair.
                    if (deliveryInstruction != null && orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                        deliveryInstructionTitle.setVisibility(View.VISIBLE);
                        deliveryInstructionDescription.setVisibility(View.VISIBLE);
                        deliveryInstructionDescription.setText(deliveryInstruction);
                    } else {
                        deliveryInstructionTitle.setVisibility(View.GONE);
                        deliveryInstructionDescription.setVisibility(View.GONE);
                    }


                    TextView specialInstructionTitle = findViewById(R.id.special_instruction_title_text_view);
                    TextView specialInstructionDescription = findViewById(R.id.special_instruction_description_text_view);
                    CommonUtils.setTextViewStyle(getApplicationContext(), specialInstructionTitle, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS_TITLE);
                    CommonUtils.setTextViewStyle(getApplicationContext(), specialInstructionDescription, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

                    // Start as empty strings so the section still has text when no order option
                    // exists for this order type.
                    String specialInstructionTitlePass = "";
                    String specialInstructionDescriptionPass = "";

                    if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                        if (OrderManager.getOrderManagerInstance().getOrderOptionDelivery() != null) {
                            specialInstructionTitlePass = OrderManager.getOrderManagerInstance().getOrderOptionDelivery().getOptionTitle();
                            specialInstructionDescriptionPass = OrderManager.getOrderManagerInstance().getOrderOptionDelivery().getInformation();
                        }
                    } else {
                        if (OrderManager.getOrderManagerInstance().getOrderOptionPickup() != null) {
                            specialInstructionTitlePass = OrderManager.getOrderManagerInstance().getOrderOptionPickup().getOptionTitle();
                            specialInstructionDescriptionPass = OrderManager.getOrderManagerInstance().getOrderOptionPickup().getInformation();
                        }
                    }

                    // The section is shown whenever the description is non-null; only an option
                    // whose information is null hides it.
                    if (specialInstructionDescriptionPass != null) {
                        specialInstructionTitle.setVisibility(View.VISIBLE);
                        specialInstructionDescription.setVisibility(View.VISIBLE);
                        specialInstructionTitle.setText(applyTextCaseForSubtitle(specialInstructionTitlePass));
                        specialInstructionDescription.setText(specialInstructionDescriptionPass);
                    } else {
                        specialInstructionTitle.setVisibility(View.GONE);
                        specialInstructionDescription.setVisibility(View.GONE);
                    }

                    TextView orderInstructionTitle = findViewById(R.id.order_instruction_title_text_view);
                    TextView orderInstructionDescription = findViewById(R.id.order_instruction_description_text_view);
                    CommonUtils.setTextViewStyle(getApplicationContext(), orderInstructionTitle, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS_TITLE);
                    CommonUtils.setTextViewStyle(getApplicationContext(), orderInstructionDescription, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS_TITLE);
                    orderInstructionTitle.setText(applyTextCaseForSubtitle(getString(R.string.order_instruction_receipt_title)));
                    // The order note is shown whenever it is non-null, including an empty note.
                    String orderInstruction = OrderManager.getOrderManagerInstance().getOrderNote();
                    if (orderInstruction != null) {
                        orderInstructionTitle.setVisibility(View.VISIBLE);
                        orderInstructionDescription.setVisibility(View.VISIBLE);
                        orderInstructionDescription.setText(orderInstruction);
                    } else {
                        orderInstructionTitle.setVisibility(View.GONE);
                        orderInstructionDescription.setVisibility(View.GONE);
                    }

                    String orderTime = null;
                    String hours = null;

                    // Easy orders never show an option name in front of the scheduled time.
                    boolean easyOrder = OrderManager.getOrderManagerInstance().isEasyOrder();

                    // For delivery, hours holds the delivery option name when it is set and
                    // non-empty, otherwise null.
                    if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                        if (easyOrder) {
                            hours = null;
                        } else if (OrderManager.getOrderManagerInstance().getOrderOptionDelivery() != null &&
                                OrderManager.getOrderManagerInstance().getOrderOptionDelivery().getOptionName() != null &&
                                !OrderManager.getOrderManagerInstance().getOrderOptionDelivery().getOptionName().isEmpty()) {

                            hours = OrderManager.getOrderManagerInstance().getOrderOptionDelivery().getOptionName();
                        } else {
                            hours = null;
                        }

                        DeliveryInfo deliveryInfo = new DeliveryInfo();
                        if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY &&
                                OrderManager.getOrderManagerInstance().getFullAddress() != null) {
                            // The apartment or suite, when not blank, is put in front of the full
                            // address with ", ".
                            if (OrderManager.getOrderManagerInstance().getAptSuite() != null && !OrderManager.getOrderManagerInstance().getAptSuite().trim().equalsIgnoreCase("")) {
                                orderDeliveryAddressText.setText(OrderManager.getOrderManagerInstance().getAptSuite() + ", " + OrderManager.getOrderManagerInstance().getFullAddress());
                            } else {
                                orderDeliveryAddressText.setText(OrderManager.getOrderManagerInstance().getFullAddress());
                            }
                        } else {
                            Address tempAddress = deliveryInfo.getDeliveryAddress();
                            orderDeliveryAddressText.setText(tempAddress.getStreet1() + (tempAddress.getStreet2() == null ? "" : " " + tempAddress.getStreet2()) + ", " + tempAddress.getCity() + ", " + tempAddress.getState() + ", " + tempAddress.getPostalCode());
                        }

                        // Without an order number both the title and the value are hidden instead
                        // of showing a blank row.
                        if (OrderManager.getOrderManagerInstance().getOrderNumber() != null) {
                            orderNumber.setText(OrderManager.getOrderManagerInstance().getOrderNumber());
                        } else {
                            orderNumberTitle.setVisibility(View.GONE);
                            orderNumber.setVisibility(View.GONE);
                        }

                        // Order type labels come from the app configuration as a map keyed by the
                        // app's current language code.
                        AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

                        if (appConfigResponse != null) {
                            if (appConfigResponse.getOrderTypeLabels() != null && appConfigResponse.getOrderTypeLabels().getDelivery() != null && !appConfigResponse.getOrderTypeLabels().getDelivery().isEmpty()) {
                                // A label for the current language is inserted into the configured
                                // title; a missing or empty label falls back to the fixed delivery
                                // title.
                                orderTime = appConfigResponse.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                                if (orderTime != null && !orderTime.isEmpty()) {
                                    orderStateTitle.setText(applyTextCaseForSubtitle(getResources().getString(R.string.order_schedule_title_text_pickup_config, orderTime)));
                                } else {
                                    orderStateTitle.setText(applyTextCaseForSubtitle(getString(R.string.order_schedule_title_text_delivery)));
                                }
                            } else {
                                orderStateTitle.setText(applyTextCaseForSubtitle(getString(R.string.order_schedule_title_text_delivery)));
                            }
                        } else {
                            orderStateTitle.setText(applyTextCaseForSubtitle(getString(R.string.order_schedule_title_text_delivery)));
                        }

                        orderDeliveryAddressText.setVisibility(View.VISIBLE);
                        orderDeliveryAddressTitle.setVisibility(View.VISIBLE);
                        // The address title takes the same language label; without one it keeps
                        // the text set in the layout.
                        if (appConfigResponse != null) {
                            if (appConfigResponse.getOrderTypeLabels() != null && appConfigResponse.getOrderTypeLabels().getDelivery() != null && !appConfigResponse.getOrderTypeLabels().getDelivery().isEmpty()) {
                                orderTime = appConfigResponse.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                                if (orderTime != null && !orderTime.isEmpty()) {
                                    orderDeliveryAddressTitle.setText(applyTextCaseForSubtitle(getResources().getString(R.string.order_delivery_address_title_config, orderTime)));
                                }
                            }
                        }
                    } else {
                        // Pickup uses the same rule for hours, reading the pickup option instead
                        // of the delivery option.
                        if (easyOrder) {
                            hours = null;
                        } else if (OrderManager.getOrderManagerInstance().getOrderOptionPickup() != null &&
                                OrderManager.getOrderManagerInstance().getOrderOptionPickup().getOptionName() != null &&
                                !OrderManager.getOrderManagerInstance().getOrderOptionPickup().getOptionName().isEmpty()) {

                            hours = OrderManager.getOrderManagerInstance().getOrderOptionPickup().getOptionName();
                        } else {
                            hours = null;
                        }

                        if (OrderManager.getOrderManagerInstance().getOrderNumber() != null) {
                            // Brands with the custom order-number text show that text, a blank
                            // line and then the number in the same view.
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderReciptOrderNumberCustomTextEnabled()) {
                                orderNumber.setText(getResources().getString(
                                        R.string.order_recipt_order_number_custom_text) +
                                        "\n\n" + OrderManager.getOrderManagerInstance().getOrderNumber());
                            } else {
                                orderNumber.setText(OrderManager.getOrderManagerInstance().getOrderNumber());
                            }
                        } else {
                            orderNumberTitle.setVisibility(View.GONE);
                            orderNumber.setVisibility(View.GONE);
                        }

                        AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

                        if (appConfigResponse != null) {
                            // When a pickup label exists for the current language, both the
                            // schedule title and the location title use it; if the map exists but
                            // has no usable entry for the language, both titles keep their layout
                            // text and the location title is not made visible.
                            if (appConfigResponse.getOrderTypeLabels() != null && appConfigResponse.getOrderTypeLabels().getPickup() != null && !appConfigResponse.getOrderTypeLabels().getPickup().isEmpty()) {
                                orderTime = appConfigResponse.getOrderTypeLabels().getPickup().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                                if (orderTime != null && !orderTime.isEmpty()) {
                                    orderStateTitle.setText(applyTextCaseForSubtitle(getResources().getString(R.string.order_schedule_title_text_pickup_config, orderTime)));
                                    // this is config values
                                    orderTypeTitle.setText(applyTextCaseForSubtitle(getResources().getString(R.string.pickup_location_config, orderTime)));
                                    orderTypeTitle.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // No configured pickup labels at all, or no app configuration,
                                // gives the fixed pickup titles and always shows the location
                                // title.
                                orderStateTitle.setText(applyTextCaseForSubtitle(getString(R.string.order_schedule_title_text_pickup)));
                                orderTypeTitle.setText(applyTextCaseForSubtitle(getString(R.string.pickup_location)));
                                orderTypeTitle.setVisibility(View.VISIBLE);
                            }
                        } else {
                            orderStateTitle.setText(applyTextCaseForSubtitle(getString(R.string.order_schedule_title_text_pickup)));
                            orderTypeTitle.setText(applyTextCaseForSubtitle(getString(R.string.pickup_location)));
                            orderTypeTitle.setVisibility(View.VISIBLE);
                        }
                        // Pickup orders show the store name chosen above and the address from
                        // getStorePickupAddress.
                        storeName.setText(storeNamePickUp);
                        storeName.setVisibility(View.VISIBLE);
                        storeAddress.setText(getStorePickupAddress());
                        storeAddress.setVisibility(View.VISIBLE);

                    }

                    // Scheduled text is date " at " time, with the option name and ", " in front
                    // when there is one; an option "Curbside" with a fulfill time of 17:05 reads
                    // "Curbside, " + the "MM/dd" date + " at 5:05PM".
                    if (hours != null && !hours.isEmpty()) {
                        orderScheduledTime.setText(hours + ", " + getItemDisplayTitle(fulfillTime, false, true) + " at " + getItemDisplayTitle(fulfillTime, true, false));
                    } else {
                        orderScheduledTime.setText(getItemDisplayTitle(fulfillTime, false, true) + " at " + getItemDisplayTitle(fulfillTime, true, false));
                    }
                }
            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderConfirmationViewType().equals(IBrandProperties.OrderConfirmationViewType.LEGACY)) {
                // Legacy card: the default layout is hidden and the legacy layout shown, and the
                // ready time becomes one HTML message built from resource templates.
                String orderInstructions;
                defaultNewLayout.setVisibility(View.GONE);
                legacyNewLayout.setVisibility(View.VISIBLE);
                if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                    orderInstructions = OrderManager.getOrderManagerInstance().getOrderOptionDeliveryInstructions();
                } else {
                    orderInstructions = OrderManager.getOrderManagerInstance().getOrderOptionPickupInstructions();
                }
                if (orderInstructions != null && !orderInstructions.isEmpty()) {
                    TextView orderOptionTitle = findViewById(R.id.order_option_title_text_view);
                    TextView orderOptionInfo = findViewById(R.id.order_option_info_legacy);
                    CommonUtils.setTextViewStyle(getApplicationContext(), orderOptionTitle, TextViewUtils.TextViewTypes.ORDER_CONFIRMATION_DETAILS_TITLE);
                    CommonUtils.setTextViewStyle(getApplicationContext(), orderOptionInfo, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                    orderOptionTitle.setText(applyTextCaseForSubtitle(getString(R.string.instruction_receipt_title)));

                    orderOptionInfo.setVisibility(View.VISIBLE);
                    orderOptionTitle.setVisibility(View.VISIBLE);
                    orderOptionInfo.setText(orderInstructions);
                }

                // Legacy details need a requested fulfill time; without one only the option
                // instructions above are shown.
                if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null) {

                    String title = "";
                    // Same preference as the default card: the order's fulfill time when present,
                    // otherwise the requested time.
                    String fulfillTime = OrderManager.getOrderManagerInstance().getOrderFulfillTime();
                    if (fulfillTime != null && !fulfillTime.equals("")) {
                        //Nothing
                    } else {
                        fulfillTime = OrderManager.getOrderManagerInstance().getRequestedFulFillTime();
                    }

                    // When the brand asks for it, the ASAP line appears if the customer chose no
                    // specific delivery or pickup time.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isASAPMessageRequiredForOrderConfirmation()) {
                        if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                            if (OrderManager.getOrderManagerInstance().getDeliveryTime() == null) {
                                orderReadyTimeForAsap.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (OrderManager.getOrderManagerInstance().getPickupTime() == null) {
                                orderReadyTimeForAsap.setVisibility(View.VISIBLE);
                            }
                        }

                    }

                    // Delivery templates take the order number when there is one, then the
                    // "dd-MMM-yyyy" date passed through orderReadyDateFormat, then the "h:mma"
                    // time.
                    if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                        title = deliveryTimeMessage(fulfillTime);
                        orderStatus.setText(getString(R.string.order_deliver_status));
                    } else {
                        // Pickup templates also take the store name, using the first display-info
                        // title over the plain store title as in the default card.
                        title = OrderManager.getOrderManagerInstance().getSelectedStore().getTitle();
                        if (OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo() != null && OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo().size() > 0) {
                            title = OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo().get(0).getTitle();
                        }
                        if (OrderManager.getOrderManagerInstance().getOrderNumber() != null) {
                            title = String.format(getResources().getString(R.string.order_pickup_time_message_text),
                                    OrderManager.getOrderManagerInstance().getOrderNumber(),
                                    title,
                                    orderReadyDateFormat(getItemDisplayTitle(fulfillTime, false, false)),
                                    getItemDisplayTitle(fulfillTime, true, false));
                        } else {
                            title = String.format(getResources().getString(R.string.order_pickup_time_message_text_without_order_number), title,
                                    orderReadyDateFormat(getItemDisplayTitle(fulfillTime, false, false)),
                                    getItemDisplayTitle(fulfillTime, true, false));
                        }
                        orderStatus.setText(getString(R.string.order_pickup_status));
                    }
                    // Html.fromHtml lets the resource templates carry markup such as bold parts.
                    orderReadyTime.setText(Html.fromHtml(title));
                }
            }
        } else {
            // With the pickup-location card disabled, only the ready-time message is set, and the
            // legacy view type also shows the "dd-MMM-yyyy" date.
            if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null) {
                // Same fallback from the order's fulfill time to the requested time as in the
                // branches above.
                String fulfillTime = OrderManager.getOrderManagerInstance().getOrderFulfillTime();

                if (fulfillTime != null && !fulfillTime.equals("")) {
                    //Nothing
                } else {
                    fulfillTime = OrderManager.getOrderManagerInstance().getRequestedFulFillTime();
                }
                if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                    orderReadyTime.setText(Html.fromHtml(deliveryTimeMessage(fulfillTime)));
                } else {
                    orderReadyTime.setText(getResources().getString(R.string.order_ready_time_text));
                }

                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderConfirmationViewType().equals(IBrandProperties.OrderConfirmationViewType.LEGACY)) {
                    orderDateAndTime.setText(getItemDisplayTitle(fulfillTime, false, false));
                    orderDateAndTime.setVisibility(View.VISIBLE);
                }
            }
        }

        //Done button
        Button doneButton = findViewById(R.id.activity_order_confirmation_done_button);
        // Both Done buttons close the screen and then broadcast "refresh_request" locally, so
        // other open screens listening for it can reload after the order.
        CommonUtils.setTextViewStyle(this, doneButton, TextViewUtils.TextViewTypes.BUTTON);
        doneButton.setOnClickListener(view -> {
            Log.v(TAG, "Done Button Clicked.");
            closeConfirmationScreen();
            // The broadcast is sent after closeConfirmationScreen has cleared the order and
            // started the next screen.
            Intent intent = new Intent().setAction("refresh_request");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        });

        //Done button for new UI
        MaterialButton doneButtonNew = findViewById(R.id.activity_order_confirmation_done_button_new);
        // Gives the new-layout Done button a spoken label for accessibility services.
        doneButtonNew.setContentDescription(CommonUtils.getFormattedText(getString(R.string.button_done)));
        CommonUtils.setTextViewStyle(this, doneButtonNew, TextViewUtils.TextViewTypes.BUTTON);
        doneButtonNew.setOnClickListener(view -> {
            Log.v(TAG, "Done Button Clicked.");
            closeConfirmationScreen();
            Intent intent = new Intent().setAction("refresh_request");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        });

        //Track Order Button
        Button trackButton = findViewById(R.id.track_order_button);
        CommonUtils.setTextViewStyle(this, trackButton, TextViewUtils.TextViewTypes.BUTTON);
        // The tracking button appears only when OrderManager has a tracking URL; a null URL hides
        // it.
        String trackingUrl = OrderManager.getOrderManagerInstance().getTrackingUrl();
        if (trackingUrl != null) {
            trackButton.setVisibility(View.VISIBLE);
            trackButton.setOnClickListener(v -> {
                // Opens the URL with whatever app handles ACTION_VIEW, through the overridden
                // startActivity so the transition plays.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(trackingUrl));
                startActivity(browserIntent);
            });
        } else {
            trackButton.setVisibility(View.GONE);
        }
    }


    /**
     * Announces the screen to accessibility services each time it is resumed, after the views are
     * ready.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        CommonUtils.announceScreensAccessibility(this, getString(R.string.accessbility_announcement_order_confirm));
    }

    /**
     * Hides the platform action bar and uses the title view and back button inside this layout
     * instead.
     */
    private void initActionBar() {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        TextView actionBarTitleTextView = findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(this.getApplicationContext(), actionBarTitleTextView, TextViewUtils.TextViewTypes.ACTION_BAR);
        actionBarTitleTextView.setText(getString(R.string.accessibility_confirmation));

        // Applies the app-wide upper-case title setting to the custom title.
        if (CommonUtils.isUpperCaseTitlesEnabled())
            actionBarTitleTextView.setAllCaps(true);

        ImageButton actionBarBackImageButton = findViewById(R.id.action_bar_back_image_button);
        // The back arrow clears the order and navigates home like Done, but sends no refresh
        // broadcast.
        actionBarBackImageButton.setOnClickListener(view -> {
            Log.v(TAG, "Close Button Clicked.");
            closeConfirmationScreen();
        });
    }


    /**
     * Compares every ordered item with every recommended catalog item by case-insensitive id and
     * sets recommendationUsed on the first match; it then always starts the report, even when
     * there are no recommendations.
     */
    private void checkRecommendedItemsForSendRecommendedData() {

        List<Item> recommendationItemsList = IncentivioAplication.getIncentivioAplicationInstance().getRecommendedCatalogItems();
        if (recommendationItemsList != null && !recommendationItemsList.isEmpty()) {
            // The break leaves only the inner loop, so later order items are still checked, but
            // the flag is never set back to false.
            for (int orderItemIndex = 0; orderItemIndex < OrderManager.getOrderManagerInstance().getOrderItems().size(); orderItemIndex++) {
                for (int recommendationItemIndex = 0; recommendationItemIndex < recommendationItemsList.size(); recommendationItemIndex++) {
                    if (recommendationItemsList.get(recommendationItemIndex).getItemId().equalsIgnoreCase(OrderManager.getOrderManagerInstance().getOrderItems().get(orderItemIndex).getItemId())) {
                        recommendationUsed = true;
                        break;
                    }
                }
            }
        }

        // Runs whether or not a match was found, so the server receives "0" for orders that used
        // no recommendation.
        sendRecommendationDetailToServer();

    }

    /**
     * Called twice in the normal flow: first with no service, which starts the binding, and again
     * from onServiceConnected, which builds and sends the request. Nothing happens without a
     * network connection, and then no binding is made either.
     */
    private void sendRecommendationDetailToServer() {

        if (CommonUtils.isConnectionAvailable(getApplicationContext())) {
            if (recommendationSendService != null) {
                try {
                    // The request is built from OrderManager at the moment this runs, so it
                    // reflects whatever order data is held when the service connects.
                    RecommendationSendRequest recommendationSendRequest = new RecommendationSendRequest();
                    recommendationSendRequest.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());

                    // Store, order and user ids each default to an empty string when missing, so
                    // the request never carries null for these fields.
                    if (OrderManager.getOrderManagerInstance().getSelectedStore() != null
                            && OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId() != null
                            && !OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId().isEmpty()) {
                        recommendationSendRequest.setLocationId(OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
                    } else {
                        recommendationSendRequest.setLocationId("");
                    }

                    if (OrderManager.getOrderManagerInstance().getOrderID() != null && !OrderManager.getOrderManagerInstance().getOrderID().isEmpty()) {
                        recommendationSendRequest.setOrderId(OrderManager.getOrderManagerInstance().getOrderID());
                    } else {
                        recommendationSendRequest.setOrderId("");
                    }

                    if (OrderManager.getOrderManagerInstance().getCustomer() != null && OrderManager.getOrderManagerInstance().getCustomer().getCustomerId() != null && !OrderManager.getOrderManagerInstance().getCustomer().getCustomerId().isEmpty()) {
                        recommendationSendRequest.setUserId(OrderManager.getOrderManagerInstance().getCustomer().getCustomerId());
                    } else {
                        recommendationSendRequest.setUserId("");
                    }

                    // The order date is the requested fulfill time reformatted by CommonUtils, or
                    // empty when there is none.
                    if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null
                            && !OrderManager.getOrderManagerInstance().getRequestedFulFillTime().isEmpty()) {
                        recommendationSendRequest.setOrderDate(CommonUtils.formatterRequestDateTime(OrderManager.getOrderManagerInstance().getRequestedFulFillTime()));
                    } else {
                        recommendationSendRequest.setOrderDate("");
                    }

                    // The basket value is set only when an order total exists and is sent as the
                    // display total turned into text.
                    if (OrderManager.getOrderManagerInstance().getOrderTotal() != null) {
                        recommendationSendRequest.setCheckoutBasketValue(OrderManager.getOrderManagerInstance().getOrderTotal().getDisplayTotal() + "");
                    }

                    if (recommendationUsed) {
                        recommendationSendRequest.setRecommendationAccepted("1");
                    } else {
                        recommendationSendRequest.setRecommendationAccepted("0");
                    }

                    // Each ordered item is serialised separately to a JSON string with Jackson, so
                    // the basket is a list of JSON texts rather than one document.
                    List<String> orderItemsList = new ArrayList<>();
                    ObjectMapper Obj = new ObjectMapper();

                    for (int orderItemListIndex = 0; orderItemListIndex < OrderManager.getOrderManagerInstance().getOrderItems().size(); orderItemListIndex++) {
                        String jsonStr = Obj.writeValueAsString(OrderManager.getOrderManagerInstance().getOrderItems().get(orderItemListIndex));
                        orderItemsList.add(jsonStr);
                    }

                    recommendationSendRequest.setCheckoutBasket(orderItemsList);

                    recommendationSendService.sendRecommendations(recommendationSendRequest);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }

            } else {
                // BIND_AUTO_CREATE creates the service if needed; the send happens later in
                // sendRecommendationConnection.onServiceConnected.
                bindService(new Intent(this, RecommendationSendService.class), sendRecommendationConnection, Context.BIND_AUTO_CREATE);
            }
        }


    }

    /**
     * Receives the bound RecommendationSendService and retries the send once it is available.
     */
    private final ServiceConnection sendRecommendationConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is expected to be the SDK's LocalBinder, which hands back the service
            // instance running in this process.
            LocalBinder binder = (LocalBinder) service;
            recommendationSendService = (RecommendationSendService) binder.getService();
            if (recommendationSendService != null) {
                // Now that the field is set, this call takes the sending path instead of binding
                // again.
                sendRecommendationDetailToServer();
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // Clears the reference so a later call binds again instead of using a dead service.
            recommendationSendService = null;
        }
    };


    /**
     * Cases a subtitle according to the brand's subtitle text type: lower case, upper case, camel
     * case through CommonUtils, or unchanged. subtitleTextType must be set first, because
     * switching on a null enum throws a NullPointerException.
     */
    private String applyTextCaseForSubtitle(String textToChange) {
        switch (subtitleTextType) {
            case LOWER_CASE:
                // toLowerCase and toUpperCase without a locale use the device default locale.
                return textToChange.toLowerCase();
            case UPPER_CASE:
                return textToChange.toUpperCase();
            case CAMEL_CASE:
                return CommonUtils.convertToCamelCase(textToChange);
            default:
                return textToChange;
        }
    }

    /**
     * Every screen this activity opens, including the browser and the home screens, gets the
     * upward transition animation.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * Same transition for launches that expect a result.
     */
    @Override
    public void startActivityForResult(Intent intent, int i) {
        super.startActivityForResult(intent, i);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * The binding is released before the activity is destroyed; unbindService throws when this
     * connection was never bound, for example when the device was offline, so the exception is
     * caught and only logged.
     */
    @Override
    protected void onDestroy() {
        try {
            unbindService(sendRecommendationConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The system back key only finishes this screen; it does not clear the OrderManager or open
     * the home screen as the Done and back-arrow buttons do.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * All finishes, including the one from goToStarterActivity, play the backward transition
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
