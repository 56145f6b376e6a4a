/*
 * Builds the bottom tab bar as a RecyclerView adapter. The constructor takes the brand's tab list
 * and removes entries that the app config or brand flags turn off. That filtered list then drives
 * the item count, the binding and the clicks. Each bound row gets a title and a selector icon by
 * tab type, with brand or config overrides for the browse menu and catering titles and a number
 * badge on the inbox row. Clicks pass the tab type at the clicked position to the
 * BottomTabItemClickListener.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties.BottomTabItemType;
import com.ce.android.base.app.util.brand.IBrandProperties.GiftCardButtonType;
import com.ce.sdk.domain.appconfig.AppConfigResponse;

import java.util.List;

public class BottomTabAdapter extends RecyclerView.Adapter<BottomTabAdapter.ViewHolder> {

    /**
     * Brand-defined tab order, narrowed in place by filterTabItemsBasedOnAppConfig; its order is
     * the on-screen order, and index i backs adapter position i.
     */
    private final List<BottomTabItemType> tabItemTypes;
    /**
     * Unread count shown on the INBOX badge; zero or a negative value hides the badge.
     */
    private int inboxCount;
    private final AppConfigResponse appConfigs;
    private BottomTabItemClickListener clickListener;
    private final Context context;

    /**
     * Checks the filtered list, so a tab that config removed returns false even if the brand lists
     * it.
     */
    public boolean hasItemInTabMenu(BottomTabItemType itemType) {
        return tabItemTypes.contains(itemType);
    }


    public BottomTabAdapter(Context context, BottomTabItemClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;

        // The list object returned by the brand is kept as is and later edited by removal; it is
        // not copied here.
        this.tabItemTypes = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBottomTabItemTypes();
        appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
        // Filtering runs here, before any binding, so getItemCount and adapter positions never
        // include removed tabs.
        filterTabItemsBasedOnAppConfig();
    }

    private void filterTabItemsBasedOnAppConfig() {
        // With no app config nothing is removed and every brand tab is shown.
        if (appConfigs != null) {
            // Catering is dropped when config has catering off, when the brand shows its catering
            // button on home, or when the brand keeps it out of the tab menu; it stays only if all
            // three allow it.
            if (!appConfigs.isCatering() || IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderCateringButtonEnableOnHOme() || !IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCateringInTabMenu()) {
                tabItemTypes.remove(BottomTabItemType.CATERING);
            }
            // Past orders stay only when the home page is not showing the order history title and
            // the brand enables the tab-bar button.
            if (appConfigs.isShowOrderHistoryTitleInHomePage() || !IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTabBarPastOrderButtonEnabled()) {
                tabItemTypes.remove(BottomTabItemType.PAST_ORDERS);
            }
            // Gift card stays only with a gift-card config that is active and a brand button type
            // of BOTTOM; the null case is tested first so isIsActive is never called on a missing
            // config.
            if(appConfigs.getGiftCard() == null) {
                tabItemTypes.remove(BottomTabItemType.GIFT_CARD);
            }
            else if (!appConfigs.getGiftCard().isIsActive() ||  !IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGiftCardButtonType().equals(GiftCardButtonType.BOTTOM)) {
                tabItemTypes.remove(BottomTabItemType.GIFT_CARD);
            }

            // The loyalty checks form an else-if chain, so only one branch applies: full loyalty
            // removal drops both tabs, removal from the tab menu drops only LOYALTY and leaves
            // LOYALTY_CARD without testing the card flags, and only otherwise is LOYALTY_CARD
            // tested.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoyaltyRemoved()) {
                tabItemTypes.remove(BottomTabItemType.LOYALTY);
                tabItemTypes.remove(BottomTabItemType.LOYALTY_CARD);
            }
            else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoyaltyRemovedFromBottomTabMenu()) {
                tabItemTypes.remove(BottomTabItemType.LOYALTY);
            }else if (appConfigs.isLoyaltyCard() == null || !appConfigs.isLoyaltyCard() ||  !IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoyaltyIDCardButtonOnBottomTab()) {
                tabItemTypes.remove(BottomTabItemType.LOYALTY_CARD);
            }

            // Enter code stays only when both the config flag and the brand switch are on.
            if (!appConfigs.isEnterCode() || !IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabBarEnterCodeEnabled()) {
                tabItemTypes.remove(BottomTabItemType.ENTER_CODE);
            }
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every tab uses the same row layout, so viewType is not consulted.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_bottom_tab, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        BottomTabItemType tabItemType = tabItemTypes.get(position);


        setBottomItemUi(holder, tabItemType);

    }

    /**
     * Maps each tab type to a string and a selector drawable; any type not matched here falls back
     * to the MORE title and icon. Only the INBOX branch touches the badge view.
     */
    private void setBottomItemUi(ViewHolder holder, BottomTabItemType tabItemType) {
        if (tabItemType == BottomTabItemType.LOYALTY) {
            holder.menuTitleTextView.setText(context.getString(R.string.home_bottom_tab_loyalty));
            holder.menuImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_home_bottom_tab_loyalty));
        }
        else if (tabItemType == BottomTabItemType.ORDER) {
            holder.menuTitleTextView.setText(context.getString(R.string.home_bottom_tab_order));
            holder.menuImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_home_bottom_tab_order));
        } else if (tabItemType == BottomTabItemType.INBOX) {
            holder.menuTitleTextView.setText(context.getString(R.string.home_bottom_tab_inbox));
            holder.menuImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_home_bottom_tab_inbox));
            setInboxCountUI(holder.inboxCountTextView);
        } else if (tabItemType == BottomTabItemType.MORE) {
            holder.menuTitleTextView.setText(context.getString(R.string.home_bottom_tab_more));
            holder.menuImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_home_bottom_tab_more));
        } else if (tabItemType == BottomTabItemType.ABOUT_US) {
            holder.menuTitleTextView.setText(context.getString(R.string.home_bottom_tab_about_us));
            holder.menuImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_home_bottom_tab_about_us));
        } else if (tabItemType == BottomTabItemType.GIFT_CARD) {
            holder.menuTitleTextView.setText(context.getString(R.string.home_bottom_tab_gift_card));
            holder.menuImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_home_bottom_tab_gift_card));
        } else if (tabItemType == BottomTabItemType.PAST_ORDERS) {
            holder.menuTitleTextView.setText(context.getString(R.string.home_bottom_tab_past_orders));
            holder.menuImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_home_bottom_tab_past_orders));
        } else if (tabItemType == BottomTabItemType.FEEDBACK) {
            holder.menuTitleTextView.setText(context.getString(R.string.home_bottom_tab_feedback));
            holder.menuImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_home_bottom_tab_feedback));
        } else if (tabItemType == BottomTabItemType.BROWSE_MENU) {
            String menuTitleToDisplay = context.getString(R.string.home_bottom_tab_browse_mennu);
            // A custom title is used only when the brand supports custom catalogs, the app config
            // enables them, and a non-empty title list exists; CommonUtils.getIndexForLocalization
            // picks the entry from the supported languages and the list size.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().supportCustomCatalogConfigs() && CommonUtils.isCustomCatalogEnabledFromAppConfig()) {
                if (appConfigs != null && appConfigs.getCustomCatalog().getCustomCatalogTitle() != null && !appConfigs.getCustomCatalog().getCustomCatalogTitle().isEmpty()) {
                    int index = CommonUtils.getIndexForLocalization(appConfigs.getLanguagesSupported(), appConfigs.getCustomCatalog().getCustomCatalogTitle().size());
                    menuTitleToDisplay = appConfigs.getCustomCatalog().getCustomCatalogTitle().get(index);
                    // A null or empty localized entry falls back to the built-in browse menu
                    // string.
                    if (menuTitleToDisplay == null || menuTitleToDisplay.isEmpty()) {
                        menuTitleToDisplay = context.getString(R.string.home_bottom_tab_browse_mennu);
                    }
                }
            }
            holder.menuTitleTextView.setText(menuTitleToDisplay);
            holder.menuImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_home_bottom_tab_browse_menu));
        } else if (tabItemType == BottomTabItemType.LOYALTY_CARD) {
            holder.menuTitleTextView.setText(context.getString(R.string.home_bottom_tab_loyalty_card));
            holder.menuImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_home_bottom_tab_loyalty_card));
        } else if (tabItemType == BottomTabItemType.CATERING) {
            String menuTitleToDisplay = context.getString(R.string.home_bottom_tab_catering);
            // The catering label comes from the config's per-language map, keyed by the app's
            // current language code; a missing or empty entry falls back to the built-in string.
            // Upper-casing applies only to a config label, never to the fallback.
            if (appConfigs != null && appConfigs.isCatering() && appConfigs.getOrderTypeLabels() != null && appConfigs.getOrderTypeLabels().getCatering() != null && !appConfigs.getOrderTypeLabels().getCatering().isEmpty()) {
                String s = IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode();
                menuTitleToDisplay = appConfigs.getOrderTypeLabels().getCatering().get(s);
                if (menuTitleToDisplay == null || menuTitleToDisplay.isEmpty()) {
                    menuTitleToDisplay = context.getString(R.string.home_bottom_tab_catering);
                } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTabMenuCateringTextUpperCaseEnabled()) {
                    menuTitleToDisplay = menuTitleToDisplay.toUpperCase();
                }

            }
            holder.menuTitleTextView.setText(menuTitleToDisplay);
            holder.menuImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_home_bottom_tab_catering));
        } else if (tabItemType == BottomTabItemType.ENTER_CODE) {
            holder.menuTitleTextView.setText(context.getString(R.string.home_bottom_tab_enter_code));
            holder.menuImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_home_bottom_tab_enter_code));
        } else if (tabItemType == BottomTabItemType.LOCATIONS) {
            holder.menuTitleTextView.setText(context.getString(R.string.home_bottom_tab_locations));
            holder.menuImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_home_bottom_tab_locations));
        } else if (tabItemType == BottomTabItemType.CUSTOM_URL) {
            holder.menuTitleTextView.setText(context.getString(R.string.home_bottom_tab_custom_url));
            holder.menuImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_home_bottom_tab_custom_url));
        } else {
            holder.menuTitleTextView.setText(context.getString(R.string.home_bottom_tab_more));
            holder.menuImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_home_bottom_tab_more));
        }
    }

    /**
     * Shows the badge text and picks its shape by digit count: 7 gives "7", one character, so
     * badge_circle; 12 gives two characters and badge_circle_updated_new.
     */
    private void setInboxCountUI(TextView inboxCountTextView) {
        if (inboxCount > 0) {
            String countString = String.valueOf(inboxCount);
            inboxCountTextView.setText(countString);
            // The accessibility text is the number followed directly by the unread string.
            inboxCountTextView.setContentDescription(countString + context.getString(R.string.accessibility_unread));

            if (countString.length() == 1) {
                inboxCountTextView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.badge_circle));

            } else {
                inboxCountTextView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.badge_circle_updated_new));
            }
            inboxCountTextView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's layout space, so the row does not shift when the count
            // drops to zero.
            inboxCountTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only stores the value; the badge changes the next time the INBOX row is bound.
     */
    public void setInboxCount(int inboxCount) {
        this.inboxCount = inboxCount;
    }

    @Override
    public int getItemCount() {
        return tabItemTypes.size();
    }


    public void setClickListener(BottomTabItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Caches the row's icon, title and badge views and styles the title once at creation; the
     * whole row is the click target.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView menuImageView;
        TextView menuTitleTextView;
        TextView inboxCountTextView;


        ViewHolder(View itemView) {
            super(itemView);
            menuImageView = (ImageView) itemView.findViewById(R.id.tab_menu_icon);
            menuTitleTextView = (TextView) itemView.findViewById(R.id.tab_menu_title);
            inboxCountTextView = (TextView) itemView.findViewById(R.id.inbox_count);
            CommonUtils.setTextViewStyle(context, menuTitleTextView, TextViewUtils.TextViewTypes.BOTTOM_TAB_MENU);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A null listener means clicks are ignored; otherwise the tab type at the holder's
            // current adapter position is reported.
            if (clickListener != null)
                clickListener.onItemClick(tabItemTypes.get(getAdapterPosition()));
        }
    }

    /**
     * Receives the tab type rather than a position, so callers do not depend on which tabs were
     * filtered out.
     */
    public interface BottomTabItemClickListener {
        void onItemClick(BottomTabItemType bottomTabItemSelected);
    }


}
