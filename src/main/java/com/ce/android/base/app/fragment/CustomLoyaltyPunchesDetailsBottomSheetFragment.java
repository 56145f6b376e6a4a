/*
 * Shows the user's loyalty history as a paged list inside a bottom sheet that opens fully
 * expanded. The fragment registers itself as the point service's history listener in onViewCreated
 * and clears that registration in onDestroyView. onResume and pull-to-refresh reset the list and
 * adapter and request page 0, and scrolling to the end of the list requests the next page. Replies
 * arrive in onPointHistoryServiceSuccess or onPointHistoryServiceError, which append filtered rows
 * or undo the page step. The isLoading flag and the paging object are shared by all these paths:
 * the flag gates new requests, and paging tracks which page comes next.
 */
package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.PointsArrayAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.point.PointHistory;
import com.ce.sdk.domain.point.PointHistoryRequest;
import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointHistoryListener;
import com.ce.sdk.services.point.PointService;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CustomLoyaltyPunchesDetailsBottomSheetFragment extends BottomSheetDialogFragment implements AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener, PointHistoryListener {
    private static final String TAG = CustomLoyaltyPunchesDetailsBottomSheetFragment.class.getSimpleName();

    private View rootview;
    private ListView listView;
    private SwipeRefreshLayout swipeLayout;
    private TextView headingTextView;
    private TextView dateTextView;
    private TextView descriptionTextView;
    private TextView pointsTextView;
    private View footerView;
    private View noResultView;
    private TextView noLoyaltyPointsHistoryTextView;

    private PointService pointService;
    private IBrandProperties brandProperties;
    /**
     * Replaced with a new list on every reset, and the adapter is rebuilt around the new instance,
     * so rows are only ever added to the list the adapter currently holds.
     */
    private List<PointHistory> pointHistoryList = new ArrayList<>();
    private PointsArrayAdaptor adapter;
    /**
     * Null means the next load starts from page 0. After each successful reply it holds the
     * server's paging, not a local copy.
     */
    private Paging paging = null;
    /**
     * Set before a request is sent and cleared by every reply path, so scroll callbacks that fire
     * while a request is in flight do not send another one.
     */
    private boolean isLoading = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireNonNull throws if the fragment has no dialog, so this fragment must be shown as a
        // dialog.
        Objects.requireNonNull(getDialog()).getWindow().getAttributes().windowAnimations = R.style.bottomDialogAnimation;

        // Posting with a zero delay runs the expansion on a later pass of the message loop after
        // the dialog is shown. Setting STATE_EXPANDED opens the sheet at full height instead of
        // its default peek height.
        getDialog().setOnShowListener(dialog -> new Handler().postDelayed(() -> {
            FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(com.ce.android.base.app.R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(Objects.requireNonNull(bottomSheet));
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }, 0));

        // If no point service is available, loadPointsHistory never sends a request and the list
        // stays empty.
        pointService = ServiceConnectionsHolder.getInstance().getPointService();

        if (pointService != null) {
            pointService.setPointHistoryListener(CustomLoyaltyPunchesDetailsBottomSheetFragment.this);
        }
    }

    @Override
    public void onDestroyView() {
        if (pointService != null) {
            // Cleared so the service cannot call back into this fragment after its views are gone.
            pointService.setPointHistoryListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout using the inflater
        if (rootview == null) {
            // The inflated tree is kept on the fragment and reused when the view is recreated, but
            // the views are bound and styled again on every call.
            rootview = inflater.inflate(R.layout.fragment_bottom_sheet_loyalty_points, container, false);
        }

        brandProperties = IncentivioAplication.getIncentivioAplicationInstance().getBrand();
        // inits must run first, because the listener, styling and caps steps all use the views it
        // binds.
        inits();
        setClickListeners();
        callSwipeView();
        applyFonts();
        setCapitalTextViews();

        return rootview;
    }

    private void setClickListeners() {
        swipeLayout.setOnRefreshListener(CustomLoyaltyPunchesDetailsBottomSheetFragment.this);
        listView.setOnScrollListener(CustomLoyaltyPunchesDetailsBottomSheetFragment.this);
    }

    /**
     * Binds the views
     */
    private void inits() {
        headingTextView = rootview.findViewById(R.id.heading_text);
        dateTextView = rootview.findViewById(R.id.date_text);
        descriptionTextView = rootview.findViewById(R.id.description_text);
        pointsTextView = rootview.findViewById(R.id.points_text);

        // The footer and empty-result views are inflated on their own, not taken from rootview, so
        // they can be added to and removed from the list as footers.
        footerView = View.inflate(getActivity(), R.layout.loading, null);
        listView = rootview.findViewById(R.id.pointList);
        noResultView = View.inflate(getActivity(), R.layout.no_point_history, null);
        swipeLayout = rootview.findViewById(R.id.points_swipe_container);
        noLoyaltyPointsHistoryTextView = rootview.findViewById(R.id.no_loyalty_points_history_text_view);
    }

    private void setCapitalTextViews() {
        // When the brand does not want all caps, the header labels are lowercased instead. Punch
        // mode also takes its heading from the punch title and hides the points column.
        if (brandProperties.isLoyaltyPointsHeaderTitlesAllCaps()) {
            pointsTextView.setAllCaps(true);
            dateTextView.setAllCaps(true);
            descriptionTextView.setAllCaps(true);
        } else {
            if (brandProperties.getLoyaltyMode() == IBrandProperties.LoyaltyMode.CUSTOM_LOYALTY_PUNCH) {
                headingTextView.setText(CommonUtils.getPunchTitle(requireActivity(), headingTextView));
                dateTextView.setText(dateTextView.getText().toString().toLowerCase());
                descriptionTextView.setText(descriptionTextView.getText().toString().toLowerCase());
                pointsTextView.setVisibility(View.GONE);
            } else {
                pointsTextView.setText(pointsTextView.getText().toString().toLowerCase());
                dateTextView.setText(dateTextView.getText().toString().toLowerCase());
                descriptionTextView.setText(descriptionTextView.getText().toString().toLowerCase());
            }
        }
    }

    private void applyFonts() {
        CommonUtils.setTextViewStyle(getActivity(), headingTextView, TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getActivity(), dateTextView, TextViewUtils.TextViewTypes.POINT_CARD_TITLES);
        CommonUtils.setTextViewStyle(getActivity(), descriptionTextView, TextViewUtils.TextViewTypes.POINT_CARD_TITLES);
        CommonUtils.setTextViewStyle(getActivity(), pointsTextView, TextViewUtils.TextViewTypes.POINT_CARD_TITLES);

        // Depends on inits having already inflated footerView.
        CommonUtils.setTextViewStyle(getActivity(), footerView.findViewById(R.id.tv_loading_text), TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity(), noLoyaltyPointsHistoryTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
    }

    /**
     * Set Color Scheme for Swipe Container
     */
    private void callSwipeView() {
        swipeLayout.setColorSchemeResources(R.color.progress_black, R.color.progress_gray,
                R.color.progress_black, R.color.progress_gray);
    }

    /**
     * Pull down to Refresh Listener
     */
    @Override
    public void onRefresh() {
        // Resets paging and the adapter and clears isLoading, so the load below always starts
        // again from page 0, even if an earlier request is still pending. The footer that
        // updateDetailsAdapter just added is removed again, so during a refresh the swipe spinner
        // shows progress instead.
        updateDetailsAdapter();
        adapter.notifyDataSetChanged();
        isLoading = false;
        loadPointsHistory();
        listView.removeFooterView(footerView);
        listView.removeFooterView(noResultView);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume throws away the rows on screen and reloads from the first page.
        updateDetailsAdapter();
        loadPointsHistory();
    }

    private void updateDetailsAdapter() {
        //Required for pagination
        paging = null;
        // The loading footer is shown until a reply hides it.
        listView.addFooterView(footerView);
        footerView.setVisibility(View.VISIBLE);
        // getNonDuplicateValues checks against this new list, so rows from before the reset count
        // as new again.
        pointHistoryList = new ArrayList<>();
        adapter = new PointsArrayAdaptor(requireActivity(), pointHistoryList);
        listView.setAdapter(adapter);
    }

    /**
     * Load Point Details
     */
    private void loadPointsHistory() {
        // When offline, the NO_INTERNET dialog is shown and paging is left as it was.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (!isLoading && pointService != null) {
                isLoading = true;
                // Example: the first call creates page 0 with 20 items per page. After a reply
                // sets paging to the server's values with current page 0, the next call asks for
                // page 1.
                if (paging == null) {
                    paging = new Paging();
                    paging.setCount(20);
                    paging.setCurrentPage(0);
                } else {
                    // Increase the current page to load the next set
                    paging.setCurrentPage(paging.getCurrentPage() + 1);
                }

                try {
                    PointHistoryRequest request = new PointHistoryRequest(paging);
                    pointService.getPointHistory(request);
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    isLoading = false;
                    paging.setCurrentPage(paging.getCurrentPage() - 1);
                    footerView.setVisibility(View.GONE);
                    swipeLayout.setRefreshing(false);
                    CommonUtils.displayAlertDialog(requireActivity().getSupportFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            }
        } else {
            CommonUtils.displayAlertDialog(requireActivity().getSupportFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isLoading = false;
        }
    }

    // Custom button listener for no alerts
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = (event, type) -> {
        // Dialogs of type CUSTOM_ERROR are ignored here. For the other types, RETRY starts a full
        // refresh unless a load is already running.
        if (type != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
            switch (event) {
                case DISMISS:
                    Log.v(TAG, "Custom Alert Dialog dismissed.");
                    break;
                case RETRY:
                    if (!isLoading) {
                        swipeLayout.setRefreshing(true);
                        CustomLoyaltyPunchesDetailsBottomSheetFragment.this.onRefresh();
                        // onRefresh has already removed this footer, so this second removal has no
                        // visible effect.
                        listView.removeFooterView(footerView);
                    }
                    break;
            }
        }
    };

    /**
     * Scroll listener
     *
     * @param view             AbsListView
     * @param firstVisibleItem first visible item
     * @param visibleItemCount visible item count
     * @param totalItemCount   total item count
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next page when the last visible row reaches the end of the adapter's count,
        // which includes any footers. Example: the first visible row is 10, 10 rows are visible
        // and the total is 20, so 20 >= 20 and the next page is requested.
        if (!isLoading) {
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                // With 3 total pages, current page 1 gives 3 > 2, so page 2 is loaded. Current
                // page 2 gives 3 > 3, which is false, so paging stops.
                if (paging == null || paging.getTotalPages() > paging.getCurrentPage() + 1) {
                    loadPointsHistory();
                    footerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //Not necessary to implement
    }

    @Override
    public void onPointHistoryServiceSuccess(PointHistoryResponse pointHistoryResponse) {
        // A null reply is treated as a failed page: the page step is undone and the loading state
        // is cleared.
        if (pointHistoryResponse == null) {
            paging.setCurrentPage(paging.getCurrentPage() - 1);
            listView.removeFooterView(footerView);
            isLoading = false;
            swipeLayout.setRefreshing(false);
            return;
        }

        // The server's current page becomes the base for the next increment in loadPointsHistory.
        this.paging = pointHistoryResponse.getPaging();
        if (pointHistoryResponse.getLoyaltyHistories() != null && pointHistoryResponse.getLoyaltyHistories().size() > 0) {
            // Rows already shown are skipped first. Rows with zero original points, or with the
            // status EXPIRED in any letter case, are then dropped. getOriginalPoints must be an
            // integer string, because parseInt throws on anything else.
            for (PointHistory ph : getNonDuplicateValues(pointHistoryResponse.getLoyaltyHistories())) {
                if (Integer.parseInt(ph.getOriginalPoints()) != 0 && !ph.getLoyaltyTransactionStatus().equalsIgnoreCase("EXPIRED")) {
                    pointHistoryList.add(ph);
                }
            }
        } else {
            // An empty page shows the no-history text, including when a later page comes back
            // empty.
            noLoyaltyPointsHistoryTextView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        listView.requestLayout();
        footerView.setVisibility(View.GONE);
        isLoading = false;
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onPointHistoryServiceError(IncentivioException e) {
        if (paging != null) {
            paging.setCurrentPage(paging.getCurrentPage() - 1);
        }
        footerView.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
        isLoading = false;
        // These two error codes mean the account has no history, so they show the empty-state text
        // instead of an error dialog. getErrorMessage must not be null here.
        if (e.getErrorMessage().equalsIgnoreCase("LOYALTY_ACCOUNT_HISTORIES_NOT_FOUND") ||
                e.getErrorMessage().equalsIgnoreCase("LOYALTY_ACCOUNT_NOT_FOUND")) {
            noLoyaltyPointsHistoryTextView.setVisibility(View.VISIBLE);
        } else {
            CommonUtils.displayAlertDialog(requireActivity().getSupportFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Keeps the incoming rows that are not already in pointHistoryList, using PointHistory's
     * equals through contains. Duplicates within the incoming page itself are all kept.
     */
    private List<PointHistory> getNonDuplicateValues(List<PointHistory> list) {
        List<PointHistory> uniqueList = new ArrayList<>();
        for (PointHistory obj : list) {
            if (!pointHistoryList.contains(obj)) {
                uniqueList.add(obj);
            }
        }
        return uniqueList;
    }
}
