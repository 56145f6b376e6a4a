/*
 * Binds a list of app content items into offer cards for a RecyclerView, filling each card's
 * image, title, short description and relative time, then choosing a status badge and text colors.
 * The badge choice in statusLabel depends on two pieces of adapter state: isPointZero, set from
 * outside through setPointsStatus, and shouldOnlyLoadLoyalty, which becomes true once a view
 * holder is created. Each ViewHolder records its text views' original color lists when it is
 * built, so a recycled card that was greyed out for one item can get its normal look back for the
 * next. Card taps are forwarded with the adapter position to a listener registered through
 * setClickListener.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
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

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class LoyaltyOffersAdapter extends RecyclerView.Adapter<LoyaltyOffersAdapter.ViewHolder> {

    public enum ViewMode {
        VIEW_HOME,
        VIEW_LOYALTY
    }

    /**
     * Serializable offer record whose natural order is by itemUpdatedDate, oldest first.
     */
    public static class HomeOffersItem implements Comparable<HomeOffersItem>, Serializable {

        public String itemID;
        public String itemTitle;
        public Date itemUpdatedDate;
        public String itemSmallImage;
        public String itemStatus;
        public String shortDescription;
        public String longDescription;
        public Date itemRedemptionDate;
        public String surveyID;
        public MessageArrayAdaptor.AppContentItemType itemType;
        public String distributedItemID;
        public boolean eligible;

        /**
         * Delegates to Date.compareTo, so a negative result means this item was updated earlier; a
         * null date on either side throws NullPointerException, which also breaks sorting a list
         * that holds such an item.
         */
        @Override
        public int compareTo(HomeOffersItem another) {
            return itemUpdatedDate.compareTo(another.itemUpdatedDate);
        }
    }

    private final LayoutInflater mInflater;
    private final List<MessageArrayAdaptor.AppContentArrayItem> offersList;
    /**
     * Gates the eligibility branch of statusLabel; it is set to true in onCreateViewHolder and no
     * code here sets it back to false.
     */
    private boolean shouldOnlyLoadLoyalty;

    private final Context context;
    /**
     * When true, statusLabel gives every row the greyed eligibility badge whatever its type or
     * status; it stays false until setPointsStatus is called.
     */
    private boolean isPointZero;

    /**
     * Keeps the caller's list by reference, so changes to it show up only after the caller
     * notifies the adapter.
     */
    public LoyaltyOffersAdapter(Context context, List<MessageArrayAdaptor.AppContentArrayItem> pointHistories, HomeOffersAdapter.ViewMode mode) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.offersList = pointHistories;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is still
        // passed so the layout params in the XML apply.
        View view = mInflater.inflate(R.layout.loyalty_offer_item, parent, false);
        shouldOnlyLoadLoyalty = true;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int groupPos) {
        // groupPos is the adapter position; the list must hold at least groupPos + 1 items or get
        // throws IndexOutOfBoundsException.
        MessageArrayAdaptor.AppContentArrayItem item = offersList.get(groupPos);
        CommonUtils.setGifImageView(context, item.itemSmallImage, holder.offerImageView, holder.progressOffer);
        holder.offerTitleTextView.setText(item.itemTitle);
        holder.offerInfoTextView.setText(item.shortDescription);
        holder.offerTimeTextView.setText(CommonUtils.getTimeSpan(item.itemUpdatedDate));
        // Every branch of statusLabel sets the badge's visibility, the overlay's visibility and
        // all three text colors, so nothing carries over from the item a recycled holder showed
        // before.
        statusLabel(holder, item);
        setFontStyle(holder);
    }

    /**
     * Chooses one of four looks, tested in order: isPointZero gives the eligibility badge and
     * greyed text to every item; an OFFER with status EXPIRED gets the expired badge and greyed
     * text; another OFFER, while shouldOnlyLoadLoyalty is true, is greyed with the eligibility
     * badge when not eligible and otherwise shows the NEW badge only for status NEW; anything else
     * shows the NEW badge only for status NEW. For example, an eligible OFFER with status ACTIVE
     * ends with the badge hidden, no overlay and default colors.
     */
    private void statusLabel(ViewHolder holder, MessageArrayAdaptor.AppContentArrayItem item) {
        if (!isPointZero) {
            // itemType is null-checked before equals, but itemStatus is dereferenced directly, so
            // a null status on an OFFER throws NullPointerException.
            if (item.itemType != null && item.itemType.equals(MessageArrayAdaptor.AppContentItemType.OFFER) && item.itemStatus.equalsIgnoreCase("EXPIRED")) {
                holder.txtNewLabel.setVisibility(View.VISIBLE);
                holder.txtNewLabel.setText(context.getResources().getString(R.string.expire_label_expired_text));
                holder.txtNewLabel.setBackgroundColor(context.getResources().getColor(R.color.message_expire_btn_color));
                holder.txtNewLabel.setTextColor(Color.WHITE);
                holder.imageExpireView.setVisibility(View.VISIBLE);
                holder.offerTitleTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
                holder.offerTimeTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
                holder.offerInfoTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
            } else if (item.itemType != null && item.itemType.equals(MessageArrayAdaptor.AppContentItemType.OFFER) && shouldOnlyLoadLoyalty) {
                // Ineligible offers reuse the expired styling, with the eligibility text in place
                // of the expired text.
                if (!item.eligible) {
                    holder.txtNewLabel.setVisibility(View.VISIBLE);
                    holder.txtNewLabel.setText(context.getResources().getString(R.string.eligible_label_eligible_text));
                    holder.txtNewLabel.setBackgroundColor(context.getResources().getColor(R.color.message_expire_btn_color));
                    holder.txtNewLabel.setTextColor(Color.WHITE);
                    holder.imageExpireView.setVisibility(View.VISIBLE);
                    holder.offerTitleTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
                    holder.offerTimeTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
                    holder.offerInfoTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
                } else {
                    if (item.itemStatus.equalsIgnoreCase("NEW")) {
                        holder.txtNewLabel.setVisibility(View.VISIBLE);
                        holder.txtNewLabel.setText(context.getResources().getString(R.string.offer_new));
                        holder.txtNewLabel.setBackgroundColor(context.getResources().getColor(R.color.home_offers_list_new_button_color));
                        holder.txtNewLabel.setTextColor(context.getResources().getColor(R.color.home_offers_list_new_button_text_color));
                    } else {
                        holder.txtNewLabel.setVisibility(View.GONE);
                    }
                    holder.imageExpireView.setVisibility(View.GONE);
                    // Puts back the colors captured when the holder was built, undoing any greying
                    // from an earlier bind of this holder.
                    restoreTextColors(holder);
                }

            } else {
                // Covers a null itemType, non-OFFER types, and OFFER items while
                // shouldOnlyLoadLoyalty is false; a null itemStatus here throws
                // NullPointerException.
                if (item.itemStatus.equalsIgnoreCase("NEW")) {
                    holder.txtNewLabel.setVisibility(View.VISIBLE);
                    holder.txtNewLabel.setText(context.getResources().getString(R.string.offer_new));
                    holder.txtNewLabel.setBackgroundColor(context.getResources().getColor(R.color.home_offers_list_new_button_color));
                    holder.txtNewLabel.setTextColor(context.getResources().getColor(R.color.home_offers_list_new_button_text_color));
                } else {
                    holder.txtNewLabel.setVisibility(View.GONE);
                }
                holder.imageExpireView.setVisibility(View.GONE);
                restoreTextColors(holder);
            }
        } else {
            // isPointZero overrides the item's own data, so even a NEW or eligible item shows the
            // eligibility badge and greyed text.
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

    /**
     * Uses ColorStateList values taken from the inflated layout, which keep any per-state colors
     * that a single setTextColor(int) call would flatten.
     */
    private void restoreTextColors(ViewHolder holder) {
        holder.offerTitleTextView.setTextColor(holder.defaultTitleColors);
        holder.offerTimeTextView.setTextColor(holder.defaultTimeColors);
        holder.offerInfoTextView.setTextColor(holder.defaultInfoColors);
    }

    private void setFontStyle(ViewHolder holder) {
        CommonUtils.setTextViewStyle(context, holder.offerTitleTextView, TextViewUtils.TextViewTypes.GROUP_ITEM_TITLE);
        CommonUtils.setTextViewStyle(context, holder.offerInfoTextView, TextViewUtils.TextViewTypes.MESSAGE_SHORT_DESCRIPTION);
        CommonUtils.setTextViewStyle(context, holder.offerTimeTextView, TextViewUtils.TextViewTypes.MESSAGE_RECIVED_TIME);
        CommonUtils.setTextViewStyle(context, holder.txtNewLabel, TextViewUtils.TextViewTypes.BUTTON);
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so it tracks whatever the caller's list holds at the moment.
        return offersList.size();
    }

    public int getItemPosition(String currentId) {
        return 0;
    }

    /**
     * Inner class so its click handler can read the adapter's mClickListener; views are looked up
     * once per holder rather than on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView offerImageView;
        TextView offerTitleTextView;
        TextView offerInfoTextView;
        TextView offerTimeTextView;
        ProgressBar progressOffer;
        TextView txtNewLabel;
        LinearLayout imageExpireView;
        CardView cardView;
        ColorStateList defaultTitleColors;
        ColorStateList defaultInfoColors;
        ColorStateList defaultTimeColors;

        ViewHolder(View itemView) {
            super(itemView);
            offerImageView = (ImageView) itemView.findViewById(R.id.message_image);
            offerTitleTextView = (TextView) itemView.findViewById(R.id.message_title);
            offerInfoTextView = (TextView) itemView.findViewById(R.id.message_short_description);
            offerTimeTextView = (TextView) itemView.findViewById(R.id.message_received_time);
            progressOffer = (ProgressBar) itemView.findViewById(R.id.progress_offer);
            txtNewLabel = (TextView) itemView.findViewById(R.id.txt_new_label);
            imageExpireView = (LinearLayout) itemView.findViewById(R.id.image_layout_expired);
            cardView = (CardView) itemView.findViewById(R.id.home_offer_card_item);
            // Captured before any bind changes colors, so these are the layout's own values that
            // restoreTextColors restores.
            defaultTitleColors = offerTitleTextView.getTextColors();
            defaultInfoColors = offerInfoTextView.getTextColors();
            defaultTimeColors = offerTimeTextView.getTextColors();
            // Clicks are taken on the card view, with the holder itself as the listener.
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap with no listener registered is ignored; getAdapterPosition returns
            // RecyclerView.NO_POSITION (-1) if the row left the adapter before the click is
            // handled, and that value is passed on as is.
            if (null != mClickListener) {
                mClickListener.onItemClick(view, getAdapterPosition());
            }

        }
    }

    /**
     * Home Offers Item on click listener interface
     */
    public interface HomeOffersItemClickListener {

        void onItemClick(View view, int position);
    }

    /**
     * Null until setClickListener is called; it is read at click time, so a listener set after
     * views exist still receives taps.
     */
    private HomeOffersItemClickListener mClickListener;

    // allows clicks events to be caught
    public void setClickListener(HomeOffersItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Simpler badge rule: an expired OFFER gets the full expired look, status NEW only makes the
     * badge visible without setting its text or colors, and anything else hides it; a null status
     * throws NullPointerException.
     */
    private void setVisibleNewLabel(ViewHolder holder, String status, MessageArrayAdaptor.AppContentItemType offer) {
        if (offer != null && offer.equals(MessageArrayAdaptor.AppContentItemType.OFFER) && status.equalsIgnoreCase("EXPIRED")) {
            holder.txtNewLabel.setVisibility(View.VISIBLE);
            holder.txtNewLabel.setText(context.getResources().getString(R.string.expire_label_expired_text));
            holder.txtNewLabel.setBackgroundColor(context.getResources().getColor(R.color.message_expire_btn_color));
            holder.txtNewLabel.setTextColor(Color.WHITE);
            holder.imageExpireView.setVisibility(View.VISIBLE);
            holder.offerTitleTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
            holder.offerTimeTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
            holder.offerInfoTextView.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
        } else if (status.equalsIgnoreCase("NEW")) {
            holder.txtNewLabel.setVisibility(View.VISIBLE);
        } else {
            holder.txtNewLabel.setVisibility(View.GONE);
        }
    }


    /**
     * Only stores the flag; rows already on screen keep their badge until they are bound again,
     * for example after the caller calls notifyDataSetChanged.
     */
    public void setPointsStatus(boolean isPointZero) {
        this.isPointZero = isPointZero;
    }
}
