/*
 * Shows a full-screen dialog that loads one product catalog and its groups through two bound
 * services and lists them in a sectioned recycler view. Creating the dialog binds both services.
 * When the catalog service connects, it requests catalogs. The catalog listener keeps the one
 * catalog with the lowest display rank, then asks the group service for each of that catalog's
 * groups. The group listener gathers replies into the shared groups map and builds the adapter
 * only once every group is present. The catalog success path calls the group service, so it relies
 * on that binding having connected first.
 */
package com.ce.android.base.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ProductCatalogAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.CatalogRetrievalListener;
import com.ce.sdk.services.mobilelist.CatalogRetrievalService;
import com.ce.sdk.services.mobilelist.GroupRetrievalListener;
import com.ce.sdk.services.mobilelist.GroupRetrievalService;
import com.ce.sdk.util.LocalBinder;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductCatalogFragment extends DialogFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "ProductCatalogFragment";

    /**
     * Holds the recycler view. It is built in onCreateDialog from the dialog's content and rebuilt
     * in onViewCreated from the view passed in.
     */
    private ViewHolder mViews;

    private ProductCatalogAdaptor mAdapter;

    private GroupRetrievalService groupRetrievalService = null;

    private CatalogRetrievalService catalogRetrievalService = null;

    private SwipeRefreshLayout swipeLayout;

    /**
     * The catalog chosen by the catalog listener, or null until a single top-rank catalog has been
     * found. onRefresh resets it to null, and the group listener builds nothing while it is null.
     */
    private CatalogResponse catalog = null;

    /**
     * Group details keyed by group id, filled one reply at a time by the group listener. onRefresh
     * swaps in a new empty map so that groups from an earlier load cannot satisfy the completion
     * check.
     */
    private Map<String, GroupResponse> groups = new HashMap<>(0);

    private CatalogRetrievalListener catalogRetrievalListener = new CatalogRetrievalListener() {

        /**
         * Listener that is called on successful retrieval of Catalog
         *
         * @param catalogs
         */
        @Override
        public void onSuccess(CatalogResponse[] catalogs) {
            // Finds the lowest display rank and keeps every catalog at that rank. For ranks [2, 1,
            // 3] the list ends as just the rank-1 catalog. For [3, 1, 1] it holds two catalogs,
            // and for an empty array it stays empty; both of these lead to the not-available
            // message.
            List<CatalogResponse> filteredCatalogs = new ArrayList<>(0);
            int displayRank = Integer.MAX_VALUE;
            for (CatalogResponse catalogResponse : catalogs) {
                if (catalogResponse.getDisplayRank() < displayRank) {
                    displayRank = catalogResponse.getDisplayRank();
                    // A lower rank starts a new list, which drops the catalogs collected at the
                    // worse rank.
                    filteredCatalogs = new ArrayList<>();
                    filteredCatalogs.add(catalogResponse);
                } else if (catalogResponse.getDisplayRank() == displayRank) {
                    filteredCatalogs.add(catalogResponse);
                }
            }

            // Filtering the catalog based on the display rank.
            // Here the filtered catalog list should necessarily have only one entry in it;
            // if the filtered catalog list has more than one entry, then it means there are multiple
            // catalogs at the same display rank and there is no way to choose one catalog from them.
            // In that case, or if the list is empty, the "not available" message is shown.

            if (filteredCatalogs.size() == 1) {
                catalog = filteredCatalogs.get(0);
                // The group list comes from CommonUtils for the chosen catalog; an empty or null
                // result means there is nothing to show.
                List<GroupResponse> groupList = CommonUtils.getFilteredGroupList(catalog);

                if (catalog == null || groupList == null || groupList.size() <= 0) {
                    // If there are no groups in the catalog just show the message
                    swipeLayout.setRefreshing(false);
                    // Pressing OK closes the alert and also dismisses this catalog dialog, so the
                    // user is not left with an empty screen.
                    AlertDialog myQuittingDialogBox = new AlertDialog.Builder(getActivity()).setMessage(R.string.product_catalog_not_available_message)
                            // set the Cancel button
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dismiss();
                                }
                            }).
                            create();
                    myQuittingDialogBox.show();
                    return;
                }
                // Sends one details request per group; the results arrive later through
                // groupRetrievalListener. If a request throws, the spinner stops, but the loop
                // still tries the remaining groups.
                for (GroupResponse groupResponse : CommonUtils.getFilteredGroupList(catalog)) {
                    try {
                        groupRetrievalService.getGroupDetails(groupResponse.getGroupId());
                        Log.d(TAG, "getGroupDetails call triggered for [" + groupResponse.getGroupId() + "]");
                    } catch (IncentivioException e) {
                        e.printStackTrace();
                        swipeLayout.setRefreshing(false);
                    }

                }
            } else {
                // No single catalog at the top display rank, show the message
                swipeLayout.setRefreshing(false);
                AlertDialog myQuittingDialogBox = new AlertDialog.Builder(getActivity()).setMessage(R.string.product_catalog_not_available_message)
                        // set the Cancel button
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dismiss();
                            }
                        }).
                        create();
                myQuittingDialogBox.show();
            }
        }

        /**
         * Listener that is called on unsuccessful retrieval of Catalog
         *
         * @param error
         */
        @Override
        public void onError(IncentivioException error) {
            Log.d(TAG, "Error occurred while retrieving Catalog. " + error.getErrorMessage());
            // Only stops the spinner; the user sees no message and the list stays as it was.
            swipeLayout.setRefreshing(false);
        }
    };

    /**
     * If successful connection with Service is made, then the ServiceConnection is triggered
     */
    private ServiceConnection catalogRetrievalServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Registers the listener before calling getCatalog, so the result reaches
            // catalogRetrievalListener. This connection starts the whole load.
            catalogRetrievalService = ((LocalBinder<CatalogRetrievalService>) service).getService();
            catalogRetrievalService.setCatalogRetrievalListener(catalogRetrievalListener);
            // The spinner stays on until one of the listeners turns it off.
            swipeLayout.setRefreshing(true);
            try {
                catalogRetrievalService.getCatalog();
                Log.d(TAG, "getCatalog call triggered");
            } catch (IncentivioException e) {
                e.printStackTrace();
            }
        }

        /**
         * Unbind from the service
         */
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the field after a disconnect means a later onRefresh would hit a null
            // service.
            catalogRetrievalService = null;
        }
    };

    private GroupRetrievalListener groupRetrievalListener = new GroupRetrievalListener() {

        /**
         * Listener that is called on successful retrieval of Group Response
         *
         * @param groupResponse
         */
        @Override
        public void onSuccess(GroupResponse groupResponse) {
            Log.d(TAG, "Group [" + (groupResponse != null ? groupResponse.getGroupId() : null) + "] retrieved successfully");
            // A null reply is skipped. For an id that is already stored, the first reply is kept.
            if (null != groupResponse && !groups.containsKey(groupResponse.getGroupId())) {
                groups.put(groupResponse.getGroupId(), groupResponse);
            }
            // Returns early while any group of the catalog is still missing, which leaves the
            // spinner running. With groups A and B, the reply for A returns at the loop; the reply
            // for B finds both and builds the adapter.
            if (catalog != null) {
                for (GroupResponse groupResponse1 : CommonUtils.getFilteredGroupList(catalog)) {
                    if (!groups.containsKey(groupResponse1.getGroupId())) {
                        return;
                    }
                }
                // The adapter receives the chosen catalog and the whole groups map, built anew for
                // each completed load.
                mAdapter = new ProductCatalogAdaptor(getActivity(), catalog, groups);
                mAdapter.setMarginsFixed(true);
                mViews.mRecyclerView.setVisibility(View.VISIBLE);
                mViews.setAdapter(mAdapter);
            }
            // Reached on completion, and also when the catalog is still null, which stops the
            // spinner without showing anything.
            swipeLayout.setRefreshing(false);
        }

        /**
         * Listener that is called on unsuccessful retrieval of Group Response
         *
         * @param error
         */
        @Override
        public void onError(IncentivioException error) {
            Log.d(TAG, "Error occurred while retrieving group. " + error.getErrorMessage());
            swipeLayout.setRefreshing(false);
        }
    };

    /**
     * If successful connection with Service is made, then the ServiceConnection is triggered
     */
    private ServiceConnection groupRetrievalServiceConnection = new ServiceConnection() {

        /**
         * onServiceConnected actions
         */
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            groupRetrievalService = ((LocalBinder<GroupRetrievalService>) service).getService();
            // Only registers the listener; group requests are sent later from the catalog success
            // path.
            groupRetrievalService.setGroupRetrievalListener(groupRetrievalListener);
        }

        /**
         * Unbind from the service
         */
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            groupRetrievalService = null;
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the window animation here because the dialog returned by onCreateDialog exists by
        // this point.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Builds the whole UI on a plain Dialog. requestFeature must run before setContentView,
        // which is why the title is removed first.
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_color)));
        dialog.setContentView(R.layout.fragment_product_catalog);

        TextView headingTextView = dialog.findViewById(R.id.product_catalog_dialog_title_text_view);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), headingTextView, TextViewUtils.TextViewTypes.ACTION_BAR);

        ImageButton closeImageView = dialog.findViewById(R.id.product_catalog_dialog_close_button);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // SwipeRefreshLayout
        swipeLayout = dialog.findViewById(R.id.swipe_container);
        // Pull-to-refresh calls this fragment's onRefresh.
        swipeLayout.setOnRefreshListener(this);
        mViews = new ViewHolder(dialog.findViewById(R.id.recycler_view));
        mViews.initViews(new LayoutManager(getActivity()));

        // Binding with BIND_AUTO_CREATE creates the services if needed. Their connection callbacks
        // then drive the fetch chain.
        getActivity().bindService(new Intent(getActivity(),
                        CatalogRetrievalService.class),
                catalogRetrievalServiceConnection,
                Context.BIND_AUTO_CREATE);

        getActivity().bindService(new Intent(getActivity(),
                        GroupRetrievalService.class),
                groupRetrievalServiceConnection,
                Context.BIND_AUTO_CREATE);
        return dialog;
    }

    @Override
    public void onResume() {
        // Resizes the window in onResume so that the dialog fills the screen in both directions.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
    }

    @Override
    public void onRefresh() {
        try {
            // Clears the earlier catalog and groups and hides the list until the new load
            // completes. This needs catalogRetrievalService to be connected already.
            catalog = null;
            groups = new HashMap<>();
            mViews.mRecyclerView.setVisibility(View.INVISIBLE);
            catalogRetrievalService.getCatalog();
            swipeLayout.setRefreshing(true);
        } catch (IncentivioException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViews = new ViewHolder(view);
        mViews.initViews(new LayoutManager(getActivity()));
    }

    @Override
    public void onDestroy() {
        try {
            // Each unbind sits in its own try, so a failure on the catalog connection still lets
            // the group connection unbind.
            getActivity().unbindService(catalogRetrievalServiceConnection);
        } catch (Exception ex) {
            Log.v(TAG, "Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }
        try {
            getActivity().unbindService(groupRetrievalServiceConnection);
        } catch (Exception ex) {
            Log.v(TAG, "Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Thin wrapper around the one recycler view, used to set its layout manager and adapter.
     */
    private static class ViewHolder {

        private RecyclerView mRecyclerView;

        public ViewHolder(View header) {
            mRecyclerView = header.findViewById(R.id.recycler_view);
        }

        public void initViews(LayoutManager layoutManager) {
            mRecyclerView.setLayoutManager(layoutManager);
        }

        public void scrollToPosition(int position) {
            mRecyclerView.scrollToPosition(position);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }

        public void smoothScrollToPosition(int position) {
            mRecyclerView.smoothScrollToPosition(position);
        }

    }

}
