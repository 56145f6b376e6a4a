/*
 * Builds and wires the order cart screen. It shows the cart summary, the pickup or delivery
 * details, the tip, the order note, delivery instructions, offers and promo codes, and the
 * checkout button. Most state is read from and written to the shared OrderManager singleton, so
 * values such as the note, the tip, the table number and the applied offer reach later screens
 * without intent extras. initUi looks up every view, styles it through CommonUtils by brand flags,
 * and attaches click and text listeners. The checkout listener chains the cart-size, min/max,
 * offer, table-number and recommendation checks before calling proceedToCheckout.
 */
package com.ce.android.base.app.activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.ApplyOffersFragment;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomCheckoutLayout;
import com.ce.android.base.app.util.CustomScrollView;
import com.ce.android.base.app.util.NumberTextWatcher;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.services.order.DeleteOrderItemListener;
import com.ce.sdk.services.order.OrderOfferApplyListener;
import com.ce.sdk.services.order.OrderOfferRemoveListener;
import com.ce.sdk.services.order.OrderOffersListener;
import com.ce.sdk.services.order.OrderViewListener;

import java.text.NumberFormat;

/**
 * View order cart class.
 * Order Cart activityLayout (List of items that are added to cart)
 */
public class ViewOrderCart extends RootActivity implements  CustomScrollView.OnBottomReachedListener,
        OrderViewListener, DeleteOrderItemListener, OrderOffersListener, OrderOfferApplyListener,
        OrderOfferRemoveListener,ApplyOffersFragment.ApplyOfferDoneListener,ApplyOffersFragment.RemoveAppliedOfferListener {

    private static final String TAG;

    private TextView valSubTotal;
    private TextView orderDiscountsPrice;
    private TextView lblCharges;
    private TextView lblDeliveryInstruction;
    private TextView lblStore;
    private TextView lblPickUp;
    private TextView lblPickUpTime;
    private TextView lblDelivery;
    private LinearLayout deliveryAddressLayout;
    private CardView deliveryCardView;
    private ListView orderItemListView;
    private CardView deliveryInstructionsCard;

    private TextView orderDiscountsTitle;

    /**
     * Read once, when the activity object is constructed, so it keeps the order type from that
     * moment. The checkout and table-number checks below read OrderManager's order type again each
     * time instead of using this field.
     */
    private final OrdersBaseFragment.OrderType orderType = OrderManager
            .getOrderManagerInstance().getOrderType();

    private CustomScrollView mainScrollView;
    /**
     * Id of the offer currently applied to the order; null means no offer is applied. The
     * remove-offer tap, the promo-code screen and the offer-required checkout rule all depend on
     * this null check.
     */
    private String appliedOrderId;

    private TextView offerTextView;

    private TextView valDeliveryAddress;

    private RelativeLayout orderDiscountsLayout;

    private ImageView scrollIndicator;
    private ImageView availableOfferIcon,appliedOfferIcon;

    private EditText orderNoteEditText, orderTipEditText, deliveryInstructionEditText;
    private EditText tableNumberEditText;

    private TextView tipPercentageTextView;

    private LinearLayout orderSummary;
    private CustomCheckoutLayout checkoutLayout;
    private RelativeLayout offerLayoutButton;
    private LinearLayout offerSavingsLayout;
    private TextView valOfferSavings;
    private TextView headerNotification;
    private ProgressBar availableOfferCountProgress;

    /**
     * Gates the pickup or delivery details container in initUi. Nothing here sets it to true, so
     * it must be set before initUi runs for the container to appear.
     */
    private boolean isStoreHasOrderCapability = false;

    /**
     * Passed as a parcelable to the add-another-item screen; it stays null unless assigned
     * elsewhere, and a null store is passed through as is.
     */
    private Store store = null;

    /**
     * Kept up to date by the global layout listener in initUi on every layout pass of the root
     * frame.
     */
    private boolean isKeyBordShowing;
    private TextView lblCustomDeliveryInstructions;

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

}
