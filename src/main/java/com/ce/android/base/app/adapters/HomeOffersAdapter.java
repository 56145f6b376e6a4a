/*
 * Turns a list of HomeOffersItem records into tappable offer cards in a RecyclerView, using one of
 * two row layouts chosen by the ViewMode passed at construction. onCreateViewHolder inflates the
 * layout and records whether the loyalty rules apply. onBindViewHolder then fills the image,
 * title, description and age of each row, calls statusLabel to pick the badge, expired overlay and
 * text colours, and calls setFontStyle last. Taps on a card's CardView reach the listener given to
 * setClickListener, along with the adapter position. setPointsStatus changes only rows bound after
 * it is called.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Color;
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
import com.ce.sdk.domain.Offers.PurchaseType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class HomeOffersAdapter extends RecyclerView.Adapter<HomeOffersAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private final List<HomeOffersItem> offersList;
    private final Context context;
    /**
     * Stays null until setClickListener is called; ViewHolder.onClick drops taps while it is null.
     */
    private HomeOffersItemClickListener mClickListener;
    /**
     * Written in onCreateViewHolder from the final viewMode, so it holds the same value for every
     * row and is already set by the time any row is bound.
     */
    private boolean shouldOnlyLoadLoyalty;
    private final ViewMode viewMode;
    /**
     * When true, statusLabel gives every row the disabled "eligible" badge, whatever its type,
     * status or eligibility.
     */
    private boolean isPointZero=false;

    // data is passed into the constructor
    public HomeOffersAdapter(Context context, List<HomeOffersItem> offersList, ViewMode viewMode) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.offersList = offersList;
        this.viewMode = viewMode;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // based on the view mode, load the appropriate layout
        if (viewMode == ViewMode.VIEW_HOME) {
            view = mInflater.inflate(R.layout.adapter_home_offers_item, parent, false);
            shouldOnlyLoadLoyalty = false;
        } else {
            view = mInflater.inflate(R.layout.loyalty_offer_item, parent, false);
            shouldOnlyLoadLoyalty = true;
        }
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HomeOffersItem offerItem = offersList.get(position);
        // The progress bar is handed over with the image view so the image helper can manage it
        // while the image loads.
        CommonUtils.setGifImageView(context, offerItem.itemSmallImage, holder.offerImageView,holder.progressOffer);
        holder.offerTitleTextView.setText(offerItem.itemTitle);
        holder.offerInfoTextView.setText(offerItem.shortDescription);

        // format the updated date and show it
        holder.offerTimeTextView.setText(CommonUtils.getTimeSpan(offerItem.itemUpdatedDate));
        // All-caps is only ever switched on, never reset. This keeps recycled rows consistent
        // because the brand setting applies to the whole app.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isMessagesTitleUpperCase()) {
            holder.offerTitleTextView.setAllCaps(true);
            holder.txtNewLabel.setAllCaps(true);
        }
        statusLabel( holder, offerItem);
        setFontStyle(holder);
    }

    /**
     * Chooses one of five looks: zero points, expired offer, ineligible loyalty offer, eligible
     * loyalty offer, or default. Each branch sets the label's visibility, the overlay's visibility
     * and all three text colours, because holders are recycled. A row last bound as expired would
     * otherwise keep its grey text and overlay.
     */
    private void statusLabel(ViewHolder holder, HomeOffersItem offerItem) {
        if(!isPointZero) {
            // Expiry is checked before eligibility. So an OFFER with status "expired" shows the
            // expired badge even in loyalty mode when it is not eligible. itemStatus is
            // dereferenced here for OFFER items, so it must be non-null.
            if (offerItem.itemType != null && offerItem.itemType.equals(MessageArrayAdaptor.AppContentItemType.OFFER) && offerItem.itemStatus.equalsIgnoreCase("EXPIRED")) {
                holder.txtNewLabel.setVisibility(View.VISIBLE);
                holder.txtNewLabel.setText(context.getResources().getString(R.string.expire_label_expired_text));
                holder.txtNewLabel.setBackgroundColor(context.getResources().getColor(R.color.message_expire_btn_color));
                holder.txtNewLabel.setTextColor(Color.WHITE);
                holder.imageExpireView.setVisibility(View.VISIBLE);
                holder.offerTitleTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
                holder.offerTimeTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
                holder.offerInfoTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));

            } else if (offerItem.itemType != null && offerItem.itemType.equals(MessageArrayAdaptor.AppContentItemType.OFFER) && shouldOnlyLoadLoyalty) {
                // Eligibility, only for loyalty tab
                if (!offerItem.eligible) {
                    // Uses the same red badge and disabled colours as the expired case, but with
                    // the eligibility text.
                    holder.txtNewLabel.setVisibility(View.VISIBLE);
                    holder.txtNewLabel.setText(context.getResources().getString(R.string.eligible_label_eligible_text));
                    holder.txtNewLabel.setBackgroundColor(context.getResources().getColor(R.color.message_expire_btn_color));
                    holder.txtNewLabel.setTextColor(Color.WHITE);
                    holder.imageExpireView.setVisibility(View.VISIBLE);
                    holder.offerTitleTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
                    holder.offerTimeTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
                    holder.offerInfoTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
                } else {
                    // An eligible loyalty offer looks like a default row: a "new" badge only when
                    // its status is NEW (any case), and normal colours otherwise.
                    if (offerItem.itemStatus.equalsIgnoreCase("NEW")) {
                        holder.txtNewLabel.setVisibility(View.VISIBLE);
                        holder.txtNewLabel.setText(context.getResources().getString(R.string.offer_new));
                        holder.txtNewLabel.setBackgroundColor(context.getResources().getColor(R.color.home_offers_list_new_button_color));
                        holder.txtNewLabel.setTextColor(context.getResources().getColor(R.color.home_offers_list_new_button_text_color));
                    } else {
                        holder.txtNewLabel.setVisibility(View.GONE);
                    }
                    holder.imageExpireView.setVisibility(View.GONE);
                    holder.offerTitleTextView.setTextColor(context.getResources().getColor(R.color.home_offer_title_text_color));
                    holder.offerTimeTextView.setTextColor(context.getResources().getColor(R.color.home_offer_banner_date_text_color));
                    holder.offerInfoTextView.setTextColor(context.getResources().getColor(R.color.home_offer_title_text_color_description));
                }
            } else {

                // Covers non-offer items, items with a null type, and offers in home mode, where
                // eligibility is ignored. itemStatus must be non-null here as well.
                if (offerItem.itemStatus.equalsIgnoreCase("NEW")) {
                    holder.txtNewLabel.setVisibility(View.VISIBLE);
                    holder.txtNewLabel.setText(context.getResources().getString(R.string.offer_new));
                    holder.txtNewLabel.setBackgroundColor(context.getResources().getColor(R.color.home_offers_list_new_button_color));
                    holder.txtNewLabel.setTextColor(context.getResources().getColor(R.color.home_offers_list_new_button_text_color));
                } else {
                    holder.txtNewLabel.setVisibility(View.GONE);
                }
                holder.imageExpireView.setVisibility(View.GONE);
                holder.offerTitleTextView.setTextColor(context.getResources().getColor(R.color.home_offer_title_text_color));
                holder.offerTimeTextView.setTextColor(context.getResources().getColor(R.color.home_offer_banner_date_text_color));
                holder.offerInfoTextView.setTextColor(context.getResources().getColor(R.color.home_offer_title_text_color_description));
            }
        }
        else{
            // The zero-points state reuses the eligibility text, red badge, overlay and disabled
            // colours for every row.
            holder.txtNewLabel.setVisibility(View.VISIBLE);
            holder.txtNewLabel.setText(context.getResources().getString(R.string.eligible_label_eligible_text));
            holder.txtNewLabel.setBackgroundColor(context.getResources().getColor(R.color.message_expire_btn_color));
            holder.txtNewLabel.setTextColor(Color.WHITE);
            holder.imageExpireView.setVisibility(View.VISIBLE);
            holder.offerTitleTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
            holder.offerTimeTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
            holder.offerInfoTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        // The list is held by reference and not copied, so changes made to it outside the adapter
        // appear here.
        return offersList.size();
    }

    /**
     * Applies the shared text styles to the three text views and the badge after statusLabel has
     * run.
     */
    private void setFontStyle(ViewHolder holder) {
        CommonUtils.setTextViewStyle(context, holder.offerTitleTextView, TextViewUtils.TextViewTypes.GROUP_ITEM_TITLE);
        CommonUtils.setTextViewStyle(context, holder.offerInfoTextView, TextViewUtils.TextViewTypes.MESSAGE_SHORT_DESCRIPTION);
        CommonUtils.setTextViewStyle(context, holder.offerTimeTextView, TextViewUtils.TextViewTypes.MESSAGE_RECIVED_TIME);
        CommonUtils.setTextViewStyle(context, holder.txtNewLabel, TextViewUtils.TextViewTypes.BUTTON);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * These views are looked up once per inflated row and reused on every bind. Both row
         * layouts must contain all of these ids.
         */
        ImageView offerImageView;
        TextView offerTitleTextView;
        TextView offerInfoTextView;
        TextView offerTimeTextView;
        ProgressBar progressOffer;
        TextView txtNewLabel;
        LinearLayout imageExpireView;
        CardView cardView;

        /**
         * Only the CardView gets the click listener, so taps on the row outside the card are not
         * reported. Both layouts must contain home_offer_card_item, or setOnClickListener would be
         * called on null.
         */
        ViewHolder(View itemView) {
            super(itemView);
            offerImageView = itemView.findViewById(R.id.message_image);
            offerTitleTextView = itemView.findViewById(R.id.message_title);
            offerInfoTextView = itemView.findViewById(R.id.message_short_description);
            offerTimeTextView = itemView.findViewById(R.id.message_received_time);
            progressOffer= itemView.findViewById(R.id.progress_offer);
            txtNewLabel = itemView.findViewById(R.id.txt_new_label);
            imageExpireView = itemView.findViewById(R.id.image_layout_expired);
            cardView=itemView.findViewById(R.id.home_offer_card_item);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) for a row whose item was
            // just removed, so listeners should check the position before indexing the list.
            if (mClickListener != null) {
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    // shows the expired or new label depending on the item status
    private void setVisibleNewLabel(ViewHolder holder, String itemStatus, MessageArrayAdaptor.AppContentItemType itemType) {
        // For a NEW item this only shows the label and leaves its text, colours and the row's text
        // colours as they were. For any other non-expired item it only hides the label.
        if (itemType != null && itemType.equals(MessageArrayAdaptor.AppContentItemType.OFFER) && itemStatus.equalsIgnoreCase("EXPIRED")) {
            holder.txtNewLabel.setVisibility(View.VISIBLE);
            holder.txtNewLabel.setText(context.getResources().getString(R.string.expire_label_expired_text));
            holder.txtNewLabel.setBackgroundColor(context.getResources().getColor(R.color.message_expire_btn_color));
            holder.txtNewLabel.setTextColor(Color.WHITE);
            holder.imageExpireView.setVisibility(View.VISIBLE);
            holder.offerTitleTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
            holder.offerTimeTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
            holder.offerInfoTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
        } else if (itemStatus.equalsIgnoreCase("NEW")) {
            holder.txtNewLabel.setVisibility(View.VISIBLE);
        } else {
            holder.txtNewLabel.setVisibility(View.GONE);
        }
    }

    // allows clicks events to be caught
    public void setClickListener(HomeOffersItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Takes effect for rows bound afterwards. Rows already on screen keep their look until they
     * are rebound.
     */
    public void setPointsStatus(boolean isPointZero){
        this.isPointZero=isPointZero;
    }

    // implemented to respond to click events
    public interface HomeOffersItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * A mutable data record with public fields that feeds one row. It is ordered by update time.
     */
    public static class HomeOffersItem implements Comparable<HomeOffersItem>, Serializable {
        public String offerId;
        public String offerCode;
        public String itemTitle;
        public String longDescription;
        public String shortDescription;
        public String itemStatus;
        public String itemID;
        public String itemSmallImage;
        public String itemMediumImage;
        public Date itemUpdatedDate;
        public Date itemRedemptionDate;
        /**
         * Consulted only by statusLabel's loyalty-mode branch.
         */
        public boolean eligible;
        public boolean isLoyaltyOffer;
        public String redeemType;
        public String surveyID;
        public String codeFormat;
        public String distributedItemID;
        public boolean universalOffer;
        public List<PurchaseType> purchaseTypes;
        public MessageArrayAdaptor.AppContentItemType itemType;


        /**
         * Orders items by their updated date.
         *
         * @param itemForComparation the item to compare to this instance.
         * @return the result of comparing the updated dates of both items.
         */
        @Override
        public int compareTo(HomeOffersItem itemForComparation) {
            // Sorts in ascending order of itemUpdatedDate. For example, items dated Jan 1 and Mar
            // 1 sort Jan first under Collections.sort. Both dates must be non-null, or
            // Date.compareTo throws a NullPointerException.
            return this.itemUpdatedDate.compareTo(itemForComparation.itemUpdatedDate);
        }
    }

    /**
     * VIEW_HOME selects the home card layout. VIEW_LOYALTY selects the loyalty layout and enables
     * the eligibility badge.
     */
    public enum ViewMode {VIEW_HOME, VIEW_LOYALTY}

}
