/*
 * Shows a store's menu as a row of catalog or group chips above a sectioned list of headers, items
 * and sub-group rows, and lets the user open item screens or add an item straight to the current
 * order. Data arrives in a chain: an out-of-stock lookup for the store runs first, then the
 * catalog fetch, and its listener hands the catalogs to catalogGroupUICreator, which decides
 * between a catalog grid, a group grid or jumping straight to a group items screen. Each service
 * is bound on demand, and every bind callback calls back into the method that needed it, so the
 * request is sent once the binder arrives. The order manager singleton and the application
 * singleton carry shared state such as the catalog id, order type, times, cart totals and the
 * cached out-of-stock list. Adding an item reads the pending item fields, sends a request, and the
 * add listener updates the order manager, the checkout bar and the optional success popup.
 */
package com.ce.android.base.app.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.GroupItemRecyclerViewAdaptor;
import com.ce.android.base.app.adapters.GroupItemRecyclerViewAdaptor.GroupItem;
import com.ce.android.base.app.adapters.GroupItemRecyclerViewAdaptor.ItemType;
import com.ce.android.base.app.adapters.GroupRecycleViewAdaptor;
import com.ce.android.base.app.adapters.GroupRecycleViewAdaptor.MenuGridMode;
import com.ce.android.base.app.fragment.OrdersBaseFragment.OrderType;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.fragment.TimePickerFragment;
import com.ce.android.base.app.util.AddItemOptionUtil;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.Constants;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.CustomCheckoutLayout;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.SegmentEvents;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.OrderingChannel;
import com.ce.sdk.domain.mobilelist.SubGroup;
import com.ce.sdk.domain.order.AddOrderItem;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.OrderDiscount;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderSubItem;
import com.ce.sdk.domain.stores.OutOfStockResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.CatalogRetrievalListener;
import com.ce.sdk.services.mobilelist.CatalogRetrievalService;
import com.ce.sdk.services.order.AddOrderItemListener;
import com.ce.sdk.services.order.AddOrderItemService;
import com.ce.sdk.services.stores.OutOfStockListener;
import com.ce.sdk.services.stores.OutOfStockService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.util.StringUtils;

/**
 * This class would be used to display the group listing based on the catalogs.
 * In case the catalog response has any group(s), then within the group listing the 
 * user would have to select a group to view the items under the group(s) based on Store.
 *
 */
public class GroupListingActivity extends RootActivity {

	/**
	 * Top chip row; it holds either catalogs or groups, depending on which builder last set its
	 * adapter.
	 */
	private RecyclerView groupRecycleView = null;
	/**
	 * Sectioned list below the chips; its adapter is replaced on every rebuild by
	 * setGroupItemsListRecycleView, so references to the old adapter go stale.
	 */
	private RecyclerView groupItemsListRecycleView = null;
	/**
	 * Recreated by setGroupGridView and setCatalogGridView; getItem(0) on it is how the
	 * single-group paths find the group to open.
	 */
	private GroupRecycleViewAdaptor groupRecycleViewAdaptor = null;
	private GroupItemRecyclerViewAdaptor groupItemsArrayAdaptor = null;
	private CatalogRetrievalService catalogRetrievalService = null;
	private AddOrderItemService addOrderItemService = null;
	private LinearLayout orderDetailsContainerLayout = null;
	private TextView lblPickUp = null;
	private TextView lblPickUpTime = null;
	private TextView lblStore = null;
	private ImageView pencilImg = null;
	/**
	 * Whether the chip row shows groups; the builders set it before calling setGroupGridView,
	 * which only attaches the chips when it is true, and onResume and the cancel dialog read it to
	 * detect the pass-through single-group case.
	 */
	private boolean showGroups = true;
	/**
	 * Read once from the launch intent; it decides whether the pickup/store header and checkout
	 * bar are shown and which detail screen an item tap opens.
	 */
	private boolean isStoreHasOrderCapability = false;
	/**
	 * True when the screen was reached from the order method flow; backToHome then skips the
	 * easy-order confirmation branch.
	 */
	private boolean isCameFromOrderMethod = false;
	private boolean isReorder = false;
	/**
	 * Set by catalogGroupUICreator when exactly one catalog came back; it makes back leave the
	 * screen instead of returning to a catalog grid, and enables scroll syncing between list and
	 * chips.
	 */
	private boolean isOnlyOneCatalog = false;
	/**
	 * True while the user drags the list, so scrolling moves the highlighted chip; a chip tap
	 * clears it so the programmatic jump does not feed back into chip highlighting.
	 */
	private boolean scrollFromList = true;
	/**
	 * Set whenever selectGroupMenu runs, so setCatalogGridView selects the first catalog on its
	 * own at most until a selection has happened.
	 */
	private boolean isAutomaticallyClicked;
	/**
	 * True while a nested sub-group grid is shown in place; back then rebuilds the top level
	 * instead of leaving, and a pull-to-refresh clears it.
	 */
	private boolean goToSubGroup = false;
	/**
	 * Static, so its value outlives this instance; it is written with the group title of the last
	 * item added with the direct add button.
	 */
	public static String SELECTED_GROUP_NAME;
	/**
	 * Gratuity passed in by the launcher and forwarded unchanged to the cart screen.
	 */
	private int tipValue = 0;
	private Store selectedStore = null;
	private OutOfStockService outOfStockService = null;
	/**
	 * Nesting depth used while building option text; getAllSubItemOptionsText raises it before
	 * recursing and resets it to 0 when a call ends, and getSubOptionOfferText reads it to pick
	 * indentation.
	 */
	private int optionsTitleCounter;
	private SwipeRefreshLayout swipeRefreshLayout = null;
	private CustomCheckoutLayout customCheckoutLayout = null;
	/**
	 * The catalog being shown in groups mode; it comes from the intent, from the database, or from
	 * the matching entry of a fresh fetch.
	 */
	private CatalogResponse selectedCatalogResponse = null;
	/**
	 * Catalogs from the last fetch, after the optional brand filter; catalogGroupUICreator,
	 * onBackPressed and loadGroupItemsScreen all read it.
	 */
	private CatalogResponse[] catalogResponseList = null;
	/**
	 * Starting display mode, chosen in onCreate from the intent extras; MODE_GROUPS skips the
	 * network fetch in initUI.
	 */
	private GroupRecycleViewAdaptor.MenuGridMode menuGridMode = MenuGridMode.MODE_CATALOGS;
	private GridLayoutManager gridLayoutManager = null;
	/**
	 * Pending direct-add state: the item, its group, its merged option groups and the quantity are
	 * set by the direct add listener and read by addOrderItem and the add success listener.
	 */
	private Item itemToAdd;
	private GroupResponse groupItemToAdd;
	private ArrayList<SubGroup> itemToAddOptionsGroups;
	private int quantity;

	/**
	 * Becomes true once getGroupItems has built a section with items or sub-groups; together with
	 * isAutomaticallyClicked it lets setCatalogGridView select the first catalog without a tap.
	 */
	private boolean isAllowFirstClickAutomatically;

	/**
	 * Request codes that onActivityResult uses to tell an item-detail result from an order-method
	 * result; any two distinct values work.
	 */
	private static final int ADD_ITEM_REQ_CODE = 3242;
	private static final int CHANGE_ORDER_TIME_REQ_CODE = 5468;
	/**
	 * Both span values are 1, so with a one-column grid every row fills the width whichever branch
	 * of the span lookup answers.
	 */
	private static final int SPAN_COUNT = 1;
	private static final int SPAN_COUNT_LINEAR = 1;
	private static final String TAG = GroupListingActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads all launch extras before initUI, because initUI branches on the order flag, the
		// store and the chosen mode.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_list_layout);
		isStoreHasOrderCapability = getIntent().getBooleanExtra(
				"intent_extra_store_has_order_capability",
				false);
		isCameFromOrderMethod = getIntent().getBooleanExtra(
				"came.from.order.method", false);
		isReorder = getIntent().getBooleanExtra(
				"intent_extra_store_is_reorder", false);
		tipValue = getIntent().getIntExtra(
				"gratuity_key", 0);
		// The store may be absent; the cached-catalog branch below and the item detail intents
		// dereference it, so those paths need a store in the intent.
		selectedStore = getIntent().getParcelableExtra(
				"location.store");
		// Three entry modes: a catalog passed in, a cached catalog id looked up in the database
		// for this store, or neither, which shows catalogs and starts the fetch chain in initUI.
		if(getIntent().hasExtra("intent_extra_catalog_response")){
			selectedCatalogResponse = getIntent().getParcelableExtra("intent_extra_catalog_response");
			menuGridMode = MenuGridMode.MODE_GROUPS;
			// The catalog id is set before initUI because getGroupItems stamps every item with the
			// order manager's current catalog id.
			OrderManager.getOrderManagerInstance().setCatalogId(selectedCatalogResponse.getCatalogId());
		}else if(getIntent().hasExtra("intent_extra_cache_catalog_id")){
			String catalogId = getIntent().getStringExtra("intent_extra_cache_catalog_id");
			selectedCatalogResponse = DatabaseHelper.getDbHelper(getApplicationContext()).getStoreCatalog(selectedStore.getStoreId(), catalogId);
			menuGridMode = MenuGridMode.MODE_GROUPS;
			OrderManager.getOrderManagerInstance().setCatalogId(catalogId);
		}else{
			menuGridMode = MenuGridMode.MODE_CATALOGS;
		}
		Log.v(TAG, "[onCreate]Received Store:" + selectedStore);
		initUI();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home button goes through onBackPressed so it follows the same sub-group,
		// cancel-order and catalog-return rules as the hardware back key.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// A nested sub-group grid is left by rebuilding the top level from the lowest-ranked
		// catalog, not by leaving the screen; the flag is cleared afterwards so the next back goes
		// to backToHome.
		if(goToSubGroup)
		{
			processCatalogResponse(catalogResponseList != null ? catalogResponseList
					: new CatalogResponse[]{selectedCatalogResponse});
			goToSubGroup = false;
		}else {
			backToHome();
		}
	}

	/**
	 * Decides what back means: easy orders outside the order-method flow always ask first; in
	 * groups mode with several catalogs, opened in catalogs mode, it returns to the catalog grid;
	 * otherwise it leaves,
	 * asking first only when the cart has items.
	 */
	private void backToHome() {
		//if easy order enabled and order not came from easy order method, then call showConfirmationAlert
		if (OrderManager.getOrderManagerInstance().isEasyOrder()
				&& !isCameFromOrderMethod) {
			showConfirmationAlert();

		} else if (groupRecycleViewAdaptor != null) {
			// Groups mode with more than one catalog, opened in catalogs mode, does not finish;
			// catalogGroupUICreator rebuilds from catalogResponseList, which shows the catalog
			// grid again.
			if (groupRecycleViewAdaptor.getMenuGridMode() == MenuGridMode.MODE_GROUPS) {
				if (isOnlyOneCatalog || menuGridMode == MenuGridMode.MODE_GROUPS) {
					// with items in the cart, confirm discarding the order before leaving
					if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0) {
						showConfirmationAlert();
					} else {
						finish();
					}
				}else{
					//change ui to catalog groups
					catalogGroupUICreator();
				}
			} else {
				// with items in the cart, confirm discarding the order before leaving
				if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0) {
					showConfirmationAlert();
				} else {
					finish();
				}
			}
		} else {
			finish();
		}
	}


	/**
	 * show alert to confirm discarding order and go to previous screen.
	 * 
	 */
	private void showConfirmationAlert() {
		// The dialog is built as not cancelable (last argument false), so the user must pick a
		// button; only events for the CANCEL_ORDER type are handled.
		CommonUtils.displayAlertDialog(getSupportFragmentManager(),
				new CustomAlertDialog.CustomAlertDialogListener() {
					@Override
					public void onCustomAlertDialogClicked(
							CustomAlertDialog.ButtonEvent event,
							CustomAlertDialog.CustomAlertDialogType type) {
						if (type.equals(CustomAlertDialog.CustomAlertDialogType.CANCEL_ORDER)) {
							switch (event) {
							// Choosing CANCEL keeps the order; when this screen was only a
							// pass-through to a single group, the group items screen is opened
							// again for the first group so the user does not land on an empty
							// list.
							case CANCEL:
								if (isOnlyOneCatalog && !showGroups) {
									GroupResponse group = (GroupResponse) groupRecycleViewAdaptor
											.getItem(0);
									Intent intent = new Intent(
											GroupListingActivity.this,
											GroupItemsActivity.class);
									Bundle bundle = new Bundle();
									bundle.putBoolean(
											"intent_extra_store_has_order_capability",
											isStoreHasOrderCapability);
									if (group != null) {
										bundle.putString(
												"intent_extra_store_group_id",
												group.getGroupId());
										if (group.getOptionGroups() != null
												&& group.getOptionGroups()
												.size() > 0) {
											bundle.putParcelableArrayList(
													"intent_extra_store_selected_group_item_options",
													(ArrayList<? extends Parcelable>) group
															.getOptionGroups());
										}
									}
									bundle.putParcelable(
											"location.store",
											selectedStore);
									intent.putExtras(bundle);
									// The application-wide catalog id is set to the first catalog
									// because the single-catalog case is the only one that reaches
									// this branch.
									IncentivioAplication
											.getIncentivioAplicationInstance()
											.setSelectedCatalogId(
													catalogResponseList[0]
															.getCatalogId());
									startActivity(intent);
								}
								break;
							case OK:

								//If order is  cancelled clear all order related data
								IncentivioAplication.getIncentivioAplicationInstance().setRecommendedCatalogItems(null);
								OrderManager.getOrderManagerInstance().clearInstance();
								finish();
								break;
							}
						}
					}
				}, CustomAlertDialog.CustomAlertDialogType.CANCEL_ORDER,
				getResources().getString(R.string.order_cancel_message), false);
	}

	private void initUI() {
		// The support action bar is hidden because the layout provides its own title and back
		// button, wired to onBackPressed below.
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		TextView actionBarText = (TextView) findViewById(R.id.action_bar_title);
		CommonUtils.setTextViewStyle(getApplicationContext(),
				actionBarText,
				TextViewUtils.TextViewTypes.ACTION_BAR);
		ImageButton backButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		actionBarText.setText(CommonUtils
				.getFormattedText(getString(R.string.order_menu_action_bar_text)));
		// The window title gets the plain string while the visible header gets the formatted one.
		setTitle(getString(R.string.order_menu_action_bar_text));
		/**if CommonUtils.isGiftCardTitleLowerCaseEnabled is true
		 *store text appears in the title of group menu activity will in lowercase.
		 */
		if (CommonUtils.isGiftCardTitleLowerCaseEnabled()) {
			//converted text in lower case
			String storeNameInLowercase = CommonUtils
					.getFormattedText(getString(R.string.order_menu_action_bar_text).toLowerCase());
			// The lowercase brand option wins over the all-caps option; only one of the two can
			// apply.
			actionBarText.setText(storeNameInLowercase);
		}
		/**if brand.isStoreNameAllCapsInActionBar is true
		 *store text appears in the title of group menu activity will in AllCaps.
		 */
		else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.isStoreNameAllCapsInActionBar()) {
			actionBarText.setAllCaps(true);
		}
		customCheckoutLayout = (CustomCheckoutLayout) findViewById(R.id.check_out_layout);
		orderDetailsContainerLayout = (LinearLayout) findViewById(R.id.order_details_container_layout);
		// The order header and checkout bar exist only for stores that take orders; otherwise both
		// are hidden and none of the header labels are looked up, so they stay null.
		if (isStoreHasOrderCapability) {
			orderDetailsContainerLayout.setVisibility(View.VISIBLE);
			lblPickUp = (TextView) findViewById(R.id.tv_pick_up);
			//set underline to pick up label
			lblPickUp.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			lblStore = (TextView) findViewById(R.id.tv_store_text);
			pencilImg = (ImageView) findViewById(R.id.ll_pickup_details_container_edit_icon);
			TextView hyphenText = (TextView) findViewById( R.id.tv_hyphen_text);
			TextView lblAtText = (TextView) findViewById(R.id.tv_at_text);
			lblPickUpTime = (TextView) findViewById(R.id.tv_pick_up_time);
			// Easy orders whose preset fixes both date and time disable the pickup label, so
			// tapping it cannot open the order method screen.
			if(!isOrderEditable()){
				lblPickUp.setEnabled(false);
			}
			// updateOrderPickupTime fills the time and order-type labels first; the casing
			// branches below then overwrite the time text whenever a pickup or delivery time is
			// set.
			updateOrderPickupTime();
			updateStoreName();
			// Three casing modes for the time text: lowercase, uppercase, or camel case; a pickup
			// time is preferred, and a delivery time is used only when no pickup time exists.
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextLowerCaseEnabled())
			{
				// if app is configured in lower case
				if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
					String pickUpTimeStr =getDateHeaderTitle(OrderManager
							.getOrderManagerInstance().getPickupTime());
					lblPickUpTime.setText(pickUpTimeStr.toLowerCase());
				}
				else if(OrderManager.getOrderManagerInstance().getPickupTime() == null && OrderManager
						.getOrderManagerInstance().getDeliveryTime() != null) {
					String pickUpTimeStr =getDateHeaderTitle(OrderManager
							.getOrderManagerInstance().getDeliveryTime());
					lblPickUpTime.setText(pickUpTimeStr.toLowerCase());
				}
			}
			else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextUpperCaseEnabled())
			{
				// if app is configured in upper case

				if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
					String pickUpTimeStr =getDateHeaderTitle(OrderManager
							.getOrderManagerInstance().getPickupTime());
					lblPickUpTime.setText(pickUpTimeStr.toUpperCase());
					lblPickUpTime.setAllCaps(true);
				}

				else if(OrderManager.getOrderManagerInstance().getPickupTime() == null && OrderManager
						.getOrderManagerInstance().getDeliveryTime() != null) {
					// The uppercase delivery branch formats with the time picker's display title
					// rather than getDateHeaderTitle, so its wording can differ from the pickup
					// branch.
					String deliveryTimeStr = TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance()
							.getDeliveryTime(), GroupListingActivity.this);
					lblPickUpTime.setText(deliveryTimeStr.toUpperCase());
					lblPickUpTime.setAllCaps(true);
				}
			}

			else {

				/*
				 * get pick up time from OrderManager if app is configured in
				 * Camel case "am/pm" will in uppercase
				 */
				if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
					if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {

						// Camel casing is applied first and then any "Am" or "Pm" it produced is
						// turned into "AM" or "PM", so a camel-cased "05:30 Pm" shows as "05:30
						// PM".
						String convertedTimeInCamelCase = CommonUtils
								.convertToCamelCase(
										getDateHeaderTitle(OrderManager.getOrderManagerInstance()
												.getPickupTime()))
								.replace("Am","AM").replace("Pm","PM"); //am/pm will in uppercase
						lblPickUpTime.setText(convertedTimeInCamelCase); //set text to pickup time field

					} else //am/pm will in lowercase
					{
						String convertedTimeInCamelCase = CommonUtils
								.convertToCamelCase(
										getDateHeaderTitle(OrderManager
												.getOrderManagerInstance()
												.getPickupTime()));
						lblPickUpTime.setText(convertedTimeInCamelCase); //set text to pickup time field
					}
				} else if(OrderManager.getOrderManagerInstance().getPickupTime() == null &&
						OrderManager.getOrderManagerInstance().getDeliveryTime() != null ){

					if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {

						String convertedTimeInCamelCase = CommonUtils
								.convertToCamelCase(
										getDateHeaderTitle(OrderManager.getOrderManagerInstance()
												.getDeliveryTime()))
								.replace("Am","AM").replace("Pm","PM"); //am/pm will in uppercase
						lblPickUpTime.setText(convertedTimeInCamelCase); //set text to pickup time field

					} else //am/pm will in lowercase
					{
						String convertedTimeInCamelCase = CommonUtils
								.convertToCamelCase(TimePickerFragment
										.getItemDisplayTitle(OrderManager.getOrderManagerInstance()
												.getDeliveryTime(), GroupListingActivity.this));
						lblPickUpTime.setText(convertedTimeInCamelCase); //set text to pickup time field
					}
				}
			}

			// The pickup label and the pencil icon both open the order method screen; its result
			// comes back under CHANGE_ORDER_TIME_REQ_CODE.
			lblPickUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openOrderMethodScreen();
				}
			});
			pencilImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openOrderMethodScreen();
				}
			});
			lblStore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Changing the store with items in the cart asks first; with an empty cart the
					// order is cleared and the stores tab opens in a fresh task, and this screen
					// closes.
					if (OrderManager.getOrderManagerInstance()
							.getTotalItemCount() > 0) {
						showLocationChangeAlert();
					} else {
						OrderManager.getOrderManagerInstance().clearInstance();
						Intent intent = new Intent(GroupListingActivity.this,
								FragmentHostActivity.class);
						intent.putExtra(
								"bottom_tab_navigation_fragment",
								StoresTabFragment.class.getSimpleName());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				}
			});
			CommonUtils.setTextViewStyle(this, lblPickUp,
					TextViewUtils.TextViewTypes.LABELS);
			CommonUtils.setTextViewStyle(this, lblAtText,
					TextViewUtils.TextViewTypes.LABELS);
			CommonUtils.setTextViewStyle(this, lblPickUpTime,
					TextViewUtils.TextViewTypes.LABELS);
			CommonUtils.setTextViewStyle(this, lblStore,
					TextViewUtils.TextViewTypes.LABELS);
			CommonUtils.setTextViewStyle(this, hyphenText,
					TextViewUtils.TextViewTypes.LABELS);

			// The checkout bar is shown only when the cart already has items; onResume and the add
			// callbacks keep it in step later.
			if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0) {
				customCheckoutLayout.setVisibility(View.VISIBLE);
			} else {
				customCheckoutLayout.setVisibility(View.GONE);
			}

			customCheckoutLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A tap on an empty checkout bar only shows a toast, so the cart screen never
					// opens with no items.
					if (OrderManager.getOrderManagerInstance()
							.getTotalItemCount() > 0) {
						viewOrderCart();
					} else {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.toast_minimum_one_item),
								Toast.LENGTH_LONG).show();
					}
				}
			});

		} else {
			orderDetailsContainerLayout.setVisibility(View.GONE);
			customCheckoutLayout.setVisibility(View.GONE);
		}
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.group_list_swipe_to_refresh);

		// Pull-to-refresh refetches catalogs; the same indicator is turned on while the
		// out-of-stock and catalog requests run.
		swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

		//ViewCart reorder btn action is clicked
		if (isReorder) {
			viewOrderCart();
		}
		groupRecycleView = (RecyclerView) findViewById(R.id.group_list_recycle_view);

		// The chip row reports one more row than the framework computed to accessibility services;
		// for example a reported 4 rows become 5, with the column count and no selection mode.
		groupRecycleView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
				super.onInitializeAccessibilityNodeInfo(host, info);
				if (null != info) {
					AccessibilityNodeInfo.CollectionInfo oldCollectionInfo = info.getCollectionInfo();
					if (null != oldCollectionInfo) {
						int newRowCount = oldCollectionInfo.getRowCount() + 1;
						int newColumnCount = oldCollectionInfo.getColumnCount();
						info.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain(newRowCount, newColumnCount, false, AccessibilityNodeInfo.CollectionInfo.SELECTION_MODE_NONE));
					}
				}
			}
		});

		groupItemsListRecycleView = (RecyclerView) findViewById(R.id.group_items_list_recycle_view);
		// Ten density-independent pixels of bottom padding, converted to pixels, keep the last row
		// clear of the list edge.
		groupItemsListRecycleView.setPadding(0, 0, 0,  CommonUtils.dpToPx(10, GroupListingActivity.this));

		// A one-column grid is used instead of a linear manager so the span lookup can give
		// headers and rows different widths if the span count changes.
		gridLayoutManager = new GridLayoutManager(
				this, SPAN_COUNT_LINEAR);
		gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
		groupItemsListRecycleView.setLayoutManager(gridLayoutManager);

		// An empty adapter is attached first so the list has an adapter before any data arrives;
		// setGroupItemsListRecycleView replaces it later.
		groupItemsArrayAdaptor = new GroupItemRecyclerViewAdaptor(
				this, isStoreHasOrderCapability, new ArrayList<GroupItem>(),
				groupItemAdaptorListener, directAddItemAdaptorListener);
		groupItemsListRecycleView.setAdapter(groupItemsArrayAdaptor);

		// Catalog mode shows an empty chip grid and starts the out-of-stock then catalog fetch
		// chain; groups mode builds the screen from the catalog already in hand, with no network
		// call.
		switch (menuGridMode) {
		case MODE_CATALOGS:
			setCatalogGridView(new CatalogResponse[0]);
			getOutOfStockItemList();
			break;
		case MODE_GROUPS:
			if(selectedCatalogResponse != null){
				// Groups with neither sub-groups nor items are dropped before display, so empty
				// sections never get a header.
				List<GroupResponse> responseList = filterMainGroups(CommonUtils
						.getFilteredGroupList(selectedCatalogResponse));
				if (responseList != null) {
					setGroupGridView(responseList);
				}
			}
			break;
			default: break;
		}
	}

	/**
	 * Opens the order method screen so the user can change the order type or time.
	 */
	private void openOrderMethodScreen() {
		// The static tab index is written before the intent is sent: 1 for delivery orders, 0 for
		// anything else.
		try {
			if (OrderManager.getOrderManagerInstance().getOrderType() == OrderType.ORDER_TYPE_DELIVERY) {
				OrdersTabActivity.SELECTED_TAB_ID = OrdersTabActivity.TAB_ID_DELIVERY;
			} else {
				OrdersTabActivity.SELECTED_TAB_ID = OrdersTabActivity.TAB_ID_PICKUP;
			}
			// The stores screen is opened as a menu picker when the brand can order from the menu,
			// otherwise as a location picker.
			StoresTabFragment.StoresFragmentMode storesFragmentMode = IncentivioAplication
					.getIncentivioAplicationInstance().getBrand().isApplicationHasMenuOrderCapability()
					? StoresTabFragment.StoresFragmentMode.MENU
					: StoresTabFragment.StoresFragmentMode.LOCATION;
			Intent intent = new Intent();
			// The target is an intent action taken from the brand, not a class, so a brand without
			// a matching activity lands in the ActivityNotFoundException handler and only sees a
			// toast.
			intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand()
					.getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));
			Bundle bundle = new Bundle();
			bundle.putParcelable("location.store", selectedStore);
			bundle.putBoolean("intent_extra_store_fragment_is_type_menu",
					storesFragmentMode == StoresTabFragment.StoresFragmentMode.MENU);
			// The order capability and change-time flags are always true here, whatever this
			// screen was opened with, and the easy-order flag and preset travel along so the
			// picker keeps those limits.
			bundle.putBoolean("intent_extra_store_has_order_capability", true);
			bundle.putBoolean("intent_extra_change_pickup_time", true);
			bundle.putBoolean("is_easy_order", OrderManager.getOrderManagerInstance().isEasyOrder());
			bundle.putParcelable("easy_order_key",
					OrderManager.getOrderManagerInstance().getPresetOrderConfig());
			intent.putExtras(bundle);
			startActivityForResult(intent, CHANGE_ORDER_TIME_REQ_CODE);
		} catch (ActivityNotFoundException activityNotFoundException) {
			Log.v(TAG, "[ActivityNotFoundException:OrdersTabActivity]"
					+ activityNotFoundException.getMessage());
			activityNotFoundException.printStackTrace();
			Toast.makeText(this,
					getResources().getString(R.string.unable_to_load_the_activity_error_text),
					Toast.LENGTH_SHORT).show();
		} catch (Exception exception) {
			Log.v(TAG, "[Exception:OrdersTabActivity]" + exception.getMessage());
			exception.printStackTrace();
			Toast.makeText(this,
					getResources().getString(R.string.unable_to_load_the_activity_error_text),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the order cart screen.
	 */
	private void viewOrderCart() {
		// Carries the order flag, store and gratuity so the cart screen works with the same
		// context as this one.
		Intent intent = new Intent(GroupListingActivity.this, ViewOrderCart.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
		bundle.putParcelable("location.store", selectedStore);
		bundle.putInt("gratuity_key", tipValue);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * The order is editable unless it is an easy order whose preset config fixes both date and time.
	 */
	private boolean isOrderEditable() {
		// Each null test short-circuits to editable before any later getter or equals call, so a
		// missing preset or order type never reaches the selection-mode checks.
		return !OrderManager.getOrderManagerInstance().isEasyOrder()
				|| OrderManager.getOrderManagerInstance().getPresetOrderConfig() == null
				|| OrderManager.getOrderManagerInstance().getPresetOrderConfig().getOrderType() == null
				|| OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode()
				.equals(EasyCodeActivity.TimeSelection.USER_SELECT.getValue())
				|| OrderManager.getOrderManagerInstance().getPresetOrderConfig().getTimeSelectionMode()
				.equals(EasyCodeActivity.TimeSelection.USER_SELECT.getValue());
	}

	/**
	 * listener that handles the span size for header.
	 */
	private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
		@Override
		public int getSpanSize(int position) {
			// Before both the manager and adapter exist every row takes SPAN_COUNT; in list view
			// non-sub-group rows take the full span, while in grid view only headers do.
			if (gridLayoutManager != null && groupItemsArrayAdaptor != null) {
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemViewType() == IBrandProperties.ViewType.LIST) {
					boolean isSubGroup = groupItemsArrayAdaptor.isSubGroup(position);
					if (!isSubGroup) {
						return gridLayoutManager.getSpanCount();
					} else {
						return SPAN_COUNT;
					}
				} else if (groupItemsArrayAdaptor.isHeader(position)) {
					return gridLayoutManager.getSpanCount();
				}
				return SPAN_COUNT;
			}
			return SPAN_COUNT;
		}
	};

	private final GroupRecycleViewAdaptor.OnItemClickListener onGroupItemClickListener = new GroupRecycleViewAdaptor.OnItemClickListener() {
		@Override
		public void onItemClick(int position) {
			// Clearing scrollFromList stops the scroll listener from re-highlighting chips while
			// the list jumps to the tapped group.
			scrollFromList = false;
			GroupResponse group = (GroupResponse) groupRecycleViewAdaptor
					.getItem(position);
			int itemPosition = 0;
			if (group.getDisplayInfo() != null
					&& group.getDisplayInfo().size() > 0
					&& group.getDisplayInfo().get(0) != null) {
				DisplayInfo displayInfo = group.getDisplayInfo().get(0);
				// The tapped group is matched to its list header by display title; when the group
				// has no display info the position stays 0 and the list jumps to the top.
				itemPosition = groupItemsArrayAdaptor.getGroupPositionOnList(displayInfo
						.getTitle());
			}
			// A negative position from the adapter means no header matched, and the list is left
			// where it is.
			if (itemPosition >= 0) {
				// scrollToPositionWithOffset with offset 0 puts the header at the very top, which
				// is what the scroll listener later reads as the first visible row.
				gridLayoutManager.scrollToPositionWithOffset(itemPosition, 0);
			}
		}
	};


	private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// Only a user drag turns syncing back on, so programmatic scrolls after a chip tap do
			// not move the chip highlight.
			if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
				scrollFromList = true;
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// The first visible row decides the chip: when it is a group header, that group's chip
			// is highlighted.
			int position = gridLayoutManager.findFirstVisibleItemPosition();
			if (scrollFromList) {
				// Scrolling down highlights the matching chip and scrolls the chip row to one past
				// its index so the following chip is also in view.
				if (dy > 0) //check for scroll down
				{

					if (position > -1
							&& groupItemsArrayAdaptor
							.isHeader(position)) {
						String groupTitle = groupItemsArrayAdaptor.getGroupHeaderTitle(position);
						if (groupTitle != null) {
							int index = groupRecycleViewAdaptor.changeGroupBubbleColorOnScrollUp(groupTitle);
							groupRecycleView.smoothScrollToPosition(index + 1);
						}
					}
				}
				else if (dy < 0) {
					if (position > -1) {

						if (groupItemsArrayAdaptor.isHeader(position)) {
							String groupTitle = groupItemsArrayAdaptor.getGroupHeaderTitle(position);
							if (groupTitle != null) {
								int index = groupRecycleViewAdaptor.changeGroupBubbleColorOnScrollDown(groupTitle);
								if (index > 0) {
									groupRecycleView.smoothScrollToPosition(index);
								} else {
									groupRecycleViewAdaptor.changeGroupBubbleColorByPosition(0);
									groupRecycleView.smoothScrollToPosition(0);
								}
							}
						}
					}
				}
			}

		}
	};

	private final GroupItemRecyclerViewAdaptor.GroupItemAdaptorListener groupItemAdaptorListener = new GroupItemRecyclerViewAdaptor.GroupItemAdaptorListener() {
		@Override
		public void onGroupItemClicked(GroupItem groupItem) {
			// Header rows are not clickable targets; item rows open a detail screen and sub-group
			// rows drill down.
			GroupResponse group = groupItem.group;
			switch (groupItem.itemType) {
				case TYPE_HEADER:
					break;
				case TYPE_ITEM:
					Item item = groupItem.item;
					// Ordering stores open the order item screen for items sold on the mobile
					// channel and read its result for the checkout bar; items without that channel
					// open an information-only product screen instead.
					if (isStoreHasOrderCapability) {
						if (isMobileChannelAvailable(item)) {
							Intent intent = new Intent(
									GroupListingActivity.this,
									OrderItemDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean(
									"intent_extra_store_has_order_capability",
									isStoreHasOrderCapability);
							bundle.putString(
									"intent_extra_store_selected_group_id",
									group.getGroupId());
							bundle.putString(
									"intent_extra_store_selected_item_id",
									item.getItemId());
							bundle.putInt(
									"intent_extra_store_selected_group_max_item_selections",
									group.getMaxItemSelections());
							if (group.getOptionGroups() != null
									&& group.getOptionGroups().size() > 0) {
								bundle.putParcelableArrayList(
										"intent_extra_store_selected_group_item_options",
										(ArrayList<? extends Parcelable>) group
												.getOptionGroups());
							}
							// The selected item is stored in the order manager before the screen
							// starts, so the detail screen has it when it reads it.
							OrderManager.getOrderManagerInstance().setSelectedItem(
									item);
							intent.putExtras(bundle);
							startActivityForResult(intent, ADD_ITEM_REQ_CODE);

							if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
								SegmentEvents.getInstance().callProductView(getApplicationContext(), group, item);
							}

						} else {
							Intent intent = new Intent(getApplicationContext(),
									ProductDetailActivity.class);
							// The product screen reads only the first display info entry for
							// title, descriptions and images, and the image lists are copied into
							// new ArrayLists for the intent.
							intent.putExtra("TITLE_KEY", item.getDisplayInfo()
									.get(0).getTitle());
							intent.putExtra("SHORT_DESCRIPTION_KEY",
									item.getDisplayInfo().get(0)
											.getShortDescription());
							intent.putExtra("LONG_DESCRIPTION_KEY",
									item.getDisplayInfo().get(0)
											.getLongDescription());
							intent.putExtra("store_id_key",
									selectedStore.getStoreId());

							intent.putExtra(
									"ITEM_ID_KEY",
									item.getItemId());

							intent.putExtra(
									"external_id_key",
									item.getExternalId());

							intent.putStringArrayListExtra("MEDIUM_IMAGE_KEY",
									new ArrayList<>(item.getDisplayInfo().get(0)
											.getMediumImage())
							);
							intent.putStringArrayListExtra("SMALL_IMAGE_KEY",
									new ArrayList<>(
											item.getDisplayInfo().get(0)
													.getSmallImage())
							);
							startActivity(intent);
						}
					} else {
						// Stores without ordering open the item details screen with the whole item
						// as a parcelable, and no result is expected.
						if (isMobileChannelAvailable(item)) {
							Intent intent = new Intent(
									GroupListingActivity.this,
									ItemDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putParcelable(
									"intent_extra_store_selected_group_item",
									item);
							bundle.putString(
									"intent_extra_store_selected_group_id",
									group.getGroupId());
							if (group.getOptionGroups() != null
									&& group.getOptionGroups().size() > 0) {
								bundle.putParcelableArrayList(
										"intent_extra_store_selected_group_item_options",
										(ArrayList<? extends Parcelable>) group
												.getOptionGroups());
							}
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getApplicationContext(),
									ProductDetailActivity.class);
							intent.putExtra("TITLE_KEY", item.getDisplayInfo()
									.get(0).getTitle());
							intent.putExtra("SHORT_DESCRIPTION_KEY",
									item.getDisplayInfo().get(0)
											.getShortDescription());
							intent.putExtra("LONG_DESCRIPTION_KEY",
									item.getDisplayInfo().get(0)
											.getLongDescription());
							intent.putExtra("store_id_key",
									selectedStore.getStoreId());

							intent.putExtra(
									"ITEM_ID_KEY",
									item.getItemId());

							intent.putExtra(
									"external_id_key",
									item.getExternalId());

							intent.putStringArrayListExtra("MEDIUM_IMAGE_KEY",
									new ArrayList<>(item.getDisplayInfo().get(0)
											.getMediumImage())
							);
							intent.putStringArrayListExtra("SMALL_IMAGE_KEY",
									new ArrayList<>(
											item.getDisplayInfo().get(0)
													.getSmallImage())
							);
							startActivity(intent);
						}
					}
					break;
				// Sub-group rows branch on content: empty shows an error, direct items open the
				// group items screen, more than one nested sub-group replaces the chip grid in
				// place, and exactly one nested sub-group opens the group items screen for this
				// sub-group.
				case TYPE_SUB_GROUP:
					GroupResponse subGroup = groupItem.subGroup;
					if (subGroup.getSubGroups().size() <= 0
							&& subGroup.getItems().size() <= 0) {
						CommonUtils.displayAlertDialog(
								getSupportFragmentManager(), null,
								CustomAlertDialogType.CUSTOM_ERROR,
								getResources().getString(
										R.string.empty_groups_error));
					} else if (subGroup.getItems().size() > 0) {
						Intent intent = new Intent(GroupListingActivity.this,
								GroupItemsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean(
								"intent_extra_store_has_order_capability",
								isStoreHasOrderCapability);
						bundle.putString(
								"intent_extra_store_group_id",
								subGroup.getGroupId());
						bundle.putParcelable(
								"location.store",
								selectedStore);
						// The option groups sent are the parent group's, not the sub-group's, so
						// items inside inherit the options of the section they are listed under.
						if (group.getOptionGroups() != null
								&& group.getOptionGroups().size() > 0) {
							bundle.putParcelableArrayList(
									"intent_extra_store_selected_group_item_options",
									(ArrayList<? extends Parcelable>) group
											.getOptionGroups());
						}
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (subGroup.getSubGroups().size() > 1) {
						// Showing nested sub-groups in place sets goToSubGroup, so the next back
						// rebuilds the top level instead of leaving the screen.
						showGroups = true;
						goToSubGroup = true;
						setGroupGridView(subGroup.getSubGroups());

					} else {
						Intent intent = new Intent(GroupListingActivity.this,
								GroupItemsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean(
								"intent_extra_store_has_order_capability",
								isStoreHasOrderCapability);
						bundle.putString(
								"intent_extra_store_group_id",
								subGroup.getGroupId());
						bundle.putParcelable(
								"location.store",
								selectedStore);
						if (group.getOptionGroups() != null
								&& group.getOptionGroups().size() > 0) {
							bundle.putParcelableArrayList(
									"intent_extra_store_selected_group_item_options",
									(ArrayList<? extends Parcelable>) group
											.getOptionGroups());
						}
						intent.putExtras(bundle);
						startActivity(intent);
					}
					default: break;
			}
		}
	};

	private final GroupItemRecyclerViewAdaptor.DirectAddItemAdaptorListener directAddItemAdaptorListener = new GroupItemRecyclerViewAdaptor.DirectAddItemAdaptorListener() {
		@Override
		public void onDirectAddItemClicked(GroupItem groupItem) {
			// Direct add always starts with quantity 1 and a fresh option list, so nothing carries
			// over from an earlier add.
			itemToAdd = groupItem.item;
			quantity = 1;
			groupItemToAdd = groupItem.group;
			itemToAddOptionsGroups = new ArrayList<>();
			// The group title is read from the first display info entry, so the group must have at
			// least one.
			SELECTED_GROUP_NAME = groupItemToAdd.getDisplayInfo().get(0)
					.getTitle();
			// Options are merged: the item's own option groups first, then the parent group's when
			// the item inherits parent options.
			if (itemToAdd.getOptionGroups() != null
					&& !itemToAdd.getOptionGroups().isEmpty()) {
				itemToAddOptionsGroups.addAll(itemToAdd.getOptionGroups());
			}
			if (itemToAdd.isInheritParentOptions()
					&& groupItemToAdd.getOptionGroups() != null
					&& !groupItemToAdd.getOptionGroups().isEmpty()) {
				itemToAddOptionsGroups.addAll(groupItemToAdd.getOptionGroups());
			}
			// When every required option group already has an in-stock default or locked choice
			// the item is added without a screen; otherwise the detail screen opens so the user
			// can choose.
			if (isOptionSelectionValid(itemToAddOptionsGroups)) {
				addOrderItem();
			} else {
				//show options selection Activity
				openItemDetailActivity(groupItemToAdd, itemToAdd, quantity);
			}
		}
	};


	private final GroupRecycleViewAdaptor.OnItemClickListener onCatalogItemClickListener = new GroupRecycleViewAdaptor.OnItemClickListener() {
		@Override
		public void onItemClick(int position) {
			selectGroupMenu(position);
		}
	};


	private void selectGroupMenu(int position) {
		// Marks that a catalog has been chosen, which stops setCatalogGridView from auto-selecting
		// again.
		isAutomaticallyClicked = true;
		CatalogResponse catalog = (CatalogResponse) groupRecycleViewAdaptor
				.getItem(position);
		// The catalog id goes to both the order manager and the application, because getGroupItems
		// stamps items with the order manager's value.
		OrderManager.getOrderManagerInstance().setCatalogId(
				catalog.getCatalogId());
		IncentivioAplication.getIncentivioAplicationInstance()
				.setSelectedCatalogId(catalog.getCatalogId());
		final List<GroupResponse> responseList = CommonUtils
				.getFilteredGroupList(catalog);
		if(responseList != null){
			// Zero groups shows the not-available error, more than one fills the list, and exactly
			// one hides group chips and fills the list unless this is a reorder; the chip row
			// keeps showing catalogs in every case.
			if (responseList.size() == 0) {
				CommonUtils.displayAlertDialog(getSupportFragmentManager(),
						null, CustomAlertDialogType.CUSTOM_ERROR,
						getResources()
								.getString(
										R.string.product_catalog_not_available_message));
			} else if (responseList.size() > 1) {
				setGroupItemsListRecycleView(responseList);
			} else {
				showGroups = false;
				if(!isReorder){
					setGroupItemsListRecycleView(responseList);
				}
			}
		}else{
			CommonUtils.displayAlertDialog(getSupportFragmentManager(),
					null, CustomAlertDialogType.CUSTOM_ERROR,
					getResources()
							.getString(
									R.string.product_catalog_not_available_message));
		}
	}

	/**
	 * This method is used to check if there is at least one item to be shown in the catalog menu.
	 * @param groups List of GroupResponse object.
	 * @return true if there is atleast one valid item in the catalog else false.
	 */
	private boolean hasItemsToShowInMenu(List<GroupResponse> groups){
		// A null or empty list yields false; a group that directly has items yields true at once,
		// and groups with neither items nor sub-groups are passed over.
		if(groups != null && !groups.isEmpty()){
			for(GroupResponse group : groups){
				if(group != null && group.getItems() != null && !group.getItems().isEmpty()){
					return true;
				}else if (group != null && group.getSubGroups() != null
						&& !group.getSubGroups().isEmpty()
						&& hasItemsToShowInMenu(group.getSubGroups())) {
					return true;
				}
			}
		}

		return false;
	}

	private boolean isMobileChannelAvailable(Item item) {
		// Matches ordering channels by enum name, ignoring case, against "MOBILE"; an item with no
		// channels is never mobile-orderable.
		if (item.getOrderingChannels().size() > 0) {
			for (int i = 0; i < item.getOrderingChannels().size(); i++) {
				OrderingChannel channel = item.getOrderingChannels().get(i);
				if (channel.name().equalsIgnoreCase("MOBILE")) {
					return true;
				}
			}
		}
		return false;
	}



	private boolean isOptionSelectionValid(List<SubGroup> groups) {
		// Checks every option group with a minimum above 0: it must have items, and the first
		// default or locked item found must be in stock; an empty list or groups with minimum 0
		// pass.
		if (!groups.isEmpty()) {
			for (SubGroup group : groups) {
				if (group.getMinItemSelections() > 0) {
					if (group.getItems() != null
							&& !group.getItems().isEmpty()) {
						boolean hasDefaultSelection = false;
						for (Item item : group.getItems()) {
							// Only the first default or locked modifier decides: in stock marks
							// the group satisfied, out of stock fails the whole check immediately
							// without looking further.
							if (item.isDefaultModifier() || item.isLockedModifier()) {
								if (!isOptionOutOfStock(item.getItemId())) {
									hasDefaultSelection = true;
									break;
								} else {
									return false;
								}

							}
						}
						if (!hasDefaultSelection) {
							return false;
						}
					} else {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * called after "Add" button is clicked
	 * itemlist Responce json for item List
	 */
	private void getSelectedItemSuccessPopup(List<OrderItem> orderItems){
		// The added item is matched to the returned order lines by its first display title,
		// ignoring case; the first match opens the popup and no match means no popup.
		String selectedItemTitle = itemToAdd.getDisplayInfo().get(0).getTitle();
		if((orderItems!=null)){
			for(OrderItem res: orderItems){
				if(res.getDisplayInfoTitle().equalsIgnoreCase(selectedItemTitle)){
					// The options list is cast to ArrayList, so the order line must hold an
					// ArrayList or be null.
					ArrayList<OrderSubItem> subItemList = (ArrayList<OrderSubItem>) res.getOptions();
					showAddItemSuccessPopup(selectedItemTitle, subItemList);
					return;
				}
			}
		}
	}

	private void showAddItemSuccessPopup(String title, final ArrayList <OrderSubItem> subItemList) {
		// The bottom sheet is forced to expanded on show; posting the change lets it run after the
		// dialog has laid out its sheet view.
		final BottomSheetDialog dialog = new BottomSheetDialog(this);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				@SuppressLint("RestrictedApi") Handler handler = new Handler();
				handler.postDelayed(() -> {
					FrameLayout bottomSheet = dialog.findViewById(com.ce.android.base.app.R.id.design_bottom_sheet);
					BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
				}, 0);
			}
		});
		// Set a custom layout for the dialog
		View view = getLayoutInflater().inflate(R.layout.bottom_sheet_add_item_success, null);
		dialog.setContentView(view);

		// Both popup titles can be forced to all caps by the brand; the text itself is not
		// changed.
		TextView txtHeaderRecomend = (TextView) view.findViewById(R.id.txt_header);
		TextView txtItemTitle = (TextView) view.findViewById(R.id.txt_add_item_title);
		//Forcefully Make text ALL Capital
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAddItemSuccessPopupTitleUpperCase())
		{
			txtHeaderRecomend.setAllCaps(true);
			txtItemTitle.setAllCaps(true);
		}
		//Sub Item layout
		final NestedScrollView itemScroolView = (NestedScrollView) view.findViewById(R.id.item_list_scroll_view);
		final LinearLayout itemListViewContainerLayout = (LinearLayout) view.findViewById(R.id.item_list_view);

		MaterialButton btnCheckOut = (MaterialButton) view.findViewById(R.id.btn_checkout);
		MaterialButton btnContinueShopping = (MaterialButton) view.findViewById(R.id.btn_cont_shopping);
		btnContinueShopping.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

		CommonUtils.setTextViewStyle(getApplicationContext(),
				txtHeaderRecomend,
				TextViewUtils.TextViewTypes.ADD_ITEM_SUCCESS_HEADER);
		CommonUtils.setTextViewStyle(getApplicationContext(),
				txtItemTitle,
				TextViewUtils.TextViewTypes.ADD_ITEM_SUCCESS_TITLE);
		CommonUtils.setTextViewStyle(getApplicationContext(),
				btnCheckOut,
				TextViewUtils.TextViewTypes.BUTTON);
		CommonUtils.setTextViewStyle(getApplicationContext(),
				btnContinueShopping,
				TextViewUtils.TextViewTypes.ADD_ITEM_SUCCESS_CONTINUE_ORDERING);

		// The checkout button shows the item count and total built by getCheckoutTitle from the
		// already updated order manager.
		btnCheckOut.setText(CommonUtils
				.getFormattedText(getCheckoutTitle().toString()));

		txtItemTitle.setText(title);

		// The option list area is shown only when the order line had an options list; each entry
		// becomes its own row.
		if(subItemList != null){
			itemScroolView.setVisibility(View.VISIBLE);
			getSubItemList(subItemList, itemListViewContainerLayout);
		}else{
			itemScroolView.setVisibility(View.GONE);
		}

		btnContinueShopping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismiss the dialog
				dialog.dismiss();
			}
		});

		btnCheckOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				viewOrderCart();
			}
		});

		// Show the dialog
		dialog.show();
		// The popup closes itself 1500 ms after showing, whether or not a button was pressed.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, Constants.POPUP_DISMISS_TIME_IN_MILLIS);

	}

	private StringBuilder getCheckoutTitle() {
		String itemText;
		/*check if item added is one or more*/
		if (OrderManager.getOrderManagerInstance().getTotalItemCount() == 1) {
			//display number of item along with word "item for"
			itemText = OrderManager.getOrderManagerInstance().getTotalItemCount() + getString(R.string.item_for);
		} else {
			//display number of item along with word "items for"
			itemText = OrderManager.getOrderManagerInstance().getTotalItemCount() + getString(R.string.items_for);
		}
		double amount = OrderManager.getOrderManagerInstance().getDisplayTotalAmount();
		String TotalDue = "0.00";
		// A zero or negative amount skips formatting and shows as 0.00.
		if( amount > 0) {
            TotalDue = CommonUtils.getLocale("#0.00").format(amount);
        }
		StringBuilder checkoutTitle = new StringBuilder();
		checkoutTitle.append(getString(R.string.checkout).toUpperCase() + " - ")
				.append(itemText).append("$").append(TotalDue);
		return checkoutTitle;



	}

	private void getSubItemList(List<OrderSubItem> subItemResponse, LinearLayout itemListViewContainerLayout){
		// One centered text row per selected option, styled as labels when it has nested options
		// and as short description when it does not.
		for(int i =0; i<subItemResponse.size();i++){
			OrderSubItem obj = subItemResponse.get(i);


			String itemTitle;
			// The "- " prefix is dropped when the brand removes extra space from sub-items.
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isExtraSpaceRemovedFromSubItems())
			{
				itemTitle = obj.getDisplayInfoTitle();
			}
			else
			{
				itemTitle = "- "+obj.getDisplayInfoTitle();
			}

			double priceTotal = 0;
			String itemPrice = "";
			// Price prefers the pre-discount subtotal and falls back to the unit price divided by
			// 1000; a unit price of 1250 shows " (+1.25)", and a zero price shows no price at all.
			if(obj.getItemTotal() != null && obj.getItemTotal().getDisplayPreDiscountSubtotal() > 0)
			{
				priceTotal = obj.getItemTotal().getDisplayPreDiscountSubtotal();
			}
			else
			{
				priceTotal = obj.getUnitPrice()/1000d;
			}
			if(priceTotal > 0.0){
				itemPrice = " (+"+ CommonUtils.getLocale("#0.00").format(priceTotal)+")";
			}

			String offerAppliedText = "";
			// Only the first discount on an option is shown; an applied discount of 500 shows as
			// the discount text followed by " (-0.50)".
			if(obj.getItemDiscounts() != null && !obj.getItemDiscounts().isEmpty()){
				OrderDiscount discountObj = obj.getItemDiscounts().get(0);
			int discountValue = discountObj.getAppliedDiscount();

			double appliedOfferAmount = discountValue/1000d;
				String format = CommonUtils.getLocale("#0.00").format(appliedOfferAmount);
				offerAppliedText = getString(
						R.string.order_summery_item_options_discount_text)
						+ " (-" + format + ")";
			}

			if(obj.getOptions() != null && obj.getOptions().size() > 0){
				// Nested options are built as HTML with line breaks and tabs, so the row text is
				// passed through Html.fromHtml.
				String subOptionItemText = getAllSubItemOptionsText(obj.getOptions());
				TextView itemSubTitle = null;
				itemSubTitle = new TextView(this.getApplicationContext());
				itemSubTitle.setGravity(Gravity.CENTER);
				itemSubTitle.setEllipsize(TextUtils.TruncateAt.END);
				itemSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						getResources().getInteger(
								R.integer.view_cart_item_toppings_text_size));
				itemSubTitle.setTextColor(this.getResources().getColor(
						R.color.success_popup_sub_item_text_color));

				CommonUtils
						.setTextViewStyle(this, itemSubTitle,
								TextViewUtils.TextViewTypes.LABELS);
				itemListViewContainerLayout.addView(itemSubTitle);
				// Titles longer than 50 characters are cut to the first 50 and followed by "... "
				// before the price and offer text.
				if(itemTitle.length()>50)
				{
					itemSubTitle.setText(Html.fromHtml(itemTitle.substring(0, 50)+"... "+itemPrice
							+ getSubOptionOfferText(offerAppliedText)+ subOptionItemText));
				}
				else
				{
					itemSubTitle.setText(Html.fromHtml(itemTitle+" "+itemPrice
							+ getSubOptionOfferText(offerAppliedText)+ subOptionItemText) );
				}
			}else{
				TextView itemSubTitle = null;
				itemSubTitle = new TextView(this.getApplicationContext());
				itemSubTitle.setGravity(Gravity.CENTER);
				itemSubTitle.setEllipsize(TextUtils.TruncateAt.END);
				itemSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						getResources().getInteger(
								R.integer.view_cart_item_toppings_text_size));
				if(itemTitle.length()>50)
				{
					itemSubTitle.setText(Html.fromHtml(itemTitle.substring(0, 50)+"... "+itemPrice
							+ getSubOptionOfferText(offerAppliedText)));
				}
				else
				{
					itemSubTitle.setText(Html.fromHtml(itemTitle+" "+itemPrice
							+ getSubOptionOfferText(offerAppliedText)));
				}

				itemSubTitle.setTextColor(this.getResources().getColor(
						R.color.success_popup_sub_item_text_color));
				CommonUtils
						.setTextViewStyle(getApplicationContext(),
								itemSubTitle,
								TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
				itemListViewContainerLayout.addView(itemSubTitle);

			}


		}

	}

	private String getAllSubItemOptionsText(List<OrderSubItem> subItemOptions){
		// Builds nested option lines as HTML, one "<br>" line per option with tabs for depth,
		// recursing into each option's own options.
		StringBuilder options = new StringBuilder();
		String itemPriceTotal = "";
		String offerAppliedText = "";
		for (int i = 0; i < subItemOptions.size(); i++) {
			OrderSubItem obj = subItemOptions.get(i);
			itemPriceTotal = "";
			offerAppliedText = "";
			double priceTotal = 0;
			// Same price rule as the top-level rows: the pre-discount subtotal when positive,
			// otherwise the unit price divided by 1000.
			if(obj.getItemTotal() != null && obj.getItemTotal().getDisplayPreDiscountSubtotal() > 0)
			{
				priceTotal = obj.getItemTotal().getDisplayPreDiscountSubtotal();
			}
			else
			{
				priceTotal = obj.getUnitPrice()/1000d;
			}

			if (priceTotal > 0.0) {
				itemPriceTotal = " (+"
						+ CommonUtils.getLocale("#0.00").format(
						priceTotal) + ")";
			}

			if(obj.getItemDiscounts() != null && !obj.getItemDiscounts().isEmpty()){
				OrderDiscount discountObj = obj.getItemDiscounts().get(0);
				int discountValue = discountObj.getAppliedDiscount();

				double appliedOfferAmount = discountValue/1000d;
				String format = CommonUtils.getLocale("#0.00").format(appliedOfferAmount);
				offerAppliedText = getString(
						R.string.order_summery_item_options_discount_text)
						+ " (-" + format + ")";

			}
			// Depth sets the indent: one tab at depth 0 up to five tabs, and every depth of 4 or
			// more uses five.
			if(optionsTitleCounter == 0)
			{
				options.append("<br>\t ")
				.append(getString(R.string.order_summery_option_item_prfix_symbol))
				.append(" ")
				.append(obj.getDisplayInfoTitle())
				.append(itemPriceTotal)
				.append(getSubOptionOfferText(offerAppliedText));
			}else if (optionsTitleCounter == 1)
			{
				options.append("<br>\t\t ")
						.append(getString(R.string.order_summery_option_item_prfix_symbol))
						.append(" ")
						.append(obj.getDisplayInfoTitle())
						.append(itemPriceTotal)
						.append(getSubOptionOfferText(offerAppliedText));
			}else if (optionsTitleCounter == 2)
			{
				options.append("<br>\t\t\t ")
					.append(getString(R.string.order_summery_option_item_prfix_symbol))
					.append(" ")
					.append(obj.getDisplayInfoTitle())
					.append(itemPriceTotal)
						.append(getSubOptionOfferText(offerAppliedText));
			}else if (optionsTitleCounter == 3)
			{
				options.append("<br>\t\t\t\t ")
						.append(getString(R.string.order_summery_option_item_prfix_symbol))
						.append(" ")
						.append(obj.getDisplayInfoTitle())
						.append(itemPriceTotal)
						.append(getSubOptionOfferText(offerAppliedText));
			}else {
				options.append("<br>\t\t\t\t\t ")
						.append(getString(R.string.order_summery_option_item_prfix_symbol))
						.append(" ")
						.append(obj.getDisplayInfoTitle())
						.append(itemPriceTotal)
						.append(getSubOptionOfferText(offerAppliedText));
			}
			// The depth is raised before recursing, so a child option's line and its offer text
			// get one more level of indent than its parent.
			if (obj.getOptions() != null && !obj.getOptions().isEmpty()) {
				int depth = optionsTitleCounter;
				optionsTitleCounter++;
				options.append(getAllSubItemOptionsText(obj.getOptions()));
				optionsTitleCounter = depth;
			}
		}
		// Resetting here means every finished call, nested or top level, leaves the shared depth
		// at 0.
		optionsTitleCounter = 0;
		return options.toString();
	}

	/**
	 * format sub-option offer text
	 */
	private String getSubOptionOfferText(String offerText){
		// if offer text is empty
		if(offerText.isEmpty()){
			return offerText;
		}
		//format offer text based on option level
		if(optionsTitleCounter == 0)
		{
			// The offer goes on a new line, indented with one em space per depth level plus one,
			// capped at five, and colored from a resource; at depth 1 it gets two em spaces.
			offerText = "<Br>&emsp;<font color="+getResources().getColor(R.color.applied_offer_color) +">- "+offerText+"</font>";
		}
		else if(optionsTitleCounter == 1)
		{
			offerText = "<Br>&emsp;&emsp;<font color="+getResources().getColor(R.color.applied_offer_color) +">- "+offerText+"</font>";
		}
		else if(optionsTitleCounter == 2)
		{
			offerText = "<Br>&emsp;&emsp;&emsp;<font color="+getResources().getColor(R.color.applied_offer_color) +">- "+offerText+"</font>";
		}
		else if(optionsTitleCounter == 3)
		{
			offerText = "<Br>&emsp;&emsp;&emsp;&emsp;<font color="+getResources().getColor(R.color.applied_offer_color) +">- "+offerText+"</font>";
		}
		else
		{
			offerText = "<Br>&emsp;&emsp;&emsp;&emsp;&emsp;<font color="+getResources().getColor(R.color.applied_offer_color) +">- "+offerText+"</font>";
		}
		return offerText;
	}

	/**
	 * This method is used to add order item.
	 */
	private void addOrderItem() {
		// With no connection a no-internet dialog is shown; its retry button refetches the catalog
		// and does not resend the add.
		if (CommonUtils.isConnectionAvailable(GroupListingActivity.this)) {
			// When the service is not bound yet it is bound here, and
			// addOrderItemServiceConnection calls this method again once the binder arrives.
			if (addOrderItemService != null) {
				try {
					// The listener is set on every call, so the result always comes back to this
					// screen's listener.
					addOrderItemService
							.setAddOrderItemListener(addOrderItemListener);
					String orderId = OrderManager.getOrderManagerInstance()
							.getOrderID();
					AddOrderItemRequest addOrderItemRequest = new AddOrderItemRequest();
					addOrderItemRequest
							.setItemType(com.ce.sdk.domain.order.ItemType.ITEM);
					addOrderItemRequest.setGroupId(groupItemToAdd.getGroupId());
					addOrderItemRequest.setQuantity(quantity);
					addOrderItemRequest.setItemId(itemToAdd.getItemId());
					addOrderItemRequest.setOrderItemId(itemToAdd.getOrderItemId());
					addOrderItemRequest.setSku(itemToAdd.getSku());
					addOrderItemRequest.setUpc(itemToAdd.getUpc());
					addOrderItemRequest.setCatalogId(itemToAdd.getCatalogId());
					addOrderItemRequest.setBrandId(itemToAdd.getBrandId());

					// Options are turned into request items, then any whose item id is on the
					// cached out-of-stock list is removed before sending.
					if (itemToAddOptionsGroups.size() > 0) {
						List<AddOrderItem> orderItems = AddItemOptionUtil
								.addOrderItemsOptions(itemToAddOptionsGroups, false);
						List<AddOrderItem> outOfStockItems = new ArrayList<>();
						for (AddOrderItem addOrderItem : orderItems) {
							if (isOptionOutOfStock(addOrderItem.getItemId())) {
								outOfStockItems.add(addOrderItem);
							}
						}
						if (!outOfStockItems.isEmpty()) {
							for (AddOrderItem addOrderItem : outOfStockItems) {
								orderItems.remove(addOrderItem);
							}
						}
						addOrderItemRequest.setOptions(orderItems);
					}
					// Every add request carries a recommendation status attribute looked up for
					// the item id.
					Map<String, String> additionalAttributes = new HashMap<String, String>(0);
					String recommendationStatus = CommonUtils.getRecommendationStatus(itemToAdd.getItemId());
					additionalAttributes.put("recommendation_status", recommendationStatus);
					addOrderItemRequest.setAdditionalAttributes(additionalAttributes);
					addOrderItemService.addOrderItem(orderId, addOrderItemRequest);
					// The progress dialog opens after the request is sent and is closed by either
					// callback of the add listener.
					showProgressDialog(getString(R.string.prog_title_add_item));
				} catch (IncentivioException e) {
					Log.v(TAG, "[addOrderItem]Exception Occurred:"
							+ e.getErrorMessage());
					e.printStackTrace();
					CommonUtils.displayAlertDialog(getSupportFragmentManager(),
							customAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR,
							e.getErrorDescription(GroupListingActivity.this));
				}
			} else {
				Log.v(TAG, "[addOrderItem]Binding Service");
				bindService(new Intent(GroupListingActivity.this,
								AddOrderItemService.class),
						addOrderItemServiceConnection, BIND_AUTO_CREATE);
			}
		} else {
			CommonUtils.displayAlertDialog(getSupportFragmentManager(),
					customAlertDialogListener,
					CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	/**
	 * Opens the order item screen for a direct-add item that needs choices, always as an ordering
	 * screen, with the quantity and the group's option groups; the result arrives under
	 * ADD_ITEM_REQ_CODE.
	 */
	private void openItemDetailActivity(GroupResponse group, Item selectedItem, int orderItemQuantity) {
		Intent intent = new Intent(GroupListingActivity.this,
				OrderItemDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean(
				"intent_extra_store_has_order_capability", true);
		bundle.putInt("intent_extra_order_item_quantity", orderItemQuantity);

		bundle.putString(
				"intent_extra_store_selected_group_id",
				group.getGroupId());
		bundle.putString(
				"intent_extra_store_selected_item_id",
				selectedItem.getItemId());
		ArrayList<SubGroup> options = new ArrayList<>();
		if(group.getOptionGroups() != null && !group.getOptionGroups().isEmpty()) {
			options.addAll(group.getOptionGroups());
		}
		if (options.size() > 0) {
			bundle.putParcelableArrayList(
					"intent_extra_store_selected_group_item_options",
					options);
		}
		// The selected item is stored in the order manager before launch, as in the tap path, so
		// the detail screen can read it.
		OrderManager.getOrderManagerInstance().setSelectedItem(selectedItem);
		intent.putExtras(bundle);
		startActivityForResult(intent, ADD_ITEM_REQ_CODE);
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
			SegmentEvents.getInstance().callProductView(getApplicationContext(), group, selectedItem);
		}
	}



	/**
	 * This method is used to display the catalog response on to the screen. If the
	 * catalog response has only one catalog, then if it has group(s) displays
	 * it on the group listing screen else list the item(s) under the group on to
	 * the screen. If there are more than one catalog response, then displays the
	 * catalog list on the group grid view. In case of an empty group, shows the
	 * alert dialog displaying appropriate error message to the user.
	 */
	private void catalogGroupUICreator() {
		// processCatalogResponse first draws the lowest-ranked catalog's groups; the branches
		// below then redraw for the single-catalog or multi-catalog case.
		if (catalogResponseList != null && catalogResponseList.length > 0) {
			processCatalogResponse(catalogResponseList);
			if (catalogResponseList.length == 1 && catalogResponseList[0] != null) {
				OrderManager.getOrderManagerInstance().setCatalogId(
						catalogResponseList[0].getCatalogId());
				isOnlyOneCatalog = true;
				List<GroupResponse> responseList = filterMainGroups(CommonUtils
						.getFilteredGroupList(catalogResponseList[0]));
				List<GroupResponse> subGroups;
				boolean hasSubGroupsOnly = false;
				// With several groups, if none of them has direct items and each has sub-groups,
				// the sub-groups of all groups are merged into one grid; any group with items, or
				// an empty group, keeps the groups as they are.
				if (responseList.size() > 1) {
					showGroups = true;
					subGroups = new ArrayList<>();
					for (int i = 0; i < responseList.size(); i++) {
						GroupResponse group = responseList.get(i);
						// Example: groups A and B with no items and 2 and 1 sub-groups give a grid
						// of 3 sub-groups; if B had an item the loop would stop and A and B would
						// be shown.
						if (group.getItems().size() >= 1) {
							hasSubGroupsOnly = false;
							break;
						} else {
							if (group.getSubGroups().size() > 0) {
								subGroups.addAll(group.getSubGroups());
								hasSubGroupsOnly = true;
							} else {
								hasSubGroupsOnly = false;
								break;
							}
						}
					}
					if (hasSubGroupsOnly) {
						setGroupGridView(filterMainGroups(subGroups));
					} else {
						setGroupGridView(responseList);
					}
				} else if (!responseList.isEmpty()) {
					// With one group: direct items open the group items screen; otherwise more
					// than one sub-group shows those sub-groups as chips, and a single sub-group
					// also opens the group items screen; reorders do neither.
					showGroups = false;
					if(!isReorder){
						if (responseList.get(0).getItems().size() > 0) {
							loadGroupItemsScreen();
						} else {
							if (responseList.get(0).getSubGroups().size() > 1) {
								showGroups = true;
								setGroupGridView(filterSubGroups(responseList));
							} else {
								loadGroupItemsScreen();
							}
						}
					}

				}
			} else if (catalogResponseList.length > 1) {
				isOnlyOneCatalog = false;

				// With several catalogs in catalog mode the catalog grid is shown; in groups mode
				// the fetched catalog matching the selected id replaces the stored one and goes
				// through the same group logic as the single-catalog case.
				if(menuGridMode == MenuGridMode.MODE_CATALOGS){
					setCatalogGridView(catalogResponseList);
				}else{
					for(CatalogResponse catalog : catalogResponseList){
						if(catalog.getCatalogId().equals(selectedCatalogResponse.getCatalogId())){
							selectedCatalogResponse = catalog;
							OrderManager.getOrderManagerInstance().setCatalogId(
									selectedCatalogResponse.getCatalogId());
							List<GroupResponse> responseList = filterMainGroups(CommonUtils
									.getFilteredGroupList(selectedCatalogResponse));
							List<GroupResponse> subGroups;
							boolean hasSubGroupsOnly = false;
							if (responseList.size() > 1) {
								showGroups = true;
								subGroups = new ArrayList<>();
								for (int i = 0; i < responseList.size(); i++) {
									GroupResponse group = responseList.get(i);
									if (group.getItems().size() >= 1) {
										hasSubGroupsOnly = false;
										break;
									} else {
										if (group.getSubGroups().size() > 0) {
											subGroups.addAll(group.getSubGroups());
											hasSubGroupsOnly = true;
										} else {
											hasSubGroupsOnly = false;
											break;
										}
									}
								}
								if (hasSubGroupsOnly) {
									setGroupGridView(filterMainGroups(subGroups));
								} else {
									setGroupGridView(responseList);
								}
							} else {
								showGroups = false;
								if(!isReorder){
									if (responseList.get(0).getItems().size() > 0) {
										loadGroupItemsScreen();
									} else {
										if (responseList.get(0).getSubGroups().size() > 1) {
											showGroups = true;
											setGroupGridView(filterSubGroups(responseList));
										} else {
											loadGroupItemsScreen();
										}
									}
								}

							}
						}
					}
				}

			}
		} else {
			// An empty or missing response shows a not-available dialog; OK runs the back logic,
			// which may close the screen.
			Log.v(TAG, "Received empty response.");
			CommonUtils
					.displayAlertDialog(
							getSupportFragmentManager(),
							new CustomAlertDialog.CustomAlertDialogListener() {
								@Override
								public void onCustomAlertDialogClicked(
										CustomAlertDialog.ButtonEvent event,
										CustomAlertDialogType type) {
									if (event.equals(ButtonEvent.OK)) {
										onBackPressed();
									}
								}
							},
							CustomAlertDialogType.CUSTOM_ERROR,
							getResources()
									.getString(
											R.string.product_catalog_not_available_message),
							false);
		}
	}

	private void processCatalogResponse(CatalogResponse[] catalogs) {
		// Picks the catalog with the lowest display rank, keeping the earliest on ties; ranks 3,
		// 1, 1 select the second catalog. An empty array does nothing.
		if (catalogs.length > 0) {
			int lowestDisplayRank = catalogs[0].getDisplayRank();
			CatalogResponse lowestDisplayRankCatalog = catalogs[0];
			for (CatalogResponse catalog : catalogs) {
				if (catalog.getDisplayRank() < lowestDisplayRank) {
					lowestDisplayRank = catalog.getDisplayRank();
					lowestDisplayRankCatalog = catalog;
				}
			}
			List<GroupResponse> catalogGroups = filterMainGroups(CommonUtils
					.getFilteredGroupList(lowestDisplayRankCatalog));
			// Group chips are shown only when the chosen catalog has more than one non-empty
			// group.
			if (catalogGroups.size() > 1) {
				showGroups = true;
			} else {
				showGroups = false;
			}
			setGroupGridView(catalogGroups);
		}

	}

	private List<GroupResponse> filterMainGroups(List<GroupResponse> responseList) {
		// Keeps the groups that have sub-groups or items, in their original order; a new list is
		// returned and the input is left as it was.
		List<GroupResponse> filteredGroup = new ArrayList<>();
		for (int i = 0; i < responseList.size(); i++) {
			GroupResponse group = responseList.get(i);
			if (group.getSubGroups().size() > 0 || group.getItems().size() > 0) {
				filteredGroup.add(group);
			}
		}
		return filteredGroup;
	}

	/**
	 * This method used to filter only the sub groups having either sub groups
	 * and/or item(s).
	 *
	 * @return List of {@link GroupResponse}
	 */
	private List<GroupResponse> filterSubGroups(List<GroupResponse> responseList) {
		// Looks only at the first group's sub-groups and keeps those with sub-groups or items.
		List<GroupResponse> filteredGroup = new ArrayList<>();
		for (int i = 0; i < responseList.get(0).getSubGroups().size(); i++) {
			GroupResponse group = responseList.get(0).getSubGroups().get(i);
			if (group.getSubGroups().size() > 0 || group.getItems().size() > 0) {
				filteredGroup.add(group);
			}
		}
		return filteredGroup;
	}

	/**
	 * This method is called when there is only on group and no other sub
	 * group(s), and opens the group items screen for the first group.
	 */
	private void loadGroupItemsScreen() {
		// The list is hidden and the group to open is taken from position 0 of the chip adapter,
		// which setGroupGridView has just filled, before the group items screen starts.
		groupItemsListRecycleView.setVisibility(View.GONE);
		GroupResponse group = (GroupResponse) groupRecycleViewAdaptor.getItem(0);
		Intent intent = new Intent(GroupListingActivity.this,
				GroupItemsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean(
				"intent_extra_store_has_order_capability",
				isStoreHasOrderCapability);
		if (group != null) {
			bundle.putString("intent_extra_store_group_id",
					group.getGroupId());
			if (group.getOptionGroups() != null
					&& group.getOptionGroups().size() > 0) {
				bundle.putParcelableArrayList(
						"intent_extra_store_selected_group_item_options",
						(ArrayList<? extends Parcelable>) group
								.getOptionGroups());
			}
		}
		bundle.putParcelable("location.store", selectedStore);
		intent.putExtras(bundle);
		// The application's catalog id is taken from the first fetched catalog, so this path
		// relies on catalogResponseList being set.
		IncentivioAplication.getIncentivioAplicationInstance()
				.setSelectedCatalogId(catalogResponseList[0].getCatalogId());
		startActivity(intent);
	}

	/**
	 * This method is used to get the out of stock item list.
	 */
	private void getOutOfStockItemList() {
		// The cached out-of-stock list is cleared first, so items are never marked from an earlier
		// store's list while the new lookup runs.
		IncentivioAplication.getIncentivioAplicationInstance()
				.setOutOfStockResponse(null);
		// The lookup runs only with a connection and a non-empty store id; otherwise the chain
		// goes straight to the catalog fetch.
		if (CommonUtils.isConnectionAvailable(GroupListingActivity.this)
				&& selectedStore != null && selectedStore.getStoreId() != null
				&& !selectedStore.getStoreId().isEmpty()) {
			if (outOfStockService != null) {
				try {
					swipeRefreshLayout.setRefreshing(true);
					outOfStockService.getOutOfStockItems(selectedStore
							.getStoreId());
				} catch (IncentivioException incentivioException) {
					// A failure to send the lookup does not stop the screen; the catalog is
					// fetched without out-of-stock data.
					getCatalogResponse();
				}
			} else {
				// Binding leads to outOfStockConnection, which installs the listener and calls
				// this method again to send the request.
				bindService(new Intent(GroupListingActivity.this,
								OutOfStockService.class), outOfStockConnection,
						BIND_AUTO_CREATE);
			}
		} else {
			getCatalogResponse();
		}

	}

	/**
	 * This method is used to get the catalog response.
	 */
	private void getCatalogResponse() {
		if (CommonUtils.isConnectionAvailable(GroupListingActivity.this)) {
			if (catalogRetrievalService != null) {
				// The listener is attached on every call so results always reach this screen's
				// listener.
				catalogRetrievalService
						.setCatalogRetrievalListener(catalogRetrievalListener);
				try {
					// With a store the brand chooses cached or live catalogs for that store;
					// without a store the general catalog call is used.
					if(selectedStore != null){
						if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationUseCachedCatalogServices()){
							catalogRetrievalService.getCacheCatalogs(selectedStore.getStoreId());
						}else {
							catalogRetrievalService.getCatalog(selectedStore
									.getStoreId());

						}
					} else {
						catalogRetrievalService.getCatalog();
					}
					// The refresh indicator is turned on only after the request was issued; both
					// listener callbacks turn it off.
					swipeRefreshLayout.setRefreshing(true);
				} catch (IncentivioException incentivioException) {
					Log.v(TAG, "Exception Occurred:"
							+ incentivioException.getErrorMessage());
					incentivioException.printStackTrace();
					swipeRefreshLayout.setRefreshing(false);
					CommonUtils.displayAlertDialog(getSupportFragmentManager(),
							customAlertDialogListener,
							CustomAlertDialogType.GENERIC_ERROR, null);
				}
			} else {
				// Binding leads to catalogRetrievalServiceConnection, which calls this method
				// again once the service is available.
				bindService(new Intent(getApplicationContext(),
								CatalogRetrievalService.class),
						catalogRetrievalServiceConnection, BIND_AUTO_CREATE);
			}
		} else {
			CommonUtils
					.displayAlertDialog(getSupportFragmentManager(),
							customAlertDialogListener,
							CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialogType type) {
			// Custom error dialogs are ignored here; only RETRY does work, refetching the catalog.
			if (!type
					.equals(CustomAlertDialogType.CUSTOM_ERROR)) {
				switch (event) {
					case CANCEL:
						break;
					case RETRY:
						Log.v(TAG, "Custom Alert Dialog retry clicked.");
						getCatalogResponse();
						break;
					case OK:
						break;
					case DISMISS:
						Log.v(TAG, "Custom Alert Dialog dismissed.");
						break;
				}
			}

		}
	};

	private final OnRefreshListener onRefreshListener  = () -> {
        Log.v(TAG, "[SwipeRefreshLayout.OnRefreshListener] Refreshing.");

        /*
        On refresh always get the latest data from server, so making goToSubGroup as false, so it wont show subgroup items
         */
        goToSubGroup=false;
        // A pull-to-refresh refetches catalogs but not the out-of-stock list, so it keeps whatever
        // out-of-stock data is cached.
        getCatalogResponse();
	};

	private final CatalogRetrievalListener catalogRetrievalListener = new CatalogRetrievalListener() {
		@Override
		public void onSuccess(CatalogResponse[] catalogResponse) {
			// All fetched catalogs are stored in the application before any brand filtering, so
			// other screens see the full set.
			IncentivioAplication.getIncentivioAplicationInstance().setAllCatalogs(catalogResponse);
			// When the brand hides some catalogs, the helper's filtered list is narrowed again to
			// catalogs whose groups have something to show, and the result is copied into an
			// array.
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isHideBeersCatalogInOrderingFlow()) {
				List<CatalogResponse> filteredList = CommonUtils.getFilteredCatalogList(catalogResponse);
				List<CatalogResponse> catalogList = new ArrayList<>();
				for (int i = 0; i < filteredList.size(); i++) {
					List<GroupResponse> groups = CommonUtils.getFilteredGroupList(filteredList.get(i));
					if (hasItemsToShowInMenu(groups)) {
						catalogList.add(filteredList.get(i));
					}
				}
				filteredList.clear();
				CatalogResponse[] catalogArr = new CatalogResponse[catalogList.size()];
				for (int i = 0; i < catalogList.size(); i++) {
					catalogArr[i] = catalogList.get(i);
				}
				catalogResponseList = catalogArr;
			}else{
				catalogResponseList = catalogResponse;
			}
			// The indicator is turned off before the UI is rebuilt from catalogResponseList.
			swipeRefreshLayout.setRefreshing(false);
			catalogGroupUICreator();
		}

		@Override
		public void onError(IncentivioException incentivioException) {
			swipeRefreshLayout.setRefreshing(false);
			Log.v(TAG,
					"Exception Occurred:"
							+ incentivioException.getErrorMessage());
			// A failed fetch shows the generic error dialog; its retry button goes through
			// customAlertDialogListener and refetches.
			CommonUtils.displayAlertDialog(getSupportFragmentManager(),
					customAlertDialogListener,
					CustomAlertDialogType.GENERIC_ERROR, null);
		}
	};

	private final ServiceConnection catalogRetrievalServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The service runs in this process, so the binder is a local binder that hands back
			// the service object directly.
			LocalBinder binder = (LocalBinder) service;
			catalogRetrievalService = (CatalogRetrievalService) binder
					.getService();
			if (catalogRetrievalService != null) {
				// With the service in hand the fetch method is called again and this time takes
				// the request path.
				getCatalogResponse();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			catalogRetrievalService = null;
		}
	};

	private final ServiceConnection outOfStockConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			LocalBinder binder = (LocalBinder) service;
			outOfStockService = (OutOfStockService) binder.getService();
			if (outOfStockService != null) {
				// Success stores the out-of-stock list in the application before the catalog
				// fetch, so getGroupItems can mark items; an error still goes on to the catalog.
				outOfStockService.setOutOfStockListener(new OutOfStockListener() {
					@Override
					public void onOutOfStockSuccess(
							OutOfStockResponse outOfStockResponse) {
						IncentivioAplication.getIncentivioAplicationInstance()
								.setOutOfStockResponse(outOfStockResponse);
						getCatalogResponse();
					}

					@Override
					public void onOutOfStockError(
							IncentivioException incentivioException) {
						getCatalogResponse();
					}
				});
			}
			// Calling back into the lookup sends the request now that the service is bound.
			getOutOfStockItemList();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			outOfStockService = null;
			// Losing the service clears it and still fetches the catalog, so the screen is filled
			// without out-of-stock data.
			getCatalogResponse();
		}
	};



	private final AddOrderItemListener addOrderItemListener = new AddOrderItemListener() {
		@Override
		public void onOrderItemAddSuccess(AddOrderItemResponse response) {
			// The progress dialog opened by addOrderItem is closed before any result handling.
			stopProgressDialog();
			Log.d(TAG, "Received Response:" + response);
			if (response != null) {
				// The order manager takes the returned lines, totals and count details, so the
				// checkout bar and checkout title read the new state.
				OrderManager.getOrderManagerInstance().setOrderItems(
						response.getOrderItems());
				OrderManager.getOrderManagerInstance().setOrderTotal(
						response.getOrderTotal());
				OrderManager.getOrderManagerInstance().setItemsCountDetails(response.getItemsCountDetails());

				/**if BrandProperties showAddItemSuccessPopup is true then open
				 * go to getSelectedItemSuccessPopup() function
				 */
				if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAddItemSuccessPopupRequired()){

					getSelectedItemSuccessPopup(response.getOrderItems());
				}
				// After a successful add the checkout bar is shown and refreshed even if it was
				// hidden for an empty cart.
				if (customCheckoutLayout != null) {
					customCheckoutLayout.setVisibility(View.VISIBLE);
					customCheckoutLayout.updateLayout();
				}

				if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
					// The event value is the item price divided by 1000, rounded through
					// two-decimal formatting; a price of 4500 logs 4.5, and a price of 0 logs 0.
					double value = 0.00 ;
					if(itemToAdd.getPrice() > 0){
						double result = itemToAdd.getPrice()/1000d;
						String format = CommonUtils.getLocale("#0.00").format(result);
						value = Double.parseDouble(format);
					}

					String groupName = "";
					if (response.getOrderItems() != null && !response.getOrderItems().isEmpty()) {
						for (int i = 0; i < response.getOrderItems().size(); i++) {
							if (itemToAdd.getItemId().equalsIgnoreCase(response.getOrderItems().get(i).getItemId())) {
								if (response.getOrderItems().get(i).getGroup() != null) {
									groupName = response.getOrderItems().get(i).getGroup().getGroupName();
									break;
								}
							}
						}
					}
					// Group names are cut to the part after the last " - "; "Lunch - Sandwiches"
					// becomes "Sandwiches", and a name with no " - " stays whole.
					if (!groupName.isEmpty() && groupName.contains("-")) {
						String[] arrOfStr = groupName.split(" - ");
						groupName = arrOfStr[arrOfStr.length - 1];
					}

					// The add-to-cart analytics event carries the value, the order id, the
					// currency, the group name and the quantity.
					FacebookEventManager.getInstance().logAddToCart(GroupListingActivity.this, value, OrderManager.getOrderManagerInstance().getOrderID(),
							"USD", groupName, quantity);
				}

				if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
					SegmentEvents.getInstance().callProductAdd(getApplicationContext(), itemToAdd.getItemId(), response);
				}

			} else {
				Log.v(TAG, "No Response received.");
				CommonUtils.displayAlertDialog(getSupportFragmentManager(),
						customAlertDialogListener,
						CustomAlertDialogType.GENERIC_ERROR, null);
			}

		}

		@Override
		public void onOrderItemAddError(IncentivioException incentivioException) {
			stopProgressDialog();

			Log.d(TAG, "Error occurred while retrieving order: "
					+ incentivioException.getErrorMessage());

			// Add errors show a custom error dialog with the exception's own description; the
			// dialog listener ignores that type.
			CommonUtils.displayAlertDialog(getSupportFragmentManager(),
					customAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR,
					incentivioException.getErrorDescription(GroupListingActivity.this));
		}
	};

	private final ServiceConnection addOrderItemServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			LocalBinder binder = (LocalBinder) service;
			// Once bound, the listener is installed and addOrderItem runs again to send the
			// pending request built from the stored item fields.
			addOrderItemService = (AddOrderItemService) binder.getService();
			if (addOrderItemService != null) {
				addOrderItemService.setAddOrderItemListener(addOrderItemListener);
				addOrderItem();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			addOrderItemService = null;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from any child screen refreshes the time, store name and checkout bar,
		// because those screens can change the order.
		if (isStoreHasOrderCapability) {
			updateOrderPickupTime();
			updateStoreName();
			if (customCheckoutLayout != null) {
				if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0) {
					customCheckoutLayout.setVisibility(View.VISIBLE);
				} else {
					customCheckoutLayout.setVisibility(View.GONE);
				}
				customCheckoutLayout.updateLayout();
			}
		} else {
			orderDetailsContainerLayout.setVisibility(View.GONE);
			customCheckoutLayout.setVisibility(View.GONE);
		}

		// One catalog with groups hidden means this screen only led into the group items screen;
		// returning here runs the back logic straight away.
		if(isOnlyOneCatalog && !showGroups){
			onBackPressed();
		}

	}

	@Override
	protected void onDestroy() {
		// Each unbind has its own try block because unbinding a connection that was never bound
		// throws, and one failure must not stop the others.
		try {
			unbindService(catalogRetrievalServiceConnection);
		} catch (Exception exception) {
			Log.v(TAG, "Exception Occurred:" + exception.getMessage());
			exception.printStackTrace();
		}

		try {
			unbindService(outOfStockConnection);
		} catch (Exception exception) {
			Log.v(TAG, "Exception Occurred:" + exception.getMessage());
			exception.printStackTrace();
		}
		try {
			unbindService(addOrderItemServiceConnection);
		} catch (Exception exception) {
			Log.v(TAG, "Exception Occurred:" + exception.getMessage());
			exception.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void startActivity(Intent intent) {
		// Every activity started from here, including those started through
		// startActivityForResult, uses the upward transition.
		super.startActivity(intent);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	@Override
	public void finish() {
		// All exits, including those from the dialogs, use the back transition.
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new order method resets tip percentage and amount to 0 and refetches the catalog, then
		// redraws the time and order-type labels.
		if (requestCode == CHANGE_ORDER_TIME_REQ_CODE) {
			if (resultCode == RESULT_OK) {
				OrderManager.getOrderManagerInstance().setTipPercentage(
						0);
				OrderManager.getOrderManagerInstance().setTipAmount(0);
				getCatalogResponse();

				// Easy orders with a FIXED or TODAY date show the requested fulfil time string;
				// otherwise delivery and pickup orders show their own time and the order-type
				// label from the app config.
				if (OrderManager.getOrderManagerInstance().isEasyOrder()
						&& OrderManager.getOrderManagerInstance()
						.getPresetOrderConfig() != null
						&& (OrderManager.getOrderManagerInstance()
						.getPresetOrderConfig().getDateSelectionMode()
						.equals("FIXED") || OrderManager
						.getOrderManagerInstance().getPresetOrderConfig()
						.getDateSelectionMode().equals("TODAY"))) {

					if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextLowerCaseEnabled())
					{
						// if app is configured in lower case
						if (OrderManager.getOrderManagerInstance()
								.getRequestedFulFillTime() != null) {
							String itemDisplayTitle = OrderManager
									.getOrderManagerInstance()
									.getRequestedFulFillTime();
							Calendar selectedTime = getDate(itemDisplayTitle);
							if (selectedTime != null) {
								String pickUpTimeStr =getDateHeaderTitle(selectedTime);
								lblPickUpTime.setText(pickUpTimeStr.toLowerCase());
							} else {
								setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
							}
						} else {
							setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
						}
					}
					else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextUpperCaseEnabled())
					{
						// if app is configured in upper case
						if (OrderManager.getOrderManagerInstance()
								.getRequestedFulFillTime() != null) {
							String itemDisplayTitle = OrderManager
									.getOrderManagerInstance()
									.getRequestedFulFillTime();
							Calendar selectedTime = getDate(itemDisplayTitle);
							if (selectedTime != null) {
								String pickUpTimeStr =getDateHeaderTitle(selectedTime);
								lblPickUpTime.setText(pickUpTimeStr.toUpperCase());
							} else {
								setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
							}
						} else {
							setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
						}
					}
					else {
						/*
						 * get pick up time from OrderManager if app is configured in
						 * Camel case "am/pm" will in uppercase
						 */
						if (OrderManager.getOrderManagerInstance()
								.getRequestedFulFillTime() != null) {
							String itemDisplayTitle = OrderManager
									.getOrderManagerInstance()
									.getRequestedFulFillTime();
							Calendar selectedTime = getDate(itemDisplayTitle);
							if (selectedTime != null) {
								if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {
									String convertedTimeInCamelCase = CommonUtils
											.convertToCamelCase(TimePickerFragment
													.getItemDisplayTitle(selectedTime, this))
											.replace("Am","AM").replace("Pm","PM"); //am/pm will in uppercase
									lblPickUpTime.setText(convertedTimeInCamelCase); //set text to pickup time field
								} else //am/pm will in lowercase
								{
									String convertedTimeInCamelCase = CommonUtils
											.convertToCamelCase(getDateHeaderTitle(selectedTime));
									lblPickUpTime.setText(convertedTimeInCamelCase); //set text to pickup time field
								}
							} else {
								setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
							}
						} else {
							setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
						}
					}
				} else if (OrderManager.getOrderManagerInstance()
						.getOrderType() == OrderType.ORDER_TYPE_DELIVERY) {
					AppConfigResponse config = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

					if (config != null) {
						// delivery label text from the app config, in the configured language
						if (config.getOrderTypeLabels() != null && config.getOrderTypeLabels().getDelivery() != null
								&& !config.getOrderTypeLabels().getDelivery().isEmpty()) {

							// The label is looked up by the app's language code; a missing or
							// empty entry leaves the label text as it was.
							String labelText = config.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
							if (labelText != null && !labelText.isEmpty()) {
								if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedDeliveryTextUpperCaseEnabled()) {
									SpannableString content = new SpannableString(labelText.toUpperCase());
									content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
									lblPickUp.setText(content);
								} else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedDeliveryTextLowerCaseEnabled()) {
									SpannableString content = new SpannableString(labelText.toLowerCase());
									content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
									lblPickUp.setText(content);
								}else
								{			SpannableString content = new SpannableString(StringUtils.capitalize(labelText));
									content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
									lblPickUp.setText(content);
								}
							}
						}
					} else {
						lblPickUp
								.setText(R.string.order_details_container_delivery_up_label_text);
					}
					if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextLowerCaseEnabled())
					{
						// if app is configured in lower case
						if (OrderManager.getOrderManagerInstance()
								.getDeliveryTime() != null) {
							String pickUpTimeStr =getDateHeaderTitle(OrderManager.getOrderManagerInstance()
									.getDeliveryTime());
							lblPickUpTime.setText(pickUpTimeStr.toLowerCase());
						} else {
							setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
						
						}
					}
					else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextUpperCaseEnabled())
					{
						// if app is configured in upper case
						if (OrderManager.getOrderManagerInstance()
								.getDeliveryTime() != null) {
							String pickUpTimeStr =getDateHeaderTitle(OrderManager.getOrderManagerInstance()
									.getDeliveryTime());
							lblPickUpTime.setText(pickUpTimeStr.toUpperCase());
						} else {

							setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
						}
					}
					else {
						/*
						 * get delivery time from OrderManager if app is configured in
						 * Camel case "am/pm" will in uppercase
						 */
						if (OrderManager.getOrderManagerInstance()
								.getDeliveryTime() != null) {
							if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {

								String convertedTimeInCamelCase = CommonUtils
										.convertToCamelCase(
												getDateHeaderTitle(OrderManager.getOrderManagerInstance()
														.getDeliveryTime()))
										.replace("Am","AM").replace("Pm","PM"); //am/pm will in uppercase
								lblPickUpTime.setText(convertedTimeInCamelCase); //set text to pickup time field
							} else //am/pm will in lowercase
							{
								String convertedTimeInCamelCase = CommonUtils
										.convertToCamelCase(
												getDateHeaderTitle(OrderManager.getOrderManagerInstance()
														.getDeliveryTime()));
								lblPickUpTime.setText(convertedTimeInCamelCase); //set text to pickup time field
							}
						} else {
							setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
						}
					}
				} else if (OrderManager.getOrderManagerInstance()
						.getOrderType() == OrderType.ORDER_TYPE_PICK_UP) {
					AppConfigResponse config = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

					if (config != null) {
						// pickup label text from the app config, in the configured language
						if (config.getOrderTypeLabels() != null && config.getOrderTypeLabels().getPickup() != null
								&& !config.getOrderTypeLabels().getPickup().isEmpty()) {

							String labelText = config.getOrderTypeLabels().getPickup().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
							if (labelText != null && !labelText.isEmpty()) {
								if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedPickUpTextUpperCaseEnabled()) {
									SpannableString content = new SpannableString(labelText.toUpperCase());
									content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
									lblPickUp.setText(content);
								} else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedPickUpTextLowerCaseEnabled()) {

									SpannableString content = new SpannableString(labelText.toLowerCase());
									content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
									lblPickUp.setText(content);
								}else
								{
									SpannableString content = new SpannableString(StringUtils.capitalize(labelText));
									content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
									lblPickUp.setText(content);
								}
							}
						}

					} else {
						lblPickUp
								.setText(R.string.order_details_container_pick_up_label_text);
					}
					if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextLowerCaseEnabled())
					{
						// if app is configured in lower case
						if (OrderManager.getOrderManagerInstance()
								.getPickupTime() != null) {
							String pickUpTimeStr =getDateHeaderTitle(OrderManager.getOrderManagerInstance()
									.getPickupTime());
							lblPickUpTime.setText(pickUpTimeStr.toLowerCase());
						} else {
							setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
						}
					}
					else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextUpperCaseEnabled())
					{
						// if app is configured in upper case
						if (OrderManager.getOrderManagerInstance()
								.getPickupTime() != null) {
							String pickUpTimeStr =getDateHeaderTitle(OrderManager.getOrderManagerInstance()
									.getPickupTime());
							lblPickUpTime.setText(pickUpTimeStr.toUpperCase());
						} else {
							setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
						}
					}
					else {
						/*
						 * get pick up time from OrderManager if app is configured in
						 * Camel case "am/pm" will in uppercase
						 */
						if (OrderManager.getOrderManagerInstance()
								.getPickupTime() != null) {
							if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {

								String convertedTimeInCamelCase = CommonUtils
										.convertToCamelCase(
												getDateHeaderTitle(OrderManager.getOrderManagerInstance()
														.getPickupTime()))
										.replace("Am","AM").replace("Pm","PM"); //am/pm will in uppercase
								lblPickUpTime.setText(convertedTimeInCamelCase); //set text to pickup time field
							} else //am/pm will in lowercase
							{
								String convertedTimeInCamelCase = CommonUtils
										.convertToCamelCase(
												getDateHeaderTitle(OrderManager.getOrderManagerInstance()
														.getPickupTime()));
								lblPickUpTime.setText(convertedTimeInCamelCase); //set text to pickup time field
							}
						} else {
							setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
							
						}
					}
				}
			}
		} else if (requestCode == ADD_ITEM_REQ_CODE) {
			// A successful item detail result shows and refreshes the checkout bar, since an item
			// was added there.
			if (resultCode == RESULT_OK) {
				if (customCheckoutLayout != null) {
					customCheckoutLayout.setVisibility(View.VISIBLE);
					customCheckoutLayout.updateLayout();
				}
			}
		}
		// The upward transition is applied after every result, whichever request code it has.
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	private Calendar getDate(String sDate) {
		// Parses the pattern "yyyy-MM-dd'T'HH:mm:ss" in the default locale; on a parse error it
		// returns null.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.getDefault());
		Calendar selectedTime = Calendar.getInstance();
		try {
			selectedTime.setTime(dateFormat.parse(sDate));
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		return selectedTime;
	}

	/**
	 * This method is used to set the adaptor for the group grid view. When
	 * groups are to be shown, sets them to the grid view and listens to its
	 * item clicks. The group items are always loaded on to the list.
	 */
	private void setGroupGridView(List<GroupResponse> groupResponse) {
		// A new chip adapter is made every time, but it is only attached when groups are shown;
		// the list below is rebuilt in every case.
		groupRecycleViewAdaptor = new GroupRecycleViewAdaptor(
				GroupListingActivity.this, groupResponse);

		if (showGroups) {

			// More than three chips are laid out in column direction, three or fewer in a row, and
			// both are centered.
			if (groupResponse.size() > 3) {
				flexboxLayoutManager.setFlexDirection(FlexDirection.COLUMN);
			} else {
				flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
			}
			flexboxLayoutManager.setJustifyContent(JustifyContent.CENTER);

			groupRecycleView.setLayoutManager(flexboxLayoutManager);
			groupRecycleView.setAdapter(groupRecycleViewAdaptor);
			groupRecycleViewAdaptor.setOnItemClickListener(onGroupItemClickListener);
		}

		setGroupItemsListRecycleView(groupResponse);

		// Scroll syncing between the list and the chips is only hooked up for a single catalog
		// showing group chips.
		if(isOnlyOneCatalog && showGroups){
			groupItemsListRecycleView.removeOnScrollListener(onScrollListener);
			groupItemsListRecycleView.addOnScrollListener(onScrollListener);
		}
	}



	/**
	 * This method is used to set the group item list adaptor for the
	 * RecycleView and its accessibility collection info.
	 *
	 * @param responseList
	 *            List of {@link GroupResponse}
	 */
	private void setGroupItemsListRecycleView(
			List<GroupResponse> responseList) {
		// Builds the flat row list from the groups and attaches a new adapter, so earlier adapter
		// state such as highlights is not kept.
		groupItemsArrayAdaptor = new GroupItemRecyclerViewAdaptor(GroupListingActivity.this,
				isStoreHasOrderCapability, getGroupItems(responseList),
				groupItemAdaptorListener, directAddItemAdaptorListener);
		groupItemsListRecycleView.setAdapter(groupItemsArrayAdaptor);
		groupItemsListRecycleView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
				super.onInitializeAccessibilityNodeInfo(host, info);
				// Accessibility reports a single column and either the sub-group count or the
				// total row count minus one; 6 rows with no sub-groups report 5 rows.
				int rowCount = 1;
				int columnCount = 1;
				if (groupItemsArrayAdaptor.getSubGroupCount() > 0) {
					rowCount = groupItemsArrayAdaptor.getSubGroupCount();
				} else {
					rowCount = groupItemsArrayAdaptor.getItemCount() -1;
				}
				AccessibilityNodeInfo.CollectionInfo info2 = AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, AccessibilityNodeInfo.CollectionInfo.SELECTION_MODE_NONE);
				info.setCollectionInfo(info2);
			}

		});

	}

	/**
	 * This method would be used to seperate the header group and item(s) from
	 * the group response.
	 */
	private List<GroupItem> getGroupItems(
			List<GroupResponse> responseList) {
		// Flattens groups into rows: for each group that has content, a header, then its items
		// sorted by display rank, then one row per non-empty sub-group.
		List<GroupItem> groupItemList = new ArrayList<>();
		if (responseList != null) {
			for (int i = 0; i < responseList.size(); i++) {
				GroupResponse group = responseList.get(i);
				if (hasItems(group)) {
					GroupItem item = new GroupItem(ItemType.TYPE_HEADER);
					// A group without display info still gets a header row, but with no title, so
					// chip taps cannot find it by title.
					if (group.getDisplayInfo() != null
							&& group.getDisplayInfo().size() > 0
							&& group.getDisplayInfo().get(0) != null) {
						DisplayInfo displayInfo = group.getDisplayInfo().get(0);
						item.headerTitle = displayInfo.getTitle();
					}
					groupItemList.add(item);
					if (group.getItems() != null && group.getItems().size() > 0) {
						// Sorting changes the group's own item list in place, so later screens see
						// the same order.
						sortItemsBasedOnDisplayRank(group.getItems());

						for (Item item1 : group.getItems()) {
							GroupItem groupItem = new GroupItem(ItemType.TYPE_ITEM);
							// Each item is stamped with the order manager's catalog id, which
							// addOrderItem later sends in the request.
							item1.setCatalogId(OrderManager.getOrderManagerInstance().getCatalogId());
							groupItem.item = item1;
							// The out-of-stock flag is reset before checking, so an item removed
							// from the cached list shows as in stock again.
							groupItem.item.setOutOfStock(false);
							checkOutOfStockItems(groupItem);
							groupItem.group = group;
							groupItemList.add(groupItem);
						}
						// Any section with items or sub-groups enables first-catalog
						// auto-selection in setCatalogGridView.
						if(!isAllowFirstClickAutomatically){
							isAllowFirstClickAutomatically = true;
						}
					}
					if (group.getSubGroups() != null
						 && group.getSubGroups().size() > 0) {
				  for (GroupResponse subGroup : group.getSubGroups()) {
				   if (subGroup.getSubGroups().size() > 0 || subGroup.getItems().size() > 0) {
					GroupItem groupItem = new GroupItem(ItemType.TYPE_SUB_GROUP);
					groupItem.subGroup = subGroup;
					groupItem.group = group;
					groupItemList.add(groupItem);
				   }
				  }
				 if(!isAllowFirstClickAutomatically){
					isAllowFirstClickAutomatically = true;
				 }
				}
				}
			}
		}

		return groupItemList;
	}

	/**
	 * This method is used to check whether there are items or sub-items under the group.
	 * @param group GroupResponse
	 * @return true if there are items or sub-items else false.
	 */
	private boolean hasItems(GroupResponse group){
		// A group counts when it has direct items; otherwise its sub-groups are checked
		// recursively, and a group with neither counts as empty.
		if (group.getItems() != null && !group.getItems().isEmpty()) {
			return true;
		}else if (group.getSubGroups() != null && !group.getSubGroups().isEmpty()) {
			for(GroupResponse subGroup : group.getSubGroups()){
				if(subGroup != null && hasItems(subGroup)){
					return true;
				}
			}
		}
		return false;
	}

	private void checkOutOfStockItems(GroupItem groupItem) {
		// Marks the row's item out of stock when its id appears in the cached out-of-stock list,
		// ignoring case; with no cached list nothing is marked.
		OutOfStockResponse outOfStockResponse = IncentivioAplication
				.getIncentivioAplicationInstance().getOutOfStockResponse();
		if (outOfStockResponse != null
				&& outOfStockResponse.getOutOfStockItemList() != null
				&& !outOfStockResponse.getOutOfStockItemList().isEmpty()) {
			List<String> itemList = outOfStockResponse.getOutOfStockItemList();
			for (int i = 0; i < itemList.size(); i++) {
				if (groupItem.item.getItemId().equalsIgnoreCase(itemList.get(i))) {
					groupItem.item.setOutOfStock(true);
					break;
				}
			}
		}
	}

	/**
	 * True when the id appears in the cached out-of-stock list, ignoring case; no cached list or
	 * an empty list means in stock.
	 */
	private boolean isOptionOutOfStock(String itemId){
		OutOfStockResponse outOfStockResponse = IncentivioAplication
				.getIncentivioAplicationInstance().getOutOfStockResponse();
		if (outOfStockResponse != null
				&& outOfStockResponse.getOutOfStockItemList() != null
				&& !outOfStockResponse.getOutOfStockItemList().isEmpty()) {
			List<String> itemList = outOfStockResponse.getOutOfStockItemList();
			for (int i = 0; i < itemList.size(); i++) {
				if (itemId.equalsIgnoreCase(itemList.get(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private void sortItemsBasedOnDisplayRank(List<Item> items){
		// Sorts by display rank ascending; equal ranks keep their previous order because
		// Collections.sort is stable.
		Collections.sort(items, (item1, item2) -> {
			if (item1.getDisplayRank() < item2.getDisplayRank()) {
				return -1;
			} else if (item1.getDisplayRank() > item2.getDisplayRank()) {
				return 1;
			}
			return 0;
		});
	}

	private void setCatalogGridView(CatalogResponse[] catalogResponses) {
		// The catalog chips always use the flexbox manager, with column direction above three
		// catalogs and row direction otherwise.
		groupRecycleViewAdaptor = new GroupRecycleViewAdaptor(
				GroupListingActivity.this, catalogResponses);
		if (catalogResponses.length > 3) {
			flexboxLayoutManager.setFlexDirection(FlexDirection.COLUMN);
		} else {
			flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
		}
		flexboxLayoutManager.setJustifyContent(JustifyContent.CENTER);

		groupRecycleView.setLayoutManager(flexboxLayoutManager);
		groupRecycleView.setAdapter(groupRecycleViewAdaptor);
		groupRecycleViewAdaptor.setOnItemClickListener(onCatalogItemClickListener);
		// The first catalog is selected on its own once a section has been built and nothing has
		// been selected yet; the first call from initUI with an empty array does nothing because
		// no section exists.
		if(isAllowFirstClickAutomatically && !isAutomaticallyClicked){
			selectGroupMenu(0);
		}
	}

	/**
	 * Shows the custom progress dialog with the message passed.
	 * 
	 * @param message
	 *            Message to display on to the progress dialog while it is being
	 *            shown.
	 */
	private void showProgressDialog(String message) {
		showCustomProgressDialog(message);
	}

	/**
	 * This method would be used to stop the on going custom progress dialog.
	 */
	private void stopProgressDialog() {
		closeCustomProgressDialog();
	}

	private void updateStoreName() {
		// The store name comes from the store's first display info title, underlined, in
		// lowercase, uppercase or camel case depending on the brand; with no store the label is
		// left as it is.
		if (selectedStore != null) {
			/**if BrandProperties isOrderDetailsContainerStoreNameTextLowerCaseEnabled is true
			 *store appears lowercase.
			 */
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerStoreNameTextLowerCaseEnabled())
			{
				SpannableString content = new SpannableString(selectedStore.getDisplayInfo().get(0).getTitle().toLowerCase());
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				lblStore.setText(content);
			}
			/**if BrandProperties isOrderDetailsContainerStoreNameTextUpperCaseEnabled is true
			 *store appears uppercase.
			 */
			else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerStoreNameTextUpperCaseEnabled())
			{
				SpannableString content = new SpannableString(selectedStore.getDisplayInfo().get(0).getTitle().toUpperCase());
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				lblStore.setText(content);
			}
			else
			{
				SpannableString content = new SpannableString(CommonUtils.convertToCamelCase(selectedStore.getDisplayInfo().get(0).getTitle()));
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				lblStore.setText(content);
			}
		}
	}



	/**
	 * This method is used to show alert before changing the location.
	 * 
	 */
	private void showLocationChangeAlert() {
		CommonUtils.displayAlertDialog(getSupportFragmentManager(),
				new CustomAlertDialog.CustomAlertDialogListener() {
					@Override
					public void onCustomAlertDialogClicked(
							CustomAlertDialog.ButtonEvent event,
							CustomAlertDialogType type) {
						// Only the CHANGE_STORE dialog is handled; its CANCEL event clears the
						// order and opens the stores tab, and every other event keeps the current
						// store.
						if (type.equals(CustomAlertDialogType.CHANGE_STORE)) {
							switch (event) {
								case CANCEL:
									OrderManager.getOrderManagerInstance().clearInstance();
									Intent intent = new Intent(
											GroupListingActivity.this,
											FragmentHostActivity.class);
									intent.putExtra(
											"bottom_tab_navigation_fragment",
											StoresTabFragment.class
													.getSimpleName());
									//clear all previous activities from the task, e.g. the easy order code activity
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									//if same location tab activity is running(but not on top) it will bring that location activity on top (on top of easy order activity)
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									//if location tab activity is on backstack but not running to create new task
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									finish();
									break;
								default: break;
							}
						}
					}
				}, CustomAlertDialogType.CHANGE_STORE, null, false);
	}

	/**
	 * This method would be used to setup the asap text to the pickup time label.
	 *
	 * @param text
	 * 		asap text
	 */
	private void setAsapText(String text){
		// The ASAP text is followed by the formatted ASAP duration from the helper.
		lblPickUpTime.setText(text
				+ CommonUtils
				.getFormattedAsapDuration(
				GroupListingActivity.this, true));
	}

	// get formated string(incude time) from calendar instance
	@SuppressLint("SimpleDateFormat")
	private String getDateHeaderTitle(Calendar calendar) {
		// A time today shows the weekday and a 12-hour time such as "Monday, 05:30 PM"; other days
		// show month/day followed by the same time format.
		SimpleDateFormat dayFormatter = new SimpleDateFormat("EEEE, hh:mm a", Locale.getDefault());
		SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd hh:mm a", Locale.getDefault());
		if (isToday(calendar)) {
			return dayFormatter.format(calendar.getTime());
		} else {
			return dateFormatter.format(calendar.getTime());
		}
	}
	public static boolean isToday(Calendar calendar) {
		// Both calendars are cut to midnight, the caller's on a clone so its time is not changed,
		// and compared with equals; a null calendar is never today.
		Calendar todayDate = Calendar.getInstance();
		todayDate.set(Calendar.HOUR_OF_DAY, 0);
		todayDate.set(Calendar.MINUTE, 0);
		todayDate.set(Calendar.SECOND, 0);
		todayDate.set(Calendar.MILLISECOND, 0);
		if(calendar!= null){
			Calendar calendar1 = (Calendar)calendar.clone();
			calendar1.set(Calendar.HOUR_OF_DAY, 0);
			calendar1.set(Calendar.MINUTE, 0);
			calendar1.set(Calendar.SECOND, 0);
			calendar1.set(Calendar.MILLISECOND, 0);
			return calendar1.equals(todayDate);
		}
		return false;
	}

	/**
	 * This method is used to update order pick up time and date on the text border.
	 */
	@SuppressLint("SetTextI18n")
	private void updateOrderPickupTime() {
		// Three cases set the time: easy orders with a FIXED or TODAY date use the requested
		// fulfil time string, delivery orders use the delivery time, and all others use the pickup
		// time; missing times show ASAP text.
		if (OrderManager.getOrderManagerInstance().isEasyOrder()
				&& OrderManager.getOrderManagerInstance()
				.getPresetOrderConfig() != null
				&& (OrderManager.getOrderManagerInstance()
				.getPresetOrderConfig().getDateSelectionMode()
				.equals("FIXED") || OrderManager.getOrderManagerInstance()
				.getPresetOrderConfig().getDateSelectionMode()
				.equals("TODAY"))) {

			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextLowerCaseEnabled())
			{
				// if app is configured in lower case
				if (OrderManager.getOrderManagerInstance()
						.getRequestedFulFillTime() != null && !OrderManager.getOrderManagerInstance()
						.getRequestedFulFillTime().isEmpty()) {
					String itemDisplayTitle = OrderManager
							.getOrderManagerInstance()
							.getRequestedFulFillTime();


					Calendar calendar = getDate(itemDisplayTitle);

					if (calendar != null) {
						String pickUpTimeStr =getDateHeaderTitle(calendar)
								.toLowerCase();
						lblPickUpTime.setText(pickUpTimeStr);
					} else {

						setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));

					}
				} else {
					setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
				}
			}
			else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextUpperCaseEnabled())
			{
				// if app is configured in upper case
				if (OrderManager.getOrderManagerInstance()
						.getRequestedFulFillTime() != null && !OrderManager.getOrderManagerInstance()
						.getRequestedFulFillTime().isEmpty()) {
					String itemDisplayTitle = OrderManager
							.getOrderManagerInstance()
							.getRequestedFulFillTime();



					Calendar calendar = getDate(itemDisplayTitle);

					if (calendar != null) {
						String pickUpTimeStr =getDateHeaderTitle(calendar)
								.toUpperCase();
						lblPickUpTime.setText(pickUpTimeStr);
					} else {
						setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
					}
				} else {
					setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
				}
			}
			else {
				/*
				 * get pick up time from OrderManager if app is configured in
				 * Camel case "am/pm" will in uppercase
				 */
				if (OrderManager.getOrderManagerInstance()
						.getRequestedFulFillTime() != null && !OrderManager.getOrderManagerInstance()
						.getRequestedFulFillTime().isEmpty()) {
					String itemDisplayTitle = OrderManager
							.getOrderManagerInstance()
							.getRequestedFulFillTime();


					Calendar calendar = getDate(itemDisplayTitle);
					if (calendar != null) {
						if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {

							String convertedTimeInCamelCase = CommonUtils
									.convertToCamelCase(
											getDateHeaderTitle(calendar))
									.replace("Am","AM").replace("Pm","PM"); //am/pm will in uppercase
							lblPickUpTime.setText(convertedTimeInCamelCase); //set text to pickup time field
						} else //am/pm will in lowercase
						{
							String convertedTimeInCamelCase = CommonUtils
									.convertToCamelCase(
											getDateHeaderTitle(calendar));
							lblPickUpTime.setText(convertedTimeInCamelCase); //set text to pickup time field
						}
					} else {
						setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
					}
				} else {
					setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
				}

			}
			// Easy orders then set the order-type label from the app config for the current
			// language; when the config is missing a default delivery or pickup string is used.
			if (OrderManager.getOrderManagerInstance().getOrderType() == OrderType.ORDER_TYPE_DELIVERY) {
				AppConfigResponse config = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
				// delivery label text from the app config, in the configured language
				if (config != null) {
					if (config.getOrderTypeLabels() != null && config.getOrderTypeLabels().getDelivery() != null
							&& !config.getOrderTypeLabels().getDelivery().isEmpty()) {

						String labelText = config.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
						if (labelText != null && !labelText.isEmpty()) {
							if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedDeliveryTextUpperCaseEnabled()) {
								SpannableString content = new SpannableString(labelText.toUpperCase());
								content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
								lblPickUp.setText(content);
							} else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedDeliveryTextLowerCaseEnabled()) {

								SpannableString content = new SpannableString(labelText.toLowerCase());
								content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
								lblPickUp.setText(content);
							}else
							{
								SpannableString content = new SpannableString(StringUtils.capitalize(labelText));
								content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
								lblPickUp.setText(content);
							}
						}
					}
				}else {
					lblPickUp
							.setText(R.string.order_details_container_delivery_up_label_text);

				}
			}
			// pickup order: label text from the app config, in the configured language
			else {
				AppConfigResponse config = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
				if (config != null) {
					if (config.getOrderTypeLabels() != null && config.getOrderTypeLabels().getPickup() != null
							&& !config.getOrderTypeLabels().getPickup().isEmpty()) {

						String labelText = config.getOrderTypeLabels().getPickup().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
						if (labelText != null && !labelText.isEmpty()) {
							if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedPickUpTextUpperCaseEnabled()) {
								SpannableString content = new SpannableString(labelText.toUpperCase());
								content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
								lblPickUp.setText(content);
							} else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedPickUpTextLowerCaseEnabled()) {

								SpannableString content = new SpannableString(labelText.toLowerCase());
								content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
								lblPickUp.setText(content);
							}else
							{
								SpannableString content = new SpannableString(StringUtils.capitalize(labelText));
								content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
								lblPickUp.setText(content);
							}
						}
					}
					
				} else {
					lblPickUp
							.setText(R.string.order_details_container_pick_up_label_text);
				}
			}
		} else if (OrderManager.getOrderManagerInstance().getOrderType() == OrderType.ORDER_TYPE_DELIVERY) {
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextLowerCaseEnabled())
			{
				// if app is configured in lower case
				if (OrderManager.getOrderManagerInstance()
						.getDeliveryTime() != null) {
					String pickUpTimeStr =getDateHeaderTitle(OrderManager.getOrderManagerInstance()
							.getDeliveryTime())
							.toLowerCase();
					lblPickUpTime.setText(pickUpTimeStr);
				} else {

					setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));

				}
			}
			else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextUpperCaseEnabled())
			{
				// if app is configured in upper case
				if (OrderManager.getOrderManagerInstance()
						.getDeliveryTime() != null) {
					String pickUpTimeStr =getDateHeaderTitle(OrderManager.getOrderManagerInstance()
							.getDeliveryTime())
							.toUpperCase();
					lblPickUpTime.setText(pickUpTimeStr);
				} else {
					setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
				}
			}
			else {
				/*
				 * get delivery time from OrderManager if app is configured in
				 * Camel case "am/pm" will in uppercase
				 */
				if (OrderManager.getOrderManagerInstance()
						.getDeliveryTime() != null) {
					if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {


						String convertedTimeInCamelCase = CommonUtils
								.convertToCamelCase(
										getDateHeaderTitle(OrderManager.getOrderManagerInstance()
												.getDeliveryTime()))
								.replace("Am","AM").replace("Pm","PM"); //am/pm will in uppercase
						lblPickUpTime.setText(convertedTimeInCamelCase); //set text to pickup time field
					} else //am/pm will in lowercase
					{
						String convertedTimeInCamelCase = CommonUtils
								.convertToCamelCase(
										getDateHeaderTitle(OrderManager.getOrderManagerInstance()
												.getDeliveryTime()));
						lblPickUpTime.setText(convertedTimeInCamelCase); //set text to pickup time field
					}
				} else {
					setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
				}
			}
			// For delivery orders a missing config, label map or language entry always falls back
			// to the default delivery label.
			AppConfigResponse config = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
			// delivery label text from the app config, falling back to the default label
			if (config != null) {
				if (config.getOrderTypeLabels() != null && config.getOrderTypeLabels().getDelivery() != null
						&& !config.getOrderTypeLabels().getDelivery().isEmpty()) {

					String labelText = config.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
					if (labelText != null && !labelText.isEmpty()) {
						if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedDeliveryTextUpperCaseEnabled()) {
							SpannableString content = new SpannableString(labelText.toUpperCase());
							content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
							lblPickUp.setText(content);
						} else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedDeliveryTextLowerCaseEnabled()) {

							SpannableString content = new SpannableString(labelText.toLowerCase());
							content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
							lblPickUp.setText(content);
						}else
						{
							SpannableString content = new SpannableString(StringUtils.capitalize(labelText));
							content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
							lblPickUp.setText(content);
						}
					} else {
						lblPickUp
								.setText(R.string.order_details_container_delivery_up_label_text);
					}
				} else {
					lblPickUp
							.setText(R.string.order_details_container_delivery_up_label_text);
				}
			}else {
				lblPickUp
						.setText(R.string.order_details_container_delivery_up_label_text);

			}
		} else {
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextLowerCaseEnabled())
			{
				// if app is configured in lower case
				if (OrderManager.getOrderManagerInstance()
						.getPickupTime() != null) {
					String pickUpTimeStr =getDateHeaderTitle(OrderManager.getOrderManagerInstance()
							.getPickupTime())
							.toLowerCase();
					lblPickUpTime.setText(pickUpTimeStr);
				} else {
					setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
				}
			}
			else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextUpperCaseEnabled())
			{
				// if app is configured in upper case
				if (OrderManager.getOrderManagerInstance()
						.getPickupTime() != null) {
					String pickUpTimeStr =getDateHeaderTitle(OrderManager.getOrderManagerInstance()
							.getPickupTime())
							.toUpperCase();
					lblPickUpTime.setText(pickUpTimeStr);
				} else {
					setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
				}
			}
			else {
				/*
				 * get pick up time from OrderManager if app is configured in
				 * Camel case "am/pm" will in uppercase
				 */
				if (OrderManager.getOrderManagerInstance()
						.getPickupTime() != null) {
					if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {


						String convertedTimeInCamelCase = CommonUtils
								.convertToCamelCase(
										getDateHeaderTitle(OrderManager.getOrderManagerInstance()
												.getPickupTime()))
								.replace("Am","AM").replace("Pm","PM"); //am/pm will in uppercase
						lblPickUpTime.setText(convertedTimeInCamelCase); //set text to pickup time field
					} else //am/pm will in lowercase
					{
						String convertedTimeInCamelCase = CommonUtils
								.convertToCamelCase(
										getDateHeaderTitle(OrderManager.getOrderManagerInstance()
												.getPickupTime()));
						lblPickUpTime.setText(convertedTimeInCamelCase); //set text to pickup time field
					}
				} else {
					setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
				}
			}
			// For pickup orders only a missing config falls back to the default label; a missing
			// map or language entry leaves the label unchanged.
			AppConfigResponse config = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
			// pickup label text from the app config
			if (config != null) {
				if (config.getOrderTypeLabels() != null && config.getOrderTypeLabels().getPickup() != null
						&& !config.getOrderTypeLabels().getPickup().isEmpty()) {

					String labelText = config.getOrderTypeLabels().getPickup().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
					if (labelText != null && !labelText.isEmpty()) {
						if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedPickUpTextUpperCaseEnabled()) {
							SpannableString content = new SpannableString(labelText.toUpperCase());
							content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
							lblPickUp.setText(content);
						} else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedPickUpTextLowerCaseEnabled()) {

							SpannableString content = new SpannableString(labelText.toLowerCase());
							content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
							lblPickUp.setText(content);
						}else
						{
							SpannableString content = new SpannableString(StringUtils.capitalize(labelText));
							content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
							lblPickUp.setText(content);
						}
					}
				}
			} else {
				lblPickUp
						.setText(R.string.order_details_container_pick_up_label_text);
			}
		}

	}








	/**
	 * layout manager for flexbox.
	 */
	private final FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this) {
		/**
		 *  To disable scroll, return false
 		 */
		@Override public boolean canScrollVertically() {
			// The flexbox manager is created during construction with the activity as context, so
			// it exists before initUI and both chip builders use it; refusing vertical scrolling
			// keeps the chip rows from scrolling up and down inside their own view.
			return false;
		}

	};

}
