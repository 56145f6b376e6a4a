/*
 * Shows one catalog item so the user can add it to the current order, or edit an order item passed
 * in the intent, with quantity, options and special instructions. Option groups become
 * CustomizeOrderItem trees, split into a detail-page list and a more-customization list, each
 * hosted in its own CustomizeOrderFragment. Selections flow into getItemPrice, which asks
 * AddOrderItemService for a price in dynamic mode or sums option prices locally;
 * updateItemValueButton shows the result. Each service is bound on first use, its
 * ServiceConnection re-runs the pending request, and onDestroy unbinds all four. A successful add
 * or update stores order state and finishes the screen.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.treeview.view.TreeNodeWrapperView;
import com.bumptech.glide.Glide;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ImageSliderAdapter;
import com.ce.android.base.app.fragment.CustomizeOrderFragment;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.SpecialInfoFragment;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.Constants;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.SegmentEvents;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.number_picker.HorizontalNumberPicker;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.SubGroup;
import com.ce.sdk.domain.order.AddOrderItem;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.ItemType;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderSubItem;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.UpdateOrderItem;
import com.ce.sdk.domain.order.UpdateOrderItemsRequest;
import com.ce.sdk.domain.stores.OutOfStockResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.CatalogRetrievalListener;
import com.ce.sdk.services.mobilelist.CatalogRetrievalService;
import com.ce.sdk.services.mobilelist.GroupRetrievalListener;
import com.ce.sdk.services.mobilelist.GroupRetrievalService;
import com.ce.sdk.services.order.AddOrderItemListener;
import com.ce.sdk.services.order.AddOrderItemService;
import com.ce.sdk.services.order.GetOrderItemPriceListener;
import com.ce.sdk.services.order.UpdateOrderItemsListener;
import com.ce.sdk.services.order.UpdateOrderItemsService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Deprecation warnings are silenced for the whole class because it calls the one-argument
 * Html.fromHtml, Resources.getColor(int), the no-argument Handler constructor and
 * setSystemUiVisibility. The progress helpers at the end delegate to showCustomProgressDialog and
 * closeCustomProgressDialog, which come from RootActivity.
 */
@SuppressWarnings("deprecation")
public class OrderItemDetailActivity extends RootActivity {

    /**
     * Result extra carrying the picker quantity; checkoutNow, dismissBottomDialog and the
     * add-success path put it on the RESULT_OK intent along with EXTRAS_ADDED_ITEM_TITLE.
     */
    public static final String EXTRAS_ADDED_ITEM_QUANTITY = "extras_add_item_quantity";
    /**
     * Result extra carrying the first display-info title of detailItem, set next to the quantity
     * extra on every RESULT_OK intent this screen returns.
     */
    public static final String EXTRAS_ADDED_ITEM_TITLE = "extras_add_item_title";
    private static final String TAG = "OrderItemDetailActivity";
    /**
     * Read from the launching intent; together with isEditingOrderItem it decides whether the add
     * button gets a click handler, and it is forwarded to ViewOrderCart by checkoutNow.
     */
    private boolean isStoreHasOrderCapability = false;
    /**
     * Set true in onCreate when an OrderItem extra is present; customizeOrderFragmentListener
     * later overwrites it with the boolean its fragment reports, and updateItemValueButton picks
     * the button label from it.
     */
    private boolean isEditingOrderItem = false;
    /**
     * In add mode this is the OrderManager's selected item when its id matches the intent id; in
     * edit mode updateOptionsGroup fills it from the fetched group. Titles for result intents and
     * the add request are read from it.
     */
    private Item detailItem = null;
    private String itemID;
    private String groupID;
    /**
     * Present only in edit mode; its item id, group id, options, quantity and instructions seed
     * the screen and the update request.
     */
    private OrderItem orderItem = null;
    private AddOrderItemService addOrderItemService = null;
    private UpdateOrderItemsService updateOrderItemsService = null;
    private GroupRetrievalService groupRetrievalService = null;
    /**
     * Merged option groups for the item: its own groups plus, when the item inherits parent
     * options, the parent group's. This is the source that getCustomizeOrderGroups turns into
     * trees.
     */
    private List<SubGroup> optionGroups = null;
    private CatalogRetrievalService catalogRetrievalService = null;
    /**
     * The three error flags let customAlertDialogListener decide which request its retry button
     * reruns in edit mode: update first, then group fetch, then catalog fetch.
     */
    private boolean isGetCachedCatalogError = false;
    private boolean isGetGroupItemsError = false;
    private boolean isUpdateOrderItemError = false;

    private Store selectedStore;
    private TextView itemTitleTextView;
    private TextView itemDescriptionTextView;
    private HorizontalNumberPicker horizontalNumberPicker;
    private LinearLayout horizontalNumberPickerLayout;
    private ViewPager imageSliderViewPager;
    private CirclePageIndicator imageSliderCirclePageIndicator;
    private MaterialButton addOrderBtn;
    private EditText specialInstructionEditText;
    /**
     * Set just before binding AddOrderItemService from addOrderItem, so the connection callback
     * adds the item instead of only fetching a price.
     */
    private boolean isWaitingToAddItem = false;
    /**
     * In edit mode the first optionItemSelected callback prunes updateOrderSubItems instead of
     * repricing; the flag is cleared after that first callback.
     */
    private boolean isFirstTime = true;

    /**
     * Out-of-stock snapshot taken in onCreate; isItemOutOfStock checks option items against it
     * while trees are built.
     */
    private OutOfStockResponse outOfStockResponse;

    private ProgressBar addToOrderTextProgress;

    /**
     * Nesting depth used by getAllSubItemOptionsText and getSubOptionOfferText to choose the
     * indentation of each option line; 0 is the first nested level.
     */
    private int optionsTitleCounter;

    /**
     * Option groups shown in the collapsible more-customization panel; after getDetailPageOptions
     * runs, the groups moved to the detail page are removed from this list.
     */
    private List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroups;
    /**
     * Groups shown directly on the page: those with a minimum selection above zero or flagged with
     * display_in_item_detail_screen. Null until getDetailPageOptions builds it.
     */
    private List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroupsDetailPage;

    /**
     * Edit-mode option list seeded from the order item by setInitialOrderItems and rebuilt from
     * the tree before each update request.
     */
    private List<UpdateOrderItem> updateOrderSubItems;
    /**
     * Add-mode options from the more-customization tree, computed once in addOrderItem and merged
     * into later requests and prices.
     */
    private List<AddOrderItem> addOrderSubItems;
    private CustomizeOrderFragment customizeOrderFragmentDetailPage;
    private LinearLayout loadingLinearLayout;
    private FrameLayout imageFrame;
    private ImageView defaultImage;
    private RelativeLayout imageSliderLayout;

    private NestedScrollView containerScrollView;
    private RelativeLayout moreCustomizationOptionsContainerLayout;

    private TextView moreCustomizationOptionsTextView;
    private ImageView moreCustomizationOptionsIndicatorImageView;

    /**
     * Base price of one item after dividing the source price by 1000; used when no
     * option-inclusive totalPrice is known.
     */
    private double unitPrice = 0.0D;
    /**
     * Price of one item including options; updateItemValueButton multiplies it by totalQty when it
     * is above zero, otherwise falls back to unitPrice.
     */
    private double totalPrice = 0.0D;
    private int totalQty = 1;
    /**
     * Set when dynamic pricing is skipped because selections are invalid, so a price response
     * arriving later does not overwrite the reset price or raise an error dialog.
     */
    private boolean isPriceReset;

    /**
     * Builds the HTML fragment listing nested options under a sub item, one line per option
     * prefixed with a line break and tabs for its depth. Example: an option of quantity 2 titled
     * Cheese with unit price 500 and no item total gives a line with "(2x) Cheese (+0.50)".
     * Children are appended right after their parent line by recursing with the depth raised by
     * one.
     */
    private String getAllSubItemOptionsText(List<OrderSubItem> options) {

        String options_str = "";

        for (int i = 0; i < options.size(); i++) {

            String quantity = "";
            String price = "";
            String total_discount_Text = "";

            OrderSubItem sub_item = options.get(i);

            // A quantity prefix appears only above 1, so a single option shows just its title.
            if (sub_item.getQuantity() > 1) {
                quantity = "(" + sub_item.getQuantity() + "x) ";
            }

            double sub_item_price = 0.0;

            // A positive pre-discount subtotal from the item total is used as-is; otherwise the
            // unit price is divided by 1000, so 1250 shows as 1.25.
            if (sub_item.getItemTotal() != null && sub_item.getItemTotal().getDisplayPreDiscountSubtotal() > 0) {
                sub_item_price = sub_item.getItemTotal().getDisplayPreDiscountSubtotal();
            } else {
                sub_item_price = sub_item.getUnitPrice() / 1000D;
            }

            // Free options get no price suffix at all rather than "(+0.00)".
            if (sub_item_price > 0) {
                price = " (+" + CommonUtils.getLocale("#0.00").format(sub_item_price) + ")";
            }

            // Only the first discount entry is shown; its applied amount is divided by 1000 and
            // formatted with two decimals, then placed in a separate coloured line by
            // getSubOptionOfferText.
            if (sub_item.getItemDiscounts() != null && !sub_item.getItemDiscounts().isEmpty()) {
                double totalAppliedDiscount = (sub_item.getItemDiscounts().get(0).getAppliedDiscount() / 1000D);
                String item_total_discount = CommonUtils.getLocale("#0.00").format(totalAppliedDiscount);
                total_discount_Text = getString(R.string.order_summery_item_options_discount_text) + " (" + "-" + item_total_discount + ")";
            }

            // Depth picks the number of tabs: depth 0 gets one, depth 3 gets four, and any depth
            // of 4 or more gets five.
            if (optionsTitleCounter == 0) {
                options_str = options_str + "<br>" + "\t "
                        + quantity + sub_item.getDisplayInfoTitle() + price + getSubOptionOfferText(total_discount_Text);
            } else if (optionsTitleCounter == 1) {
                options_str = options_str + "<br>" + "\t\t "
                        + quantity + sub_item.getDisplayInfoTitle() + price + getSubOptionOfferText(total_discount_Text);
            } else if (optionsTitleCounter == 2) {
                options_str = options_str + "<br>" + "\t\t\t "
                        + quantity + sub_item.getDisplayInfoTitle() + price + getSubOptionOfferText(total_discount_Text);
            } else if (optionsTitleCounter == 3) {
                options_str = options_str + "<br>" + "\t\t\t\t "
                        + quantity + sub_item.getDisplayInfoTitle() + price + getSubOptionOfferText(total_discount_Text);
            } else {
                options_str = options_str + "<br>" + "\t\t\t\t\t "
                        + quantity + sub_item.getDisplayInfoTitle() + price + getSubOptionOfferText(total_discount_Text);
            }

            // The current depth is saved, raised for the recursive call and restored afterwards,
            // because the inner call resets the counter to 0 when it finishes.
            if (sub_item.getOptions() != null && !sub_item.getOptions().isEmpty()) {
                int currentTitleCounter = optionsTitleCounter;
                optionsTitleCounter = currentTitleCounter + 1;
                options_str = options_str + getAllSubItemOptionsText(sub_item.getOptions());
                optionsTitleCounter = currentTitleCounter;
            }

        }

        // Resetting to 0 makes the next top-level call from getSubItemList start unindented,
        // whatever depth the recursion reached.
        optionsTitleCounter = 0;

        return options_str;
    }

    /**
     * Wraps a discount label in a line break, an em-space indent matching optionsTitleCounter and
     * a font tag using the applied-offer colour resource; an empty label is returned unchanged so
     * no blank line is added.
     */
    private String getSubOptionOfferText(String title_text){

        if (title_text.isEmpty())
            return title_text;

        // Same depth ladder as the option lines: one em space at depth 0 up to five at depth 4 or
        // more.
        if (optionsTitleCounter == 0){
            return "<Br>" + "&emsp;<font color=" + getResources().getColor(R.color.applied_offer_color) + ">- " + title_text + "</font>" ;
        } else if (optionsTitleCounter == 1) {
            return "<Br>" + "&emsp;&emsp;<font color=" + getResources().getColor(R.color.applied_offer_color) + ">- " + title_text + "</font>" ;
        } else if (optionsTitleCounter == 2) {
            return "<Br>" + "&emsp;&emsp;&emsp;<font color=" + getResources().getColor(R.color.applied_offer_color) + ">- " + title_text + "</font>" ;
        } else if (optionsTitleCounter == 3) {
            return "<Br>" + "&emsp;&emsp;&emsp;&emsp;<font color=" + getResources().getColor(R.color.applied_offer_color) + ">- " + title_text + "</font>" ;
        } else {
            return "<Br>" + "&emsp;&emsp;&emsp;&emsp;&emsp;<font color=" + getResources().getColor(R.color.applied_offer_color) + ">- " + title_text + "</font>" ;
        }
    }

    /**
     * Adds one TextView per top-level sub item to the bottom-sheet list. Each text is HTML:
     * optional quantity prefix, title, price suffix, discount line and, when the sub item has
     * nested options, the text from getAllSubItemOptionsText.
     */
    private void getSubItemList(ArrayList<OrderSubItem> items, LinearLayout customize_sub_item_list_view) {
        TextView tv;
        String quantity;
        String displayInfoTitle;
        for (int i = 0; i < items.size(); ++i) {
            quantity = "";
            displayInfoTitle = "";
            String price = "";
            String optionsOfferDiscountText = "";

            OrderSubItem sub_item = items.get(i);
            if (sub_item.getQuantity() > 1) {
                quantity = "(" + sub_item.getQuantity() + "x) ";
            }

            // The brand flag decides whether titles carry a leading "- " marker; the 50-character
            // cut below counts that marker.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isExtraSpaceRemovedFromSubItems()) {
                displayInfoTitle = sub_item.getDisplayInfoTitle();
            } else {
                displayInfoTitle = "- " + sub_item.getDisplayInfoTitle();
            }

            // Same price rule as the nested options: positive item-total subtotal first, otherwise
            // unit price divided by 1000.
            double sub_item_price = 0.0;

            if (sub_item.getItemTotal() != null && sub_item.getItemTotal().getDisplayPreDiscountSubtotal() > 0) {
                sub_item_price = sub_item.getItemTotal().getDisplayPreDiscountSubtotal();
            } else {
                sub_item_price = sub_item.getUnitPrice() / 1000D;
            }

            if (sub_item_price > 0) {
                price = " (+" + CommonUtils.getLocale("#0.00").format(sub_item_price) + ")";
            }

            if (sub_item.getItemDiscounts() != null && !sub_item.getItemDiscounts().isEmpty()) {
                double totalAppliedDiscount = (sub_item.getItemDiscounts().get(0).getAppliedDiscount() / 1000D);
                String item_total_discount = CommonUtils.getLocale("#0.00").format(totalAppliedDiscount);
                optionsOfferDiscountText =  getString(R.string.order_summery_item_options_discount_text) + " (" + "-" + item_total_discount + ")";
            }

            // Sub items with nested options use the labels style and append their option lines;
            // leaf sub items use the short-description style.
            if (sub_item.getOptions() != null && sub_item.getOptions().size() > 0) {
                String options_str = getAllSubItemOptionsText(sub_item.getOptions());

                    tv = new TextView(getApplicationContext());
                    tv.setGravity(Gravity.CENTER);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                            getResources().getInteger(R.integer.view_cart_item_toppings_text_size));
                    tv.setTextColor(getResources().getColor(R.color.success_popup_sub_item_text_color));
                    CommonUtils.setTextViewStyle(this, tv, TextViewUtils.TextViewTypes.LABELS);
                    customize_sub_item_list_view.addView(tv);

                // Titles longer than 50 characters are cut to their first 50 followed by "... ",
                // so a 60-character title loses its last 10 characters.
                if (displayInfoTitle.length() > 50) {

                    tv.setText(Html.fromHtml(
                            quantity + displayInfoTitle.substring(0, 50) + "... " + price +
                                    getSubOptionOfferText(optionsOfferDiscountText) + options_str));
                } else {
                    tv.setText(Html.fromHtml(
                            quantity + displayInfoTitle + " " + price + getSubOptionOfferText(optionsOfferDiscountText) + options_str));
                }

            } else {

                    tv = new TextView(getApplicationContext());
                    tv.setGravity(Gravity.CENTER);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                            getResources().getInteger(R.integer.view_cart_item_toppings_text_size));

                if (displayInfoTitle.length() > 50) {

                    tv.setText(Html.fromHtml(
                            quantity + displayInfoTitle.substring(0, 50) + "... " + price + getSubOptionOfferText(optionsOfferDiscountText)));
                } else {
                    tv.setText(Html.fromHtml(quantity + displayInfoTitle + " " + price + getSubOptionOfferText(optionsOfferDiscountText)));
                }

                tv.setTextColor(getResources().getColor(R.color.success_popup_sub_item_text_color));
                CommonUtils.setTextViewStyle(getApplicationContext(), tv, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                customize_sub_item_list_view.addView(tv);
            }
        }
    }

    /**
     * When the screen was opened from the recommendation page, it returns RESULT_OK with quantity
     * and title to the caller instead of opening the cart; otherwise it starts ViewOrderCart with
     * the order-capability flag and the selected store. Both paths finish this screen.
     */
    private void checkoutNow() {

        if (getIntent().getBooleanExtra("is_coming_from_recommendation_page", false)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(EXTRAS_ADDED_ITEM_QUANTITY, horizontalNumberPicker.getValue());
            returnIntent.putExtra(EXTRAS_ADDED_ITEM_TITLE, detailItem.getDisplayInfo().get(0).getTitle());
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else {
            Intent orderCartIntent = new Intent(OrderItemDetailActivity.this, ViewOrderCart.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
            bundle.putParcelable("location.store", selectedStore);
            orderCartIntent.putExtras(bundle);
            startActivity(orderCartIntent);
            finish();
        }
    }

    /**
     * Finds the first order item whose display title equals the selected item's title, ignoring
     * case, and shows the success sheet with that item's options. When nothing matches or the list
     * is null no sheet is shown and the screen stays open.
     */
    private void getSelectedItemSuccessPopup(List<OrderItem> orderItems) {
        String selectedItemTitle = detailItem.getDisplayInfo().get(0).getTitle();
        if (orderItems != null) {
            for (OrderItem orderItem : orderItems) {
                if (orderItem.getDisplayInfoTitle().equalsIgnoreCase(selectedItemTitle)) {
                    ArrayList<OrderSubItem> items = (ArrayList<OrderSubItem>) orderItem.getOptions();
                    showAddItemSuccessPopup(selectedItemTitle, items);
                    break;
                }
            }
        }
    }

    /**
     * Builds the add-item success bottom sheet: header, item title, the option list, a checkout
     * button labelled with the order total and a continue-shopping button. Continue shopping and
     * the automatic timeout both go through dismissBottomDialog, which returns RESULT_OK and
     * finishes; checkout dismisses and calls checkoutNow.
     */
    private void showAddItemSuccessPopup(String selectedOrderItemTitle, ArrayList<OrderSubItem> orderSubItemsList) {

        BottomSheetDialog dialog = new BottomSheetDialog(this);
        // The window animation is set on the dialog's window attributes before it is shown so the
        // enter and exit use the bottom dialog style.
        dialog.getWindow().getAttributes().windowAnimations = R.style.bottomDialogAnimation;
        dialog.setOnShowListener((dialogInterface) -> {
            final Handler handler = new Handler();
            // Posting with zero delay runs the lookup on the next main-loop pass after the show
            // callback, then forces the sheet fully expanded so the option list is not half
            // hidden.
            handler.postDelayed(() -> {
                FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }, 0);
        });

        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_add_item_success, null);
        dialog.setContentView(sheetView);

        TextView txtHeader = sheetView.findViewById(R.id.txt_header);
        TextView txtTitle = sheetView.findViewById(R.id.txt_add_item_title);
        // Brand setting turns both the header and the item title to upper case.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAddItemSuccessPopupTitleUpperCase()) {
            txtHeader.setAllCaps(true);
            txtTitle.setAllCaps(true);
        }
        NestedScrollView customize_sub_item_scroll = sheetView.findViewById(R.id.item_list_scroll_view);
        LinearLayout customize_sub_item_list_view = sheetView.findViewById(R.id.item_list_view);
        MaterialButton btnCheckout = sheetView.findViewById(R.id.btn_checkout);
        MaterialButton btnContShopping = sheetView.findViewById(R.id.btn_cont_shopping);
        btnContShopping.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        CommonUtils.setTextViewStyle(getApplicationContext(), txtHeader, TextViewUtils.TextViewTypes.ADD_ITEM_SUCCESS_HEADER);
        CommonUtils.setTextViewStyle(getApplicationContext(), txtTitle, TextViewUtils.TextViewTypes.ADD_ITEM_SUCCESS_TITLE);
        CommonUtils.setTextViewStyle(getApplicationContext(), btnCheckout, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getApplicationContext(), btnContShopping, TextViewUtils.TextViewTypes.ADD_ITEM_SUCCESS_CONTINUE_ORDERING);

        btnCheckout.setText(CommonUtils.getFormattedText(getCheckoutTitle().toString()));

        txtTitle.setText(CommonUtils.getFormattedText(selectedOrderItemTitle));

        // With no options the scroll area is hidden, leaving only header, title and buttons.
        if (orderSubItemsList != null) {
            getSubItemList(orderSubItemsList, customize_sub_item_list_view);
            customize_sub_item_scroll.setVisibility(View.VISIBLE);
        } else {
            customize_sub_item_scroll.setVisibility(View.GONE);
        }

        btnContShopping.setOnClickListener(view -> dismissBottomDialog(dialog));

        btnCheckout.setOnClickListener(view -> {
            dialog.dismiss();
            checkoutNow();
        });

        dialog.show();

        // After Constants.POPUP_DISMISS_TIME_IN_MILLIS the same path as continue shopping runs,
        // returning the result and finishing the screen.
        final Handler handler = new Handler();
        handler.postDelayed(() -> dismissBottomDialog(dialog), Constants.POPUP_DISMISS_TIME_IN_MILLIS);
    }

    /**
     * Dismisses the sheet, then returns the picker quantity and item title as a RESULT_OK intent
     * and finishes, matching the result shape of checkoutNow's recommendation branch.
     */
    private void dismissBottomDialog(BottomSheetDialog bottomSheetDialog){
        bottomSheetDialog.dismiss();
        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRAS_ADDED_ITEM_QUANTITY, horizontalNumberPicker.getValue());
        returnIntent.putExtra(EXTRAS_ADDED_ITEM_TITLE, detailItem.getDisplayInfo().get(0).getTitle());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Builds the checkout button label "CHECKOUT - <middle>$<total>". With custom text enabled the
     * middle is an order-type label, otherwise an item count with the item_for or items_for
     * string. Example: custom text off, 3 items, total 12.5 gives "CHECKOUT - 3" plus items_for
     * plus "$12.50".
     */
    private StringBuilder getCheckoutTitle() {
        int totalItemCount;

        double orderTotal = OrderManager.getOrderManagerInstance().getDisplayTotalAmount();

        double displayTotal = 0.0;

        // A zero or negative order total is shown as 0.00.
        if (orderTotal > 0.0) {
            displayTotal = orderTotal;
        }

        String orderTypeTitle = null;
        String itemCountStr = null;

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCheckoutScreenBottomCheckoutButtonCustomTextEnabled()) {
            // Delivery orders use the delivery label; every other order type uses the pickup
            // label.
            if (OrderManager.getOrderManagerInstance().getOrderType()
                    == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                if (appConfigResponse == null) {
                    orderTypeTitle = " " + getResources().getString(R.string.order_cart_delivery_label_text) + " - ";
                } else {
                    // The configured label map is looked up by the current language code; a
                    // missing config, missing map, empty map or empty entry falls back to the
                    // string resource.
                    if (appConfigResponse.getOrderTypeLabels() == null || appConfigResponse.getOrderTypeLabels().getDelivery() == null || appConfigResponse.getOrderTypeLabels().getDelivery().isEmpty()) {
                        orderTypeTitle = " " + getResources().getString(R.string.order_cart_delivery_label_text) + " - ";
                    } else {
                        String deliveryLabel = appConfigResponse.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                        if (deliveryLabel != null && !deliveryLabel.isEmpty()) {
                            orderTypeTitle = CommonUtils.getFormattedText(" " + deliveryLabel + " - ");
                        } else {
                            orderTypeTitle = " " + getResources().getString(R.string.order_cart_delivery_label_text) + " - ";
                        }
                    }
                }
            } else {
                AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                if (appConfigResponse == null) {
                    orderTypeTitle = " " + getResources().getString(R.string.order_cart_pick_up_label_text) + " - ";
                } else {
                    if (appConfigResponse.getOrderTypeLabels() == null || appConfigResponse.getOrderTypeLabels().getPickup() == null || appConfigResponse.getOrderTypeLabels().getPickup().isEmpty()) {
                        orderTypeTitle = " " + getResources().getString(R.string.order_cart_pick_up_label_text) + " - ";
                    } else {
                        String pickUpLabel = appConfigResponse.getOrderTypeLabels().getPickup().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                        if (pickUpLabel != null && !pickUpLabel.isEmpty()) {
                            orderTypeTitle = CommonUtils.getFormattedText(" " + pickUpLabel + " - ");
                        } else {
                            orderTypeTitle = " " + getResources().getString(R.string.order_cart_pick_up_label_text) + " - ";
                        }
                    }
                }
            }
        } else {
            // Exactly one item uses the singular string; zero or several use the plural.
            totalItemCount = OrderManager.getOrderManagerInstance().getTotalItemCount();
            if (totalItemCount == 1) {
                itemCountStr = totalItemCount + getString(R.string.item_for);
            } else {
                itemCountStr = totalItemCount + getString(R.string.items_for);
            }
        }

        StringBuilder btnOrderTxt = new StringBuilder();

        btnOrderTxt.append(getString(R.string.checkout).toUpperCase());
        btnOrderTxt.append(" - ");
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCheckoutScreenBottomCheckoutButtonCustomTextEnabled()) {
            btnOrderTxt.append(orderTypeTitle);
        } else {
            btnOrderTxt.append(itemCountStr);
        }
        btnOrderTxt.append("$").append(CommonUtils.getLocale("#0.00").format(displayTotal));
        return btnOrderTxt;
    }

    /**
     * Returns to MainActivity, clearing any activities above an existing instance and reusing it,
     * then closes this screen.
     */
    private void backToHome() {
        Intent goToMainActivity = new Intent(OrderItemDetailActivity.this, MainActivity.class);
        goToMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(goToMainActivity);
        finish();
    }

    /**
     * Edit-mode setup after the group fetch: finds the group item whose id equals the order
     * item's, makes it detailItem, collects its option groups, builds the tree, marks the order's
     * current selections, and renders the page. After the loop the order item's options become
     * updateOrderSubItems and, when there are any, a price is requested.
     */
    private void updateOptionsGroup(GroupResponse groupResponse) {

        List<Item> list = groupResponse.getItems();

        for (int i = 0; i < list.size(); i++) {

            if (!list.get(i).getItemId().equals(orderItem.getItemId())) {
                continue;
            }

            detailItem = list.get(i);
            // Called again here because in edit mode detailItem was null when onCreate first ran
            // it.
            setUpSpecialInfoDialog();

            if (optionGroups == null) {
                optionGroups = new ArrayList<>();
            }

            if (list.get(i).getOptionGroups() != null && list.get(i).getOptionGroups().size() > 0) {
                optionGroups.addAll(list.get(i).getOptionGroups());
            }
            List<SubGroup> group_options = groupResponse.getOptionGroups();

            // The parent group's option groups are appended only when the item inherits parent
            // options.
            if (group_options != null && group_options.size() > 0){
                if (list.get(i).isInheritParentOptions())
                optionGroups.addAll(group_options);
            }

            // The tree must exist before updateCustomizeOrderGroups marks the saved selections,
            // and both must happen before setEditOrderItemDetails renders fragments from it.
            customizeOrderGroups = getCustomizeOrderGroups(optionGroups);

            updateCustomizeOrderGroups(customizeOrderGroups, orderItem.getOptions());

            setEditOrderItemDetails(orderItem, detailItem);

            break;
        }

        // Runs even when no group item matched, so the existing options are still known for later
        // update and price requests.
        updateOrderSubItems = setInitialOrderItems(orderItem.getOptions());

        // Without saved options no price is requested here; onCreate already requested one.
        if (updateOrderSubItems.size() > 0) {

            getItemPrice(true, addOrderSubItems, updateOrderSubItems);
        }
    }

    /**
     * Recursively copies order sub items into UpdateOrderItem entries with item id, order item id,
     * group id, quantity and nested options. A null or empty list yields an empty list, so callers
     * get a non-null result; each sub item must have a group.
     */
    private List<UpdateOrderItem> setInitialOrderItems(List<OrderSubItem> list) {

        List<UpdateOrderItem> tempOrderItems = new ArrayList<>();

        UpdateOrderItem tempItem;
        if (list != null && list.size() > 0) {

            for (OrderSubItem temp : list) {

                tempItem = new UpdateOrderItem();

                tempItem.setItemId(temp.getItemId());

                tempItem.setOrderItemId(temp.getOrderItemId());

                tempItem.setGroupId(temp.getGroup().getGroupId());

                tempItem.setQuantity(temp.getQuantity());

                tempItem.setOptions(setInitialOrderItems(temp.getOptions()));

                tempOrderItems.add(tempItem);
            }
        }

        return tempOrderItems;

    }

    /**
     * Shows the invalid-selection alert and, when the user acts on it, scrolls to the group that
     * needs attention. The message uses the fragment's specific error text when present, otherwise
     * a default sentence formatted with the sample text and the item title.
     */
    private void showSelectionErrorDialog() {

        final String errorMessageForMandatorySelections = CustomizeOrderFragment.getErrorMessage();
        String temp = getResources().getString(R.string.order_customize_clickable_text_sample);
        String itemText = temp + " " + itemTitleTextView.getText().toString();
        String errorMessage;
        if (errorMessageForMandatorySelections != null && !errorMessageForMandatorySelections.equals("")) {
            errorMessage = getResources().getString(R.string.error_message_mandatory_item_selection_not_reached_statement_begin) + errorMessageForMandatorySelections + ".";
        } else {
            errorMessage = String.format(
                    (getResources().getString(R.string.error_message_mandatory_item_selection_not_reached_default_statement)), itemText);
        }
        CustomAlertDialog.CustomAlertDialogListener clickListener =
                (event, customAlertDialogType) -> {

                    // Scrolling assumes the container's first child is a ScrollView whose first
                    // child is a LinearLayout holding one row per detail-page group, in the same
                    // order as customizeOrderGroupsDetailPage.
                    LinearLayout customize_order_fragment_container = findViewById(R.id.detail_page_options_container);
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOptionGroupViewType() == IBrandProperties.OptionsGroupsViewType.TILE_VIEW) {

                        CustomizeOrderItemHolder.CustomizeOrderItem invalidSelectionItem = CustomizeOrderFragment.getInvalidSelectionItem();

                        int invalidSelectionItemIndex = customizeOrderGroupsDetailPage.indexOf(invalidSelectionItem);

                        // In tile view, a group found on the detail page, or no invalid item at
                        // all, is scrolled to; an invalid item nested inside a tile instead opens
                        // that tile's options as a bottom sheet.
                        if (invalidSelectionItemIndex != -1 || CustomizeOrderFragment.getInvalidSelectionItem() == null) {
                            containerScrollView.post(() -> {
                                // Index 0, and the -1 from a null invalid item, scroll to the top
                                // of the options container; other rows add their own top, e.g.
                                // container top 400 and row top 250 scroll to 650.
                                if (invalidSelectionItemIndex <= 0)
                                    containerScrollView.smoothScrollTo(0, (customize_order_fragment_container.getTop()));
                                else {
                                    LinearLayout optionsHardLyoe =  ((LinearLayout)((LinearLayout)((ScrollView) customize_order_fragment_container.getChildAt(0)).getChildAt(0)).getChildAt(invalidSelectionItemIndex));
                                    containerScrollView.smoothScrollTo(0, (customize_order_fragment_container.getTop() + optionsHardLyoe.getTop()));
                                }

                            });

                        } else {
                             openNestedOptionsAsBottomSheetDialog(getInvalidSelectionParentItemTileView(CustomizeOrderFragment.getInvalidSelectionItem()));
                        }
                    } else {
                    CustomizeOrderItemHolder.CustomizeOrderItem invalidSelectionItem = CustomizeOrderFragment.getInvalidSelectionItem();
                    int invalidSelectionItemIndex = customizeOrderGroupsDetailPage.indexOf(invalidSelectionItem);

                    // In list view a top-level group found on the detail page is scrolled to and
                    // expanded in place.
                    if (invalidSelectionItemIndex >= 0) {
                        containerScrollView.post(() -> {
                            LinearLayout optionsHardLyoe =  ((LinearLayout)((LinearLayout)((ScrollView) customize_order_fragment_container.getChildAt(0)).getChildAt(0)).getChildAt(invalidSelectionItemIndex));
                            containerScrollView.smoothScrollTo(0, (customize_order_fragment_container.getTop() + optionsHardLyoe.getTop()));
                            customizeOrderFragmentDetailPage.expandInvalidNode(invalidSelectionItemIndex, false, -1);
                        });
                    } else {

                        // Otherwise the invalid item is looked up as a child of a detail-page
                        // item; the pair holds the group row index and the child's index, and
                        // nothing happens when it is not found.
                        int[] parentItemPosition = getInvalidSelectionParentItemListView(CustomizeOrderFragment.getInvalidSelectionItem());

                        if (parentItemPosition == null || parentItemPosition.length == 0) {
                            return;
                        }

                            TreeNodeWrapperView tempView = (TreeNodeWrapperView)((LinearLayout)((ScrollView) customize_order_fragment_container.getChildAt(0)).getChildAt(0)).getChildAt(parentItemPosition[0]);

                        // The target y adds parent-relative tops down the tree: container, group
                        // row, its item container, its first child node, and that node's item
                        // container; the invalid child's own top is added below when it exists.
                        int y_axis = (customize_order_fragment_container.getTop() + tempView.getTop() + tempView.getNodeItemsContainer().getTop() + tempView.getNodeItemsContainer().getChildAt(0).getTop() + ((TreeNodeWrapperView) tempView.getNodeItemsContainer().getChildAt(0)).getNodeItemsContainer().getTop());

                        if (((TreeNodeWrapperView) tempView.getNodeItemsContainer().getChildAt(0)).getNodeItemsContainer().getChildAt(parentItemPosition[1]) != null){

                            y_axis += ((TreeNodeWrapperView) tempView.getNodeItemsContainer().getChildAt(0)).getNodeItemsContainer().getChildAt(parentItemPosition[1]).getTop();
                        }

                        containerScrollView.smoothScrollTo(0, y_axis);

                        // Expands the group row and the child at the found index so the invalid
                        // choice is visible.
                        customizeOrderFragmentDetailPage.expandInvalidNode(parentItemPosition[0], false, parentItemPosition[1]);
                    }

                }
            };

        CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                clickListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorMessage);
    }

    /**
     * Tile-view search for the tile holding the invalid item: walks detail-page groups, then the
     * remaining groups, and returns the second-level item whose filtered list contains the invalid
     * item, or whose children or grandchildren do. When nothing matches it returns the invalid
     * item itself, so the caller opens a sheet for that item.
     */
    private CustomizeOrderItemHolder.CustomizeOrderItem getInvalidSelectionParentItemTileView(CustomizeOrderItemHolder.CustomizeOrderItem invalidItem) {

        for (int i = 0 ; i < customizeOrderGroupsDetailPage.size(); i++) {

                if (customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems != null && !customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems.isEmpty()) {

                        for (int k = 0 ; k < customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems.size(); k++) {

                            if (customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems.get(k).customizeOrderSubItemsFiltered != null && !customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems.get(k).customizeOrderSubItemsFiltered.isEmpty()) {

                                if (customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems.get(k).customizeOrderSubItemsFiltered.contains(invalidItem)) {

                                    return customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems.get(k);
                                } else {

                                    for (int j = 0; j < customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems.get(k).customizeOrderSubItemsFiltered.size(); j++) {

                                        if (customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems.get(k).customizeOrderSubItemsFiltered.get(j).customizeOrderSubItems.contains(invalidItem)) {

                                            return customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems.get(k);
                                        }
                                        else {

                                            for (int c = 0; c < customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems.get(k).customizeOrderSubItemsFiltered.get(j).customizeOrderSubItems.size(); c++) {
                                                if (customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems.get(k).customizeOrderSubItemsFiltered.get(j).customizeOrderSubItems.get(c).customizeOrderSubItems.contains(invalidItem)) {

                                                    return customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems.get(k);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                }
        }

        for (int i = 0 ; i < customizeOrderGroups.size(); i++) {

            if (customizeOrderGroups.get(i).customizeOrderSubItems != null && !customizeOrderGroups.get(i).customizeOrderSubItems.isEmpty()) {

                for (int k = 0 ; k < customizeOrderGroups.get(i).customizeOrderSubItems.size(); k++) {

                    if (customizeOrderGroups.get(i).customizeOrderSubItems.get(k).customizeOrderSubItemsFiltered != null && !customizeOrderGroups.get(i).customizeOrderSubItems.get(k).customizeOrderSubItemsFiltered.isEmpty()) {

                        if (customizeOrderGroups.get(i).customizeOrderSubItems.get(k).customizeOrderSubItemsFiltered.contains(invalidItem)) {

                            return customizeOrderGroups.get(i).customizeOrderSubItems.get(k);
                        } else {

                            for (int j = 0; j < customizeOrderGroups.get(i).customizeOrderSubItems.get(k).customizeOrderSubItemsFiltered.size(); j++) {

                                if (customizeOrderGroups.get(i).customizeOrderSubItems.get(k).customizeOrderSubItemsFiltered.get(j).customizeOrderSubItems.contains(invalidItem)) {

                                    return customizeOrderGroups.get(i).customizeOrderSubItems.get(k);
                                }
                                else {

                                    for (int c = 0; c < customizeOrderGroups.get(i).customizeOrderSubItems.get(k).customizeOrderSubItemsFiltered.get(j).customizeOrderSubItems.size(); c++) {
                                        if (customizeOrderGroups.get(i).customizeOrderSubItems.get(k).customizeOrderSubItemsFiltered.get(j).customizeOrderSubItems.get(c).customizeOrderSubItems.contains(invalidItem)) {

                                            return customizeOrderGroups.get(i).customizeOrderSubItems.get(k);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    return invalidItem;
    }

    /**
     * List-view search on detail-page groups only: returns {group index, index of the invalid item
     * in the matching child's sub list} for the first match, or null when it is not nested two
     * levels below a detail-page group.
     */
    private int[] getInvalidSelectionParentItemListView(CustomizeOrderItemHolder.CustomizeOrderItem invalidItem) {

        int[] parentItemPosition = null;

        for (int i = 0 ; i < customizeOrderGroupsDetailPage.size(); i++) {

            if (customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems != null && !customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems.isEmpty()) {

                for (int k = 0 ; k < customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems.size(); k++) {

                    if (customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems.get(k).customizeOrderSubItems != null && !customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems.get(k).customizeOrderSubItems.isEmpty()) {

                        for (int j = 0; j < customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems.get(k).customizeOrderSubItems.size(); j++) {

                            if (customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems.get(k).customizeOrderSubItems.contains(invalidItem)) {

                                parentItemPosition = new int[2];
                                parentItemPosition[0] = i;
                                parentItemPosition[1] = customizeOrderGroupsDetailPage.get(i).customizeOrderSubItems.get(k).customizeOrderSubItems.indexOf(invalidItem);
                                return parentItemPosition;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Order matters: the layout is set first, the item and option groups are resolved from the
     * intent and OrderManager, views are bound, the add button is wired, the item or order item is
     * rendered, and finally a first price is requested.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.AppThemeMaterial);
        setContentView(R.layout.view_order_item_layout_material);

        // Read before any tree is built because getCustomizeOrderGroups consults it through
        // isItemOutOfStock.
        outOfStockResponse = IncentivioAplication.getIncentivioAplicationInstance().getOutOfStockResponse();

        isStoreHasOrderCapability = getIntent().getBooleanExtra("intent_extra_store_has_order_capability", false);

        String intentExtraItemId = getIntent().getStringExtra("intent_extra_store_selected_item_id");
        Item selectedItem = OrderManager.getOrderManagerInstance().getSelectedItem();
        // The selected item is used only when its id equals the intent's item id, ignoring case;
        // otherwise detailItem stays null until an edit-mode group fetch fills it.
        if (selectedItem != null && selectedItem.getItemId().equalsIgnoreCase(intentExtraItemId)) {
            detailItem = selectedItem;
            List<DisplayInfo> displayInfoList = selectedItem.getDisplayInfo();
            if (displayInfoList != null && !displayInfoList.isEmpty()
                    && displayInfoList.get(0) != null) {
                setTitle(displayInfoList.get(0).getTitle());
            }
        }

        groupID = getIntent().getStringExtra("intent_extra_store_selected_group_id");
        selectedStore = OrderManager.getOrderManagerInstance().getSelectedStore();

        if (detailItem != null) {

            if (optionGroups == null) {
                optionGroups = new ArrayList<>();
            }

            if (detailItem.getOptionGroups() != null && detailItem.getOptionGroups().size() > 0) {
                optionGroups.addAll(detailItem.getOptionGroups());
            }

            itemID = detailItem.getItemId();
        }

        // Parent-group option groups passed in the intent are added only for an item that inherits
        // parent options.
        ArrayList<SubGroup> groupOptions = getIntent().getParcelableArrayListExtra("intent_extra_store_selected_group_item_options");

        if (groupOptions != null && groupOptions.size() > 0 && detailItem != null && detailItem.isInheritParentOptions())
            optionGroups.addAll(groupOptions);

        orderItem = getIntent().getParcelableExtra("intent_extra_store_edit_order_item");
        // An order item extra switches to edit mode and replaces the ids with the order item's
        // own.
        if (orderItem != null) {

            isEditingOrderItem = true;
            itemID = orderItem.getItemId();
            groupID = orderItem.getGroup().getGroupId();
        } else {

            // Only in add mode are option groups deduplicated by title; in edit mode the group
            // fetch path deduplicates the fetched groups instead.
            removeDuplicate(optionGroups);
        }

        setViewIconUI();

        containerScrollView = findViewById(R.id.item_detail_view);

        itemTitleTextView = findViewById(R.id.item_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), itemTitleTextView, TextViewUtils.TextViewTypes.TITLE_ALTERNATE);
        itemTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

        setUpSpecialInfoDialog();

        moreCustomizationOptionsContainerLayout = findViewById(R.id.more_customization_options_container);
        moreCustomizationOptionsIndicatorImageView = findViewById(R.id.more_customization_options_indicator);
        moreCustomizationOptionsTextView = findViewById(R.id.more_customization_options_text);
        CommonUtils.setTextViewStyle(getApplicationContext(), moreCustomizationOptionsTextView, TextViewUtils.TextViewTypes.MORE_CUSTOMIZATION_TEXT);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isItemCustomizeOptionsHeadersUpperCase())
            moreCustomizationOptionsTextView.setAllCaps(true);
        LinearLayout moreCustomizationOptions = findViewById(R.id.more_customization_options);
        // Tapping the header toggles the more-customization panel and swaps the plus and minus
        // indicator.
        moreCustomizationOptionsContainerLayout.setOnClickListener(view -> {
            if (moreCustomizationOptions.getVisibility() == View.GONE) {
                moreCustomizationOptions.setVisibility(View.VISIBLE);
                moreCustomizationOptionsIndicatorImageView.setImageResource(R.drawable.ic_indicator_minus);
            } else {
                moreCustomizationOptions.setVisibility(View.GONE);
                moreCustomizationOptionsIndicatorImageView.setImageResource(R.drawable.ic_indicator_plus);
            }
        });

        itemDescriptionTextView = findViewById(R.id.item_long_description);
        CommonUtils.setTextViewStyle(getApplicationContext(), itemDescriptionTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);

        horizontalNumberPickerLayout = findViewById(R.id.item_quantity_picker_layout);
        if (!AppConfigs.hideQtyPicker()) {

            horizontalNumberPickerLayout.setVisibility(View.VISIBLE);
        } else {
            horizontalNumberPickerLayout.setVisibility(View.GONE);
        }

        horizontalNumberPicker = findViewById(R.id.item_quantity_picker);
        // Quantity changes only recompute the label from the known per-unit price; they do not
        // trigger a new price request.
        horizontalNumberPicker.setListener((hnp, value) -> {
            totalQty = value;
            updateItemValueButton();
        });
        // Quantity starts at the intent's value when given, otherwise 1, and cannot go below 1.
        horizontalNumberPicker.setMinValue(1);
        if (getIntent().hasExtra("intent_extra_order_item_quantity"))
            horizontalNumberPicker.setValue(getIntent().getIntExtra("intent_extra_order_item_quantity", 1));
        else
            horizontalNumberPicker.setValue(1);

        imageSliderViewPager = findViewById(R.id.view_item_layout_image_pager);
        imageSliderCirclePageIndicator = findViewById(R.id.view_item_layout_image_swipe_indicator);

        imageSliderViewPager.setContentDescription(getString(R.string.accessibility_detail_item_page_view));

        addOrderBtn = findViewById(R.id.btn_add_order);

        FrameLayout addToOrderBtnContainer = findViewById(R.id.add_order_button_frame_view);

        LinearLayout specialInstructions = findViewById(R.id.special_instructions_layout);
        // Accessibility traversal puts the add button after the instructions field when it is
        // shown, otherwise after the customize_order view.
        if (AppConfigs.showItemInstructions()) {

            specialInstructions.setVisibility(View.VISIBLE);
            setAccessibilityAfter(addToOrderBtnContainer, R.id.special_instructions_edittext);
        } else {
            specialInstructions.setVisibility(View.GONE);
            setAccessibilityAfter(addToOrderBtnContainer, R.id.customize_order);
        }

        TextView specialInstructionTitleTextView = findViewById(R.id.special_instructions_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), specialInstructionTitleTextView, TextViewUtils.TextViewTypes.SPECIAL_INSTRUCTIONS_TITLE);

        specialInstructionEditText = findViewById(R.id.special_instructions_edittext);
        CommonUtils.setTextViewStyle(getApplicationContext(), specialInstructionEditText, TextViewUtils.TextViewTypes.SPECIAL_INFO_EDIT_TEXT);
        // A positive configured limit caps the instructions length; zero or negative leaves the
        // field unlimited.
        int maxInstructionLength = AppConfigs.customizationChars();
        if (maxInstructionLength > 0) {
            specialInstructionEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInstructionLength)});
        }

        TextView specialInstructionSubTitleText = findViewById(R.id.special_instructions_underneath_text);
        CommonUtils.setTextViewStyle(getApplicationContext(), specialInstructionSubTitleText, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSpecialInstructionNoteShow()) {
            specialInstructionSubTitleText.setVisibility(View.VISIBLE);
        } else {
            specialInstructionSubTitleText.setVisibility(View.GONE);
        }

        TextView specialInstructionNoteText = findViewById(R.id.special_instructions_note_text);
        CommonUtils.setTextViewStyle(getApplicationContext(), specialInstructionNoteText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().showAdditionalNoteInSpecialInstructions()) {
            specialInstructionNoteText.setVisibility(View.VISIBLE);
        }

        loadingLinearLayout = findViewById(R.id.view_item_loading_layout);
        imageFrame = findViewById(R.id.item_detail_frame_layout);
        defaultImage = findViewById(R.id.image_default);
        imageSliderLayout = findViewById(R.id.order_item_detail_image_slider_layout);

        // The button is active only when the store takes orders or an existing item is edited. A
        // tap first validates the more-customization tree, then the detail-page tree; either
        // failure opens the selection error dialog.
        if (isStoreHasOrderCapability || isEditingOrderItem) {
            final OrderItemDetailActivity activity = OrderItemDetailActivity.this;
            addOrderBtn.setOnClickListener(view -> {

                if (isOptionGroupsAreValidated()) {
                    if (isOptionGroupsAreValidatedForItemDetail()) {
                    if (activity.isEditingOrderItem) {
                        updateOrderItem();
                    } else {
                        addOrderItem();
                    }
                    } else {
                        showSelectionErrorDialog();
                    }
                } else {
                    showSelectionErrorDialog();
                }
            });
        } else {
            addToOrderBtnContainer.setVisibility(View.GONE);
        }

        // Edit mode renders what the order item already carries, then fetches its group: from the
        // cached catalog when the brand uses cached services (fetching the store catalog first if
        // the database lacks it), otherwise from the group service.
        if (isEditingOrderItem) {
            setEditOrderItemDetails(orderItem, null);
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationUseCachedCatalogServices()) {
                if (DatabaseHelper.getDbHelper(getApplicationContext()).hasStoreCatalog(selectedStore.getStoreId())) {
                    getCachedGroupWithOptions(orderItem.getGroup().getGroupId(), selectedStore.getStoreId());
                } else {
                    getCachedCatalogResponse();
                }
            } else {
                // retrieve the detailed group for option editing
                getGroupItems(orderItem.getGroup().getGroupId());
            }
        } else {
            setItemDetails(detailItem);
        }

        addToOrderTextProgress = findViewById(R.id.view_order_add_to_order_progress);
        CommonUtils.setTextViewStyle(this, addOrderBtn, TextViewUtils.TextViewTypes.BUTTON);
        // getItemPrice below normally replaces this plain label with one that includes the price.
        if (isEditingOrderItem) {
            addOrderBtn.setText(CommonUtils.getFormattedText(getResources().getString(R.string.view_order_add_to_order_text)));
        } else {
            addOrderBtn.setText(CommonUtils.getFormattedText(getResources().getString(R.string.view_order_add_to_order_text_value)));
        }

        // First price request; in edit mode updateOrderSubItems may still be null here, which
        // getAddOrderSubItemsForPriceUpdate handles by rebuilding from the tree.
        getItemPrice(isEditingOrderItem, addOrderSubItems, updateOrderSubItems);
    }

    /**
     * Items with images use the translucent material theme with a toolbar over the image; items
     * without images hide the app bar and use the custom action bar view.
     */
    private void setupViews(boolean isMaterialTheme) {
        if (isMaterialTheme) {
            setTheme(R.style.AppThemeMaterialTranslucentStatus);
            View itemView = findViewById(R.id.store_detail_main_coordinator_layout);
            itemView.setFitsSystemWindows(true);
            changeStatusBarView();
            setupMaterialActionBar();
        } else {
            View actionBarView = findViewById(R.id.action_bar_view);
            AppBarLayout appBarLayout = findViewById(R.id.appbar_item_details);
            appBarLayout.setVisibility(View.GONE);
            actionBarView.setVisibility(View.VISIBLE);
            setupCustomActionBar();
        }
    }

    private void setupMaterialActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar_item_details);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            toolbar.setTitle("");
            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.nav_back));
        }
    }

    /**
     * Lets content draw under the status bar and, on API 21 and later, clears the translucent flag
     * and makes the status bar transparent.
     */
    private void changeStatusBarView() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Sets or clears the given window flag bits and writes the attributes back. Example: flags
     * 0b1010 with bits 0b0010 and on false become 0b1000.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }


    /**
     * Removes later groups whose first display title equals an earlier one, ignoring case, keeping
     * the first. Example: titles [Size, Sauce, size] become [Size, Sauce]. Each group needs a
     * display-info list with at least one entry.
     */
    private void removeDuplicate(List<SubGroup> optionGroups) {
        if (optionGroups != null && !optionGroups.isEmpty()) {
            for (int i = 0; i < optionGroups.size(); i++) {
                int j = i + 1;
                for (j = i + 1; j < optionGroups.size(); j++) {
                    if (optionGroups.get(i).getDisplayInfo().get(0).getTitle().equalsIgnoreCase(optionGroups.get(j).getDisplayInfo().get(0).getTitle())) {
                        optionGroups.remove(j);
                        // Stepping j back re-checks the element that shifted into the removed
                        // slot, so consecutive duplicates are all removed.
                        j--;
                    }
                }
            }
        }
    }

    /**
     * Shows up to five icons: for each key ViewItemIcon1 to ViewItemIcon5 present in the item's
     * extended attributes, its container is made visible and Glide loads the attribute value into
     * the matching ImageView. Missing keys leave their containers untouched.
     */
    private void setViewIconUI() {
        if (detailItem != null && detailItem.getExtendedAttributes() != null && !detailItem.getExtendedAttributes().isEmpty()) {

            if (detailItem.getExtendedAttributes().containsKey("ViewItemIcon1")) {
                findViewById(R.id.ll_view_item_icon_1).setVisibility(View.VISIBLE);

                Glide.with(this).load(detailItem.getExtendedAttributes().get("ViewItemIcon1")).into((ImageView) findViewById(R.id.iv_view_item_icon_1));
            }

            if (detailItem.getExtendedAttributes().containsKey("ViewItemIcon2")) {
                findViewById(R.id.ll_view_item_icon_2).setVisibility(View.VISIBLE);
                Glide.with(this).load(detailItem.getExtendedAttributes().get("ViewItemIcon2")).into((ImageView) findViewById(R.id.iv_view_item_icon_2));
            }

            if (detailItem.getExtendedAttributes().containsKey("ViewItemIcon3")) {
                findViewById(R.id.ll_view_item_icon_3).setVisibility(View.VISIBLE);
                Glide.with(this).load(detailItem.getExtendedAttributes().get("ViewItemIcon3")).into((ImageView) findViewById(R.id.iv_view_item_icon_3));
            }

            if (detailItem.getExtendedAttributes().containsKey("ViewItemIcon4")) {
                findViewById(R.id.ll_view_item_icon_4).setVisibility(View.VISIBLE);
                Glide.with(this).load(detailItem.getExtendedAttributes().get("ViewItemIcon4")).into((ImageView) findViewById(R.id.iv_view_item_icon_4));
            }

            if (detailItem.getExtendedAttributes().containsKey("ViewItemIcon5")) {
                findViewById(R.id.ll_view_item_icon_5).setVisibility(View.VISIBLE);
                Glide.with(this).load(detailItem.getExtendedAttributes().get("ViewItemIcon5")).into((ImageView) findViewById(R.id.iv_view_item_icon_5));

            }
        }
    }

    /**
     * Traversal order can only be set on API 22 and later; older versions and a null view are
     * skipped.
     */
    private void setAccessibilityAfter(View v, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && v != null) {
            v.setAccessibilityTraversalAfter(id);
        }
    }

    /**
     * Shows a tappable special-info title when the item carries the brand's attribute key. For a
     * language other than the default, the key gets "_" plus the lower-case language code, so key
     * info with language FR becomes info_fr. Tapping opens SpecialInfoFragment with the attribute
     * value as the image URL.
     */
    private void setUpSpecialInfoDialog() {

        String attributeKey = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemDetailSpecialInfoAttributeKey();
        String currentLanguageCode = IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode();
        if (!currentLanguageCode.equalsIgnoreCase(IncentivioAplication.getIncentivioAplicationInstance().getDefaultLanguageCode())) {
            attributeKey = attributeKey + "_" + currentLanguageCode.toLowerCase();
        }
        if (attributeKey != null && detailItem != null && detailItem.getExtendedAttributes() != null && detailItem.getExtendedAttributes().containsKey(attributeKey)) {

            TextView specialInfoTextView = findViewById(R.id.special_info_title);
            specialInfoTextView.setVisibility(View.VISIBLE);

            CommonUtils.setTextViewStyle(getApplicationContext(), specialInfoTextView, TextViewUtils.TextViewTypes.TITLE);

            String finalAttributeKey = attributeKey;
            specialInfoTextView.setOnClickListener(v ->
                    openSpecialInfoFragment(detailItem.getExtendedAttributes().get(finalAttributeKey))
            );
        }

    }

    /**
     * Validates the more-customization tree, building it first if needed. Top-level nodes are
     * marked as root view type before the fragment's static check runs.
     */
    private boolean isOptionGroupsAreValidated() {
        if (customizeOrderGroups == null) {
            customizeOrderGroups = getCustomizeOrderGroups(optionGroups);
        }

        if (customizeOrderGroups.size() > 0) {
            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem : customizeOrderGroups) {
                customizeOrderItem.treeViewType = CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_ROOT;
            }
        }

        return CustomizeOrderFragment.isValidSelections(this, customizeOrderGroups, false);
    }

    /**
     * Validates the detail-page list with the same static check; the loop re-marks the
     * more-customization roots.
     */
    private boolean isOptionGroupsAreValidatedForItemDetail() {
        if (customizeOrderGroups != null && customizeOrderGroups.size() > 0) {
            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem : customizeOrderGroups) {
                customizeOrderItem.treeViewType = CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_ROOT;
            }

        }

        return CustomizeOrderFragment.isValidSelections(this, customizeOrderGroupsDetailPage, false);
    }

    /**
     * Splits groups into the two lists first, then, only if detail-page groups exist, hosts a
     * fragment for them whose listener reprices on changes.
     */
    private void replaceDetailPageCustomizeOptionsView() {

        getDetailPageOptions();

        if (isDetailPageOptionsAvailable()) {

            customizeOrderFragmentDetailPage = new CustomizeOrderFragment();
            customizeOrderFragmentDetailPage.setCustomizeOrderFragmentListener(customizeOrderFragmentListener);
            customizeOrderFragmentDetailPage.setIsEditMode(isEditingOrderItem);
            customizeOrderFragmentDetailPage.setDialogMode(false);
            customizeOrderFragmentDetailPage.setTileViewEnabled(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOptionGroupViewType() == IBrandProperties.OptionsGroupsViewType.TILE_VIEW);
            customizeOrderFragmentDetailPage.setCustomizeOrderGroups(customizeOrderGroupsDetailPage);
            findViewById(R.id.detail_page_options_container).setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().replace(R.id.detail_page_options_container, customizeOrderFragmentDetailPage, "customize_order_fragment_tag").commit();
        }
    }

    /**
     * Hosts the more-customization fragment when at least one group lacks the detail-page flag and
     * not every group moved to the detail page. This fragment has no listener and is never in edit
     * mode. The first time, the panel header is revealed, and its text switches to the plain
     * customize label when there are no detail-page groups.
     */
    private void replaceDetailPageMoreCustomizeOptionsView() {

        if (optionGroups != null && optionGroups.size() > 0 && isCustomizeOptionsAvailable()) {

            if (customizeOrderGroupsDetailPage == null || customizeOrderGroupsDetailPage.size() != optionGroups.size()) {
                if (customizeOrderGroups == null) {
                    customizeOrderGroups = getCustomizeOrderGroups(optionGroups);
                }

                CustomizeOrderFragment customizeOrderFragment = new CustomizeOrderFragment();
                customizeOrderFragment.setCustomizeOrderFragmentListener(null);
                customizeOrderFragment.setIsEditMode(false);
                customizeOrderFragment.setDialogMode(false);
                customizeOrderFragment.setTileViewEnabled(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOptionGroupViewType() == IBrandProperties.OptionsGroupsViewType.TILE_VIEW);
                customizeOrderFragment.setCustomizeOrderGroups(customizeOrderGroups);

                getSupportFragmentManager().beginTransaction().replace(R.id.more_customization_options, customizeOrderFragment, "customize_order_fragment_tag").commit();
                if (moreCustomizationOptionsContainerLayout.getVisibility() == View.GONE) {

                    moreCustomizationOptionsContainerLayout.setVisibility(View.VISIBLE);

                    if (!isDetailPageOptionsAvailable()) {
                        moreCustomizationOptionsTextView.setText(R.string.order_customize_text);
                    }
                }
            }
        }
    }

    /**
     * Builds an unattached dialog-mode fragment over the more-customization tree; every caller in
     * this class uses it only to call getAddOrderSubItems or getUpdateOrderSubItems, and it is
     * never shown.
     */
    private CustomizeOrderFragment getCustomizeOrderFragment() {
        CustomizeOrderFragment customizeOrderFragment = new CustomizeOrderFragment();
        customizeOrderFragment.setCustomizeOrderFragmentListener(customizeOrderFragmentListener);
        customizeOrderFragment.setIsEditMode(isEditingOrderItem);
        customizeOrderFragment.setDialogMode(true);
        customizeOrderFragment.setTileViewEnabled(false);
        customizeOrderFragment.setCustomizeOrderGroups(customizeOrderGroups);
        return customizeOrderFragment;
    }

    /**
     * Tile view only: shows the tile's filtered option groups in a cancelable dialog fragment
     * wired to the same listener; list view ignores the call.
     */
    public void openNestedOptionsAsBottomSheetDialog(CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem) {

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOptionGroupViewType() == IBrandProperties.OptionsGroupsViewType.TILE_VIEW) {
            CustomizeOrderFragment customizeOrderFragment = new CustomizeOrderFragment();
            customizeOrderFragment.setCustomizeOrderFragmentListener(customizeOrderFragmentListener);
            customizeOrderFragment.setIsEditMode(isEditingOrderItem);
            customizeOrderFragment.setDialogMode(true);
            customizeOrderFragment.setCancelable(true);
            customizeOrderFragment.setTileViewEnabled(false);
            customizeOrderFragment.setCustomizeOrderGroups(customizeOrderItem.customizeOrderSubItemsFiltered);

            customizeOrderFragment.show(getSupportFragmentManager(), "customize_order_fragment_tag");
        }
    }

    private boolean isDetailPageOptionsAvailable() {

        return customizeOrderGroupsDetailPage != null && customizeOrderGroupsDetailPage.size() > 0;
    }

    /**
     * True when any filtered child requires exactly one selection and allows at least one; a child
     * with minimum 2 does not count.
     */
    private boolean hasMandatoryOptions(CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem) {

        if (customizeOrderItem.customizeOrderSubItemsFiltered != null && !customizeOrderItem.customizeOrderSubItemsFiltered.isEmpty()) {
            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem1 : customizeOrderItem.customizeOrderSubItemsFiltered) {
                if (customizeOrderItem1.minItemSelections == 1 && customizeOrderItem1.maxItemSelections >= 1) {

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Handles a change of option selection. selectedvalue is either SELECTION_TYPE_MULTI or the
     * index of the chosen child. With detail-page options, a nested choice that has a mandatory
     * sub-group opens that sub-group as a sheet; any other change reprices using the detail-page
     * lists merged with stored options. Without detail-page options and fragment, it reprices from
     * the more-customization tree.
     */
    public void optionItemSelected(CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem, int selectedvalue, boolean isFromNestedMoadal) {

        if (isDetailPageOptionsAvailable() && customizeOrderFragmentDetailPage != null) {

            List<AddOrderItem> detailPageAddItems =  customizeOrderFragmentDetailPage.getAddOrderSubItems(customizeOrderGroupsDetailPage);

            List<UpdateOrderItem> detailPageUpdateItems = customizeOrderFragmentDetailPage.getUpdateOrderSubItems(customizeOrderGroupsDetailPage);

            if (!isEditingOrderItem) {

                // In add mode the stored more-customization options are appended so the price
                // covers both lists.
                if (addOrderSubItems != null && addOrderSubItems.size() > 0) {
                    detailPageAddItems.addAll(addOrderSubItems);
                }

                // Multi-select: a leaf item reprices; a selected item from a nested modal opens
                // its sheet when it has mandatory options, otherwise reprices.
                if (selectedvalue == CustomizeOrderItemHolder.CustomizeOrderItem.SELECTION_TYPE_MULTI) {

                    if (customizeOrderItem.customizeOrderSubItemsFiltered == null) {
                        getItemPrice(false, detailPageAddItems, detailPageUpdateItems);
                    } else if(customizeOrderItem.itemSelected && isFromNestedMoadal) {

                        if (hasMandatoryOptions(customizeOrderItem))
                        openNestedOptionsAsBottomSheetDialog(customizeOrderItem);
                        else
                        getItemPrice(false, detailPageAddItems, detailPageUpdateItems);
                    } else {
                        getItemPrice(false, detailPageAddItems, detailPageUpdateItems);
                    }
                } else if (customizeOrderItem.customizeOrderSubItems.get(selectedvalue).customizeOrderSubItemsFiltered == null) {
                        getItemPrice(false, detailPageAddItems, detailPageUpdateItems);
                    } else if(isFromNestedMoadal) {

                    if (customizeOrderItem.customizeOrderSubItems.get(selectedvalue).itemSelected && hasMandatoryOptions(customizeOrderItem.customizeOrderSubItems.get(selectedvalue)))
                        openNestedOptionsAsBottomSheetDialog(customizeOrderItem.customizeOrderSubItems.get(selectedvalue));
                    else
                        getItemPrice(false, detailPageAddItems, detailPageUpdateItems);

                } else
                        getItemPrice(false, detailPageAddItems, detailPageUpdateItems);


            } else {

                // After the first callback, edit mode follows the same rules as add mode but
                // prices with the editing flag set.
                if (!isFirstTime) {
                    if (selectedvalue == CustomizeOrderItemHolder.CustomizeOrderItem.SELECTION_TYPE_MULTI) {

                        if (customizeOrderItem.customizeOrderSubItemsFiltered == null) {
                            getItemPrice(true, detailPageAddItems, detailPageUpdateItems);
                        } else if(customizeOrderItem.itemSelected && isFromNestedMoadal) {
                            if (hasMandatoryOptions(customizeOrderItem))
                                openNestedOptionsAsBottomSheetDialog(customizeOrderItem);
                            else
                                getItemPrice(true, detailPageAddItems, detailPageUpdateItems);

                        } else {
                            getItemPrice(true, detailPageAddItems, detailPageUpdateItems);
                        }
                    } else if (customizeOrderItem.customizeOrderSubItems.get(selectedvalue).customizeOrderSubItemsFiltered == null && isFromNestedMoadal) {
                            getItemPrice(true, detailPageAddItems, detailPageUpdateItems);
                    } else if (isFromNestedMoadal) {
                        if (hasMandatoryOptions(customizeOrderItem.customizeOrderSubItems.get(selectedvalue)))
                            openNestedOptionsAsBottomSheetDialog(customizeOrderItem.customizeOrderSubItems.get(selectedvalue));
                        else
                            getItemPrice(true, detailPageAddItems, detailPageUpdateItems);
                    } else {
                        getItemPrice(true, detailPageAddItems, detailPageUpdateItems);
                    }

                } else{

                    // First edit-mode callback: removes from updateOrderSubItems every entry whose
                    // group and item ids (ignoring case) the detail page already reports. Example:
                    // stored [A in g1, B in g2] with the page reporting A leaves [B].
                    List<UpdateOrderItem> tempUpdateOrderItems = new ArrayList<>(updateOrderSubItems);
                    updateOrderSubItems.clear();

                    for (int i = 0; i < tempUpdateOrderItems.size(); i++) {

                        boolean isContaionItem = false;

                        for (int j = 0; j < detailPageUpdateItems.size(); j++) {

                            if (tempUpdateOrderItems.get(i).getGroupId().equalsIgnoreCase(detailPageUpdateItems.get(j).getGroupId()) && tempUpdateOrderItems.get(i).getItemId().equalsIgnoreCase(detailPageUpdateItems.get(j).getItemId())) {
                                isContaionItem = true;
                            }
                        }

                        if (!isContaionItem) {
                            updateOrderSubItems.add(tempUpdateOrderItems.get(i));
                        }
                    }

                }
            }

            isFirstTime = false;

            } else if (!isDetailPageOptionsAvailable() && customizeOrderFragmentDetailPage == null) {

                List<AddOrderItem> addItems = getCustomizeOrderFragment().getAddOrderSubItems(customizeOrderGroups);

                List<UpdateOrderItem> updateItems = getCustomizeOrderFragment().getUpdateOrderSubItems(customizeOrderGroups);

                getItemPrice(isEditingOrderItem, addItems, updateItems);
            }
    }

    /**
     * Runs once, while the detail-page list is null. In tile view each item's children move into
     * customizeOrderSubItemsFiltered and the original list is cleared, so tiles show children in a
     * sheet instead of inline. Groups with a minimum above zero or flagged for the detail screen
     * go to the detail list and are removed from the other, so each group sits in exactly one
     * list. Example: Size (min 1), Extras (min 0), Sauce (flagged) give detail [Size, Sauce] and
     * more [Extras].
     */
    private void getDetailPageOptions() {

        if (customizeOrderGroupsDetailPage == null && optionGroups != null && optionGroups.size() > 0) {

            if (customizeOrderGroups == null) {
                customizeOrderGroups = getCustomizeOrderGroups(optionGroups);
            }

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOptionGroupViewType() == IBrandProperties.OptionsGroupsViewType.TILE_VIEW && !customizeOrderGroups.isEmpty()) {

                for (int x = 0; x < customizeOrderGroups.size(); x++) {
                    if (customizeOrderGroups.get(x).customizeOrderSubItems != null && !customizeOrderGroups.get(x).customizeOrderSubItems.isEmpty()) {
                       for (int i = 0; i < customizeOrderGroups.get(x).customizeOrderSubItems.size(); i++) {
                           if (customizeOrderGroups.get(x).customizeOrderSubItems.get(i).customizeOrderSubItems != null && !customizeOrderGroups.get(x).customizeOrderSubItems.get(i).customizeOrderSubItems.isEmpty()) {
                               customizeOrderGroups.get(x).customizeOrderSubItems.get(i).customizeOrderSubItemsFiltered = new ArrayList<>(customizeOrderGroups.get(x).customizeOrderSubItems.get(i).customizeOrderSubItems);
                               customizeOrderGroups.get(x).customizeOrderSubItems.get(i).customizeOrderSubItems.clear();
                           }
                       }
                   }
                }
            }

            customizeOrderGroupsDetailPage = new ArrayList<>();

            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem : customizeOrderGroups)
            {
                if (customizeOrderItem.minItemSelections > 0) {
                    customizeOrderGroupsDetailPage.add(customizeOrderItem);
                } else if (customizeOrderItem.extendedAttributes != null && customizeOrderItem.extendedAttributes.size() > 0 && customizeOrderItem.extendedAttributes.containsKey("display_in_item_detail_screen") && customizeOrderItem.extendedAttributes.get("display_in_item_detail_screen") != null && customizeOrderItem.extendedAttributes.get("display_in_item_detail_screen").equalsIgnoreCase("true")) {
                    customizeOrderGroupsDetailPage.add(customizeOrderItem);
                }
            }

            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem : customizeOrderGroupsDetailPage) {
                customizeOrderGroups.remove(customizeOrderItem);
            }
        }
    }

    /**
     * Builds a fresh tree and returns true as soon as one group lacks the
     * display_in_item_detail_screen flag set to "true"; no groups at all returns false. Groups
     * with a minimum above zero but no flag still count.
     */
    private boolean isCustomizeOptionsAvailable() {

        if (optionGroups != null && optionGroups.size() > 0) {

            List<CustomizeOrderItemHolder.CustomizeOrderItem> temp = getCustomizeOrderGroups(optionGroups);

            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem : temp) {

                if (customizeOrderItem.extendedAttributes != null && customizeOrderItem.extendedAttributes.size() > 0 && customizeOrderItem.extendedAttributes.containsKey("display_in_item_detail_screen") && customizeOrderItem.extendedAttributes.get("display_in_item_detail_screen") != null && customizeOrderItem.extendedAttributes.get("display_in_item_detail_screen").equalsIgnoreCase("true")) {
                    continue;
                } else {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    private void openSpecialInfoFragment(String imageUrl) {
        FragmentManager fm = getSupportFragmentManager();
        SpecialInfoFragment specialInfoFragment = new SpecialInfoFragment();
        specialInfoFragment.setSelectedInfoImageUrl(imageUrl);
        specialInfoFragment.show(fm, "special_info_tag");
    }

    /**
     * Binding is requested only from updateOrderItem when the service is null, so on connect the
     * listener is attached and the pending update is sent at once.
     */
    private final ServiceConnection updateOrderItemServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            updateOrderItemsService = (UpdateOrderItemsService) ((LocalBinder) service).getService();
            if (updateOrderItemsService != null) {

                updateOrderItemsService.setUpdateOrderItemsListener(updateOrderItemsListener);
                Log.v(TAG, "[updateOrderItemServiceConnection]Service Ready.");
                updateOrderItem();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            updateOrderItemsService = null;
        }

    };

    /**
     * Applies a dynamic price response. The subtotal divided by 1000 becomes totalPrice, which
     * updateItemValueButton multiplies by the quantity. A null total shows a retryable error.
     * Whatever the outcome, the progress spinner is hidden and the button restored.
     */
    private final GetOrderItemPriceListener getOrderItemPriceListener = new GetOrderItemPriceListener() {
        @Override
        public void onGetOrderItemPriceSuccess(OrderTotal orderTotal) {

            if (!isPriceReset) {

                if (orderTotal != null) {

                    totalPrice = orderTotal.getSubtotal() / 1000D;
                    updateItemValueButton();
                } else {
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                            priceAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }

            }

            addToOrderTextProgress.setVisibility(View.GONE);
            addOrderBtn.setVisibility(View.VISIBLE);
        }

        @Override
        public void onGetOrderItemPriceError(IncentivioException e) {
            if (!isPriceReset) {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                        priceAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
            addToOrderTextProgress.setVisibility(View.GONE);
            addOrderBtn.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Binding starts either from addOrderItem, which sets isWaitingToAddItem, or from
     * getItemPrice; on connect the add is resumed or the price fetched with the stored lists.
     */
    private final ServiceConnection addOrderItemServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            addOrderItemService = (AddOrderItemService) ((LocalBinder) service).getService();
            if (addOrderItemService != null) {

                addOrderItemService.setAddOrderItemListener(addOrderItemListener);
                Log.v(TAG, "[addOrderItemServiceConnection]Service Ready.");

                if (isWaitingToAddItem) {
                    addOrderItem();
                } else {
                    getItemPrice(isEditingOrderItem, addOrderSubItems, updateOrderSubItems);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            addOrderItemService = null;
        }

    };

    /**
     * Receives the fragment's boolean, stores it as isEditingOrderItem and reprices with null
     * lists, so the price helper rebuilds options from the trees.
     */
    private final CustomizeOrderFragment.CustomizeOrderFragmentListener customizeOrderFragmentListener = isValidSelections -> {
        isEditingOrderItem = isValidSelections;
        getItemPrice(isValidSelections, null, null);
    };

    /**
     * Retry reruns the price request with the stored lists; other events just close the dialog.
     */
    private final CustomAlertDialog.CustomAlertDialogListener priceAlertDialogListener = (event, customAlertDialogType) -> {
        switch (event) {
            case RETRY:
                Log.v(TAG, "Custom Alert Dialog retry clicked.");
                getItemPrice(isEditingOrderItem, addOrderSubItems, updateOrderSubItems);
                break;
            default:
                break;
        }
    };

    /**
     * Retry reruns whichever request failed: in edit mode the update, then the group fetch, then
     * the catalog fetch by flag priority; in add mode it resends the add.
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = (event, customAlertDialogType) -> {
        switch (event) {
            case RETRY:
                Log.v(TAG, "Custom Alert Dialog retry clicked.");
                if (isEditingOrderItem) {
                    if (isUpdateOrderItemError) {
                        updateOrderItem();
                    } else if (isGetGroupItemsError) {
                        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationUseCachedCatalogServices()) {
                            getCachedGroupWithOptions(orderItem.getGroup().getGroupId(), OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
                        } else {
                            getGroupItems(orderItem.getGroup().getGroupId());
                        }
                    } else if (isGetCachedCatalogError) {
                        getCachedCatalogResponse();
                    }
                } else {
                    addOrderItem();
                }
                break;
            default:
                break;
        }
    };

    /**
     * On success the order items, total and count details are stored in OrderManager, then either
     * the success sheet is shown or the quantity and title are returned and the screen finishes.
     * Brand-enabled analytics are sent afterwards in both cases.
     */
    private final AddOrderItemListener addOrderItemListener = new AddOrderItemListener() {
        @Override
        public void onOrderItemAddSuccess(AddOrderItemResponse addOrderItemResponse) {
            stopProgressDialog();

            Log.d(TAG, "Received Response:" + addOrderItemResponse);
            if (addOrderItemResponse != null) {
                OrderManager.getOrderManagerInstance().setOrderItems(addOrderItemResponse.getOrderItems());
                OrderManager.getOrderManagerInstance().setOrderTotal(addOrderItemResponse.getOrderTotal());
                OrderManager.getOrderManagerInstance().setItemsCountDetails(addOrderItemResponse.getItemsCountDetails());

                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAddItemSuccessPopupRequired()) {
                    getSelectedItemSuccessPopup(addOrderItemResponse.getOrderItems());
                } else {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(EXTRAS_ADDED_ITEM_QUANTITY, horizontalNumberPicker.getValue());
                    returnIntent.putExtra(EXTRAS_ADDED_ITEM_TITLE, detailItem.getDisplayInfo().get(0).getTitle());
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }

                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
                    double addToOrderTotal = 0.0;

                    if (detailItem.getPrice() > 0) {
                        // Rounds the item price to cents in two steps: 12345 divided by 10 is
                        // 1234.5, rounds to 1235, divided by 100 gives 12.35.
                        addToOrderTotal = Math.round(detailItem.getPrice() / 10D) / 100D;
                    }

                    String group_name = "";

                    // The group name comes from the first returned order item with the same item
                    // id and a group.
                    if (addOrderItemResponse.getOrderItems() != null && !addOrderItemResponse.getOrderItems().isEmpty()) {
                        for (int i = 0; i < addOrderItemResponse.getOrderItems().size(); i++) {
                            if (detailItem.getItemId().equalsIgnoreCase(addOrderItemResponse.getOrderItems().get(i).getItemId()) && addOrderItemResponse.getOrderItems().get(i).getGroup() != null) {
                                group_name = addOrderItemResponse.getOrderItems().get(i).getGroup().getGroupName();
                                break;
                            }
                        }
                    }

                    // A name containing " - " keeps only the text after the last separator, e.g.
                    // "Food - Burgers" becomes "Burgers"; a hyphen without surrounding spaces
                    // leaves the name unchanged.
                    if (!group_name.isEmpty() && group_name.contains("-")) {

                        String[] split = group_name.split(" - ");

                        group_name = split[split.length - 1];
                    }

                    FacebookEventManager.getInstance().logAddToCart(OrderItemDetailActivity.this,
                            addToOrderTotal, OrderManager.getOrderManagerInstance().getOrderID(), "USD", group_name, horizontalNumberPicker.getValue());
                }

                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
                    SegmentEvents.getInstance().callProductAdd(getApplicationContext(), detailItem.getItemId(), addOrderItemResponse);
                }
            } else {
                // A null response shows a generic error whose retry resends the add.
                Log.v(TAG, "No Response received.");
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onOrderItemAddError(IncentivioException exception) {
            stopProgressDialog();

            Log.d(TAG, "Error occurred while retrieving order: " + exception.getErrorMessage());

            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(OrderItemDetailActivity.this));
        }
    };

    /**
     * On a group response, duplicate option groups are removed by title before updateOptionsGroup
     * merges them; the progress dialog is closed after one second on the success path.
     */
    private final GroupRetrievalListener groupRetrievalListener = new GroupRetrievalListener() {
        @Override
        public void onSuccess(GroupResponse groupResponse) {

            Handler handler = new Handler();
            handler.postDelayed(() -> stopProgressDialog(), 1000);
            if (groupResponse != null) {
                removeDuplicate(groupResponse.getOptionGroups());
                isGetGroupItemsError = false;
                Log.v(TAG, "Received PresetOrderConfig:" + groupResponse);
                updateOptionsGroup(groupResponse);
            } else {
                isGetGroupItemsError = true;
                Log.v(TAG, "Empty response.");
                CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onError(IncentivioException exception) {
            stopProgressDialog();

            isGetGroupItemsError = true;
            Log.v(TAG, "Exception Occurred:" + exception.getErrorMessage());
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(OrderItemDetailActivity.this));
        }
    };

    /**
     * Only edit-mode code requests the group service, so orderItem is set when this connection
     * resumes the fetch by group id.
     */
    private final ServiceConnection groupRetrievalServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            groupRetrievalService = (GroupRetrievalService) ((LocalBinder) service).getService();
            if (groupRetrievalService != null) {

                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationUseCachedCatalogServices()) {
                    getCachedGroupWithOptions(orderItem.getGroup().getGroupId(), OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
                } else {
                    getGroupItems(orderItem.getGroup().getGroupId());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            groupRetrievalService = null;
        }

    };

    /**
     * A non-null catalog response means the store catalog is now available, so the group with its
     * options is fetched next for the selected store.
     */
    private final CatalogRetrievalListener catalogRetrievalListener = new CatalogRetrievalListener() {
        @Override
        public void onSuccess(CatalogResponse[] catalogResponse) {

            if (catalogResponse != null) {
                isGetCachedCatalogError = false;
                getCachedGroupWithOptions(orderItem.getGroup().getGroupId(), selectedStore.getStoreId());
            } else {
                stopProgressDialog();
                isGetCachedCatalogError = true;
                Log.v(TAG, "Received empty response.");
                CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onError(IncentivioException exception) {
            stopProgressDialog();
            isGetCachedCatalogError = true;
            Log.v(TAG, "Exception Occurred:" + exception.getErrorMessage());

            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(OrderItemDetailActivity.this));

        }
    };

    /**
     * On connect the catalog fetch that triggered the binding is sent.
     */
    private final ServiceConnection catalogRetrievalServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            catalogRetrievalService = (CatalogRetrievalService) ((LocalBinder) service).getService();
            if (catalogRetrievalService != null) {

                getCachedCatalogResponse();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            catalogRetrievalService = null;
        }

    };

    /**
     * A successful update sets ViewOrderCart.IS_ORDER_UPDATED for the cart screen and finishes
     * without a result intent.
     */
    private final UpdateOrderItemsListener updateOrderItemsListener = new UpdateOrderItemsListener() {
        @Override
        public void onOrderItemsUpdateSuccess() {
            stopProgressDialog();
            ViewOrderCart.IS_ORDER_UPDATED = true;
            isUpdateOrderItemError = false;
            Log.d(TAG, "Updated..");
            finish();
        }

        @Override
        public void onOrderUpdateError(IncentivioException exception) {
            stopProgressDialog();
            isUpdateOrderItemError = true;
            Log.d(TAG, "Error occurred while retrieving order: " + exception.getErrorMessage());

            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(OrderItemDetailActivity.this));
        }
    };

    /**
     * Sends the add request built from detailItem, picker quantity, option lists and instructions.
     * With no connection a retryable alert is shown; with no service yet it binds and the
     * connection callback re-runs this method. A thrown IncentivioException is only logged.
     */
    private void addOrderItem() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (addOrderItemService != null) {
                try {
                    addOrderItemService.setAddOrderItemListener(addOrderItemListener);

                    String orderId = OrderManager.getOrderManagerInstance().getOrderID();

                    AddOrderItemRequest addOrderItemRequest = new AddOrderItemRequest();
                    addOrderItemRequest.setItemType(ItemType.ITEM);
                    addOrderItemRequest.setGroupId(groupID);
                    addOrderItemRequest.setQuantity(horizontalNumberPicker.getValue());
                    addOrderItemRequest.setItemId(detailItem.getItemId());
                    addOrderItemRequest.setOrderItemId(detailItem.getOrderItemId());
                    addOrderItemRequest.setSku(detailItem.getSku());
                    addOrderItemRequest.setUpc(detailItem.getUpc());
                    addOrderItemRequest.setCatalogId(detailItem.getCatalogId());
                    addOrderItemRequest.setBrandId(detailItem.getBrandId());

                    // More-customization options are computed once and kept, so later calls and
                    // price requests reuse the same list.
                    if (addOrderSubItems == null) {
                        addOrderSubItems = getCustomizeOrderFragment().getAddOrderSubItems(customizeOrderGroups);
                    }

                    // Detail-page options come first and the more-customization options are
                    // appended to that list.
                    if (isDetailPageOptionsAvailable()) {


                        List<AddOrderItem> addOptions = customizeOrderFragmentDetailPage.getAddOrderSubItems(customizeOrderGroupsDetailPage);

                        if (addOrderSubItems != null){
                            addOptions.addAll(addOrderSubItems);
                        }

                        addOrderItemRequest.setOptions(addOptions);
                    } else if (addOrderSubItems != null) {
                        addOrderItemRequest.setOptions(addOrderSubItems);
                    }

                    // Instructions are trimmed; blank input is sent as an empty string.
                    addOrderItemRequest.setItemInstructions(specialInstructionEditText.getText().toString().trim().length() > 0 ? specialInstructionEditText.getText().toString().trim() : "");

                    Map<String, String> reqAttributes = new HashMap<>(0);
                    reqAttributes.put("recommendation_status", CommonUtils.getRecommendationStatus(detailItem.getItemId()));
                    addOrderItemRequest.setAdditionalAttributes(reqAttributes);

                    addOrderItemService.addOrderItem(orderId, addOrderItemRequest);
                    // The progress dialog is shown after dispatch and closed by the add listener.
                    showProgressDialog(getString(R.string.prog_title_add_item));

                } catch (IncentivioException exception) {
                    Log.v(TAG, "[addOrderItem]Exception Occurred:" + exception.getErrorMessage());
                    exception.printStackTrace();
                }
            } else {
                Log.v(TAG, "[addOrderItem]Binding Service");
                isWaitingToAddItem = true;
                Intent bindAddOrderItemService = new Intent(OrderItemDetailActivity.this, AddOrderItemService.class);
                bindService(bindAddOrderItemService, addOrderItemServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Sends an update for the order item with current quantity, options and instructions. Options
     * are rebuilt from the more-customization tree each time, then merged behind the detail-page
     * options, skipping entries whose group and item ids already appear there. With no connection
     * the error flag makes retry rerun the update.
     */
    private void updateOrderItem() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (updateOrderItemsService != null) {
                try {
                    updateOrderItemsService.setUpdateOrderItemsListener(updateOrderItemsListener);

                    String orderId = OrderManager.getOrderManagerInstance().getOrderID();

                    UpdateOrderItem updateOrderItem = new UpdateOrderItem();
                    updateOrderItem.setItemType(ItemType.ITEM);
                    updateOrderItem.setItemId(orderItem.getItemId());
                    updateOrderItem.setOrderItemId(orderItem.getOrderItemId());
                    updateOrderItem.setGroupId(orderItem.getGroup().getGroupId());
                    updateOrderItem.setQuantity(horizontalNumberPicker.getValue());
                    updateOrderItem.setCatalogId(orderItem.getCatalogId());


                    updateOrderSubItems = getCustomizeOrderFragment().getUpdateOrderSubItems(customizeOrderGroups);

                    if (isDetailPageOptionsAvailable()) {

                        List<UpdateOrderItem> updateOptions = customizeOrderFragmentDetailPage.getUpdateOrderSubItems(customizeOrderGroupsDetailPage);

                        if (updateOrderSubItems != null) {
                            for (int i = 0 ; i < updateOrderSubItems.size(); i++) {
                                if (isUpdateItemAvailable(updateOrderSubItems.get(i), updateOptions) == -1) {
                                    updateOptions.add(updateOrderSubItems.get(i));
                                }
                            }
                        }

                        updateOrderItem.setOptions(updateOptions);

                    } else if (updateOrderSubItems != null) {
                        updateOrderItem.setOptions(updateOrderSubItems);
                    }

                    updateOrderItem.setItemInstructions(specialInstructionEditText.getText().toString().trim().length() > 0 ? specialInstructionEditText.getText().toString().trim() : "");

                    // The recommendation status is copied from the order item only when it has an
                    // attribute map.
                    if (orderItem.getAdditionalAttributes() != null) {
                        Map<String, String> reqAttributes = new HashMap<>(0);
                        reqAttributes.put("recommendation_status", orderItem.getAdditionalAttributes().get("recommendation_status"));
                        updateOrderItem.setAdditionalAttributes(reqAttributes);
                    }

                    List<UpdateOrderItem> items = new ArrayList<>();
                    items.add(updateOrderItem);

                    UpdateOrderItemsRequest updateOrderItemsRequest = new UpdateOrderItemsRequest();
                    updateOrderItemsRequest.setOrderItems(items);

                    updateOrderItemsService.updateOrderItems(orderId, updateOrderItemsRequest);
                    showProgressDialog(getString(R.string.prog_title_update_item));

                } catch (IncentivioException exception) {
                    Log.v(TAG, "[updateOrderItem] Exception Occurred:" + exception.getErrorMessage());
                    exception.printStackTrace();
                }
            } else {
                Log.v(TAG, "[updateOrderItem] Binding Service");
                Intent bindUpdateOrderItemService = new Intent(OrderItemDetailActivity.this, UpdateOrderItemsService.class);
                bindService(bindUpdateOrderItemService, updateOrderItemServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isUpdateOrderItemError = true;
        }
    }

    /**
     * Dynamic pricing applies only when the item's PRICE_CALCULATION_MODE attribute equals
     * "dynamic", ignoring case; no attributes means static pricing.
     */
    private boolean isDynamicPriceEnabled() {
        boolean isDynamic = false;

        if (detailItem != null && detailItem.getExtendedAttributes() != null && !detailItem.getExtendedAttributes().isEmpty()) {

            String priceCalculationMode = detailItem.getExtendedAttributes().get("PRICE_CALCULATION_MODE");

            if (priceCalculationMode != null && priceCalculationMode.equalsIgnoreCase("dynamic")) {
                isDynamic = true;
            } else {
                isDynamic = false;
            }
        }

        return isDynamic;
    }

    /**
     * Builds the option list for a price request. The given list, or a new one from the tree when
     * null, gets any tree option whose item and group ids (ignoring case) are missing; a non-null
     * given list is appended to in place. Detail-page options then come first with the others
     * added when absent, and edit-mode lists are converted to AddOrderItem. Example: given [Cheese
     * in g1], tree [Cheese in g1, Bacon in g2] gives [Cheese, Bacon].
     */
    private List<AddOrderItem> getAddOrderSubItemsForPriceUpdate(boolean isEditingOrderItem, List<AddOrderItem> addItems, List<UpdateOrderItem> updateItems) {
        List<AddOrderItem> addOrderItems = null;

        if (!isEditingOrderItem) {

            List<AddOrderItem> addOrderSubItems = getCustomizeOrderFragment().getAddOrderSubItems(customizeOrderGroups);

            if (addItems == null){
                addItems = addOrderSubItems;
            } else {
                for (AddOrderItem addOrderItem : addOrderSubItems) {
                    boolean temp_Flag = false;
                    for (AddOrderItem addOrderItem1 : addItems)
                    {
                        if (addOrderItem1.getItemId().equalsIgnoreCase(addOrderItem.getItemId()) && addOrderItem1.getGroupId().equalsIgnoreCase(addOrderItem.getGroupId())) {
                            temp_Flag = true;
                            break;
                        }
                    }

                    if (!temp_Flag) {
                        addItems.add(addOrderItem);
                    }
                }
            }
        } else {

            List<UpdateOrderItem> updateOrderSubItems = getCustomizeOrderFragment().getUpdateOrderSubItems(customizeOrderGroups);

            if (updateItems == null){
                updateItems = updateOrderSubItems;
            } else {
                for (UpdateOrderItem updateOrderItem : updateOrderSubItems) {
                    boolean temp_Flag = false;
                    for (UpdateOrderItem updateItem : updateItems)
                    {
                        if (updateItem.getItemId().equalsIgnoreCase(updateOrderItem.getItemId()) && updateItem.getGroupId().equalsIgnoreCase(updateOrderItem.getGroupId())) {
                            temp_Flag = true;
                            break;
                        }
                    }

                    if (!temp_Flag) {
                        updateItems.add(updateOrderItem);
                    }
                }
            }

        }

        // Matching against detail-page entries uses exact id comparison through isAddItemAvailable
        // and isUpdateItemAvailable.
        if (isDetailPageOptionsAvailable()) {

            if (!isEditingOrderItem) {

                List<AddOrderItem> detailPageAddItems = customizeOrderFragmentDetailPage.getAddOrderSubItems(customizeOrderGroupsDetailPage);

                if (addItems != null){

                    for (int i = 0; i < addItems.size(); i++) {
                        if (isAddItemAvailable(addItems.get(i), detailPageAddItems) == -1) {
                            detailPageAddItems.add(addItems.get(i));
                        }
                    }
                }

                addOrderItems = detailPageAddItems;
            } else {
                List<UpdateOrderItem> detailPageUpdateItems = customizeOrderFragmentDetailPage.getUpdateOrderSubItems(customizeOrderGroupsDetailPage);

                if (updateItems != null)
                {
                    for (int i = 0; i < updateItems.size(); i++) {
                        if (isUpdateItemAvailable(updateItems.get(i), detailPageUpdateItems) == -1) {
                            detailPageUpdateItems.add(updateItems.get(i));
                        }
                    }
                }

                addOrderItems = convertOptions(detailPageUpdateItems);
            }

        } else {
            if (!isEditingOrderItem) {
                addOrderItems = addItems;
            } else {
                if (updateItems != null) {
                    addOrderItems = convertOptions(updateItems);
                }
            }
        }

        return addOrderItems;
    }

    /**
     * Updates the price label. Dynamic items are priced by the server only when both trees
     * validate; invalid selections set isPriceReset, clear totalPrice and show unitPrice times
     * quantity. Static items add the locally summed option price to unitPrice. Example: unit 8.00
     * with options totalling 2500 gives 10.50 per item.
     */
    private void getItemPrice(boolean isEditingOrderItem, List<AddOrderItem> addItems, List<UpdateOrderItem> updateItems) {

        if (isDynamicPriceEnabled()) {
            if (isOptionGroupsAreValidated() && isOptionGroupsAreValidatedForItemDetail()) {
                if (CommonUtils.isConnectionAvailable(this)) {
                    if (addOrderItemService != null) {
                        try {
                            addOrderItemService.setGetOrderItemPriceListener(getOrderItemPriceListener);

                            String orderId = OrderManager.getOrderManagerInstance().getOrderID();

                            AddOrderItemRequest addOrderItemRequest = new AddOrderItemRequest();
                            addOrderItemRequest.setItemType(ItemType.ITEM);
                            // The price request uses itemID and groupID rather than detailItem,
                            // since detailItem can be null in edit mode before the group fetch.
                            addOrderItemRequest.setItemId(itemID);
                            addOrderItemRequest.setGroupId(groupID);
                            addOrderItemRequest.setQuantity(horizontalNumberPicker.getValue());

                                List<AddOrderItem> addOrderSubItems = getAddOrderSubItemsForPriceUpdate(isEditingOrderItem, addItems, updateItems);

                                if (addOrderSubItems != null && !addOrderSubItems.isEmpty()) {
                                    addOrderItemRequest.setOptions(addOrderSubItems);
                                }

                            addOrderItemRequest.setItemInstructions(specialInstructionEditText.getText().toString().trim().length() > 0 ? specialInstructionEditText.getText().toString().trim() : "");

                            isPriceReset = false;
                            addOrderItemService.getOrderItemPrice(orderId, addOrderItemRequest);
                            // The spinner replaces the button until getOrderItemPriceListener
                            // restores it.
                            addToOrderTextProgress.setVisibility(View.VISIBLE);
                            addOrderBtn.setVisibility(View.GONE);

                        } catch (IncentivioException exception) {
                            Log.v(TAG, "[getItemPrice]Exception Occurred:" + exception.getErrorMessage());
                            exception.printStackTrace();
                        }
                    } else {
                        // Without a bound service the connection callback repeats the price
                        // request with the stored lists.
                        Log.v(TAG, "[getItemPrice]Binding Service");
                        Intent bindUpdateOrderItemService = new Intent(OrderItemDetailActivity.this, AddOrderItemService.class);
                        bindService(bindUpdateOrderItemService, addOrderItemServiceConnection, Context.BIND_AUTO_CREATE);
                    }
                } else {
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                            priceAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
                }
            } else {
                isPriceReset = true;
                totalPrice = 0;
                updateItemValueButton();
            }
        } else {
            List<AddOrderItem> addOrderItems = getAddOrderSubItemsForPriceUpdate(isEditingOrderItem, addItems, updateItems);

            int optionItemsPrice = getStaticOptionItemPrice(addOrderItems);

            totalPrice = unitPrice + (optionItemsPrice / 1000D);
            updateItemValueButton();
        }
    }

    /**
     * Sums (price plus nested option prices) times quantity over all options, recursively, in the
     * same units as the source prices. Example: an option priced 500 with one nested option of
     * 200, quantity 2, adds (500 + 200) × 2 = 1400.
     */
    private int getStaticOptionItemPrice(List<AddOrderItem> addOrderItems) {
        int addOrderItemsPrice = 0;

        if (addOrderItems != null && !addOrderItems.isEmpty()) {
            for (AddOrderItem addOrderItem : addOrderItems) {
                int subOptionItemsPrice = 0;
                if (addOrderItem.getOptions() != null && !addOrderItem.getOptions().isEmpty()) {
                    subOptionItemsPrice = getStaticOptionItemPriceSubItems(addOrderItem.getOptions());
                }
                addOrderItemsPrice = addOrderItemsPrice + ((addOrderItem.getPrice() + subOptionItemsPrice) * addOrderItem.getQuantity());
            }
        }

        return addOrderItemsPrice;
    }

    /**
     * Recursive part of the static sum for nested options; callers pass a non-empty list.
     */
    private int getStaticOptionItemPriceSubItems(List<AddOrderItem> addOrderItems) {
        int addOrderItemsPrice = 0;

        for (AddOrderItem addOrderItem : addOrderItems) {
            int subOptionItemsPrice = 0;
            if (addOrderItem.getOptions() != null && !addOrderItem.getOptions().isEmpty()) {
                subOptionItemsPrice = getStaticOptionItemPriceSubItems(addOrderItem.getOptions());
            }
            addOrderItemsPrice = addOrderItemsPrice + ((addOrderItem.getPrice() + subOptionItemsPrice) * addOrderItem.getQuantity());
        }

        return addOrderItemsPrice;
    }

    /**
     * Returns the index of the first entry with the same group id and item id, compared exactly,
     * or -1.
     */
    private int isUpdateItemAvailable(UpdateOrderItem updateOrderItem, List<UpdateOrderItem> updateOrderItems) {

        for (int i = 0; i < updateOrderItems.size(); i++) {
            if (updateOrderItem.getGroupId().equals(updateOrderItems.get(i).getGroupId()) && updateOrderItem.getItemId().equals(updateOrderItems.get(i).getItemId())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Same exact group and item id match as isUpdateItemAvailable, for add-request entries.
     */
    private int isAddItemAvailable(AddOrderItem addOrderItem, List<AddOrderItem> addOrderItems) {

        for (int i = 0; i < addOrderItems.size(); i++) {
            if (addOrderItem.getGroupId().equals(addOrderItems.get(i).getGroupId()) && addOrderItem.getItemId().equals(addOrderItems.get(i).getItemId())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Recursively converts update entries to add entries, copying group, item, quantity and price;
     * null or empty input gives an empty list.
     */
    private List<AddOrderItem> convertOptions(List<UpdateOrderItem> updateOptions) {

        List<AddOrderItem> updateOptionsToAddOrderItem = new ArrayList<>();

        if (updateOptions != null && updateOptions.size() > 0) {

            for (UpdateOrderItem updateOrderItem : updateOptions) {

                AddOrderItem addOrderItem = new AddOrderItem();
                addOrderItem.setGroupId(updateOrderItem.getGroupId());
                addOrderItem.setItemId(updateOrderItem.getItemId());
                addOrderItem.setQuantity(updateOrderItem.getQuantity());
                addOrderItem.setPrice(updateOrderItem.getPrice());
                addOrderItem.setOptions(convertOptions(updateOrderItem.getOptions()));

                updateOptionsToAddOrderItem.add(addOrderItem);
            }
        }

        return updateOptionsToAddOrderItem;
    }

    /**
     * Fetches the group through the group service: the cached details with options for the store
     * when the brand uses cached services, otherwise the plain group details. Binds the service
     * first when needed; without a connection it flags a group error so retry repeats the fetch.
     */
    private void getCachedGroupWithOptions(String groupId, String storeId) {

        if (CommonUtils.isConnectionAvailable(this)) {
            if (groupRetrievalService != null) {
                groupRetrievalService.setGroupRetrievalListener(groupRetrievalListener);
                try {
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationUseCachedCatalogServices()) {
                        groupRetrievalService.getCachedGroupDetailsWithOptions(storeId, groupId);
                    } else {
                        groupRetrievalService.getGroupDetails(groupId);
                    }
                    showProgressDialog(getString(R.string.prog_title_retrieving_groups));
                } catch (IncentivioException exception) {
                    Log.v(TAG, "[getCachedGroupWithOptions]Exception Occurred:" + exception.getErrorMessage());
                    exception.printStackTrace();
                }
            } else {
                Log.v(TAG, "[getCachedGroupWithOptions] Binding Service");
                Intent bindGroupRetrievalService = new Intent(getApplicationContext(), GroupRetrievalService.class);
                bindService(bindGroupRetrievalService, groupRetrievalServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isGetGroupItemsError = true;
        }
    }

    /**
     * Fetches the store's cached catalogs; the catalog listener then fetches the group. No
     * connection flags a catalog error for retry.
     */
    private void getCachedCatalogResponse() {

        if (CommonUtils.isConnectionAvailable(this)) {
            if (catalogRetrievalService != null) {
                catalogRetrievalService.setCatalogRetrievalListener(catalogRetrievalListener);
                try {
                    catalogRetrievalService.getCacheCatalogs(selectedStore.getStoreId());
                    showProgressDialog(getString(R.string.prog_title_retrieving_catalog));
                } catch (IncentivioException exception) {
                    Log.v(TAG, "[getCachedCatalogResponse]Exception Occurred:" + exception.getErrorMessage());
                    exception.printStackTrace();
                }
            } else {
                Log.v(TAG, "[getCachedCatalogResponse] Binding Service");
                Intent bindCatalogRetrievalService = new Intent(getApplicationContext(), CatalogRetrievalService.class);
                bindService(bindCatalogRetrievalService, catalogRetrievalServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isGetCachedCatalogError = true;
        }

    }

    /**
     * Network group fetch used when cached catalog services are off; results go to
     * groupRetrievalListener.
     */
    private void getGroupItems(String groupId) {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (groupRetrievalService != null) {
                groupRetrievalService.setGroupRetrievalListener(groupRetrievalListener);
                try {
                    groupRetrievalService.getGroupDetails(groupId);
                    showProgressDialog(getString(R.string.prog_title_retrieving_group_items));
                } catch (IncentivioException exception) {
                    Log.v(TAG, "Exception Occurred:" + exception.getErrorMessage());
                    exception.printStackTrace();
                }
            } else {
                Log.v(TAG, "[getGroupItems] Binding Service");
                Intent bindGroupRetrievalService = new Intent(getApplicationContext(), GroupRetrievalService.class);
                bindService(bindGroupRetrievalService, groupRetrievalServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isGetGroupItemsError = true;
        }
    }

    /**
     * Each unbind is in its own try because unbinding a connection that was never bound throws
     * IllegalArgumentException; separate blocks keep one failure from skipping the rest.
     */
    @Override
    protected void onDestroy() {
        try {
            unbindService(addOrderItemServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "[addOrderItemServiceConnection]Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            unbindService(updateOrderItemServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "[updateOrderItemServiceConnection]Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            unbindService(groupRetrievalServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "[groupRetrievalServiceConnection]Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            unbindService(catalogRetrievalServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "[catalogRetrievalServiceConnection]Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        super.onDestroy();
    }

    private void showProgressDialog(String message) {
        showCustomProgressDialog(message);
    }

    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    /**
     * Renders an item in add mode: title, description, images, quantity picker limits, unit price,
     * and then both option panels. The detail-page view must be built before the more-options
     * view, which checks isDetailPageOptionsAvailable.
     */
    private void setItemDetails(Item item) {
        if (item != null) {
            if (item.getDisplayInfo() != null && item.getDisplayInfo().size() > 0 && item.getDisplayInfo().get(0) != null) {
                DisplayInfo itemInfo = item.getDisplayInfo().get(0);
                itemTitleTextView.setText(CommonUtils.getFormattedText(itemInfo.getTitle()));
                if (itemInfo.getLongDescription() != null && !itemInfo.getLongDescription().equals("")) {
                    // With both descriptions present the short one comes first, separated by a
                    // blank line; with neither, the description view is hidden.
                    if (itemInfo.getShortDescription() != null && !itemInfo.getShortDescription().isEmpty()) {
                        String description = itemInfo.getShortDescription() + "\n\n" + itemInfo.getLongDescription();
                        itemDescriptionTextView.setText(description);
                    } else {
                        itemDescriptionTextView.setText(itemInfo.getLongDescription());
                    }
                    itemDescriptionTextView.setVisibility(View.VISIBLE);
                } else if (itemInfo.getShortDescription() != null && !itemInfo.getShortDescription().equals("")) {
                    itemDescriptionTextView.setVisibility(View.VISIBLE);
                    itemDescriptionTextView.setText(itemInfo.getShortDescription());
                } else {
                    itemDescriptionTextView.setVisibility(View.GONE);
                }
                // Items with images use the material toolbar and image slider; others hide the
                // image frame and use the custom action bar.
                if (itemInfo.getMediumImage() != null && itemInfo.getMediumImage().size() > 0) {
                    if (defaultImage != null) {
                        defaultImage.setVisibility(View.GONE);
                    }
                    setupViews(true);
                    imageSliderLayout.setVisibility(View.VISIBLE);
                    initializeImageSlider(itemInfo.getMediumImage());
                } else {
                    imageFrame.setVisibility(View.GONE);
                    setupViews(false);
                }
            }
            if (isStoreHasOrderCapability) {
                if (!AppConfigs.hideQtyPicker()) {
                    // Max selections of exactly 1 hides the picker, above 1 becomes the picker
                    // maximum, and 0 or less allows up to 100.
                    if (item.getMaxItemSelections() == 1) {
                        horizontalNumberPickerLayout.setVisibility(View.GONE);
                    } else {
                        horizontalNumberPickerLayout.setVisibility(View.VISIBLE);
                        if (item.getMaxItemSelections() > 1) {
                            horizontalNumberPicker.setMaxValue(item.getMaxItemSelections());
                        } else {
                            horizontalNumberPicker.setMaxValue(100);
                        }
                    }
                } else {
                    horizontalNumberPickerLayout.setVisibility(View.GONE);
                }
            }

            // A zero or negative price leaves unitPrice at its previous value, 0 by default.
            if (item.getPrice() > 0) {
                unitPrice = item.getPrice() / 1000D;
            }

            updateItemValueButton();
            replaceDetailPageCustomizeOptionsView();
            replaceDetailPageMoreCustomizeOptionsView();
            updateCustomizeButtonText();
        }
    }

    /**
     * Hides the support action bar and uses the layout's own bar, with its back button routed to
     * onBackPressed.
     */
    private void setupCustomActionBar() {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        TextView titleText = (TextView) findViewById(R.id.action_bar_title);
        titleText.setText(R.string.title_view_order_item);
        if (CommonUtils.isUpperCaseTitlesEnabled()) {
            titleText.setAllCaps(true);
        }
        CommonUtils.setTextViewStyle(getApplicationContext(), titleText, TextViewUtils.TextViewTypes.ACTION_BAR);
        ImageButton backButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        backButton.setOnClickListener(view -> onBackPressed());
    }

    /**
     * Fills the image pager and sizes the indicator dots to 5 dp in pixels, e.g. 10 px at density
     * 2. A single image hides the indicator. The loading overlay is hidden after 2000 ms.
     */
    private void initializeImageSlider(List<String> imageStrings) {
        ImageSliderAdapter imageSliderAdapter = new ImageSliderAdapter(this, imageStrings);
        imageSliderViewPager.setAdapter(imageSliderAdapter);
        final float density = getResources().getDisplayMetrics().density;
        imageSliderCirclePageIndicator.setRadius(5 * density);

        if (imageStrings.size() == 1) {
            imageSliderCirclePageIndicator.setVisibility(View.GONE);
        } else {
            imageSliderCirclePageIndicator.setVisibility(View.VISIBLE);
            imageSliderCirclePageIndicator.setViewPager(imageSliderViewPager);
        }

        final Handler handler = new Handler();
        handler.postDelayed(() -> loadingLinearLayout.setVisibility(View.GONE), 2000);
    }

    /**
     * Renders an item being edited. The picker limits are set only when the parent catalog item is
     * known, which is on the second call from updateOptionsGroup; the first call from onCreate
     * passes null. Title, description, images, unit price, quantity and instructions come from the
     * order item.
     */
    private void setEditOrderItemDetails(OrderItem editOrderItem, Item parentDetailItem) {
        if (parentDetailItem != null) {
            if (!AppConfigs.hideQtyPicker()) {
                if (parentDetailItem.getMaxItemSelections() == 1) {
                    horizontalNumberPickerLayout.setVisibility(View.GONE);
                } else {
                    horizontalNumberPickerLayout.setVisibility(View.VISIBLE);
                    if (parentDetailItem.getMaxItemSelections() > 1) {
                        horizontalNumberPicker.setMaxValue(parentDetailItem.getMaxItemSelections());
                    } else {
                        horizontalNumberPicker.setMaxValue(100);
                    }
                }
            } else {
                horizontalNumberPickerLayout.setVisibility(View.GONE);
            }
        }
        if (editOrderItem != null) {
            if (editOrderItem.getDisplayInfo() != null) {
                DisplayInfo orderItemInfo = editOrderItem.getDisplayInfo();
                itemTitleTextView.setText(CommonUtils.getFormattedText(orderItemInfo.getTitle()));
                if (orderItemInfo.getLongDescription() != null && !orderItemInfo.getLongDescription().equals("")) {
                    if (orderItemInfo.getShortDescription() != null && !orderItemInfo.getShortDescription().isEmpty()) {
                        String description = orderItemInfo.getShortDescription() + "\n\n" + orderItemInfo.getLongDescription();
                        itemDescriptionTextView.setText(description);
                    } else {
                        itemDescriptionTextView.setText(orderItemInfo.getLongDescription());
                    }
                    itemDescriptionTextView.setVisibility(View.VISIBLE);
                } else if (orderItemInfo.getShortDescription() != null && !orderItemInfo.getShortDescription().equals("")) {
                    itemDescriptionTextView.setVisibility(View.VISIBLE);
                    itemDescriptionTextView.setText(orderItemInfo.getShortDescription());
                } else {
                    itemDescriptionTextView.setVisibility(View.GONE);
                }
                if (orderItemInfo.getMediumImage() != null && orderItemInfo.getMediumImage().size() > 0) {
                    if (defaultImage != null) {
                        defaultImage.setVisibility(View.GONE);
                    }
                    imageSliderLayout.setVisibility(View.VISIBLE);
                    initializeImageSlider(orderItemInfo.getMediumImage());
                    setupViews(true);
                } else {
                    imageFrame.setVisibility(View.GONE);
                    imageSliderLayout.setVisibility(View.GONE);
                    setupViews(false);
                }
            }
            // A positive order-item unit price is divided by 1000 for display, e.g. 4500 becomes
            // 4.50.
            if (editOrderItem.getUnitPrice() > 0) {
                unitPrice = editOrderItem.getUnitPrice() / 1000D;
            }
            updateItemValueButton();
            horizontalNumberPicker.setValue(editOrderItem.getQuantity());
            specialInstructionEditText.setText(editOrderItem.getItemInstructions());
            replaceDetailPageCustomizeOptionsView();
            replaceDetailPageMoreCustomizeOptionsView();
        }
    }

    /**
     * Shows "title - $price" on the add button. The price is totalPrice times quantity when
     * totalPrice is positive, otherwise unitPrice times quantity: unit 4.50, no total, quantity 3
     * gives $13.50.
     */
    private void updateItemValueButton() {
        NumberFormat formatter = CommonUtils.getLocale("#0.00");
        double calculatedPrice = (totalPrice > 0.0 ? (totalPrice * totalQty) : (unitPrice * totalQty));
        String totalItemPrice = "$" + formatter.format(calculatedPrice);
        if (addOrderBtn != null) {
            String title;
            if (isEditingOrderItem) {
                title = getResources().getString(R.string.view_order_add_to_order_text);
            } else {
                title = getResources().getString(R.string.view_order_add_to_order_text_value);
            }
            addOrderBtn.setText(CommonUtils.getFormattedText(title + " - " + totalItemPrice));
            CommonUtils.setContentDescriptionForView(addOrderBtn, title + " " + totalItemPrice, this);
        }
    }

    /**
     * Turns option groups into CustomizeOrderItem trees: each group becomes a group node whose
     * children are its items, and each in-stock item recursively gets its own option groups as
     * children. The input list is sorted in place by display rank first. Out-of-stock items get no
     * default or locked flags, are never preselected and have empty child lists.
     */
    private List<CustomizeOrderItemHolder.CustomizeOrderItem> getCustomizeOrderGroups(List<SubGroup> subGroups) {

        List<CustomizeOrderItemHolder.CustomizeOrderItem> list = new ArrayList<>();

        if (subGroups != null && subGroups.size() > 0) {

            sortOptionGroups(subGroups);

            for (SubGroup group : subGroups) {
                // create a customize order item group item
                CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderGroup = new CustomizeOrderItemHolder.CustomizeOrderItem();

                customizeOrderGroup.itemType = CustomizeOrderItemHolder.CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP;
                customizeOrderGroup.displayInfo = group.getDisplayInfo();
                customizeOrderGroup.groupId = group.getGroupId();
                customizeOrderGroup.maxItemSelections = getMaxItemSelections(group);
                customizeOrderGroup.minItemSelections = getMinItemSelections(group);
                customizeOrderGroup.selectionMandatory = group.isSelectionMandatory();
                customizeOrderGroup.extendedAttributes = group.getExtendedAttributes();
                customizeOrderGroup.maxQuantity = group.getMaxQuantity();
                customizeOrderGroup.minQuantity = group.getMinQuantity();

                List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderSubItems = new ArrayList<>();

                // add the group items to the list
                for (Item groupItem : group.getItems()) {

                    // create a customize order item
                    CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderSubItem = new CustomizeOrderItemHolder.CustomizeOrderItem();

                    customizeOrderSubItem.itemType = CustomizeOrderItemHolder.CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM;
                    customizeOrderSubItem.displayInfo = groupItem.getDisplayInfo();
                    customizeOrderSubItem.groupId = group.getGroupId();
                    customizeOrderSubItem.itemId = groupItem.getItemId();
                    customizeOrderSubItem.price = groupItem.getPrice();
                    customizeOrderSubItem.maxItemSelections = groupItem.getMaxItemSelections();
                    customizeOrderSubItem.minItemSelections = groupItem.getMinItemSelections();
                    customizeOrderSubItem.maxQuantity = groupItem.getMaxQuantity();
                    customizeOrderSubItem.minQuantity = groupItem.getMinQuantity();

                    final boolean isItemOutOfStock = isItemOutOfStock(groupItem);
                    customizeOrderSubItem.isOutOfStock = isItemOutOfStock;

                    if (!isItemOutOfStock) {
                        customizeOrderSubItem.isDefault = groupItem.isDefaultModifier();
                        customizeOrderSubItem.isMandatory = groupItem.isLockedModifier();
                    }

                    // In add mode every in-stock default or locked item is preselected; in edit
                    // mode only the first such item in a group is, since the group flag stops
                    // further preselection.
                    if (!isEditingOrderItem) {
                        if (groupItem.isDefaultModifier() || groupItem.isLockedModifier()) {
                            if (!isItemOutOfStock) {
                                customizeOrderSubItem.itemSelected = true;
                                customizeOrderGroup.itemSelected = true;
                            }
                        }
                    } else {
                        if (!customizeOrderGroup.itemSelected) {
                            if (groupItem.isDefaultModifier() || groupItem.isLockedModifier()) {
                                if (!isItemOutOfStock) {
                                    customizeOrderSubItem.itemSelected = true;
                                    customizeOrderGroup.itemSelected = true;
                                }
                            }
                        }
                    }

                    if (!isItemOutOfStock) {

                        List<SubGroup> optionGroups = groupItem.getOptionGroups();

                        // An inheriting item also gets the parent group's option groups, skipping
                        // any already in its list; the item's own list is added to directly when
                        // it exists.
                        if (groupItem.isInheritParentOptions() && group.getOptionGroups() != null && !group.getOptionGroups().isEmpty()) {

                            if (optionGroups == null) {
                                optionGroups = new ArrayList<>();
                            }

                            for (SubGroup temp : group.getOptionGroups()) {
                                if (!optionGroups.contains(temp)) {
                                    optionGroups.add(temp);
                                }
                            }
                        }

                        customizeOrderSubItem.customizeOrderSubItems = getCustomizeOrderGroups(optionGroups);
                    } else {
                        customizeOrderSubItem.customizeOrderSubItems = getCustomizeOrderGroups(new ArrayList<>());
                    }
                    customizeOrderSubItems.add(customizeOrderSubItem);
                }
                customizeOrderGroup.customizeOrderSubItems = customizeOrderSubItems;

                // add the group to the list
                list.add(customizeOrderGroup);
            }
        }

        return list;
    }

    /**
     * True only when an out-of-stock list exists, is non-empty and contains the item's id.
     */
    private boolean isItemOutOfStock(Item item) {
        boolean isItemOutOfStock = false;

        final boolean hasOutOfStockItems = (outOfStockResponse != null) &&
                (outOfStockResponse.getOutOfStockItemList() != null) &&
                (!outOfStockResponse.getOutOfStockItemList().isEmpty());
        if (item != null && hasOutOfStockItems && (item.getItemId() != null) &&
                outOfStockResponse.getOutOfStockItemList().contains(item.getItemId())) {
            isItemOutOfStock = true;
        }

        return isItemOutOfStock;
    }

    /**
     * A group setting that does not inherit group settings overrides the group's own maximum; a
     * null group gives 0.
     */
    private int getMaxItemSelections(SubGroup subGroup) {
        int maxItemSelections = 0;

        if (subGroup != null) {

            if (subGroup.getOptionGroupSetting() != null && !subGroup.getOptionGroupSetting().isInheritGroupSettings()) {
                maxItemSelections = subGroup.getOptionGroupSetting().getMaxItemSelections();
            } else {
                maxItemSelections = subGroup.getMaxItemSelections();
            }
        }

        return maxItemSelections;
    }

    /**
     * Same override rule as getMaxItemSelections, for the minimum; a null group gives 0.
     */
    private int getMinItemSelections(SubGroup subGroup) {
        int minItemSelections = 0;

        if (subGroup != null) {
            if (subGroup.getOptionGroupSetting() != null && !subGroup.getOptionGroupSetting().isInheritGroupSettings()) {
                minItemSelections = subGroup.getOptionGroupSetting().getMinItemSelections();
            } else {
                minItemSelections = subGroup.getMinItemSelections();
            }
        }

        return minItemSelections;
    }

    /**
     * Ascending by display rank; Collections.sort is stable, so equal ranks keep their original
     * order.
     */
    private void sortOptionGroups(List<SubGroup> subGroups) {
        Collections.sort(subGroups, (o1, o2) -> {
            if (o1.getDisplayRank() < o2.getDisplayRank()) {
                return -1;
            } else if (o1.getDisplayRank() > o2.getDisplayRank()) {
                return 1;
            } else {
                return 0;
            }
        });
    }

    /**
     * When there are neither more-customization nor detail-page options and the app config does
     * not hide customization, the panel header shows the no-customization text with no padding, no
     * indicator and no click handler. A null config leaves it unchanged.
     */
    private void updateCustomizeButtonText() {
        if (optionGroups == null || optionGroups.size() == 0 || !isCustomizeOptionsAvailable()) {
            if (!isDetailPageOptionsAvailable()) {
                AppConfigResponse appConfigResponse =
                        IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                if (appConfigResponse != null && !appConfigResponse.isHideCustomization()) {
                    moreCustomizationOptionsTextView.setText(R.string.order_customize_btn_text_no);

                    moreCustomizationOptionsTextView.setPadding(0, 0, 0, 0);

                    moreCustomizationOptionsIndicatorImageView.setVisibility(View.GONE);

                    moreCustomizationOptionsContainerLayout.setOnClickListener(null);
                    moreCustomizationOptionsContainerLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Marks each tree item that matches an existing order option by group id and item id as
     * selected, with its count set to the option quantity but never below 0, and marks its group
     * selected. Nested options are matched recursively against the item's own children.
     */
    private void updateCustomizeOrderGroups(List<CustomizeOrderItemHolder.CustomizeOrderItem> orderGroups, List<OrderSubItem> orderSubItems) {

        if (orderGroups != null && orderGroups.size() > 0 &&
                orderSubItems != null && orderSubItems.size() > 0) {

            for (CustomizeOrderItemHolder.CustomizeOrderItem group : orderGroups) {
                for (CustomizeOrderItemHolder.CustomizeOrderItem subItem : group.customizeOrderSubItems) {
                    for (OrderSubItem orderInfoSubItem : orderSubItems) {
                        if (orderInfoSubItem.getGroup().getGroupId().equals(subItem.groupId) &&
                                orderInfoSubItem.getItemId().equals(subItem.itemId)) {

                            subItem.itemSelected = true;
                            subItem.selectedItemCount = Math.max(orderInfoSubItem.getQuantity(), 0);
                            group.itemSelected = true;
                            if (subItem.customizeOrderSubItems != null &&
                                    subItem.customizeOrderSubItems.size() > 0 &&
                                    orderInfoSubItem.getOptions() != null &&
                                    orderInfoSubItem.getOptions().size() > 0) {
                                updateCustomizeOrderGroups(subItem.customizeOrderSubItems, orderInfoSubItem.getOptions());
                            }

                        }
                    }
                }
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button closes the screen without a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen through the overridden finish rather than the default handling.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish in this class runs through here, so each exit plays the back transition
        // animation after the activity is marked finishing.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
