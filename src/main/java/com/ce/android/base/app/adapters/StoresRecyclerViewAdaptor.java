/*
 * Feeds a RecyclerView with store cards plus an optional loading row at the end. getItemCount adds
 * one slot for that footer unless setNoFooterView(true) was called, and getItemViewType marks the
 * last slot as the footer, so onCreateViewHolder inflates either a store card or the loading
 * layout. onBindViewHolder fills each card from the Store at its position. Brand settings decide
 * the title, description, call button, distance units and colours, and taps reach the listener
 * tagged with a StoreButtonType. The reference location is fixed when the adapter is built, and
 * the footer's visibility follows showLoader each time the footer is bound.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.stores.Store;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * Store Recycle view adaptor to show data
 */
public class StoresRecyclerViewAdaptor extends RecyclerView.Adapter<StoresRecyclerViewAdaptor.ViewHolder> {

    /**
     * May be null; every click handler checks it before calling, so a null listener makes taps do
     * nothing.
     */
    private final StoresRecyclerViewAdaptorListener storesRecyclerViewAdaptorListener;
    /**
     * Held by reference from the constructor, so getItemCount and getItem read the caller's list
     * directly and see its changes once the caller notifies the adapter.
     */
    private final List<Store> stores;
    private final Context context;
    /**
     * Read when the footer is created and each time it is bound, so a new value only shows after
     * the footer row is rebound.
     */
    private boolean showLoader;
    /**
     * When true, no extra slot is added and every position maps to a store.
     */
    private boolean noFooterView;
    /**
     * Origin for every distance shown; set only in the constructor, from the current location or
     * else the application's default location.
     */
    private Location location;
    /**
     * When true, cards are drawn in the enabled style and whole-card taps pass even for stores
     * that accept neither pickup nor delivery; the info, direction and call buttons still require
     * one of those.
     */
    private boolean isMenuBrowsing = false;

    public StoresRecyclerViewAdaptor(Context context, List<Store> stores, boolean isMenuBrowsing, StoresRecyclerViewAdaptorListener storesRecyclerViewAdaptorListener) {
        this.context = context;
        this.stores = stores;
        this.isMenuBrowsing = isMenuBrowsing;
        this.storesRecyclerViewAdaptorListener = storesRecyclerViewAdaptorListener;
        location = LocationUtil.getInstance().getCurrentLocation();
        if (location == null)
            location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType comes from getItemViewType; any value other than the two cases falls through to
        // return null.
        switch (viewType) {
            case ViewTypes.TYPE_NORMAL:
                View stroreBlockCardView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.single_store_block_card, parent, false);
                return new StoreViewHolder(stroreBlockCardView);
            case ViewTypes.TYPE_FOOTER:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.loading, parent, false);
                // Visibility is set at inflation as well as at bind, so a newly created footer
                // already matches the flag.
                if (showLoader)
                    view.setVisibility(View.VISIBLE);
                else
                    view.setVisibility(View.GONE);
                return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The footer holder is not a StoreViewHolder, so getItem is never asked for the footer
        // position, which would equal stores.size() and lie past the end of the list.
        if (holder instanceof StoreViewHolder) {
            initializeStoreItem((StoreViewHolder) holder, position);
        }
        if (holder instanceof LoadingViewHolder) {
            if (showLoader)
                ((LoadingViewHolder) holder).view.setVisibility(View.VISIBLE);
            else
                ((LoadingViewHolder) holder).view.setVisibility(View.GONE);
        }

    }

    private void initializeStoreItem(final StoreViewHolder storeViewHolder, int position) {

        // The first display-info entry's title wins over the Store's own title; a null or empty
        // display-info list falls back to the Store title.
        if (getItem(position).getDisplayInfo() != null && !getItem(position).getDisplayInfo().isEmpty()) {
            storeViewHolder.storeTitleTextView.setText(CommonUtils.getFormattedText(
                    getItem(position).getDisplayInfo().get(0).getTitle()));
        } else {
            storeViewHolder.storeTitleTextView.setText(CommonUtils.getFormattedText(getItem(position).getTitle()));
        }

        // Only the second address line is null-checked; when present it is joined to line one with
        // a single space.
        String stroreAddressLine2 = getItem(position).getAddress().getStreetAddress2();

        // The first brand flag picks short description versus street address for the description
        // line; the inner flag decides whether that text is cut by limitTextViewMaxLength.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().showShortDescriptionInLocation()) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLimitShortDescriptionTextSize()) {
                if (getItem(position).getDisplayInfo() != null && !getItem(position).getDisplayInfo().isEmpty()) {
                    storeViewHolder.storeDescriptionTextView.setText(
                            limitTextViewMaxLength(getItem(position).getDisplayInfo().get(0).getShortDescription()));
                } else {
                    storeViewHolder.storeDescriptionTextView.setText(limitTextViewMaxLength(getItem(position).getShortDescription()));
                }
            } else {
                if (getItem(position).getDisplayInfo() != null && !getItem(position).getDisplayInfo().isEmpty()) {
                    storeViewHolder.storeDescriptionTextView.setText(
                            getItem(position).getDisplayInfo().get(0).getShortDescription());
                } else {
                    storeViewHolder.storeDescriptionTextView.setText(getItem(position).getShortDescription());
                }
            }
        } else {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLimitShortDescriptionTextSize()) {
                if (stroreAddressLine2 != null)
                    storeViewHolder.storeDescriptionTextView.setText(limitTextViewMaxLength(getItem(position).getAddress().getStreetAddress1() + " " +
                            getItem(position).getAddress().getStreetAddress2()));
                else
                    storeViewHolder.storeDescriptionTextView.setText(limitTextViewMaxLength(getItem(position).getAddress().getStreetAddress1()));
            } else {
                if (stroreAddressLine2 != null)
                    storeViewHolder.storeDescriptionTextView.setText(getItem(position).getAddress().getStreetAddress1() + " " +
                            getItem(position).getAddress().getStreetAddress2());
                else
                    storeViewHolder.storeDescriptionTextView.setText(getItem(position).getAddress().getStreetAddress1());
            }
        }

        // The brand can hide the call button for every store; otherwise it shows only when the
        // store has a non-null, non-empty phone number.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldHideCallButton()) {
            storeViewHolder.callButtonLayout.setVisibility(View.GONE);
        } else {
            if (getItem(position).getPhoneNumber() != null && !getItem(position).getPhoneNumber().equalsIgnoreCase(""))
                storeViewHolder.callButtonLayout.setVisibility(View.VISIBLE);
            else
                storeViewHolder.callButtonLayout.setVisibility(View.GONE);
        }

        // The Location is only a coordinate holder for distanceTo, so its provider name is left
        // empty.
        Location itemLocation = new Location("");
        itemLocation.setLatitude(getItem(position).getLatitude());
        itemLocation.setLongitude(getItem(position).getLongitude());
        float distanceValueInMeters = location.distanceTo(itemLocation);

        // A reference location of exactly 0,0 hides the distance. The location never changes after
        // construction, so every card in one adapter takes the same branch.
        if (location.getLatitude() == 0 && location.getLongitude() == 0) {
            storeViewHolder.storeDistanceTextView.setVisibility(View.GONE);
        } else {
            String text;
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowKilometers()) {
                // Metres to kilometres, e.g. 2500 m gives 2.5 km; values under 100 km are
                // formatted with the "#.##" pattern, and 100 km or more shows the fixed maximum
                // string instead.
                float distance_to_location = distanceValueInMeters / 1000;
                if (distance_to_location < 100) {
                    text = CommonUtils.getLocale("#.##").format(distance_to_location) + " " + context.getString(R.string.location_list_kilometers);
                } else
                    text = context.getString(R.string.display_distance_max_km);
            } else {
                // 1609.34 metres per mile, e.g. 8046.7 m gives 5.0 miles, under 50 so the number
                // is shown with the miles label; 50 miles or more shows the fixed maximum string.
                double v = distanceValueInMeters / 1609.34;
                if (v < 50) {
                    text = CommonUtils.getLocale("#.##").format(v) + " " + context.getString(R.string.location_list_miles);
                } else
                    text = context.getString(R.string.display_distance_max_miles);
            }
            storeViewHolder.storeDistanceTextView.setText(text);
        }

        // An image is requested only when the first display-info entry exists and has a non-null,
        // non-empty small image; otherwise the default image is set and the spinner hidden at
        // once.
        if (getItem(position).getDisplayInfo() != null && getItem(position).getDisplayInfo().size() > 0 &&
                (getItem(position).getDisplayInfo().get(0)) != null && getItem(position).getDisplayInfo().get(0).getSmallImage() != null
                && !getItem(position).getDisplayInfo().get(0).getSmallImage().equals("")) {
            // The load runs asynchronously; the listener hides the card's loading layout once the
            // image arrives or fails.
            ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(
                    getItem(position).getDisplayInfo().get(0).getSmallImage()), storeViewHolder.storeImageView, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    storeViewHolder.loadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                    // On failure the default image replaces whatever the loader left in the view.
                    super.onLoadingFailed(imageUri, view, reason);
                    storeViewHolder.storeImageView.setImageResource(R.drawable.default_image);
                    storeViewHolder.loadingLayout.setVisibility(View.GONE);
                }
            });
        } else {
            storeViewHolder.storeImageView.setImageResource(R.drawable.default_image);
            storeViewHolder.loadingLayout.setVisibility(View.GONE);
        }

        // A store counts as enabled if it takes pickup or delivery orders or the list is in
        // menu-browsing mode. Both branches set the overlay and every colour, so a recycled card
        // never keeps the previous store's look.
        if (getItem(position).isPickupOrdersAccepted() || getItem(position).isDeliveryOrdersAccepted() || isMenuBrowsing) {
            storeViewHolder.imageLayoutDisabled.setVisibility(View.GONE);
            storeViewHolder.storeTitleTextView.setTextColor(context.getResources().getColor(R.color.store_title_text_color));
            storeViewHolder.storeDescriptionTextView.setTextColor(context.getResources().getColor(R.color.location_list_view_description_text_color));
            storeViewHolder.infoImageButton.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.info_image_button_color)));
            storeViewHolder.getDirectionImageView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.call_image_button_color)));
            storeViewHolder.CallImageView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.call_image_button_color)));
            storeViewHolder.storeDistanceTextView.setTextColor(context.getResources().getColor(R.color.location_list_view_location_distance_text_color));
            storeViewHolder.getDirectionTextView.setTextColor(context.getResources().getColor(R.color.location_list_view_description_text_color));
            storeViewHolder.callStoreTextView.setTextColor(context.getResources().getColor(R.color.location_list_view_description_text_color));
        } else {
            storeViewHolder.imageLayoutDisabled.setVisibility(View.VISIBLE);
            storeViewHolder.storeTitleTextView.setTextColor(context.getResources().getColor(R.color.location_list_view_description_text_color_disabled));
            storeViewHolder.storeDescriptionTextView.setTextColor(context.getResources().getColor(R.color.location_list_view_description_text_color_disabled));
            storeViewHolder.infoImageButton.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.location_list_view_description_text_color_disabled)));
            storeViewHolder.getDirectionImageView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.location_list_view_description_text_color_disabled)));
            storeViewHolder.CallImageView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.location_list_view_description_text_color_disabled)));
            storeViewHolder.storeDistanceTextView.setTextColor(context.getResources().getColor(R.color.location_list_view_description_text_color_disabled));
            storeViewHolder.getDirectionTextView.setTextColor(context.getResources().getColor(R.color.location_list_view_description_text_color_disabled));
            storeViewHolder.callStoreTextView.setTextColor(context.getResources().getColor(R.color.location_list_view_description_text_color_disabled));
        }

        // The Store is stored in the view's tag, and each handler reads it at tap time to get the
        // store currently bound to that card.
        storeViewHolder.infoImageButton.setTag(getItem(position));
        // The info, direction and call handlers fire only for stores taking pickup or delivery;
        // menu-browsing does not loosen them, unlike the card tap below.
        storeViewHolder.infoImageButton.setOnClickListener((view) -> {
            Store store = (Store) view.getTag();
            if (store.isPickupOrdersAccepted() || store.isDeliveryOrdersAccepted()) {
                if (storesRecyclerViewAdaptorListener != null) {
                    storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_DETAIL, store);
                }
            }
        });
        storeViewHolder.rootView.setTag(getItem(position));
        // Tapping anywhere on the card reports BUTTON_MENU and is also allowed in menu-browsing
        // mode.
        storeViewHolder.rootView.setOnClickListener((view) -> {
            Store store = (Store) view.getTag();
            if (store.isPickupOrdersAccepted() || store.isDeliveryOrdersAccepted() || isMenuBrowsing) {
                if (storesRecyclerViewAdaptorListener != null) {
                    storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_MENU, store);
                }
            }
        });
        storeViewHolder.routeLayout.setTag(getItem(position));
        storeViewHolder.routeLayout.setOnClickListener((view) -> {
            Store store = (Store) view.getTag();
            if (store.isPickupOrdersAccepted() || store.isDeliveryOrdersAccepted()) {
                if (storesRecyclerViewAdaptorListener != null) {
                    storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_DIRECTION, store);
                }
            }
        });
        storeViewHolder.callButtonLayout.setTag(getItem(position));
        storeViewHolder.callButtonLayout.setOnClickListener((view) -> {
            Store store = (Store) view.getTag();
            if (store.isPickupOrdersAccepted() || store.isDeliveryOrdersAccepted()) {
                if (storesRecyclerViewAdaptorListener != null) {
                    storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_CALL_PHONE, store);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, e.g. 3 stores give 4 items; an empty list still gives 1
        // item, the footer.
        if (noFooterView)
            return stores.size();
        else
            return stores.size() + 1;
    }

    /**
     * No bounds check beyond the List's own, so the footer position throws
     * IndexOutOfBoundsException.
     */
    public Store getItem(int position) {
        return stores.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last slot is the footer, and only when the footer is enabled; with 3 stores,
        // position 3 is the footer and positions 0 to 2 are cards.
        if ((position + 1) == getItemCount() && !noFooterView)
            return ViewTypes.TYPE_FOOTER;
        return ViewTypes.TYPE_NORMAL;
    }

    /**
     * Does not notify the adapter; the caller must notify the footer item (or the dataset) for the
     * change to appear.
     */
    public void setShowLoader(boolean showLoader) {
        this.showLoader = showLoader;
    }

    /**
     * Changes getItemCount by one, so the caller must notify a dataset change afterwards.
     */
    public void setNoFooterView(boolean noFooterView) {
        this.noFooterView = noFooterView;
    }

    /**
     * helper interface to be implemented in the actual fragment where the recycler view is used
     * and passed to the constructor of this class.
     */
    public interface StoresRecyclerViewAdaptorListener {
        /**
         * One callback serves all four tap targets; the StoreButtonType says which was tapped.
         */
        void onItemClicked(StoreButtonType storeButtonType, Store store);
    }

    public enum StoreButtonType {
        BUTTON_DETAIL,
        BUTTON_DIRECTION,
        BUTTON_CALL_PHONE,
        BUTTON_MENU;
    }

    /**
     * Non-static so it can reach the adapter's context for styling. All lookups and styling run
     * once per holder, not on every bind.
     */
    class StoreViewHolder extends ViewHolder {

        CardView rootView;
        TextView storeTitleTextView;
        TextView storeDescriptionTextView;
        TextView storeDistanceTextView;
        TextView getDirectionTextView;
        TextView callStoreTextView;
        ImageView storeImageView;
        ImageView getDirectionImageView;
        ImageView CallImageView;
        ImageButton infoImageButton;
        LinearLayout loadingLayout;
        LinearLayout imageLayoutDisabled;
        ConstraintLayout routeLayout;
        ConstraintLayout callButtonLayout;

        private StoreViewHolder(View view) {
            super(view);
            rootView = (CardView) view.findViewById(R.id.store_block);
            storeTitleTextView = (TextView) view.findViewById(R.id.store_title);
            CommonUtils.setTextViewStyle(context,storeTitleTextView, TextViewUtils.TextViewTypes.STORE_TITLE);
            // Titles are uppercased if either the brand flag or the app-wide setting asks for it.
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLocationTitleUppercase()||CommonUtils.isUpperCaseTitlesEnabled())
                storeTitleTextView.setAllCaps(true);
            storeDescriptionTextView = (TextView) view.findViewById(R.id.store_description);
            CommonUtils.setTextViewStyle(context, storeDescriptionTextView, TextViewUtils.TextViewTypes.STORE_CELL_SHORT_DESCRIPTION);
            // When descriptions are cut by limitTextViewMaxLength, the view's own ellipsizing is
            // cleared so "..." is not applied twice.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLimitShortDescriptionTextSize())
                storeDescriptionTextView.setEllipsize(null);
            storeDistanceTextView = (TextView) view.findViewById(R.id.distance);
            CommonUtils.setTextViewStyle(context, storeDistanceTextView, TextViewUtils.TextViewTypes.STORE_CELL_SHORT_DESCRIPTION);
            getDirectionTextView = (TextView) view.findViewById(R.id.get_direction_text);
            CommonUtils.setTextViewStyle(context, getDirectionTextView, TextViewUtils.TextViewTypes.STORE_CELL_SHORT_DESCRIPTION);
            getDirectionTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            callStoreTextView = (TextView) view.findViewById(R.id.call_text);
            CommonUtils.setTextViewStyle(context, callStoreTextView, TextViewUtils.TextViewTypes.STORE_CELL_SHORT_DESCRIPTION);
            callStoreTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            storeImageView = (ImageView) view.findViewById(R.id.store_image);
            getDirectionImageView = (ImageView) view.findViewById(R.id.iv_get_direction);
            CallImageView = (ImageView) view.findViewById(R.id.iv_call);
            infoImageButton = (ImageButton) view.findViewById(R.id.iv_store_info);
            loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
            imageLayoutDisabled = (LinearLayout) view.findViewById(R.id.image_layout_disabled);
            routeLayout = (ConstraintLayout) view.findViewById(R.id.getRouteLayout);
            callButtonLayout = (ConstraintLayout) view.findViewById(R.id.call_button_layout);
        }
    }

    /**
     * Base holder for both row types; keeps the root view so the footer's visibility can be
     * toggled in onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
        }

    }

    /**
     * Footer holder; only styles its loading label once at creation.
     */
    private class LoadingViewHolder extends ViewHolder {
        private LoadingViewHolder(View view) {
            super(view);
            TextView progressText = (TextView) view.findViewById(R.id.tv_loading_text);
            CommonUtils.setTextViewStyle(context, progressText, TextViewUtils.TextViewTypes.LABELS);

        }
    }

    /**
     * Cuts text longer than the integer resource and appends "...", e.g. a limit of 40 turns a
     * 50-character text into 43 characters; shorter text is returned unchanged, and null text
     * throws at length().
     */
    public String limitTextViewMaxLength(String text) {
        int max_length = context.getResources().getInteger(R.integer.max_length_short_description_location_list_view);
        if (text.length() > max_length)
            text = text.substring(0, max_length) + "...";
        return text;
    }

    /**
     * The values only need to differ; getItemViewType returns them and onCreateViewHolder switches
     * on them.
     */
    private static class ViewTypes {
        private static final int TYPE_NORMAL = 1;
        private static final int TYPE_FOOTER = 2;
    }
}
