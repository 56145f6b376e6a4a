/*
 * Shows a scrollable, swipe-to-refresh list of stores that are fetched page by page from a bound
 * OrderLocationService. onViewCreated binds that service, and its connection callback registers
 * this fragment as the listener and makes the first loadOrderLocations call. Replies arrive in
 * onOrderLocationSuccess or onOrderLocationError, which merge new stores into the shared stores
 * list, optionally keep only stores open for pickup right now, and refresh the adapter. The scroll
 * listener asks for the next page, with the isLoading flag and the paging object coordinating the
 * calls. Item buttons open store details, a phone call, map directions, or an ordering or
 * non-ordering flow, and a lone store can open its flow directly.
 */
package com.ce.android.base.app.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.StoreDetailActivity;
import com.ce.android.base.app.adapters.StoresRecyclerViewAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.Configurations;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.stores.OrderHours;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.domain.stores.TimeSlot;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderLocationListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.services.stores.StoresListener;
import com.ce.sdk.services.stores.StoresService;
import com.ce.sdk.util.LocalBinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * StoreListFragment
 * Class used for listing and displaying the different  stores.
 */
public class StoreListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OrderLocationListener {
    
    /**
     * Log tag used by every Log call in this class.
     */
    private static final String TAG = "StoreListFragment";
    
    /**
     * Argument key for the StoresTabFragment.StoresFragmentMode read in onCreateView; intents
     * built here compare that mode with MENU to set the "is type menu" extra.
     */
    public static final String STORE_FRAGMENT_MODE_TYPE = "store_fragment_mode_type";
    /**
     * Set from getActivity() in onCreateView and passed to every adapter built here.
     */
    private Context context = null;
    private RecyclerView storesRecyclerView = null;
    /**
     * Inflated only once, so a later onCreateView reuses the same hierarchy and the view
     * references found from it.
     */
    private View rootView = null;
    /**
     * Taken from ServiceConnectionsHolder in loadStores and in the holder listener, and cleared
     * when that service disconnects.
     */
    private StoresService storesService = null;
    /**
     * Null means no page has been requested yet, and the next load starts at page 0. It is
     * replaced by the server's paging on each non-null response, stepped back by one on a null
     * response or an error, and reset to null by onRefresh.
     */
    private Paging paging = null;
    /**
     * True while a request to a service is outstanding, and it blocks new requests from scrolling,
     * retry and both load methods. It is cleared by either response callback, by a request
     * exception, and by onRefresh.
     */
    private boolean isLoading = false;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Page size from the brand configuration, used as the Paging count of the first request.
     */
    private int storeLimit;
    private StoresRecyclerViewAdaptor adapter;
    private LinearLayoutManager linearLayoutManager;
    private boolean isComingFromMenuDrawer = false;
    private boolean isCatering = false;
    private boolean isMenuBrowsing = false;
    /**
     * The list the adapter displays, shared by reference. In-place changes (addAll, clear, sort)
     * appear after notifyDataSetChanged. onRefresh swaps in a new list, which is why it also
     * builds a new adapter.
     */
    private List<Store> stores = new ArrayList<>();
    private LinearLayout mainLayout;
    /**
     * Null until the bound connection reports connected; while null, loadOrderLocations and
     * loadStores issue no request.
     */
    private OrderLocationService orderLocationService = null;
    /**
     * Receives the full list after each non-null response. It is called there without a null
     * check, so it must be set before the first response arrives.
     */
    private StoresTabFragment.LocationStoreListener locationStoreListener;
    private StoresTabFragment.StoresFragmentMode storesFragmentMode;
    
    /**
     * Removes the layout padding once stores exist. With exactly one store and no menu-drawer
     * entry, it finishes the host activity; otherwise it starts location updates, which onPause
     * stops.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (stores.size() > 0){
            mainLayout.setPadding(0,0, 0,0);
        }
        if (stores.size() == 1 && !isComingFromMenuDrawer) {
            requireActivity().finish();
        } else {
            LocationUtil.getInstance().startLocationUpdates();
        }
    }
    
    /**
     * Builds or reuses the view, reads the launch arguments, and wires the adapter, layout
     * manager, scroll-based paging and pull-to-refresh. No request is made here; the first load
     * waits for the service bound in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Only the first call inflates; later calls keep the cached views so the adapter and
        // listeners below attach to the same RecyclerView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.stores, container, false);
            storesRecyclerView = rootView.findViewById(R.id.storesList);
            swipeLayout = rootView.findViewById(R.id.stores_swipe_container);
           
            mainLayout =  rootView.findViewById(R.id.main_layout);
        }
        checkForLocationPermissions(true);
        context = getActivity();
        // Read on every call, so a brand change is picked up when the view is rebuilt.
        storeLimit = IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand()
                .getLocationStoreCountPerPage();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When the key is absent this is null, and every comparison with
            // StoresFragmentMode.MENU then yields false.
            storesFragmentMode = (StoresTabFragment.StoresFragmentMode) bundle.getSerializable(STORE_FRAGMENT_MODE_TYPE);
            // Both the menu-drawer flag and the catering and browsing flags feed the request and
            // the single-store handling, so they must be read before the adapter and any load.
            isComingFromMenuDrawer = bundle.getBoolean("coming_from_menu_drawer");
            isCatering = bundle.getBoolean("is_catering", false);
            isMenuBrowsing = bundle.getBoolean("is_menu_browsing", false);
        }
        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar()
                    .setBackgroundDrawable(getActivity().getResources().
                            getDrawable(R.color.action_bar_background_color));
        }
        // On a first creation the list is empty and this does nothing; on a reused view it
        // re-applies the opening-hours filter to stores already loaded.
        filterStores();

        
        // The adapter holds this exact list object, so later in-place edits of stores show after a
        // notify call.
        adapter = new StoresRecyclerViewAdaptor(context, stores,
                isMenuBrowsing, storesRecyclerViewAdaptorListener);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.scrollToPosition(0);
        storesRecyclerView.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that content changes do not alter its own size, which lets it skip
        // full relayouts on notify calls.
        storesRecyclerView.setHasFixedSize(true);
        storesRecyclerView.setNestedScrollingEnabled(false);
        storesRecyclerView.setAdapter(adapter);
        // Drives paging: reaching the end of the list triggers loadOrderLocations.
        storesRecyclerView.addOnScrollListener(onScrollListener);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout
                .setColorSchemeResources(R.color.progress_black, R.color.progress_gray, R.color.progress_black,
                        R.color.progress_gray);
        return rootView;
    }
    
    /**
     * Keeps only stores whose pickup hours for today's weekday have a time slot that is open now,
     * after each slot is shifted earlier by the store's processing time. It runs only when the
     * brand enables time-based filtering and the list is non-empty. Stores with no pickup hours or
     * no slots are dropped. Example: slot 09:00:00 to 17:00:00 with 30 minutes of processing
     * becomes 08:30 to 16:30, so the store is kept at 12:00 and dropped at 16:45.
     */
    private void filterStores() {
        if (stores != null && stores.size() > 0 && IncentivioAplication
                .getIncentivioAplicationInstance().getBrand().isTimeBasedStoreFilteringEnabled()){
            List<Store> tempStores = new ArrayList<>(0);
            Calendar calendar = Calendar.getInstance();

            // Full English weekday name such as "Monday", matched case-insensitively against each
            // OrderHours day.
            String dayOfWeek = new SimpleDateFormat("EEEE",
                    Locale.ENGLISH).format(calendar.getTime());
            for (Store store : stores) {
                if (store.getPickupOrderHours() != null &&
                        store.getPickupOrderHours().size() > 0) {
                    for (OrderHours orderHours : store.getPickupOrderHours()) {
                        if (orderHours.getDayOfWeek().equalsIgnoreCase(dayOfWeek)) {
                            // A ParseException in any slot ends processing of that day's remaining
                            // slots; the stack trace is printed and the loop moves on.
                            try {
                                // pickup processing time, minutes to milliseconds
                                int processingTime = store.getPickupProcessingTime() * 60 * 1000;
                                if (orderHours.getTimeSlots() != null && orderHours.
                                        getTimeSlots().size() > 0) {
                                    // Worked value: a processing time of 30 gives 1,800,000 ms
                                    // subtracted from both ends of each slot.
                                    for (TimeSlot timeSlot: orderHours.getTimeSlots()) {
                                        // Each slot time is parsed with no date part, so it lands
                                        // on the formatter's base date; the shifted start and end
                                        // are then pure times of day.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss",
                                                Locale.ENGLISH);
                                        Date endTime = dateFormat.parse(timeSlot.getEndTime());
                                        Objects.requireNonNull(endTime);
                                        long endTimeLong = endTime.getTime();
                                        Date endTimeProcess = new Date(endTimeLong - processingTime);
                                        Date startTime = dateFormat.parse(timeSlot.getStartTime());
                                        Objects.requireNonNull(startTime);
                                        long startTimeLong = startTime.getTime();
                                        Date startTimeProcess = new Date(startTimeLong - processingTime);
                                        SimpleDateFormat currentDateFormat = new SimpleDateFormat("HH:mm:ss",
                                                Locale.ENGLISH);
                                        // The current time is formatted to HH:mm:ss and parsed
                                        // back so it falls on the same base date as the slot
                                        // times; comparing with the raw calendar time would
                                        // compare against today's full date instead.
                                        String result = new SimpleDateFormat("HH:mm:ss",
                                                Locale.ENGLISH).format(calendar.getTime());
                                        Date currentTime = currentDateFormat.parse(result);
                                        // Strict comparisons, so a current time exactly equal to
                                        // either shifted boundary does not count as open.
                                        if (startTimeProcess.before(currentTime) && endTimeProcess.after(currentTime)){
                                            tempStores.add(store);
                                        }
                                    }
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // The list is cleared and refilled in place rather than replaced, so the adapter,
            // which holds this same object, sees the filtered result.
            stores.clear();
            stores.addAll(tempStores);
        }
    }

    /**
     * Binds OrderLocationService with auto-create. The first load happens in
     * orderLocationServiceConnection once the binding connects, and onDestroy unbinds it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().bindService(new Intent(getActivity(), OrderLocationService.class), orderLocationServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Stops the location updates started in onResume.
     */
    @Override
    public void onPause() {
        LocationUtil.getInstance().stopLocationUpdates();
        super.onPause();
    }
    
    /**
     * Unbinds the stores service through the application only when the holder reports it
     * connected, then unbinds the order-location connection. Each step has its own try, so a
     * failure in the first still lets the second run. Unbinding a connection that is not
     * registered throws IllegalArgumentException, which is caught and printed here.
     */
    @Override
    public void onDestroy() {
        try {
            if (ServiceConnectionsHolder.getInstance().isStoresServiceConnected()) {
                IncentivioAplication.getIncentivioAplicationInstance().unbindService(Constants.STORES_SERVICE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            requireActivity().unbindService(orderLocationServiceConnection);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }
    
    /**
     * Starts over from page 0: paging is cleared and a new empty list and a new adapter are
     * installed, because the old adapter still points to the old list. filterStores does nothing
     * on the empty list. isLoading is cleared so the following load is not blocked. If the service
     * is not yet bound, loadOrderLocations sends nothing and the list stays empty.
     */
    @Override
    public void onRefresh() {
        paging = null;
        stores = new ArrayList<>();
        filterStores();
        adapter = new StoresRecyclerViewAdaptor(context, stores,
                isMenuBrowsing, storesRecyclerViewAdaptorListener);
        storesRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        isLoading = false;
        // Resets this stored flag to false before location permissions are checked again.
        CommonUtils.saveBooleanPreference(requireActivity(), "dont_show_location_enable_popup", false);
        checkForLocationPermissions(true);
        loadOrderLocations();
    }
    

    /**
     * Sends one page request to OrderLocationService, with results delivered to
     * onOrderLocationSuccess or onOrderLocationError. It is offline-guarded, with a NO_INTERNET
     * dialog whose retry calls onRefresh, and it skips the request while one is pending or the
     * service is unbound. After sending, it acts on the stores held from earlier responses, not on
     * the page just requested.
     */
    private void loadOrderLocations() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (!isLoading && orderLocationService != null) {
                isLoading = true;
                // The first call asks for page 0 with storeLimit items; later calls add one to the
                // page last stored. For example, after a response whose paging has current page 0,
                // the next call asks for page 1.
                if (paging == null) {
                    paging = new Paging();
                    paging.setCount(storeLimit);
                    paging.setCurrentPage(0);
                } else {
                    paging.setCurrentPage(paging.getCurrentPage() + 1);
                }
                // Falls back to the application's default location when there is no current fix or
                // the fragment is detached.
                Location location = getLastLocation();
                if (location == null) {
                    location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
                }
                try {
                    orderLocationService.getOrderLocations(new StoresRequest(paging, location, Configurations.STORE_LOCATE_RADIUS, isCatering, isMenuBrowsing));
                    // An empty list shows the refresh spinner through a 100 ms delayed post on a
                    // new Handler; the response callbacks turn it off.
                    if (stores.size() == 0){
                        new Handler().postDelayed(() -> swipeLayout.setRefreshing(true), 100L);
                    } else if (stores.size() == 1 && IncentivioAplication.getIncentivioAplicationInstance().getBrand().getConfigurableStoreId() == null
                            && !isComingFromMenuDrawer){

                        // With a single store, no brand-configured store id and no menu-drawer
                        // entry, the list is skipped. An orderable store opens the ordering flow.
                        // Otherwise, menu browsing opens the non-ordering flow, and other modes
                        // get an error dialog whose button finishes the activity.
                        if (stores.get(0).isDeliveryOrdersAccepted() || stores.get(0).isPickupOrdersAccepted()){
                            //open ordering flow activity
                            openOrderingFlow(stores.get(0));
                        } else {
                            if (!isMenuBrowsing) {
                                CommonUtils.displayAlertDialog(getFragmentManager(),
                                        (buttonEvent, alertDialogType) -> requireActivity().finish(),
                                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                        getResources().getString(R.string.no_ordering_support_stores_error));
                            } else {
                                openNonOrderingFlow(stores.get(0));
                            }
                        }
                    }else{
                        // The end-of-list loader shows unless the current page equals the total
                        // page count. For example, 3 total pages with current page 1 shows it, and
                        // current page 3 hides it.
                        adapter.setShowLoader(paging.getTotalPages() == paging.getCurrentPage()? false: true);
                        adapter.notifyDataSetChanged();
                    }
                } catch (IncentivioException ex) {
                    // The flag is cleared so a later scroll or refresh can send the request again.
                    ex.printStackTrace();
                    isLoading = false;
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                    null);
        }
    }
    
    /**
     * Opens the orders tab through the brand's implicit intent action. The store and the menu-mode
     * flag go in as extras, along with order capability set to true. The shared OrderManager is
     * cleared of order, delivery and address data before the brand's default order method is set
     * on it, so the new flow starts from clean state. The host activity is started then finished.
     * Any failure only shows a toast and leaves the current screen open.
     */
    private void openOrderingFlow(Store store){
        try {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_CLEAR_TOP makes an existing instance of the target in the task come to
            // the front with the activities above it removed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().
                    getIntentAction(IBrandProperties.IntentAction.
                            ACTION_OPEN_ORDERS_TAB));
            Bundle bundle = new Bundle();
            bundle.putParcelable("location.store", store);
            bundle.putBoolean("intent_extra_store_fragment_is_type_menu",
                    storesFragmentMode == StoresTabFragment.StoresFragmentMode.MENU);
            bundle.putBoolean("intent_extra_store_has_order_capability",
                    true);
            // Clearing must come before setOrderType, or the default order method would be wiped
            // along with the rest of the order state.
            OrderManager.getOrderManagerInstance().clearInstance();
            OrderManager.getOrderManagerInstance().clearDeliveryData();
            OrderManager.getOrderManagerInstance().setFullAddress(null);
            OrderManager.getOrderManagerInstance().setAptSuite(null);
            intent.putExtras(bundle);
            OrderManager.getOrderManagerInstance().setOrderType(IncentivioAplication.
                    getIncentivioAplicationInstance().getBrand().getDefaultOrderMethod());
            requireActivity().startActivity(intent);
            requireActivity().finish();
        } catch (ActivityNotFoundException ex) {
            Log.v(TAG, "[ActivityNotFoundException:OrdersTabActivity]" + ex.getMessage());
            ex.printStackTrace();
            Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Log.v(TAG, "[Exception:OrdersTabActivity]" + ex.getMessage());
            ex.printStackTrace();
            Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text),
                    Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Opens the brand's category-list screen for a store, with order capability false. The
     * menu-button extra is true only when the store accepts neither delivery nor pickup. Unlike
     * openOrderingFlow, this leaves the host activity running and does not touch OrderManager.
     */
    private void openNonOrderingFlow(Store store){
        try {
            boolean storeDetailMenuButtonAvailable = !store.isDeliveryOrdersAccepted()
                    && !store.isPickupOrdersAccepted();
            Intent intent = new Intent();
            intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().
                    getIntentAction(IBrandProperties.IntentAction.
                            ACTION_OPEN_CATEGORY_LIST));
            Bundle bundle = new Bundle();
            bundle.putParcelable("location.store", store);
            bundle.putBoolean("intent_extra_store_has_order_capability",
                    false);
            bundle.putBoolean("intent_extra_store_menu_button_available",
                    storeDetailMenuButtonAvailable);
            intent.putExtras(bundle);
            requireActivity().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.v(TAG, "[ActivityNotFoundException:GroupListingActivity]" + ex
                    .getMessage());
            ex.printStackTrace();
            Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Log.v(TAG, "[Exception:GroupListingActivity]" + ex.getMessage());
            ex.printStackTrace();
            Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Alternative loader through StoresService. It registers the holder listener first, so that a
     * bind started here calls back into onServiceConnected and then into this method again. It
     * uses the same isLoading flag and paging as loadOrderLocations, and also needs
     * orderLocationService to be bound. Its results reach storesListener, which only logs them.
     */
    private void loadStores() {
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
        /* Check if network connection exists and load stores */
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            /* Check if service is connected */
            if (ServiceConnectionsHolder.getInstance().isStoresServiceConnected()) {
                storesService = ServiceConnectionsHolder.getInstance().getStoresService();
                if (storesService != null) {
                    storesService.setStoresServiceListener(storesListener);
                    if (!isLoading && orderLocationService != null) {
                        isLoading = true;
                        if (paging == null) {
                            paging = new Paging();
                            paging.setCount(storeLimit);
                            paging.setCurrentPage(0);
                        } else {
                            paging.setCurrentPage(paging.getCurrentPage() + 1);
                        }
                        Location location = getLastLocation();
                        if (location == null) {
                            location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
                        }
                        try {
                            storesService.getStores(new StoresRequest(paging, location,
                                    Configurations.STORE_LOCATE_RADIUS, isCatering, isMenuBrowsing));
                        } catch (IncentivioException ex) {
                            ex.printStackTrace();
                            isLoading = false;
                        }
                    }
                }
            } else {
                // Not yet connected: binding is requested, and serviceConnectionsHolderListener
                // retries this method once the service connects.
                IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.STORES_SERVICE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                    null);
        }
    }

    /**
     * Handles one page reply. A null response undoes the page step. Otherwise new non-duplicate
     * stores are merged and filtered, and dialogs cover empty outcomes. The server's paging is
     * then adopted, the loading state is cleared, and the full list goes to locationStoreListener.
     */
    @Override
    public void onOrderLocationSuccess(StoresResponse storesResponse){
        // Padding is removed on any reply, including a null one.
        mainLayout.setPadding(0,0, 0,0);
        if (storesResponse == null) {
            Log.d(TAG, "Empty response for Stores");
            // Steps back one page so the next load asks for the same page again; for example, a
            // failed request for page 2 leaves page 1, and the next load increments back to 2.
            paging.setCurrentPage(paging.getCurrentPage() - 1);
            isLoading = false;
            swipeLayout.setRefreshing(false);
            if (adapter != null) {
                adapter.setShowLoader(false);
                adapter.notifyDataSetChanged();
            }
        } else {
            Log.d(TAG, "Stores [" + storesResponse.getStores()
                    + "] retrieved successfully");
            if (storesResponse.getStores().size() > 0) {
                // Only stores not already held are appended, and the opening-hours filter then
                // runs over the whole list.
                stores.addAll(getNonDuplicateValues(storesResponse.getStores()));
                filterStores();
                if (stores.size() > 0) {
                    // Sorting uses Store's natural order and happens only when location services
                    // are off. In that case a new adapter is built over the sorted list, and the
                    // list is also published to the application instance.
                    if (!LocationUtil.getInstance().isLocationServicesEnabled()) {
                        Collections.sort(stores);

                        adapter = new StoresRecyclerViewAdaptor(context, stores, isMenuBrowsing, storesRecyclerViewAdaptorListener);
                        storesRecyclerView.setAdapter(adapter);

                        IncentivioAplication.getIncentivioAplicationInstance().setStores(stores);
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Every store was filtered out: outside a menu-drawer entry, with time
                    // filtering on, an error dialog ends the activity when dismissed.
                    if (!isComingFromMenuDrawer && IncentivioAplication.getIncentivioAplicationInstance()
                            .getBrand().isTimeBasedStoreFilteringEnabled()){
                        CommonUtils.displayAlertDialog(getFragmentManager(),
                                (buttonEvent, alertDialogType) -> requireActivity().finish(),
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                getResources().getString(R.string.no_ordering_support_stores_error));
                    }
                }
            } else {
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isNoOrderingStoresMessageEnabled()) {
                    // The check uses the paging that was sent, before the server's paging replaces
                    // it below, so the message appears only for an empty first page; the text
                    // depends on menu-browsing mode.
                    if (paging == null || paging.getCurrentPage() <= 0) {
                    String message;
                    if (isMenuBrowsing){
                        message = getResources().getString(R.string.no_menu_browsing_support_stores_error);
                    } else {
                        message = getResources().getString(R.string.no_ordering_support_stores_error);
                    }
                    CommonUtils.displayAlertDialog(getFragmentManager(),
                            (buttonEvent, alertDialogType) -> requireActivity().finish(),
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            message);
                    }
                }
            }
            // The server's paging becomes the base for the next page number and for the scroll
            // listener's "more pages" test.
            paging = storesResponse.getPaging();
            Log.d(TAG, "Stores loaded");
            isLoading = false;
            swipeLayout.setRefreshing(false);
            if (adapter != null) {
                adapter.setShowLoader(false);
                adapter.notifyDataSetChanged();
            }
            // Called even when this page added nothing, so the listener always gets the current
            // full list.
            locationStoreListener.setStores(stores);
        }
    }

    /**
     * Returns the incoming stores that are not already in stores, using Store.equals through
     * contains. Stores with external ordering enabled that accept neither pickup nor delivery are
     * changed in place to accept both. The later orderable checks then treat them as orderable,
     * and openOrderingFlow handles them.
     */
    private List<Store> getNonDuplicateValues(List<Store> storeList){
        List<Store> finalStoreList = new ArrayList<>();
        for (Store store: storeList){
            if (!stores.contains(store)){
                if (store.isExternalOrderingEnabled()
                        && !store.isPickupOrdersAccepted() && !store.isDeliveryOrdersAccepted()){
                    store.setPickupOrdersAccepted(true);
                    store.setDeliveryOrdersAccepted(true);
                }
                finalStoreList.add(store);
            }

        }
        return finalStoreList;
    }

    /**
     * Undoes the page step so the failed page is asked for again, and clears the loading state,
     * spinner and end-of-list loader.
     */
    @Override
    public void onOrderLocationError(IncentivioException exception){
        paging.setCurrentPage(paging.getCurrentPage() - 1);
        isLoading = false;
        swipeLayout.setRefreshing(false);
        if (adapter != null) {
            adapter.setShowLoader(false);
            adapter.notifyDataSetChanged();
        }
        /*
         * Go back on auth failure, otherwise display a generic error message
         */

        if (exception != null && exception.getErrorDescription() != null
                && (exception.getErrorDescription().equalsIgnoreCase("invalid_token")
                || exception.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            // An error description of "invalid_token" or "unauthorized", in any letter case, goes
            // to the auth-failure handler. Any other error shows a generic dialog whose retry
            // calls onRefresh.
            CommonUtils.goToBackOnAuthFailed(getActivity(),getFragmentManager());
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                    null);
        }

    }

    // load the next page when the list is scrolled to its end
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int scrollState) {
            super.onScrollStateChanged(rv, scrollState);
            
        }
        
        // Loads the next page when the last item is in view, no request is pending, and either no
        // paging exists yet or the total page count exceeds the current page. Example: the first
        // fully visible item is 7, with 4 children of 11 items; 7 + 4 >= 11 triggers a load.
        // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully visible, which
        // lowers the sum.
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);
            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();
            int firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (!isLoading) {
                if ((firstVisibleItem + visibleItemCount >= totalItemCount)
                        && (paging == null || (paging.getTotalPages() > paging.getCurrentPage()))) {
                    /* Last item reached. Retrieve next set */
                    Log.d(TAG, "Loading");
                    loadOrderLocations();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };
    
    /**
     * Returns null when the fragment is detached, so callers fall back to the application's
     * default location.
     */
    private Location getLastLocation() {
        if (this.isAdded()) {
            return LocationUtil.getInstance().getCurrentLocation();
        } else {
            return null;
        }
    }
    
    /**
     * Must be called before a non-null response arrives, since onOrderLocationSuccess uses this
     * listener without a null check.
     */
    public void setLocationStoreListener(StoresTabFragment.LocationStoreListener locationStoreListener) {
        this.locationStoreListener = locationStoreListener;
    }
    
    /* ========================= */
    /* Listeners. */
    /* ========================= */
    
    private final StoresListener storesListener = new StoresListener() {
        // StoresService replies are only logged; the displayed list comes solely from the
        // OrderLocationService callbacks.
        @Override
        public void onStoreServiceSuccess(StoresResponse storesResponse) {
            Log.d(TAG, "Received response: " + storesResponse);
        }
        
        @Override
        public void onStoreServiceError(IncentivioException ex) {
            Log.d(TAG, "Error occurred while loading stores. " + ex.getErrorMessage());
        }
        
    };
    
    /**
     * Dispatches item buttons. A store is orderable when it accepts delivery or pickup; the
     * details menu button is offered only in the opposite case, and never while menu browsing.
     */
    private final StoresRecyclerViewAdaptor.StoresRecyclerViewAdaptorListener storesRecyclerViewAdaptorListener = new StoresRecyclerViewAdaptor.StoresRecyclerViewAdaptorListener() {
        @Override
        public void onItemClicked(final StoresRecyclerViewAdaptor.StoreButtonType buttonType, Store store) {
            boolean orderAvailable = store.isDeliveryOrdersAccepted() || store.isPickupOrdersAccepted();
            boolean storeDetailMenuButtonAvailable = !store.isDeliveryOrdersAccepted()
                    && !store.isPickupOrdersAccepted();
            
            switch (buttonType) {
                case BUTTON_DETAIL:
                    // The detail screen gets the store, the menu-mode flag, the orderable flag,
                    // and the catering and browsing flags the list was opened with.
                    Intent detailIntent = new Intent(getActivity(), StoreDetailActivity.class);
                    Bundle detailBundle = new Bundle();
                    detailBundle.putParcelable("location.store", store);
                    detailBundle.putBoolean("intent_extra_store_fragment_is_type_menu", storesFragmentMode == StoresTabFragment.StoresFragmentMode.MENU);
                    detailBundle.putBoolean("intent_extra_store_has_order_capability",
                            orderAvailable);
                    detailBundle.putBoolean("is_catering", isCatering);
                    detailBundle.putBoolean("is_menu_browsing", isMenuBrowsing);
                    if (isMenuBrowsing) {
                    detailBundle.putBoolean("intent_extra_store_menu_button_available",
                            false);
                    } else {
                        detailBundle.putBoolean("intent_extra_store_menu_button_available",
                                storeDetailMenuButtonAvailable);
                    }
                    detailIntent.putExtras(detailBundle);
                    requireActivity().startActivity(detailIntent);
                    break;

                case BUTTON_CALL_PHONE:
                    // Handle store calling
                    if (store.getPhoneNumber() != null && !store.getPhoneNumber().equalsIgnoreCase("")) {
                        openCallIntent(store.getPhoneNumber());
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(),
                                null,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                getResources().getString(R.string.custom_dialog_alert_no_phone_number_available_message_text));
                    }
                    break;

                case BUTTON_DIRECTION:
                    // Directions start from the current fix or, failing that, the application's
                    // default location.
                    Location thisLocation = LocationUtil.getInstance().getCurrentLocation();
                    if (thisLocation == null) {
                        thisLocation = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
                    }
                    // Street line: both street fields joined by a comma and two spaces when both
                    // are present, otherwise whichever is present. For example, "1 First St" and
                    // "Unit 2" give "1 First St,  Unit 2".
                    String streetAddress1 = (store.getAddress().getStreetAddress1() == null || store.getAddress()
                            .getStreetAddress1().equals("")) ? (store.getAddress().getStreetAddress2() == null ? ""
                            : store.getAddress().getStreetAddress2())
                            : ((store.getAddress().getStreetAddress2() == null || store.getAddress()
                                    .getStreetAddress2().equals("")) ? store.getAddress()
                                    .getStreetAddress1() : (store.getAddress().getStreetAddress1() + ",  " + store
                                    .getAddress().getStreetAddress2()));
                    // String concatenation turns null fields into the text "null", so that text is
                    // removed and the commas it leaves are collapsed.
                    streetAddress1 = streetAddress1.replace("null", "");
                    streetAddress1 = streetAddress1.replace(",,", ",");
                    streetAddress1 = streetAddress1.replace(",  ,", ",");
                    streetAddress1 = streetAddress1.replace(".,", ",");
                    
                    // City, region and postal line, leaving out empty or null parts. For example,
                    // city "Alpha", region "BC" and postal "12345" give "Alpha,  BC  12345". A
                    // null region with no city gives "null,  12345", which the replace steps below
                    // turn into ",  12345".
                    String streetAddress = (store.getAddress().getCity() == null || store.getAddress().getCity()
                            .equals("")) ? (store.getAddress().getRegion() + ",  " + store.getAddress().getPostalCode())
                            : ((store.getAddress().getRegion() == null || store.getAddress().getRegion().equals(""))
                                    ? (store.getAddress().getCity() + ",  " + store.getAddress().getPostalCode())
                                    : ((store.getAddress().getPostalCode() == null || store.getAddress()
                                            .getPostalCode().equals("")) ? (store.getAddress().getCity() + ",  " + store
                                            .getAddress().getRegion()) : ((store.getAddress().getCity().equals("") && store
                                            .getAddress().getRegion().equals("")) ? store.getAddress().getPostalCode()
                                            : (store.getAddress().getCity().equals("") && store.getAddress()
                                                    .getPostalCode().equals("")) ? store.getAddress().getRegion()
                                                    : (store.getAddress().getRegion().equals("") && store.getAddress()
                                                            .getPostalCode().equals("")) ? store.getAddress().getCity()
                                                            : (store.getAddress().getCity() + ",  "
                                                                    + store.getAddress().getRegion() + "  " + store
                                                                    .getAddress().getPostalCode()))));
                    streetAddress = streetAddress.replace("null", "");
                    streetAddress = streetAddress.replace(",,", ",");
                    streetAddress = streetAddress.replace(",  ,", ",");
                    streetAddress = streetAddress.replace(".,", ",");
                    
                    Log.d(TAG, "[StoresArrayAdaptor.StoresArrayAdaptorListener]" + "Location " + thisLocation);
                    
                    // Directions URL: the start is latitude and longitude, and the destination is
                    // the URL-encoded street and city lines joined by a comma.
                    String uri = "http://maps.google.com/maps?saddr="
                            + thisLocation.getLatitude() + "," + thisLocation.getLongitude()
                            + "&daddr=" + Uri.encode(streetAddress1 + "," + streetAddress);
                    Intent directionIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    requireActivity().startActivity(directionIntent);
                    break;

                case BUTTON_MENU:
                    // Orderable stores go to the ordering flow, which finishes this activity;
                    // others go to the non-ordering flow.
                    if (orderAvailable) {
                        //open ordering flow activity
                        openOrderingFlow(store);
                    } else {
                        openNonOrderingFlow(store);
                    }
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Retries only from dialogs other than CUSTOM_ERROR (here NO_INTERNET and GENERIC_ERROR), and
     * only when no request is pending. The spinner is set before onRefresh restarts from page 0.
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType dialogType) {
            // Retry operation
            if (dialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                if (buttonEvent == CustomAlertDialog.ButtonEvent.RETRY) {
                    if (!isLoading) {
                        swipeLayout.setRefreshing(true);
                        onRefresh();
                    }
                    
                }
            }
        }
    };
    /**
     * Completes the bind that loadStores started. A STORES_SERVICE connection attaches
     * storesListener and calls loadStores again; a disconnect drops the reference.
     */
    private final ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
        
        @Override
        public void onServiceConnected(int service) {
            if (service == Constants.STORES_SERVICE) {
                Log.v(TAG, "Starting stores service.");
                storesService = ServiceConnectionsHolder.getInstance().getStoresService();
                if (storesService != null) {
                    storesService.setStoresServiceListener(storesListener);
                    loadStores();
                }
            }
        }
        
        @Override
        public void onServiceDisconnected(int service) {
            if (service == Constants.STORES_SERVICE) {
                storesService = null;
            }
        }
    };
    
    /**
     * The binder is cast to LocalBinder to get the service object directly, which works when the
     * service runs in this process. The fragment is registered as its listener before the first
     * page is requested. A disconnect clears the reference, so loads stop until it reconnects.
     */
    private final ServiceConnection orderLocationServiceConnection = new ServiceConnection() {
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            orderLocationService = (OrderLocationService) ((LocalBinder) service).getService();
            if (orderLocationService != null) {
                orderLocationService.setOrderLocationListener(StoreListFragment.this);
                loadOrderLocations();
            }
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            orderLocationService = null;
        }
    };


    /**
     * Remembered so onRequestPermissionsResult can place the call once the permission is granted.
     */
    private String phoneNumber = null;

    /**
     * Matched in onRequestPermissionsResult to pick out this permission request.
     */
    private static final int CALL_PERMISSIONS_REQ_CODE = 9699;

    /**
     * Places a direct call only when the device supports telephony; otherwise it shows a toast. On
     * API 23 and above, a missing CALL_PHONE permission triggers a request instead, and the result
     * handler calls back here. Below API 23 the permission is granted at install, so the call
     * starts at once.
     */
    private void openCallIntent(String phoneNumber) {
        if (CommonUtils.isTelephonyEnabled(requireActivity())){
            // Handle store calling.
            this.phoneNumber = phoneNumber;
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNumber));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (requireActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                            CALL_PERMISSIONS_REQ_CODE);
                } else {
                    startActivity(callIntent);
                }
            } else {
                startActivity(callIntent);
            }
        } else {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.custom_dialog_alert_no_phone_services_message),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles only this class's call request. A granted first result re-runs openCallIntent with
     * the saved number. A denial, or an empty result array from a cancelled request, shows a
     * toast. Other request codes go straight to the base handler.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CALL_PERMISSIONS_REQ_CODE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCallIntent(phoneNumber);
            } else {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.custom_dialog_alert_call_phone_permission_not_granted),
                        Toast.LENGTH_LONG).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
