/*
 * Renders each past order item into a recycled row with an image, a title with a quantity suffix,
 * a price, a nested list of option lines and an instructions icon. getView formats every option of
 * the item into an HTML-like string, then gives the strings to a new
 * OrderSubItemRecyclerViewAdaptor inside the row's RecyclerView. getAllSubItemOptionsText recurses
 * through nested options and uses the shared optionsTitleCounter field as the current depth, so
 * that getSubOptionOfferText indents discount lines to match. Taps on the instructions icon go to
 * the listener passed to the constructor.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.cache.ImageRefreshTimeManager;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderSubItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class OrderHistoryItemArrayAdapter extends ArrayAdapter<OrderItem> {

    private Context context;
    private List<OrderItem> orderItems;
    /**
     * Nesting depth of the option being formatted, read by getSubOptionOfferText to choose its
     * indent. It is 0 whenever getAllSubItemOptionsText is not running, because the outermost call
     * resets it before returning, so top-level discount lines in getView get depth-0 indentation.
     */
    private int optionsTitleCounter;
    private OrderHistoryItemAdapterListener orderHistoryItemAdapterListener;

    OrderHistoryItemArrayAdapter(@NonNull Context context, @NonNull List<OrderItem> objects, OrderHistoryItemAdapterListener
            orderHistoryItemAdapterListener) {
        // The resource id 0 is never inflated by ArrayAdapter here, because getView inflates
        // order_history_item itself.
        super(context, 0 , objects);
        this.context = context;
        this.orderItems = objects;
        this.orderHistoryItemAdapterListener = orderHistoryItemAdapterListener;
        //reset the image timings
        ImageRefreshTimeManager.getInstance().reset();
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Resolves through the overridden getItem, straight from orderItems.
        final OrderItem item = getItem(position);
        ViewHolder holder;

        // Rows are recycled, so views are looked up once and cached in a ViewHolder tag. Every
        // branch below must set visibility, text and adapter explicitly, or values from the item
        // previously shown in this row would remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.order_history_item, parent, false);
            holder = new ViewHolder();

            holder.itemImage = convertView.findViewById(R.id.item_image);
            holder.loadingLayout = convertView.findViewById(R.id.loading_layout);

            holder.orderItemTitle = convertView.findViewById(R.id.order_history_item_title);
            CommonUtils.setTextViewStyle(context, holder.orderItemTitle, TextViewUtils.TextViewTypes.GROUP_ITEM_TITLE);
            holder.orderItemTitle.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
            holder.orderItemPrice = convertView.findViewById(R.id.item_price);

            // The price style is chosen once per inflated row from the brand flag: either the
            // title style or the price style.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTitleFontUsedForCheckOutPriceFont()) {
                CommonUtils.setTextViewStyle(context, holder.orderItemPrice, TextViewUtils.TextViewTypes.TITLE);
            } else {
                CommonUtils.setTextViewStyle(context, holder.orderItemPrice, TextViewUtils.TextViewTypes.PRICE);
            }

            holder.imageFrameView = convertView.findViewById(R.id.sub_item_image_frame);
            holder.mainLayout = convertView.findViewById(R.id.item_main_frame);
            holder.subItemRecyclerView = convertView.findViewById(R.id.rv_order_item_sub_list);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DisplayInfo itemDisplay = item.getDisplayInfo();
        if (itemDisplay != null) {
            if (itemDisplay.getSmallImage() != null && itemDisplay.getSmallImage().size() > 0) {
                holder.imageFrameView.setVisibility(View.VISIBLE);
                // Only the first small image is shown. The loading overlay is hidden when the
                // image loader reports that loading is complete.
                ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(itemDisplay.getSmallImage().get(0)),
                        holder.itemImage, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                holder.loadingLayout.setVisibility(View.GONE);
                            }
                        }
                );
            } else {
                holder.imageFrameView.setVisibility(View.GONE);
            }
            if (itemDisplay.getTitle() != null) {
                // The quantity suffix appears only for quantities above 1. For example, a
                // 60-character title with quantity 3 becomes its first 45 characters plus "...
                // (3)". With quantity 1 the full title is shown untruncated, whatever its length.
                if (item.getQuantity() > 1) {
                    if (itemDisplay.getTitle().length() > 45) {
                        holder.orderItemTitle.setText(itemDisplay.getTitle().substring(0, 45) + "... ("
                                + item.getQuantity() + ")");
                    } else {
                        holder.orderItemTitle.setText(itemDisplay.getTitle() + " (" + item.getQuantity() + ")");
                    }
                } else {
                    holder.orderItemTitle.setText(itemDisplay.getTitle());
                }
            } else {
                holder.orderItemTitle.setText("");
            }
        } else {
            holder.imageFrameView.setVisibility(View.GONE);
            holder.orderItemTitle.setText("");
        }
        double preDiscount;
        // A positive pre-discount subtotal is used as it is. Otherwise unitPrice is treated as
        // thousandths, so 12500 becomes 12.5 and is shown as "$12.50".
        if (item.getItemTotal() != null && item.getItemTotal().getDisplayPreDiscountSubtotal() > 0){
            preDiscount = item.getItemTotal().getDisplayPreDiscountSubtotal();
        } else {
            preDiscount = item.getUnitPrice()/1000.0;
        }
        // In MessageFormat the "$" is literal text, and {0} receives the already formatted
        // two-decimal amount.
        holder.orderItemPrice.setText(MessageFormat.format("${0}", String.format(CommonUtils
                .getLocale(), "%.2f", preDiscount)));

        if (item.getOptions() != null){
            List<String> allOptions = new ArrayList<>();
            // Each top-level option produces exactly one string in allOptions. Its nested options
            // are appended to that string, not added as separate entries.
            for (int i=0; i<item.getOptions().size(); i++){
                OrderSubItem subOptions = item.getOptions().get(i);
                String quantity = "";
                String appliedItemDiscount = "";
                // Produces a prefix such as "(2x) " only when more than one unit was ordered.
                if (subOptions.getQuantity() > 1){
                    quantity = "("+subOptions.getQuantity() + "x) ";
                }
                String instructions;
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isExtraSpaceRemovedFromSubItems()) {
                    instructions = subOptions.getDisplayInfoTitle();
                } else {
                    instructions = "- " + subOptions.getDisplayInfoTitle();
                }
                String price ="";
                // The option price is also in thousandths, so 1500 gives " (+1.50)". A zero or
                // negative price adds nothing.
                if (subOptions.getUnitPrice() > 0){
                    int subOffer = subOptions.getUnitPrice();
                    price = " (+" + CommonUtils.getLocale("#0.00").format(subOffer/ 1000.0) + ")";
                }
                // Only the first discount in the list is shown.
                if (subOptions.getItemDiscounts() != null && !subOptions.getItemDiscounts().isEmpty()) {
                    String appliedDiscountString = CommonUtils.getLocale("#0.00").format((subOptions.getItemDiscounts().get(0)
                            .getAppliedDiscount()/1000.0));
                    appliedItemDiscount = context.getString(R.string.order_summery_item_options_discount_text) +
                            " " + "(-" + appliedDiscountString + ")";
                }
                if (subOptions.getOptions() != null && subOptions.getOptions().size() > 0){
                    // Nested text is built before the discount text is appended.
                    // getAllSubItemOptionsText resets the depth to 0, so the getSubOptionOfferText
                    // call below formats at top-level indentation.
                    String options = getAllSubItemOptionsText(subOptions.getOptions());
                    // The 50-character limit includes any "- " prefix added above. Longer text is
                    // cut and followed by "... ".
                    if (instructions.length() > 50) {
                        allOptions.add(quantity + instructions.substring(0, 50) + "... " + price +
                                getSubOptionOfferText(appliedItemDiscount) + options);
                    } else {
                        allOptions.add(quantity + instructions + " " + price + getSubOptionOfferText(appliedItemDiscount) +
                                options);
                    }
                } else {
                    if (instructions.length() > 50) {
                        allOptions.add(quantity + instructions.substring(0, 50) + "... " + price +
                                getSubOptionOfferText(appliedItemDiscount));
                    } else {
                        allOptions.add(quantity + instructions + " " + price + getSubOptionOfferText(appliedItemDiscount));
                    }
                }
            }
            // allOptions is non-empty whenever the options list is non-empty. An empty list clears
            // the adapter so that a recycled row shows no stale options.
            if (!allOptions.isEmpty()) {
                exchangeTouchEffectWithScrollViews(holder.subItemRecyclerView);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                holder.subItemRecyclerView.setLayoutManager(mLayoutManager);
                holder.subItemRecyclerView.setItemAnimator(new DefaultItemAnimator());
                // A new layout manager, animator and adapter are created on every bind. Nothing is
                // reused from the previous item.
                OrderSubItemRecyclerViewAdaptor mAdapter = new OrderSubItemRecyclerViewAdaptor(context, allOptions);
                holder.subItemRecyclerView.setAdapter(mAdapter);
            } else {
                holder.subItemRecyclerView.setAdapter(null);
            }
        } else {
            // Without options the row's minimum height is dropped to 0 and the nested list is
            // cleared.
            holder.mainLayout.setMinHeight(0);
            holder.subItemRecyclerView.setAdapter(null);
        }

        // Looked up on each bind rather than through the holder. Visibility is toggled on the
        // icon's parent container, not on the icon itself.
        ImageView itemInstructionIcon = convertView.findViewById(R.id.lbl_instructions);
        if (item.getItemInstructions() != null && !item.getItemInstructions().isEmpty()) {
            ((View) itemInstructionIcon.getParent()).setVisibility(View.VISIBLE);
            itemInstructionIcon.setOnClickListener(view -> {
                // The listener may be null, in which case taps do nothing.
                if (orderHistoryItemAdapterListener != null) {
                    orderHistoryItemAdapterListener.onInstructionsClicked(item);
                }
            });
        } else {
            ((View) itemInstructionIcon.getParent()).setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * An empty discount text is returned unchanged, so nothing is appended. Otherwise it returns a
     * line break, then optionsTitleCounter+1 em-space indents (capped at five for depth 4 or
     * more), then the discount wrapped in a font tag. The color attribute holds the resource
     * color's int value written as a decimal number.
     */
    private String getSubOptionOfferText(String appliedItemDiscount) {
        if (appliedItemDiscount.isEmpty()){
            return appliedItemDiscount;
        }else {
            if (optionsTitleCounter == 0){
                return  "<Br>&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">- "
                        + appliedItemDiscount + "</font>";
            }else if (optionsTitleCounter == 1){
                return  "<Br>&emsp;&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">- "
                        + appliedItemDiscount + "</font>";
            }else if (optionsTitleCounter == 2){
                return  "<Br>&emsp;&emsp;&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">- "
                        + appliedItemDiscount + "</font>";
            }else if (optionsTitleCounter == 3){
                return  "<Br>&emsp;&emsp;&emsp;&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">- "
                        + appliedItemDiscount + "</font>";
            }else{
                return  "<Br>&emsp;&emsp;&emsp;&emsp;&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">- "
                        + appliedItemDiscount + "</font>";
            }

        }
    }

    /**
     * Builds one "<br>"-led line per option, indented with depth+1 tabs (capped at five), then the
     * quantity, title, price and discount line. Child options are recursed into directly after
     * their parent. For example, option A with child B yields "<br>\t  A" followed by "<br>\t\t
     * B".
     */
    private String getAllSubItemOptionsText(List<OrderSubItem> orderSubOptions){
        String optionItemDetails = "";
        for (int i=0; i<orderSubOptions.size(); i++){
            String qty = "";
            String price = "";
            String appliedItemDiscount = "";
            OrderSubItem subOption = orderSubOptions.get(i);
            if (subOption.getQuantity() > 1){
                qty = "("+subOption.getQuantity() + "x) ";
            }
            if (subOption.getUnitPrice() > 0){
                int priceInTwoDecimals = subOption.getUnitPrice();
                price = " (+" + CommonUtils.getLocale("#0.00").format(priceInTwoDecimals / 1000.0) + ")";
            }
            if (subOption.getItemDiscounts()!= null && !subOption.getItemDiscounts().isEmpty()) {
                String appliedDiscountString = CommonUtils.getLocale("#0.00").format((subOption.getItemDiscounts().get(0)
                        .getAppliedDiscount()/1000.0));
                appliedItemDiscount = context.getString(R.string.order_summery_item_options_discount_text) +
                        " " + "(-" + appliedDiscountString + ")";
            }
            if (optionsTitleCounter == 0){
                optionItemDetails = optionItemDetails + "<br>\t  " + qty + subOption.getDisplayInfoTitle() +
                        price + getSubOptionOfferText(appliedItemDiscount);
            }else if (optionsTitleCounter == 1){
                optionItemDetails = optionItemDetails + "<br>\t\t  " + qty + subOption.getDisplayInfoTitle() +
                        price + getSubOptionOfferText(appliedItemDiscount);
            }else if (optionsTitleCounter == 2){
                optionItemDetails = optionItemDetails + "<br>\t\t\t  " + qty + subOption.getDisplayInfoTitle() +
                        price + getSubOptionOfferText(appliedItemDiscount);
            }else if (optionsTitleCounter == 3){
                optionItemDetails = optionItemDetails + "<br>\t\t\t\t  " + qty + subOption.getDisplayInfoTitle() +
                        price + getSubOptionOfferText(appliedItemDiscount);
            }else{
                optionItemDetails = optionItemDetails + "<br>\t\t\t\t\t  " + qty + subOption.getDisplayInfoTitle() +
                        price + getSubOptionOfferText(appliedItemDiscount);
            }
            if (subOption.getOptions() != null && !subOption.getOptions().isEmpty()) {
                // The depth is saved, incremented for the children, and then restored. The restore
                // is needed because the recursive call resets the counter to 0 on exit, which
                // would otherwise put later siblings at the wrong depth.
                int parentDepth = optionsTitleCounter;
                optionsTitleCounter++;
                optionItemDetails = optionItemDetails + getAllSubItemOptionsText(subOption.getOptions());
                optionsTitleCounter = parentDepth;
            }
        }
        // Leaves the counter at 0 after the outermost call, which getView relies on for the next
        // top-level option.
        optionsTitleCounter = 0;
        return optionItemDetails;
    }

    @Override
    public int getCount() {
        // Counts the same list that was passed to the superclass, so both views of the data agree.
        return orderItems.size();
    }

    @Override
    public OrderItem getItem(int i) {
        return orderItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not stay tied to an item if the list changes.
        return i;
    }

    /**
     * Holds the views found at inflation so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView itemImage;
        LinearLayout loadingLayout;
        AutofitTextView orderItemTitle;
        TextView orderItemPrice;
        FrameLayout imageFrameView;
        RecyclerView subItemRecyclerView;
        ConstraintLayout mainLayout;
    }

    /**
     * implement this on touch listener to interact scroll view with touch effect in recyclerview
     *
     * @param recyclerView recycler view
     */
    private void exchangeTouchEffectWithScrollViews(RecyclerView recyclerView) {
        // On every touch the parent is asked not to intercept, so the nested list's gestures are
        // not taken by the enclosing view. Returning false lets the RecyclerView still process the
        // event normally.
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        });
    }

    /**
     * Receives the order item whose instructions icon was tapped.
     */
    public interface OrderHistoryItemAdapterListener {
        void onInstructionsClicked(OrderItem orderItem);
    }
}
