/*
 * Shows recommended items as cards with a title, a price, an image and an optional quantity
 * picker, and reports taps to a listener. Each bind resets the recycled holder's image state,
 * picker visibility, picker limits and click listeners for its item. Both the card tap and the add
 * button pass the item and the picker's current value to RecommendationItemClickListener. Text
 * styles and upper-casing are applied once, when a holder is created.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.number_picker.HorizontalNumberPicker;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.Item;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class RecommendationRecyclerAdaptor extends RecyclerView.Adapter<RecommendationRecyclerAdaptor.RecommendationViewHolder> {

    /**
     * Gets a callback for every card tap and add-button tap, with the item and the picker's
     * current value.
     */
    private final RecommendationItemClickListener itemClickListener;
    private final List<Item> items;
    private final Context context;
    private final LayoutInflater layoutInflater;


    public RecommendationRecyclerAdaptor(Context context, List<Item> items, RecommendationItemClickListener itemClickListener) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
    }


    @Override
    public void onBindViewHolder(final RecommendationViewHolder holder, final int position) {
        final Item item = items.get(position);
        // Only the first display info entry is used, so every item needs at least one.
        DisplayInfo displayInfo = item.getDisplayInfo().get(0);
        holder.itemNameTextView.setText(displayInfo.getTitle());

        String price = "";
        // Prices are in thousandths: 12500 becomes 12.5 and, with pattern "#0.00", shows as
        // "$12.50"; zero or negative prices show an empty string.
        if (item.getPrice() > 0) {
            double priceValue = (double) item.getPrice() / 1000;
            price = "$" + CommonUtils.getLocale("#0.00").format(priceValue);
        }
        holder.itemPriceTextView.setText(price);


        // An image is requested only if the list exists, is non-empty, and its first entry is
        // non-null and non-empty; anything else takes the default drawable.
        if (displayInfo.getSmallImage() != null && displayInfo.getSmallImage().size() > 0 && displayInfo.getSmallImage().get(0) != null && !displayInfo.getSmallImage().get(0).equals("")) {
            holder.itemImageView.setTag(holder);
            // INVISIBLE keeps the image's space while loading; the listener shows it and hides the
            // progress bar only when loading completes.
            holder.itemImageView.setVisibility(View.INVISIBLE);

            ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0)), holder.itemImageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    holder.itemImageView.setVisibility(View.VISIBLE);
                    holder.loadingLayout.setVisibility(View.GONE);
                }
            });
        } else {
            holder.itemImageView.setImageResource(R.drawable.default_image);
            holder.itemImageView.setVisibility(View.VISIBLE);
            holder.loadingLayout.setVisibility(View.GONE);

        }

        // The picker shows only when the app config does not hide it and the item allows more
        // than, or other than, one selection; a max of exactly 1 hides it.
        if (!AppConfigs.hideQtyPicker()) {
            if (item.getMaxItemSelections() == 1) {
                holder.horizontalNumberPickerLayout.setVisibility(View.GONE);
            } else {
                holder.horizontalNumberPickerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.horizontalNumberPickerLayout.setVisibility(View.GONE);
        }

        // A max of 0 or below falls back to an upper limit of 100.
        if (item.getMaxItemSelections() > 1) {
            holder.horizontalNumberPicker.setMaxValue(item.getMaxItemSelections());
        } else {
            holder.horizontalNumberPicker.setMaxValue(100);
        }

        // The minimum and value are reset to 1 on every bind, so a recycled holder does not carry
        // the last item's quantity.
        holder.horizontalNumberPicker.setMinValue(1);
        holder.horizontalNumberPicker.setValue(1);


        // The quantity is read when the tap happens, not at bind time.
        holder.addItemButton.setOnClickListener(view -> itemClickListener.onItemAdd(item, holder.horizontalNumberPicker.getValue()));


        holder.rootLayout.setOnClickListener(view -> itemClickListener.onItemClick(item, holder.horizontalNumberPicker.getValue()));
    }

    @Override
    public RecommendationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.recommendation_item, parent, false);
        return new RecommendationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Not static, so the constructor can use the adapter's context to style text.
     */
    class RecommendationViewHolder extends RecyclerView.ViewHolder {


        TextView itemNameTextView;
        TextView itemPriceTextView;
        MaterialButton addItemButton;
        ProgressBar loadingLayout;
        CardView rootLayout;
        HorizontalNumberPicker horizontalNumberPicker;
        LinearLayout horizontalNumberPickerLayout;

        ImageView itemImageView;

        public RecommendationViewHolder(View itemView) {
            super(itemView);

            itemNameTextView = itemView.findViewById(R.id.item_title_text_view);
            itemPriceTextView = itemView.findViewById(R.id.item_price_text_view);
            addItemButton = itemView.findViewById(R.id.item_add_button);
            loadingLayout = itemView.findViewById(R.id.item_block_progress_bar);
            rootLayout = itemView.findViewById(R.id.item_root_view);
            horizontalNumberPicker = itemView.findViewById(R.id.item_quantity_picker);
            horizontalNumberPickerLayout = itemView.findViewById(R.id.item_quantity_picker_layout);
            itemImageView = itemView.findViewById(R.id.item_image_view);

            CommonUtils.setTextViewStyle(context, addItemButton, TextViewUtils.TextViewTypes.BUTTON);
            CommonUtils.setTextViewStyle(context, itemPriceTextView, TextViewUtils.TextViewTypes.PRICE);
            CommonUtils.setTextViewStyle(context, itemNameTextView, TextViewUtils.TextViewTypes.RECOMMENDATION_ITEM_TITLE);

            // The brand setting decides upper-casing once per holder, at creation.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isRecommendationItemNameUpperCaseEnabled()) {
                itemNameTextView.setAllCaps(true);
            } else {
                itemNameTextView.setAllCaps(false);
            }
        }
    }


    public interface RecommendationItemClickListener {
        void onItemClick(Item item, int quantity);

        void onItemAdd(Item item, int quantity);
    }
}
