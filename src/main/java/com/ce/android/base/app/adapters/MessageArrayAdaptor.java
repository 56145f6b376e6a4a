/*
 * Backs a swipeable list of messages, offers and surveys, where each row is a card inflated from
 * single_message_block_card and its swipe layout pulls out a delete button. generateView supplies
 * the card, reusing one already cached in itemMap for the same position. fillValues binds an
 * AppContentArrayItem into the card and then stores the card in that cache. The status label, the
 * greyed-out overlay and the text colours are picked from the item's type and status string, and,
 * for offers when shouldOnlyLoadLoyalty is set, from its eligible flag. Delete taps go to the
 * listener set through setSwipeToDeleteListener.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.swipe.BaseSwipeAdapter;
import com.ce.android.base.app.util.swipe.SwipeLayout;
import com.ce.android.base.app.util.swipe.interfaces.SwipeToDeleteListener;
import com.ce.sdk.domain.Offers.PurchaseType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MessageArrayAdaptor extends BaseSwipeAdapter {

    private Context context;

    /**
     * The constructor stores the caller's list, not a copy, and positions in this adapter are
     * indexes into it, so changes to that list shift which item each position shows.
     */
    private List<AppContentArrayItem> appContent;
    /**
     * Cache of filled card views keyed by list position. fillValues writes to it at its end and
     * generateView reads from it. A card is kept under only the position it was last filled for.
     */
    private SparseArray<View> itemMap;

    private static final String TAG = "MessageArrayAdaptor";

    /**
     * Stays null until setSwipeToDeleteListener is called; until then delete taps are only logged.
     */
    private SwipeToDeleteListener swipeToDeleteListener = null;

    /**
     * When true, offers are also styled by their eligible flag; see the loyalty branch in
     * fillValues.
     */
    private boolean shouldOnlyLoadLoyalty;
    public void setSwipeToDeleteListener(SwipeToDeleteListener swipeToDeleteListener){
        this.swipeToDeleteListener = swipeToDeleteListener;
    }

    /**
     * Searches linearly and case-insensitively on distributedItemID and returns the first matching
     * index. It returns 0 when nothing matches or the list is empty, so a result of 0 does not
     * prove a match.
     */
    public int getItemPosition(String distributesItemId) {
        int position = 0;

        if (this.appContent.size() > 0) {
            for (int i = 0; i < this.appContent.size(); i++) {
                if(this.appContent.get(i).distributedItemID.equalsIgnoreCase(distributesItemId)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    @Override
    public AppContentArrayItem getItem(int position) {
        // A position at or past the end gives null instead of throwing.
        return position < appContent.size() ? appContent.get(position) : null;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Every row uses the same swipe layout id, whatever its position.
        return R.id.message_block_swipe_layout;
    }

    public MessageArrayAdaptor(Context context, List<AppContentArrayItem> appContent, boolean shouldOnlyLoadLoyalty) {

        this.context = context;
        this.appContent = appContent;
        this.shouldOnlyLoadLoyalty = shouldOnlyLoadLoyalty;
        itemMap = new SparseArray<>();
    }

    @Override
    public View generateView(int position, ViewGroup parent) {

        // Reuse the view already filled for this position, if any
        View v;
        // A card already filled for this position is returned as it is; only a new card is
        // inflated and given PullOut mode.
        if(itemMap.get(position) != null) {
            v = itemMap.get(position);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.single_message_block_card, null);

            SwipeLayout swipeLayout = ((SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position)));
            // PullOut mode is set once, when the card is created, and cached cards keep it.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        }

        return v;
    }

    @Override
    public int getCount() {
        return appContent.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when items are inserted or removed.
        return position;
    }

    /**
     * Upper-cases the first letter of each space-separated word and leaves the rest of each word
     * as it is. Example: "  hello  world " trims to "hello  world" and splits into "hello", "",
     * "world"; the empty token is skipped, giving "Hello World". An empty input gives an empty
     * string.
     */
    public String wordFirstLetterCapital(String word) {
        word = word.trim();
        String ch[] = word.split(" ");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ch.length; i++) {
            if (ch[i].trim().length() > 0) {
                sb.append(Character.toUpperCase(ch[i].trim().charAt(0))).append(ch[i].trim().substring(1));
                if (i < ch.length - 1) {
                    sb.append(' ');
                }
            }
        }
        return sb.toString();
    }

    @Override
    public void fillValues(final int position, View v) {

        // The item is read again on every fill, so the card shows the list's current content at
        // this position.
        final AppContentArrayItem app_content = getItem(position);

        TextView txt_message_title = (TextView) v.findViewById(R.id.message_title);
        txt_message_title.setText(app_content.itemTitle);
        CommonUtils.setTextViewStyle(context, txt_message_title, TextViewUtils.TextViewTypes.GROUP_ITEM_TITLE);
        // Upper-casing follows an app-wide setting from CommonUtils, not the item.
        txt_message_title.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

        TextView time_span = (TextView) v.findViewById(R.id.message_received_time_span_lbl);
        time_span.setText(CommonUtils.getTimeSpan(app_content.itemUpdatedDate));
        CommonUtils.setTextViewStyle(context, time_span, TextViewUtils.TextViewTypes.MESSAGE_RECIVED_TIME);

        TextView txt_label_expire_new = (TextView)v.findViewById(R.id.txt_new_label);
        CommonUtils.setTextViewStyle(context, txt_label_expire_new, TextViewUtils.TextViewTypes.BUTTON);

        TextView time_description = (TextView) v.findViewById(R.id.message_short_description);

        if(time_description!=null)
        {
            CommonUtils.setTextViewStyle(context, time_description, TextViewUtils.TextViewTypes.MESSAGE_SHORT_DESCRIPTION);
            // Null and empty descriptions both set the line to GONE, so it takes no space instead
            // of leaving a blank gap.
            if(app_content.shortDescription!=null&& !app_content.shortDescription.equals(""))
            {
                time_description.setVisibility(View.VISIBLE);
                time_description.setText(app_content.shortDescription);
            }
            else
            {
                time_description.setVisibility(View.GONE);
            }
        }

        ImageView image_offer = (ImageView) v.findViewById(R.id.message_image);
        ProgressBar progress_offer = (ProgressBar) v.findViewById(R.id.progress_offer);

        CommonUtils.setGifImageView(context, app_content.itemSmallImage, image_offer, progress_offer);

        TextView message_block_swipe_to_delete_button = (TextView) v.findViewById(R.id.message_block_swipe_to_delete_button);
        // The tag holds the item as it was at fill time. The click handler reads it back, while
        // the closure captures position, so both values come from the same fill.
        message_block_swipe_to_delete_button.setTag(getItem(position));
        message_block_swipe_to_delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final AppContentArrayItem appContentItem = (AppContentArrayItem) v.getTag();
                Log.v(TAG, "Delete Button Clicked at Position: " + position + "::ItemID:" + appContentItem.itemID + "::ItemTitle:" + appContentItem.itemTitle);

                if(swipeToDeleteListener != null){
                    swipeToDeleteListener.onSwipeToDeleteItemClicked(appContentItem, position);
                }
            }
        });
          LinearLayout image_layout_expired = (LinearLayout) v.findViewById(R.id.image_layout_expired);
       // Branch order matters: an expired offer is greyed out even in loyalty-only mode, before
       // eligibility is checked. Status matches case-insensitively, so "expired" also counts, and
       // a null itemType always falls through to the last branch.
       if(app_content.itemType!=null&&app_content.itemType.equals(AppContentItemType.OFFER)&&app_content.itemStatus.equalsIgnoreCase("EXPIRED"))
        {
            txt_label_expire_new.setVisibility(View.VISIBLE);
            txt_label_expire_new.setText(context.getResources().getString(R.string.expire_label_expired_text));
            txt_label_expire_new.setBackgroundColor(context.getResources().getColor(R.color.message_expire_btn_color));
            txt_label_expire_new.setTextColor(Color.WHITE);
            image_layout_expired.setVisibility(View.VISIBLE);
            txt_message_title.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
            time_span.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
            time_description.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
        }
        else if(app_content.itemType!=null&&app_content.itemType.equals(AppContentItemType.OFFER)&&shouldOnlyLoadLoyalty)
        {
            // An ineligible loyalty offer reuses the expired styling and shows only the
            // eligibility text instead.
            if(!app_content.eligible)
            {
                txt_label_expire_new.setVisibility(View.VISIBLE);
                txt_label_expire_new.setText(context.getResources().getString(R.string.eligible_label_eligible_text));
                txt_label_expire_new.setBackgroundColor(context.getResources().getColor(R.color.message_expire_btn_color));
                txt_label_expire_new.setTextColor(Color.WHITE);
                image_layout_expired.setVisibility(View.VISIBLE);
                txt_message_title.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
                time_span.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));
                time_description.setTextColor(context.getResources().getColor(R.color.message_item_text_color_disable));

            }
            else
            {
                // Eligible offers show a label only when their status is NEW; otherwise the label
                // is hidden.
                if (app_content.itemStatus.equalsIgnoreCase("NEW")) {
                    txt_label_expire_new.setVisibility(View.VISIBLE);
                    txt_label_expire_new.setText(context.getResources().getString(R.string.offer_new));
                    txt_label_expire_new.setBackgroundColor(context.getResources().getColor(R.color.home_offers_list_new_button_color));
                    txt_label_expire_new.setTextColor(context.getResources().getColor(R.color.home_offers_list_new_button_text_color));
                }
                else
                {
                    txt_label_expire_new.setVisibility(View.GONE);
                }
                // Every branch sets the label, the overlay and all three text colours, so a card
                // reused from itemMap never keeps the look of an earlier fill.
                image_layout_expired.setVisibility(View.GONE);
                txt_message_title.setTextColor(context.getResources().getColor(R.color.offer_title_text_color));
                time_span.setTextColor(context.getResources().getColor(R.color.offer_date_text_color));
                time_description.setTextColor(context.getResources().getColor(R.color.offer_title_text_color_description));
            }
        }
        else
        {
            // Messages, surveys, untyped items and offers outside loyalty-only mode land here, and
            // only a NEW status shows a label.
            if (app_content.itemStatus.equalsIgnoreCase("NEW")) {
                txt_label_expire_new.setVisibility(View.VISIBLE);
                txt_label_expire_new.setText(context.getResources().getString(R.string.offer_new));
                txt_label_expire_new.setBackgroundColor(context.getResources().getColor(R.color.home_offers_list_new_button_color));
                txt_label_expire_new.setTextColor(context.getResources().getColor(R.color.home_offers_list_new_button_text_color));
            }
            else
            {
                txt_label_expire_new.setVisibility(View.GONE);
            }
            image_layout_expired.setVisibility(View.GONE);
            txt_message_title.setTextColor(context.getResources().getColor(R.color.offer_title_text_color));
            time_span.setTextColor(context.getResources().getColor(R.color.offer_date_text_color));
            time_description.setTextColor(context.getResources().getColor(R.color.offer_title_text_color_description));
        }

        // Caching the filled card lets generateView hand back this same view for this position.
        int oldIndex = itemMap.indexOfValue(v);
        if (oldIndex >= 0) {
            itemMap.removeAt(oldIndex);
        }
        itemMap.put(position, v);
    }

    /**
     * Serializable value holder for one row. All fields are public and filled in by the caller;
     * the no-arg constructor sets nothing.
     */
    public static class AppContentArrayItem implements Comparable<AppContentArrayItem>, Serializable {
        public String itemID;
        public String distributedItemID;
        public String itemTitle;
        public String shortDescription;
        public String longDescription;
        public String itemSmallImage;
        public String itemMediumImage;
        public Date itemUpdatedDate;
        public Date itemRedemptionDate;
        public String surveyID;
        public AppContentItemType itemType;
        public String itemStatus;
        public Float pointCost;
        public List<PurchaseType> purchaseTypes;
        public boolean universalOffer;
        public boolean isLoyaltyOffer;
        public String redeemType;
        public String offerId;
        public String codeFormat;
        public String offerCode;
        /**
         * Read only in loyalty-only mode, where it marks offers that are shown greyed out.
         */
        public boolean eligible;

        public AppContentArrayItem() {
        }

        @Override
        public int compareTo(AppContentArrayItem o) {
            // When both items have a pointCost, items are ordered by cost, so 50 sorts before 120.
            // An item with a cost sorts before one without. Otherwise they fall back to
            // itemUpdatedDate, oldest first.
            if (pointCost != null && o.pointCost != null) {
                return pointCost.compareTo(o.pointCost);
            }
            if (pointCost != null || o.pointCost != null) {
                return pointCost != null ? -1 : 1;
            }
            return itemUpdatedDate.compareTo(o.itemUpdatedDate);
        }
    }

    /**
     * Row kinds; only OFFER changes the styling in fillValues.
     */
    public enum AppContentItemType {
        MESSAGE, OFFER, SURVEY
    }
}
