/*
 * Renders a flat list of GroupItem rows in a RecyclerView, where each row is a section header, a
 * menu item card or a sub-group card. getItemViewType maps each row's ItemType to an int view
 * type, onCreateViewHolder inflates the matching layout and holder subclass, and onBindViewHolder
 * casts the holder back by the row's ItemType and fills it. Each holder keeps the GroupItem it
 * last bound, so a tap on its root view passes that row to the GroupItemAdaptorListener. Item and
 * sub-group images load asynchronously through the shared ImageLoader instance, and a holder's
 * loading layout is hidden once its image arrives.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.SquareImageView;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.OrderingChannel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.util.List;

public class BrandMenuGroupItemsAdapter extends RecyclerView.Adapter<BrandMenuGroupItemsAdapter.GroupViewHolder> {

    private static final String TAG = BrandMenuGroupItemsAdapter.class.getSimpleName();

    private Context context;
    /**
     * Backing rows, held by reference rather than copied, so a caller that changes this list must
     * notify the adapter itself.
     */
    private List<GroupItem> groupItems;
    /**
     * May be null; the click handler checks for that before calling it.
     */
    private GroupItemAdaptorListener groupItemAdaptorListener;

    public BrandMenuGroupItemsAdapter(Context context, List<GroupItem> groupItems, GroupItemAdaptorListener groupItemAdaptorListener) {
        this.context = context;
        this.groupItems = groupItems;
        this.groupItemAdaptorListener = groupItemAdaptorListener;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The three cases match the constants returned by getItemViewType. Views inflate with
        // attachToRoot false because RecyclerView attaches them itself.
        GroupViewHolder groupViewHolder = null;
        View groupView;
        switch (viewType) {
            case ITEM_VIEW_TYPE_HEADER:
                groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_header_block, parent, false);
                groupViewHolder = new GroupHeaderViewHolder(groupView);
                break;
            case ITEM_VIEW_TYPE_ITEM:
                groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_block_card, parent, false);
                groupViewHolder = new GroupItemViewHolder(groupView);
                break;
            case ITEM_VIEW_TYPE_SUB_GROUP:
                groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_group_block_card, parent, false);
                groupViewHolder = new SubGroupViewHolder(groupView);
                break;
        }
        return groupViewHolder;
    }


    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        // Stored before the switch so the click listener set up in GroupViewHolder reports the row
        // now shown, even after the holder is recycled for another position.
        holder.groupItem = groupItems.get(position);
        // Each cast below relies on getItemViewType having mapped this same ItemType to the view
        // type this holder was created for.
        switch (holder.groupItem.itemType) {
            case TYPE_HEADER:
                GroupHeaderViewHolder groupHeaderViewHolder = (GroupHeaderViewHolder) holder;
                groupHeaderViewHolder.headerTitleTextView.setText(holder.groupItem.headerTitle);
                break;
            case TYPE_ITEM:
                GroupItemViewHolder groupItemViewHolder = (GroupItemViewHolder) holder;
                Item item = holder.groupItem.item;
                // Only the first DisplayInfo entry supplies title, description and image. It is
                // read without a size check, so item rows need at least one entry.
                DisplayInfo itemDisplayInfo = item.getDisplayInfo().get(0);
                groupItemViewHolder.itemTitleTextView.setText(itemDisplayInfo.getTitle());
                groupItemViewHolder.itemDescriptionTextView.setText(itemDisplayInfo.getShortDescription());
                // The price is shown only for items orderable on the mobile channel. Otherwise the
                // price view is set to GONE and takes no space.
                if (isMobileChannelAvailable(item)) {
                    String price = "$0.00";
                    if (item.getPrice() > 0) {
                        // The stored price is divided by 1000 and formatted to two decimals, so
                        // 12500 becomes 12.5 and shows as "$12.50". A zero or negative price keeps
                        // the "$0.00" default.
                        double priceInDollars = (double) item.getPrice() / 1000;
                        DecimalFormat df = new DecimalFormat("#0.00");
                        price = "$" + df.format(priceInDollars);
                    }
                    groupItemViewHolder.itemPriceTextView.setText(price);
                    groupItemViewHolder.itemPriceTextView.setVisibility(View.VISIBLE);
                } else {
                    groupItemViewHolder.itemPriceTextView.setVisibility(View.GONE);
                }
                // Reset to visible on every bind because a recycled holder may have hidden it for
                // an earlier item that had no image.
                groupItemViewHolder.imageFrameLayout.setVisibility(View.VISIBLE);
                // The image loads only when the first small-image entry exists and is non-empty.
                // Otherwise the whole image frame is hidden.
                if (itemDisplayInfo.getSmallImage() != null && itemDisplayInfo.getSmallImage().size() > 0
                        && itemDisplayInfo.getSmallImage().get(0) != null && !itemDisplayInfo.getSmallImage().get(0).equals("")) {
                    // The holder is stored as the image view's tag so the load callback, which
                    // receives only the view, can reach this holder's loading layout.
                    groupItemViewHolder.itemImageView.setTag(groupItemViewHolder);
                    ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(itemDisplayInfo.getSmallImage().get(0)), groupItemViewHolder.itemImageView, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            ((GroupItemViewHolder) view.getTag()).loadingLayout.setVisibility(View.GONE);
                        }
                    });
                } else {
                    groupItemViewHolder.imageFrameLayout.setVisibility(View.GONE);
                }
                break;
            case TYPE_SUB_GROUP:
                SubGroupViewHolder subGroupViewHolder = (SubGroupViewHolder) holder;
                GroupResponse subGroup = holder.groupItem.subGroup;
                // When the sub-group or its first DisplayInfo is missing, none of the card's views
                // are set during this bind.
                if (subGroup != null && subGroup.getDisplayInfo() != null && subGroup.getDisplayInfo().size() > 0 && subGroup.getDisplayInfo().get(0) != null) {
                    DisplayInfo groupDisplayInfo = subGroup.getDisplayInfo().get(0);
                    subGroupViewHolder.groupTitleTextView.setText(groupDisplayInfo.getTitle());

                    // Only display the short description if the sub menu has one
                    if (CommonUtils.isStringEmpty(groupDisplayInfo.getShortDescription())) {
                        subGroupViewHolder.groupShortDescriptionTextView.setVisibility(View.GONE);
                    } else {
                        subGroupViewHolder.groupShortDescriptionTextView.setText(groupDisplayInfo.getShortDescription());
                        subGroupViewHolder.groupShortDescriptionTextView.setVisibility(View.VISIBLE);
                    }

                    if (groupDisplayInfo.getSmallImage() != null && groupDisplayInfo.getSmallImage().size() > 0
                            && groupDisplayInfo.getSmallImage().get(0) != null && !groupDisplayInfo.getSmallImage().get(0).equals("")) {
                        subGroupViewHolder.groupImageView.setTag(subGroupViewHolder);
                        ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(groupDisplayInfo.getSmallImage().get(0)), subGroupViewHolder.groupImageView, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                ((SubGroupViewHolder) view.getTag()).loadingLayout.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // With no image URL the default drawable is shown and the loading layout
                        // is hidden at once, since no load callback will run to hide it.
                        subGroupViewHolder.groupImageView.setImageResource(R.drawable.default_image);
                        subGroupViewHolder.loadingLayout.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Returns true when any ordering channel's enum name equals "MOBILE", ignoring case, and stops
     * at the first match. An empty channel list gives false.
     */
    private boolean isMobileChannelAvailable(Item item) {

        boolean includesMobileChannel = false;

        if (item.getOrderingChannels().size() > 0) {

            //search for mobile channel
            for (int iterator = 0; iterator < item.getOrderingChannels().size(); iterator++) {

                if (item.getOrderingChannels().get(iterator).name().equalsIgnoreCase("MOBILE")) {

                    includesMobileChannel = true;
                    break;
                }

            }
        }

        return includesMobileChannel;
    }

    /**
     * Maps each row's ItemType to the int view type that onCreateViewHolder switches on. It has to
     * stay in step with that switch and with the casts in onBindViewHolder.
     */
    public int getItemViewType(int position) {
        switch (groupItems.get(position).itemType) {
            case TYPE_HEADER:
                return ITEM_VIEW_TYPE_HEADER;
            case TYPE_ITEM:
                return ITEM_VIEW_TYPE_ITEM;
            case TYPE_SUB_GROUP:
                return ITEM_VIEW_TYPE_SUB_GROUP;
            default:
                return ITEM_VIEW_TYPE_ITEM;
        }
    }

    /**
     * Receives the GroupItem bound to the tapped row, whatever its type, including header rows.
     */
    public interface GroupItemAdaptorListener {

        void onGroupItemClicked(GroupItem groupItem);
    }

    @Override
    public int getItemCount() {
        return groupItems.size();
    }

    /**
     * Returns false when the list is null or empty or when position is at or past its size.
     * Otherwise it reports whether that row is a sub-group.
     */
    public boolean isSubGroup(int position) {
        if (groupItems != null && groupItems.size() > 0 && groupItems.size() > position) {
            return groupItems.get(position).itemType == ItemType.TYPE_SUB_GROUP;
        }
        return false;
    }
    /**
     * Base holder for all three row kinds. It is an inner class so its click listener can read the
     * adapter's listener field.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {

        GroupItem groupItem;

        GroupViewHolder(View groupView) {

            super(groupView);

            // Attached once per inflated view. It reads groupItem at click time, so it follows
            // whichever row was bound last.
            groupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (groupItemAdaptorListener != null) {
                        groupItemAdaptorListener.onGroupItemClicked(groupItem);
                    }
                }
            });
        }
    }

    public class GroupHeaderViewHolder extends GroupViewHolder {

        TextView headerTitleTextView;

        GroupHeaderViewHolder(View headerView) {
            super(headerView);

            headerTitleTextView = headerView.findViewById(R.id.group_header_block_title_text_view);
            // Holders use the adapter's context to apply shared text styles once, when the view is
            // created, not on each bind.
            CommonUtils.setTextViewStyle(context, headerTitleTextView, TextViewUtils.TextViewTypes.SECTION_HEADING_TITLE);
        }
    }

    public class SubGroupViewHolder extends GroupViewHolder {
        SquareImageView groupImageView;
        TextView groupTitleTextView;
        TextView groupShortDescriptionTextView;
        LinearLayout loadingLayout;

        SubGroupViewHolder(View subGroupView) {
            super(subGroupView);
            loadingLayout = subGroupView.findViewById(R.id.single_group_block_loading_layout);
            groupImageView = subGroupView.findViewById(R.id.group_square_image);
            groupTitleTextView = subGroupView.findViewById(R.id.group_title);
            CommonUtils.setTextViewStyle(context, groupTitleTextView, TextViewUtils.TextViewTypes.TITLE);
            // Whether titles are all caps comes from a CommonUtils setting, read each time a
            // holder is created.
            groupTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
            groupShortDescriptionTextView = subGroupView.findViewById(R.id.group_short_description);
            CommonUtils.setTextViewStyle(context, groupShortDescriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        }
    }

    private class GroupItemViewHolder extends GroupViewHolder {
        TextView itemTitleTextView;
        TextView itemDescriptionTextView;
        TextView itemPriceTextView;
        FrameLayout imageFrameLayout;
        ImageView itemImageView;
        LinearLayout loadingLayout;

        GroupItemViewHolder(View itemView) {
            super(itemView);
            loadingLayout = itemView.findViewById(R.id.single_item_block_loading_layout);
            itemTitleTextView = itemView.findViewById(R.id.group_item_title_text_view);
            CommonUtils.setTextViewStyle(context, itemTitleTextView, TextViewUtils.TextViewTypes.GROUP_ITEM_TITLE);
            itemTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
            itemDescriptionTextView = itemView.findViewById(R.id.group_item_description_text_view);
            CommonUtils.setTextViewStyle(context, itemDescriptionTextView, TextViewUtils.TextViewTypes.GROUP_ITEM_SHORT_DESCRIPTION);
            itemPriceTextView = itemView.findViewById(R.id.group_item_price_text_view);
            CommonUtils.setTextViewStyle(context, itemPriceTextView, TextViewUtils.TextViewTypes.PRICE);
            imageFrameLayout = itemView.findViewById(R.id.single_item_block_frame_layout);
            itemImageView = itemView.findViewById(R.id.group_item_image_view);
        }
    }

    /**
     * Row kinds stored in GroupItem. The int view-type constants below mirror them one to one for
     * RecyclerView.
     */
    public enum ItemType {
        TYPE_HEADER,
        TYPE_ITEM,
        TYPE_SUB_GROUP;
    }

    public static final int ITEM_VIEW_TYPE_HEADER = 1;
    public static final int ITEM_VIEW_TYPE_ITEM = 2;
    public static final int ITEM_VIEW_TYPE_SUB_GROUP = 3;

    /**
     * Row model in which itemType decides which one of headerTitle, subGroup or item is read
     * during binding. The other fields may stay null.
     */
    public static class GroupItem {

        public ItemType itemType;
        public String headerTitle;
        public GroupResponse subGroup;
        public Item item;

        public GroupItem(ItemType itemType) {
            this.itemType = itemType;
        }
    }

    /**
     * Ids equal the adapter position, so a row's id changes whenever rows are inserted or removed
     * before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
