/*
 * Binds a list of past orders to an expandable list in which each order is one group with exactly
 * one child. getGroupView fills a header card with a title, the total, a status and a relative
 * closing time. getChildView fills a detail card with totals, taxes, charges, payments,
 * instructions, line items and action buttons. Both card kinds share one ViewHolder class kept in
 * the row tag. Tapping reorder stores the order, its position and its id in adapter fields, then
 * copyOrder either calls the bound copy-order service or binds it and retries from the connection
 * callback. Results and dialog buttons go back through OrderHistoryAdaptorListener.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomOrderHistoryTwoColTableRow;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.swipe.CustomOrderHistoryTwoColTableRowOffer;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.domain.order.Charge;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.Tax;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.CopyOrderListener;
import com.ce.sdk.services.order.CopyOrderService;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

public class OrdersHistoryArrayAdaptor extends BaseExpandableListAdapter {

    /**
     * The hosting activity. It is used for inflating, strings, colors and styling, for starting
     * the tracking intent, for the fragment manager that shows alert dialogs, and for
     * onBackPressed after OK or dismiss in a dialog.
     */
    private AppCompatActivity context;
    /**
     * Id of the order last picked for reorder. onServiceConnected retries copyOrder with this
     * value, so it must still hold the tapped order when the service connects. It is empty until
     * the first tap.
     */
    private String orderId = "";
    /**
     * Group position of the order last picked for reorder. It is passed back through
     * onReorderButtonClicked both on copy success and on the SHOW_LOCATIONS dialog button.
     */
    private int position = 0;
    /**
     * Copy-order service taken from ServiceConnectionsHolder. It is reassigned on each connected
     * copy attempt and on each connection of that service.
     */
    private CopyOrderService copyOrderService = null;
    /**
     * Order last picked for reorder. It is reported with isForReorder true when the alert's
     * SHOW_LOCATIONS button is pressed.
     */
    private Order selectedOrder;
    /**
     * Backing list. Its size is the group count, and each index is both a group and that group's
     * single child.
     */
    private List<Order> expandableListDetail;
    /**
     * Receives button taps, progress requests and reorder results, and stays null until
     * setOrderHistoryAdaptorListener is called. Several click, copy and dialog callbacks call it
     * with no null check, so it needs setting before the user can tap im here, call or reorder.
     */
    private OrderHistoryAdaptorListener orderHistoryAdaptorListener = null;
    private LayoutInflater layoutInflater;

    /**
     * Keeps the activity, the order list and the item listener. The inflater comes from the
     * activity's system service, so header and detail cards can be inflated without a parent.
     */
    public OrdersHistoryArrayAdaptor(AppCompatActivity context,
                                     List<Order> expandableListDetail,
                                     OrderHistoryItemArrayAdapter.OrderHistoryItemAdapterListener orderHistoryItemAdapterListener) {
        this.context = context;
        this.expandableListDetail = expandableListDetail;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.orderHistoryItemAdapterListener = orderHistoryItemAdapterListener;
    }

    /**
     * Passed to each OrderHistoryItemArrayAdapter built in getChildView, so line-item events go
     * straight to it rather than through this adapter.
     */
    private OrderHistoryItemArrayAdapter.OrderHistoryItemAdapterListener orderHistoryItemAdapterListener;

    /**
     * Each group has one child, and that child is the same order as the group at that list index.
     * The child position is ignored.
     */
    @Override
    public Object getChild(int listPosition, int expanded_list_position) {

        return this.expandableListDetail.get(listPosition);
    }

    /**
     * Returns one fixed id for every child; with a single child per group, the child position
     * never varies.
     */
    @Override
    public long getChildId(int listPosition, int expanded_list_position) {
        return 1;
    }


    /**
     * Set the listener to be notified to the actions perform inside the adaptor
     *
     * @param orderHistoryAdaptorListener listener to be set
     */
    public void setOrderHistoryAdaptorListener(OrderHistoryAdaptorListener orderHistoryAdaptorListener) {
        this.orderHistoryAdaptorListener = orderHistoryAdaptorListener;
    }

    /**
     * Builds or reuses a detail card and binds it to the order at listPosition. Views found in the
     * creation branch are cached in a ViewHolder on the row tag, and other views are looked up
     * again on every bind. Each section is explicitly shown or hidden, and the summary and payment
     * containers are emptied first, because a recycled card still carries the last order it
     * showed.
     */
    @Override
    public View getChildView(int listPosition, int expanded_list_position, boolean isLastChild, View convertView, ViewGroup parent) {

        View rowView = convertView;

        if (rowView == null) {

            // Inflated with a null parent, so no parent layout params from the XML root are
            // applied here.
            rowView = layoutInflater.inflate(R.layout.order_history_exp_child_card, null);

            ViewHolder viewHolder = new ViewHolder();

            viewHolder.orderItemsView = (LinearLayout) rowView.findViewById(R.id.order_item_view);
            viewHolder.orderSummary = (LinearLayout) rowView.findViewById(R.id.order_summary);
            viewHolder.paymentSummary = (LinearLayout) rowView.findViewById(R.id.order_payment);
            viewHolder.callButton = (Button) rowView.findViewById(R.id.order_history_call_button);


            viewHolder.imHereButtonRootLayout = (FrameLayout) rowView.findViewById(R.id.imHereButtonRootLayout);
            viewHolder.trackOrderButton = (Button) rowView.findViewById(R.id.track_order_button);
            CommonUtils.setTextViewStyle(context, viewHolder.trackOrderButton, TextViewUtils.TextViewTypes.BUTTON);
            viewHolder.imHereButtonLayout = (LinearLayout) rowView.findViewById(R.id.imHereButtonLayout);
            viewHolder.imHereButton = (Button) rowView.findViewById(R.id.order_history_im_here);
            CommonUtils.setTextViewStyle(context, viewHolder.imHereButton, TextViewUtils.TextViewTypes.BUTTON);

            // The call button is hidden only when the card is created. Because the brand flag is
            // app wide, a recycled card keeps the same visibility.
            if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCallStoreVisible()) {
                viewHolder.callButton.setVisibility(View.GONE);
            }

            CommonUtils.setTextViewStyle(context, viewHolder.callButton, TextViewUtils.TextViewTypes.BUTTON);

            viewHolder.reorderButton = (Button) rowView.findViewById(R.id.order_history_reorder_button);
            CommonUtils.setTextViewStyle(context, viewHolder.reorderButton, TextViewUtils.TextViewTypes.BUTTON);

            rowView.setTag(viewHolder);
        }
        // The order is final so the click listeners created below capture the order of this bind.
        // Each bind sets fresh listeners on the reused buttons, replacing those from the previous
        // order.
        final Order order = expandableListDetail.get(listPosition);

        final ViewHolder finalHolder = (ViewHolder) rowView.getTag();

        // The im here button appears only when the order asks for it. A click first hands the root
        // frame to the listener and then the order id. The inner layout gets a blinking animation
        // while the button is shown.
        if (order.isDisplayImHereButton()) {
            finalHolder.imHereButtonRootLayout.setVisibility(View.VISIBLE);
            finalHolder.imHereButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderHistoryAdaptorListener.onimHereButtonRootLayout(finalHolder.imHereButtonRootLayout);
                    orderHistoryAdaptorListener.onMarkImHere(order.getOrderId());
                }
            });

            finalHolder.imHereButtonLayout.startAnimation(CommonUtils.getButtonBlinkAnimation());
        } else {
            finalHolder.imHereButtonRootLayout.setVisibility(View.GONE);
        }

        // A non-null tracking URL shows the track button, which opens that URL through an
        // ACTION_VIEW intent in whichever app handles it.
        if (order.getTrackingUrl() != null) {
            finalHolder.trackOrderButton.setVisibility(View.VISIBLE);
            finalHolder.trackOrderButton.setOnClickListener(view-> {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(order.getTrackingUrl()));
                    context.startActivity(intent);
            });
        } else {
            finalHolder.trackOrderButton.setVisibility(View.GONE);
        }

        // Cleared on every bind so that summary rows from a previous order in a recycled card are
        // not kept alongside the new ones.
        finalHolder.orderSummary.removeAllViews();
        OrderTotal total = order.getOrderTotal();

        // Taxes and charges go through this "#0.00" formatter, while subtotal, tip, discount and
        // total use String.format with "%.2f". Both give two decimals: 7.5 shows as 7.50 with a
        // dot decimal separator.
        NumberFormat formatter = CommonUtils.getLocale("#0.00");

        // The order id, option instructions, store name and fulfil time are bound only when the
        // order has a total. Without a total, the else branch hides those blocks.
        if (total != null) {

            CustomOrderHistoryTwoColTableRow subTotal = new CustomOrderHistoryTwoColTableRow(context);
            subTotal.addRow(context.getString(R.string.text_subtotal),
                    String.format(CommonUtils.getLocale(), "%.2f", total.getDisplaySubtotal()));
            finalHolder.orderSummary.addView(subTotal);

            if (total.getTaxSummary() != null) {

                // Adds one row per tax. The brand's lower-case flag is checked before its
                // upper-case flag, so when both are set the descriptions are shown in lower case.
                for (Tax tax : total.getTaxSummary().getTaxes()) {
                    CustomOrderHistoryTwoColTableRow tableRow = new CustomOrderHistoryTwoColTableRow(context);
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTaxLowerCaseEnabled()) {
                        tableRow.addRow(tax.getTaxDescription().toLowerCase(),
                                formatter.format(tax.getDisplayTaxAmountApplied()));
                    } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTaxUpperCaseEnabled()) {
                        tableRow.addRow(tax.getTaxDescription().toUpperCase(),
                                formatter.format(tax.getDisplayTaxAmountApplied()));
                    } else {
                        tableRow.addRow(tax.getTaxDescription(),
                                formatter.format(tax.getDisplayTaxAmountApplied()));
                    }
                    finalHolder.orderSummary.addView(tableRow);
                }
            }

            if (total.getChargeSummary() != null) {

                // Adds one row per charge, in the order the charge summary lists them.
                for (Charge charge : total.getChargeSummary().getCharges()) {
                    CustomOrderHistoryTwoColTableRow tableRow = new CustomOrderHistoryTwoColTableRow(context);
                    tableRow.addRow(charge.getChargeDescription(),
                            formatter.format(charge.getDisplayChargeApplied()));
                    finalHolder.orderSummary.addView(tableRow);
                }
            }

            // The tip and discount rows are built for every order but added only when the amount
            // is above zero, so a 0.00 tip or discount never appears in the summary.
            double tip = total.getDisplayGratuity();
            CustomOrderHistoryTwoColTableRow tipRow = new CustomOrderHistoryTwoColTableRow(context);
            tipRow.addRow(context.getString(R.string.order_cart_tip_label_text), String.format(CommonUtils.getLocale(), "%.2f", tip));

            if (tip > 0) {
                finalHolder.orderSummary.addView(tipRow);
            }

            double promo = total.getDisplayTotalDiscountApplied();
            CustomOrderHistoryTwoColTableRowOffer promoRow = new CustomOrderHistoryTwoColTableRowOffer(context);
            promoRow.addRow(context.getString(R.string.order_cart_offer_label_text), String.format(CommonUtils.getLocale(), "%.2f", promo));

            if (promo > 0) {
                finalHolder.orderSummary.addView(promoRow);
            }

            // The total row is always added last, after subtotal, taxes, charges, tip and
            // discount.
            CustomOrderHistoryTwoColTableRow totalRow = new CustomOrderHistoryTwoColTableRow(context);
            totalRow.addRow(context.getString(R.string.text_ordertotal),
                    String.format(CommonUtils.getLocale(), "%.2f", total.getDisplayTotal()));
            finalHolder.orderSummary.addView(totalRow);

            // Order ID.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderIdShowInHistory()) {

                // The order id block is looked up and shown or hidden only when the brand shows
                // order ids in history. Otherwise its visibility is not touched on this path.
                finalHolder.orderIdHolder = rowView.findViewById(R.id.order_id_block);
                if (order.getOrderNumber() != null) {
                    finalHolder.orderIdHolder.setVisibility(View.VISIBLE);

                    // Caption style depends on the FlyPie UI flag: LABELS when the flag is off,
                    // PAST_ORDER_HEADER when it is on. The same switch is used for the option,
                    // store name and time texts below.
                    finalHolder.orderIdCaptionTextView = (TextView) rowView.findViewById(R.id.order_id_label);
                    if (finalHolder.orderIdCaptionTextView != null) {
                        if (!IncentivioAplication.getIncentivioAplicationInstance()
                                .getBrand().isFlyPieUIEnabled()) {
                            CommonUtils.setTextViewStyle(context, finalHolder.orderIdCaptionTextView, TextViewUtils.TextViewTypes.LABELS );
                        }else {
                            CommonUtils.setTextViewStyle(context, finalHolder.orderIdCaptionTextView, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER );
                        }
                    }

                    finalHolder.orderIdTextView = (TextView) rowView.findViewById(R.id.order_id_text);
                    if (finalHolder.orderIdTextView != null) {
                        // The order id value always uses the PRICE style, whereas the store name
                        // and time values switch to PAST_ORDER_HEADER under the FlyPie UI.
                        CommonUtils.setTextViewStyle(context, finalHolder.orderIdTextView, TextViewUtils.TextViewTypes.PRICE );
                        finalHolder.orderIdTextView.setText(order.getOrderNumber());
                    }
                } else {
                    finalHolder.orderIdHolder.setVisibility(View.GONE);
                }
            }
            finalHolder.orderOptionInfoTextView = (TextView) rowView.findViewById(R.id.order_option_info);
            // The option instructions text is shown only when it is non-null and non-empty.
            if (order.getOrderOptionInstructions() != null && !order.getOrderOptionInstructions().isEmpty()) {
                if (!IncentivioAplication.getIncentivioAplicationInstance()
                        .getBrand().isFlyPieUIEnabled()) {
                    CommonUtils.setTextViewStyle(context, finalHolder.orderOptionInfoTextView, TextViewUtils.TextViewTypes.LABELS );
                }else {
                    CommonUtils.setTextViewStyle(context, finalHolder.orderOptionInfoTextView, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER );
                }
                finalHolder.orderOptionInfoTextView.setText(order.getOrderOptionInstructions());
                finalHolder.orderOptionInfoTextView.setVisibility(View.VISIBLE);
            } else {
                finalHolder.orderOptionInfoTextView.setVisibility(View.GONE);
            }

            // Store name.
            finalHolder.storeNameHolder = rowView.findViewById(R.id.store_name_block);

            // The store name block needs both the brand flag and a non-null location name; if
            // either is missing, the block is hidden.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isStoreNameShowInHistory()) {
                if (order.getLocationName() != null) {
                    finalHolder.storeNameHolder.setVisibility(View.VISIBLE);
                    finalHolder.storeNameCaptionTextView = (TextView) rowView.findViewById(R.id.store_name_label);

                    if (finalHolder.storeNameCaptionTextView != null) {
                        if (!IncentivioAplication.getIncentivioAplicationInstance()
                                .getBrand().isFlyPieUIEnabled()) {
                            CommonUtils.setTextViewStyle(context, finalHolder.storeNameCaptionTextView, TextViewUtils.TextViewTypes.LABELS );
                        }else {
                            CommonUtils.setTextViewStyle(context, finalHolder.storeNameCaptionTextView, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER );
                        }
                    }

                    finalHolder.storeNameTextView = (TextView) rowView.findViewById(R.id.store_name);
                    rowView.setTag(finalHolder);
                    if (finalHolder.storeNameTextView != null) {
                        if (!IncentivioAplication.getIncentivioAplicationInstance()
                                .getBrand().isFlyPieUIEnabled()) {
                            CommonUtils.setTextViewStyle(context, finalHolder.storeNameTextView, TextViewUtils.TextViewTypes.PRICE );
                        }else {
                            CommonUtils.setTextViewStyle(context, finalHolder.storeNameTextView, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER );
                        }
                        finalHolder.storeNameTextView.setText(order.getLocationName());
                    }


                } else {
                    finalHolder.storeNameHolder.setVisibility(View.GONE);
                }
            } else {
                finalHolder.storeNameHolder.setVisibility(View.GONE);
            }

            // Order fulfill time.
            finalHolder.orderTimeHolder = rowView.findViewById(R.id.order_time_block);
            // The fulfil time block depends only on the order having a fulfil time, with no brand
            // flag. CommonUtils.formatterDateTime turns the stored value into display text.
            if (order.getOrderFulfillTime() != null) {
                finalHolder.orderTimeCaptionTextView = (TextView) rowView.findViewById(R.id.order_time_label);
                if (finalHolder.orderTimeCaptionTextView != null) {

                    if (!IncentivioAplication.getIncentivioAplicationInstance()
                            .getBrand().isFlyPieUIEnabled()) {
                        CommonUtils.setTextViewStyle(context, finalHolder.orderTimeCaptionTextView, TextViewUtils.TextViewTypes.LABELS );
                    }else {
                        CommonUtils.setTextViewStyle(context, finalHolder.orderTimeCaptionTextView, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER );
                    }
                }
                finalHolder.orderTimeHolder.setVisibility(View.VISIBLE);
                finalHolder.orderTimeTextView = (TextView) rowView.findViewById(R.id.order_time_text);
                if (finalHolder.orderTimeTextView != null) {
                    if (!IncentivioAplication.getIncentivioAplicationInstance()
                            .getBrand().isFlyPieUIEnabled()) {
                        CommonUtils.setTextViewStyle(context, finalHolder.orderTimeTextView, TextViewUtils.TextViewTypes.PRICE );
                    }else {
                        CommonUtils.setTextViewStyle(context, finalHolder.orderTimeTextView, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER );
                    }
                    finalHolder.orderTimeTextView.setText(CommonUtils.formatterDateTime(order.getOrderFulfillTime()));
                }
            } else {
                finalHolder.orderTimeHolder.setVisibility(View.GONE);
            }
        } else {
            // With no total, the blocks that are bound only inside the total branch are hidden, so
            // a recycled card does not keep showing another order's id, instructions, store or
            // time.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderIdShowInHistory()) {
                rowView.findViewById(R.id.order_id_block).setVisibility(View.GONE);
            }
            rowView.findViewById(R.id.order_option_info).setVisibility(View.GONE);
            rowView.findViewById(R.id.store_name_block).setVisibility(View.GONE);
            rowView.findViewById(R.id.order_time_block).setVisibility(View.GONE);
        }

        finalHolder.paymentSummary.removeAllViews();
        // Only the first check's payments are listed; payments on any later check are not shown.
        if (order.getChecks() != null &&
                !order.getChecks().isEmpty()) {

            if (order.getChecks().get(0).getPayments() != null &&
                    !order.getChecks().get(0).getPayments().isEmpty()) {
                finalHolder.paymentSummary.setVisibility(View.VISIBLE);

                // The payment heading is added first, so the container holds exactly one child
                // before any payment row. The child-count test below relies on this.
                addPaymentText(finalHolder);

                for (int i = 0; i < order.getChecks().get(0).getPayments().size(); i++) {

                    // A payment with both a card type and a last four adds a card-type row and a
                    // masked number row ending in those four digits. A payment missing either one
                    // hides the section only while nothing but the heading is present. For
                    // example, payments [no card, card] hide the section and then show it again
                    // with three children, while [card, no card] stay visible because the count is
                    // already three.
                    if (order.getChecks().get(0).getPayments().get(i).getCardType() != null
                            && order.getChecks().get(0).getPayments().get(i).getLastFour() != null) {
                        CustomOrderHistoryTwoColTableRow paymentMethodRow = new CustomOrderHistoryTwoColTableRow(context);
                        // These rows carry text rather than amounts, so the price mark is hidden.
                        paymentMethodRow.hidePriceMark();
                        paymentMethodRow.addRow(context.getString(R.string.order_histrory_crad_type),
                                order.getChecks().get(0).getPayments().get(i).getCardType());
                        finalHolder.paymentSummary.addView(paymentMethodRow);

                        CustomOrderHistoryTwoColTableRow paymentNumberRow = new CustomOrderHistoryTwoColTableRow(context);
                        paymentNumberRow.hidePriceMark();
                        paymentNumberRow.addRow(context.getString(R.string.order_histrory_crad_no),
                                "xxxx xxxx xxxx " + order.getChecks().get(0).getPayments().get(i).getLastFour());
                        finalHolder.paymentSummary.addView(paymentNumberRow);
                        finalHolder.paymentSummary.setVisibility(View.VISIBLE);

                    } else if (finalHolder.paymentSummary.getChildCount() <= 1) {
                        finalHolder.paymentSummary.setVisibility(View.GONE);
                    }
                }
            } else {
                finalHolder.paymentSummary.setVisibility(View.GONE);
            }

        } else {
            finalHolder.paymentSummary.setVisibility(View.GONE);
        }


        // The special instruction block needs both the option information, used as the title, and
        // the user's response, used as the detail, to be non-empty.
        finalHolder.specialInstructionLayout = (LinearLayout) rowView.findViewById(R.id.specialInstructionLayout);
        finalHolder.specialInstructionTitleTextView = (TextView) rowView.findViewById(R.id.specialInstructionTitleTextView);
        finalHolder.specialInstructionDetailTextView = (TextView) rowView.findViewById(R.id.specialInstructionDetailTextView);

        if (order.getOrderOptionInformation() != null && !order.getOrderOptionInformation().isEmpty() &&
                order.getOrderOptionUserResponse() != null && !order.getOrderOptionUserResponse().isEmpty()) {
            finalHolder.specialInstructionTitleTextView.setText(order.getOrderOptionInformation());
            finalHolder.specialInstructionDetailTextView.setText(order.getOrderOptionUserResponse());
            finalHolder.specialInstructionLayout.setVisibility(View.VISIBLE);
        } else {
            finalHolder.specialInstructionLayout.setVisibility(View.GONE);
        }


        finalHolder.orderInstructionLayout = (LinearLayout) rowView.findViewById(R.id.orderInstructionLayout);
        finalHolder.orderInstructionDetailTextView = (TextView) rowView.findViewById(R.id.orderInstructionDetailTextView);

        // Order instructions are shown only when they are non-null and non-empty.
        if (order.getOrderInstructions() != null && !order.getOrderInstructions().isEmpty()) {
            finalHolder.orderInstructionLayout.setVisibility(View.VISIBLE);
            finalHolder.orderInstructionDetailTextView.setText(order.getOrderInstructions());
        } else {
            finalHolder.orderInstructionLayout.setVisibility(View.GONE);
        }

        finalHolder.deliveryInstructionLayout = (LinearLayout) rowView.findViewById(R.id.deliveryInstructionLayout);
        finalHolder.deliveryInstructionDetailTextView = (TextView) rowView.findViewById(R.id.deliveryInstructionDetailTextView);

        // Delivery instructions follow the same non-null, non-empty rule as order instructions.
        if (order.getDeliveryInstructions() != null && !order.getDeliveryInstructions().isEmpty()) {
            finalHolder.deliveryInstructionLayout.setVisibility(View.VISIBLE);
            finalHolder.deliveryInstructionDetailTextView.setText(order.getDeliveryInstructions());
        } else {
            finalHolder.deliveryInstructionLayout.setVisibility(View.GONE);
        }

        ArrayList<OrderItem> orderItems = (ArrayList<OrderItem>) order.getOrderItems();
        // Items are shown whenever getOrderItems is non-null. An empty list leaves the container
        // visible but with no rows.
        if (orderItems != null) {
            finalHolder.orderItemsView.setVisibility(View.VISIBLE);
            // A new item adapter is built on every bind and used only to produce views. The rows
            // are drawn straight into the LinearLayout rather than into a scrolling list.
            finalHolder.orderHistoryItemArrayAdapter = new OrderHistoryItemArrayAdapter(context, orderItems, orderHistoryItemAdapterListener);
            generateOrderItemsView(finalHolder.orderHistoryItemArrayAdapter, finalHolder.orderItemsView);
        } else {
            finalHolder.orderItemsView.setVisibility(View.GONE);
        }

        // The order and position are stored as view tags keyed by string resource ids. The click
        // handler reads them back, so it always acts on whatever order the recycled card currently
        // shows.
        finalHolder.reorderButton.setTag(R.string.view_tag_key_order, order);
        finalHolder.reorderButton.setTag(R.string.view_tag_key_position, listPosition);

        finalHolder.reorderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Order order = (Order) v.getTag(R.string.view_tag_key_order);
                // Position, order and id are stored in adapter fields because the copy result, or
                // the retry after the service connects, arrives later through callbacks that read
                // these fields.
                position = (int) v.getTag(R.string.view_tag_key_position);

                selectedOrder = order;

                orderId = order.getOrderId();

                copyOrder(orderId);
            }
        });


        finalHolder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the order's location id is passed on; the listener decides what a call
                // does.
                orderHistoryAdaptorListener.onCallButtonClicked(order.getLocationId());
            }
        });

        return rowView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        // Always one child: the detail card for the group's order.
        return 1;
    }


    /**
     * Shared by header and detail cards. The fields under "group" are filled only for header
     * cards, and the rest only for detail cards.
     */
    private static class ViewHolder {
        Button callButton;
        Button reorderButton;
        LinearLayout orderSummary;
        LinearLayout paymentSummary;
        LinearLayout orderItemsView;
        TextView specialInstructionTitleTextView;
        TextView specialInstructionDetailTextView;
        LinearLayout specialInstructionLayout;

        LinearLayout orderInstructionLayout;
        TextView orderInstructionDetailTextView;

        LinearLayout deliveryInstructionLayout;
        TextView deliveryInstructionDetailTextView;

        TextView orderOptionInfoTextView;

        View orderIdHolder;
        TextView orderIdCaptionTextView;
        TextView orderIdTextView;

        View storeNameHolder;
        TextView storeNameCaptionTextView;
        TextView storeNameTextView;

        View orderTimeHolder;
        TextView orderTimeCaptionTextView;
        TextView orderTimeTextView;

        OrderHistoryItemArrayAdapter orderHistoryItemArrayAdapter;
        FrameLayout imHereButtonRootLayout;
        Button trackOrderButton;
        LinearLayout imHereButtonLayout;
        Button imHereButton;

        // group
        TextView orderName;
        TextView orderPrice;
        TextView orderDate;
        TextView orderStatus;
        LinearLayout headerParent;
        ImageView indicatorImageView;
        View custom_divider;


    }

    /**
     * Populate the order header section.
     *
     * @param groupPosition group position
     * @param isExpanded    whether the group is expanded
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {


        View rowView = convertView;

        // reuse views
        if (rowView == null) {

            // Header views are found once and cached. The title is underlined only when the FlyPie
            // UI is off, and its all-caps setting follows the app-wide upper-case titles setting.
            rowView = layoutInflater.inflate(R.layout.order_history_exp_header_card, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.orderName = (TextView) rowView.findViewById(R.id.order_id);
            if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                viewHolder.orderName.setPaintFlags(viewHolder.orderName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
            CommonUtils.setTextViewStyle(context, viewHolder.orderName, TextViewUtils.TextViewTypes.GROUP_ITEM_TITLE );
            viewHolder.orderName.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
            viewHolder.orderPrice = (TextView) rowView.findViewById(R.id.price);
            viewHolder.orderDate = (TextView) rowView.findViewById(R.id.date);
            viewHolder.orderStatus = (TextView) rowView.findViewById(R.id.status);
            CommonUtils.setTextViewStyle(context, viewHolder.orderPrice, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER );
            CommonUtils.setTextViewStyle(context, viewHolder.orderDate, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER );
            CommonUtils.setTextViewStyle(context, viewHolder.orderStatus, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER );
            viewHolder.headerParent = (LinearLayout) rowView.findViewById(R.id.header_parent);
            viewHolder.indicatorImageView = (ImageView) rowView.findViewById(R.id.order_history_indicator);
            viewHolder.custom_divider = rowView.findViewById(R.id.custom_divider);
            rowView.setTag(viewHolder);
        }

        Order order = getGroup(groupPosition);
        ViewHolder holder = (ViewHolder) rowView.getTag();


        // The divider shows only while the group is collapsed. The indicator arrow and the header
        // background below also follow the expanded state.
        if (holder.custom_divider != null) {
            if (isExpanded) {
                holder.custom_divider.setVisibility(View.GONE);
            } else {
                holder.custom_divider.setVisibility(View.VISIBLE);
            }

        }

        holder.indicatorImageView.setImageResource(isExpanded ? R.drawable.indicator_up : R.drawable.indicator_down);


        // The default title is the order name. When the customer has both a first and a last name,
        // the title becomes the order-for text followed by both names. The brand's upper-case flag
        // is checked before the lower-case flag, so upper case wins when both are set.
        String orderName = order.getOrderName();

        if (order.getCustomer() != null &&
                order.getCustomer().getFirstName() != null &&
                order.getCustomer().getLastName() != null) {

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isUpperCaseTitlesEnabled()) {

                orderName = context.getString(R.string.order_for) + " " +
                        order.getCustomer().getFirstName().toUpperCase() + " " +
                        order.getCustomer().getLastName().toUpperCase();
            } else if (CommonUtils.isLowerCaseTimePickerEnabled()) {

                orderName = context.getString(R.string.order_for_lower) + " " +
                        order.getCustomer().getFirstName().toLowerCase() + " " +
                        order.getCustomer().getLastName().toLowerCase();
            } else {
                orderName = context.getString(R.string.order_for) + " " +
                        order.getCustomer().getFirstName() + " " +
                        order.getCustomer().getLastName();
            }
        }
        holder.orderName.setText(CommonUtils.getFormattedText(orderName));
        OrderTotal orderTotal = order.getOrderTotal();

        // The price is set only when a total exists, so a recycled header for an order without one
        // keeps its previous price text.
        if (orderTotal != null) {

            double price = orderTotal.getDisplayTotal();

            // The header total puts a literal dollar sign before two decimals: 12.5 shows as
            // $12.50 with a dot decimal separator.
            String orderPrice = "$" + String.format(CommonUtils.getLocale(), "%.2f", price);

            holder.orderPrice.setText(orderPrice);
        }

        // The status line prefers the order option name. Failing that, a CLOSED status (matched in
        // any case) shows the localized closed message, and any other status shows the status's
        // own text. The lower-case time picker flag lower-cases each of these.
        if (order.getOrderOptionName() != null && !order.getOrderOptionName().isEmpty()) {

            if (CommonUtils.isLowerCaseTimePickerEnabled()) {
                holder.orderStatus.setText(order.getOrderOptionName().toLowerCase());
            } else {
                holder.orderStatus.setText(order.getOrderOptionName());
            }
        } else {
            if (order.getStatus().toString().equalsIgnoreCase("CLOSED"))

                if (CommonUtils.isLowerCaseTimePickerEnabled()) {
                    holder.orderStatus.setText(context.getResources().getString(R.string.msg_order_status_closed).toLowerCase());
                } else {

                    holder.orderStatus.setText(context.getResources().getString(R.string.msg_order_status_closed));
                }

            else {

                if (CommonUtils.isLowerCaseTimePickerEnabled()) {

                    holder.orderStatus.setText(order.getStatus().toString().toLowerCase());
                } else {

                    holder.orderStatus.setText(order.getStatus().toString());
                }
            }
        }


        String orderDate = order.getClosedTime();
        // The closed time string is turned into relative wording by getClosedDate.
        holder.orderDate.setText(getClosedDate(orderDate));

        if (isExpanded) {

            // An expanded header gets the order-history item background, and a collapsed one gets
            // the page background, so an open order stands out.
            holder.headerParent.setBackgroundColor(context.getResources().getColor(R.color.order_history_item_bg));


        } else {
            holder.headerParent.setBackgroundColor(context.getResources().getColor(R.color.white_page_background_color));

        }

        // Hands this adapter's service-connection listener to the shared holder on every header
        // bind. This is how a copy-order service bound from copyOrder later reports back to this
        // adapter.
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
        return rowView;
    }

    @Override
    public long getGroupId(int listPosition) {
        // Group ids are simply the list positions.
        return listPosition;
    }

    /**
     * show the order closing time in pretty format
     *
     * @param orderDate date of the order
     */
    private String getClosedDate(String orderDate) {
        // CommonUtils.getDate parses the stored string. Formatting it and parsing it back with a
        // seconds-only pattern in the default zone drops any milliseconds.
        Date date = CommonUtils.getDate(orderDate);

        SimpleDateFormat orderFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        orderFormat.setTimeZone(TimeZone.getDefault());

        // If the parse below throws, this value stays at the current time, so the text reads as
        // the present moment.
        Date transactionData = new Date();
        try {
            transactionData = orderFormat.parse(orderFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // PrettyTime words the date relative to now in the app locale; a time two hours ago reads
        // as "2 hours ago" in English.
        PrettyTime pr = new PrettyTime(new Date(), CommonUtils.getLocale());
        return pr.format(transactionData);
    }


    @Override
    public Order getGroup(int listPosition) {
        return this.expandableListDetail.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.expandableListDetail.size();
    }



    private void generateOrderItemsView(ListAdapter listAdapter, LinearLayout orderItemsView) {

        // Draws every item eagerly: it clears the container, asks the adapter for each position
        // with no convertView, and adds each result. Afterwards the container's child count equals
        // the adapter count. A null adapter leaves the container untouched.
        if (listAdapter != null) {

            int orderItemCount = listAdapter.getCount();
            orderItemsView.removeAllViewsInLayout();

            for (int itemIndex = 0; itemIndex < orderItemCount; itemIndex++) {

                View listItem = listAdapter.getView(itemIndex, null, orderItemsView);
                orderItemsView.addView(listItem);
            }
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    /**
     * Method to populate Payment Summary section
     */
    private void addPaymentText(ViewHolder finalHolder) {
        // Inflates the payment heading, styles it by the FlyPie flag and applies the app-wide
        // upper-case title setting. It becomes the first child because getChildView has just
        // cleared paymentSummary.
        LayoutInflater inflater = context.getLayoutInflater();
        View paymentView = inflater.inflate(R.layout.view_payment_text, null);
        TextView paymentTextView = paymentView.findViewById(R.id.payment);
        if (!IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().isFlyPieUIEnabled()) {

            CommonUtils.setTextViewStyle(context, paymentTextView, TextViewUtils.TextViewTypes.TITLE );
        }else {
            CommonUtils.setTextViewStyle(context, paymentTextView, TextViewUtils.TextViewTypes.CUSTOM_POINTS_DESCRIPTION );
        }

        paymentTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        finalHolder.paymentSummary.addView(paymentView);
    }


    /**
     * Method to populate Order Summary section
     */

    private void addOrderSummeryText(ViewHolder viewHolder) {
        // Builds an order summary heading in the same way as addPaymentText and appends it to the
        // holder's orderSummary container.
        LayoutInflater inflater = context.getLayoutInflater();
        View orderSummeryView = inflater.inflate(R.layout.view_order_summery_text, null);
        TextView orderSummeryTextView = orderSummeryView.findViewById(R.id.order_summery_text);
        if (!IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().isFlyPieUIEnabled()) {

            CommonUtils.setTextViewStyle(context, orderSummeryTextView, TextViewUtils.TextViewTypes.TITLE );
        }else {
            CommonUtils.setTextViewStyle(context, orderSummeryTextView, TextViewUtils.TextViewTypes.CUSTOM_POINTS_DESCRIPTION );
        }

        orderSummeryTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        viewHolder.orderSummary.addView(orderSummeryView);
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expanded_list_position) {
        // Children are not selectable, so taps on a detail card are handled only by its buttons.
        return false;
    }


    private void copyOrder(String orderId) {

        // Progress is shown before any check. On the offline path a dialog button dismisses it.
        // When the service has to be bound, it stays up until onServiceConnected runs copyOrder
        // again.
        orderHistoryAdaptorListener.progressShow(context.getString(R.string.prog_title_copy_order));

        if (CommonUtils.isConnectionAvailable(context)) {
            // If the service is already connected, the copy listener is attached before the
            // request so the result comes back to this adapter. Otherwise the service is bound,
            // and onServiceConnected below repeats copyOrder with the stored orderId.
            if (ServiceConnectionsHolder.getInstance().isCopyOrderServiceConnected()) {
                copyOrderService = ServiceConnectionsHolder.getInstance().getCopyOrderService();

                if (copyOrderService != null && orderId != null) {
                    copyOrderService.setCopyOrderListener(copyOrderListener);
                    this.copyOrderService.copyOrder(orderId);
                }
            } else {
                // 21 identifies the copy order service
                IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.COPY_ORDER_SERVICE);
            }
        } else {
            // Offline shows the NO_INTERNET alert. Its OK or dismiss button ends progress and
            // backs out of the activity through customAlertDialogListener.
            CommonUtils.displayAlertDialog(context.getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Receives copy-order results. Success reports the copied order with the stored position and
     * isForReorder false. A 404 status shows NO_ITEM_ERROR with the item-not-available message,
     * and any other error, including a null exception, shows GENERIC_ERROR.
     */
    private CopyOrderListener copyOrderListener = new CopyOrderListener() {
        @Override
        public void onCopyOrderRequestServiceSuccess(Order order) {

            orderHistoryAdaptorListener.progressDismiss();
            if (orderHistoryAdaptorListener != null) {
                orderHistoryAdaptorListener.onReorderButtonClicked(position, order, false);
            }
        }

        @Override
        public void onCopyOrderRequestServiceError(IncentivioException e) {

            if (e != null && e.getStatusCode() == 404) {
                CommonUtils.displayAlertDialog(context.getSupportFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.NO_ITEM_ERROR, context.getResources().getString(R.string.item_not_available_message));
            } else {
                CommonUtils.displayAlertDialog(context.getSupportFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }

            orderHistoryAdaptorListener.progressDismiss();
        }
    };


    /**
     * Handles buttons for every alert this adapter opens. OK and dismiss end progress and call
     * onBackPressed on the activity. SHOW_LOCATIONS reports the stored selectedOrder and position
     * with isForReorder true. RETRY only ends progress and does not resend the request.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {


            switch (buttonEvent) {
                case DISMISS:
                case OK:

                    orderHistoryAdaptorListener.progressDismiss();
                    context.onBackPressed();
                    break;

                case SHOW_LOCATIONS:
                    if (orderHistoryAdaptorListener != null) {
                        orderHistoryAdaptorListener.onReorderButtonClicked(position, selectedOrder, true);
                    }
                    break;
                case RETRY:

                    orderHistoryAdaptorListener.progressDismiss();
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * When the copy-order service connects, it attaches the copy listener and repeats copyOrder
     * with the last tapped orderId. Because the service now reports as connected, copyOrder then
     * sends the request. Other service ids are ignored.
     */
    private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
        @Override
        public void onServiceConnected(int serviceID) {

            // 21 identifies the copy order service
            if (serviceID == Constants.COPY_ORDER_SERVICE) {
                copyOrderService = ServiceConnectionsHolder.getInstance().getCopyOrderService();
                if (copyOrderService != null) {
                    copyOrderService.setCopyOrderListener(copyOrderListener);
                    copyOrder(orderId);
                }


            }
        }

        @Override
        public void onServiceDisconnected(int serviceID) {

        }
    };

    /**
     * Callbacks the hosting screen implements. The adapter draws cards and starts copy requests,
     * and leaves navigation, calls, im here marking and progress UI to this listener.
     */
    public interface OrderHistoryAdaptorListener {

        /**
         * Receives the order id of the card whose im here button was tapped.
         */
        void onMarkImHere(String orderNo);

        /**
         * Receives the im here root frame when its button is tapped, just before onMarkImHere.
         */
        void onimHereButtonRootLayout(FrameLayout imHereButtonLayout);

        void progressShow(String message);

        void progressDismiss();

        /**
         * value is the group position of the order being reordered. isForReorder is false after a
         * successful copy and true when the user picks SHOW_LOCATIONS in an alert.
         */
        void onReorderButtonClicked(int value, Order order, boolean isForReorder);

        /**
         * Receives the location id of the order whose call button was tapped.
         */
        void onCallButtonClicked(String locationCid);
    }
}
