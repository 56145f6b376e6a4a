/*
 * Brand settings of this app; everything not overridden here keeps the BrandProperties default.
 * The backend address comes from the system property "backend.url" when it is set.
 */
package com.ce.android.brand.mahanafresh;

import android.content.Context;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.model.Beacon;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.util.GooglePay;
import com.ce.android.base.app.util.brand.BrandProperties;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.google.android.gms.wallet.WalletConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MahanaFreshProperties extends BrandProperties {

	private static final String CLIENT_ID = "mahanafresh-client";
	private static final String CLIENT_SECRET = "mahanafresh-secret";

	private static String backendUrl(String defaultUrl) {
		String url = System.getProperty("backend.url");
		return url != null && !url.isEmpty() ? url : defaultUrl;
	}

	/** The Places key is a setting, as the backend address is; without one, address search is unavailable. */
	@Override
	public String getPlacesApiKey() {
		return System.getProperty("places.api.key");
	}

	@Override
	public String getBaseUrlProd() {
		return backendUrl(super.getBaseUrlProd());
	}

	@Override
	public String getBaseUrlDev() {
		return backendUrl(super.getBaseUrlDev());
	}

	@Override
	public String getBaseUrlQa() {
		return backendUrl(super.getBaseUrlQa());
	}

	@Override
	public String getBaseUrlStage() {
		return backendUrl(super.getBaseUrlStage());
	}

	@Override
	public String getClientIdProd() {
		return CLIENT_ID;
	}

	@Override
	public String getClientIdDev() {
		return CLIENT_ID;
	}

	@Override
	public String getClientSecret() {
		return CLIENT_SECRET;
	}

	/** Google Pay in the production wallet, through Braintree (the brand's payment method). */
	@Override
	public GooglePay getGooglePayEnvironment() {
		return new GooglePay(WalletConstants.ENVIRONMENT_PRODUCTION, "braintree", "Mahana Fresh");
	}

	@Override
	public boolean isBottomTabMenuEnabled() {
		return true;
	}

	/**
	 * A new list on every call: BottomTabAdapter removes the tabs the app config turns off.
	 */
	@Override
	public List<BottomTabItemType> getBottomTabItemTypes() {
		return new ArrayList<>(Arrays.asList(BottomTabItemType.ORDER, BottomTabItemType.LOYALTY,
				BottomTabItemType.INBOX, BottomTabItemType.GIFT_CARD, BottomTabItemType.MORE));
	}

	/**
	 * A new list on every call: MenuDrawerArrayAdapter puts the profile item in front of it.
	 * The last item is the sign in / sign out button for the current session.
	 */
	@Override
	public List<DrawerMenuItem> getDrawerMenuItems() {
		Context context = IncentivioAplication.getContext();
		List<DrawerMenuItem> items = new ArrayList<>();
		items.add(new DrawerMenuItem(context.getString(R.string.navigation_drawer_item_home_text), R.drawable.img_home));
		items.add(new DrawerMenuItem(context.getString(R.string.navigation_drawer_item_menu_text), R.drawable.img_ordering));
		items.add(new DrawerMenuItem(context.getString(R.string.navigation_drawer_item_locations_text), R.drawable.img_locations));
		items.add(new DrawerMenuItem(context.getString(R.string.navigation_drawer_menu_browsing_text), R.drawable.img_menu_browsing));
		items.add(new DrawerMenuItem(context.getString(R.string.navigation_drawer_item_catalog_text), R.drawable.img_menu_browsing));
		items.add(new DrawerMenuItem(context.getString(R.string.navigation_drawer_item_easy_ordering), R.drawable.img_easy_ordering));
		items.add(new DrawerMenuItem(context.getString(R.string.navigation_drawer_item_loyalty_points_text), R.drawable.img_loyalty));
		// the member card sits in the drawer unless the app config turns it off (PointsFragment.isLoyaltyCardInDrawer)
		AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
		if (appConfigs != null && !Boolean.FALSE.equals(appConfigs.isLoyaltyCard())) {
			items.add(new DrawerMenuItem(context.getString(R.string.navigation_drawer_item_member_text), R.drawable.img_member_card));
		}
		items.add(new DrawerMenuItem(context.getString(R.string.navigation_drawer_item_messages_text), R.drawable.img_messages));
		items.add(new DrawerMenuItem(context.getString(R.string.navigation_drawer_item_check_in_text), R.drawable.img_checkin));
		items.add(new DrawerMenuItem(context.getString(R.string.navigation_drawer_item_scan_products_text), R.drawable.img_scan));
		items.add(new DrawerMenuItem(context.getString(R.string.navigation_drawer_item_gift_card_text), R.drawable.img_giftcard));
		items.add(new DrawerMenuItem(context.getString(R.string.navigation_drawer_item_past_orders_text), R.drawable.img_orders));
		items.add(new DrawerMenuItem(context.getString(R.string.navigation_drawer_item_settings_text), R.drawable.img_settings));
		items.add(new DrawerMenuItem(context.getString(R.string.navigation_drawer_item_blog_text), R.drawable.img_blog));
		items.add(new DrawerMenuItem(context.getString(R.string.navigation_drawer_item_video_chapters_text), R.drawable.img_videochapters));
		items.add(new DrawerMenuItem(context.getString(R.string.navigation_drawer_item_feedback_text), R.drawable.img_feedback));
		boolean signedIn = IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null;
		items.add(new DrawerMenuItem(context.getString(signedIn ? R.string.navigation_drawer_item_sign_out_text
				: R.string.navigation_drawer_item_sign_in_text), 0, DrawerMenuItem.DrawerMenuItemType.TYPE_AUTH, null));
		return items;
	}

	/**
	 * The stores' beacon region (the BeaconDetectorService, which the app always binds, ranges the
	 * brand's regions and asks for content on entering one).
	 */
	@Override
	public ArrayList<Beacon> getBeaconRegions() {
		return new ArrayList<>(Arrays.asList(new Beacon(Beacon.BeaconType.iBeacon,
				"2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", "1", "1", "mahanafresh-stores")));
	}
}
