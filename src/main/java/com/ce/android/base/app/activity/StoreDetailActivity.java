/*
 * Shows one store's detail screen, with its title, descriptions, formatted address, distance from
 * the user, image, a map with a marker, and call, directions and order actions. onCreate reads the
 * store and the screen flags from the launching intent, resolves the user's location, then either
 * loads the map at once or first downloads the brand's map pin in DownloadMapIconTask. Either path
 * ends in loadMapView, whose ready callback stores the GoogleMap and places the marker, so the pin
 * must be settled before that call. initUI fills every view and wires the buttons, and builds the
 * two address strings that both the address label and the directions link use. The MapView gets
 * the activity's lifecycle events forwarded to it, and every activity start and finish adds a
 * transition animation.
 */
package com.ce.android.base.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.cache.ImageCacheStore;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class StoreDetailActivity extends AppCompatActivity implements OnMapsSdkInitializedCallback {

    /**
     * Request code for the CALL_PHONE permission prompt; onRequestPermissionsResult acts only on
     * results carrying this value.
     */
    private static final int CALL_PERMISSIONS_REQ_CODE = 9698;

    private FrameLayout imageContainerFrameLayout;

    private int deviceWidth = 0;

    private ImageView storeImage;

    private GoogleMap googleMap;

    private ImageButton callButton;

    private ImageButton routeButton;

    private Button route;

    private Button done;

    /**
     * Number kept by openCallIntent so the call can be retried from onRequestPermissionsResult
     * once the permission is granted.
     */
    private String phoneNumber = null;

    private CardView orderButton;

    private TextView orderButtonText;

    private String menuBtnText;

    /**
     * First address line (street lines), built in initUI and reused by the directions link; it
     * stays null when no store was passed.
     */
    private String addressValue1 = null;

    /**
     * Second address line (city, region, postal code), built in initUI alongside addressValue1 and
     * used the same way.
     */
    private String addressValue2 = null;

    /**
     * Read from the "is_catering" extra; it only selects which title string is set.
     */
    private boolean isCatering = false;

    /**
     * When false, the order button is hidden in initUI even if the visibility checks above it
     * showed the button.
     */
    private boolean isStoreFragmentMenuType;

    /**
     * Picks the order button's label, and whether a click opens the orders tab or the category
     * list.
     */
    private boolean isStoreHasOrderCapability;

    /**
     * Read from the "intent_extra_store_menu_button_available" extra; when true the order button
     * is hidden and never gets a click listener.
     */
    private boolean isMenuButtonNotAvailable;

    private Store store;

    /**
     * Where the user is: the current fix, or the application's default location when no fix
     * exists. It is the origin for the distance label and the directions link.
     */
    private Location location;

    private ActionBar actionBarDetails;

    private View loadingLayout;

    private TextView locationTitle;

    private TextView description;

    private TextView locationUrl;

    private TextView address1;

    private TextView distance;

    /**
     * Map view that needs the activity's lifecycle calls forwarded to it; it is inflated in
     * onCreate before any map call.
     */
    private MapView mMapView;

    private ImageCacheStore cacheStore;

    /**
     * Map pin URL from the app config; it is both the download address and the cache key.
     */
    private String downloadMapUrl;

    /**
     * Custom marker bitmap, from the cache or from DownloadMapIconTask; null means addStoreMarker
     * uses the bundled marker drawable.
     */
    private Bitmap customMapIcon;

    /**
     * Sets or clears the given flag bits on the activity's window. The changed LayoutParams only
     * take effect once written back with setAttributes.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {

        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();

        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }

        win.setAttributes(winParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.store_detail_layout_card);

        // On API 19 to 20 the status bar is made translucent so content can show through it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets the layout draw under the status bar while keeping insets stable.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, the translucent flag is cleared and the status bar colour is set
            // transparent instead, which keeps the layout drawn behind it.
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Extra keys here must match those the order button puts in its intents, so the screens it
        // opens read the store the same way.
        store = getIntent().getParcelableExtra("location.store");
        isStoreFragmentMenuType = getIntent().getBooleanExtra("intent_extra_store_fragment_is_type_menu", false);
        isStoreHasOrderCapability = getIntent().getBooleanExtra("intent_extra_store_has_order_capability", false);
        isMenuButtonNotAvailable = getIntent().getBooleanExtra("intent_extra_store_menu_button_available", false);
        isCatering = getIntent().getBooleanExtra("is_catering", false);

        if (isCatering) {
            setTitle(getString(R.string.catering_list));
        } else {
            setTitle(getString(R.string.store_detail));
        }

        if (isStoreHasOrderCapability) {
            menuBtnText = getResources().getString(R.string.store_menu_and_orders_btn_text);
        } else {
            menuBtnText = getResources().getString(R.string.store_menu_btn_text);
        }

        // With no current fix, the application's default location is used, so location is not null
        // when initUI computes the distance.
        location = LocationUtil.getInstance().getCurrentLocation();

        if (location == null) {
            location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
        }

        try {
            // Chooses the latest map renderer; this activity's onMapsSdkInitialized is called with
            // the renderer actually used. A failure is only logged.
            MapsInitializer.initialize(this, MapsInitializer.Renderer.LATEST, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.mMapView = (MapView) findViewById(R.id.mapView);

        // MapView must receive onCreate with the saved state before getMapAsync is called in
        // loadMapView.
        mMapView.onCreate(savedInstanceState);

        // Runs before initUI, so the map may be requested while the text views are still empty;
        // the marker depends only on the store field set above.
        getWebConfigMapIcon(savedInstanceState);
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView lifecycle calls follow the activity's: resume after super, pause and destroy
        // before super.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Uses the brand's custom map pin from the app config when available, downloading it if it is not cached.
     */
    private void getWebConfigMapIcon(Bundle savedInstanceState) {

        // There are three paths to loadMapView: no custom marker for the brand, no pin URL in the
        // config, or a pin already cached. Only a cache miss goes through the download task, which
        // calls loadMapView itself when done.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().hasCustomMapMarker()) {

            AppConfigResponse appConfig = IncentivioAplication.getIncentivioAplicationInstance().
                    getAppConfigs();
            if (appConfig != null && appConfig.getImages() != null &&
                    appConfig.getImages().getMapPin() != null) {
                downloadMapUrl = appConfig.getImages().getMapPin();
                // The cache is keyed by the package name; it is stored in a field so the download
                // task can save into the same cache.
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
     * Package name used as the image cache's identifier; null if reading it throws.
     */
    private String getBrandPackageName() {
        String packageName = null;
        try {
            packageName = getApplicationContext().getPackageName();
        } catch (Exception e) {
            packageName = null;
        }
        return packageName;
    }

    private void loadMapView() {
        // Resumes the map view before asking for the map. When this runs from the download task,
        // the activity's own onResume may already have passed.
        mMapView.onResume();
        try {
            MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The ready callback is onMapReadyCallback, which keeps the map and adds the store marker.
        mMapView.getMapAsync(onMapReadyCallback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The toolbar's up arrow takes the same path as the system back button.
        if (itemId == android.R.id.home) {
            backToHome();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        backToHome();
    }

    /**
     * Marks in the application singleton that the user is returning from store detail, then
     * closes. The Done button calls finish directly and does not set this mark.
     */
    private void backToHome() {

        IncentivioAplication.getIncentivioAplicationInstance().setComingFromStoreDetail(true);

        this.finish();
    }

    private void initUI() {

        Toolbar toolbarDetails = (Toolbar) findViewById(R.id.toolbar_store_details);

        setSupportActionBar(toolbarDetails);

        actionBarDetails = getSupportActionBar();

        if(actionBarDetails != null) {
            actionBarDetails.setDisplayHomeAsUpEnabled(true);
            actionBarDetails.setDisplayShowHomeEnabled(true);
            actionBarDetails.setHomeButtonEnabled(true);
            // The toolbar and action bar titles are blanked; the store name is shown in
            // locationTitle instead.
            toolbarDetails.setTitle("");
            actionBarDetails.setTitle("");
            actionBarDetails.setHomeAsUpIndicator(ContextCompat.getDrawable(this,R.drawable.nav_back));
        }

        locationTitle = (TextView) findViewById(R.id.location_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), locationTitle, TextViewTypes.TITLE_ALTERNATE);

        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLocationTitleUppercase() || CommonUtils.isUpperCaseTitlesEnabled())
            locationTitle.setAllCaps(true);

        description = (TextView) findViewById(R.id.location_description1);
        CommonUtils.setTextViewStyle(getApplicationContext(), description, TextViewTypes.SHORT_DESCRIPTION);
        locationUrl = (TextView) findViewById(R.id.location_description2);
        CommonUtils.setTextViewStyle(getApplicationContext(), locationUrl, TextViewTypes.LONG_DESCRIPTION);
        address1 = (TextView) findViewById(R.id.location_address_1);
        CommonUtils.setTextViewStyle(getApplicationContext(), address1, TextViewTypes.SHORT_DESCRIPTION);
        storeImage = (ImageView) findViewById(R.id.store_image);

        routeButton = (ImageButton) findViewById(R.id.route_button);

        callButton = (ImageButton) findViewById(R.id.call_button);

        done = (Button) findViewById(R.id.btn_done);

        orderButton = (CardView) findViewById(R.id.bottom_action);
        orderButtonText = (TextView) findViewById(R.id.tv_bottom_action);

        // Order button visibility: hidden when the intent flag says so. If the brand needs login
        // to order, it is hidden with no session, and when ordering is limited to employees it is
        // shown only if cached user details have an EMPLOYEE attribute equal to "TRUE", ignoring
        // case. Otherwise it is shown. The LABELS text style is used in the login-gated case and
        // BUTTON otherwise.
        if (isMenuButtonNotAvailable){
            orderButton.setVisibility(View.GONE);
        }else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoginRequiredForOrdering())
        {
            if(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() == null)
            {
                orderButton.setVisibility(View.GONE);
            }
            else
            {
                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderingOnlyForEmployees())
                {
                    if(IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().contains("user_details_cache"))
                    {
                        UserDetailsResponse userDetailsResponse = (UserDetailsResponse)IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get("user_details_cache");

                        if(userDetailsResponse != null)
                        {
                            if(userDetailsResponse.getExtendedAttributes().containsKey("EMPLOYEE") && userDetailsResponse.getExtendedAttributes().get("EMPLOYEE").equalsIgnoreCase("TRUE"))
                            {
                                orderButton.setVisibility(View.VISIBLE);
                                CommonUtils.setTextViewStyle(getApplicationContext(), orderButtonText, TextViewTypes.LABELS);
                            }
                            else
                            {
                                orderButton.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            orderButton.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        orderButton.setVisibility(View.GONE);
                    }
                }
                else
                {
                    orderButton.setVisibility(View.VISIBLE);
                    CommonUtils.setTextViewStyle(getApplicationContext(), orderButtonText, TextViewTypes.LABELS);
                }
            }
        }else {
            orderButton.setVisibility(View.VISIBLE);
            CommonUtils.setTextViewStyle(getApplicationContext(), orderButtonText, TextViewTypes.BUTTON);
        }
        // The call button's parent container is hidden, not just the button, so its surrounding
        // layout disappears too.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldHideCallButton()){
            ((View) callButton.getParent()).setVisibility(View.GONE);
        }else{

            if(store.getPhoneNumber() == null || store.getPhoneNumber().equalsIgnoreCase("")) {
                ((View) callButton.getParent()).setVisibility(View.GONE);
            } else {
                ((View) callButton.getParent()).setVisibility(View.VISIBLE);
                callButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Checks again for a missing number at click time and shows an error
                        // dialog instead of dialling.
                        if(store.getPhoneNumber() == null || store.getPhoneNumber().equalsIgnoreCase(""))
                        {
                            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.custom_dialog_alert_no_phone_number_available_message_text));
                        }
                        else
                        {
                            openCallIntent(store.getPhoneNumber());
                        }

                    }
                });
            }
        }

        loadingLayout = findViewById(R.id.loading_layout);

        imageContainerFrameLayout = (FrameLayout)findViewById(R.id.store_detail_frame_layout);

        // From here on, display info entry 0 replaces the store's own fields when the store has at
        // least one entry.
        if (store != null)
        {
            if(store.getDisplayInfo() != null && store.getDisplayInfo().size() > 0)
                routeButton.setContentDescription(getString(R.string.accessibility_store_list_direction) + store.getDisplayInfo().get(0).getTitle());
            else
                routeButton.setContentDescription(getString(R.string.accessibility_store_list_direction) + store.getTitle());

            if(store.getDisplayInfo() != null && !store.getDisplayInfo().isEmpty())
                locationTitle.setText(CommonUtils.getFormattedText(store.getDisplayInfo().get(0).getTitle()));
            else
                locationTitle.setText(CommonUtils.getFormattedText(store.getTitle()));

            if(store.getDisplayInfo() != null && !store.getDisplayInfo().isEmpty())
                description.setText(store.getDisplayInfo().get(0).getShortDescription());
            else
                description.setText(store.getShortDescription());

            if(store.getDisplayInfo() != null && !store.getDisplayInfo().isEmpty())
            {
                // A null long description hides the view, so no empty row is left in the card.
                if(store.getDisplayInfo().get(0).getLongDescription() != null)
                {
                    locationUrl.setText(store.getDisplayInfo().get(0).getLongDescription());
                }
                else
                {
                    locationUrl.setVisibility(View.GONE);
                }

            }
            else
            {
                if(store.getLongDescription() != null)
                {
                    locationUrl.setText(store.getLongDescription());
                }
                else
                {
                    locationUrl.setVisibility(View.GONE);
                }
            }

            // Builds line one. Both streets give "street1,  street2" (comma and two spaces); only
            // street1 gives street1. With no street1, street2 goes through String.valueOf, so a
            // null becomes the text "null".
            if(store.getAddress().getStreetAddress1() != null &&
                    !store.getAddress().getStreetAddress1().equals(""))
            {
                if(store.getAddress().getStreetAddress2() != null &&
                        !store.getAddress().getStreetAddress2().equals(""))
                {
                    addressValue1 = store.getAddress().getStreetAddress1() + ",  " + store.getAddress().getStreetAddress2();
                }
                else
                {
                    addressValue1 = store.getAddress().getStreetAddress1();
                }
            }
            else
            {
                addressValue1 = String.valueOf(store.getAddress().getStreetAddress2());
            }

            // Removes "null" text from null parts, then tidies the separators left behind. For
            // example, a missing street1 and street2 give "null", which becomes the empty string.
            addressValue1 = addressValue1.replace("null","");
            addressValue1 = addressValue1.replace(",,", ",");
            addressValue1 = addressValue1.replace(",  ,", ",");
            addressValue1 = addressValue1.replace(".,", ",");


            // Builds line two from city, region and postal code. All three present gives "city,
            // region  postal", for example "Austin,  TX  73301"; a missing postal code gives
            // "city,  region"; a missing region gives "city,  postal"; a missing city gives
            // "region,  postal".
            if(store.getAddress().getCity() != null &&
                    !store.getAddress().getCity().equals(""))
            {
                if(store.getAddress().getRegion() != null &&
                        !store.getAddress().getRegion().equals(""))
                {
                    if(store.getAddress().getPostalCode() != null &&
                            !store.getAddress().getPostalCode().equals(""))
                    {
                        if(store.getAddress().getCity().equals("") && store.getAddress().getRegion().equals(""))
                        {
                            addressValue2 =  store.getAddress().getPostalCode();
                        }
                        else if(store.getAddress().getCity().equals("") && store.getAddress().getPostalCode().equals(""))
                        {
                            addressValue2 =  store.getAddress().getRegion();
                        }
                        else if(store.getAddress().getRegion().equals("") && store.getAddress().getPostalCode().equals(""))
                        {
                            addressValue2 =  store.getAddress().getCity();
                        }
                        else
                        {
                            addressValue2 = store.getAddress().getCity() + ",  " + store.getAddress().getRegion() + "  " + store.getAddress().getPostalCode();
                        }

                    }
                    else
                    {
                        addressValue2 = store.getAddress().getCity() + ",  " + store.getAddress().getRegion();
                    }
                }
                else
                {
                    addressValue2 =  store.getAddress().getCity() + ",  " + store.getAddress().getPostalCode();
                }
            }
            else
            {
                addressValue2 =  store.getAddress().getRegion() + ",  " + store.getAddress().getPostalCode();
            }

            // Same cleanup as line one: a null part joined with + shows as "null", so "null,
            // 94000" becomes ",  94000".
            addressValue2 = addressValue2.replace("null","");
            addressValue2 = addressValue2.replace(",,", ",");
            addressValue2 = addressValue2.replace(",  ,", ",");
            addressValue2 = addressValue2.replace(".,", ",");

            // The provider name is empty because this Location only holds the store's coordinates
            // for distanceTo.
            Location postLocation = new Location("");

            postLocation.setLatitude(store.getLatitude());
            postLocation.setLongitude(store.getLongitude());

            // distanceTo returns metres.
            float distance = location.distanceTo(postLocation);

            // A location of exactly 0,0 is taken to mean no real position, so only the address is
            // shown, without distance.
            if(location.getLatitude() == 0 && location.getLongitude() == 0)
            {
                address1.setText(addressValue1 + ", "+ addressValue2);
            }
            else
            {
                String displayDistance;

                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowKilometers())
                {
                    // The test is distance/10000 < 100, so kilometres are shown below 1,000,000
                    // metres. For example, 2500 m shows as 2.5 followed by the kilometres label;
                    // larger distances show the max-km string.
                    if((distance/10000) < 100)
                    {
                        DecimalFormat df = CommonUtils.getLocale("#.##");
                        displayDistance = df.format((distance/1000)) + " " +  getString(R.string.location_list_kilometers);
                    }
                    else
                    {
                        displayDistance = getString(R.string.display_distance_max_km);
                    }
                }
                else
                {
                    // Metres are converted to miles at 1609.34 per mile. For example, 8046.7 m
                    // gives 5.0, which shows as "5" under "#.##"; 50 miles or more shows the fixed
                    // "50+ miles away" text.
                    double dis = distance/1609.34;

                    if(dis < 50)
                    {
                        DecimalFormat df = CommonUtils.getLocale("#.##");
                        displayDistance = df.format(dis) + " " +  getString(R.string.location_list_miles);
                    }
                    else
                    {
                        displayDistance = "50+ miles away";
                    }



                }

                // The address is on the first line and the distance in parentheses on the second,
                // so the span below starts at the prefix length.
                String prefixString = addressValue1 + ", "+ addressValue2+"\n";
                String suffixString = "("+displayDistance+")";
                String combinedString =    prefixString+suffixString;

                SpannableString spanTxt = new SpannableString(combinedString);
                // Only the bracketed distance, from the prefix end to the end of the string, gets
                // the distance colour; the address keeps the view's own style.
                spanTxt.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.store_detail_view_location_distance_text_color)),
                        prefixString.length(),
                        combinedString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                address1.setText(spanTxt, TextView.BufferType.SPANNABLE);

                String defaultDisplayDistance = getString(R.string.display_distance_max_miles);

            }

            if(store.getDisplayInfo() != null && store.getDisplayInfo().size() > 0 && store.getDisplayInfo().get(0) != null && store.getDisplayInfo().get(0).getMediumImage() != null &&
                    !store.getDisplayInfo().get(0).getMediumImage().equals("")) {

                // The loading overlay is removed only when the image finishes loading; no other
                // image event hides it.
                ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(store.getDisplayInfo().get(0).getMediumImage()), storeImage, new SimpleImageLoadingListener(){

                    @Override
                    public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage){
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        loadingLayout.setVisibility(View.GONE);
                        storeImage.setImageBitmap(loadedImage);
                    }
                });
            }else{
                // With no medium image, the bundled default is shown and the overlay hidden at
                // once.
                storeImage.setImageResource(R.drawable.img_store_default);

                loadingLayout.setVisibility(View.GONE);
            }
        }
        routeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Opens Google Maps directions from the user's coordinates to the encoded address
                // text, not the store's coordinates, so a geocodable address matters here.
                String uri = "http://maps.google.com/maps?saddr=" + location.getLatitude() + "," + location.getLongitude() + "&daddr=" + Uri.encode(addressValue1 +","+ addressValue2);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                startActivity(intent);
            }
        });

        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // When the menu button is available, the menu-type flag decides if the button stays; the
        // click listener is attached to the whole bottom action view, even when it is hidden.
        if (!isMenuButtonNotAvailable) {
            if (isStoreFragmentMenuType) {
                orderButtonText.setText(CommonUtils.getFormattedText(menuBtnText));
            } else {
                orderButton.setVisibility(View.GONE);
            }

            findViewById(R.id.view_bottom_action).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // For order-capable stores, the shared order state is cleared, along with
                    // delivery data, full address and apartment, and the order type reset to the
                    // brand default before the orders tab opens. Otherwise the category list
                    // opens. Both get the store and the capability flag in their extras.
                    if (isStoreHasOrderCapability) {
                        try {
                            Intent intent = new Intent();

                            intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));

                            Bundle bundle = new Bundle();
                            bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
                            bundle.putParcelable("location.store", store);

                            intent.putExtras(bundle);

                            OrderManager.getOrderManagerInstance().clearInstance();
                            OrderManager.getOrderManagerInstance().clearDeliveryData();
                            OrderManager.getOrderManagerInstance().setFullAddress(null);
                            OrderManager.getOrderManagerInstance().setAptSuite(null);
                            OrderManager.getOrderManagerInstance().setOrderType(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getDefaultOrderMethod());

                            // A failure to find or start the target activity is logged and shown
                            // as a toast, and the user stays on this screen.
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.v("StoreDetailActivity", "[ActivityNotFoundException:OrdersTabActivity]" + e.getMessage());
                            e.printStackTrace();

                            Toast.makeText(StoreDetailActivity.this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.v("StoreDetailActivity", "[Exception:OrdersTabActivity]" + e.getMessage());
                            e.printStackTrace();

                            Toast.makeText(StoreDetailActivity.this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            Intent intent = new Intent();

                            intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_CATEGORY_LIST));
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
                            bundle.putParcelable("location.store", store);

                            intent.putExtras(bundle);

                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.v("StoreDetailActivity", "[ActivityNotFoundException:GroupListingActivity]" + e.getMessage());
                            e.printStackTrace();

                            Toast.makeText(StoreDetailActivity.this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.v("StoreDetailActivity", "[Exception:GroupListingActivity]" + e.getMessage());
                            e.printStackTrace();

                            Toast.makeText(StoreDetailActivity.this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    private float getItemWidth() {

        if(deviceWidth <= 0) {
            deviceWidth = imageContainerFrameLayout.getWidth();
            if(deviceWidth == 0){
                deviceWidth = CommonUtils.dpToPx((int)getResources().getDimension(R.dimen.offer_detail_image_height), StoreDetailActivity.this);
            }
        }

        return deviceWidth;
    }

    private void openCallIntent(String destinationPhoneNumber)
    {
        // Without telephony a toast explains that calls are unavailable. On API 23 and up, without
        // CALL_PHONE, only the permission prompt is shown here, and the call is placed from the
        // permission result.
        if(CommonUtils.isTelephonyEnabled(this))
        {
            // Stored before the permission check so the retry in onRequestPermissionsResult dials
            // the same number.
            this.phoneNumber = destinationPhoneNumber;
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + destinationPhoneNumber));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSIONS_REQ_CODE);
                }
                else
                {
                    startActivity(intent);
                }
            }
            else
            {
                startActivity(intent);
            }
        }
        else
        {
            Toast.makeText(this, getResources().getString(R.string.custom_dialog_alert_no_phone_services_message), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // On a grant this calls openCallIntent again; with permission now held, that call starts
        // the dial intent. An empty result array, which can come from a cancelled prompt, counts
        // as denied.
        if (requestCode == CALL_PERMISSIONS_REQ_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCallIntent(phoneNumber);
            } else {
                Toast.makeText(this, getResources().getString(R.string.custom_dialog_alert_call_phone_permission_not_granted), Toast.LENGTH_LONG).show();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Every start from this activity, including the dialler and the maps link, gets the slide-up
     * animation.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * The back transition is applied after super.finish, so Done, back and up all use it.
     */
    @Override
    public void finish() {
        super.finish();

        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    /**
     * Does nothing until the map is ready. Brands with custom markers get the downloaded or cached
     * bitmap if present, else the bundled marker drawable; others get the default pin. The marker
     * title follows the same display-info-first rule as the screen title.
     */
    private void addStoreMarker(final Store store){
        if(googleMap != null){

            Marker mapMarker = null;

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().hasCustomMapMarker()) {
                BitmapDescriptor mapDescriptor = BitmapDescriptorFactory
                        .fromResource(R.drawable.img_map_marker);
                if(customMapIcon != null){
                    mapDescriptor = BitmapDescriptorFactory
                            .fromBitmap(customMapIcon);
                }
                mapMarker = googleMap.addMarker(new MarkerOptions()
                        .icon(mapDescriptor)
                        .position(new LatLng(store.getLatitude(),
                                store.getLongitude())));
            }else{
                mapMarker = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(store.getLatitude(),
                                store.getLongitude())));
            }

            if(store.getDisplayInfo() != null && store.getDisplayInfo().size() > 0){
                mapMarker.setTitle(store.getDisplayInfo().get(0).getTitle());
            }else{
                mapMarker.setTitle(store.getTitle());
            }
            // After a one-second delay the camera moves to the store at zoom level 18.
            handler.postDelayed(() -> {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(store.getLatitude(), store.getLongitude())).zoom(18)
                        .build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }, 1000);

        }
    }
    /**
     * Created when the activity is built on the main thread, so posted camera moves run on the
     * main thread.
     */
    final Handler handler = new Handler();

    /**
     * Gets the map from getMapAsync, applies the raw style resource when the brand enables the map
     * filter, keeps the map for addStoreMarker, then adds the marker.
     */
    private final OnMapReadyCallback onMapReadyCallback = googleMap -> {
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isMapFilterEnabled()){
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle (this, R.raw.map_filter));
        }
        this.googleMap = googleMap;
        addStoreMarker(store);
    };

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
     * Downloads the map pin from downloadMapUrl off the main thread and saves it to the cache. It
     * runs only when getWebConfigMapIcon found no cached copy.
     */
    class DownloadMapIconTask extends AsyncTask<String, Void, Bitmap> {

        HttpURLConnection connection = null;

        InputStream input = null;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... arg0) {
            // Any failure returns null, so no custom icon is set and the bundled marker drawable
            // is used.
            try {
                URL url = new URL(downloadMapUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                cacheStore.saveCacheFile(downloadMapUrl, bitmap);
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread. It prefers the copy just saved to the cache, else the
            // decoded bitmap, then closes the stream and connection opened in doInBackground.
            try {
                if (result != null) {
                    Bitmap bitmap = cacheStore.getCacheFile(downloadMapUrl);
                    if (bitmap != null) {
                        customMapIcon = bitmap;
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
            // Called whether or not the download worked, so the map always loads; customMapIcon
            // must be set before this call for the marker to use it.
            loadMapView();
        }
    }
}
