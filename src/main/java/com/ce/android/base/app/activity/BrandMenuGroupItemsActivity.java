/*
 * Shows one menu group as a grid: after the layout is set up, it binds to the group retrieval
 * service, requests the group by the id passed in the launch extras, and flattens the response
 * into header, sub-group and item rows for the adapter. A load can start from a delayed post in
 * initUI, from swipe-to-refresh, or from the retry button of an error dialog. If the service is
 * not bound yet, the load binds it first, and the connection callback then runs the load again.
 * Tapping a sub-group opens another instance of this same screen, and tapping an item opens one of
 * two detail screens depending on its ordering channels.
 */
package com.ce.android.base.app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.BrandMenuGroupItemsAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ExpandableTextView;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.GroupRetrievalListener;
import com.ce.sdk.services.mobilelist.GroupRetrievalService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * It handles the group item list activity.
 */
public class BrandMenuGroupItemsActivity extends AppCompatActivity {

    /**
     * Tag name for logging/debugging purpose
     */
    private static final String TAG = BrandMenuGroupItemsActivity.class.getSimpleName();
    /**
     * Number of columns in the grid. Sub-group cells take one span each, so two of them share a
     * row.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Span taken by one sub-group cell. It is also the fallback span before the layout manager or
     * adapter exists.
     */
    private static final int SPAN_COUNT_LINEAR = 1;
    /**
     * The class level instance of {@link GroupRetrievalService}
     */
    private GroupRetrievalService groupRetrievalService = null;
    /**
     * The class level instance for a group id.
     */
    private String groupId = null;
    /**
     * The class level instance for a {@link BrandMenuGroupItemsAdapter}.
     */
    private BrandMenuGroupItemsAdapter groupItemsArrayAdaptor;
    /**
     * The class level instance of {@link SwipeRefreshLayout}.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The class level instance of {@link RecyclerView}
     */
    private RecyclerView groupItemsRecyclerView;
    /**
     * The class level instance of {@link TextView} for a group item list title.
     */
    private TextView groupTitleTextView;
    /**
     * The class level instance of {@link ExpandableTextView} for a group item list description.
     */
    private ExpandableTextView groupDescriptionExpandableTextView;

    /**
     * Created in initUI. Until then the span lookup below treats every position as one span.
     */
    private GridLayoutManager gridLayoutManager = null;
    /**
     * The class level instance of {@link GroupResponse}.
     */
    private GroupResponse groupResponse;
    /**
     * A variable to store the title text when user tries to view group of items of some brand.
     */
    private String titleBrandName = null;

    /**
     * Sub-group rows take one span, and header and item rows take the full span count of 2, so
     * they fill the width. Example: the rows header, sub-group, sub-group, item are laid out as a
     * full-width header, then the two sub-groups side by side, then a full-width item.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {

            if (gridLayoutManager != null) {
                if (groupItemsArrayAdaptor != null) {
                    return groupItemsArrayAdaptor.isSubGroup(position) ? SPAN_COUNT_LINEAR : gridLayoutManager.getSpanCount();
                } else {
                    return SPAN_COUNT_LINEAR;
                }
            } else {
                return SPAN_COUNT_LINEAR;
            }
        }
    };


    /**
     * This method checks whether mobile channel id available in the list.
     *
     * @param item
     * @return boolean
     */
    private boolean isMobileChannelAvailable(Item item) {
        // Scans the ordering channels until the first whose enum constant name equals "MOBILE"
        // ignoring case. An empty channel list gives false.
        boolean isMobileChannelAvailable = false;
        if (item.getOrderingChannels().size() > 0) {
            for (int index = 0; index < item.getOrderingChannels().size(); index++) {
                if (item.getOrderingChannels().get(index).name().equalsIgnoreCase("MOBILE")) {
                    isMobileChannelAvailable = true;
                    break;
                }

            }
        }

        return isMobileChannelAvailable;
    }

    /**
     * It handles the event on recycler view item click.
     */
    private BrandMenuGroupItemsAdapter.GroupItemAdaptorListener groupItemAdaptorListener = new BrandMenuGroupItemsAdapter.GroupItemAdaptorListener() {
        @Override
        public void onGroupItemClicked(BrandMenuGroupItemsAdapter.GroupItem groupItem) {
            // Only item and sub-group rows react to a tap; header rows match no case and do
            // nothing.
            switch (groupItem.itemType) {
                case TYPE_ITEM:
                    Item item = groupItem.item;

                    //Items orderable on the mobile channel open the item detail screen.
                    if (isMobileChannelAvailable(item)) {

                        // The item detail screen receives the whole item as a Parcelable plus the
                        // id of the group currently shown. That id comes from groupResponse, which
                        // onSuccess sets before the list is filled.
                        Intent intent = new Intent(BrandMenuGroupItemsActivity.this, BrandMenuItemDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("intent_extra_store_selected_group_item", item);
                        bundle.putString("intent_extra_store_selected_group_id", groupResponse.getGroupId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        //Other items open the product detail screen.

                        Intent intent = new Intent(getApplicationContext(), ProductDetailActivity.class);

                        // Title, descriptions and images all come from the first DisplayInfo entry
                        // of the item only.
                        intent.putExtra("TITLE_KEY", item.getDisplayInfo().get(0).getTitle());
                        intent.putExtra("SHORT_DESCRIPTION_KEY", item.getDisplayInfo().get(0).getShortDescription());
                        intent.putExtra("LONG_DESCRIPTION_KEY", item.getDisplayInfo().get(0).getLongDescription());
                        intent.putExtra("store_id_key", "*");
                        intent.putExtra("ITEM_ID_KEY", item.getItemId());
                        intent.putExtra("external_id_key", item.getExternalId());
                        //storing the medium and small url here for image download.
                        ArrayList<String> mediumImages = new ArrayList<>();
                        // The image lists are copied into ArrayLists because
                        // putStringArrayListExtra accepts only ArrayList.
                        mediumImages.addAll(item.getDisplayInfo().get(0).getMediumImage());
                        intent.putStringArrayListExtra("MEDIUM_IMAGE_KEY", mediumImages);
                        ArrayList<String> smallImages = new ArrayList<>();
                        smallImages.addAll(item.getDisplayInfo().get(0).getSmallImage());
                        intent.putStringArrayListExtra("SMALL_IMAGE_KEY", smallImages);
                        startActivity(intent);
                    }


                    break;
                case TYPE_SUB_GROUP:
                    GroupResponse subGroup = groupItem.subGroup;
                    // Opens this same activity for the sub-group, passing its id under the key
                    // onCreate reads. Each nesting level becomes a new screen on the back stack.
                    Intent intent = new Intent(BrandMenuGroupItemsActivity.this, BrandMenuGroupItemsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_extra_store_group_id", subGroup.getGroupId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }

    };

    /**
     * It listens the group retrieval service callback events.
     */
    private GroupRetrievalListener groupRetrievalListener = new GroupRetrievalListener() {
        @Override
        public void onSuccess(GroupResponse receivedGroupResponse) {

            // The spinner is stopped at once here. processGroupResponse then posts a second stop
            // one second later.
            swipeRefreshLayout.setRefreshing(false);

            if (receivedGroupResponse != null) {
                Log.v(TAG, "Received Response:" + receivedGroupResponse);

                // Kept for the item click handler, which reads the group id from it.
                groupResponse = receivedGroupResponse;

                processGroupResponse(receivedGroupResponse);

            } else {
                Log.v(TAG, "Empty response.");
                // A null response is handled like an error: the generic error dialog's retry
                // button goes back through customAlertDialogListener to getGroupItems.
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onError(IncentivioException incentivioException) {
            swipeRefreshLayout.setRefreshing(false);

            Log.v(TAG, "Exception Occurred:" + incentivioException.getErrorMessage());
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);

        }
    };
    /**
     * It handles the service connection.
     */
    private ServiceConnection groupRetrievalServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Assumes the binder returned by the service is a LocalBinder. Once it is cast, the
            // load that triggered the binding runs again, this time with a service present.
            groupRetrievalService = (GroupRetrievalService) ((LocalBinder) service).getService();

            if (groupRetrievalService != null) {
                getGroupItems();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes the next getGroupItems call bind the service again
            // instead of using a stale instance.
            groupRetrievalService = null;
        }
    };

    /**
     * listen for alert dialog events
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            // Dialogs of type CUSTOM_ERROR are ignored here. For the GENERIC_ERROR and NO_INTERNET
            // dialogs this screen shows, retry repeats the load and dismiss only logs.
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        break;
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        getGroupItems();
                        break;
                }
            }


        }
    };

    /**
     * It listens the event on swipe to refresh layout to refresh the list.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            Log.v(TAG, "[SwipeRefreshLayout.OnRefreshListener] Refreshing.");
            getGroupItems();
        }
    };

    /**
     * Gets group items
     */
    private void getGroupItems() {
        // Check network availability of the device.
        if (CommonUtils.isConnectionAvailable(this)) {
            //Note: At the start the group retrieval service might not be bound yet.
            if (groupRetrievalService != null) {
                // The listener is attached again on every load, before the request, so the result
                // always reaches this activity's groupRetrievalListener.
                groupRetrievalService.setGroupRetrievalListener(groupRetrievalListener);

                try {
                    groupRetrievalService.getGroupDetails(groupId);
                    // The spinner is turned on only when the request call returns without
                    // throwing. The result later arrives in onSuccess or onError, both of which
                    // stop it.
                    swipeRefreshLayout.setRefreshing(true);
                } catch (IncentivioException incentivioException) {
                    Log.v(TAG, "Exception Occurred:" + incentivioException.getErrorMessage());
                    incentivioException.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }

            } else {
                //If the service is not available, bind the service again.
                Intent service = new Intent(getApplicationContext(), GroupRetrievalService.class);
                // BIND_AUTO_CREATE creates the service if it is not running. onServiceConnected
                // then stores it and calls this method again. The spinner is not changed on this
                // path.
                bindService(service, this.groupRetrievalServiceConnection, Context.BIND_AUTO_CREATE);
            }

        } else {
            swipeRefreshLayout.setRefreshing(false);
            // With no connection, the request is skipped and a NO_INTERNET dialog offers a retry.
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Processes the response as needed.
     *
     * @param groupResponse The handle response received from API.
     */
    private void processGroupResponse(GroupResponse groupResponse) {
        // The title and description update only when a first DisplayInfo entry exists. Each view
        // is hidden with GONE when its text is null.
        if (groupResponse.getDisplayInfo() != null && groupResponse.getDisplayInfo().size() > 0 && groupResponse.getDisplayInfo().get(0) != null) {
            final DisplayInfo displayInfo = groupResponse.getDisplayInfo().get(0);

            if (displayInfo.getTitle() != null) {
                groupTitleTextView.setText(displayInfo.getTitle());
            } else {
                groupTitleTextView.setVisibility(View.GONE);
            }
            if (displayInfo.getLongDescription() != null) {
                groupDescriptionExpandableTextView.setExpandableText(displayInfo.getLongDescription());
            } else {
                groupDescriptionExpandableTextView.setVisibility(View.GONE);
            }

        }

        // A new adapter replaces the old one on every response rather than updating its rows. The
        // list comes from the overload getGroupItems(GroupResponse).
        groupItemsArrayAdaptor = new BrandMenuGroupItemsAdapter(BrandMenuGroupItemsActivity.this, getGroupItems(groupResponse), groupItemAdaptorListener);
        //set the adapter to group item list view.
        groupItemsRecyclerView.setAdapter(groupItemsArrayAdaptor);

        //added handler to show the refreshing progress till the view re-populate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one second after posting, so the refresh indicator stays visible while the
                // new rows are laid out.
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);

    }

    /**
     * Populates items
     *
     * @param response The parent item of the group or sub group items.
     * @return List of groupItems
     */
    private List<BrandMenuGroupItemsAdapter.GroupItem> getGroupItems(GroupResponse response) {
        // Row order is: an optional categories header, all sub-groups, an optional items header,
        // then all items. Example: 2 sub-groups and 3 items give 7 rows (header, sub, sub, header,
        // item, item, item). Only 3 items give 3 rows with no header, and a null response gives an
        // empty list.
        List<BrandMenuGroupItemsAdapter.GroupItem> groupItems = new ArrayList<>();

        // create a header item for group's sub group and items.
        boolean isHeaderItemVisible = false;
        if (response != null) {

            // Headers appear only when both the sub-group list and the item list are non-null and
            // non-empty, so a section label is shown only when there are two sections to tell
            // apart.
            if ((response.getSubGroups() != null && response.getSubGroups().size() > 0) && (response.getItems() != null && response.getItems().size() > 0)) {
                isHeaderItemVisible = true;
            }

            if (response.getSubGroups() != null && response.getSubGroups().size() > 0) {
                if (isHeaderItemVisible) {
                    BrandMenuGroupItemsAdapter.GroupItem item = new BrandMenuGroupItemsAdapter.GroupItem(BrandMenuGroupItemsAdapter.ItemType.TYPE_HEADER);
                    item.headerTitle = getResources().getString(R.string.group_items_header_title_categories);
                    groupItems.add(item);
                }
                for (GroupResponse subGroup : response.getSubGroups()) {
                    BrandMenuGroupItemsAdapter.GroupItem item = new BrandMenuGroupItemsAdapter.GroupItem(BrandMenuGroupItemsAdapter.ItemType.TYPE_SUB_GROUP);
                    item.subGroup = subGroup;
                    groupItems.add(item);
                }
            }

            if (response.getItems() != null && response.getItems().size() > 0) {
                if (isHeaderItemVisible) {
                    BrandMenuGroupItemsAdapter.GroupItem item = new BrandMenuGroupItemsAdapter.GroupItem(BrandMenuGroupItemsAdapter.ItemType.TYPE_HEADER);
                    item.headerTitle = getResources().getString(R.string.group_items_header_title_items);
                    groupItems.add(item);
                }
                for (Item item : response.getItems()) {
                    BrandMenuGroupItemsAdapter.GroupItem groupItem = new BrandMenuGroupItemsAdapter.GroupItem(BrandMenuGroupItemsAdapter.ItemType.TYPE_ITEM);
                    groupItem.item = item;
                    groupItems.add(groupItem);
                }
            }
        }

        return groupItems;
    }

    /**
     * Unbinds the service connection when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {

        //Need to call this when activity or adapter not required at all.
        //It will unbind the service.

        try {
            //Need to process for unbinding the service other wise it will generate an exception.
            this.unbindService(groupRetrievalServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred.");
            e.printStackTrace();
        }

        // The superclass call comes after unbinding, so the connection is released while the
        // activity is still valid.
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand_menu_group_item_list_layout);
        // Launch extras are required. The group id uses the same key that the sub-group tap
        // passes. The "title" extra is optional and fills the header text in initUI.
        Bundle b = getIntent().getExtras();
        groupId = b.getString("intent_extra_store_group_id");
        titleBrandName = b.getString("title");
        initUI();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button and the system back button both lead to backToHome, which only
        // finishes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                backToHome();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        backToHome();
    }

    /**
     * Takes back to the previous screen.
     */
    private void backToHome() {
        finish();
    }

    /**
     * It initializes the UI elements.
     */
    private void initUI() {


        // getActionBar is the framework action bar, not the support action bar of
        // AppCompatActivity; it is hidden when present.
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        // The layout's own back button finishes the screen the same way back does.
        ImageButton imageButton = (ImageButton) findViewById(R.id.group_item_list_back_image_button);
        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        groupTitleTextView = (TextView) findViewById(R.id.group_item_list_title_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), groupTitleTextView, TextViewUtils.TextViewTypes.SECTION_HEADING_TITLE);

        groupDescriptionExpandableTextView = (ExpandableTextView) findViewById(R.id.group_item_list_description_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), groupDescriptionExpandableTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);

        // The header title shows the "title" launch extra, or an empty string when it was not
        // passed.
        TextView txtHeaderTitle = (TextView) findViewById(R.id.store_location_name);
        CommonUtils.setTextViewStyle(getApplicationContext(), txtHeaderTitle, TextViewUtils.TextViewTypes.TITLE);

        if (titleBrandName != null) {
            txtHeaderTitle.setText(titleBrandName);
        } else {
            txtHeaderTitle.setText("");
        }

        groupItemsRecyclerView = (RecyclerView) findViewById(R.id.group_items_recycler_view);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter the list's own
        // size.
        groupItemsRecyclerView.setHasFixedSize(true);

        // The span lookup must be set on the layout manager before it is attached, so the first
        // layout already uses the sub-group and full-width spans.
        gridLayoutManager = new GridLayoutManager(BrandMenuGroupItemsActivity.this, SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        groupItemsRecyclerView.setLayoutManager(gridLayoutManager);


        // A placeholder adapter with no rows is used until the first response.
        // processGroupResponse replaces it.
        groupItemsArrayAdaptor = new BrandMenuGroupItemsAdapter(BrandMenuGroupItemsActivity.this, new ArrayList<BrandMenuGroupItemsAdapter.GroupItem>(), groupItemAdaptorListener);
        groupItemsRecyclerView.setAdapter(groupItemsArrayAdaptor);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.group_list_recycler_view_spacing);
        // Spacing applies to sub-group cells only (see SpacesItemDecoration). Its size comes from
        // a dimension resource.
        groupItemsRecyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        // Lookup the swipe container view
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.group_item_list_swipe_to_refresh);
        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        //load the group items shortly after the view is set up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms after setup. The service starts as null and is set only in
                // onServiceConnected, which follows a bind, so the first call binds the service
                // and the connection callback then performs the actual load.
                getGroupItems();
            }
        }, 100);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every screen opened from here, including both detail screens and nested groups, gets the
        // upward transition animation.
        CommonUtils.makeScreenUpTransitionAnimation(BrandMenuGroupItemsActivity.this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(BrandMenuGroupItemsActivity.this);
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path (back, home, the back image button) goes through finish and gets the
        // back transition animation.
        CommonUtils.makeScreenBackTransitionAnimation(BrandMenuGroupItemsActivity.this);
    }

    /**
     * Adds spacing around sub-group cells so that the two grid columns have equal outer margins
     * and an equal gap between them. Other row types get no offsets. Column and first-row
     * detection assumes that sub-groups are the first rows, preceded by at most one header, which
     * matches the list getGroupItems builds.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            // Example with space 16 and a header at position 0: sub-groups at positions 1 and 2
            // form the first row and get top 16. Odd positions form the left column (left 16,
            // right 8) and even positions form the right column (left 8, right 16), so the middle
            // gap is 8+8=16. Every cell gets bottom 16.
            if (isNeedToDecorate(view, parent)) {
                outRect.bottom = space;
                int position = parent.getChildLayoutPosition(view);
                // a header view type at position 0 shifts the grid by one position
                if (parent.getAdapter().getItemViewType(0) == BrandMenuGroupItemsAdapter.ITEM_VIEW_TYPE_HEADER) {
                    if (position == 1 || position == 2) {
                        outRect.top = space;
                    } else {
                        outRect.top = 0;
                    }

                    if (position % 2 == 0) {
                        outRect.right = space;
                        outRect.left = space / 2;
                    } else {
                        outRect.right = space / 2;
                        outRect.left = space;
                    }
                } else {
                    // Without a header, sub-groups start at position 0: positions 0 and 1 are the
                    // first row, and even positions are the left column.
                    if (position == 0 || position == 1) {
                        outRect.top = space;
                    } else {
                        outRect.top = 0;
                    }

                    if (position % 2 == 0) {
                        outRect.right = space / 2;
                        outRect.left = space;
                    } else {
                        outRect.right = space;
                        outRect.left = space / 2;
                    }
                }
            }
        }

        private boolean isNeedToDecorate(View view, RecyclerView parent) {
            // Decides by ViewHolder class, so header and item rows, which span the full width, are
            // left without spacing.
            return parent.getChildViewHolder(view) instanceof BrandMenuGroupItemsAdapter.SubGroupViewHolder;
        }
    }
}
