/*
 * Shows an inbox list of messages, surveys and offers (or offers only, when the loyalty flag is
 * set), fetched a page at a time from an app content service and cached between views. Startup
 * either replays the cached list and paging or calls getAppContent or getAppOffers. The service
 * answers through this fragment's listener callbacks, which convert responses into
 * AppContentArrayItem rows, merge and sort them, rebuild the adapter, store the server's paging
 * and write list and paging back to the cache. Scrolling to the bottom requests the next page.
 * Pull-to-refresh, broadcasts, a finished survey and a completed delete all go through onRefresh,
 * which resets paging and the list. The shared flags isLoading and the three in-progress flags
 * block overlapping requests and decide what RETRY on an alert dialog does.
 */
package com.ce.android.base.app.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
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
import com.ce.android.base.app.activity.SurveyPageActivity;
import com.ce.android.base.app.adapters.MessageArrayAdaptor;
import com.ce.android.base.app.adapters.MessageArrayAdaptor.AppContentArrayItem;
import com.ce.android.base.app.adapters.MessageArrayAdaptor.AppContentItemType;
import com.ce.android.base.app.interfaces.IGetCount;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.cache.SimpleCacheManager;
import com.ce.android.base.app.util.swipe.interfaces.SwipeToDeleteListener;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferDetailBrief;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.appcontent.AppContentRequest;
import com.ce.sdk.domain.appcontent.AppContentResponse;
import com.ce.sdk.domain.appcontent.AppMessagesResponse;
import com.ce.sdk.domain.appcontent.AppOffersResponse;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageDetailBrief;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.AppContentListener;
import com.ce.sdk.services.appcontent.AppContentService;
import com.ce.sdk.services.appcontent.AppOffersListener;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.message.DistributedMessageUpdateStatusListener;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the scroll, refresh, item-click, swipe-delete and app content/offers
 * listener, so every one of these callbacks reads and writes the same paging, list and flag fields
 * declared below.
 */
public class MessagesFragment extends BaseFragment implements AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener, AppContentListener,
        AppOffersListener, AdapterView.OnItemClickListener,
        SwipeToDeleteListener {

    // region Local Constants
    private static final String TAG = MessagesFragment.class.getSimpleName();
    /**
     * Local broadcast action handled by gcmBroadcastReceiver; when the fragment is visible and no
     * page request is pending, it starts an immediate refresh.
     */
    public static final String BROADCAST_ACTION_GCM_REFRESH_DATA = "com.ce.android.base.app.fragment.messages_fragment.action_gcm_refresh";

    // endregion

    public static final String BROADCAST_ACTION_DETAIL_VIEW_REFRESH_DATA = "com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh";

    // region Local Fields
    private static final String CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE = "cache_key_message_fragment_response";
    /**
     * loadDataFromCache uses the cache only when both this key and the list key are present with
     * non-null values; if either is missing it fetches from the service instead.
     */
    private static final String CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING = "cache_key_message_fragment_paging";
    /**
     * Argument key; when present, its boolean becomes refreshMessages, and the loyalty-only flag
     * is read from the same bundle alongside it.
     */
    public static final String REFRESH_FRAGMENT_DATA = "refresh_messages_fragment";
    private ListView listView;
    // Pagination variables
    private Paging paging = null;
    /**
     * Backs the adapter; refresh and first-page responses replace it with a new list, and each
     * replacement is followed by building a new MessageArrayAdaptor around the new list.
     */
    private List<AppContentArrayItem> appContentList = new ArrayList<>();
    private MessageArrayAdaptor adaptor;
    /**
     * footerView is the loading row attached as a non-selectable list footer while a next page
     * loads; noResultView holds the empty-inbox text and is attached as a footer when a response
     * leaves the list empty.
     */
    private View footerView, noResultView;
    /**
     * True from the moment a request is sent until a success or error callback; both fetch methods
     * return without sending while it is set, and onScroll will not request another page.
     */
    private boolean isLoading = false;
    /**
     * Set after a cache replay or any successful response; onResume starts a refresh only when
     * this and refreshMessages are both true, and clears it first so repeated resumes do not stack
     * refreshes.
     */
    private boolean isDataLoaded = false;
    /**
     * When true, startup fetches page 1 instead of replaying the cache; set from the arguments or
     * by the detail-view broadcast, and cleared after each successful response.
     */
    private boolean refreshMessages = false;
    /**
     * Switches every fetch to getAppOffers and onAppOffersServiceSuccess instead of the combined
     * content path; it is also passed to the adapter and to the service request.
     */
    private boolean shouldOnlyLoadLoyalty = false;
    /**
     * Service references come from ServiceConnectionsHolder when each service connects and are set
     * to null on disconnect; the fetch and delete methods send nothing while their reference is
     * null.
     */
    private AppContentService appContentService = null;
    private DistributedMessageService distributedMessageService = null;
    private DistributedOfferService distributedOfferService = null;

    /**
     * Read by RETRY on an alert dialog to choose what to repeat; a list request sets it on
     * dispatch, and the offline branch of the fetch methods also sets it so that RETRY triggers a
     * refresh.
     */
    private boolean isAppContentListInProgress = false;
    private boolean isMessageDeleteInProgress = false;
    private boolean isOfferDeleteInProgress = false;
    /**
     * Distributed ID of the row being deleted; kept while the service binds so onServiceConnected
     * can send the delete, kept for RETRY after a failure, and cleared on success.
     */
    private String messageIDToBeDeleted = null;
    private String offerIDToBeDeleted = null;

    /**
     * Copied from the tapped survey row in onItemClick and passed as extras by openSurveyActivity.
     */
    private String selectedSurveyID = null;
    private String selectedShortDescription = null;
    private String selectedLongDescription = null;
    private String selectedMessageTitle = null;
    private String selectedMessageId = null;
    private String selectedMessageStatus = null;

    /**
     * Recomputed from scratch over the whole merged list after each content page; only rows whose
     * status equals "NEW" (ignoring case) are counted.
     */
    private int unreadMessageCount;

    // Pull to Refresh
    private SwipeRefreshLayout swipeLayout;

    /**
     * Extra keys used to pass the selected survey row to SurveyPageActivity.
     */
    public static final String SURVEY_ID = "survey_id";
    public static final String SURVEY_MESSAGE_SHORT_DESCRIPTION = "survey_short_description";
    public static final String SURVEY_MESSAGE_LONG_DESCRIPTION = "survey_long_description";
    public static final String SURVEY_PAGE_TITLE = "survey_title";
    public static final String MESSAGE_ID = "message_id";
    public static final String MESSAGE_STATUS = "message_status";

    /**
     * Receives the unread count after each content page; the no-argument constructor supplies a
     * callback that ignores it.
     */
    protected IGetCount sendUnreadCount;

    private TextView noMessagesTextView;

    // scrolling variables for keeping current position when new data is loaded
    private boolean isScrolling = false;
    /**
     * Pixel offset of the first visible child's top edge, captured before a next page loads and
     * passed to setSelectionFromTop afterwards. A row scrolled 40px off the top records -40, so it
     * reappears partly hidden by the same amount.
     */
    private int topEdgeDistance = 0;
    /**
     * Distributed ID of the first visible row. The position is looked up again in the new adapter
     * by ID because the whole list is re-sorted after each page and rows can change index.
     */
    private String scrollingPositionItemID = null;
    /**
     * Set only while the user drags the list with a finger; onScroll requests pages only while it
     * is set, so scroll events during a fling or from adapter changes do not trigger loads.
     */
    private boolean scrollFromList = false;

    // endregion

    // region Local Methods

    public MessagesFragment() {
        // Recreated by the system without its host's listener; the unread count then goes nowhere.
        this(count -> {
        });
    }

    /**
     * Stores the host's unread-count callback; onAppContentServiceSuccess calls it directly
     * without a null check.
     */
    public MessagesFragment(IGetCount sendUnreadCount) {
        this.sendUnreadCount = sendUnreadCount;
    }

    /**
     * Reads the single locale field that Configuration exposes before Android N.
     */
    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration config) {
        return config.locale;
    }

    /**
     * Returns the first entry of the configuration's locale list, an API that requires Android N
     * (API 24).
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config) {
        return config.getLocales().get(0);
    }

    // endregion

    // region Overridden Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener below is set on the shared holder instance, so it handles connections for
        // services bound here in onCreateView and for those bound on demand by swipe-to-delete.
        super.onCreate(savedInstanceState);

        // Service Connection Listener
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {

            @Override
            public void onServiceConnected(int componentID) {

                // 7: app content, 8: distributed messages, 10: distributed offers
                if (componentID == Constants.APP_CONTENT_SERVICE) {
                    Log.v(TAG, "Starting app content service.");
                    // Makes the same start decision as onCreateView: with refreshMessages set it
                    // fetches page 1 (offers or full content), otherwise it tries the cache, which
                    // in turn falls back to a fetch on a miss.
                    initializeAppContentService();
                    if (refreshMessages) {
                        if (shouldOnlyLoadLoyalty) {
                            getAppOffers();
                        } else
                            getAppContent();
                    } else {
                        loadDataFromCache();
                    }
                } else if (componentID == Constants.DISTRIBUTED_MSG_SERVICE) {
                    // When the service was bound by onSwipeToDeleteItemClicked, the ID stored
                    // there is still set and the pending delete is sent now that the service
                    // exists.
                    distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();

                    if (distributedMessageService != null) {
                        distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);

                        if (messageIDToBeDeleted != null)
                            deleteMessage(messageIDToBeDeleted);
                    }

                } else if (componentID == Constants.DISTRIBUTED_OFFER_SERVICE) {
                    // Same pending-delete hand-off as the message service, using
                    // offerIDToBeDeleted.
                    distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();

                    if (distributedOfferService != null) {
                        distributedOfferService.setDistributedOfferUpdateStatusListener(distributedOfferUpdateStatusListener);

                        if (offerIDToBeDeleted != null)
                            deleteOffer(offerIDToBeDeleted);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(int componentID) {
                // Dropping the reference makes getAppContent and getAppOffers clear their flags
                // and return without sending until the service reconnects.
                if (componentID == Constants.APP_CONTENT_SERVICE) {
                    appContentService = null;
                } else if (componentID == Constants.DISTRIBUTED_MSG_SERVICE) {
                    distributedMessageService = null;
                } else if (componentID == Constants.DISTRIBUTED_OFFER_SERVICE) {
                    distributedOfferService = null;
                }
            }
        });

        // One receiver instance is registered for both actions; onReceive tells them apart by
        // action, and the single unregister in onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gcmBroadcastReceiver, new IntentFilter(BROADCAST_ACTION_GCM_REFRESH_DATA));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gcmBroadcastReceiver, new IntentFilter(BROADCAST_ACTION_DETAIL_VIEW_REFRESH_DATA));
    }

    @Override
    public void onDestroy() {
        // Only the app content service is unbound here.
        ServiceConnectionsHolder.getInstance().unbindService(IncentivioAplication.getContext(), Constants.APP_CONTENT_SERVICE);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gcmBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the layout with the swipe container and the list.
        View view = inflater.inflate(R.layout.fragment_messages_card, container, false);

        // Inflated without a parent; it is attached and detached as a list footer as pages load.
        footerView = View.inflate(getActivity(), R.layout.loading, null);

        listView = view.findViewById(R.id.appContentList);
        listView.setOnScrollListener(this);

        // Stays up until a cache replay, a service callback or the offline branch of a fetch
        // closes it.
        showProgressDialog("Loading");

        // Starts with an empty list and adapter; loadDataFromCache or the first response replaces
        // both.
        appContentList = new ArrayList<>();
        adaptor = new MessageArrayAdaptor(getActivity(), appContentList,
                shouldOnlyLoadLoyalty);
        adaptor.setSwipeToDeleteListener(this);

        listView.setAdapter(adaptor);
        listView.setOnItemClickListener(this);

        // Built once per view and attached as a footer only when a response leaves the list empty.
        noResultView = View.inflate(getActivity(), R.layout.no_new_messages, null);
        noMessagesTextView = noResultView.findViewById(R.id.no_messages_text_view);
        noMessagesTextView.setText(R.string.inbox_empty_message);
        CommonUtils.setTextViewStyle(getActivity(), noMessagesTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        swipeLayout = view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.progress_black, R.color.progress_gray, R.color.progress_black, R.color.progress_gray);

        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(REFRESH_FRAGMENT_DATA)) {
            refreshMessages = arguments.getBoolean(REFRESH_FRAGMENT_DATA);
            // Bundle.getBoolean returns false for an absent key, so a bundle without the loyalty
            // key yields the full content path.
            shouldOnlyLoadLoyalty = arguments.getBoolean("messages_fragment_loyalty_offer_key");
        }

        // If the service is already connected, loading starts immediately; otherwise binding is
        // requested and onServiceConnected, registered in onCreate, performs the same start once
        // it connects.
        if (ServiceConnectionsHolder.getInstance().isAppContentServiceConnected()) {
            initializeAppContentService();

            if (refreshMessages) {
                if (shouldOnlyLoadLoyalty) {
                    getAppOffers();
                } else
                    getAppContent();
            } else {
                loadDataFromCache();
            }
        } else {
            IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.APP_CONTENT_SERVICE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on return to the screen only when data was shown before and a refresh was
        // requested meanwhile, for example by the detail-view broadcast.
        if (isDataLoaded) {
            if (refreshMessages) {
                isDataLoaded = false;
                swipeLayout.setRefreshing(true);
                onRefresh();
            }
        }
    }

    @Override
    public void onRefresh() {
        // With paging null, the fetch below builds a new Paging of count 10 starting at page 1.
        paging = null;
        appContentList = new ArrayList<>();
        // The loading footer is attached if no footer is present, but hidden; onScroll makes it
        // visible when a later page loads.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView, null, false);
        }
        footerView.setVisibility(View.GONE);
        // Rebuilds the adapter around the new empty list so the old rows disappear before the
        // response arrives.
        adaptor = new MessageArrayAdaptor(getActivity(), appContentList,
                shouldOnlyLoadLoyalty);
        adaptor.setSwipeToDeleteListener(this);
        listView.setAdapter(adaptor);
        adaptor.notifyDataSetChanged();
        // Cleared so the fetch below is not skipped even if an earlier request has not yet
        // answered.
        isLoading = false;

        // Calling services only for foreground case
        if (shouldOnlyLoadLoyalty)
            getAppOffers();
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // When the helper reports the app in background, no request is sent; paging stays
                // null, so the next fetch still starts from page 1.
                if (!com.ce.sdk.util.CommonUtils.isAppIsInBackground(getContext())) {
                    getAppContent();
                }
            } else
                getAppContent();
        }

        // The success callbacks attach it again if the refreshed list turns out empty.
        listView.removeFooterView(noResultView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // With a refresh pending, the page counter is discarded so the next fetch requests page 1
        // instead of continuing from the last page.
        if (refreshMessages) paging = null;
    }

    // endregion

    // region Private Methods

    private void loadDataFromCache() {
        // On a hit, the cached list and paging are restored together, so a later scroll continues
        // with the page after the cached one.
        SimpleCacheManager simpleCacheManager = IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager();
        if (simpleCacheManager.contains(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE) && simpleCacheManager.contains(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING)
                && (simpleCacheManager.getList(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE) != null && simpleCacheManager.get(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING) != null)) {
            appContentList = (ArrayList<AppContentArrayItem>) simpleCacheManager.getList(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE);
            paging = (Paging) simpleCacheManager.get(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING);
            adaptor = new MessageArrayAdaptor(getActivity(), appContentList, shouldOnlyLoadLoyalty);
            adaptor.setSwipeToDeleteListener(this);
            listView.setAdapter(adaptor);
            adaptor.notifyDataSetChanged();
            // Lets onResume refresh later when refreshMessages becomes set.
            isDataLoaded = true;
            stopProgressDialog();
            listView.removeFooterView(noResultView);

            listView.setOnScrollListener(this);
        } else {
            // Cache miss: falls back to fetching page 1 along the path selected by the loyalty
            // flag.
            if (shouldOnlyLoadLoyalty)
                getAppOffers();
            else
                getAppContent();
        }
    }

    /**
     * Called before each start so the fetch methods use the holder's current service instance.
     */
    private void initializeAppContentService() {
        appContentService = ServiceConnectionsHolder.getInstance().getAppContentService();
    }

    /**
     * Requests the next page of combined content. Worked example: with paging null it builds count
     * 10, page 1; after a response whose paging says page 2, the field holds that paging and the
     * next call asks for page 3. The success callback replaces paging with the server's object, so
     * each increment starts from the page number the server reported.
     */
    private void getAppContent() {

        // Offline: shows the no-internet dialog and marks the list as in progress with isLoading
        // cleared, which is exactly the state in which RETRY on that dialog calls onRefresh.
        if (CommonUtils.isConnectionAvailable(getActivity())) {

            if (!isLoading) {

                try {
                    // Call only if service is available
                    if (appContentService != null) {

                        // Set before sending so further scroll events arriving before the response
                        // do not send a second request.
                        isLoading = true;
                        if (paging == null) {

                            paging = new Paging();
                            paging.setCount(10);
                            paging.setCurrentPage(1);

                        } else {
                            // Incremented before sending; the null-response and error callbacks
                            // decrement it again so the failed page is requested next time.
                            paging.setCurrentPage(paging.getCurrentPage() + 1);
                        }

                        Log.v("Current Page: ", Integer.toString(paging.getCurrentPage()));

                        AppContentRequest appContentRequest;

                        appContentRequest = new AppContentRequest(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), paging);

                        // Only the content listener is set, so the response arrives in
                        // onAppContentServiceSuccess; getAppOffers swaps the two listeners the
                        // other way.
                        appContentService.setAppContentListener(this);
                        appContentService.setAppOffersListener(null);

                        appContentService.getAppContents(appContentRequest, shouldOnlyLoadLoyalty);

                        isAppContentListInProgress = true;

                    } else {
                        // No service: flags are cleared and nothing is sent, so the next scroll,
                        // refresh or service connection can try again.
                        isLoading = false;
                        isAppContentListInProgress = false;
                    }

                } catch (IncentivioException e) {
                    // Clears both flags so a later scroll or refresh is not blocked by this failed
                    // attempt.
                    e.printStackTrace();
                    isLoading = false;
                    isAppContentListInProgress = false;
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);

            isLoading = false;
            isAppContentListInProgress = true;
            stopProgressDialog();
        }
    }

    /**
     * Same paging, offline and flag handling as getAppContent, but results are routed to
     * onAppOffersServiceSuccess and the offers-only conversion.
     */
    private void getAppOffers() {

        if (CommonUtils.isConnectionAvailable(getActivity())) {

            if (!isLoading) {

                try {
                    // Call only if service is available
                    if (appContentService != null) {

                        isLoading = true;
                        if (paging == null) {

                            paging = new Paging();
                            paging.setCount(10);
                            paging.setCurrentPage(1);

                        } else {
                            paging.setCurrentPage(paging.getCurrentPage() + 1);
                        }

                        Log.v("Current Page: ", Integer.toString(paging.getCurrentPage()));

                        AppContentRequest appContentRequest;

                        appContentRequest = new AppContentRequest(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), paging);

                        // Clears the content listener so the response arrives only in
                        // onAppOffersServiceSuccess.
                        appContentService.setAppContentListener(null);
                        appContentService.setAppOffersListener(this);

                        appContentService.getAppOffers(appContentRequest, shouldOnlyLoadLoyalty);

                        isAppContentListInProgress = true;

                    } else {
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
            isAppContentListInProgress = true;
            stopProgressDialog();
        }
    }

    // endregion

    // region Override Section

    @Override
    public void onScroll(AbsListView view, int startOfVisibleItem,
                         int numberOfVisibleItem, int totalItemCount) {

        // Pages are requested only while the user is dragging; see onScrollStateChanged.
        if (scrollFromList) {
            // Bottom check: with 15 as the first visible position, 6 visible rows and 21 total
            // items, 15 + 6 >= 21 triggers a load. Zero visible or zero total counts are excluded,
            // which covers a list that is empty or not yet laid out.
            if (!isLoading && (startOfVisibleItem + numberOfVisibleItem) >= totalItemCount && numberOfVisibleItem != 0 && totalItemCount != 0) {

                // Load only while more pages remain
                if (paging == null || paging.getTotalPages() > paging.getCurrentPage()) {
                    Log.d(TAG, "Loading");

                    // Example of the existing guard: with 3 total pages and current page 3,
                    // nothing loads; with paging null, page 1 is requested.
                    if (shouldOnlyLoadLoyalty)
                        getAppOffers();
                    else
                        getAppContent();

                    Log.d(TAG, "++++++++++++++++++ message service call onScroll");
                    // The loading footer is shown only when online, since the fetch methods show a
                    // no-internet dialog instead when the connection is down.
                    if (CommonUtils.isConnectionAvailable(getActivity())) {
                        if (listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(footerView, null, false);
                        }
                        footerView.setVisibility(View.VISIBLE);
                    }

                    if (adaptor != null) {
                        adaptor.notifyDataSetChanged();
                    }

                    // remember the top visible item to restore the position after loading
                    isScrolling = true;
                    if (listView != null && adaptor != null) {
                        // Records the first visible row's ID and its top offset before the
                        // response re-sorts and rebuilds the list; the success callbacks use both
                        // to restore the view.
                        int itemPosition = listView.getFirstVisiblePosition();
                        scrollingPositionItemID = (adaptor.getItem(itemPosition) != null) ? adaptor.getItem(itemPosition).distributedItemID : null;
                        View topItemView = listView.getChildAt(0);
                        topEdgeDistance = (topItemView != null) ? topItemView.getTop() : 0;

                        if (adaptor != null) {
                            adaptor.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Both fling and idle states clear the flag, so momentum that continues after the finger
        // lifts does not trigger page loads.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            scrollFromList = true;
        } else
            scrollFromList = false;
    }

    @Override
    public void onAppContentServiceSuccess(AppContentResponse responseObject) {

        // A null response is handled as a failed page: the page number goes back by one and every
        // loading indicator is hidden.
        if (responseObject == null) {

            isLoading = false;
            isAppContentListInProgress = false;
            // step back to the page that failed to load
            paging.setCurrentPage(paging.getCurrentPage() - 1);
            listView.removeFooterView(footerView);
            stopProgressDialog();
            swipeLayout.setRefreshing(false);
            return;
        }

        AppMessagesResponse appMessagesResponse = responseObject.getMessageList() != null ?
                responseObject.getMessageList() : null;
        AppOffersResponse appOffersResponse = responseObject.getOfferList() != null ?
                responseObject.getOfferList() : null;

        // First page of a fresh load: reset the list and broadcast the new content.
        boolean isMessageListReResponse = appMessagesResponse != null && appOffersResponse != null
                && (appMessagesResponse.getPaging() != null && appMessagesResponse.getPaging().getCurrentPage() == 1 && appOffersResponse.getPaging() == null
                || appOffersResponse.getPaging() != null && appOffersResponse.getPaging().getCurrentPage() == 1 && appMessagesResponse.getPaging() == null
                || appMessagesResponse.getPaging() != null && appMessagesResponse.getPaging().getCurrentPage() == 1 &&
                appOffersResponse.getPaging() != null && appOffersResponse.getPaging().getCurrentPage() == 1);

        // Examples: messages paging at page 1 with offers paging null gives true; messages at page
        // 2 with offers at page 1 gives false. Both lists must be non-null for any case to apply.
        // On true, the list is cleared so page 1 replaces old rows, and the full response is sent
        // as a local broadcast under action "new_messages_offers".
        if (isMessageListReResponse) {
            appContentList = new ArrayList<>();
            Intent newMessageOffersIntent = new Intent().setAction("new_messages_offers");
            newMessageOffersIntent.putExtra("extra_key_for_messages_and_offers", responseObject);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(newMessageOffersIntent);
        }

        // Messages and surveys come first, then non-redeemed, non-loyalty offers, before the sort
        // below reorders them.
        List<AppContentArrayItem> appContentItems = getAppContentItems(responseObject);

        if (appContentItems.size() > 0) {

            appContentList.addAll(appContentItems);

            // Unread count of messages
            if (appContentList != null && appContentList.size() > 0) {
                // Counts across the whole merged list, not just the new page: pages holding 3 and
                // 2 "NEW" rows report 5. Offers marked "EXPIRED" during conversion are not
                // counted.
                unreadMessageCount = 0;
                for (int i = 0; i < appContentList.size(); i++) {
                    calculateUnreadCount(appContentList.get(i).itemStatus);
                }
                sendUnreadCount.getUnreadCount(getUnreadMessageCount());

                // Accessibility announcement of the same unread count that was just sent to the
                // host.
                String announceType = getString(R.string.unread_count_announce, String.valueOf(getUnreadMessageCount()));
                CommonUtils.announceScreensAccessibility(getActivity(), announceType);
            }

            // Reverses the items' own compareTo order over the whole list after each page, so new
            // rows can land between earlier ones; this is why scroll position is restored by item
            // ID.
            Collections.sort(appContentList, Collections.reverseOrder());

            // A new adapter is built around the merged list after each non-empty page.
            adaptor = new MessageArrayAdaptor(getActivity(), appContentList, shouldOnlyLoadLoyalty);
            adaptor.setSwipeToDeleteListener(this);

            listView.setAdapter(adaptor);
            adaptor.notifyDataSetChanged();

        } else {
            // A page with no convertible rows reports zero unread to the host.
            unreadMessageCount = 0;
            sendUnreadCount.getUnreadCount(0);
        }

        isDataLoaded = true;

        //to store the paging information.
        if (appMessagesResponse != null && appMessagesResponse.getPaging() != null
                && appOffersResponse != null && appOffersResponse.getPaging() != null) {
            // Keeps the paging of whichever list has more pages so scrolling continues until the
            // longer one is exhausted: messages with 4 total pages and offers with 2 keeps the
            // messages paging; equal counts keep the messages paging too.
            if (appMessagesResponse.getPaging().getTotalPages() >= appOffersResponse.getPaging().getTotalPages()) {
                paging = appMessagesResponse.getPaging();
            } else
                paging = appOffersResponse.getPaging();
        } else if (appMessagesResponse != null && appMessagesResponse.getPaging() != null) {
            // When neither list carries paging, the request's own paging object stays in the
            // field.
            paging = appMessagesResponse.getPaging();
        } else if (appOffersResponse != null && appOffersResponse.getPaging() != null) {
            paging = appOffersResponse.getPaging();
        }

        if (isScrolling) {
            isScrolling = false;

            // Restoring applies only beyond page 1, because page 1 replaces the list rather than
            // extending it.
            if (paging.getCurrentPage() > 1 && scrollingPositionItemID != null) {
                int itemPosition = adaptor.getItemPosition(scrollingPositionItemID);
                listView.setSelectionFromTop(itemPosition, topEdgeDistance);
            }
        }

        // The whole merged list and current paging are cached after every page, so a later view
        // can replay and resume from here.
        SimpleCacheManager simpleCacheManager = IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager();
        simpleCacheManager.putList(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE, appContentList);
        simpleCacheManager.put(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING, paging);

        // Cleared so the next start replays the cache instead of fetching again.
        refreshMessages = false;

        // When the paging reports a total of 1, indicators are cleared here; unlike the offers
        // callback, this path continues with the common finishing steps below.
        if (paging != null && paging.getTotal() == 1) {

            isLoading = false;

            // hide progress bar
            footerView.setVisibility(View.GONE);
            listView.removeFooterView(footerView);

            stopProgressDialog();

            swipeLayout.setRefreshing(false);

            // In loyalty mode an empty list shows a custom error; its OK button, with the list
            // still empty, goes back through customAlertDialogListener.
            if (appContentList.isEmpty() && shouldOnlyLoadLoyalty) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getActivity().getString(R.string.error_no_offers_and_messages));
            }
        }

        // show progress bar
        footerView.setVisibility(View.VISIBLE);
        listView.removeFooterView(footerView);

        stopProgressDialog();

        // The empty-state footer is added only when no footer is attached; the loading footer was
        // removed just above, so it does not count. Brands with the option enabled also get a
        // popup with no button listener.
        if (appContentList.isEmpty()) {
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(noResultView, null, false);
                if (IncentivioAplication.getIncentivioAplicationInstance()
                        .getBrand().isNoMessagesPopUpEnabled()) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources()
                                    .getString(R.string.inbox_empty_message));
                }
            }
        } else {
            listView.removeFooterView(noResultView);
        }

        // Cleared after every response so the next scroll or refresh can send a request.
        isLoading = false;
        swipeLayout.setRefreshing(false);

        // hide progress bar
        footerView.setVisibility(View.GONE);
        isAppContentListInProgress = false;
        adaptor.notifyDataSetChanged();

        // noMessagesTextView is the text in the empty-state footer.
        if (adaptor.getCount() == 0)
            noMessagesTextView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onAppOffersServiceSuccess(AppOffersResponse responseObject) {
        // Same handling of a null response as the content callback: undo the page increment and
        // hide the indicators.
        if (responseObject == null) {

            isLoading = false;
            isAppContentListInProgress = false;
            // step back to the page that failed to load
            paging.setCurrentPage(paging.getCurrentPage() - 1);
            listView.removeFooterView(footerView);
            stopProgressDialog();
            swipeLayout.setRefreshing(false);
            return;
        }

        // Page 1 replaces the list; this path sends no broadcast and does not recompute the unread
        // count.
        if (responseObject.getPaging() != null && responseObject.getPaging().getCurrentPage() == 1)
            appContentList = new ArrayList<>();

        List<AppContentArrayItem> appContentItems = getAppContentItems(responseObject);

        if (appContentItems.size() > 0) {

            appContentList.addAll(appContentItems);

            Collections.sort(appContentList, Collections.reverseOrder());

            // Rebuilds the adapter around the merged, re-sorted list, as the content callback
            // does.
            adaptor = new MessageArrayAdaptor(getActivity(), appContentList, shouldOnlyLoadLoyalty);
            adaptor.setSwipeToDeleteListener(this);

            listView.setAdapter(adaptor);
            adaptor.notifyDataSetChanged();
        }

        isDataLoaded = true;

        // Paging is taken straight from the offers response, since only one list is involved.
        if (responseObject.getPaging() != null)
            paging = responseObject.getPaging();

        if (isScrolling) {
            isScrolling = false;

            if (paging.getCurrentPage() > 1 && scrollingPositionItemID != null) {
                int itemPosition = adaptor.getItemPosition(scrollingPositionItemID);
                listView.setSelectionFromTop(itemPosition, topEdgeDistance);
            }
        }

        SimpleCacheManager simpleCacheManager = IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager();
        simpleCacheManager.putList(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE, appContentList);
        simpleCacheManager.put(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING, paging);

        refreshMessages = false;

        // Here the total-of-1 case returns early, skipping the empty-state footer and the common
        // finishing steps below.
        if (paging != null && paging.getTotal() == 1) {

            isLoading = false;

            // hide progress bar
            footerView.setVisibility(View.GONE);
            listView.removeFooterView(footerView);

            stopProgressDialog();

            swipeLayout.setRefreshing(false);

            if (appContentList.isEmpty() && shouldOnlyLoadLoyalty) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getActivity().getString(R.string.error_no_offers_and_messages));
            }

            return;
        }

        // show progress bar
        footerView.setVisibility(View.VISIBLE);
        listView.removeFooterView(footerView);

        stopProgressDialog();

        if (appContentList.isEmpty()) {
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(noResultView, null, false);
            }
            // The activity check guards getActivity() before the error text is read from it.
            if (shouldOnlyLoadLoyalty && getActivity() != null)
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getActivity().getString(R.string.error_no_offers_and_messages));
        } else {
            listView.removeFooterView(noResultView);
        }

        isLoading = false;
        swipeLayout.setRefreshing(false);

        // hide progress bar
        footerView.setVisibility(View.GONE);
        isAppContentListInProgress = false;
        adaptor.notifyDataSetChanged();

        if (adaptor.getCount() == 0)
            noMessagesTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Offers fetch failure: the page number goes back by one and indicators stop.
     */
    @Override
    public void onAppOffersServiceError(IncentivioException incentivioException) {
        // step back to the page that failed to load
        if (paging != null)
            paging.setCurrentPage(paging.getCurrentPage() - 1);

        isLoading = false;
        swipeLayout.setRefreshing(false);
        stopProgressDialog();
        // Auth failures ("invalid_token" or "unauthorized", ignoring case) go through the
        // auth-failure helper. Any other description is shown as a custom error, and a missing
        // description shows a generic error. Only the generic error's RETRY reaches the retry
        // logic, and since the list request is still marked in progress with isLoading cleared,
        // that RETRY refreshes.
        if (incentivioException != null && incentivioException.getErrorDescription() != null &&
                (incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token") ||
                        incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            CommonUtils.goToBackOnAuthFailed(getActivity(), getFragmentManager());
        } else if (incentivioException != null && incentivioException.getErrorDescription() != null) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    incentivioException.getErrorDescription());
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Builds rows for the combined inbox: messages and surveys first, then offers. Both are
     * converted only when their list is non-null and non-empty, so a response with neither yields
     * an empty list.
     */
    private List<AppContentArrayItem> getAppContentItems(
            AppContentResponse appContentResponse) {
        List<AppContentArrayItem> appContentItemList = new ArrayList<>();

        if ((appContentResponse.getMessageList() != null) &&
                (appContentResponse.getMessageList().getMessages() != null) && (appContentResponse.getMessageList().getMessages()
                .size() > 0)) {
            // Messages
            for (MessageDetailBrief messageDetailBrief : appContentResponse.getMessageList()
                    .getMessages()) {

                AppContentArrayItem appContentItem = new AppContentArrayItem();
                appContentItem.distributedItemID = messageDetailBrief.getDistributedMessageId();
                appContentItem.itemID = messageDetailBrief.getMessageId();
                appContentItem.itemTitle = messageDetailBrief.getTitle();
                appContentItem.shortDescription = messageDetailBrief.getShortDescription();
                appContentItem.itemSmallImage = messageDetailBrief.getSmallImage();
                appContentItem.itemStatus = messageDetailBrief.getStatus();
                // Message type is matched against the enum names ignoring case; a survey also
                // keeps its survey ID and long description, and any other type falls back to
                // MESSAGE.
                if (messageDetailBrief.getMessageType().equalsIgnoreCase(AppContentItemType.MESSAGE.name()))
                    appContentItem.itemType = AppContentItemType.MESSAGE;
                else if (messageDetailBrief.getMessageType().equalsIgnoreCase(AppContentItemType.SURVEY.name())) {
                    appContentItem.itemType = AppContentItemType.SURVEY;
                    appContentItem.surveyID = messageDetailBrief.getSurveyId();
                    appContentItem.longDescription = messageDetailBrief.getLongDescription();
                } else
                    appContentItem.itemType = AppContentItemType.MESSAGE;
                // Rows are stamped with the distributed date, parsed by CommonUtils.getDate.
                appContentItem.itemUpdatedDate = CommonUtils
                        .getDate(messageDetailBrief.getDistributedDate());

                appContentItemList.add(appContentItem);
            }
        }

        if ((appContentResponse.getOfferList() != null) &&
                (appContentResponse.getOfferList().getOffers() != null) && (appContentResponse.getOfferList().getOffers()
                .size() > 0)) {
            // Offers
            for (OfferDetailBrief offerDetailBrief : appContentResponse.getOfferList().getOffers()) {

                // Filter out redeemed offers and loyalty offers from Inbox
                if (!offerDetailBrief.getStatus().equalsIgnoreCase("USER_REDEEMED")
                        && !offerDetailBrief.getStatus().equalsIgnoreCase("SYSTEM_REDEEMED")
                        && !offerDetailBrief.isLoyaltyOffer()) {
                    AppContentArrayItem appContentItem = new AppContentArrayItem();
                    appContentItem.distributedItemID = offerDetailBrief.getDistributedOfferId();
                    appContentItem.itemID = offerDetailBrief.getOfferId();
                    appContentItem.itemTitle = offerDetailBrief.getTitle();
                    appContentItem.shortDescription = offerDetailBrief.getShortDescription();
                    appContentItem.longDescription = offerDetailBrief.getLongDescription();
                    appContentItem.itemMediumImage = offerDetailBrief.getMediumImage();
                    appContentItem.itemSmallImage = offerDetailBrief.getSmallImage();
                    appContentItem.itemStatus = offerDetailBrief.getStatus();
                    appContentItem.itemType = AppContentItemType.OFFER;
                    appContentItem.itemRedemptionDate = CommonUtils
                            .getDate(offerDetailBrief.getRedemptionEndDate());
                    appContentItem.itemUpdatedDate = CommonUtils.getDate(offerDetailBrief
                            .getDistributedDate());
                    // offer details
                    appContentItem.universalOffer = offerDetailBrief.isUniversalOffer();
                    appContentItem.redeemType = offerDetailBrief.getRedeemType();
                    appContentItem.purchaseTypes = offerDetailBrief.getPurchaseTypes();
                    appContentItem.offerId = offerDetailBrief.getOfferId();
                    appContentItem.offerCode = offerDetailBrief.getOfferCode();
                    appContentItem.codeFormat = offerDetailBrief.getCodeFormat();
                    appContentItem.isLoyaltyOffer = offerDetailBrief.isLoyaltyOffer();

                    // Expiry overrides the server status, so the adapter, the detail screen extra
                    // and the unread counter all see "EXPIRED" instead.
                    if (isOfferExpired(offerDetailBrief)) {
                        appContentItem.itemStatus = "EXPIRED";
                    }

                    appContentItemList.add(appContentItem);
                }
            }
        }

        return appContentItemList;
    }

    /**
     * Comparison ignores case, so "new" and "NEW" both count.
     */
    private void calculateUnreadCount(String status) {
        if (status.equalsIgnoreCase("NEW"))
            unreadMessageCount++;
    }

    /**
     * Offers-only conversion for loyalty mode: it drops redeemed offers, keeps loyalty offers and
     * does not copy the long description or medium image that the combined path sets.
     */
    private List<AppContentArrayItem> getAppContentItems(
            AppOffersResponse appContentResponse) {
        List<AppContentArrayItem> appContentItemList = new ArrayList<>();

        if ((appContentResponse.getOffers() != null) &&
                (appContentResponse.getOffers() != null) && (appContentResponse.getOffers().size() > 0)) {
            // Offers
            for (OfferDetailBrief offerDetailBrief : appContentResponse.getOffers()) {

                // Filter out Offers Redeemed from Inbox
                if (!offerDetailBrief.getStatus().equalsIgnoreCase("USER_REDEEMED")
                        && !offerDetailBrief.getStatus().equalsIgnoreCase("SYSTEM_REDEEMED")) {
                    AppContentArrayItem appContentItem = new AppContentArrayItem();
                    appContentItem.distributedItemID = offerDetailBrief.getDistributedOfferId();
                    appContentItem.itemID = offerDetailBrief.getOfferId();
                    appContentItem.itemTitle = offerDetailBrief.getTitle();
                    appContentItem.shortDescription = offerDetailBrief.getShortDescription();
                    appContentItem.itemSmallImage = offerDetailBrief.getSmallImage();
                    appContentItem.itemStatus = offerDetailBrief.getStatus();
                    appContentItem.itemType = AppContentItemType.OFFER;
                    appContentItem.itemRedemptionDate = CommonUtils
                            .getDate(offerDetailBrief.getRedemptionEndDate());
                    appContentItem.itemUpdatedDate = CommonUtils.getDate(offerDetailBrief
                            .getDistributedDate());
                    // offer details
                    appContentItem.universalOffer = offerDetailBrief.isUniversalOffer();
                    appContentItem.redeemType = offerDetailBrief.getRedeemType();
                    appContentItem.purchaseTypes = offerDetailBrief.getPurchaseTypes();
                    appContentItem.offerId = offerDetailBrief.getOfferId();
                    appContentItem.offerCode = offerDetailBrief.getOfferCode();
                    appContentItem.codeFormat = offerDetailBrief.getCodeFormat();
                    appContentItem.isLoyaltyOffer = offerDetailBrief.isLoyaltyOffer();

                    // Expired offers get the same "EXPIRED" status override as in the combined
                    // conversion.
                    if (isOfferExpired(offerDetailBrief)) {
                        appContentItem.itemStatus = "EXPIRED";
                    }

                    appContentItemList.add(appContentItem);
                }
            }
        }

        return appContentItemList;
    }

    /**
     * An offer counts as expired only when its parsed redemption end date is strictly before the
     * current instant; an end date equal to now is not expired.
     */
    private boolean isOfferExpired(OfferDetailBrief offerDetailBrief) {
        Date todayDate = Calendar.getInstance().getTime();
        Date offerEndDate = CommonUtils.getDate(offerDetailBrief.getRedemptionEndDate());

        if (offerEndDate.before(todayDate)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Content fetch failure: the page number goes back by one and indicators stop. Only auth
     * failures show a dialog, containing the default error text formatted with the support URL.
     */
    @Override
    public void onAppContentServiceError(IncentivioException incentivioException) {
        // step back to the page that failed to load
        if (paging != null)
            paging.setCurrentPage(paging.getCurrentPage() - 1);

        isLoading = false;
        swipeLayout.setRefreshing(false);
        stopProgressDialog();
        if (incentivioException != null && incentivioException.getErrorDescription() != null && (incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token") || incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    String.format(getResources().getString(R.string.custom_dialog_alert_default_error_message_text), getResources().getString(R.string.brand_app_support_url)));
        }
    }

    /**
     * Routes by row type: messages and offers open their detail activities with the IDs, and
     * offers also carry their status and the whole row. Surveys store the row's fields and open
     * the survey screen for a result.
     */
    @Override
    public void onItemClick(AdapterView<?> listView, View view, int item,
                            long id) {

        AppContentArrayItem appContentItem = adaptor.getItem(item);

        if (adaptor.getItem(item).itemType == AppContentItemType.MESSAGE) {
            Intent messageDetailIntent = new Intent(getActivity(),
                    MessageDetailActivity.class);
            messageDetailIntent.putExtra("distributed_message_id",
                    adaptor.getItem(item).distributedItemID);
            messageDetailIntent.putExtra("MessageID",
                    adaptor.getItem(item).itemID);
            getActivity().startActivity(messageDetailIntent);

        } else if (adaptor.getItem(item).itemType == AppContentItemType.OFFER) {
            Intent offerDetailIntent = new Intent(getActivity(),
                    OfferDetailActivity.class);
            offerDetailIntent.putExtra("distributed_offer_id",
                    adaptor.getItem(item).distributedItemID);
            offerDetailIntent.putExtra("OfferID",
                    adaptor.getItem(item).itemID);
            offerDetailIntent.putExtra("offer_status",
                    adaptor.getItem(item).itemStatus);

            offerDetailIntent.putExtra("offer_selected_content", appContentItem);

            getActivity().startActivity(offerDetailIntent);

        } else if (adaptor.getItem(item).itemType == AppContentItemType.SURVEY) {
            selectedSurveyID = adaptor.getItem(item).surveyID;
            selectedShortDescription = adaptor.getItem(item).shortDescription;
            selectedLongDescription = adaptor.getItem(item).longDescription;
            selectedMessageTitle = adaptor.getItem(item).itemTitle;
            selectedMessageId = adaptor.getItem(item).distributedItemID;
            selectedMessageStatus = adaptor.getItem(item).itemStatus;

            openSurveyActivity();
        }
    }

    private void openSurveyActivity() {
        Intent intent = new Intent(getActivity(), SurveyPageActivity.class);
        intent.putExtra(SURVEY_MESSAGE_SHORT_DESCRIPTION, selectedShortDescription);
        intent.putExtra(SURVEY_MESSAGE_LONG_DESCRIPTION, selectedLongDescription);
        intent.putExtra(SURVEY_ID, selectedSurveyID);
        intent.putExtra(SURVEY_PAGE_TITLE, selectedMessageTitle);
        intent.putExtra(MESSAGE_ID, selectedMessageId);
        intent.putExtra(MESSAGE_STATUS, selectedMessageStatus);
        // Request code 1024 is matched in onActivityResult to refresh the list after a completed
        // survey.
        startActivityForResult(intent, 1024);

        CommonUtils.makeScreenUpTransitionAnimation(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful survey result triggers a refresh; a cancelled survey leaves the list
        // as is.
        if (requestCode == 1024 && resultCode == Activity.RESULT_OK) {
            swipeLayout.setRefreshing(true);
            onRefresh();
        }
    }

    // Delete Management

    @Override
    public void onSwipeToDeleteItemClicked(Object listItem, int position) {
        // Surveys are deleted through the message service, like messages. If the service is not
        // yet connected, binding is requested and the ID is stored; onServiceConnected sends the
        // delete once the service connects.
        AppContentArrayItem appContentArrayItem = (AppContentArrayItem) listItem;

        if (appContentArrayItem.itemType == AppContentItemType.MESSAGE ||
                appContentArrayItem.itemType == AppContentItemType.SURVEY) {
            if (ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {
                distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();

                if (distributedMessageService != null) {
                    distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
                    // Stored before sending so a RETRY after an offline attempt can resend the
                    // same delete.
                    messageIDToBeDeleted = appContentArrayItem.distributedItemID;
                    deleteMessage(appContentArrayItem.distributedItemID);
                }
            } else {
                IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.DISTRIBUTED_MSG_SERVICE);
                messageIDToBeDeleted = appContentArrayItem.distributedItemID;
            }
        } else if (appContentArrayItem.itemType == AppContentItemType.OFFER) {
            if (ServiceConnectionsHolder.getInstance().isDistributedOfferServiceConnected()) {
                distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
                if (distributedOfferService != null) {
                    distributedOfferService.setDistributedOfferUpdateStatusListener(distributedOfferUpdateStatusListener);
                    offerIDToBeDeleted = appContentArrayItem.distributedItemID;
                    deleteOffer(appContentArrayItem.distributedItemID);
                }
            } else {
                IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.DISTRIBUTED_OFFER_SERVICE);
                offerIDToBeDeleted = appContentArrayItem.distributedItemID;
            }
        }
    }

    /**
     * <b>deleteOffer</b> method is used to delete the offer from the app, this will mark the status of the offer as {DELETED}
     */
    private void deleteOffer(String distributedOfferID) {
        // Marks the offer as "DELETED" on the server rather than removing it locally; the list
        // changes only through the refresh started by the success listener.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            // Set status to Deleted for Offer
            DistributedOfferStatusUpdateRequest distributedOfferStatusUpdateRequest =
                    new DistributedOfferStatusUpdateRequest(distributedOfferID, "DELETED");

            try {
                if (distributedOfferService != null) {
                    distributedOfferService.updateDistributedOfferStatus(distributedOfferStatusUpdateRequest);
                    // The progress dialog opens only after the request has been dispatched, and
                    // the success or error listener closes it.
                    showProgressDialog(getString(R.string.prog_title_delete_offer));
                    isOfferDeleteInProgress = true;
                }
            } catch (IncentivioException e) {
                stopProgressDialog();
                e.printStackTrace();
                isOfferDeleteInProgress = false;
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            // Offline: the flag is set so RETRY on the no-internet dialog resends the delete with
            // the stored ID, provided no list request is marked in progress.
            isOfferDeleteInProgress = true;
        }
    }

    /**
     * Listener for the result of an offer delete request.
     */

    private final DistributedOfferUpdateStatusListener distributedOfferUpdateStatusListener = new DistributedOfferUpdateStatusListener() {

        // Refreshes the list whether or not the status code is 200; the toast appears only for
        // 200, and the pending ID and flag are cleared in both cases.
        @Override
        public void onDistributedOfferUpdateStatusSuccess(
                OfferStatusUpdateResponse offerStatusUpdateResponse) {

            stopProgressDialog();

            if (offerStatusUpdateResponse != null && 200 == offerStatusUpdateResponse.getStatusCode()) {

                Log.v(TAG, "Offer deleted successfully. OfferID::" + offerIDToBeDeleted);

                Toast.makeText(IncentivioAplication.getContext(), getString(R.string.toast_offer_deleted_successfully_message), Toast.LENGTH_SHORT).show();
            }

            swipeLayout.setRefreshing(true);
            onRefresh();

            isOfferDeleteInProgress = false;
            offerIDToBeDeleted = null;
        }

        // The flag and ID are kept, so RETRY on the generic dialog can resend the delete, provided
        // no list request is marked in progress.
        @Override
        public void onDistributedOfferUpdateStatusError(
                IncentivioException incentivioException) {

            stopProgressDialog();
            Log.v(TAG, "Offer Update to DELETE failed. \nException Occurred:: " + incentivioException.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * <b>deleteMessage</b> method is used to delete the message from the app, this will mark the status of the message as {DELETED}
     */
    private void deleteMessage(String distributedMessageID) {
        // Message counterpart of deleteOffer: sends status "DELETED" for the distributed message
        // ID, with the same progress, exception and offline handling.
        if (CommonUtils.isConnectionAvailable(getActivity())) {

            // Set status to Deleted
            DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest =
                    new DistributedMessageStatusUpdateRequest(distributedMessageID, "DELETED");

            try {
                if (distributedMessageService != null) {
                    distributedMessageService.updateDistributedMessageStatus(distributedMessageStatusUpdateRequest);
                    showProgressDialog(getString(R.string.prog_title_delete_msg));
                    isMessageDeleteInProgress = true;
                }
            } catch (IncentivioException e) {
                stopProgressDialog();
                e.printStackTrace();
                isMessageDeleteInProgress = false;
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isMessageDeleteInProgress = true;
        }
    }

    /**
     * Listener for the result of a message delete request.
     */

    private final DistributedMessageUpdateStatusListener distributedMessageUpdateStatusListener = new DistributedMessageUpdateStatusListener() {

        // Same refresh-and-clear behaviour as the offer success listener, using the message ID and
        // toast.
        @Override
        public void onDistributedMessageUpdateStatusSuccess(
                MessageStatusUpdateResponse messageStatusUpdateResponse) {

            stopProgressDialog();

            if (messageStatusUpdateResponse != null && 200 == messageStatusUpdateResponse.getStatusCode()) {

                Log.v(TAG, "Message deleted successfully. MessageID::" + messageIDToBeDeleted);

                Toast.makeText(IncentivioAplication.getContext(), getString(R.string.toast_message_deleted_successfully_message), Toast.LENGTH_SHORT).show();
            }

            swipeLayout.setRefreshing(true);
            onRefresh();

            isMessageDeleteInProgress = false;
            messageIDToBeDeleted = null;
        }

        // Keeps the message flag and ID so RETRY on the generic dialog can resend the delete.
        @Override
        public void onDistributedMessageUpdateStatusError(
                IncentivioException incentivioException) {

            stopProgressDialog();
            Log.v(TAG, "Message Update to DELETE failed. \nException Occurred:: " + incentivioException.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);

        }
    };

    /**
     * Custom errors skip the retry logic; their OK button leaves the screen only when the list is
     * empty. For other dialog types, RETRY checks in order: a list request in progress with
     * nothing loading, then a pending message delete, then a pending offer delete. The first that
     * applies is repeated.
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {
                    case RETRY: {
                        if (isAppContentListInProgress && !isLoading) {
                            swipeLayout.setRefreshing(true);
                            onRefresh();
                        } else if (isMessageDeleteInProgress) {
                            if (messageIDToBeDeleted != null)
                                deleteMessage(messageIDToBeDeleted);
                        } else if (isOfferDeleteInProgress) {
                            if (offerIDToBeDeleted != null)
                                deleteOffer(offerIDToBeDeleted);
                        }
                    }
                    break;
                }
            } else {
                if (buttonEvent == CustomAlertDialog.ButtonEvent.OK && appContentList.isEmpty()) {
                    getActivity().onBackPressed();
                }
            }
        }
    };

    // For background operations such as delete
    private void showProgressDialog(String progresstext) {
        // Thin wrappers around the base fragment's progress dialog, shared by loading and delete
        // operations.
        showCustomProgressDialog(progresstext);
    }

    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    /**
     * A push-refresh broadcast refreshes at once, but only when the fragment is visible and idle.
     * A detail-view broadcast only marks a refresh and clears both cache entries, so the next
     * onResume or view creation fetches page 1 instead of replaying stale rows.
     */
    private final BroadcastReceiver gcmBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(BROADCAST_ACTION_GCM_REFRESH_DATA)) {
                if (isVisible() && !isLoading) {
                    swipeLayout.setRefreshing(true);
                    onRefresh();
                }
            } else if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(BROADCAST_ACTION_DETAIL_VIEW_REFRESH_DATA)) {

                // onResume acts on this only when data was already loaded, and a later startup
                // skips the cache because refreshMessages is set.
                refreshMessages = true;
                IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().remove(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE);
                IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().remove(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING);
            }
        }
    };

    /**
     * Read when notifying the host and when building the accessibility announcement after a
     * content page.
     */
    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }
    // endregion
}
