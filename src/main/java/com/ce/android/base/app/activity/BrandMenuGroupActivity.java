/*
 * Shows a brand's menu as a grid. It fetches catalogs through a bound SDK service, then shows a
 * catalog grid or a group grid, or opens BrandMenuGroupItemsActivity directly when only one group
 * remains. onCreate calls initUI, which installs an empty catalog grid and calls
 * getCatalogResponse. On first use that method binds the service, and the connection callback
 * calls it again to send the request. onSuccess keeps the display-rank-0 catalogs and hands them
 * to catalogGroupUICreator, while showGroups, isOnlyOneCatalog and the current adaptor's grid mode
 * steer back navigation and onResume.
 */
package com.ce.android.base.app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.BrandMenuGroupGridAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ExpandableTextView;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.CatalogRetrievalListener;
import com.ce.sdk.services.mobilelist.CatalogRetrievalService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

public class BrandMenuGroupActivity extends AppCompatActivity {

    private static final String TAG = "BrandMenuGroupActivity";

    private GridView groupGridView;
    /**
     * Replaced every time a grid is built, including by setGroupGridView when it does not attach
     * it, so it reflects the last list built rather than what the grid shows; initUI creates the
     * first one, so it is non-null from then on.
     */
    private BrandMenuGroupGridAdaptor groupGridAdaptor;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; while it is null,
     * getCatalogResponse binds instead of fetching.
     */
    private CatalogRetrievalService catalogRetrievalService = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set false once the code has gone straight to the items screen for a single group, so
     * onResume closes this activity when the user comes back; it starts true so the first resume
     * does nothing.
     */
    private boolean showGroups = true;
    /**
     * Shown in the header and passed on under "title" to every items screen this activity opens.
     */
    private String titleBrandName = null;

    /**
     * This listener is invoked when the group list item is clicked.
     */
    private AdapterView.OnItemClickListener onGroupItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only setGroupGridView attaches this listener, and it does so together with a group
            // adaptor, so the cast matches the adaptor's items.
            GroupResponse group = (GroupResponse) groupGridAdaptor.getItem(position);

            Intent intent = new Intent(BrandMenuGroupActivity.this, BrandMenuGroupItemsActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("intent_extra_store_group_id", group.getGroupId());
            mBundle.putString("title", titleBrandName);
            intent.putExtras(mBundle);
            startActivity(intent);
        }
    };

    /**
     * True when the stored response held exactly one catalog; backToHome then finishes from the
     * group grid instead of rebuilding a catalog grid.
     */
    private boolean isOnlyOneCatalog = false;

    /**
     * Catalogs kept from the last catalog API response.
     */
    private CatalogResponse[] catalogResponseList = null;

    /**
     * This listener is invoked when the catalog list item is clicked.
     */
    private AdapterView.OnItemClickListener onCatalogItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CatalogResponse catalogResponse = (CatalogResponse) groupGridAdaptor.getItem(position);
            // Stored application-wide before any branch, so the choice is kept even when the
            // catalog turns out to have no groups.
            IncentivioAplication.getIncentivioAplicationInstance().setSelectedCatalogId(catalogResponse.getCatalogId());
            // A null result and an empty result both end in the same not-available dialog, shown
            // without a listener, so neither offers a retry.
            List<GroupResponse> aboveFilteredGroupList = CommonUtils.getFilteredGroupList(catalogResponse);

            if (aboveFilteredGroupList != null) {
                if (aboveFilteredGroupList.size() == 0) {
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            getResources().getString(R.string.product_catalog_not_available_message));
                } else if(aboveFilteredGroupList.size() > 1) {
                    showGroups = true;
                    /**
                     * Setup the grid view using the above filtered group list.
                     */
                    setGroupGridView(aboveFilteredGroupList);
                } else {
                    // A catalog with exactly one group skips the group grid; clearing showGroups
                    // makes onResume close this screen when the user returns from the items
                    // screen.
                    showGroups = false;

                    /**
                     * Fetch the only group's information and put it into extra bundle.
                     */
                    Intent intent = new Intent(BrandMenuGroupActivity.this, BrandMenuGroupItemsActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("intent_extra_store_group_id",
                            aboveFilteredGroupList.get(0).getGroupId());
                    mBundle.putString("title", titleBrandName);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                }
            } else {
                /**
                 * Group list is null.
                 */
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        getResources().getString(R.string.product_catalog_not_available_message));
            }
        }
    };

    /**
     * Listener is invoked when callback from sdk is received.
     */
    private CatalogRetrievalListener catalogRetrievalListener = new CatalogRetrievalListener() {

        @Override
        public void onSuccess(CatalogResponse[] catalogResponseList) {

            // Only catalogs with display rank 0 are kept, and the field is null when none
            // qualifies; for example ranks [0, 1, 0] give two matches, so catalogGroupUICreator
            // shows the catalog grid.
            if (catalogResponseList != null && catalogResponseList.length > 0) {
                List<CatalogResponse> catalogResponseListTemp = new ArrayList<>(0);

                for (CatalogResponse catalogResponse : catalogResponseList) {

                    if(catalogResponse.getDisplayRank() == 0) {
                        /**
                         * Filter only for display rank '0'.
                         */
                        catalogResponseListTemp.add(catalogResponse);
                    }
                }

                if (catalogResponseListTemp.size() > 0) {
                    BrandMenuGroupActivity.this.catalogResponseList =
                            catalogResponseListTemp.toArray(new CatalogResponse[0]);
                } else {
                    BrandMenuGroupActivity.this.catalogResponseList = null;
                }
            } else {
                BrandMenuGroupActivity.this.catalogResponseList = null;
            }

            // Stops the spinner started by getCatalogResponse or by the swipe gesture before the
            // grid is rebuilt.
            swipeRefreshLayout.setRefreshing(false);
            catalogGroupUICreator();
        }

        @Override
        public void onError(IncentivioException exception) {
            swipeRefreshLayout.setRefreshing(false);
            Log.v(TAG, "Exception Occurred:" + exception.getErrorMessage());
            // Passing customAlertDialogListener lets the dialog's retry button call
            // getCatalogResponse again.
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * Rebuilds the screen from the stored catalogResponseList after each successful fetch, and
     * from backToHome to go from groups back to catalogs. With one catalog it shows that catalog's
     * groups, or opens the items screen directly when there is one group or none. With more
     * catalogs it shows the catalog grid, and with none it shows the not-available dialog.
     */
    private void catalogGroupUICreator() {
        if (catalogResponseList != null && catalogResponseList.length > 0) {
            // Always runs first and replaces groupGridAdaptor with the lowest-rank catalog's
            // groups; the single-catalog branch below reads item 0 from that adaptor.
            processCatalogResponse(catalogResponseList);
            if (catalogResponseList.length == 1 && catalogResponseList[0] != null) {
                isOnlyOneCatalog = true;
                List<GroupResponse> aboveFilteredGroupList = CommonUtils.getFilteredGroupList(catalogResponseList[0]);
                if(aboveFilteredGroupList.size() > 1) {
                    showGroups = true;
                    /**
                     * Setup the grid view using the above filtered group list.
                     */
                    setGroupGridView(aboveFilteredGroupList);
                } else {
                    showGroups = false;

                    /**
                     * Fetch the first group's information and put it into extra bundle.
                     */
                    GroupResponse mGroupResponse = (GroupResponse) groupGridAdaptor.getItem(0);
                    Intent intent = new Intent(BrandMenuGroupActivity.this, BrandMenuGroupItemsActivity.class);
                    Bundle mBundle = new Bundle();
                    // Without a group the bundle carries only the title.
                    if (mGroupResponse != null) {
                        mBundle.putString("intent_extra_store_group_id", mGroupResponse.getGroupId());
                    }
                    mBundle.putString("title", titleBrandName);
                    intent.putExtras(mBundle);
                    // Sets the same application-wide catalog id as a catalog click does, so the
                    // items screen sees the same state on either path.
                    IncentivioAplication.getIncentivioAplicationInstance().
                            setSelectedCatalogId(catalogResponseList[0].getCatalogId());
                    startActivity(intent);
                }
            } else if (catalogResponseList.length > 1) {
                isOnlyOneCatalog = false;
                /**
                 * Setup the catalog grid view.
                 */
                setCatalogGridView(catalogResponseList);
            }
        } else {
            Log.v(TAG, "Received empty response.");
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    getResources().getString(R.string.product_catalog_not_available_message));
        }
    }

    /**
     * Picks the catalog with the lowest display rank and keeps the earliest one on ties because
     * the comparison is strict; for example ranks [2, 0, 0] pick index 1. It sets showGroups to
     * whether that catalog has more than one filtered group, then builds a group adaptor from them
     * that is attached to the grid only when showGroups is true.
     */
    private void processCatalogResponse(CatalogResponse[] catalogResponseList) {
        if(catalogResponseList.length > 0) {
            int minimumDisplayRank = catalogResponseList[0].getDisplayRank();
            CatalogResponse minimumDisplayRankCatalogResponse = catalogResponseList[0];
            for (CatalogResponse catalogResponse : catalogResponseList) {
                if(catalogResponse.getDisplayRank() < minimumDisplayRank) {
                    minimumDisplayRank = catalogResponse.getDisplayRank();
                    minimumDisplayRankCatalogResponse = catalogResponse;
                }
            }

            List<GroupResponse> aboveFilteredGroupList = CommonUtils.getFilteredGroupList(minimumDisplayRankCatalogResponse);
            if(aboveFilteredGroupList.size() > 1) {
                showGroups = true;
            } else {
                showGroups = false;
            }
            /**
             * Setup the grid view using the above filtered group list.
             */
            setGroupGridView(aboveFilteredGroupList);
        }
    }

    /**
     * Service connection object.
     */
    private ServiceConnection catalogRetrievalServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to LocalBinder, so the service must run in this process; the
            // repeated getCatalogResponse call now finds the service set and sends the request.
            catalogRetrievalService = (CatalogRetrievalService) ((LocalBinder) service).getService();

            if (catalogRetrievalService != null) {
                /**
                 * Load the data.
                 */
                getCatalogResponse();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the reference makes the next getCatalogResponse bind again rather than use
            // a disconnected service.
            catalogRetrievalService = null;
        }
    };

    /**
     * Method used to retrieve store catalog from SDK's service.
     */
    private void getCatalogResponse() {
        // Checked first, so with no connection the service is never bound; the NO_INTERNET
        // dialog's retry button leads back here.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (catalogRetrievalService != null) {
                // Set on every call so results come back to this activity's listener before the
                // request starts.
                catalogRetrievalService.setCatalogRetrievalListener(catalogRetrievalListener);
                try {
                    /**
                     * When connection is established to the service trigger the api call.
                     */
                    catalogRetrievalService.getCatalog();
                    /**
                     * Enables the refresh layout.
                     */
                    swipeRefreshLayout.setRefreshing(true);
                } catch (IncentivioException exception) {
                    // A failure to start the request is logged, stops a pull-to-refresh spinner
                    // and shows a retry dialog.
                    Log.v(TAG, "Exception Occurred:" + exception.getErrorMessage());
                    exception.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                            customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                /**
                 * When connection is not established to the service.
                 * Establish the service connection to the catalog api service.
                 */
                Intent catalogRetrievalServiceIntent = new Intent(getApplicationContext(),
                        CatalogRetrievalService.class);
                // BIND_AUTO_CREATE creates the service if needed; the result arrives in
                // onServiceConnected, which calls this method again.
                bindService(catalogRetrievalServiceIntent, catalogRetrievalServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            /**
             * No internet connection available.
             */
            swipeRefreshLayout.setRefreshing(false);
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand_menu_group_list_layout);
        // May be null; initUI then shows an empty title, and the null is passed on to the items
        // screen.
        titleBrandName = getIntent().getStringExtra("title");
        initUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button follows the same path as the back button.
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
     * Chooses back navigation from the adaptor's grid mode. From a group grid it rebuilds the
     * catalog grid through catalogGroupUICreator, but finishes when there was only one catalog to
     * go back to. From any other mode it finishes.
     */
    private void backToHome() {
        switch (groupGridAdaptor.getMenuGridMode()) {
            case MODE_GROUPS:
                if (isOnlyOneCatalog) {
                    finish();
                } else {
                    catalogGroupUICreator();
                }
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Method to initialize the UI.
     */
    private void initUI() {

        if (getActionBar() != null)
            getActionBar().hide();

        ImageButton backButton = (ImageButton) findViewById(R.id.group_list_layout_back_image_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToHome();
            }
        });

        TextView storeNameTextView = (TextView) findViewById(R.id.group_list_store_location_name);
        CommonUtils.setTextViewStyle(getApplicationContext(), storeNameTextView,
                TextViewUtils.TextViewTypes.TITLE);

        if(titleBrandName != null) {
            storeNameTextView.setText(titleBrandName);
        } else {
            storeNameTextView.setText("");
        }

        /* Initiate and set the refresh listener for swipe to refresh layout */
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.group_list_swipe_to_refresh);
        // Field initializers run at construction, so onRefreshListener is already set even though
        // it is declared further down; swipeRefreshLayout must be assigned before
        // getCatalogResponse, which calls setRefreshing on it.
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // The grid must be found before the empty catalog grid is installed below; that empty
        // adaptor keeps groupGridAdaptor non-null for backToHome and the click listeners until a
        // response arrives.
        groupGridView = (GridView) findViewById(R.id.group_list_grid_view);
        LinearLayout catalogHeaderLayout = (LinearLayout) findViewById(R.id.group_list_header_layout);
        TextView catalogNameText = (TextView) findViewById(R.id.group_list_title_text_view);
        ExpandableTextView catalogDescText = (ExpandableTextView) findViewById(
                R.id.group_list_description_text_view);

        /* Set grid view with empty data during initialization */
        setCatalogGridView(new CatalogResponse[0]);
        /* Fetch and display the catalog information. */
        getCatalogResponse();
        // The catalog header stays hidden on this screen.
        catalogHeaderLayout.setVisibility(View.GONE);
    }

    /**
     * Listener is invoked when refresh event is detected.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A swipe repeats the full fetch path, binding the service again if it was
            // disconnected.
            Log.v(TAG, "[SwipeRefreshLayout.OnRefreshListener] Refreshing.");
            getCatalogResponse();
        }
    };

    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
                                               CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {

            /**
             * Custom error dialogs are ignored; others log the event and retry on request.
             */
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                // DISMISS only logs, while RETRY repeats the whole fetch.
                switch (buttonEvent) {
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        break;
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        getCatalogResponse();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * This set GridView with a list of group item
     *
     * @param groupResponseList list of GroupResponse objects.
     */
    private void setGroupGridView(List<GroupResponse> groupResponseList) {
        // The new adaptor replaces the field even when showGroups is false; in that case the grid
        // keeps its previous adaptor and click listener.
        groupGridAdaptor = new BrandMenuGroupGridAdaptor(BrandMenuGroupActivity.this, groupResponseList);

        if(showGroups) {
            groupGridView.setAdapter(groupGridAdaptor);
            groupGridView.setOnItemClickListener(onGroupItemClickListener);
        }
    }

    /**
     * This set GridView with a list of catalog item
     *
     * @param catalogResponseList array of CatalogResponse objects.
     */
    private void setCatalogGridView(CatalogResponse[] catalogResponseList) {
        // Attaching onCatalogItemClickListener together with a catalog adaptor keeps that
        // listener's cast to CatalogResponse matched to the items.
        groupGridAdaptor = new BrandMenuGroupGridAdaptor(BrandMenuGroupActivity.this, catalogResponseList);

        groupGridView.setAdapter(groupGridAdaptor);
        groupGridView.setOnItemClickListener(onCatalogItemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the items screen that was opened for a single group closes this screen
        // too; super.onBackPressed bypasses the overridden onBackPressed, so backToHome's
        // grid-mode logic is skipped here.
        if(!showGroups) {
            super.onBackPressed();
        }
    }

    /**
     * Unbinds the catalog retrieval service bound to this activity.
     */
    @Override
    protected void onDestroy() {

        try {
            // Unbinding a connection that was never bound throws IllegalArgumentException, which
            // happens when the screen closes before any online fetch; the catch lets
            // super.onDestroy still run.
            unbindService(catalogRetrievalServiceConnection);
        } catch (Exception exception) {
            Log.v(TAG, "Exception Occurred:" + exception.getMessage());
            exception.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch from this activity, including the click listeners' startActivity calls,
        // comes through here and plays the screen-up transition after the new activity starts.
        super.startActivity(intent);

        /**
         * Transition animation code added after start of a new Activity.
         */
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Launches that expect a result get the same screen-up transition.
        super.startActivityForResult(intent, requestCode);

        /**
         * Transition animation code added after start of a new Activity.
         */
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void finish() {
        // Every finish, whether from backToHome or elsewhere, plays the back transition after the
        // activity is finished.
        super.finish();

        /**
         * Transition animation code to be added after finish of Activity.
         */
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
