/*
 * Shows the current order as a cart and lets the user top up a gift card from it. getViewOrder
 * asks a bound view-order service for the order, and setUiValues writes the result into the
 * screen: delivery details, the item list, offer savings, taxes and charges. setUiValues also
 * copies the totals, items and discounts into the shared OrderManager singleton, which other
 * screens read. Both services are bound lazily: while a service field is still null, getViewOrder
 * and topUpGiftCard bind that service instead of calling it, so no request goes out on that call.
 * Gift card top-up collects an amount in a dialog, stores a total, store and merchant in
 * OrderManager, then opens the payment screen.
 */
package com.ce.android.base.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ViewOrderItemArrayAdapter;
import com.ce.android.base.app.fragment.ApplyOffersFragment;
import com.ce.android.base.app.fragment.GiftCardPurchaseFragment;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomCheckoutLayout;
import com.ce.android.base.app.util.CustomScrollView;
import com.ce.android.base.app.util.CustomTwoColTableRow;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.order.Charge;
import com.ce.sdk.domain.order.ChargeSummary;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderDiscount;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderSubItem;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.Tax;
import com.ce.sdk.domain.order.TaxSummary;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardPurchaseService;
import com.ce.sdk.services.order.DeleteOrderItemListener;
import com.ce.sdk.services.order.OrderOfferApplyListener;
import com.ce.sdk.services.order.OrderOfferRemoveListener;
import com.ce.sdk.services.order.OrderOffersListener;
import com.ce.sdk.services.order.OrderViewListener;
import com.ce.sdk.services.order.ViewOrderService;
import com.google.android.gms.recaptcha.RecaptchaHandle;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

// Cart screen for viewing an order: item list, offers and discounts, tax and charge summary,
// and gift card top-up.
public class ViewOrderCart extends RootActivity implements CustomScrollView.OnBottomReachedListener, OrderViewListener, DeleteOrderItemListener, OrderOffersListener, OrderOfferApplyListener, OrderOfferRemoveListener, ApplyOffersFragment.ApplyOfferDoneListener, ApplyOffersFragment.RemoveAppliedOfferListener {

    private static final String TAG;

    /**
     * Replaced from the order on every setUiValues pass; the adapter and the item-level discount
     * search both read it.
     */
    private List<OrderItem> orderItemList;
    private ListView orderItemListView;

    private String orderID;
    /**
     * Set to true only when getViewOrder finds no connection, just before the no-internet alert is
     * shown with customAlertDialogListener.
     */
    private boolean isGetViewOrderError = false;
    private boolean showPurchaseAmountDialog;
    /**
     * Set to true right after the payment screen is started for a gift card top-up.
     */
    private boolean isTopUpGiftCard = false;

    private TextView totalItemCount, valSubTotal, valOfferSavings, offerTextView , valDeliveryAddress ,orderDiscountsTitle,orderDiscountsPrice;

    private RelativeLayout orderDiscountsLayout;

    /**
     * Starts as the order's display subtotal on each pass. When the brand calculates tips with
     * tax, setUiValues adds the summed tax to it, so it then holds subtotal plus tax.
     */
    private double orderSubTotal;

    private CustomCheckoutLayout checkoutLayout;

    private LinearLayout deliveryAddressLayout;
    private CardView deliveryCardView;
    private CardView deliveryInstructionsCard;
    /**
     * Stays null until the service is bound; getViewOrder binds it instead of sending a request
     * while it is null.
     */
    private ViewOrderService viewOrderService = null;

    private EditText orderNoteEditText,deliveryInstructionEditText;

    // Used to Format Currency to fit the decimal format.
    private final NumberFormat formatter = CommonUtils.getLocale("#0.00");
    /**
     * Keeps the last order total from setUiValues; the local variable of the same name inside that
     * method shadows it.
     */
    private OrderTotal orderTotal;
    /**
     * Reset to zero at the start of each price pass, so repeated refreshes don't add up; any value
     * above zero makes the offer savings row visible.
     */
    private int appliedOfferCount;//This field calculates number of offers applied.If offer applied for more than one item in order item .it will count that item like one offer applied;

    private TextView lblCharges;
    /**
     * Must already exist when topUpGiftCard runs, because the card identifier is written into it
     * just before the purchase call.
     */
    private GiftCardPurchaseRequest purchaseRequest;
    private LinearLayout offerSavingsLayout,  orderSummary;
    private OrderDiscount orderDiscount;
    /**
     * Null until the gift card purchase service is bound; topUpGiftCard binds it instead of
     * purchasing while it is null.
     */
    private GiftCardPurchaseService purchaseService;
    /**
     * When set, a purchase waits for a captcha token first; when null, the purchase is sent with a
     * null token.
     */
    private RecaptchaHandle recaptchaHandle;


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
                // Opens payment for a result with request code 5489, flagged as an authenticated
                // gift card flow.
                startActivityForResult(orderPaymentActivity, 5489);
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
                    addressBuilder.append(", ");
                    addressBuilder.append(address.getStreet2());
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
     * Opens item detail as a recommendation, with request code 3242. OrderManager's selected item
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
        startActivityForResult(orderItemDetailActivity, 3242);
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
}
