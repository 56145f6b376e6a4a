/*
 * Shows the user's loyalty point history in a bottom sheet that opens fully expanded, loading it
 * page by page from the point service into a list view. Each resume calls onRefresh, which resets
 * paging and the list and requests page 0; scrolling to the bottom requests the next page while
 * more pages remain. Results come back through the PointHistoryListener callbacks, registered in
 * onViewCreated and cleared in onDestroyView. The shared paging object and the isLoading flag tie
 * these paths together: the page number is advanced before each request and rolled back when it
 * fails, and isLoading blocks overlapping requests.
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
import com.ce.android.base.app.adapters.LoyaltyPunchPointsAdaptor;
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

/**
 * Acts as its own scroll, pull-to-refresh and point-history listener, so all three paths read and
 * write the same paging, isLoading and list fields.
 */
public class LoyaltyPunchDetailsBottomSheetFragment extends BottomSheetDialogFragment
        implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, PointHistoryListener {

    private static final String TAG = "LoyaltyPunchDetailsBottomSheetFragment";

    private TextView txtNoLoyaltyPoints;
    private ListView listView;
    private PointService pointService = null;
    /**
     * Backing list given to the adapter; onRefresh swaps in a new list and a new adapter, and
     * getNonDuplicateValues checks incoming entries against it.
     */
    private List<PointHistory> pointHistoryList = new ArrayList<>();
    private LoyaltyPunchPointsAdaptor adapter;
    /**
     * Null means no page has been requested yet; after a success it holds the response's paging,
     * whose current page is the last page loaded.
     */
    private Paging paging = null;
    /**
     * True from the moment a request is sent until a callback or failure clears it;
     * loadPointsHistory, onScroll and the retry button all check it.
     */
    private boolean isLoading = false;
    private SwipeRefreshLayout swipeLayout;
    protected BaseFragment.BaseFragmentStatusListener baseFragmentStatusListener = null;
    private View noResultView;
    private TextView headingTextView;
    private TextView descriptionTextView;
    private TextView dateTextView;

    private IBrandProperties brandProperties;


    public void setBaseFragmentStatusListener(
            BaseFragment.BaseFragmentStatusListener baseFragmentStatusListener) {
        this.baseFragmentStatusListener = baseFragmentStatusListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting the expand with zero delay defers it past the show callback, so the sheet found
        // by design_bottom_sheet opens in the expanded state rather than at its collapsed height.
        Objects.requireNonNull(getDialog()).getWindow().getAttributes().windowAnimations =
                R.style.bottomDialogAnimation;
        getDialog().setOnShowListener(
                dialogInterface -> new Handler().postDelayed(() -> {
                    FrameLayout bottomSheet =
                            ((BottomSheetDialog) dialogInterface)
                                    .findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior.from(Objects.requireNonNull(bottomSheet))
                            .setState(BottomSheetBehavior.STATE_EXPANDED);
                }, 0));

        // The service may be null; loadPointsHistory then sends nothing and only clears the
        // loading state.
        pointService = ServiceConnectionsHolder.getInstance().getPointService();
        if (pointService != null) {
            pointService.setPointHistoryListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (pointService != null) {
            // Unregistering here stops late responses from reaching views that are being torn
            // down.
            pointService.setPointHistoryListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sheet_loyalty_punch_details, container, false);
        brandProperties = IncentivioAplication.getIncentivioAplicationInstance().getBrand();
        // inits must run first because every later step uses the views it looks up;
        // brandProperties must be set before setCapitalTextViews reads it.
        inits(view);
        setClickListeners();
        callSwipeView();
        applyFonts();
        setCapitalTextViews();

        return view;
    }

    /**
     * This method will set Typeface to all the TextView elements
     */
    private void applyFonts() {
        CommonUtils.setTextViewStyle(getActivity(), txtNoLoyaltyPoints,
                TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        CommonUtils.setTextViewStyle(getActivity(), descriptionTextView,
                TextViewUtils.TextViewTypes.PUNCH_SCREEN_BOTTOM_SHEET_VIEW_DETAILS_TITLES);
        CommonUtils.setTextViewStyle(getActivity(), dateTextView,
                TextViewUtils.TextViewTypes.PUNCH_SCREEN_BOTTOM_SHEET_VIEW_DETAILS_TITLES);
        CommonUtils.setTextViewStyle(getActivity(), headingTextView,
                TextViewUtils.TextViewTypes.TITLE);
    }

    private void callSwipeView() {
        // Sets the colours of the swipeLayout refresh indicator

        swipeLayout.setColorSchemeResources(R.color.progress_black, R.color.progress_gray,
                R.color.progress_black, R.color.progress_gray);
    }

    private void setClickListeners() {
        listView.setOnScrollListener(this);
        swipeLayout.setOnRefreshListener(this);
    }

    private void inits(final View view) {
        dateTextView = view.findViewById(R.id.date_text);
        descriptionTextView = view.findViewById(R.id.description_text);
        txtNoLoyaltyPoints =
                (TextView) view.findViewById(R.id.no_loyalty_points_history_text_view);
        swipeLayout =
                (SwipeRefreshLayout) view.findViewById(R.id.points_swipe_container);
        listView = (ListView) view.findViewById(R.id.pointList);

        // Inflated on its own rather than found in the layout; it is attached as a list footer
        // only when a load leaves the list empty.
        noResultView = View.inflate(getActivity(), R.layout.no_point_history, null);
        headingTextView = view.findViewById(R.id.heading_text);

    }

    /**
     * This method will set all capital texts views on the basis of capital value
     */
    private void setCapitalTextViews() {

        // The heading text from getPunchTitle is only applied in the lowercase branch; in the
        // all-caps branch the heading keeps its layout text.
        if (brandProperties.isLoyaltyPointsHeaderTitlesAllCaps()) {
            dateTextView.setAllCaps(true);
            descriptionTextView.setAllCaps(true);

        } else {
            headingTextView.setText(CommonUtils.getPunchTitle(requireActivity(), headingTextView));
            dateTextView.setText(dateTextView.getText().toString().toLowerCase());
            descriptionTextView.setText(descriptionTextView.getText().toString().toLowerCase());
        }
    }

    @Override
    public void onRefresh() {
        // Clearing paging makes the next loadPointsHistory start again at page 0 with 20 items per
        // page.
        paging = null;
        pointHistoryList = new ArrayList<PointHistory>();
        adapter = new LoyaltyPunchPointsAdaptor(requireActivity(), pointHistoryList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        loadPointsHistory();
        listView.removeFooterView(noResultView);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Reloads from the first page on every resume, discarding any pages loaded before.
        onRefresh();
    }

    private void makeUIShowHide(boolean loading) {
        isLoading = loading;
        // The spinner and list hiding only change for the first page; later pages load with the
        // list still visible, and only isLoading changes. For example, with current page 2 and
        // loading true, just the flag is set.
        if (paging != null && paging.getCurrentPage() == 0) {
            if (loading) {
                listView.setVisibility(View.GONE);
                swipeLayout.setRefreshing(true);
                isLoading = true;
            } else {
                listView.setVisibility(View.VISIBLE);
                swipeLayout.setRefreshing(false);
                isLoading = false;
            }
        }
    }

    private void loadPointsHistory() {

        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (!isLoading && pointService != null) {
                // Example: the first call builds page 0 of 20; after a success whose paging
                // reports current page 0, the next call asks for page 1.
                if (paging == null) {
                    paging = new Paging();
                    paging.setCount(20);
                    paging.setCurrentPage(0);
                } else {
                    paging.setCurrentPage(paging.getCurrentPage() + 1);
                }
                try {
                    PointHistoryRequest pointHistoryRequest = new PointHistoryRequest(paging);
                    // Called after the page number is set so makeUIShowHide sees page 0 on a fresh
                    // load and shows the spinner.
                    makeUIShowHide(true);
                    pointService.getPointHistory(pointHistoryRequest);
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    makeUIShowHide(false);
                    // Rolls back the page so the same page is requested again on the next attempt.
                    paging.setCurrentPage(paging.getCurrentPage() - 1);
                    CommonUtils.displayAlertDialog(requireActivity().getSupportFragmentManager(),
                            customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                // Otherwise the loading state is cleared.
                makeUIShowHide(false);
            }
        } else {
            // Offline: paging is left untouched and the user gets a no-internet dialog whose retry
            // reloads from page 0.
            CommonUtils.displayAlertDialog(requireActivity().getSupportFragmentManager(),
                    customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Loads when the last row is visible and more pages remain. Example: with 3 total pages
        // and current page 1, 3 > 2 loads page 2; at current page 2, 3 > 3 fails and loading
        // stops. A null paging also passes, and the adapter check keeps this from firing before
        // onRefresh has built one.
        if (!isLoading && (firstVisibleItem + visibleItemCount >= totalItemCount) &&
                (paging == null || paging.getTotalPages() > paging.getCurrentPage() + 1)
                && adapter != null) {
            Log.d(TAG, "[OnScroll] Loading points history.");
            loadPointsHistory();
        }
    }

    @Override
    public void onPointHistoryServiceSuccess(PointHistoryResponse pointHistoryResponse) {
        if (pointHistoryResponse == null) {
            Log.d(TAG, "Empty result for point history");
            makeUIShowHide(false);
            // paging is already set here because loadPointsHistory created or advanced it before
            // sending the request; the rollback lets the same page be fetched again.
            paging.setCurrentPage(paging.getCurrentPage() - 1);
        } else {
            // The server's paging replaces the local one, so its current page and total pages
            // drive the next onScroll check.
            paging = pointHistoryResponse.getPaging();
            if (pointHistoryResponse.getLoyaltyHistories() != null &&
                    pointHistoryResponse.getLoyaltyHistories().size() > 0) {
                // Only entries not already in the list are kept, so a page fetched twice does not
                // add rows twice.
                for (final PointHistory p : getNonDuplicateValues(pointHistoryResponse.getLoyaltyHistories())) {
                    // Entries with zero original points or an EXPIRED status are not shown;
                    // parseInt throws if the points string is not an integer.
                    if (Integer.parseInt(p.getOriginalPoints()) != 0 &&
                            !p.getLoyaltyTransactionStatus().equalsIgnoreCase("EXPIRED")) {

                        pointHistoryList.add(p);
                    }
                }
            } else {

                // An empty page shows the no-history text.
                txtNoLoyaltyPoints.setVisibility(View.VISIBLE);
                noResultView.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();

            listView.requestLayout();
            makeUIShowHide(false);
            // The footer is added whenever the list is still empty after a response, and removed
            // once it holds rows.
            if (pointHistoryList.isEmpty()) {
                listView.addFooterView(noResultView);
            } else {
                listView.removeFooterView(noResultView);
            }

        }
    }

    @Override
    public void onPointHistoryServiceError(IncentivioException error) {
        // Rolls back the page that failed; unlike makeUIShowHide, the list and spinner are reset
        // whatever page was being loaded.
        if (paging != null) {
            paging.setCurrentPage(paging.getCurrentPage() - 1);
        }
        listView.setVisibility(View.VISIBLE);
        swipeLayout.setRefreshing(false);
        isLoading = false;
        // Auth failures are matched on the error description and send the user back; not-found
        // cases are matched on the error message and show the no-history text; anything else shows
        // the generic error dialog.
        if (error != null && error.getErrorDescription() != null &&
                (error.getErrorDescription().equalsIgnoreCase("invalid_token") ||
                        error.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            CommonUtils.goToBackOnAuthFailed(getActivity(), getFragmentManager());
        } else if (error != null
                && (error.getErrorMessage().equalsIgnoreCase("LOYALTY_ACCOUNT_HISTORIES_NOT_FOUND") ||
                error.getErrorMessage().equalsIgnoreCase("LOYALTY_ACCOUNT_NOT_FOUND"))) {
            txtNoLoyaltyPoints.setVisibility(View.VISIBLE);
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Custom Alert dialog listener method to implement callback methods
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener =
            new CustomAlertDialog.CustomAlertDialogListener() {

                @Override
                public void onCustomAlertDialogClicked(
                        CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType type) {
                    // Retry is ignored while a request is in flight; otherwise it shows the
                    // spinner and reloads from page 0 through onRefresh.
                    if (type != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                        switch (buttonEvent) {
                            case DISMISS:
                                Log.v(TAG, "Custom Alert Dialog dismissed.");
                                break;
                            case RETRY:
                                Log.v(TAG, "Custom Alert Dialog retry clicked.");
                                if (!isLoading) {
                                    swipeLayout.setRefreshing(true);
                                    onRefresh();
                                }
                                break;
                            default:
                                break;
                        }

                    }
                }
            };

    /**
     * Compares each incoming entry against entries already loaded, using contains and therefore
     * PointHistory's equals; duplicates within the same incoming page are not removed.
     */
    private List<PointHistory> getNonDuplicateValues(
            List<PointHistory> pointHistoriesList) {

        List<PointHistory> nonDuplicateList = new ArrayList<>();
        for (PointHistory point : pointHistoriesList) {
            if (!pointHistoryList.contains(point)) {
                nonDuplicateList.add(point);
            }
        }
        return nonDuplicateList;
    }
}
