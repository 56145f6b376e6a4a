/*
 * Shows the loyalty screen: a point balance header above a paged, pull-to-refresh list of offers,
 * where a distributed offer can be swiped away to mark it DELETED. Services come from
 * ServiceConnectionsHolder, and when one is not yet connected the fragment asks the application to
 * bind it. The connection listener registered in onCreate then starts the offer load or resumes a
 * pending delete. Scrolling, refresh, resume, local broadcasts and the retry button all funnel
 * into getAppOffers and onRefresh. They coordinate through the shared paging object and the
 * isLoading, isAppContentListInProgress, isOfferDeleteInProgress and offerIDToBeDeleted fields.
 * Service callbacks update the list, its loading and empty-state footers, and the refresh spinner.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MessageDetailActivity;
import com.ce.android.base.app.activity.OfferDetailActivity;
import com.ce.android.base.app.adapters.MessageArrayAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.swipe.interfaces.SwipeToDeleteListener;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferDetailBrief;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appcontent.AppContentRequest;
import com.ce.sdk.domain.appcontent.AppOffersResponse;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.AppContentService;
import com.ce.sdk.services.appcontent.AppOffersListener;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class gives all the features that are present in Loyalty Fragment.
 */
public class LoyaltyFragment extends BaseFragment implements AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener, AppOffersListener, AdapterView.OnItemClickListener,
        SwipeToDeleteListener, PointBalanceListener
{
    private static final String TAG = "LoyaltyFragment";
    /**
     * Registered on gcmBroadcastReceiver in onCreate; the receiver only refreshes for this action.
     */
    public static final String BROADCAST_ACTION_GCM_REFRESH_DATA = "com.ce.android.base.app.fragment.messages_fragment.action_gcm_refresh";
    /**
     * Also registered on gcmBroadcastReceiver, but onReceive checks only the GCM action, so this
     * action does not trigger a refresh there.
     */
    public static final String BROADCAST_ACTION_DETAIL_VIEW_REFRESH_DATA = "com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh";
    public static final String REFRESH_FRAGMENT_DATA = "refresh_messages_fragment";

    /**
     * Paging state for the next offers request; null means the next getAppOffers call asks for
     * page 1, and onRefresh and onPause reset it to null for that reason.
     */
    private Paging paging = null;
    /**
     * Backing list for the adaptor; it is replaced by a new list on refresh and on page 1
     * responses, which is why the adaptor is rebuilt around it each time.
     */
    private List<MessageArrayAdaptor.AppContentArrayItem> appContentList = new ArrayList<>();
    private SwipeRefreshLayout swipeLayout;
    /**
     * Guards getAppOffers and onScroll against starting a second request while one is outstanding;
     * set before the request and cleared by the response or error callbacks.
     */
    private boolean isLoading = false;
    private ListView listView;
    /**
     * Set after each successful offers response; onResume uses it to reload from page 1 when the
     * screen comes back.
     */
    private boolean isDataLoaded = false;
    private android.view.View rootView;
    private TextView loyaltyPointsTextView;
    private TextView pointDescriptionText;
    private AppContentService appContentService = null;
    private PointService pointService = null;
    private DistributedOfferService distributedOfferService = null;
    /**
     * Read by the retry dialog: when true and no load is running, retry performs a full refresh
     * instead of a pending delete.
     */
    private boolean isAppContentListInProgress = false;
    private boolean isOfferDeleteInProgress = false;
    /**
     * Distributed offer id kept while the offer service is being bound or while the device is
     * offline, so the delete can be resumed later.
     */
    private String offerIDToBeDeleted = null;
    private boolean isScrolling = false;
    private View noResultView;
    private View footerView;
    /**
     * Pixel offset of the first visible row, saved before a next-page load and restored with
     * setSelectionFromTop after the adaptor is rebuilt.
     */
    private int topEdgeDistance = 0;
    /**
     * Distributed item id of the first visible row when the next page was requested; used to find
     * that row's new position after sorting.
     */
    private String scrollingPositionItemID = null;
    private MessageArrayAdaptor adaptor;
    private TextView noOffersTextView;
    /**
     * Triggered when the screen is created.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holder keeps this listener, so services that connect after a bindService request in
        // onCreateView or onSwipeToDeleteItemClicked continue the work here.
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
            @Override
            public void onServiceConnected(int serviceType) {
                // Only an app content connection starts the offer load; any connection event
                // re-reads the distributed offer service below.
                if (serviceType == Constants.APP_CONTENT_SERVICE) {
                    initializeAppContentService();
                    getAppOffers();
                }
                distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
                if (distributedOfferService != null) {
                    distributedOfferService.setDistributedOfferUpdateStatusListener(distributedOfferUpdateStatusListener);
                    // Resumes a delete that was deferred in onSwipeToDeleteItemClicked because the
                    // offer service was not yet connected.
                    if (offerIDToBeDeleted != null) {
                        deleteOffer(offerIDToBeDeleted);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(int serviceType) {
                distributedOfferService = null;
            }
        });

        // Both actions share one receiver, so the single unregisterReceiver call in onDestroy
        // removes both registrations.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gcmBroadcastReceiver, new IntentFilter(BROADCAST_ACTION_GCM_REFRESH_DATA));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gcmBroadcastReceiver, new IntentFilter(BROADCAST_ACTION_DETAIL_VIEW_REFRESH_DATA));
        // The point service may still be null here; loadPointBalance checks it again before each
        // request.
        pointService = ServiceConnectionsHolder.getInstance().getPointService();
        if (pointService != null) {
            pointService.setPointBalanceListener(this);
        }
    }

    /**
     * Unbinds the app content service and unregisters the refresh receiver.
     */
    @Override
    public void onDestroy() {
        // Unbinds only the app content service; the receiver is removed here to match its
        // registration in onCreate.
        ServiceConnectionsHolder.getInstance().unbindService(IncentivioAplication.getContext(), Constants.APP_CONTENT_SERVICE);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gcmBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Creates the fragment view, sets up the list of offers and starts loading offers and points.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return Return the View from the layout file that we will be updating the view with the content.
     */
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused when the view is recreated, so
        // inflation happens only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_loyalty, container, false);
        }
        //Initialize the TextView which are needed to show values in the fragments...
        pointDescriptionText = rootView.findViewById(R.id.points_description_text);
        CommonUtils.setTextViewStyle(getActivity(), pointDescriptionText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        setVisibilityPointDescription();
        loyaltyPointsTextView = (TextView) rootView.findViewById(R.id.tv_loyalty_points);
        CommonUtils.setTextViewStyle(getActivity(), loyaltyPointsTextView, TextViewUtils.TextViewTypes.POINTS_NUMBER);
        TextView viewDetailsTextView =  rootView.findViewById(R.id.tv_view_details);
        CommonUtils.setTextViewStyle(getActivity(), viewDetailsTextView, TextViewUtils.TextViewTypes.LOYALTY_SCREEN_VIEW_DETAILS);
        viewDetailsTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        View scanArea = rootView.findViewById(R.id.bottom_action);
        //Read the app configuration to decide whether the loyalty card area is shown...
        AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
        // When loyalty is removed for the brand, the scan area keeps whatever visibility the
        // layout gives it.
        if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoyaltyRemoved()) {
            // A missing loyalty-card setting (null) is treated the same as true, so the scan area
            // is shown.
            if (appConfigs.isLoyaltyCard() == null || appConfigs.isLoyaltyCard()) {
                scanArea.setVisibility(android.view.View.VISIBLE);
            } else {
                scanArea.setVisibility(android.view.View.GONE);
            }
        }

        TextView scanTextView = (TextView) rootView.findViewById(R.id.tv_bottom_action);
        scanTextView.setText(getString(R.string.txt_scan_loyalty));
        CommonUtils.setTextViewStyle(getActivity(), scanTextView, TextViewUtils.TextViewTypes.LOYALTY_BOTTOM_SHEET);
        //Setup the click listeners in the fragment.
        viewDetailsTextView.setOnClickListener(v -> {
            CustomLoyaltyPunchesDetailsBottomSheetFragment punchesBottomSheetDialog = new CustomLoyaltyPunchesDetailsBottomSheetFragment();
            punchesBottomSheetDialog.show(getFragmentManager(),"pointsBottomSheetFragment");
        });
        rootView.findViewById(R.id.view_bottom_action).setOnClickListener(v -> {
            LoyaltyCardBottomSheetFragment loyaltyCardBottomSheetFragment = new LoyaltyCardBottomSheetFragment();
            loyaltyCardBottomSheetFragment.show(getFragmentManager(), "cardBottomSheetFragment");
        });

        // Loading footer shown at the bottom of the list while the next page is fetched.
        footerView = android.view.View.inflate(getActivity(), R.layout.loading, null);
        TextView loadingTextView = (TextView) footerView.findViewById(R.id.tv_loading_text);
        CommonUtils.setTextViewStyle(getActivity(), loadingTextView, TextViewUtils.TextViewTypes.LABELS);
        listView = (ListView) rootView.findViewById(R.id.appContentList);
        listView.setOnScrollListener(this);
        // The footer is added before the adapter is set and is not selectable, so clicks on it do
        // not reach onItemClick.
        listView.addFooterView(footerView,null,false);
        appContentList = new ArrayList<>();
        // The third constructor argument is passed as true here and in every other place where the
        // adaptor is rebuilt.
        adaptor = new MessageArrayAdaptor(getActivity(),appContentList,true);
        adaptor.setSwipeToDeleteListener(this);
        listView.setAdapter(adaptor);
        listView.setOnItemClickListener(this);
        // Empty-state view, added to the list as a footer when no offers remain after a response.
        noResultView = android.view.View.inflate(getActivity(), R.layout.no_new_messages, null);
        noOffersTextView = noResultView.findViewById(R.id.no_messages_text_view);
        noOffersTextView.setText(R.string.error_no_offers_and_messages);
        CommonUtils.setTextViewStyle(getActivity(), noOffersTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.progress_black, R.color.progress_gray,
                R.color.progress_black,
                R.color.progress_gray);

        // If the service is already connected the load starts now; otherwise the bind completes
        // later and the listener set in onCreate loads the offers.
        if (ServiceConnectionsHolder.getInstance().isAppContentServiceConnected()) {
            initializeAppContentService();
            getAppOffers();
        } else {
            IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.APP_CONTENT_SERVICE);
        }
        loadPointBalance();

        return rootView;
    }

    /**
     * Sets the visibility of the point details in view
     * based on the application configuration.
     */
    private void setVisibilityPointDescription() {
        // Hides the point description when the brand disables it; otherwise it is forced visible.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isPointsDescriptionTextDisabled()) {
            pointDescriptionText.setVisibility(android.view.View.GONE);
        } else {
            pointDescriptionText.setVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * Triggered when this screen receives the focus
     */
    @Override
    public void onResume() {
        super.onResume();
        // An earlier successful load means returning to this screen reloads everything from page
        // 1; the flag is cleared so the reload runs once until the next success sets it again.
        if (isDataLoaded) {
            isDataLoaded = false;
            swipeLayout.setRefreshing(true);
            onRefresh();
        }
    }

    /**
     * Called when the content view should be refreshed:
     * resets paging and the list, then reloads offers and points.
     */
    @Override
    public void onRefresh() {
        // Clearing paging makes the next getAppOffers call build a fresh request for page 1.
        paging = null;
        appContentList = new ArrayList<>();
        // The loading footer may have been removed by an earlier response or by the offline path,
        // so it is re-added before use.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView,null,false);
        }
        footerView.setVisibility(android.view.View.GONE);
        // A new adaptor over the empty list clears the visible rows at once, before any data
        // arrives.
        adaptor = new MessageArrayAdaptor(getActivity(),appContentList,true);
        adaptor.setSwipeToDeleteListener(this);
        listView.setAdapter(adaptor);
        adaptor.notifyDataSetChanged();
        // Forced false so that getAppOffers below is not blocked by a request that was still
        // running.
        isLoading = false;
        getAppOffers();
        loadPointBalance();
        // Removes the empty-state footer that an earlier empty result may have added.
        listView.removeFooterView(noResultView);
    }

    /**
     * Triggered when the current view is being paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that the first load after the screen returns starts again at page 1.
        paging = null;
    }

    /**
     * Fetches the point balance against the user.
     */
    private void loadPointBalance() {
        // Nothing is requested while the service is null; the listener is set again on each call
        // so the result reaches this fragment.
        if (pointService != null) {
            try {
                pointService.setPointBalanceListener(this);
                pointService.getPointBalance();
            } catch (IncentivioException e) {
                // A synchronous failure goes through the same handler as an asynchronous one, so
                // the header shows zero points.
                onPointBalanceServiceError(e);
            }
        }
    }

    /**
     * Triggered when the user's recent points details were fetched successfully.
     *
     * @param pointBalanceResponse
     */
    @Override
    public void onPointBalanceServiceSuccess(PointBalanceResponse pointBalanceResponse) {
        // A null response is shown as zero points, the same as an error.
        if (pointBalanceResponse != null) {
            loyaltyPointsTextView.setText(CommonUtils.getFormattedText(getPointsCountText(pointBalanceResponse.getConfirmedPoints())));
        } else {
            int count = 0;
            loyaltyPointsTextView.setText(CommonUtils.getFormattedText(getPointsCountText(count)));
        }
    }

    /**
     * Triggered when the user's recent points details received error.
     *
     * @param ex
     */
    @Override
    public void onPointBalanceServiceError(IncentivioException ex) {
        int count = 0;
        loyaltyPointsTextView.setText(CommonUtils.getFormattedText(getPointsCountText(count)));
    }

    /**
     * Get the count of points based on different cases....
     * Supports multi language support.
     * @param count
     * @return
     */
    private String getPointsCountText(int count) {
        String pointText = "";
        // Picks the caption by count: 0 and any count of 2 or more use the balance caption, so 5
        // gives "5 " plus that caption. Only counts below 2 other than 0 use the one-point
        // caption: 1 gives "1 " plus that caption, and a negative count such as -3 also lands in
        // that branch.
        if (count == 0) {
            pointText = count + " " + getString(R.string.current_points_balance_caption);
        } else if (count < 2) {
            pointText = count + " " + getString(R.string.points_list_header_points_caption_one_point);
        } else {
            pointText = count + " " + getString(R.string.current_points_balance_caption);
        }
        return pointText;
    }

    /**
     * Initialize the AppContentService
     */
    private void initializeAppContentService() {
        appContentService = ServiceConnectionsHolder.getInstance().getAppContentService();
    }

    /**
     * Requests the next page of app offers from the AppContentService.
     */
    private void getAppOffers() {
        // When offline, no request is made; the no-internet dialog is shown and the loading footer
        // is removed instead.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            // Returns silently while another request is outstanding, which also makes repeated
            // onScroll calls harmless.
            if (!isLoading) {
                try {
                    if (appContentService != null) {
                        isLoading = true;
                        // The first request asks for page 1 with 10 items; each later call asks
                        // for the page after the current one. After pages 1 and 2 have been
                        // requested, currentPage is 2 and the next call asks for page 3.
                        if (paging == null) {
                            paging = new Paging();
                            paging.setCount(10);
                            paging.setCurrentPage(1);
                        } else {
                            paging.setCurrentPage(paging.getCurrentPage() + 1);
                        }
                        AppContentRequest request = new AppContentRequest(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), paging);
                        // The service instance comes from a shared holder, so any content listener
                        // is cleared and this fragment is registered for the offers callback
                        // before the request is sent.
                        appContentService.setAppContentListener(null);
                        appContentService.setAppOffersListener(this);
                        appContentService.getAppOffers(request,true);
                        isAppContentListInProgress = true;
                    } else {
                        // The service is not available yet; both flags are cleared so that the
                        // call made after the service connects can proceed.
                        isLoading = false;
                        isAppContentListInProgress = false;
                    }
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    isLoading = false;
                    isAppContentListInProgress = false;
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isLoading = false;
            // Set to true, not false, so that the dialog's retry button, which needs this flag set
            // and no load running, performs a full refresh.
            isAppContentListInProgress = true;
            listView.removeFooterView(footerView);
        }
    }

    /**
     * Triggered when the scroll is performed inside the listview.
     * Here it is triggered to show the pagination handling.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skipped while loading and while the list is empty or not laid out.
        if (!isLoading && (visibleItemCount != 0) && (totalItemCount != 0)) {
            // A next page is loaded only when the last row is visible and more pages remain. With
            // totalPages 3 and currentPage 2, page 3 is requested; with currentPage 3 nothing
            // happens.
            if (((firstVisibleItem + visibleItemCount) >= totalItemCount) && (paging == null || paging.getTotalPages() > paging.getCurrentPage())) {
                getAppOffers();
                // The footer is shown only when online, because getAppOffers removes it on the
                // offline path.
                if (CommonUtils.isConnectionAvailable(getActivity())) {
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView,null,false);
                    }
                    footerView.setVisibility(android.view.View.VISIBLE);
                }
                if(adaptor != null){
                    adaptor.notifyDataSetChanged();
                }
                isScrolling = true;
                if (listView != null && adaptor != null) {
                    // Remembers which item is at the top and its pixel offset, because the success
                    // callback rebuilds the adaptor with setAdapter, which resets the scroll
                    // position.
                    int firstPosition = listView.getFirstVisiblePosition();
                    scrollingPositionItemID = adaptor.getItem(firstPosition) != null ? adaptor.getItem(firstPosition).distributedItemID : null;
                    android.view.View firstVisibleView = listView.getChildAt(0);
                    topEdgeDistance = firstVisibleView != null ? firstVisibleView.getTop() : 0;
                    if(adaptor != null){
                        adaptor.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Required by the scroll listener interface; pagination relies only on onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Handles an offers page: merges it into the list, restores the scroll position after a
     * next-page load, then updates the footers and the spinner. A null response rolls the page
     * number back instead.
     */
    @Override
    public void onAppOffersServiceSuccess(AppOffersResponse appOffersResponse) {
        if (appOffersResponse != null) {
            // A page 1 response starts a new list, so results from before a refresh are dropped.
            if (appOffersResponse.getPaging() != null && appOffersResponse.getPaging().getCurrentPage() == 1) {
                appContentList = new ArrayList<>();
            }

            List<MessageArrayAdaptor.AppContentArrayItem> itemList = getAppContentItems(appOffersResponse);

            // The adaptor is rebuilt only when the page adds items; a page with no usable offers
            // leaves the current adaptor in place.
            if (itemList.size() > 0) {
                appContentList.addAll(itemList);
                // Sorted with the natural ordering of AppContentArrayItem, so new items may be
                // placed among earlier ones rather than appended at the end.
                Collections.sort(appContentList);
                adaptor = new MessageArrayAdaptor(getActivity(),appContentList,true);
                adaptor.setSwipeToDeleteListener(this);
                listView.setAdapter(adaptor);
                adaptor.notifyDataSetChanged();
            }

            isDataLoaded = true;
            if (isScrolling) {
                isScrolling = false;
                // The position is restored only for pages after the first, by locating the saved
                // item id in the sorted list.
                if (paging != null && paging.getCurrentPage() > 1 && scrollingPositionItemID != null) {
                    int currentPosition = adaptor.getItemPosition(scrollingPositionItemID);
                    listView.setSelectionFromTop(currentPosition, topEdgeDistance);
                }
            }
            // When the request paging reports a total of 1, loading ends here. The loading footer
            // is removed and, for an empty list, the empty-state footer is added. The return skips
            // the common cleanup below, so isAppContentListInProgress is left unchanged.
            if (paging != null && paging.getTotal() == 1) {
                isLoading = false;
                footerView.setVisibility(android.view.View.GONE);
                listView.removeFooterView(footerView);
                swipeLayout.setRefreshing(false);
                if (appContentList.isEmpty()) {
                    // noResultView is added only when the list has no other footer, so it never
                    // stacks on top of the loading footer.
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(noResultView,null,false);
                    }
                }
                return;
            } else {
                footerView.setVisibility(android.view.View.VISIBLE);
                listView.removeFooterView(footerView);
                // Shows the empty-state footer when nothing is listed, or removes it once items
                // exist.
                if (appContentList.isEmpty()) {
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(noResultView,null,false);
                    }
                } else {
                    listView.removeFooterView(noResultView);
                }
            }
        } else {
            // A null response rolls the page back, so the next call requests the same page again.
            // If currentPage was 3, it becomes 2 and the next call asks for 3.
            isLoading = false;
            isAppContentListInProgress = false;
            if (paging != null) {
                paging.setCurrentPage(paging.getCurrentPage() - 1);
            }
            listView.removeFooterView(footerView);
            swipeLayout.setRefreshing(false);
            return;
        }
        // Common cleanup after a non-null response that did not return early.
        isLoading = false;
        swipeLayout.setRefreshing(false);
        footerView.setVisibility(android.view.View.GONE);
        isAppContentListInProgress = false;
        adaptor.notifyDataSetChanged();
        // Shows the no-offers text when the adaptor holds no rows.
        if(adaptor.getCount() == 0){
            noOffersTextView.setVisibility(android.view.View.VISIBLE);
        }
    }

    @Override
    public void onAppOffersServiceError(IncentivioException ex) {
        // The failed page is rolled back as for a null response; isAppContentListInProgress stays
        // set, so the dialog's retry performs a full refresh.
        if (paging != null) {
            paging.setCurrentPage(paging.getCurrentPage() - 1);
        }
        isLoading = false;
        swipeLayout.setRefreshing(false);
        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
    }

    /**
     * Converts the offers in a response into list items, skipping offers whose status is
     * USER_REDEEMED or SYSTEM_REDEEMED in any letter case. A null or empty offer list gives an
     * empty result.
     */
    private List<MessageArrayAdaptor.AppContentArrayItem> getAppContentItems(AppOffersResponse appOffersResponse) {
        List<MessageArrayAdaptor.AppContentArrayItem> itemList = new ArrayList<>();
        if (appOffersResponse.getOffers() != null) {
            if (appOffersResponse.getOffers() != null && appOffersResponse.getOffers().size() > 0) {
                for (OfferDetailBrief appContentOffer : appOffersResponse.getOffers()) {
                    if (!appContentOffer.getStatus().equalsIgnoreCase("USER_REDEEMED") && !appContentOffer.getStatus().equalsIgnoreCase("SYSTEM_REDEEMED")) {
                        // Each remaining offer is converted by CommonUtils.getSelectedOffer with
                        // its first two arguments passed as null.
                        itemList.add(CommonUtils.getSelectedOffer(null,null,appContentOffer));
                    }
                }

            }

        }
        return itemList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
        // Messages always open their detail screen; offers open only when expired or eligible, and
        // any other offer click is ignored.
        if (adaptor.getItem(position).itemType == MessageArrayAdaptor.AppContentItemType.MESSAGE) {
            Intent messageDetailIntent = new Intent(getActivity(), MessageDetailActivity.class);
            messageDetailIntent.putExtra("distributed_message_id", adaptor.getItem(position).distributedItemID);
            messageDetailIntent.putExtra("MessageID", adaptor.getItem(position).itemID);
            getActivity().startActivity(messageDetailIntent);
        } else if (adaptor.getItem(position).itemType == MessageArrayAdaptor.AppContentItemType.OFFER) {
            if (adaptor.getItem(position).itemStatus.equalsIgnoreCase("EXPIRED") || adaptor.getItem(position).eligible) {
                Intent offerDetailIntent = new Intent(getActivity(), OfferDetailActivity.class);
                offerDetailIntent.putExtra("distributed_offer_id", adaptor.getItem(position).distributedItemID);
                offerDetailIntent.putExtra("OfferID", adaptor.getItem(position).itemID);
                offerDetailIntent.putExtra("offer_status", adaptor.getItem(position).itemStatus);
                // The whole selected item is passed along as an extra, in addition to its ids and
                // status.
                offerDetailIntent.putExtra("offer_selected_content", adaptor.getItem(position));
                getActivity().startActivity(offerDetailIntent);
            }
        }
    }

    /**
     * Triggered as soon as the current activity result is ready.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1024 combined with RESULT_OK triggers a refresh; all other results are
        // ignored.
        if (requestCode == 1024) {
            if (resultCode == Activity.RESULT_OK) {
                swipeLayout.setRefreshing(true);
                onRefresh();
            }
        }
    }

    @Override
    public void onSwipeToDeleteItemClicked(Object message, int position) {
        // Universal offers cannot be deleted and only show a toast. Other offers are deleted at
        // once if the offer service is connected; otherwise the service is bound and the id is
        // kept for the connection listener in onCreate.
        MessageArrayAdaptor.AppContentArrayItem messageData = (MessageArrayAdaptor.AppContentArrayItem) message;
        if (!messageData.universalOffer) {
            if (ServiceConnectionsHolder.getInstance().isDistributedOfferServiceConnected()) {
                distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
                if (distributedOfferService != null) {
                    distributedOfferService.setDistributedOfferUpdateStatusListener(distributedOfferUpdateStatusListener);
                    deleteOffer(messageData.distributedItemID);
                }
            } else {
                IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.DISTRIBUTED_OFFER_SERVICE);
                // Stored after the bind request; the connection listener reads this field to
                // resume the delete.
                offerIDToBeDeleted = messageData.distributedItemID;
            }
        } else {
            Toast.makeText(getContext(), getString(R.string.cant_delete_universal_offer), Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteOffer(String offerID) {
        // Sends a request that sets the offer status to DELETED and shows a progress dialog until
        // the status callback arrives. If the service is null nothing is sent and no dialog is
        // shown.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            DistributedOfferStatusUpdateRequest updateRequest = new DistributedOfferStatusUpdateRequest(offerID, "DELETED");
            try {
                if (distributedOfferService != null) {
                    distributedOfferService.updateDistributedOfferStatus(updateRequest);
                    showProgressDialog(getString(R.string.prog_title_delete_loyalty_offer));
                    isOfferDeleteInProgress = true;
                }
            } catch (IncentivioException ex) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + ex.getErrorMessage());
                ex.printStackTrace();
                isOfferDeleteInProgress = false;
            }
        } else {
            // When offline, the id and the flag are kept so the dialog's retry button can call
            // deleteOffer again.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            offerIDToBeDeleted = offerID;
            isOfferDeleteInProgress = true;
        }
    }

    private void showProgressDialog(String message) {
        showCustomProgressDialog(message);
    }

    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType dialogType) {
            // Button events from CUSTOM_ERROR dialogs are ignored.
            if (dialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        // An unfinished offers load takes precedence over a pending delete, so
                        // retry performs a refresh first; a delete is retried only when an id is
                        // stored.
                        if (isAppContentListInProgress && !isLoading) {
                            swipeLayout.setRefreshing(true);
                            onRefresh();
                        } else if (isOfferDeleteInProgress) {
                            if (offerIDToBeDeleted != null) {
                                deleteOffer(offerIDToBeDeleted);
                            }
                        }
                        break;
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private final DistributedOfferUpdateStatusListener distributedOfferUpdateStatusListener = new DistributedOfferUpdateStatusListener() {
        @Override
        public void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse) {
            stopProgressDialog();
            // The success toast is shown only for status code 200, but the list is refreshed and
            // the pending delete is cleared in every case.
            if (offerStatusUpdateResponse != null && 200 == offerStatusUpdateResponse.getStatusCode()) {
                Toast.makeText(IncentivioAplication.getContext(), getString(R.string.toast_offer_deleted_successfully_message), Toast.LENGTH_SHORT).show();
            }
            swipeLayout.setRefreshing(true);
            onRefresh();
            isOfferDeleteInProgress = false;
            offerIDToBeDeleted = null;
        }

        @Override
        public void onDistributedOfferUpdateStatusError(IncentivioException ex) {
            // Shows a generic error with retry; isOfferDeleteInProgress and offerIDToBeDeleted
            // keep their values, so retry repeats the delete only when an id was stored.
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    private final BroadcastReceiver gcmBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes only for the GCM action and only while the fragment is visible, and skips
            // the refresh while a load is running.
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(BROADCAST_ACTION_GCM_REFRESH_DATA) && isVisible()) {
                if (!isLoading) {
                    swipeLayout.setRefreshing(true);
                    onRefresh();
                }
            }
        }
    };
}
