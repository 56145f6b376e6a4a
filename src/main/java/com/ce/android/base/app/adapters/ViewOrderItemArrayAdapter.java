/*
 * Renders each OrderItem of the current order as a cart card with image, title, price, quantity,
 * the first item discount and one text row per option, where deeper options are flattened into
 * indented HTML. getView builds one row per top-level option; getAllSubItemOptionsText walks
 * nested options recursively, using the optionsTitleCounter field as the current depth, and
 * getSubOptionOfferText reads the same field to indent discount lines. Taps on edit, delete,
 * instructions and remove-offer go to an optional ViewOrderItemAdapterListener and are ignored
 * while none is set. Raw unit prices and discounts are divided by 1000 before display, while
 * display subtotals are shown as they are.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.cache.ImageRefreshTimeManager;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.order.OrderDiscount;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderSubItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class to display the items in the current order.
 */

public class ViewOrderItemArrayAdapter extends ArrayAdapter<OrderItem> {

    private final Context context;
    private final List<OrderItem> orderItems;
    /**
     * Null until setViewOrderItemAdapterListener is called; every click handler checks it, so taps
     * before then have no effect.
     */
    private ViewOrderItemAdapterListener viewOrderItemAdapterListener = null;
    /**
     * Nesting depth for option indentation, 0 at top level. getAllSubItemOptionsText raises it for
     * each deeper level and sets it back to 0 before returning, so it is 0 whenever getView starts
     * a new option row.
     */
    private int optionsTitleCounter;

    public ViewOrderItemArrayAdapter(Context context, List<OrderItem> orderItems) {
        super(context, 0, orderItems);
        this.context = context;
        this.orderItems = orderItems;
        ImageRefreshTimeManager.getInstance().reset();
    }

    public void setViewOrderItemAdapterListener(ViewOrderItemAdapterListener viewOrderItemAdapterListener) {
        this.viewOrderItemAdapterListener = viewOrderItemAdapterListener;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the item
        final OrderItem currentOrderItem = getItem(position);
        View rowView = convertView;
        // Check if an existing view is being reused, otherwise inflate the view
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.order_cart_order_item_card, parent, false);
        }
        final ImageView itemImageView = (ImageView) rowView.findViewById(R.id.item_image);

        View divider = rowView.findViewById(R.id.divider);
        RelativeLayout appliedOfferLayout = rowView.findViewById(R.id.applied_offer_layout);

        TextView appliedOfferItemTitle = (TextView) rowView.findViewById(R.id.applied_offer_item_title);
        CommonUtils.setTextViewStyle(context, appliedOfferItemTitle, TextViewUtils.TextViewTypes.LABELS);

        TextView reducedPrice = (TextView) rowView.findViewById(R.id.reduced_price);
        CommonUtils.setTextViewStyle(context, reducedPrice, TextViewUtils.TextViewTypes.PRICE);


        ImageView imgRemoveOffer = rowView.findViewById(R.id.img_remove_offer);

        // Click listeners are set again on every bind, replacing the ones a recycled view carried;
        // the remove-offer callback receives no item.
        imgRemoveOffer.setOnClickListener(v -> {
            if (viewOrderItemAdapterListener != null) {
                viewOrderItemAdapterListener.onRemoveOfferButtonClicked();
            }
        });


        // Only the first discount is shown; a list whose first entry is null hides the offer row
        // even if later entries exist. The divider appears only when there is no offer row.
        if (currentOrderItem.getItemDiscounts() != null && !currentOrderItem.getItemDiscounts().isEmpty()) {
            if (currentOrderItem.getItemDiscounts().get(0) != null) {
                final String appliedOfferItemTitleStr = currentOrderItem.getItemDiscounts().get(0).getDescription();
                appliedOfferItemTitle.setText(appliedOfferItemTitleStr);
                // The applied discount is divided by 1000, so 2500 becomes 2.5 and, with the
                // "#0.00" pattern, is shown as "-($2.50)".
                final double reducedPriceVal = (double) currentOrderItem.getItemDiscounts()
                        .get(0).getAppliedDiscount() / 1000;
                final CharSequence priceVal = "-($" + CommonUtils.getLocale("#0.00").format(reducedPriceVal) + ")";
                reducedPrice.setText(priceVal);
                appliedOfferLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);

            } else {
                appliedOfferLayout.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
            }
        } else {
            appliedOfferLayout.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        }

        // Later used to decide whether the options scroll view is hidden for an item that has no
        // options list.
        boolean isImageExists = true;
        final DisplayInfo displayInfo = currentOrderItem.getDisplayInfo();
        // Only the first small image is loaded; with no usable image the image view is removed
        // from the layout.
        if (displayInfo != null && displayInfo.getSmallImage() != null &&
                displayInfo.getSmallImage().size() > 0 &&
                displayInfo.getSmallImage().get(0) != null) {
            // Load the image

            final String imageUri = CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0));
            itemImageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imageUri, itemImageView);
            isImageExists = true;
        } else {
            itemImageView.setVisibility(View.GONE);
            isImageExists = false;
        }
        TextView itemTitle = (TextView) rowView.findViewById(R.id.order_cart_order_item_title);
        CommonUtils.setTextViewStyle(this.context, itemTitle, TextViewUtils.TextViewTypes.GROUP_ITEM_TITLE);
        // With the brand flag off, setAllCaps is not called and the view keeps its existing
        // setting; with it on, CommonUtils.isUpperCaseTitlesEnabled decides.
        boolean isGroupAndItemTitleAllCaps = IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGroupAndItemTitleAllCaps();
        if (isGroupAndItemTitleAllCaps) {
            itemTitle.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        }
        // An item without display info gets an empty title rather than a null one.
        final String TitleStr = displayInfo != null ? CommonUtils.getFormattedText(displayInfo.getTitle()) : "";
        itemTitle.setText(TitleStr);
        final LinearLayout subItemList = (LinearLayout) rowView.findViewById(R.id.order_item_sub_list);
        // Drop option rows left over from a recycled view
        subItemList.removeAllViews();
        TextView itemPrice = (TextView) rowView.findViewById(R.id.item_price);
        // Use the item total's pre-discount subtotal when present, otherwise the unit price
        double subTotal;
        if (currentOrderItem.getItemTotal() != null && currentOrderItem.getItemTotal().getDisplayPreDiscountSubtotal() > 0) {
            subTotal = currentOrderItem.getItemTotal().getDisplayPreDiscountSubtotal();
        } else {
            // Unit price is in thousandths: 4500 becomes 4.5 and shows as $4.50, while a positive
            // display subtotal above is used unscaled.
            subTotal = (double) currentOrderItem.getUnitPrice() / 1000;
        }
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTitleFontUsedForCheckOutPriceFont()) {
            CommonUtils.setTextViewStyle(this.context, itemPrice, TextViewUtils.TextViewTypes.TITLE);
        } else {
            CommonUtils.setTextViewStyle(this.context, itemPrice, TextViewUtils.TextViewTypes.PRICE);
        }
        // Two decimals using the locale from CommonUtils.getLocale().
        itemPrice.setText("$" + String.format(CommonUtils.getLocale(), "%.2f", subTotal));
        final TextView itemQuantity = (TextView) rowView.findViewById(R.id.lbl_quantity);
        itemQuantity.setText(String.valueOf(currentOrderItem.getQuantity()));

        // Screen readers hear the string resource followed directly by the raw quantity number.
        itemQuantity.setContentDescription(context.getString(R.string.accessibility_order_item_detail_current_quantity)
                + currentOrderItem.getQuantity());
        final ImageView deleteButton = (ImageView) rowView.findViewById(R.id.img_remove);
        deleteButton.setOnClickListener(v -> {
            if (viewOrderItemAdapterListener != null) {
                viewOrderItemAdapterListener.onDeleteButtonClicked(currentOrderItem);
            }
        });
        final TextView editButton = (TextView) rowView.findViewById(R.id.lbl_edit);

        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
            CommonUtils.setTextViewStyle(this.context, editButton, TextViewUtils.TextViewTypes.TITLE);
        } else {
            CommonUtils.setTextViewStyle(this.context, editButton, TextViewUtils.TextViewTypes.LABELS);
        }
        editButton.setOnClickListener(v -> {
            if (viewOrderItemAdapterListener != null) {
                viewOrderItemAdapterListener.onEditButtonClicked(currentOrderItem);
            }
        });

        final ImageView instructionsImageView = (ImageView) rowView.findViewById(R.id.lbl_instructions_image);
        // The icon's parent container is shown or hidden, so anything else in that container goes
        // with it.
        if (AppConfigs.showItemInstructions()) {
            ((View) instructionsImageView.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) instructionsImageView.getParent()).setVisibility(View.GONE);
        }
        instructionsImageView.setOnClickListener(v -> {
            if (viewOrderItemAdapterListener != null) {
                viewOrderItemAdapterListener.onInstructionsClicked(currentOrderItem);
            }
        });
        final ScrollView scrollView = (ScrollView) rowView.findViewById(R.id.order_item_sub_scroll_view);
        // When the item has no options list, the scroll view is hidden only if there is no image
        // and the FlyPie UI flag is off; otherwise its visibility is not changed here.
        if (currentOrderItem.getOptions() != null) {
            scrollView.setVisibility(View.VISIBLE);
            final ArrayList<OrderSubItem> options = (ArrayList<OrderSubItem>) currentOrderItem.getOptions();
            final int numOptions = options.size();

            if (numOptions > 0) {
                // The touch listener asks the parent not to intercept touches, so the inner scroll
                // view can scroll inside the list row; returning false lets the ScrollView still
                // handle the event.
                scrollView.setOnTouchListener((v, event) -> {

                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                });
            }
            for (int i = 0; i < numOptions; i++) {
                // Set the view's contents according to the sub item
                final OrderSubItem subItem = options.get(i);

                String quantityStr = "";
                // The quantity prefix appears only above 1, so a quantity of 3 gives "(3x) ".
                if (subItem.getQuantity() > 1) {
                    quantityStr = "(" + subItem.getQuantity() + "x) ";
                }
                String titleStr;
                // The brand flag decides whether a "- " bullet prefixes the option title.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isExtraSpaceRemovedFromSubItems()) {
                    titleStr = subItem.getDisplayInfoTitle();
                } else {
                    titleStr = "- " + subItem.getDisplayInfoTitle();
                }
                // Use the item total's pre-discount subtotal when present, otherwise the unit price
                double subItemSubTotal;
                if (subItem.getItemTotal() != null && subItem.getItemTotal().getDisplayPreDiscountSubtotal() > 0) {
                    subItemSubTotal = subItem.getItemTotal().getDisplayPreDiscountSubtotal();
                } else {
                    subItemSubTotal = (double) subItem.getUnitPrice() / 1000;
                }
                String priceStr = "";
                // An option with no positive price shows no price text; 1250 in thousandths gives
                // " (+$1.25)".
                if (subItemSubTotal > 0.00) {
                    priceStr = " (+$" + CommonUtils.getLocale("#0.00").format(subItemSubTotal) + ")";
                }

                String discountStr = "";
                if (subItem.getItemDiscounts() != null && !subItem.getItemDiscounts().isEmpty()) {
                    // Only the first discount of each option is shown; 750 becomes " (-$0.75)"
                    // after the discount label string.
                    int appliedDiscount = subItem.getItemDiscounts().get(0).getAppliedDiscount();
                    double discountDoubleVal = (double) appliedDiscount / 1000;
                    discountStr = CommonUtils.getLocale("#0.00").format(discountDoubleVal);
                    discountStr = context.getString(R.string.order_summery_item_options_discount_text) + " (-$" + discountStr + ")";
                }
                String spannableString = "";
                // An option with its own nested options gets LABELS style and the nested HTML
                // appended, while an option without them gets SHORT_DESCRIPTION style.
                if (subItem.getOptions() != null && subItem.getOptions().size() > 0) {
                    // optionsTitleCounter is 0 here and is 0 again when the call returns, so the
                    // nested text starts one level below this option.
                    spannableString = getAllSubItemOptionsText(subItem.getOptions());
                    final TextView textView = new TextView(this.context);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.context.getResources().getInteger
                            (R.integer.view_cart_item_toppings_text_size));
                    textView.setTextColor(this.context.getResources().getColor(R.color.order_cart_order_item_body_text_color));
                    CommonUtils.setTextViewStyle(this.context, textView, TextViewUtils.TextViewTypes.LABELS);
                    subItemList.addView(textView);
                    // Titles longer than 50 characters are cut to their first 50 plus "...".
                    // Html.fromHtml turns the <br> and <font> tags built by the helpers into line
                    // breaks and colour, and any markup inside titles is interpreted the same way.
                    if (titleStr.length() > 50)
                        textView.setText(Html.fromHtml(quantityStr + titleStr.substring(0, 50) + "..." + " " + priceStr + getSubOptionOfferText(discountStr) +
                                spannableString));
                    else
                        textView.setText(Html.fromHtml(quantityStr + titleStr + " " + priceStr + getSubOptionOfferText(discountStr) + spannableString));
                } else {
                    final TextView textView = new TextView(this.context);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.context.getResources().getInteger
                            (R.integer.view_cart_item_toppings_text_size));
                    if (titleStr.length() > 50)
                        textView.setText(Html.fromHtml(quantityStr + titleStr.substring(0, 50) + "..." + " " + priceStr + getSubOptionOfferText(discountStr)));
                    else
                        textView.setText(Html.fromHtml(quantityStr + titleStr + " " + priceStr + getSubOptionOfferText(discountStr)));
                    textView.setTextColor(this.context.getResources().getColor(R.color.order_cart_order_item_body_text_color));
                    CommonUtils.setTextViewStyle(this.context, textView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                    subItemList.addView(textView);
                }
            }
        } else
            if (!isImageExists && !IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
            scrollView.setVisibility(View.GONE);
        }
        return rowView;
    }

    /**
     * An empty discount is returned unchanged; otherwise it is moved to a new line, indented by em
     * spaces one more than the current depth, and wrapped in a font tag carrying the
     * applied_offer_color integer.
     */
    private String getSubOptionOfferText(String discountStr) {
        if (discountStr.isEmpty()) {
            return discountStr;
        }
        // Depth 0 gets one em space; depth 4 and any deeper level all share five.
        if (optionsTitleCounter == 0) {
            discountStr = "<Br>" + "&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">- " + discountStr + "</font>";
        } else if (optionsTitleCounter == 1) {
            discountStr = "<Br>" + "&emsp;&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">- " + discountStr + "</font>";
        } else if (optionsTitleCounter == 2) {
            discountStr = "<Br>" + "&emsp;&emsp;&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">- " + discountStr + "</font>";
        } else if (optionsTitleCounter == 3) {
            discountStr = "<Br>" + "&emsp;&emsp;&emsp;&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">- " + discountStr + "</font>";
        } else {
            discountStr = "<Br>" + "&emsp;&emsp;&emsp;&emsp;&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">- " + discountStr + "</font>";
        }
        return discountStr;
    }

    /**
     * Builds one HTML string in which each option starts with <br>, indented by one tab more per
     * depth level up to five tabs, followed by its quantity, title, price and discount line.
     * Nested options are appended right after their parent.
     */
    private String getAllSubItemOptionsText(List<OrderSubItem> options) {
        String tempOptionsStr = "";
        String quantityStr = "";
        String priceStr = "";
        String discountStr = "";
        for (int i = 0; i < options.size(); i++) {
            OrderSubItem subItem = options.get(i);
            quantityStr = "";
            if (subItem.getQuantity() > 1) {
                quantityStr = "(" + subItem.getQuantity() + "x) ";
            }
            // Use the item total's pre-discount subtotal when present, otherwise the unit price
            double subItemSubTotal;
            if (subItem.getItemTotal() != null && subItem.getItemTotal().getDisplayPreDiscountSubtotal() > 0) {
                subItemSubTotal = subItem.getItemTotal().getDisplayPreDiscountSubtotal();
            } else {
                subItemSubTotal = (double) subItem.getUnitPrice() / 1000;
            }
            priceStr = "";
            if (subItemSubTotal > 0.00) {
                priceStr = " (+$" + CommonUtils.getLocale("#0.00").format(subItemSubTotal) + ")";
            }
            discountStr = "";
            if (subItem.getItemDiscounts() != null && !subItem.getItemDiscounts().isEmpty()) {
                double discountDoubleVal = (double) subItem.getItemDiscounts().get(0).getAppliedDiscount() / 1000;
                discountStr = CommonUtils.getLocale("#0.00").format(discountDoubleVal);
                discountStr = context.getString(R.string.order_summery_item_options_discount_text) + " (-$" + discountStr + ")";
            }
            if (optionsTitleCounter == 0) {
                tempOptionsStr += "<br>" + "\t  " + quantityStr + subItem.getDisplayInfoTitle() + priceStr + getSubOptionOfferText(discountStr);
            } else if (optionsTitleCounter == 1) {
                tempOptionsStr += "<br>" + "\t\t  " + quantityStr + subItem.getDisplayInfoTitle() + priceStr + getSubOptionOfferText(discountStr);
            } else if (optionsTitleCounter == 2) {
                tempOptionsStr += "<br>" + "\t\t\t  " + quantityStr + subItem.getDisplayInfoTitle() + priceStr + getSubOptionOfferText(discountStr);
            } else if (optionsTitleCounter == 3) {
                tempOptionsStr += "<br>" + "\t\t\t\t  " + quantityStr + subItem.getDisplayInfoTitle() + priceStr + getSubOptionOfferText(discountStr);
            } else {
                tempOptionsStr += "<br>" + "\t\t\t\t\t  " + quantityStr + subItem.getDisplayInfoTitle() + priceStr + getSubOptionOfferText(discountStr);
            }
            // Nested options are appended one indentation level deeper
            if (subItem.getOptions() != null && !subItem.getOptions().isEmpty()) {
                // The level is saved before recursing and restored afterwards, because the inner
                // call ends by setting the counter to 0, which would otherwise flatten the
                // indentation of later siblings.
                int currentLevel = optionsTitleCounter;
                optionsTitleCounter++;
                tempOptionsStr += getAllSubItemOptionsText(subItem.getOptions());
                optionsTitleCounter = currentLevel;
            }
        }
        // Reset on every return so the next getView row starts at depth 0; a nested caller
        // restores its own level right after.
        optionsTitleCounter = 0;
        return tempOptionsStr;
    }

    @Override
    public int getCount() {
        // Count and items come from the list given to the constructor, so it must hold the same
        // data the ArrayAdapter was built with.
        return orderItems.size();
    }

    @Override
    public OrderItem getItem(int position) {
        return orderItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item if the order changes.
        return position;
    }

    /**
     * Row button callbacks; all but onRemoveOfferButtonClicked receive the row's OrderItem.
     */
    public interface ViewOrderItemAdapterListener {
        void onEditButtonClicked(OrderItem orderItem);

        void onDeleteButtonClicked(OrderItem orderItem);

        void onInstructionsClicked(OrderItem orderItem);

        void onRemoveOfferButtonClicked();
    }
}
