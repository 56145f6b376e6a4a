/*
 * Shows nearby stores as markers on a Google map, with a horizontal list of store cards below it
 * that lets the user get directions, open a menu, see details or call. Stores come from a parent
 * tab's shared list when it has one; otherwise the fragment fetches them from the stores service
 * after a delay. The map is started only once the optional custom marker icon is in memory, either
 * from the image cache or from a background download. Each marker's tag is the index of its store
 * in the `stores` field, and the list adapter is built from the same list. Tapping a marker
 * scrolls the list to the matching card.
 */
package com.ce.android.base.app.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.StoreDetailActivity;
import com.ce.android.base.app.adapters.StoresRecyclerViewAdaptor;
import com.ce.android.base.app.fragment.StoresTabFragment.LocationStoreListener;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.Configurations;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.cache.ImageCacheStore;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.stores.StoresListener;
import com.ce.sdk.services.stores.StoresService;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class StroresMapFragment extends BaseFragment implements StoresListener, OnMarkerClickListener, OnMapsSdkInitializedCallback {
    /**
     * Main-thread handler that runs the delayed camera fit in updateMapZoomLevel.
     */
    final Handler handler = new Handler();
    private static final String TAG = "StroresMapFragment";
    /**
     * Request code that onRequestPermissionsResult matches to retry a call after CALL_PHONE is
     * granted.
     */
    private static final int CALL_PERMISSIONS_REQ_CODE = 9699;
    /**
     * Guards loadData against overlapping requests; set before the service call and cleared by the
     * success or error callback.
     */
    private boolean isLoading = false;
    private View rootView;
    private GoogleMap googleMap;
    private MapView mMapView;
    /**
     * Single source for both the markers and the list adapter, so a marker tag (an index) points
     * at the same store in the list.
     */
    private List<Store> stores = new ArrayList<>();

    private RecyclerView storesRecyclerView;
    private StoresService storesService = null;
    /**
     * Kept so that onRequestPermissionsResult can place the call once permission arrives.
     */
    private String phoneNumber = null;
    private boolean isCatering = false;
    private boolean isMenuBrowsing = false;

    /**
     * Marker bitmap from the cache or the download task; while null, custom-marker brands fall
     * back to the bundled marker drawable.
     */
    private Bitmap customMapIcon;
    private String downloadMapUrl;
    private ImageCacheStore cacheStore;
    /**
     * Parent tab's provider of an already loaded store list; when it has stores, the fragment
     * shows them instead of calling the stores service.
     */
    private LocationStoreListener locationStoreListener;

    /**
     * Handles retry on the no-internet and generic-error dialogs by reloading, unless a load is
     * already running; custom error dialogs (such as "no phone number") never trigger a reload.
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = (buttonEvent, dialogType) -> {
        if (dialogType != CustomAlertDialogType.CUSTOM_ERROR) {
            if (buttonEvent == ButtonEvent.RETRY) {
                if (!isLoading) {
                    loadData();
                }
            }
        }
    };

    /**
     * Keeps the map, wires tap handling and draws markers if stores arrived before the map was
     * ready; stores that arrive later are drawn by onStoreServiceSuccess or loadMapDataList.
     */
    private final OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {

        @Override
        public void onMapReady(GoogleMap googleMap) {

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isMapFilterEnabled()) {
                // Applies the bundled raw style only for brands that enable the map filter.
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_filter));
            }
            StroresMapFragment.this.googleMap = googleMap;
            // A tap on empty map space scrolls the card list back to its first item.
            StroresMapFragment.this.googleMap.setOnMapClickListener(latLng -> scrollListToSelectedMarker(0));
            StroresMapFragment.this.googleMap.setOnMarkerClickListener(StroresMapFragment.this);

            if (stores != null && stores.size() > 0) {
                addStoreMarkers(stores);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        mMapView.onResume();

        // Resets the card list to its first item each time the fragment comes back.
        scrollListToSelectedMarker(0);

        LocationUtil.getInstance().startLocationUpdates();

        // Prefers the parent tab's list. Otherwise it waits 3500 ms and then loads from the stores
        // service, but only if the service is connected by then; if it is not, nothing is fetched
        // on this resume.
        if (locationStoreListener != null && locationStoreListener.getStores() != null) {
            loadMapDataList();
        } else {
            new Handler().postDelayed(() -> {
                if (ServiceConnectionsHolder.getInstance().isStoresServiceConnected()) {
                    storesService = ServiceConnectionsHolder.getInstance().getStoresService();

                    if (storesService != null) {
                        storesService.setStoresServiceListener(StroresMapFragment.this);
                        loadData();
                    }
                }
            }, 3500);
        }
    }

    /**
     * Takes the parent tab's list as the shared `stores` list, so the markers and the adapter both
     * index into it.
     */
    private void loadMapDataList() {
        stores = locationStoreListener.getStores();
        addStoreMarkers(stores);
    }

    /**
     * View Setters and Lifecycle methods
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, so the map view and list are looked
        // up only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.store_map_layout_card, container, false);
            mMapView = rootView.findViewById(R.id.mapView);
            storesRecyclerView = rootView.findViewById(R.id.storesList);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        storesRecyclerView.setLayoutManager(layoutManager);

        // Requires arguments; a missing bundle makes the getBoolean calls throw.
        Bundle bundle = getArguments();
        isCatering = bundle.getBoolean("is_catering", false);
        isMenuBrowsing = bundle.getBoolean("is_menu_browsing", false);

        getWebConfigMapIcon(savedInstanceState);
        return rootView;
    }

    /**
     * Forwards the saved state to the map view, then picks the marker icon before starting the
     * map. If the brand has a custom marker and the app config has a pin URL, it uses the cached
     * bitmap or downloads it first; in all other cases it starts the map at once.
     */
    private void getWebConfigMapIcon(Bundle savedInstanceState) {
        mMapView.onCreate(savedInstanceState);

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().hasCustomMapMarker()) {
            AppConfigResponse response = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

            if (response != null && response.getImages() != null && response.getImages().getMapPin() != null) {
                downloadMapUrl = response.getImages().getMapPin();
                // The cache is keyed by the app's package name, which is null when the fragment is
                // not attached.
                cacheStore = ImageCacheStore.getInstance(getBrandPackageName());
                customMapIcon = cacheStore.getCacheFile(downloadMapUrl);

                if (customMapIcon != null) {
                    loadMapView();
                } else {
                    new DownloadMapIconTask().execute();
                }
            } else {
                loadMapView();
            }
        } else {
            loadMapView();
        }
    }

    /**
     * Returns null instead of throwing when requireActivity fails because the fragment has no
     * activity.
     */
    private String getBrandPackageName() {
        try {
            return requireActivity().getApplicationContext().getPackageName();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Resumes the map view, asks for the latest renderer (reported through onMapsSdkInitialized)
     * and requests the map asynchronously. An initialization failure is only logged, and
     * getMapAsync still runs.
     */
    private void loadMapView() {
        mMapView.onResume();
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext(), MapsInitializer.Renderer.LATEST, StroresMapFragment.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMapView.getMapAsync(onMapReadyCallback);
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        switch (renderer) {
            case LATEST:
                Log.d("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }

    /**
     * Downloads the custom map pin off the main thread, stores it in the image cache and then
     * starts the map. The connection and stream are fields so that onPostExecute can close them.
     */
    class DownloadMapIconTask extends AsyncTask<String, Void, Bitmap> {

        HttpURLConnection connection = null;
        InputStream input = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... URL) {

            try {
                URL url = new URL(StroresMapFragment.this.downloadMapUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();
                Bitmap icon = BitmapFactory.decodeStream(input);
                // Saves the decoded bitmap under its URL, so later views find it in
                // getWebConfigMapIcon without downloading again.
                StroresMapFragment.this.cacheStore.saveCacheFile(downloadMapUrl, icon);
                return icon;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                if (result != null) {
                    // Prefers the copy read back from the cache and falls back to the bitmap just
                    // decoded.
                    Bitmap iconBitmap = StroresMapFragment.this.cacheStore.getCacheFile(downloadMapUrl);
                    if (iconBitmap != null) {
                        customMapIcon = iconBitmap;
                    } else {
                        customMapIcon = result;
                    }
                }
                if (input != null) {
                    input.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the download failed, so the map still appears, using the bundled
            // marker drawable.
            loadMapView();
        }
    }

    /**
     * Saves the number first, so a permission grant can redial it. On Android 6.0 and later,
     * without CALL_PHONE it asks for the permission instead of calling; devices without telephony
     * get a toast.
     */
    private void openCallIntent(String phone) {
        phoneNumber = phone;
        if (CommonUtils.isTelephonyEnabled(getActivity())) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phone));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSIONS_REQ_CODE);
                } else {
                    startActivity(callIntent);
                }
            } else {
                startActivity(callIntent);
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.custom_dialog_alert_no_phone_services_message), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        // Location updates run only while the fragment is resumed; onResume restarts them.
        LocationUtil.getInstance().stopLocationUpdates();
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Store Service related
     */

    private void loadData() {
        // Without a connection it shows a no-internet dialog whose retry reloads. It does nothing
        // if a load is running or no service is set. It searches around the last known location,
        // or the app's default location, using the configured radius and the catering and
        // menu-browsing flags.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (!isLoading && this.storesService != null) {
                isLoading = true;
                Location location = getLastLocation();

                if (location == null) {
                    location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
                }

                try {
                    this.storesService.getStores(new StoresRequest(location, Configurations.STORE_LOCATE_RADIUS, isCatering, isMenuBrowsing));
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    // Sends a request-building failure through the same error path, which also
                    // clears isLoading.
                    onStoreServiceError(e);
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onStoreServiceSuccess(StoresResponse response) {
        if (response == null) {
            return;
        }
        // Copies the response list, so the adapter and markers work on a list this fragment owns.
        this.stores = new ArrayList<>(response.getStores());
        addStoreMarkers(stores);

        isLoading = false;
    }

    @Override
    public void onStoreServiceError(IncentivioException e) {
        isLoading = false;

        // A case-insensitive "invalid_token" or "unauthorized" description sends the user back
        // through the auth-failure flow. Any other error, including a null exception or
        // description, shows a retryable generic error.
        if (e == null || e.getErrorDescription() == null || !(e.getErrorDescription().equalsIgnoreCase("invalid_token") || e.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
        } else {
            CommonUtils.goToBackOnAuthFailed(getActivity(), getFragmentManager());
        }
    }

    /**
     * Builds a new adapter over the shared `stores` list on every marker refresh, so card
     * positions match marker tags.
     */
    private void setUpStoresList() {
        StoresRecyclerViewAdaptor storesAdaptor = new StoresRecyclerViewAdaptor(getActivity(), stores, isMenuBrowsing, new StoresRecyclerViewAdaptor.StoresRecyclerViewAdaptorListener() {
            @Override
            public void onItemClicked(StoresRecyclerViewAdaptor.StoreButtonType buttonType, Store store) {
                // The two flags are complements: a store that takes delivery or pickup orders has
                // ordering capability and no plain menu button.
                boolean hasOrderCapability = store.isDeliveryOrdersAccepted() || store.isPickupOrdersAccepted();
                boolean menuButtonAvailable = !(store.isDeliveryOrdersAccepted() || store.isPickupOrdersAccepted());

                switch (buttonType) {

                    case BUTTON_DIRECTION:
                        Location currentLocation = LocationUtil.getInstance().getCurrentLocation();

                        if (currentLocation == null) {
                            currentLocation = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
                        }

                        // Builds a destination address from the store's street and city parts for
                        // a Google Maps directions URL that starts at the current or default
                        // location.
                        String streetAddress1, cityName, stateProvince, postalCode;

                        if (store.getAddress().getStreetAddress1() != null && !store.getAddress().getStreetAddress1().equals("")) {
                            if (store.getAddress().getStreetAddress2() != null && !store.getAddress().getStreetAddress2().equals("")) {
                                streetAddress1 = store.getAddress().getStreetAddress1() + ",  " + store.getAddress().getStreetAddress2();
                            } else {
                                streetAddress1 = store.getAddress().getStreetAddress1();
                            }
                        } else {
                            // String.valueOf turns a null second line into "null", which the
                            // replace chain below strips. For example, an empty first line and a
                            // null second line give "".
                            streetAddress1 = String.valueOf(store.getAddress().getStreetAddress2());
                        }
                        // Removes "null" text and tidies leftover commas. For example, "12 Main
                        // St.,  null" becomes "12 Main St.,  " after the first replace.
                        streetAddress1 = streetAddress1.replace("null", "").replace(",,", ",").replace(",  ,", ",").replace(".,", ",");

                        if (store.getAddress().getCity() != null && !store.getAddress().getCity().equals("")) {
                            if (store.getAddress().getRegion() != null && !store.getAddress().getRegion().equals("")) {
                                if (store.getAddress().getPostalCode() != null && !store.getAddress().getPostalCode().equals("")) {
                                    if (store.getAddress().getCity().equals("") && store.getAddress().getRegion().equals("")) {
                                        cityName = stateProvince = store.getAddress().getPostalCode();
                                    } else if (store.getAddress().getCity().equals("") && store.getAddress().getPostalCode().equals("")) {
                                        cityName = postalCode = store.getAddress().getRegion();
                                    } else if (store.getAddress().getRegion().equals("") && store.getAddress().getPostalCode().equals("")) {
                                        cityName = postalCode = store.getAddress().getCity();
                                    } else {
                                        // When city, region and postal code are all present, the
                                        // result is city, region, then postal code. For example,
                                        // "Austin", "TX" and "78701" give "Austin,  TX  78701".
                                        stateProvince = store.getAddress().getPostalCode();
                                        postalCode = store.getAddress().getRegion();
                                        cityName = store.getAddress().getCity() + ",  " + postalCode + "  " + stateProvince;
                                    }
                                } else {
                                    stateProvince = store.getAddress().getRegion();
                                    cityName = store.getAddress().getCity() + ",  " + stateProvince;
                                }
                            } else {
                                stateProvince = store.getAddress().getPostalCode();
                                cityName = store.getAddress().getCity() + ",  " + stateProvince;
                            }
                        } else {
                            // Without a city it uses region and postal code; a missing part shows
                            // up as "null" text, which is stripped below.
                            cityName = store.getAddress().getRegion() + ",  " + store.getAddress().getPostalCode();
                        }
                        cityName = cityName.replace("null", "").replace(",,", ",").replace(",  ,", ",").replace(".,", ",");

                        // The destination is URI-encoded, while the start point is the raw
                        // latitude and longitude pair.
                        String navigation = "http://maps.google.com/maps?saddr=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + "&daddr=" + Uri.encode(streetAddress1 + "," + cityName);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigation));
                        getActivity().startActivity(intent);
                        break;

                    case BUTTON_MENU:
                        // Stores that take orders open the brand's orders tab; the others open the
                        // brand's category list for browsing only.
                        if (hasOrderCapability) {
                            openOrderingFlow(store);
                        } else {
                            openNonOrderingFlow(store);
                        }
                        break;
                    case BUTTON_DETAIL:
                        Intent detailIntent = new Intent(getActivity(), StoreDetailActivity.class);
                        Bundle detailExtra = new Bundle();
                        detailExtra.putParcelable("location.store", store);
                        // Tells the detail screen which buttons to offer and passes on this
                        // screen's catering and menu-browsing mode.
                        detailExtra.putBoolean("intent_extra_store_fragment_is_type_menu", true);

                        detailExtra.putBoolean("intent_extra_store_has_order_capability", hasOrderCapability);
                        detailExtra.putBoolean("intent_extra_store_menu_button_available", menuButtonAvailable);

                        detailExtra.putBoolean("is_catering", isCatering);
                        detailExtra.putBoolean("is_menu_browsing", isMenuBrowsing);

                        detailIntent.putExtras(detailExtra);
                        getActivity().startActivity(detailIntent);
                        break;

                    case BUTTON_CALL_PHONE:
                        // A null or empty phone number shows an error dialog with no listener, so
                        // it offers no reload.
                        if (store.getPhoneNumber() != null && !store.getPhoneNumber().equalsIgnoreCase("")) {
                            openCallIntent(store.getPhoneNumber());
                        } else {
                            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.custom_dialog_alert_no_phone_number_available_message_text));
                        }
                        break;
                }
            }
        });

        // Cards fill a horizontal list, so no footer item is added.
        storesAdaptor.setNoFooterView(true);
        storesRecyclerView.setAdapter(storesAdaptor);
    }

    /**
     * Clears the current order, delivery data, address and apartment in OrderManager and sets the
     * brand's default order method before launching. The launch goes through a brand-specific
     * intent action, so a missing handler ends in the toast below.
     */
    private void openOrderingFlow(Store store) {
        try {
            Intent ordersIntent = new Intent();
            ordersIntent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));

            Bundle extra = new Bundle();
            extra.putParcelable("location.store", store);
            extra.putBoolean("intent_extra_store_fragment_is_type_menu", true);
            extra.putBoolean("intent_extra_store_has_order_capability", true);

            OrderManager.getOrderManagerInstance().clearInstance();
            OrderManager.getOrderManagerInstance().clearDeliveryData();
            OrderManager.getOrderManagerInstance().setFullAddress(null);
            OrderManager.getOrderManagerInstance().setAptSuite(null);

            ordersIntent.putExtras(extra);
            OrderManager.getOrderManagerInstance().setOrderType(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getDefaultOrderMethod());

            getActivity().startActivity(ordersIntent);
        } catch (ActivityNotFoundException anfe) {
            Log.v(TAG, "[ActivityNotFoundException:OrdersTabActivity]" + anfe.getMessage());
            anfe.printStackTrace();
            Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.v(TAG, "[Exception:OrdersTabActivity]" + e.getMessage());
            e.printStackTrace();
            Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launches the brand's category-list action with the store marked as unable to take orders.
     * From the menu button this runs only for stores without ordering, so menuButtonAvailable is
     * true there.
     */
    private void openNonOrderingFlow(Store store) {
        try {
            boolean menuButtonAvailable = !(store.isDeliveryOrdersAccepted() || store.isPickupOrdersAccepted());

            Intent groupIntent = new Intent();
            groupIntent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_CATEGORY_LIST));

            Bundle extra = new Bundle();
            extra.putParcelable("location.store", store);
            extra.putBoolean("intent_extra_store_has_order_capability", false);
            extra.putBoolean("intent_extra_store_menu_button_available", menuButtonAvailable);
            groupIntent.putExtras(extra);
            getActivity().startActivity(groupIntent);

        } catch (ActivityNotFoundException anfe) {
            Log.v(TAG, "[ActivityNotFoundException:GroupListingActivity]" + anfe.getMessage());
            anfe.printStackTrace();
            Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.v(TAG, "[Exception:GroupListingActivity]" + e.getMessage());
            e.printStackTrace();
            Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Map Markers
     */

    private void addStoreMarkers(List<Store> stores) {
        setUpStoresList();
        List<Marker> considerableDistanceMarkers = new ArrayList<>();
        Location location = getLastLocation();
        if (location == null) {
            location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
        }

        if (googleMap != null) {
            // Removes earlier markers so that repeated refreshes do not stack duplicates.
            googleMap.clear();
            for (int i = 0; i < stores.size(); i++) {
                Marker m;
                // set store marker position and icon
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().hasCustomMapMarker()) {
                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.img_map_marker);
                    if (customMapIcon != null) {
                        markerIcon = BitmapDescriptorFactory.fromBitmap(customMapIcon);
                    }
                    m = googleMap.addMarker(new MarkerOptions()
                            .icon(markerIcon)
                            .position(new LatLng(stores.get(i).getLatitude(), stores.get(i).getLongitude())));
                } else {
                    m = googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(stores.get(i).getLatitude(), stores.get(i).getLongitude())));
                }

                if (stores.get(i).getDisplayInfo() != null && stores.get(i).getDisplayInfo().size() > 0) {
                    m.setTitle(stores.get(i).getDisplayInfo().get(0).getTitle());
                } else {
                    m.setTitle(stores.get(i).getTitle());
                }
                m.setTag(i);

                // Collects markers that isConsiderableDistance accepts relative to the user's (or
                // the default) location; these decide the later camera fit.
                if (isConsiderableDistance(location.getLatitude(), location.getLongitude(), m.getPosition().latitude, m.getPosition().longitude)) {
                    considerableDistanceMarkers.add(m);
                }
            }

            // A location of exactly 0,0 is treated as unknown, so the camera centers on the first
            // store at zoom 9 instead of the user.
            if (location.getLatitude() == 0 && location.getLongitude() == 0 && !stores.isEmpty()) {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(stores.get(0).getLatitude(), stores.get(0).getLongitude())).zoom(9).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(9).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

            // With nearby markers, the camera is fitted to them after a delay. Otherwise it zooms
            // to 18 on the first store, and this animation replaces the zoom-9 one started just
            // above.
            if (!considerableDistanceMarkers.isEmpty()) {
                updateMapZoomLevel(considerableDistanceMarkers);
            } else if (!stores.isEmpty()) {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(stores.get(0).getLatitude(), stores.get(0).getLongitude())).zoom(18).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * After 2000 ms, fits the camera to the bounds of the given markers with 150 px padding. This
     * runs after the zoom-9 animation in addStoreMarkers, so the fit is where the camera ends up.
     */
    private void updateMapZoomLevel(final List<Marker> considerableDistanceMarkers) {
        if (considerableDistanceMarkers.size() > 0) {
            handler.postDelayed(() -> {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : considerableDistanceMarkers) {
                    builder.include(marker.getPosition());
                }
                int padding = 150; // offset from edges of the map
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
                googleMap.moveCamera(cameraUpdate);
                googleMap.animateCamera(cameraUpdate);
            }, 2000);

        }
    }

    /**
     * Uses the spherical law of cosines. The angle in degrees times 60 times 1.1515 gives miles,
     * and the result is true below 321.869. For example, two points on one meridian 1° of latitude
     * apart give acos(cos 1°) = 1°, so 69.09 miles, which returns true.
     */
    private boolean isConsiderableDistance(double endLatitude, double endLongitude, double secondEndLatitude, double secondEndLongitude) {
        double theta = endLongitude - secondEndLongitude;
        double dist = (Math.sin(deg2rad(endLatitude)) * Math.sin(deg2rad(secondEndLatitude)))
                + (Math.cos(deg2rad(endLatitude)) * Math.cos(deg2rad(secondEndLatitude)) * Math.cos(deg2rad(theta)));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        double distMiles = (dist * 60) * 1.1515;

        return distMiles < 321.869;
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Returns whatever LocationUtil holds; callers replace a null with the app's default location.
     */
    private Location getLastLocation() {
        return LocationUtil.getInstance().getCurrentLocation();
    }

    /**
     * Adjust the zoom level of the marker while tab changes, update the store markers
     */

    public void setLocationStoreListener(LocationStoreListener locationStoreListener) {
        this.locationStoreListener = locationStoreListener;
    }

    /**
     * Refreshes markers from the parent's list only while resumed; when not resumed, the next
     * onResume loads the list instead.
     */
    public void isUpdateMapData(boolean isUpdate) {
        if (isUpdate) {
            if (isResumed() && locationStoreListener != null && locationStoreListener.getStores() != null) {
                loadMapDataList();
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Scrolls the list to the card whose index the marker carries. Returning false keeps the
        // map's default marker behaviour of centering the camera and showing the info window.
        scrollListToSelectedMarker((Integer) marker.getTag());
        return false;
    }

    private void scrollListToSelectedMarker(int position) {
        // Negative positions are ignored; any other position goes straight to the list.
        if (position >= 0) {
            storesRecyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == CALL_PERMISSIONS_REQ_CODE) {
            // On a grant it redials the number saved by openCallIntent; a denial or an empty
            // result shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCallIntent(phoneNumber);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.custom_dialog_alert_call_phone_permission_not_granted), Toast.LENGTH_LONG).show();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
