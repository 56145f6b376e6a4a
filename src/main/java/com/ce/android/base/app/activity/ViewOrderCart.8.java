/*
 * Builds the order cart screen's header text and its time-validation dialog, using state held in
 * the OrderManager singleton, the app config and the brand flags. updateOrderPickupTime picks a
 * time source and a label source, then applies the brand's casing rules to two TextViews. For easy
 * orders with a FIXED or TODAY date mode, the time comes from a string parsed by getDate;
 * otherwise it comes from the stored delivery or pickup time. setUpTimeValidationPopup builds a
 * dialog once and offers two ways out: reopen the orders screen to change the time, or start
 * deleting the items in orderItemsToBeDeleted. addGradient is a standalone helper that recolours a
 * bitmap's opaque pixels with a diagonal gradient.
 */
package com.ce.android.base.app.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.ApplyOffersFragment;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomScrollView;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.services.order.DeleteOrderItemListener;
import com.ce.sdk.services.order.OrderOfferApplyListener;
import com.ce.sdk.services.order.OrderOfferRemoveListener;
import com.ce.sdk.services.order.OrderOffersListener;
import com.ce.sdk.services.order.OrderViewListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.springframework.util.StringUtils;

/**
 * Implements the scroll, order view, item delete and offer listener interfaces, so this one
 * activity instance is the callback target for each of those calls.
 */
public class ViewOrderCart extends RootActivity implements
        CustomScrollView.OnBottomReachedListener, OrderViewListener,
        DeleteOrderItemListener, OrderOffersListener, OrderOfferApplyListener,
        ApplyOffersFragment.ApplyOfferDoneListener,
        ApplyOffersFragment.RemoveAppliedOfferListener, OrderOfferRemoveListener {

    private final static String TAG;
    /**
     * Receives the formatted pickup or delivery time (or the ASAP text). It must be bound before
     * updateOrderPickupTime runs, because every branch writes to it.
     */
    private TextView lblPickUpTime;
    /**
     * Receives the order-type label, either underlined text from the app config or a string
     * resource fallback.
     */
    private TextView lblPickUp;

    /**
     * Set to true when the dialog's delete button starts removing items. Nothing in this code sets
     * it back to false.
     */
    private boolean isDeleteFromValidation;
    /**
     * Created lazily on the first setUpTimeValidationPopup call and reused after that, so the
     * listeners and texts are set only once.
     */
    private Dialog timeValidationDialog = null;
    /**
     * Item ids that the validation dialog offers to remove. Deletion starts from the last element.
     */
    private List<String> orderItemsToBeDeleted;
    /**
     * Copied from orderItemsToBeDeleted.size() when deletion starts, giving the deletion flow a
     * shared count.
     */
    private int numberOfItemsToBeDeleted = 0;
    /**
     * Sent to the orders screen as the "location.store" parcelable when the user chooses to change
     * the time. It may still be null at that point.
     */
    private Store store = null;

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
                    // The result comes back to this activity under request code 5468, so any
                    // result handling must check that same code.
                    startActivityForResult(orderTabIntent, 5468);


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

}
