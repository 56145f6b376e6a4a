/*
 * Shows one menu group of a store's catalog as a list of subgroups and items, lets the user open
 * an item or drill into a subgroup by launching another instance of this same screen, and can add
 * an item straight to the order. Group data comes from a bound GroupRetrievalService and adds go
 * through a bound AddOrderItemService. Each service is bound lazily: the fetch or add method binds
 * when its field is null, and the connection callback calls that method again. Cart, totals and
 * pickup or delivery time live in the OrderManager singleton, which drives the header and checkout
 * bar. Option groups pass downward from parent screens to child and detail screens.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.GroupItemRecyclerViewAdaptor;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.fragment.TimePickerFragment;
import com.ce.android.base.app.util.AddItemOptionUtil;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.Constants;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomCheckoutLayout;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.SegmentEvents;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.OrderingChannel;
import com.ce.sdk.domain.mobilelist.SubGroup;
import com.ce.sdk.domain.order.AddOrderItem;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.ItemType;
import com.ce.sdk.domain.order.OrderDiscount;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderSubItem;
import com.ce.sdk.domain.stores.OutOfStockResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.GroupRetrievalListener;
import com.ce.sdk.services.mobilelist.GroupRetrievalService;
import com.ce.sdk.services.order.AddOrderItemListener;
import com.ce.sdk.services.order.AddOrderItemService;
import com.ce.sdk.util.LocalBinder;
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
 * Lifecycle order matters here: onCreate reads the launch extras before initUI builds the views,
 * and initUI posts the first group fetch 100 ms later. onResume redraws the order header and
 * checkout bar every time the screen returns, and onDestroy unbinds both services. The progress
 * dialog helpers used below are inherited, since showCustomProgressDialog and
 * closeCustomProgressDialog are not declared in this class.
 */
public class GroupItemsActivity extends RootActivity {

    /**
     * Logger tag for this class.
     */
    private static final String TAG = "GroupListingActivity";

    /**
     * Intent extra key to get the group id.
     */
    private static final String INTENT_EXTRA_STORE_GROUP_ID = "intent_extra_store_group_id";

    /**
     * Intent extra key to get the order has order capability.
     */
    private static final String INTENT_EXTRA_STORE_HAS_ORDER_CAPABILITY = "intent_extra_store_has_order_capability";

    /**
     * Intent extra keys for the selected group / item.
     */
    private static final String INTENT_EXTRA_STORE_SELECTED_GROUP_ID = "intent_extra_store_selected_group_id";
    private static final String INTENT_EXTRA_STORE_SELECTED_ITEM_ID = "intent_extra_store_selected_item_id";
    private static final String INTENT_EXTRA_STORE_SELECTED_GROUP_MAX_ITEM_SELECTIONS = "intent_extra_store_selected_group_max_item_selections";
    /**
     * This key is used in both directions. It is written when launching child screens and detail
     * screens, and it is read back in onCreate into optionsGroupFromParent. Renaming it on only
     * one side would stop a child screen from inheriting its parent's option groups.
     */
    private static final String INTENT_EXTRA_STORE_SELECTED_GROUP_ITEM_OPTIONS = "intent_extra_store_selected_group_item_options";
    private static final String INTENT_EXTRA_STORE_SELECTED_GROUP_ITEM = "intent_extra_store_selected_group_item";

    /**
     * Intent extra key for the store object.
     */
    private static final String EXTRA_STORE = "location.store";

    /**
     * Change order pickup time request code.
     */
    private static final int CHANGE_ORDER_TIME_REQ_CODE = 5468;

    /**
     * Span count for the items grid.
     */
    private static final int SPAN_COUNT = 1;

    /**
     * Span count for the items linear list.
     */
    private static final int SPAN_COUNT_LINEAR = 1;

    /**
     * Group Retrieval Service instance.
     */
    private GroupRetrievalService groupRetrievalService = null;

    /**
     * Add Order Item Service instance.
     */
    private AddOrderItemService addOrderItemService = null;

    /**
     * Recycler view to display the group items.
     */
    private RecyclerView groupItemsRecyclerView;

    /**
     * Swipe to refresh layout.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Adaptor to set the group items.
     */
    private GroupItemRecyclerViewAdaptor groupItemsArrayAdaptor;

    /**
     * Group id to get the items.
     */
    private String groupId = null;

    /**
     * Store object.
     */
    private Store store = null;

    /**
     * Group response object from service.
     */
    private GroupResponse groupResponse;

    /**
     * Custom Checkout Layout.
     */
    private CustomCheckoutLayout customCheckoutLayout;

    /**
     * Layout to show the selected Group name.
     */
    private TextView groupTitleTextView;

    /**
     * Store has order capability flag.
     */
    private boolean isStoreHasOrderCapability;

    /**
     * Grid layout manager.
     */
    private GridLayoutManager gridLayoutManager = null;

    /**
     * Instance variables for Order Details container.
     */
    private TextView lblPickUp;
    /**
     * pencilImg, like lblPickUp, lblPickUpTime and lblStore, is assigned only in initUI's
     * order-capability branch. Any code that touches these four views must run only when
     * isStoreHasOrderCapability is true, otherwise they are still null.
     */
    private ImageView pencilImg;
    private TextView lblPickUpTime;
    private TextView lblStore;

    /**
     * Bottom allergen notice layout.
     */
    private LinearLayout bottomAllergenNotice;

    /**
     * Options group from the group response.
     */
    private final ArrayList<SubGroup> optionsGroup = new ArrayList<>();

    /**
     * Options group from the group which invoked group response.
     */
    private ArrayList<SubGroup> optionsGroupFromParent = new ArrayList<>();

    /**
     * Options title counter.
     */
    private int optionsTitleCounter;

    /**
     * Linear Layout container to hold the order summery details.
     */
    private LinearLayout orderDetailsContainerLayout;

    /**
     * The below values are used in case of direct add item on the Items screen.
     */
    private static final int ADD_ITEM_REQ_CODE = 3242;

    /**
     * This field is set by directAddItemAdaptorListener and then read by addOrderItem, by the
     * add-success callback (price, item id, popup title) and by getSelectedItemSuccessPopup. It
     * must be set before addOrderItem runs, because the bind path re-enters addOrderItem later
     * from onServiceConnected and relies on the saved value.
     */
    private Item itemToAdd;
    /**
     * The quantity for a direct add is always set to 1 by the direct-add listener. The same value
     * goes into the request and into the add-to-cart analytics call.
     */
    private int quantity;
    /**
     * Holds the merged option groups for a direct add: the item's own groups first, then the
     * group's groups when the item inherits parent options. When this list is empty, addOrderItem
     * leaves the request's options unset.
     */
    private ArrayList<SubGroup> itemToAddOptionsGroups;

    /**
     * Gridview span size lookup so that headers and items can take a full row.
     */
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        // Answers how many grid columns each adapter position spans, so that rows can fill the
        // width.
        @Override
        public int getSpanSize(int position) {
            // The null checks matter because the layout manager can ask for span sizes before
            // initUI has created both objects. With SPAN_COUNT equal to 1, getSpanCount() returns
            // 1, so every branch below yields a span of 1.
            if (gridLayoutManager != null && groupItemsArrayAdaptor != null) {
                // In the LIST view type, every position that is not a subgroup takes the full row.
                // In any other view type, only header positions take the full row.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemViewType() == IBrandProperties.ViewType.LIST) {
                    if (!groupItemsArrayAdaptor.isSubGroup(position)) {
                        return gridLayoutManager.getSpanCount();
                    }
                } else if (groupItemsArrayAdaptor.isHeader(position)) {
                    return gridLayoutManager.getSpanCount();
                }
            }
            return 1;
        }
    };

    /**
     * Group Item adaptor listener.
     */
    private final GroupItemRecyclerViewAdaptor.GroupItemAdaptorListener groupItemAdaptorListener = item -> {
        // Routes a tap by the entry's type. An item opens a detail screen chosen by order
        // capability and ordering channel. A subgroup opens a nested copy of this screen.
        switch (item.itemType) {
            case TYPE_ITEM:
                final Item selectedItem = item.item;
                if (isStoreHasOrderCapability) {
                    // Only items that list the MOBILE ordering channel get the orderable detail
                    // screen. All other items fall back to the read-only product page built below.
                    if(isMobileChannelAvailable(selectedItem)){
                        Intent itemDetailIntent = new Intent(GroupItemsActivity.this, OrderItemDetailActivity.class);
                        Bundle bundle = new Bundle();
                        /* Store has order capability. */
                        bundle.putBoolean(INTENT_EXTRA_STORE_HAS_ORDER_CAPABILITY, isStoreHasOrderCapability);
                        bundle.putString(INTENT_EXTRA_STORE_SELECTED_GROUP_ID, groupResponse.getGroupId());
                        bundle.putString(INTENT_EXTRA_STORE_SELECTED_ITEM_ID, selectedItem.getItemId());
                        bundle.putInt(INTENT_EXTRA_STORE_SELECTED_GROUP_MAX_ITEM_SELECTIONS, groupResponse.getMaxItemSelections());
                        // optionsGroup is final and never null. The extra is attached only when
                        // the list is non-empty, so the receiving screen sees no key at all when
                        // there are no option groups.
                        if (optionsGroup != null && optionsGroup.size() > 0) {
                            bundle.putParcelableArrayList(INTENT_EXTRA_STORE_SELECTED_GROUP_ITEM_OPTIONS, optionsGroup);
                        }

                        // The chosen Item object itself travels through the OrderManager
                        // singleton, while the bundle carries only its id and the group id.
                        OrderManager.getOrderManagerInstance().setSelectedItem(selectedItem);

                        itemDetailIntent.putExtras(bundle);
                        // The request code ties this launch to onActivityResult. There, a
                        // RESULT_OK reply shows and refreshes the checkout bar.
                        startActivityForResult(itemDetailIntent, ADD_ITEM_REQ_CODE);
                    } else {
                        // Every field for the product page comes from the first DisplayInfo entry.
                        // This branch therefore needs a non-empty display-info list and a non-null
                        // store, because it calls store.getStoreId().
                        Intent pdActivity = new Intent(getApplicationContext(), ProductDetailActivity.class);
                        pdActivity.putExtra("TITLE_KEY", selectedItem.getDisplayInfo().get(0).getTitle());
                        pdActivity.putExtra("SHORT_DESCRIPTION_KEY", selectedItem.getDisplayInfo().get(0).getShortDescription());
                        pdActivity.putExtra("LONG_DESCRIPTION_KEY", selectedItem.getDisplayInfo().get(0).getLongDescription());
                        pdActivity.putExtra("store_id_key", store.getStoreId());
                        pdActivity.putExtra("ITEM_ID_KEY", selectedItem.getItemId());
                        pdActivity.putExtra("external_id_key", selectedItem.getExternalId());
                        pdActivity.putStringArrayListExtra("MEDIUM_IMAGE_KEY", new ArrayList<>(selectedItem.getDisplayInfo().get(0).getMediumImage()));
                        pdActivity.putStringArrayListExtra("SMALL_IMAGE_KEY", new ArrayList<>(selectedItem.getDisplayInfo().get(0).getSmallImage()));
                        startActivity(pdActivity);
                    }


                }

                else{
                   // When the store cannot take orders, mobile items still open
                   // ItemDetailActivity. In this case the whole Item goes in as a Parcelable, and
                   // the screen is started without expecting a result.
                   if(isMobileChannelAvailable(selectedItem)) {
                       Intent itemDetailIntent = new Intent(GroupItemsActivity.this, ItemDetailActivity.class);
                       Bundle bundle = new Bundle();
                       bundle.putParcelable(INTENT_EXTRA_STORE_SELECTED_GROUP_ITEM, selectedItem);
                       bundle.putString(INTENT_EXTRA_STORE_SELECTED_GROUP_ID, groupResponse.getGroupId());
                       if (optionsGroup != null && optionsGroup.size() > 0) {
                           bundle.putParcelableArrayList(INTENT_EXTRA_STORE_SELECTED_GROUP_ITEM_OPTIONS, optionsGroup);
                       }

                       itemDetailIntent.putExtras(bundle);
                       startActivity(itemDetailIntent);
                   } else {
                       Intent pdActivity = new Intent(getApplicationContext(), ProductDetailActivity.class);
                       pdActivity.putExtra("TITLE_KEY", selectedItem.getDisplayInfo().get(0).getTitle());
                       pdActivity.putExtra("SHORT_DESCRIPTION_KEY", selectedItem.getDisplayInfo().get(0).getShortDescription());
                       pdActivity.putExtra("LONG_DESCRIPTION_KEY", selectedItem.getDisplayInfo().get(0).getLongDescription());
                       pdActivity.putExtra("store_id_key", store.getStoreId());
                       pdActivity.putExtra("ITEM_ID_KEY", selectedItem.getItemId());
                       pdActivity.putExtra("external_id_key", selectedItem.getExternalId());
                       pdActivity.putStringArrayListExtra("MEDIUM_IMAGE_KEY", new ArrayList<>(selectedItem.getDisplayInfo().get(0).getMediumImage()));
                       pdActivity.putStringArrayListExtra("SMALL_IMAGE_KEY", new ArrayList<>(selectedItem.getDisplayInfo().get(0).getSmallImage()));
                       startActivity(pdActivity);
                   }
                }
                break;
            case TYPE_SUB_GROUP:
                GroupResponse subGroup = item.subGroup;
                // A subgroup opens only if it holds further subgroups or items. Otherwise an error
                // is shown instead of an empty nested screen.
                if (subGroup.getSubGroups().size() > 0 || subGroup.getItems().size() > 0) {
                    Intent groupItemListIntent = new Intent(GroupItemsActivity.this, GroupItemsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(INTENT_EXTRA_STORE_HAS_ORDER_CAPABILITY, isStoreHasOrderCapability);
                    bundle.putString(INTENT_EXTRA_STORE_GROUP_ID, subGroup.getGroupId());
                    // The store is forwarded so the child screen can use the cached catalog call
                    // in getGroupItems and can draw the store name in its header.
                    bundle.putParcelable(EXTRA_STORE, store);
                    // This screen's merged option groups are forwarded, and the child reads them
                    // back as optionsGroupFromParent. That is how an inherited option group
                    // reaches items several levels down.
                    if (optionsGroup != null && optionsGroup.size() > 0) {
                        bundle.putParcelableArrayList(INTENT_EXTRA_STORE_SELECTED_GROUP_ITEM_OPTIONS, optionsGroup);
                    }
                    groupItemListIntent.putExtras(bundle);
                    startActivity(groupItemListIntent);
                } else {
                    // No listener is passed here, so the OK handling in customAlertDialogListener,
                    // which closes the screen, does not apply to this dialog.
                    CommonUtils.displayAlertDialog(GroupItemsActivity.this.getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, GroupItemsActivity.this.getResources().getString(R.string.empty_groups_error));
                }
                break;
        }
    };

    /**
     * is Mobile Channel Available for Item
     * @param item - Item will have ordering Channel, based on MOBILE channel we are filtering Items where we can redirect to directly
     * @return - true/false
     */
    private boolean isMobileChannelAvailable(Item item) {
        // Scans the item's ordering channels and returns true on the first one whose enum name
        // matches MOBILE, ignoring case. For example, channels [WEB, MOBILE] give true at index 1,
        // and an empty list gives false.
        boolean channel_found = false;
        if (item.getOrderingChannels().size() > 0) {
            for (int j = 0; j < item.getOrderingChannels().size(); j++) {
                if (item.getOrderingChannels().get(j).name().equalsIgnoreCase("MOBILE")) {
                    channel_found = true;
                    break;
                }
            }
        } else {
            channel_found = false;
        }
        return channel_found;
    }

    /**
     * Group Item direct add item adaptor listener.
     */
    private final GroupItemRecyclerViewAdaptor.DirectAddItemAdaptorListener directAddItemAdaptorListener = item -> {
        // A direct add from the list copies the tapped item into the shared fields that
        // addOrderItem and the success callback read later.
        itemToAdd = item.item;
        quantity = 1;
        itemToAddOptionsGroups = new ArrayList<>();

        // The item's own option groups are added first. The group's option groups are appended
        // only when the item is flagged to inherit parent options and the group actually has some.
        if (itemToAdd.getOptionGroups() != null && !itemToAdd.getOptionGroups().isEmpty()) {
            itemToAddOptionsGroups.addAll(itemToAdd.getOptionGroups());
        }

        if (itemToAdd.isInheritParentOptions() && groupResponse.getOptionGroups() != null && !groupResponse.getOptionGroups().isEmpty()) {
            itemToAddOptionsGroups.addAll(groupResponse.getOptionGroups());
        }

        // If the default or locked modifiers already satisfy every required option group, the item
        // is added without any screen. Otherwise the user has to choose options on the detail
        // screen, which starts with quantity 1.
        if (isOptionSelectionValid(itemToAddOptionsGroups)) {
            addOrderItem();
        } else {
            openItemDetailActivity(groupResponse, itemToAdd, quantity);
        }
    };

    /**
     * Group retrieval listener.
     */
    private final GroupRetrievalListener groupRetrievalListener = new GroupRetrievalListener() {

        /**
         * Method to handle on success.
         */
        @Override
        public void onSuccess(final GroupResponse response) {
            // The refresh spinner is stopped before branching, so it stops on both the success
            // path and the empty-response path.
            swipeRefreshLayout.setRefreshing(false);
            if (response != null) {
                Log.v(TAG, "Received Response:" + response);
                // groupResponse must be assigned before processGroupResponse runs. That method's
                // analytics call, and every later list tap, read groupResponse.getGroupId() from
                // this field.
                groupResponse = response;
                processGroupResponse(response);
            } else {
                Log.v(TAG, "Empty response.");
                // A null response shows the generic error wired to customAlertDialogListener.
                // There, OK closes this screen and RETRY fetches the group again.
                CommonUtils.displayAlertDialog(GroupItemsActivity.this.getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        /**
         * Method to handle on error condition.
         */
        @Override
        public void onError(IncentivioException incentivioException) {
            swipeRefreshLayout.setRefreshing(false);
            Log.v(TAG, "Exception Occurred:" + incentivioException.getErrorMessage());
            CommonUtils.displayAlertDialog(GroupItemsActivity.this.getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * Group retrieval service connection.
     */
    private final ServiceConnection groupRetrievalServiceConnection = new ServiceConnection() {

        /**
         * Method to handle onServiceConnected.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is unwrapped through LocalBinder. Because getGroupItems bound the service
            // only to run the fetch, the fetch is re-run as soon as the service arrives.
            groupRetrievalService = (GroupRetrievalService) ((LocalBinder) service).getService();
            if (groupRetrievalService != null) {
                getGroupItems();
            }
        }

        /**
         * Method to handle onServiceDisconnected.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes the next getGroupItems call bind again instead of calling a
            // disconnected service.
            groupRetrievalService = null;
        }
    };

    /**
     * Add Order Item listener.
     */
    private final AddOrderItemListener addOrderItemListener = new AddOrderItemListener() {

        @Override
        public void onOrderItemAddSuccess(AddOrderItemResponse response) {

            // The dialog closed here is the one opened by showProgressDialog in addOrderItem. Both
            // the success and the error callback close it first.
            stopProgressDialog();
            Log.d(TAG, "Received Response:" + response);
            if (response != null) {

                // Set the order item details into order manager.
                OrderManager.getOrderManagerInstance().setOrderItems(response.getOrderItems());
                // The totals and item counts stored here are what getCheckoutTitle and the
                // checkout bar's updateLayout read back.
                OrderManager.getOrderManagerInstance().setOrderTotal(response.getOrderTotal());
                OrderManager.getOrderManagerInstance().setItemsCountDetails(response.getItemsCountDetails());

                // Show the add item success popup when the brand requires it.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAddItemSuccessPopupRequired()) {
                    // The popup is shown only when the brand asks for it. It looks up the added
                    // line among the returned order items by display title.
                    getSelectedItemSuccessPopup(response.getOrderItems());
                }

                // show ckeckout layout if any item is there ...
                if (customCheckoutLayout != null) {
                    // After a successful add the cart holds at least one item, so the bar is shown
                    // without checking the count.
                    customCheckoutLayout.setVisibility(View.VISIBLE);
                    customCheckoutLayout.updateLayout();
                }

                // Logs an add-to-cart event for analytics. The price comes from the stored
                // itemToAdd rather than from the response.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
                    double price = 0;
                    // A positive price is divided by 1000 and rounded to cents. For example, 12500
                    // becomes 12.5. A price of zero or less is logged as 0.
                    if (itemToAdd.getPrice() > 0) {
                        price = (itemToAdd.getPrice() * 1.0) / 1000;
                        price = Math.round(price * 100) / 100.0;
                    }

                    String contentCategory = "";
                    // The category is the group name of the first returned order item whose id
                    // matches itemToAdd ignoring case and whose group is non-null. If nothing
                    // matches, it stays empty.
                    if (response.getOrderItems() != null && !response.getOrderItems().isEmpty()) {
                        for (int i = 0; i < response.getOrderItems().size(); i++) {
                            if (itemToAdd.getItemId().equalsIgnoreCase(response.getOrderItems().get(i).getItemId())) {
                                if (response.getOrderItems().get(i).getGroup() != null) {
                                    contentCategory = response.getOrderItems().get(i).getGroup().getGroupName();
                                    break;
                                }
                            }
                        }
                    }

                    // Only the text after the last " - " is kept. For example, "Lunch -
                    // Sandwiches" becomes "Sandwiches". A name such as "A-B" contains "-" but not
                    // " - ", so the split returns it whole.
                    if (!contentCategory.isEmpty() && contentCategory.contains("-")) {
                        String[] data = contentCategory.split(" - ");
                        contentCategory = data[data.length - 1];
                    }
                    // The currency is fixed to USD, and the order id is the one OrderManager holds
                    // after the add.
                    FacebookEventManager.getInstance().logAddToCart(GroupItemsActivity.this, price, OrderManager.getOrderManagerInstance().getOrderID(), "USD", contentCategory, quantity);
                }
            } else {
                Log.v(TAG, "No Response received.");
                // A null response is treated like a failure and shows the generic error. With
                // customAlertDialogListener, OK on that dialog closes the screen.
                CommonUtils.displayAlertDialog(GroupItemsActivity.this.getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onOrderItemAddError(IncentivioException incentivioException) {

            // The server's error description is shown as a custom error. Because
            // customAlertDialogListener is attached, OK closes this screen, and RETRY re-fetches
            // the group rather than retrying the add.
            stopProgressDialog();
            Log.d(TAG, "Error occurred while retrieving order: " + incentivioException.getErrorMessage());
            CommonUtils.displayAlertDialog(GroupItemsActivity.this.getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(GroupItemsActivity.this));
        }
    };

    /**
     * Add order item service connection.
     */
    private final ServiceConnection addOrderItemServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The listener is set before the call, and then addOrderItem runs again with the
            // itemToAdd, quantity and option groups saved before binding began.
            addOrderItemService = (AddOrderItemService) ((LocalBinder) service).getService();
            if (addOrderItemService != null) {
                addOrderItemService.setAddOrderItemListener(addOrderItemListener);
                addOrderItem();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the field cleared, the next addOrderItem call binds again.
            addOrderItemService = null;
        }
    };

    /**
     * Custom alert dialog listener.
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener =  (event, type) -> {
        // One listener serves every dialog that passes it, which includes group-load errors,
        // add-item errors and the no-network errors.
        switch (event) {
            case OK:
                // onBackPressed leads to backToHome and then finish, so OK on any of these dialogs
                // closes this screen.
                onBackPressed();
                break;
            case DISMISS:
                Log.v(TAG, "Custom Alert Dialog dismissed.");
                break;
            case RETRY:
                Log.v(TAG, "Custom Alert Dialog retry clicked.");
                // RETRY always re-fetches the current groupId, whichever call failed.
                getGroupItems();
                break;
        }
    };

    /**
     * On refresh listener.
     */
    private final SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> {
        // Pull-to-refresh re-fetches the current groupId. After an automatic drill-down, that id
        // is the subgroup's, not the one passed at launch.
        Log.v(TAG, "[SwipeRefreshLayout.OnRefreshListener] Refreshing.");
        getGroupItems();
    };

    /**
     * Method to verify whether options selection is valid or not.
     *
     * @param optionGroups - Option group
     * @return boolean
     */
    private boolean isOptionSelectionValid(List<SubGroup> optionGroups) {
        // Returns true when every option group with a minimum above zero already has a usable
        // preselected item. Groups with a minimum of 0 are skipped, and an empty list passes.
        // Example: a group with min 1 and items [X, Y default and in stock] passes. The same group
        // with Y out of stock fails, and a required group with null or no items also fails.
        if(!optionGroups.isEmpty()) {
            for (SubGroup currentGroup : optionGroups) {
                if(currentGroup.getMinItemSelections() > 0) {
                    if(currentGroup.getItems() != null && !currentGroup.getItems().isEmpty()) {
                        boolean itemExist = false;
                        for(Item item : currentGroup.getItems()) {
                            // The scan stops at the first default or locked modifier. Only the
                            // presence of one such item is checked, whatever the group's minimum
                            // is.
                            if(item.isDefaultModifier() || item.isLockedModifier()) {
                                if(isOptionOutOfStock(item.getItemId())) {
                                    return false;
                                }
                                itemExist = true;
                                break;
                            }
                        }
                        if(!itemExist) {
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
     * Method to verify whether the option item is out of stock or not.
     * @param itemId - Item id.
     * @return True / False
     */
    private boolean isOptionOutOfStock(final String itemId) {
        // Reads the app-wide out-of-stock list. A null response, a null list or an empty list all
        // mean nothing is out of stock.
        OutOfStockResponse outOfStockItemsResponse = IncentivioAplication.getIncentivioAplicationInstance().getOutOfStockResponse();
        if (outOfStockItemsResponse != null && outOfStockItemsResponse.getOutOfStockItemList() != null && !outOfStockItemsResponse.getOutOfStockItemList().isEmpty()) {
            List<String> outOfStockItemList = outOfStockItemsResponse.getOutOfStockItemList();
            for (int i = 0; i < outOfStockItemList.size(); i++) {
                // Ids are compared ignoring case, and the method returns on the first match.
                if (itemId.equalsIgnoreCase(outOfStockItemList.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds the added item in the order items and shows the success popup for it.
     */
    private void getSelectedItemSuccessPopup(final List<OrderItem> orderItems) {
        // Reads the title from the first DisplayInfo entry of itemToAdd, so that list must not be
        // empty.
        final String selectedItemDisplayTitle = itemToAdd.getDisplayInfo().get(0).getTitle();
        if (orderItems != null) {
            for (OrderItem item : orderItems) {
                // The added line is found by display title ignoring case, not by id. The first
                // match wins, and if none matches no popup appears.
                if (item.getDisplayInfoTitle().equalsIgnoreCase(selectedItemDisplayTitle)) {
                    showAddItemSuccessPopup(selectedItemDisplayTitle, (ArrayList<OrderSubItem>) item.getOptions());
                    return;
                }
            }
        }
    }

    /**
     * Shows the bottom sheet popup for a successfully added item.
     */
    private void showAddItemSuccessPopup(final String addedItem, final ArrayList<OrderSubItem> options) {

        BottomSheetDialog addItemSuccessDialog = new BottomSheetDialog(GroupItemsActivity.this);
        addItemSuccessDialog.setOnShowListener(dialog -> {
            // The expand step is posted with a 0 ms delay so it runs after the dialog is shown and
            // the sheet container exists. It forces the sheet fully open instead of leaving it
            // partly collapsed.
            new Handler().postDelayed(() -> {
                FrameLayout bottomSheet = addItemSuccessDialog.findViewById(com.ce.android.base.app.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }, 0);
        });

        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_add_item_success, null);
        addItemSuccessDialog.setContentView(bottomSheetView);

        TextView addedItemCaption = bottomSheetView.findViewById(R.id.txt_header);
        TextView addedItemTitle = bottomSheetView.findViewById(R.id.txt_add_item_title);

        // All-caps is applied only to the caption and the title, not to the option lines or the
        // buttons.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAddItemSuccessPopupTitleUpperCase()) {
            addedItemCaption.setAllCaps(true);
            addedItemTitle.setAllCaps(true);
        }

        NestedScrollView itemListScrollView = bottomSheetView.findViewById(R.id.item_list_scroll_view);
        LinearLayout itemListView = bottomSheetView.findViewById(R.id.item_list_view);

        MaterialButton checkoutBtn = bottomSheetView.findViewById(R.id.btn_checkout);
        MaterialButton continueShoppingBtn = bottomSheetView.findViewById(R.id.btn_cont_shopping);
        continueShoppingBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Set the fonts for all the views.
        CommonUtils.setTextViewStyle(getApplicationContext(), addedItemCaption, TextViewUtils.TextViewTypes.ADD_ITEM_SUCCESS_HEADER);
        CommonUtils.setTextViewStyle(getApplicationContext(), addedItemTitle, TextViewUtils.TextViewTypes.ADD_ITEM_SUCCESS_TITLE);
        CommonUtils.setTextViewStyle(getApplicationContext(), checkoutBtn, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getApplicationContext(), continueShoppingBtn, TextViewUtils.TextViewTypes.ADD_ITEM_SUCCESS_CONTINUE_ORDERING);

        // The checkout button text is built from OrderManager totals, which onOrderItemAddSuccess
        // has already updated by the time this popup opens.
        checkoutBtn.setText(getCheckoutTitle());
        addedItemTitle.setText(addedItem);

        // When the options list is non-null, one line per option is added to the scroll view. When
        // it is null, the whole list area is hidden.
        if (options != null) {
            itemListScrollView.setVisibility(View.VISIBLE);
            getSubItemList(options, itemListView);
        } else {
            itemListScrollView.setVisibility(View.GONE);
        }

        /* Button Click Events */
        continueShoppingBtn.setOnClickListener(v -> {
            addItemSuccessDialog.dismiss();
        });

        checkoutBtn.setOnClickListener(v -> {
            addItemSuccessDialog.dismiss();
            // The sheet is dismissed before the cart opens, so it does not stay behind the cart
            // screen.
            viewOrderCart();
        });

        addItemSuccessDialog.show();

        // The popup closes itself after 1500 ms. This posted dismiss runs even if the user has
        // already closed it with a button.
        new Handler().postDelayed(addItemSuccessDialog::dismiss, Constants.POPUP_DISMISS_TIME_IN_MILLIS);
    }

    /**
     * Builds a checkout label from the upper-cased checkout string, " - ", the item count with its
     * singular or plural suffix, "$" and the rounded total. For example, 3 items and a total of
     * 24.456 give the count 3, the plural suffix and "$24.46".
     */
    private StringBuilder getCheckoutTitle() {

        String itemCount;
        double totalCartValue;

        // A count of exactly 1 takes the singular suffix, and every other count, including 0,
        // takes the plural suffix.
        if (OrderManager.getOrderManagerInstance().getTotalItemCount() == 1) {
            itemCount = OrderManager.getOrderManagerInstance().getTotalItemCount() + getString(R.string.item_for);
        } else {
            itemCount = OrderManager.getOrderManagerInstance().getTotalItemCount() + getString(R.string.items_for);
        }

        totalCartValue = OrderManager.getOrderManagerInstance().getDisplayTotalAmount();
        // A positive total is shown through the #0.00 pattern. A total of zero or less is shown
        // as 0.00.
        if (totalCartValue <= 0) {
            totalCartValue = 0;
        }

        return new StringBuilder().append(getString(R.string.checkout).toUpperCase()).append(" - ").append(itemCount).append("$").append(CommonUtils.getLocale("#0.00").format(totalCartValue));
    }

    /**
     * Adds one centred TextView per option of the added item to the popup's list. Each line is
     * built as HTML: title, optional price suffix, optional discount line and, if present, the
     * nested options text.
     */
    private void getSubItemList(final ArrayList<OrderSubItem> orderSubItems, final LinearLayout linearLayout) {

        for (int i = 0; i < orderSubItems.size(); i++) {

            OrderSubItem item = orderSubItems.get(i);

            // The title gets a "- " prefix unless the brand removes extra spacing from sub items.
            String itemDisplayText = IncentivioAplication.getIncentivioAplicationInstance().getBrand().isExtraSpaceRemovedFromSubItems() ? item.getDisplayInfoTitle() : "- " + item.getDisplayInfoTitle();
            TextView textView;
            String californiaPizzaKitchenText = "";


            // The price prefers the item total's display pre-discount subtotal when it is above 0.
            // Otherwise it falls back to the unit price divided by 1000, so a unit price of 1500
            // becomes 1.5 and shows as " (+1.50)".
            double optionValue = item.getItemTotal() != null && item.getItemTotal().getDisplayPreDiscountSubtotal() > 0 ? item.getItemTotal().getDisplayPreDiscountSubtotal() : (item.getUnitPrice() * 1.0 / 1000);

            if (optionValue > 0) {
                californiaPizzaKitchenText = " (+" + CommonUtils.getLocale("#0.00").format(optionValue) + ")";
            }

            // Item option level discounts.
            String itemDiscountOffer = "";
            // Only the first discount is used: its applied amount divided by 1000, so 500 shows as
            // "(-0.50)" after the discount label.
            if (item.getItemDiscounts() != null && !item.getItemDiscounts().isEmpty()) {
                double offerValue = item.getItemDiscounts().get(0).getAppliedDiscount() / 1000.0;
                String offerValueText = CommonUtils.getLocale("#0.00").format(offerValue);
                itemDiscountOffer = getString(R.string.order_summery_item_options_discount_text) + " (-" + offerValueText + ")";
            }


            // An option with nested options gets the LABELS style plus the nested HTML text. An
            // option without them gets the SHORT_DESCRIPTION style and a single line.
            if (item.getOptions() != null && item.getOptions().size() > 0) {
                String spannedString = getAllSubItemOptionsText(item.getOptions());

                textView = new TextView(getApplicationContext());
                textView.setGravity(Gravity.CENTER);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.view_cart_item_toppings_text_size));
                textView.setTextColor(getResources().getColor(R.color.success_popup_sub_item_text_color));
                CommonUtils.setTextViewStyle(this, textView, TextViewUtils.TextViewTypes.LABELS);

                // add the custom layout
                linearLayout.addView(textView);

                // Titles longer than 50 characters are cut to their first 50 characters plus "...
                // ". For example, a 60-character title keeps 50 characters before the suffixes.
                if (itemDisplayText.length() > 50) {
                    textView.setText(Html.fromHtml((itemDisplayText.substring(0, 50) + "... " + californiaPizzaKitchenText + getSubOptionOfferText(itemDiscountOffer) + spannedString)));
                } else {
                    textView.setText(Html.fromHtml((itemDisplayText + " " + californiaPizzaKitchenText + getSubOptionOfferText(itemDiscountOffer) + spannedString)));
                }
            } else {
                textView = new TextView(getApplicationContext());
                textView.setGravity(Gravity.CENTER);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.view_cart_item_toppings_text_size));

                if (itemDisplayText.length() > 50) {
                    textView.setText(Html.fromHtml(itemDisplayText.substring(0, 50) + "... " + californiaPizzaKitchenText + getSubOptionOfferText(itemDiscountOffer)));
                } else {
                    textView.setText(Html.fromHtml(itemDisplayText + " " + californiaPizzaKitchenText + getSubOptionOfferText(itemDiscountOffer)));
                }

                textView.setTextColor(getResources().getColor(R.color.success_popup_sub_item_text_color));
                // In this branch the style is applied after the text and colour are set, while the
                // nested branch applies the style before adding the view.
                CommonUtils.setTextViewStyle(getApplicationContext(), textView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                // add the custom layout
                linearLayout.addView(textView);
            }
        }
    }

    /**
     * Builds the html text of the sub options, indented by the nesting level.
     */
    private String getAllSubItemOptionsText(List<OrderSubItem> orderSubOptions) {

        // Recursively builds HTML lines for nested options. Each option starts on a new line,
        // indented by tabs that track the shared optionsTitleCounter field.
        StringBuilder optionsText = new StringBuilder();
        String californiaPizzaKitchenText = "";
        String itemDiscountOffer = "";

        for (int i = 0; i < orderSubOptions.size(); i++) {
            OrderSubItem subItem = orderSubOptions.get(i);
            californiaPizzaKitchenText = "";
            itemDiscountOffer = "";

            // Uses the same price fallback as getSubItemList: the display pre-discount subtotal
            // when positive, else the unit price divided by 1000.
            double optionValue = subItem.getItemTotal() != null && subItem.getItemTotal().getDisplayPreDiscountSubtotal() > 0 ? subItem.getItemTotal().getDisplayPreDiscountSubtotal() : subItem.getUnitPrice() * 1.0 / 1000;


            if (optionValue > 0) {
                californiaPizzaKitchenText = " (+" + CommonUtils.getLocale("#0.00").format(optionValue) + ")";
            }

            // Item option level discounts.
            if (subItem.getItemDiscounts() != null && !subItem.getItemDiscounts().isEmpty()) {
                double offerValue = subItem.getItemDiscounts().get(0).getAppliedDiscount() / 1000.0;
                String offerValueText = CommonUtils.getLocale("#0.00").format(offerValue);
                itemDiscountOffer = getString(R.string.order_summery_item_options_discount_text) + " (-" + offerValueText + ")";
            }

            // The counter picks the indent: counter 0 gives one tab, 1 gives two, 2 gives three, 3
            // gives four, and 4 or more gives five. The counter is read before any nested call
            // changes it.
            switch (optionsTitleCounter) {
                case 0:
                    optionsText.append("<br>\t ")
                            .append(getString(R.string.order_summery_option_item_prfix_symbol))
                            .append(" ")
                            .append(subItem.getDisplayInfoTitle())
                            .append(californiaPizzaKitchenText)
                            .append(getSubOptionOfferText(itemDiscountOffer));
                    break;
                case 1:
                    optionsText.append("<br>\t\t ")
                            .append(getString(R.string.order_summery_option_item_prfix_symbol))
                            .append(" ")
                            .append(subItem.getDisplayInfoTitle())
                            .append(californiaPizzaKitchenText)
                            .append(getSubOptionOfferText(itemDiscountOffer));
                    break;
                case 2:
                    optionsText.append("<br>\t\t\t ")
                            .append(getString(R.string.order_summery_option_item_prfix_symbol))
                            .append(" ")
                            .append(subItem.getDisplayInfoTitle())
                            .append(californiaPizzaKitchenText)
                            .append(getSubOptionOfferText(itemDiscountOffer));
                    break;
                case 3:
                    optionsText.append("<br>\t\t\t\t ")
                            .append(getString(R.string.order_summery_option_item_prfix_symbol))
                            .append(" ")
                            .append(subItem.getDisplayInfoTitle())
                            .append(californiaPizzaKitchenText)
                            .append(getSubOptionOfferText(itemDiscountOffer));
                    break;
                default:
                    optionsText.append("<br>\t\t\t\t\t ")
                            .append(getString(R.string.order_summery_option_item_prfix_symbol))
                            .append(" ")
                            .append(subItem.getDisplayInfoTitle())
                            .append(californiaPizzaKitchenText)
                            .append(getSubOptionOfferText(itemDiscountOffer));
                    break;
            }

            // Append the nested sub options one level deeper.
            if (subItem.getOptions() != null && !subItem.getOptions().isEmpty()) {
                // The counter goes up before descending, so a child is indented one step further
                // than its parent. Trace: option A at counter 0 gets one tab, the counter becomes
                // 1, and child B gets two tabs.
                int parentLevel = optionsTitleCounter;
                optionsTitleCounter++;
                optionsText.append(getAllSubItemOptionsText(subItem.getOptions()));
                optionsTitleCounter = parentLevel;
            }
        }

        // Every call sets the counter back to 0 before returning, including nested calls. After
        // the top-level call finishes, the counter is 0 again for getSubOptionOfferText in
        // getSubItemList.
        optionsTitleCounter = 0;
        return optionsText.toString();
    }

    /**
     * An empty discount text is returned unchanged, so options without a discount add nothing to
     * the line.
     */
    private String getSubOptionOfferText(String itemDiscountOffer) {
        if (itemDiscountOffer.isEmpty()) {
            return itemDiscountOffer;
        }

        // The discount goes on its own line, indented by counter + 1 em spaces (counter 0 gives
        // one, 4 or more gives five) and wrapped in a font tag coloured with applied_offer_color.
        switch (optionsTitleCounter) {
            case 0:
                return "<Br>&emsp;" + "<font color=" + getResources().getColor(R.color.applied_offer_color) + ">- " + itemDiscountOffer + "</font>";
            case 1:
                return "<Br>&emsp;&emsp;" + "<font color=" + getResources().getColor(R.color.applied_offer_color) + ">- " + itemDiscountOffer + "</font>";
            case 2:
                return "<Br>&emsp;&emsp;&emsp;" + "<font color=" + getResources().getColor(R.color.applied_offer_color) + ">- " + itemDiscountOffer + "</font>";
            case 3:
                return "<Br>&emsp;&emsp;&emsp;&emsp;" + "<font color=" + getResources().getColor(R.color.applied_offer_color) + ">- " + itemDiscountOffer + "</font>";
            default:
                return "<Br>&emsp;&emsp;&emsp;&emsp;&emsp;" + "<font color=" + getResources().getColor(R.color.applied_offer_color) + ">- " + itemDiscountOffer + "</font>";
        }

    }

    /**
     * Method to call the addOrderItem service.
     */
    private void addOrderItem() {
        // Sends the add request for itemToAdd when there is network and the service is bound. It
        // binds first when the service is missing, and it shows the no-internet dialog when there
        // is no connection.
        if (CommonUtils.isConnectionAvailable(GroupItemsActivity.this)) {
            // check the service is bind or not.
            if (addOrderItemService != null) {
                try {
                    // The listener is set again on every call so callbacks come back to this
                    // screen even when the service was bound earlier.
                    addOrderItemService.setAddOrderItemListener(addOrderItemListener);
                    // Get the order id from order manager if there is no order placed then pass as null.
                    String orderId = OrderManager.getOrderManagerInstance().getOrderID();

                    // construct the add item request object.
                    AddOrderItemRequest request = new AddOrderItemRequest();
                    // The request copies the catalog identifiers from itemToAdd and takes the
                    // group id from groupResponse, so a group response must have loaded before any
                    // add.
                    request.setItemType(ItemType.ITEM);
                    request.setGroupId(groupResponse.getGroupId());
                    request.setQuantity(quantity);
                    request.setItemId(itemToAdd.getItemId());
                    request.setOrderItemId(itemToAdd.getOrderItemId());
                    request.setSku(itemToAdd.getSku());
                    request.setUpc(itemToAdd.getUpc());
                    request.setCatalogId(itemToAdd.getCatalogId());
                    request.setBrandId(itemToAdd.getBrandId());

                    // If there is any pre selected options for the item
                    if (itemToAddOptionsGroups.size() > 0) {
                        // List of Sub items.
                        List<AddOrderItem> options = AddItemOptionUtil.addOrderItemsOptions(itemToAddOptionsGroups, false);
                        // Out of stock options are not sent, only the in-stock ones.
                        List<AddOrderItem> optionsToRemove =  new ArrayList<>();
                        // Out-of-stock options are first collected into a separate list and
                        // removed after the loop, because removing from the list while a for-each
                        // loop runs over it would throw ConcurrentModificationException.
                        for(AddOrderItem item: options) {
                            if(isOptionOutOfStock(item.getItemId())) {
                                optionsToRemove.add(item);
                            }
                        }

                        if(!optionsToRemove.isEmpty()) {
                            for(AddOrderItem optionToRemove : optionsToRemove) {
                                options.remove(optionToRemove);
                            }
                        }

                        // Set the options to the request.
                        request.setOptions(options);
                    }

                    // Each request carries one extra attribute, recommendation_status, for the
                    // item being added.
                    Map<String, String> additionalAttributes = new HashMap<>(0);
                    // Recommendation status
                    String recommendationStatus = CommonUtils.getRecommendationStatus(itemToAdd.getItemId());
                    additionalAttributes.put("recommendation_status", recommendationStatus);
                    request.setAdditionalAttributes(additionalAttributes);

                    // The progress dialog opens only after the request is dispatched. If
                    // addOrderItem throws, the catch block below runs and no dialog is opened.
                    addOrderItemService.addOrderItem(orderId, request);
                    showProgressDialog(getString(R.string.prog_title_add_item));

                } catch (IncentivioException exception) {
                    Log.v(TAG, "[addOrderItem]Exception Occurred:" + exception.getErrorMessage());
                    exception.printStackTrace();
                    CommonUtils.displayAlertDialog(GroupItemsActivity.this.getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(GroupItemsActivity.this));
                }
            } else {
                Log.v(TAG, "[addOrderItem]Binding Service");
                // call the bind service to to bind with service.
                Intent serviceIntent = new Intent(GroupItemsActivity.this, AddOrderItemService.class);
                // Binding is asynchronous. addOrderItemServiceConnection calls addOrderItem again
                // once the service is connected, and onDestroy unbinds it.
                bindService(serviceIntent, addOrderItemServiceConnection, Service.BIND_AUTO_CREATE);
            }
        } else {
            // there is no network available show error message.
            CommonUtils.displayAlertDialog(GroupItemsActivity.this.getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Opens the orderable detail screen for result so the user can choose options that could not
     * be defaulted.
     */
    private void openItemDetailActivity(final GroupResponse groupResponse, final Item item, int quantity) {

        Intent intent = new Intent(GroupItemsActivity.this, OrderItemDetailActivity.class);
        Bundle bundle = new Bundle();
        // The capability flag is forced to true because this path is reached only from a direct
        // add.
        bundle.putBoolean(INTENT_EXTRA_STORE_HAS_ORDER_CAPABILITY, true);
        bundle.putInt("intent_extra_order_item_quantity", quantity);
        bundle.putString(INTENT_EXTRA_STORE_SELECTED_GROUP_ID, groupResponse.getGroupId());
        bundle.putString(INTENT_EXTRA_STORE_SELECTED_ITEM_ID, item.getItemId());

        // Only the group's option groups are passed. The item's own option groups are not added to
        // this bundle.
        ArrayList<SubGroup> optionGroups = new ArrayList<>();
        if (groupResponse.getOptionGroups() != null && !groupResponse.getOptionGroups().isEmpty()) {
            optionGroups.addAll(groupResponse.getOptionGroups());
        }

        if (optionGroups.size() > 0) {
            bundle.putParcelableArrayList(INTENT_EXTRA_STORE_SELECTED_GROUP_ITEM_OPTIONS, optionGroups);
        }

        // store the selection item object for future reference.
        OrderManager.getOrderManagerInstance().setSelectedItem(item);

        intent.putExtras(bundle);
        // The result returns to onActivityResult under ADD_ITEM_REQ_CODE, which refreshes the
        // checkout bar on success.
        startActivityForResult(intent, ADD_ITEM_REQ_CODE);
    }

    /**
     * Method to get the group items.
     */
    private void getGroupItems() {
        // Loads the current groupId. The response arrives in groupRetrievalListener, and a missing
        // service is bound first.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (groupRetrievalService != null) {
                groupRetrievalService.setGroupRetrievalListener(groupRetrievalListener);
                try {
                    // The cached catalog call is used only when a store was passed in and the
                    // brand enables cached catalog services. Otherwise the group is fetched by id
                    // alone.
                    if (store != null && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationUseCachedCatalogServices()) {
                        groupRetrievalService.getCachedGroupDetails(store.getStoreId(), groupId);
                    } else {
                        groupRetrievalService.getGroupDetails(groupId);
                    }
                    // The spinner starts only after the request is issued. Both listener callbacks
                    // and processGroupResponse stop it again.
                    swipeRefreshLayout.setRefreshing(true);
                } catch (IncentivioException incentivioException) {
                    Log.v(TAG, "Exception Occurred:" + incentivioException.getErrorMessage());
                    incentivioException.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                    CommonUtils.displayAlertDialog(GroupItemsActivity.this.getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                // Once bound, groupRetrievalServiceConnection calls getGroupItems again, which
                // then takes the branch above.
                Intent i = new Intent(getApplicationContext(), GroupRetrievalService.class);
                bindService(i, groupRetrievalServiceConnection, Service.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(GroupItemsActivity.this.getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Method to process the group response from the server.
     *
     * @param response - Group response object.
     */
    private void processGroupResponse(GroupResponse response) {
        // check for displayInfo properties.
        if (response.getDisplayInfo() != null && response.getDisplayInfo().size() > 0) {
            // Only the first DisplayInfo entry supplies the screen title. A null title hides the
            // title view.
            if (response.getDisplayInfo().get(0) != null) {
                DisplayInfo displayInfo = response.getDisplayInfo().get(0);
                if (displayInfo.getTitle() != null) {

                    // Selected Group Name
                    GroupListingActivity.SELECTED_GROUP_NAME = displayInfo.getTitle();

                    // The Segment product-list event reads the id from the groupResponse field,
                    // which groupRetrievalListener set just before this method was called.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
                        SegmentEvents.getInstance().callProductListView(getApplicationContext(), groupResponse.getGroupId(), displayInfo.getTitle());
                    }
                    groupTitleTextView.setText(displayInfo.getTitle());
                    // The title is both shown and announced, so screen-reader users hear which
                    // group opened.
                    groupTitleTextView.announceForAccessibility(displayInfo.getTitle());
                } else {
                    groupTitleTextView.setVisibility(View.GONE);
                }
            }
        }

        // Counts the non-empty subgroups plus the items. Building this list also sorts the items
        // in place and refreshes their out-of-stock flags.
        int groupItemCount = getGroupItems(response).size();
        if (groupItemCount > 0) {

            // A group whose only entry is its single subgroup is skipped. groupId becomes the
            // subgroup's id and the fetch runs again. This return also skips the option-group
            // merge below for the skipped group.
            if (groupItemCount == 1 && response.getSubGroups() != null && response.getSubGroups().size() == 1
                    && (response.getItems() == null || response.getItems().isEmpty())) {
                groupId = response.getSubGroups().get(0).getGroupId();
                getGroupItems();
                return;
            }

            // The list is rebuilt for the adapter, which repeats the sort and the stock check. The
            // new adapter replaces the empty one from initUI.
            groupItemsArrayAdaptor = new GroupItemRecyclerViewAdaptor(GroupItemsActivity.this, isStoreHasOrderCapability, getGroupItems(response), groupItemAdaptorListener, directAddItemAdaptorListener);
            groupItemsRecyclerView.setAdapter(groupItemsArrayAdaptor);
            groupItemsRecyclerView.setAccessibilityDelegate(new View.AccessibilityDelegate(){

                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {

                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // Accessibility collection size: the number of subgroups when there are any,
                    // otherwise the adapter's item count minus 1, in a single column.
                    if (groupItemsArrayAdaptor.getSubGroupCount() > 0) {
                        info.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain(groupItemsArrayAdaptor.getSubGroupCount(), 1, false, 0));
                    } else {
                        info.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain(groupItemsArrayAdaptor.getItemCount()-1, 1, false, 0));
                    }
                }
            });
        } else {
            CommonUtils.displayAlertDialog(GroupItemsActivity.this.getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.empty_groups_error));
        }

        // The stored option groups are rebuilt on every load from the response's option groups.
        optionsGroup.clear();
        if (response.getOptionGroups() != null && response.getOptionGroups().size() > 0) {
            optionsGroup.addAll(response.getOptionGroups());
        }

        // Groups passed down from the parent screen are appended after this group's own option
        // groups.
        if (response.isInheritParentOptions()) {
            optionsGroup.addAll(optionsGroupFromParent);
        }

        // The spinner is stopped 1000 ms later, on top of the stop in groupRetrievalListener.
        new Handler().postDelayed(() -> {
            swipeRefreshLayout.setRefreshing(false);
        }, 1000);
    }

    /**
     * Method to get the group items list.
     *
     * @param groupResponse - Group response.
     * @return List of GroupItem object.
     */
    private List<GroupItemRecyclerViewAdaptor.GroupItem> getGroupItems(final GroupResponse groupResponse) {
        // Builds the adapter list with all subgroups first and then all items, so items always
        // appear after subgroups.
        List<GroupItemRecyclerViewAdaptor.GroupItem> groupItemList = new ArrayList<>();

        if (groupResponse != null) {
            if (groupResponse.getSubGroups() != null && groupResponse.getSubGroups().size() > 0) {
                for (GroupResponse subGroup : groupResponse.getSubGroups()) {
                    // Subgroups with no subgroups and no items are left out.
                    if((subGroup.getSubGroups().size() > 0) || (subGroup.getItems().size() > 0)) {
                        GroupItemRecyclerViewAdaptor.GroupItem item = new GroupItemRecyclerViewAdaptor.GroupItem(GroupItemRecyclerViewAdaptor.ItemType.TYPE_SUB_GROUP);
                        item.subGroup = subGroup;
                        groupItemList.add(item);
                    }
                }
            }

            if (groupResponse.getItems() != null && groupResponse.getItems().size() > 0) {
                // Sorts the response's own item list in place, so groupResponse stays sorted for
                // later taps.
                sortItemsBasedOnDisplayRank(groupResponse.getItems());
                for (Item menuItem : groupResponse.getItems()) {
                    GroupItemRecyclerViewAdaptor.GroupItem item = new GroupItemRecyclerViewAdaptor.GroupItem(GroupItemRecyclerViewAdaptor.ItemType.TYPE_ITEM);
                    // Every item takes the catalog id held by OrderManager. addOrderItem later
                    // copies that value into the request.
                    menuItem.setCatalogId(OrderManager.getOrderManagerInstance().getCatalogId());
                    item.item = menuItem;
                    // The flag is cleared before the check so an item that came back into stock
                    // since the last load is no longer marked.
                    item.item.setOutOfStock(false);
                    checkOutOfStockItems(item);
                    groupItemList.add(item);
                }
            }
        }

        return groupItemList;
    }

    /**
     * Marks an entry out of stock when its item id matches the app-wide list, ignoring case. A
     * null or empty list leaves the entry unchanged.
     */
    private void checkOutOfStockItems(final GroupItemRecyclerViewAdaptor.GroupItem item) {
        OutOfStockResponse outOfStockItemsResponse = IncentivioAplication.getIncentivioAplicationInstance().getOutOfStockResponse();
        if (outOfStockItemsResponse != null && outOfStockItemsResponse.getOutOfStockItemList() != null && !outOfStockItemsResponse.getOutOfStockItemList().isEmpty()) {
            List<String> outOfStockItemList = outOfStockItemsResponse.getOutOfStockItemList();
            for (int i = 0; i < outOfStockItemList.size(); i++) {
                if (item.item.getItemId().equalsIgnoreCase(outOfStockItemList.get(i))) {
                    item.item.setOutOfStock(true);
                    break;
                }
            }
        }
    }

    private void sortItemsBasedOnDisplayRank(List<Item> items) {
        // Sorts items by display rank in ascending order, so 1 comes before 2. Collections.sort is
        // stable, so items with equal rank keep the server's order.
        Collections.sort(items, (lhs, rhs) -> {
            if (lhs.getDisplayRank() < rhs.getDisplayRank()) {
                return -1;
            } else if (lhs.getDisplayRank() > rhs.getDisplayRank()) {
                return 1;
            }
            return 0;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Pickup time and store name are redrawn on every resume so changes made on other screens
        // appear here. The checkout bar is shown only when the cart has items.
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
            // Screens without order capability keep the header and checkout bar hidden on every
            // resume.
            orderDetailsContainerLayout.setVisibility(View.GONE);
            customCheckoutLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Each unbind has its own try block because unbindService throws IllegalArgumentException
        // for a connection that was never bound. The add service is bound only after a direct add,
        // so it is often unbound here.
        try {
            unbindService(groupRetrievalServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred.");
            e.printStackTrace();
        }

        try {
            unbindService(addOrderItemServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent must carry extras, because every value below is read from this bundle.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_item_list_layout);
        Bundle bundle = getIntent().getExtras();
        // A missing capability extra defaults to false, which hides the order header and checkout
        // bar.
        isStoreHasOrderCapability = bundle.getBoolean(INTENT_EXTRA_STORE_HAS_ORDER_CAPABILITY, false);
        groupId = bundle.getString(INTENT_EXTRA_STORE_GROUP_ID);
        store = bundle.getParcelable(EXTRA_STORE);
        if (bundle.containsKey(INTENT_EXTRA_STORE_SELECTED_GROUP_ITEM_OPTIONS)) {
            // The list from the parent replaces the empty default only when the key is present. It
            // is merged into optionsGroup later, in processGroupResponse.
            optionsGroupFromParent = bundle.getParcelableArrayList(INTENT_EXTRA_STORE_SELECTED_GROUP_ITEM_OPTIONS);
        }
        initUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves like back and simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            backToHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back never returns to a parent group by reloading this screen. It always finishes this
        // activity.
        backToHome();
    }

    /**
     * Method to back to the home screen.
     */
    private void backToHome() {
        finish();
    }

    /**
     * Method to initialize the content view.
     */
    private void initUI() {
        // Set custom action bar.
        if (getSupportActionBar() != null) {
            // The support action bar is hidden, and the layout's own back button and title stand
            // in for it.
            getSupportActionBar().hide();
        }

        ImageButton backImageButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        backImageButton.setContentDescription(getString(R.string.accessibility_action_back));
        backImageButton.setOnClickListener(view -> onBackPressed());

        groupTitleTextView = (TextView) findViewById(R.id.group_item_list_title_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), groupTitleTextView, TextViewUtils.TextViewTypes.SECTION_HEADING_TITLE);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGroupAndItemTitleAllCaps()) {
            groupTitleTextView.setAllCaps(true);
        }
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        // Set text font name and size.
        CommonUtils.setTextViewStyle(getApplicationContext(), title, TextViewUtils.TextViewTypes.ACTION_BAR);

        title.setText(CommonUtils.getFormattedText(getString(R.string.order_menu_action_bar_text)));
        // The activity title is set as well, separately from the custom title view.
        setTitle(getString(R.string.order_menu_action_bar_text));

        // The lower-case title check wins. All-caps applies only when lower case is not enabled.
        if (CommonUtils.isGiftCardTitleLowerCaseEnabled()) {
            title.setText(CommonUtils.getFormattedText(getString(R.string.order_menu_action_bar_text).toLowerCase()));
        } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isStoreNameAllCapsInActionBar()) {
            title.setAllCaps(true);
        }

        // Initialize recycler view.
        groupItemsRecyclerView = (RecyclerView) findViewById(R.id.group_items_recycler_view);

        // Bottom padding for the list.
        groupItemsRecyclerView.setPadding(0, 0, 0, CommonUtils.dpToPx(10, this));

        // The span-size lookup must be set before the layout manager measures items, because it
        // decides which positions take a full row.
        gridLayoutManager = new GridLayoutManager(GroupItemsActivity.this, SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);

        groupItemsRecyclerView.setLayoutManager(gridLayoutManager);
        // An empty adapter is installed so the list has an adapter before any data arrives.
        // processGroupResponse replaces it.
        groupItemsArrayAdaptor = new GroupItemRecyclerViewAdaptor(GroupItemsActivity.this, isStoreHasOrderCapability, new ArrayList<>(), groupItemAdaptorListener, directAddItemAdaptorListener);
        groupItemsRecyclerView.setAdapter(groupItemsArrayAdaptor);

        customCheckoutLayout = (CustomCheckoutLayout) findViewById(R.id.check_out_layout);
        orderDetailsContainerLayout = (LinearLayout) findViewById(R.id.order_details_container_layout);
        if (isStoreHasOrderCapability) {
            orderDetailsContainerLayout.setVisibility(View.VISIBLE);

            lblPickUp = (TextView) findViewById(R.id.tv_pick_up);
            lblPickUp.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            lblStore = (TextView) findViewById(R.id.tv_store_text);
            pencilImg = (ImageView) findViewById(R.id.ll_pickup_details_container_edit_icon);
            TextView lblHyphen = (TextView) findViewById(R.id.tv_hyphen_text);
            TextView lblAt = (TextView) findViewById(R.id.tv_at_text);
            lblPickUpTime = (TextView) findViewById(R.id.tv_pick_up_time);

            // For an easy order with fixed presets, the pickup label is disabled. The pencil icon
            // keeps its own listener.
            if(!isOrderEditable()){
                lblPickUp.setEnabled(false);
            }
            // The time label set here is overwritten by the brand-case block below whenever
            // OrderManager holds a pickup or delivery time.
            updateOrderPickupTime();
            updateStoreName();

            // The pickup time is used when present. The delivery time is used only when there is
            // no pickup time.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextLowerCaseEnabled()) {
                if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
                    lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getPickupTime()).toLowerCase());
                }else if(OrderManager.getOrderManagerInstance().getPickupTime() == null && OrderManager.getOrderManagerInstance().getDeliveryTime() != null){
                    lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getDeliveryTime()).toLowerCase());
                }
            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextUpperCaseEnabled()) {
                if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
                    lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getPickupTime()).toUpperCase());
                    lblPickUpTime.setAllCaps(true);
                }else if(OrderManager.getOrderManagerInstance().getPickupTime() == null && OrderManager.getOrderManagerInstance().getDeliveryTime() != null){
                    lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getDeliveryTime()).toUpperCase());
                    lblPickUpTime.setAllCaps(true);
                }
            }else {
                if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {
                        // After camel-casing, any "Am" or "Pm" is turned back into "AM" or "PM"
                        // for brands that want upper-case markers.
                        lblPickUpTime.setText(CommonUtils.convertToCamelCase(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().getPickupTime(), this)).replace("Am", "AM").replace("Pm", "PM"));
                    } else {
                        lblPickUpTime.setText(CommonUtils.convertToCamelCase(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().getPickupTime(), this)));
                    }
                }else if(OrderManager.getOrderManagerInstance().getPickupTime() == null && OrderManager.getOrderManagerInstance().getDeliveryTime() != null){
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {
                        lblPickUpTime.setText(CommonUtils.convertToCamelCase(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().getDeliveryTime(), this)).replace("Am", "AM").replace("Pm", "PM"));
                    } else {
                        lblPickUpTime.setText(CommonUtils.convertToCamelCase(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().getDeliveryTime(), this)));
                    }
                }
            }

            // Setting on click listeners to navigate to the order method screen.
            lblPickUp.setOnClickListener(view -> {
                openOrderMethodScreen();
            });

            pencilImg.setOnClickListener(view -> {
                openOrderMethodScreen();
            });

            lblStore.setOnClickListener(view -> {

                // With items in the cart, changing store first asks for confirmation. With an
                // empty cart, the order is cleared and the stores tab opens at once.
                if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0) {
                    showLocationChangeAlert();
                } else {
                    OrderManager.getOrderManagerInstance().clearInstance();
                    Intent intent = new Intent(this, FragmentHostActivity.class);
                    intent.putExtra("bottom_tab_navigation_fragment", "StoresTabFragment");
                    // The clear-task and new-task flags make the host activity the only one in the
                    // task, so back cannot return to this menu.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            });

            // Setting the fonts for all the views.
            CommonUtils.setTextViewStyle(this, lblPickUp, TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(this, lblAt, TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(this, lblPickUpTime, TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(this, lblStore, TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(this, lblHyphen, TextViewUtils.TextViewTypes.LABELS);

            // Set visibility of the custom checkout view.
            if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0) {
                customCheckoutLayout.setVisibility(View.VISIBLE);
            } else {
                customCheckoutLayout.setVisibility(View.GONE);
            }

            // The bar opens the cart only when it holds items. Otherwise it shows a toast asking
            // for at least one item.
            customCheckoutLayout.setOnClickListener(view -> {
                if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0) {
                    viewOrderCart();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_minimum_one_item), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            orderDetailsContainerLayout.setVisibility(View.GONE);
            customCheckoutLayout.setVisibility(View.GONE);
        }

        // Setting the swipe to refresh layout.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.group_item_list_swipe_to_refresh);
        // The refresh listener re-fetches the current groupId.
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // Load the group items after a short delay.
        new Handler().postDelayed(this::getGroupItems, 100);

        // The allergen notice is looked up even when it will be hidden, because the else branch
        // below needs it.
        bottomAllergenNotice = (LinearLayout) findViewById(R.id.group_header_layout_allergen_notice);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAllergenNoticeRequiredForItemsScreen()) {
            TextView allergenNoticeMessage = (TextView) findViewById(R.id.group_item_list_allergen_notice_view);
            CommonUtils.setTextViewStyle(getApplicationContext(), allergenNoticeMessage, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

            // Fading out the Bottom Allergen notice when ever user scrolls the Menu list
            final int[] itemsScrolledDistance = {0};
            // One-element arrays stand in for mutable locals, since the anonymous listener can
            // only capture effectively final variables.
            final boolean[] isFirstScroll = {false};
            final double[] finalDivideValue = {600};
            groupItemsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The distance adds up the vertical deltas. Scrolling back up subtracts, so
                    // the notice fades back in.
                    itemsScrolledDistance[0] += dy;
                    if (!isFirstScroll[0]) {
                        // get the first 2 items height, based on the height, transparency will happen.
                        finalDivideValue[0] = getFirst2ListItemsHeight();
                        // The fade distance is measured once, on the first scroll, after the list
                        // has laid out its first rows.
                        isFirstScroll[0] = true;
                    }
                    // The notice's opacity falls off linearly with the total distance scrolled.
                    float alfaValue = getAlfaValue(itemsScrolledDistance[0], finalDivideValue[0]);
                    bottomAllergenNotice.setAlpha(alfaValue);
                }
            });
        } else {
            bottomAllergenNotice.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the order-method screen in a mode that allows changing the pickup time. The result
     * comes back under CHANGE_ORDER_TIME_REQ_CODE.
     */
    private void openOrderMethodScreen() {
        try {
            // The tab is chosen through a static field on OrdersTabActivity: 1 for delivery
            // orders, 0 for every other order type.
            if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                OrdersTabActivity.SELECTED_TAB_ID = OrdersTabActivity.TAB_ID_DELIVERY;
            } else {
                OrdersTabActivity.SELECTED_TAB_ID = OrdersTabActivity.TAB_ID_PICKUP;
            }

            StoresTabFragment.StoresFragmentMode storesFragmentMode;
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationHasMenuOrderCapability())
                storesFragmentMode = StoresTabFragment.StoresFragmentMode.MENU;
            else
                storesFragmentMode = StoresTabFragment.StoresFragmentMode.LOCATION;

            Intent orderIntent = new Intent();
            // The screen is reached through an implicit action supplied by the brand. If no
            // activity handles that action, the ActivityNotFoundException catch below shows a
            // toast.
            String brandDispatcher = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB);
            orderIntent.setAction(brandDispatcher);
            Bundle bundle = new Bundle();
            bundle.putParcelable(EXTRA_STORE, store);
            bundle.putBoolean("intent_extra_store_fragment_is_type_menu", (storesFragmentMode == StoresTabFragment.StoresFragmentMode.MENU));
            bundle.putBoolean(INTENT_EXTRA_STORE_HAS_ORDER_CAPABILITY, true);
            // These flags, along with the easy-order state and presets, tell the order-method
            // screen it was opened to change the time.
            bundle.putBoolean("intent_extra_change_pickup_time", true);
            bundle.putBoolean("is_easy_order", OrderManager.getOrderManagerInstance().isEasyOrder());
            bundle.putParcelable("easy_order_key", OrderManager.getOrderManagerInstance().getPresetOrderConfig());
            orderIntent.putExtras(bundle);

            startActivityForResult(orderIntent, CHANGE_ORDER_TIME_REQ_CODE);

        } catch (ActivityNotFoundException ae) {
            // A missing target activity and any other failure both log the error and show the same
            // toast.
            Log.v(TAG, "[ActivityNotFoundException:OrdersTabActivity]" + ae.getMessage());
            ae.printStackTrace();
            Toast.makeText(GroupItemsActivity.this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.v(TAG, "[Exception:OrdersTabActivity]" + e.getMessage());
            e.printStackTrace();
            Toast.makeText(GroupItemsActivity.this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the order cart screen.
     */
    private void viewOrderCart() {

        // The cart screen receives the store and the capability flag from this screen.
        Intent intent = new Intent(GroupItemsActivity.this, ViewOrderCart.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(INTENT_EXTRA_STORE_HAS_ORDER_CAPABILITY, isStoreHasOrderCapability);
        bundle.putParcelable(EXTRA_STORE, store);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Returns the combined height of the first two attached child views. It falls back to 600 when
     * the adapter has fewer than two entries.
     */
    private int getFirst2ListItemsHeight() {
        if (groupItemsArrayAdaptor == null || groupItemsArrayAdaptor.getItemCount() < 2)
            return 600;

        // getChildAt indexes the currently attached child views, not adapter positions.
        View firstChild = groupItemsRecyclerView.getChildAt(0);
        View secondChild = groupItemsRecyclerView.getChildAt(1);

        int firstItem = firstChild.getHeight();
        int secondItem = secondChild.getHeight();

        return firstItem + secondItem;
    }

    /**
     * Returns 1 - current / divide while current is below divide, otherwise 0. For example, 150 px
     * scrolled against 600 gives 0.75, and 600 or more gives 0.
     */
    private float getAlfaValue(int current, double divide) {
        if (current < divide) {
            return (float) Math.pow((1 - current / divide), 1);
        }
        return 0;
    }

    /**
     * An order is editable unless it is an easy order whose preset has an order type and neither
     * its date nor its time selection mode is USER_SELECT.
     */
    private boolean isOrderEditable() {
        if (!OrderManager.getOrderManagerInstance().isEasyOrder()
                || OrderManager.getOrderManagerInstance().getPresetOrderConfig() == null
                || OrderManager.getOrderManagerInstance().getPresetOrderConfig().getOrderType() == null
                || OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode().equals(EasyCodeActivity.TimeSelection.USER_SELECT.getValue())
                || OrderManager.getOrderManagerInstance().getPresetOrderConfig().getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.USER_SELECT.getValue())) {
            return true;
        }
        return false;
    }


    /**
     * Shows the store's first display title, underlined, in lower, upper or camel case according
     * to the brand. Nothing changes when store is null.
     */
    private void updateStoreName() {
        if (store != null) {
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerStoreNameTextLowerCaseEnabled()){
                SpannableString content = new SpannableString(store.getDisplayInfo().get(0).getTitle().toLowerCase());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                lblStore.setText(content);
            }else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerStoreNameTextUpperCaseEnabled()){
                SpannableString content = new SpannableString(store.getDisplayInfo().get(0).getTitle().toUpperCase());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                lblStore.setText(content);
            }else {
                SpannableString content = new SpannableString(CommonUtils.convertToCamelCase(store.getDisplayInfo().get(0).getTitle()));
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                lblStore.setText(content);
            }
        }
    }

    private void showLocationChangeAlert() {
        CommonUtils.displayAlertDialog(GroupItemsActivity.this.getSupportFragmentManager(), (event, type) -> {
            // Events are handled only for the CHANGE_STORE dialog type. CANCEL is the path that
            // clears the order and goes to the stores tab, and DISMISS does nothing.
            if(type.equals(CustomAlertDialog.CustomAlertDialogType.CHANGE_STORE)) {
                switch (event) {
                    case CANCEL:
                        OrderManager.getOrderManagerInstance().clearInstance();
                        Intent intent = new Intent(this, FragmentHostActivity.class);
                        intent.putExtra("bottom_tab_navigation_fragment", "StoresTabFragment");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                        break;
                    case DISMISS:
                        break;
                }
            }
        }, CustomAlertDialog.CustomAlertDialogType.CHANGE_STORE, null, false);
    }

    /**
     * Fills the time and order-type labels. For easy orders with FIXED or TODAY date modes, the
     * time comes from the requested fulfil-time string. Otherwise it comes from OrderManager's
     * pickup or delivery calendar, and ASAP text is shown when no time is set.
     */
    private void updateOrderPickupTime() {
        if (OrderManager.getOrderManagerInstance().isEasyOrder() && OrderManager.getOrderManagerInstance().getPresetOrderConfig()!= null && (OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode().equals("FIXED") ||
                OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode().equals("TODAY"))) {

            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextLowerCaseEnabled()){
                if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null && !OrderManager.getOrderManagerInstance().getRequestedFulFillTime().isEmpty()) {
                    // The string is parsed with getDate and formatted by the same header rules as
                    // the non-easy branch.
                    Calendar calendar = getDate(OrderManager.getOrderManagerInstance().getRequestedFulFillTime());
                    if (calendar != null) {
                        lblPickUpTime.setText(getDateHeaderTitle(calendar).toLowerCase());
                    } else {
                        setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
                    }
                } else {
                    setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
                }
            }else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextUpperCaseEnabled()){
                if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null && !OrderManager.getOrderManagerInstance().getRequestedFulFillTime().isEmpty()) {
                    Calendar calendar = getDate(OrderManager.getOrderManagerInstance().getRequestedFulFillTime());
                    if (calendar != null) {
                        lblPickUpTime.setText(getDateHeaderTitle(calendar).toUpperCase());
                    } else {
                        setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
                    }
                } else {
                    setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
                }
            }else {
                if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null && !OrderManager.getOrderManagerInstance().getRequestedFulFillTime().isEmpty()) {
                    Calendar calendar = getDate(OrderManager.getOrderManagerInstance().getRequestedFulFillTime());
                    if (calendar != null) {
                        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {
                            lblPickUpTime.setText(CommonUtils.convertToCamelCase(TimePickerFragment.getItemDisplayTitle(calendar, this)).replace("Am", "AM").replace("Pm", "PM"));
                        } else {
                            lblPickUpTime.setText(CommonUtils.convertToCamelCase(getDateHeaderTitle(calendar)));
                        }
                    } else {
                        setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
                    }
                } else {
                    setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
                }
            }

            if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                if (appConfigs != null) {
                    if (appConfigs.getOrderTypeLabels() != null && appConfigs.getOrderTypeLabels().getDelivery() != null && !appConfigs.getOrderTypeLabels().getDelivery().isEmpty()) {
                        // The label is looked up by the app's language code in the configured map.
                        // A missing or empty entry leaves the current label unchanged in this
                        // branch.
                        String deliveryUpText = appConfigs.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                        if (deliveryUpText != null && !deliveryUpText.isEmpty()) {
                            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedPickUpTextUpperCaseEnabled()){
                                SpannableString content = new SpannableString(deliveryUpText.toUpperCase());
                                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                lblPickUp.setText(content);
                            }else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedPickUpTextLowerCaseEnabled()){
                                SpannableString content = new SpannableString(deliveryUpText.toLowerCase());
                                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                lblPickUp.setText(content);
                            }else {
                                // StringUtils.capitalize upper-cases only the first character, so
                                // "pickup" becomes "Pickup".
                                SpannableString content = new SpannableString(StringUtils.capitalize(deliveryUpText));
                                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                lblPickUp.setText(content);
                            }
                        }
                    }
                } else {
                    lblPickUp.setText(R.string.order_details_container_delivery_up_label_text);
                }
            } else {
                AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                if (appConfigs != null) {
                    if (appConfigs.getOrderTypeLabels() != null && appConfigs.getOrderTypeLabels().getPickup() != null && !appConfigs.getOrderTypeLabels().getPickup().isEmpty()) {
                        String pickUpText = appConfigs.getOrderTypeLabels().getPickup().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                        if (pickUpText != null && !pickUpText.isEmpty()) {
                            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedPickUpTextUpperCaseEnabled()){
                                SpannableString content = new SpannableString(pickUpText.toUpperCase());
                                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                lblPickUp.setText(content);
                            }else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedPickUpTextLowerCaseEnabled()){
                                SpannableString content = new SpannableString(pickUpText.toLowerCase());
                                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                lblPickUp.setText(content);
                            }else {
                                SpannableString content = new SpannableString(StringUtils.capitalize(pickUpText));
                                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                lblPickUp.setText(content);
                            }
                        }
                    }
                } else {
                    lblPickUp.setText(R.string.order_details_container_pick_up_label_text);
                }
            }
        } else {
            // For a normal order, delivery uses the delivery time and the delivery label flags.
            // All other order types use the pickup time and the pickup label flags.
            if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {

                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextLowerCaseEnabled()){
                    if (OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
                        lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getDeliveryTime()).toLowerCase());
                    }else{
                        setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
                    }
                }else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextUpperCaseEnabled()){
                    if (OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
                        lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getDeliveryTime()).toUpperCase());
                    }else{
                        setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
                    }
                }else {
                    if (OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
                        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {
                            lblPickUpTime.setText(CommonUtils.convertToCamelCase(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().getDeliveryTime(), this)).replace("Am", "AM").replace("Pm", "PM"));
                        } else {
                            lblPickUpTime.setText(CommonUtils.convertToCamelCase(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getDeliveryTime())));
                        }
                    }else{
                        setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
                    }
                }

                AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                if (appConfigs != null) {
                    if (appConfigs.getOrderTypeLabels() != null && appConfigs.getOrderTypeLabels().getDelivery() != null && !appConfigs.getOrderTypeLabels().getDelivery().isEmpty()) {
                        String deliveryUpText = appConfigs.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                        if (deliveryUpText != null && !deliveryUpText.isEmpty()) {
                            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedDeliveryTextUpperCaseEnabled()){
                                SpannableString content = new SpannableString(deliveryUpText.toUpperCase());
                                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                lblPickUp.setText(content);


                            }else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedDeliveryTextLowerCaseEnabled()){
                                SpannableString content = new SpannableString(deliveryUpText.toLowerCase());
                                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                lblPickUp.setText(content);
                            }else {
                                SpannableString content = new SpannableString(StringUtils.capitalize(deliveryUpText));
                                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                lblPickUp.setText(content);
                            }
                        } else {
                            // Each missing step in the configuration (no config, no labels map, no
                            // text for the language) falls back to the built-in delivery label.
                            lblPickUp.setText(R.string.order_details_container_delivery_up_label_text);
                        }
                    } else {
                        lblPickUp.setText(R.string.order_details_container_delivery_up_label_text);
                    }
                } else {
                    lblPickUp.setText(R.string.order_details_container_delivery_up_label_text);
                }
            } else {

                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextLowerCaseEnabled()){
                    if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
                        lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getPickupTime()).toLowerCase());

                    } else {
                        setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
                    }
                }else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextUpperCaseEnabled()){
                    if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
                        lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getPickupTime()).toUpperCase());

                    } else {
                        setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
                    }
                }else {
                    if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {

                        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {
                            lblPickUpTime.setText(CommonUtils.convertToCamelCase(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().getPickupTime(), this)).replace("Am", "AM").replace("Pm", "PM"));
                        } else {
                            lblPickUpTime.setText(CommonUtils.convertToCamelCase(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getPickupTime())));
                        }
                    } else {
                        setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
                    }
                }

                AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                if (appConfigs != null) {
                    if (appConfigs.getOrderTypeLabels() != null && appConfigs.getOrderTypeLabels().getPickup() != null && !appConfigs.getOrderTypeLabels().getPickup().isEmpty()) {
                        String pickUpText = appConfigs.getOrderTypeLabels().getPickup().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                        if (pickUpText != null && !pickUpText.isEmpty()) {
                            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedPickUpTextUpperCaseEnabled()){
                                SpannableString content = new SpannableString(pickUpText.toUpperCase());
                                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                lblPickUp.setText(content);
                            }else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedPickUpTextLowerCaseEnabled()){
                                SpannableString content = new SpannableString(pickUpText.toLowerCase());
                                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                lblPickUp.setText(content);
                            }else {
                                SpannableString content = new SpannableString(StringUtils.capitalize(pickUpText));
                                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                lblPickUp.setText(content);
                            }
                        } else {
                            lblPickUp.setText(R.string.order_details_container_pick_up_label_text);
                        }
                    } else {
                        lblPickUp.setText(R.string.order_details_container_pick_up_label_text);
                    }
                } else {
                    lblPickUp.setText(R.string.order_details_container_pick_up_label_text);
                }
            }
        }
    }

    /**
     * Formats times for today as the weekday and a 12-hour time, for example "Monday, 03:45 PM".
     * Other days get a two-digit month/day followed by the same time.
     */
    private String getDateHeaderTitle(Calendar calendar) {
        String timeString = "EEEE, hh:mm a";
        SimpleDateFormat timeSdf = new SimpleDateFormat(timeString, Locale.getDefault());

        String dateString = "MM/dd hh:mm a";
        SimpleDateFormat dateSdf = new SimpleDateFormat(dateString, Locale.getDefault());

        if (isToday(calendar)) {
            return timeSdf.format(calendar.getTime());
        } else {
            return dateSdf.format(calendar.getTime());
        }
    }

    /**
     * Zeroes the hour, minute, second and millisecond of both calendars and compares them. A null
     * date gives false.
     */
    public static boolean isToday(Calendar date) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (date != null) {
            // A clone is truncated so the caller's Calendar is left unchanged.
            Calendar t = (Calendar) date.clone();
            t.set(Calendar.HOUR_OF_DAY, 0);
            t.set(Calendar.MINUTE, 0);
            t.set(Calendar.SECOND, 0);
            t.set(Calendar.MILLISECOND, 0);
            // Calendar.equals also compares calendar settings such as the time zone, not only the
            // instant.
            return t.equals(today);
        }
        return false;
    }

    /**
     * Parses a yyyy-MM-dd'T'HH:mm:ss string in the default locale. On a ParseException the stack
     * trace is printed and null is returned.
     */
    private Calendar getDate(String requestedDate) {
        String fulfillTimeString = "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(fulfillTimeString, Locale.getDefault());
        Calendar selectedDate = Calendar.getInstance();
        try {
            selectedDate.setTime(format.parse(requestedDate));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return selectedDate;
    }

    private void showProgressDialog(String dialogTitle) {
        showCustomProgressDialog(dialogTitle);
    }

    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch from this screen, including the ones in the lambdas above, plays the
        // screen-up transition.
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Result-based launches play the same transition as plain launches.
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void finish() {
        // Every close plays the back transition, whether it comes from back, home or a store
        // change.
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the order time changes, any tip is reset to 0 and the header labels are redrawn
        // from OrderManager. Easy orders with FIXED or TODAY date modes are handled first.
        if (requestCode == CHANGE_ORDER_TIME_REQ_CODE) {

            if (resultCode == Activity.RESULT_OK) {

                // The tip percentage and tip amount are both cleared so no old tip carries over to
                // the changed order.
                OrderManager.getOrderManagerInstance().setTipPercentage(0);
                OrderManager.getOrderManagerInstance().setTipAmount(0);

                if(OrderManager.getOrderManagerInstance().isEasyOrder() && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null
                        && (OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode().equals("FIXED")
                        || OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode().equals("TODAY"))) {

                    if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextLowerCaseEnabled()){
                        if(OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null){
                            Calendar calendar =  getDate(OrderManager.getOrderManagerInstance().getRequestedFulFillTime());
                            if(calendar != null){
                                lblPickUpTime.setText(getDateHeaderTitle(calendar).toLowerCase());
                            } else {
                                setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
                            }
                        } else {
                            setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
                        }
                    }else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextUpperCaseEnabled()){
                        if(OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null) {
                            Calendar calendar =  getDate(OrderManager.getOrderManagerInstance().getRequestedFulFillTime());
                            if(calendar != null){
                                lblPickUpTime.setText(getDateHeaderTitle(calendar).toUpperCase());
                            } else {
                                setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
                            }
                        } else {
                            setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
                        }
                    }else {
                        if(OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null) {
                            Calendar calendar =  getDate(OrderManager.getOrderManagerInstance().getRequestedFulFillTime());
                            if(calendar != null) {
                                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {
                                    lblPickUpTime.setText(CommonUtils.convertToCamelCase(TimePickerFragment.getItemDisplayTitle(calendar, this)).replace("Am", "AM").replace("Pm", "PM"));
                                } else {
                                    lblPickUpTime.setText(CommonUtils.convertToCamelCase(getDateHeaderTitle(calendar)));
                                }
                            }
                            else{
                                setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
                            }
                        }else{
                            setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
                        }
                    }

                } else if(OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {

                    // For delivery, the label comes from the configured delivery text for the
                    // language. The built-in delivery label is used when the config or the label
                    // map is missing.
                    AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                    if (appConfigs != null) {
                        if (appConfigs.getOrderTypeLabels() != null && appConfigs.getOrderTypeLabels().getDelivery() != null && !appConfigs.getOrderTypeLabels().getDelivery().isEmpty()) {
                            String deliveryUpText = appConfigs.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                            if (deliveryUpText != null && !deliveryUpText.isEmpty()) {
                                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedPickUpTextUpperCaseEnabled()){
                                    SpannableString content = new SpannableString(deliveryUpText.toUpperCase());
                                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                    lblPickUp.setText(content);
                                }else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedPickUpTextLowerCaseEnabled()){
                                    SpannableString content = new SpannableString(deliveryUpText.toLowerCase());
                                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                    lblPickUp.setText(content);
                                }else {
                                    SpannableString content = new SpannableString(StringUtils.capitalize(deliveryUpText));
                                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                    lblPickUp.setText(content);
                                }
                            }
                        } else {
                            lblPickUp.setText(R.string.order_details_container_delivery_up_label_text);
                        }
                    } else {
                        lblPickUp.setText(R.string.order_details_container_delivery_up_label_text);
                    }

                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextLowerCaseEnabled()) {
                        if (OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
                            lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getDeliveryTime()).toLowerCase());
                        } else {
                            setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
                        }
                    } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextUpperCaseEnabled()) {
                        if (OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
                            lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getDeliveryTime()).toUpperCase());
                        } else {
                            setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
                        }
                    } else {
                        if (OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {

                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {
                                lblPickUpTime.setText(CommonUtils.convertToCamelCase(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().getDeliveryTime(), this)).replace("Am", "AM").replace("Pm", "PM"));
                            } else {
                                lblPickUpTime.setText(CommonUtils.convertToCamelCase(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getDeliveryTime())));
                            }
                        } else {
                            setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
                        }
                    }
                }else if(OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {
                    // Pickup mirrors the delivery branch, using pickup labels and OrderManager's
                    // pickup time.
                    AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                    if (appConfigs != null) {
                        if (appConfigs.getOrderTypeLabels() != null && appConfigs.getOrderTypeLabels().getPickup() != null && !appConfigs.getOrderTypeLabels().getPickup().isEmpty()) {
                            String pickUpText = appConfigs.getOrderTypeLabels().getPickup().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                            if (pickUpText != null && !pickUpText.isEmpty()) {
                                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedPickUpTextUpperCaseEnabled()){
                                    SpannableString content = new SpannableString(pickUpText.toUpperCase());
                                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                    lblPickUp.setText(content);
                                }else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerUnderlinedPickUpTextLowerCaseEnabled()){
                                    SpannableString content = new SpannableString(pickUpText.toLowerCase());
                                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                    lblPickUp.setText(content);
                                }else {
                                    SpannableString content = new SpannableString(StringUtils.capitalize(pickUpText));
                                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                    lblPickUp.setText(content);
                                }
                            }
                        } else {
                            lblPickUp.setText(R.string.order_details_container_pick_up_label_text);
                        }
                    } else {
                        lblPickUp.setText(R.string.order_details_container_pick_up_label_text);
                    }

                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextLowerCaseEnabled()) {
                        if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
                            lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getPickupTime()).toLowerCase());
                        } else {
                            setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_lowercase));
                        }
                    } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextUpperCaseEnabled()) {
                        if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
                            lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getPickupTime()).toUpperCase());
                        } else {
                            setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text));
                        }
                    } else {
                        if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
                            // This default case shows the header text as formatted, without
                            // camel-casing.
                            lblPickUpTime.setText(getDateHeaderTitle(OrderManager.getOrderManagerInstance().getPickupTime()));
                        } else {
                            setAsapText(getString(R.string.time_picker_item_as_soon_as_possible_text_camel_case));
                        }
                    }
                }

            }

        } else if (requestCode == ADD_ITEM_REQ_CODE) {
            // Any successful add from the detail screen shows the checkout bar and refreshes its
            // totals.
            if (resultCode == Activity.RESULT_OK) {
                // show ckeckout layout if any item is there ...
                if (customCheckoutLayout != null) {
                    customCheckoutLayout.setVisibility(View.VISIBLE);
                    customCheckoutLayout.updateLayout();
                }
            }
        }
        // The screen-up transition is played after every activity result, whatever the request
        // code.
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    private void setAsapText(String asapTextTitle) {
        // The ASAP label is the given text with the formatted ASAP duration appended.
        asapTextTitle += CommonUtils.getFormattedAsapDuration(this, true);
        lblPickUpTime.setText(asapTextTitle);
    }
}
