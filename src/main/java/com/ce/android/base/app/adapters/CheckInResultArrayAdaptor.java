/*
 * Shows one swipe-to-delete list with the given messages first and the given offers after them,
 * all drawn with the same message card layout. getItem and getCount treat the two lists as one
 * index space, and a null list counts as empty. generateView builds or reuses a row and wires its
 * delete button. fillValues then binds the item and records the row in a position-to-view cache. A
 * delete click reads the row's Integer position tag and passes that item and position to the
 * listener set with setSwipeToDeleteListener.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.swipe.BaseSwipeAdapter;
import com.ce.android.base.app.util.swipe.interfaces.SwipeToDeleteListener;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.message.DistributedMessageResponse;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CheckInResultArrayAdaptor extends BaseSwipeAdapter {
    private static final String TAG = CheckInResultArrayAdaptor.class.getSimpleName();

    private Context context;
    private List<DistributedMessageResponse> messages;
    private List<DistributedOfferResponse> offers;
    /**
     * Cache from list position to the row last filled for it. generateView reuses an entry only
     * while it is detached from any parent, and fillValues drops an entry once its row is rebound
     * to another position.
     */
    private SparseArray<View> itemMap;
    /**
     * Stays null until setSwipeToDeleteListener is called; until then delete clicks are only
     * logged.
     */
    private SwipeToDeleteListener swipeToDeleteListener = null;

    public CheckInResultArrayAdaptor(Context context,
                                     List<DistributedMessageResponse> messages,
                                     List<DistributedOfferResponse> offers) {
        this.context = context;
        this.messages = messages;
        this.offers = offers;
        this.itemMap = new SparseArray<View>();

    }

    /**
     * Counts only the messages, which is also the index where the offers begin in getItem.
     */
    public int getMessageCount() {
        int count = 0;
        if (messages != null)
            count = messages.size();
        return count;
    }

    public void setSwipeToDeleteListener(SwipeToDeleteListener swipeToDeleteListener) {
        this.swipeToDeleteListener = swipeToDeleteListener;
    }

    @Override
    public Object getItem(int position) {
        // Positions below the message count map to messages and the next ones to offers. For
        // example, with 3 messages and 2 offers, position 4 gives offers.get(1) and position 5
        // gives null.
        int messageSize = messages != null ? messages.size() : 0;
        int offerSize = offers != null ? offers.size() : 0;
        if (position < messageSize) {
            return messages.get(position);
        } else {
            position = position - messageSize;
            if (position < offerSize) {
                return offers.get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.message_block_swipe_layout;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        View v = null;
        // A cached row that still has a parent is on screen, so a new card is inflated instead of
        // sharing that row.
        if (itemMap.get(position) != null && itemMap.get(position).getParent() == null) { // not a row on screen
            v = itemMap.get(position);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.single_message_block_card, null);
            View deleteButton = v.findViewById(R.id.message_block_swipe_to_delete_button);
            final View row = v;
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the position the row was last filled for, so a reused row
                    // reports its current item rather than the position it was first built for.
                    // The captured position is used only when no Integer tag has been set.
                    Object tag = row.getTag();
                    int currentPosition = tag instanceof Integer ? (Integer) tag : position;
                    Object obj = getItem(currentPosition);
                    Log.v(TAG, "Delete Button Clicked at Position: " + currentPosition);
                    if (swipeToDeleteListener != null) {
                        swipeToDeleteListener.onSwipeToDeleteItemClicked(obj, currentPosition);
                    }

                }
            });
        }
        return v;
    }

    @Override
    public void fillValues(int position, View convertView) {
        // a recycled row no longer belongs to the position it was cached under
        int stale = itemMap.indexOfValue(convertView);
        if (stale >= 0) itemMap.removeAt(stale);

        // Only message and offer items are bound and cached; a position outside both lists leaves
        // the row unbound and out of the cache.
        Object obj = getItem(position);
        if (obj != null && obj instanceof DistributedMessageResponse) {
            initMessageListItem(convertView, (DistributedMessageResponse) obj, position);
            itemMap.put(position, convertView);
        } else if (obj != null && obj instanceof DistributedOfferResponse) {
            initOfferListItem(convertView, (DistributedOfferResponse) obj, position);
            itemMap.put(position, convertView);
        }

    }

    /**
     * Total rows are messages plus offers, with each null list adding zero, which matches the
     * ranges in getItem.
     */
    @Override
    public int getCount() {
        int count = 0;

        if (messages != null)
            count = messages.size();
        if (offers != null)
            count = count + offers.size();
        return count;
    }

    private void initMessageListItem(View convertView, DistributedMessageResponse msg, int position) {
        Log.d(TAG, "Creating new View");

        TextView offerTimeSpan = (TextView) convertView
                .findViewById(R.id.message_received_time_span_lbl);
        // The time label always shows the same just-now string resource, whatever the message.
        offerTimeSpan.setText(context.getResources().getString(
                R.string.message_received_time_just_now_text));
        CommonUtils.setTextViewStyle(context, offerTimeSpan,
                TextViewUtils.TextViewTypes.MESSAGE_RECIVED_TIME);
        TextView messageTitle = (TextView) convertView.findViewById(R.id.message_title);
        messageTitle.setText(msg.getTitle());
        CommonUtils.setTextViewStyle(context, messageTitle,
                TextViewUtils.TextViewTypes.GROUP_ITEM_TITLE);
        messageTitle.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        TextView messageShortDescription = (TextView) convertView.findViewById(R.id.message_short_description);

        if (messageShortDescription != null) {
            CommonUtils.setTextViewStyle(context, messageShortDescription, TextViewUtils.TextViewTypes.MESSAGE_SHORT_DESCRIPTION);
            // A null or empty short description hides the field. The VISIBLE branch matters
            // because a reused row may have been hidden by an earlier item.
            if (msg.getShortDescription() != null && !msg.getShortDescription().equals("")) {
                messageShortDescription.setVisibility(View.VISIBLE);
                messageShortDescription.setText(msg.getShortDescription());
            } else {
                messageShortDescription.setVisibility(View.GONE);
            }
        }

        setupGifImageView(convertView, msg.getSmallImage());

        // Set last so the delete button's click handler can read which position this row now
        // shows.
        convertView.setTag(Integer.valueOf(position));
    }

    /**
     * Fills the same card views as initMessageListItem from the offer's title, short description
     * and small image, and tags the row with its position in the same way.
     */
    private void initOfferListItem(View convertView, DistributedOfferResponse offer, int position) {
        this.getMessageCount();

        TextView offerTimeSpan = (TextView) convertView
                .findViewById(R.id.message_received_time_span_lbl);
        offerTimeSpan.setText(context.getResources().getString(
                R.string.message_received_time_just_now_text));
        CommonUtils.setTextViewStyle(context, offerTimeSpan,
                TextViewUtils.TextViewTypes.MESSAGE_RECIVED_TIME);
        TextView offerTitle = (TextView) convertView.findViewById(R.id.message_title);
        CommonUtils.setTextViewStyle(context, offerTitle, TextViewUtils.TextViewTypes.GROUP_ITEM_TITLE);
        offerTitle.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        offerTitle.setText(offer.getTitle());

        TextView offerShortDescription = (TextView) convertView.findViewById(R.id.message_short_description);
        if (offerShortDescription != null) {
            CommonUtils.setTextViewStyle(context, offerShortDescription, TextViewUtils.TextViewTypes.MESSAGE_SHORT_DESCRIPTION);
            if (offer.getShortDescription() != null && !offer.getShortDescription().equals("")) {
                offerShortDescription.setVisibility(View.VISIBLE);
                offerShortDescription.setText(offer.getShortDescription());
            } else {
                offerShortDescription.setVisibility(View.GONE);
            }
        }

        setupGifImageView(convertView, offer.getSmallImage());

        convertView.setTag(Integer.valueOf(position));
    }

    /**
     * True when the parsed redemption end date is strictly earlier than the current time, so an
     * end date equal to now is not yet expired.
     */
    public boolean isOfferExpired(final DistributedOfferResponse offer) {
        final Date currentDate = Calendar.getInstance().getTime();
        return CommonUtils.getDate(offer.getRedemptionEndDate()).before(currentDate);
    }

    /**
     * Makes the image view visible again if an earlier use of the row hid it, then hands the URL,
     * image view and progress bar to CommonUtils.setGifImageView for loading.
     */
    private void setupGifImageView(final View convertView,
                                   final String imageUrl) {
        final ImageView messageImageView = (ImageView) convertView
                .findViewById(R.id.message_image);

        final ProgressBar offerProgress = (ProgressBar) convertView
                .findViewById(R.id.progress_offer);

        if (messageImageView.getVisibility() == View.GONE) {
            messageImageView.setVisibility(View.VISIBLE);
        }
        CommonUtils.setGifImageView(context, imageUrl, messageImageView, offerProgress);
    }

}
