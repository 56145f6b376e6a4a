/*
 * Application subclass that, at startup, points the SDK at the base URL and client id for a stored
 * environment name, configures the shared image loader, binds SDK services and registers receivers
 * for locale changes and auth errors. It also acts as a process-wide holder, reachable through the
 * static context and instance, for brand properties and shared state such as stores, catalogs,
 * messages, offers, delivery choices and app config. It keeps the OAuth session alive: a
 * successful authentication stores tokens in SDKContext and sets an alarm at 90% of the session
 * lifetime. That alarm, or a local auth-error broadcast, binds AuthenticationService, whose
 * connection sends a refresh request, with a reCAPTCHA token when configured. The listener then
 * unbinds the service and closes the captcha. Brand properties must be set before onCreate reads
 * them.
 */
package com.ce.android.base.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.ce.android.base.app.beacon.BeaconDetectorService;
import com.ce.android.base.app.model.CustomActionBarResource;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.IntercomManager;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.BrandProperties;
import com.ce.android.base.app.util.brand.IBrand;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.cache.CustomImageDecoder;
import com.ce.android.base.app.util.cache.SimpleCacheManager;
import com.ce.android.base.app.util.cache.URLConnectionImageDownloader;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.domain.oauth.RefreshAuthenticationRequest;
import com.ce.sdk.domain.stores.OutOfStockResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.devicemanager.GCMDeviceRegisterService;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterService;
import com.ce.sdk.services.imageutil.RetrieveGIFImageService;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.AuthenticationServiceListener;
import com.ce.sdk.services.point.PointService;
import com.ce.sdk.util.LocalBinder;
import com.ce.sdk.util.RestTemplateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.recaptcha.RecaptchaHandle;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.segment.analytics.Analytics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IncentivioAplication extends MultiDexApplication implements IBrand {

    /**
     * Shared by the alarm PendingIntent and the filter of refreshAuthBroadcastReceiver; both must
     * use this same value or the alarm fires without starting a refresh.
     */
    private static final String BROADCAST_ACTION_REFRESH_AUTH_EXPIRED = "com.ce.android.base.app.refresh_token_broadcast";

    private boolean loadMessageFragmentAfterSignIn = false;
    /**
     * Application context captured in onCreate and null until then, so getContext callers and
     * startRefreshAlarm depend on onCreate having run.
     */
    private static Context context;
    /**
     * Singleton handle set in onCreate only after the services are bound;
     * getIncentivioAplicationInstance returns null before that point.
     */
    private static IncentivioAplication instance;
    /**
     * onCreate and most getters read this directly with no null check, so it must be filled
     * through setBrand before onCreate; only getBrand supplies a default.
     */
    private IBrandProperties brandProperties = null;

    private SimpleCacheManager simpleCacheManager = null;
    private List<DistributedMessageResponse> messageList = null;
    private List<DistributedOfferResponse> offerList = null;
    private boolean isComingFromStoreDetail = false;
    private BroadcastReceiver mLangReceiver = null;
    /**
     * 6 * 60 * 60 = 21600, passed as the time-to-live to SimpleCacheManager along with
     * CACHE_MAX_LENGTH of 10.
     */
    private static final int CACHE_TIME_TO_LIVE = 6 * 60 * 60;
    private static final int CACHE_MAX_LENGTH = 10;
    private String selectedCatalogId;
    private CatalogResponse[] allCatalogs = null;
    private List<Store> stores = new ArrayList<Store>();
    private int asapPickUpDuration, asapDeliveryDuration;
    private HashMap<String, String> beaconList = new HashMap<>();
    private LatLng deliveryLatLng;
    private String requestedDate;
    private String requestedTime;
    private boolean isServerAuthSessionCleared = false;
    /**
     * Both alarm fields are created lazily on the first startRefreshAlarm and then reused, so the
     * cancel in stopRefreshAlarm targets the same PendingIntent that was scheduled.
     */
    private AlarmManager alarmManager = null;
    private PendingIntent alarmPendingIntent = null;
    /**
     * Current OAuth session; each refresh request reads its refresh token, and the auth-error
     * receiver checks whether it is set before refreshing.
     */
    private AuthenticationResponse authenticationResponse = null;
    private AppConfigResponse appConfigResponse;
    private OutOfStockResponse outOfStockResponse;
    private List<Item> recommendedCatalogItems;
    private Map<String, String> recommendedCatalogName;
    /**
     * Handle from CaptchaManager.initCaptcha during a refresh; it is closed after the refresh
     * succeeds or fails, and again in onTerminate if still set.
     */
    private RecaptchaHandle recaptchaHandle;

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        SDKContext sdkContext = SDKContext.getContextInstance();
        // The stored environment name picks the SDK base URL and client id: Production uses the
        // prod URL and prod id, QA the QA URL with the dev id, Staging the staging URL with the
        // prod id, and any other value the dev URL and dev id; for example, "staging" matches
        // case-insensitively and gives the staging URL with the prod id.
        String appEnvironment =getSharedPreferences("myPreference", MODE_PRIVATE).getString("app_environment", "Production");
        // Intercom chat starts only when the brand supplies chat data; brandProperties is
        // dereferenced here, so a brand must already be set.
        if(appEnvironment != null && brandProperties.getIntercomChatData() != null) {
            IntercomManager.initIntercomChat(appEnvironment,this, brandProperties.getIntercomChatData() );
        }
        if(appEnvironment != null) {
            if(appEnvironment.equalsIgnoreCase("Production")) {

                sdkContext.setBaseUrl(brandProperties.getBaseUrlProd());
                sdkContext.setClientId(brandProperties.getClientIdProd());

            }else if(appEnvironment.equalsIgnoreCase("QA")){

                sdkContext.setBaseUrl(brandProperties.getBaseUrlQa());
                sdkContext.setClientId(brandProperties.getClientIdDev());

            }
            else if(appEnvironment.equalsIgnoreCase("Staging")){

                sdkContext.setBaseUrl(brandProperties.getBaseUrlStage());
                sdkContext.setClientId(brandProperties.getClientIdProd());

            }else{

                sdkContext.setBaseUrl(brandProperties.getBaseUrlDev());
                sdkContext.setClientId(brandProperties.getClientIdDev());

            }
        }else{

            sdkContext.setBaseUrl(brandProperties.getBaseUrlProd());
            sdkContext.setClientId(brandProperties.getClientIdProd());

        }


        // Secret, language-support flag and language code are the same for every environment; the
        // code comes from getLanguageCode, which matches the device locale against the brand's
        // list.
        sdkContext.setClientSecret(brandProperties.getClientSecret());
        sdkContext.setMultiLanguageSupport(brandProperties.isMultiLanguagesSupport());
        sdkContext.setLanguageCode(getLanguageCode());
        // Default display options keep decoded bitmaps out of memory but on disk, use RGB_565 (2
        // bytes per pixel instead of 4 for ARGB_8888) and show default_image when a load fails.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.drawable.default_image)
                .build();

        // The loader uses 4 download threads, limits disk-cached images to 480x320, and has an LRU
        // memory cache of 2 * 1024 * 1024 = 2,097,152 bytes, plus the app's own downloader and
        // decoder.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .threadPoolSize(4)
                .diskCacheExtraOptions(480, 320, null)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .defaultDisplayImageOptions(defaultOptions)
                .imageDownloader(new URLConnectionImageDownloader(this))
                .imageDecoder(new CustomImageDecoder(false))
                .build();
        // ImageLoader has to be initialised before any image is displayed; Application.onCreate
        // runs before any activity is created, so init here comes first.
        ImageLoader.getInstance().init(config);

        // The static context is set before services are bound and before setupSegmentAnalytics
        // builds Analytics with it; instance is set afterwards, and the Segment check below reads
        // it, so these assignments must keep this order.
        context = getApplicationContext();
        initializeServiceConnections();
        instance = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        RestTemplateFactory.setContext(this);
        setupLangReceiver();
        setUpUnAuthReceiver();
        // Segment analytics start only when the brand enables event tracking; the check goes
        // through the singleton assigned above.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
            setupSegmentAnalytics();
        }
    }


    @Override
    public void onTerminate() {
        // Unbinds the SDK services and the auth-error receiver, resets the LocationUtil singleton,
        // and closes any reCAPTCHA handle still open from a refresh.
        releaseServices();
        LocationUtil.resetInstance();
        if (recaptchaHandle != null){
            CaptchaManager.closeCaptcha(this, recaptchaHandle);
        }
        super.onTerminate();
    }

    //TO restart the Application, like the launch screen will be shown
    public void doRestart() {
        // Gets the package's launcher intent; FLAG_ACTIVITY_CLEAR_TOP clears the activities above
        // the launch activity if it is already in the task. The locale receiver calls this to
        // reload the UI after a language change.
        Intent mStartActivity = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        if (mStartActivity != null) {
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(mStartActivity);
    }

    /**
     * Binds five services with BIND_AUTO_CREATE, each through the ServiceConnection that
     * ServiceConnectionsHolder keeps for its constant.
     */
    public void initializeServiceConnections() {
        Intent intent = null;
        intent = new Intent(this, PointService.class);
        performBind(intent, Constants.POINT_SERVICE);

        intent = new Intent(this, RetrieveGIFImageService.class);
        performBind(intent, Constants.GIF_IMAGE_SERVICE);

        intent = new Intent(this, GCMDeviceRegisterService.class);
        performBind(intent, Constants.GCM_DEVICE_REGISTER_SERVICE);

        intent = new Intent(this, GCMDeviceUnregisterService.class);
        performBind(intent, Constants.GCM_DEVICE_UNREGISTER_SERVICE);

        intent = new Intent(this, BeaconDetectorService.class);
        performBind(intent, Constants.BEACON_DETECTOR_SERVICE);
    }

    /**
     * Unbinds the point, GIF, GCM register and GCM unregister connections directly, asks the
     * holder to unbind the offer, activity content and offer redeem services, then removes the
     * auth-error receiver from LocalBroadcastManager.
     */
    public void releaseServices() {
        performUnbind(Constants.POINT_SERVICE);
        performUnbind(Constants.GIF_IMAGE_SERVICE);
        performUnbind(Constants.GCM_DEVICE_REGISTER_SERVICE);
        performUnbind(Constants.GCM_DEVICE_UNREGISTER_SERVICE);
        unbindService(Constants.DISTRIBUTED_OFFER_SERVICE);
        unbindService(Constants.ACTIVITY_BASED_CONTENT_SERVICE);
        unbindService(Constants.DISTRIBUTED_OFFER_REDEEM_SERVICE);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unAuthReceiver);
    }

    /**
     * Uses the holder's connection for the constant; performUnbind must receive the same constant
     * so that unbindService gets the identical ServiceConnection object.
     */
    public void performBind(Intent intent, int serviceConType) {
        bindService(intent, ServiceConnectionsHolder.getInstance().getServiceConnection(serviceConType), Context.BIND_AUTO_CREATE);
    }

    public void performUnbind(int serviceConType) {
        unbindService(ServiceConnectionsHolder.getInstance().getServiceConnection(serviceConType));
    }

    /**
     * Unlike performBind, binding and unbinding by type are left to ServiceConnectionsHolder,
     * which receives this application or the static context.
     */
    public void bindService(int serviceConType) {
        ServiceConnectionsHolder.getInstance().bindService(this, serviceConType);
    }

    public void unbindService(int serviceConType) {
        ServiceConnectionsHolder.getInstance().unbindService(getContext(), serviceConType);
    }

    private void setupSegmentAnalytics() {
        // The key is chosen for the current environment through getAppEnvironment; with no key, no
        // Analytics singleton is installed.
        String segmentAnalyticsKey = brandProperties.getSegmentAnalyticsKey(getAppEnvironment());
        if (segmentAnalyticsKey != null) {
            // Lifecycle events and screen views are recorded automatically; setSingletonInstance
            // makes this the shared Analytics instance.
            Analytics analytics = new Analytics.Builder(context, segmentAnalyticsKey)
                    .trackApplicationLifecycleEvents() // Enable this to record certain application events automatically!
                    .recordScreenViews() // Enable this to record screen views automatically!
                    .build();
            Analytics.setSingletonInstance(analytics);
        }
    }

    protected void setupLangReceiver() {
        // Registers only once; on a system locale change it recomputes the SDK language code from
        // the new default locale and restarts through doRestart so screens reload in that
        // language.
        if (mLangReceiver == null) {
            mLangReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    SDKContext context2 = SDKContext.getContextInstance();
                    context2.setLanguageCode(getLanguageCode());
                    doRestart();
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            registerReceiver(mLangReceiver, filter);
        }
    }

    private String getAppEnvironment() {
        // Same preference read as in onCreate, but a null is mapped to "Production" so callers
        // always get a name.
        String appEnvironment =getSharedPreferences("myPreference", MODE_PRIVATE).getString("app_environment", "Production");
        if(appEnvironment == null) {
            appEnvironment ="Production";
        }
        return appEnvironment;
    }

    public String getBaseURL() {
        // Returns the URL for the stored environment with the same mapping as onCreate; unknown
        // names fall through to the dev URL.
        String appEnvironment =getSharedPreferences("myPreference", MODE_PRIVATE).getString("app_environment", "Production");
        if(appEnvironment.equalsIgnoreCase("Production")) {
            return brandProperties.getBaseUrlProd();

        }else if(appEnvironment.equalsIgnoreCase("QA")){
            return brandProperties.getBaseUrlQa();

        }else if(appEnvironment.equalsIgnoreCase("Staging")){
            return brandProperties.getBaseUrlStage();

        }else {
            return brandProperties.getBaseUrlDev();
        }

    }



    public String getClientID() {
        // Production and Staging both use the prod client id; QA and every other value use the dev
        // id, matching what onCreate gives the SDK.
        String appEnvironment =getSharedPreferences("myPreference", MODE_PRIVATE).getString("app_environment", "Production");
        if(appEnvironment.equalsIgnoreCase("Production")) {
            return brandProperties.getClientIdProd();

        }else if(appEnvironment.equalsIgnoreCase("Staging")){
            return brandProperties.getClientIdProd();

        }else {
            return brandProperties.getClientIdDev();
        }

    }


    public Location getDefaultLocation(){
        // Without a brand default, returns a Location with an empty provider at latitude 0,
        // longitude 0.
        if(brandProperties.getDefaultLocation()==null){
            Location defaultLocation = new Location("");
            defaultLocation.setLatitude(0);
            defaultLocation.setLongitude(0);
            return defaultLocation;
        }
        return brandProperties.getDefaultLocation();
    }

    public String getLanguageCode() {
        // The brand list must hold at least one code, since index 0 is read without a guard.
        String[] defaultLanguageCode = brandProperties.getLanguageCode();
        // With a single code, that code is returned whatever the device locale.
        if (defaultLanguageCode.length < 2) {
            return defaultLanguageCode[0];
        } else {
            // The device language is compared case-insensitively with each code and the first
            // match wins; for example, codes {"en","fr"} on a French device give "fr", while a
            // German device gives "en".
            String phoneLang = Locale.getDefault().getLanguage();
            int matchIndex = -1;
            for (int i = 0; i < defaultLanguageCode.length; i++) {
                if (phoneLang.equalsIgnoreCase(defaultLanguageCode[i])) {
                    matchIndex = i;
                    break;
                }
            }
            // If there is no match, returns the first language code
            return matchIndex == -1 ? defaultLanguageCode[0] : defaultLanguageCode[matchIndex];
        }
    }

    public boolean isEnableHomeScreenAnimation() {
        return brandProperties.isHomeScreenAnimationEnabled();
    }

    @Override
    public IBrandProperties getBrand() {
        // Lazy fallback: an empty anonymous BrandProperties subclass, used only when no brand was
        // set through setBrand.
        if (brandProperties == null) {
            brandProperties = new BrandProperties() {
            };
        }
        return brandProperties;
    }

    @Override
    public void setBrand(IBrandProperties properties) {
        brandProperties = properties;
    }

    public static Context getContext() {
        return context;
    }

    public static IncentivioAplication getIncentivioAplicationInstance() {
        return instance;
    }

    public String getSelectedCatalogId() {
        return selectedCatalogId;
    }

    public void setSelectedCatalogId(String selectedCatalogId) {
        this.selectedCatalogId = selectedCatalogId;
    }

    public HashMap<String, String> getBeaconList() {
        return beaconList;
    }

    public void setBeaconList(HashMap<String, String> beaconList) {
        this.beaconList = beaconList;
    }

    public List<Store> getStores() {
        return stores;
    }

    public void setStores(List<Store> stores) {
        this.stores = stores;
    }

    public boolean isLoadMessageFragmentAfterSignIn() {
        return loadMessageFragmentAfterSignIn;
    }

    public void setLoadMessageFragmentAfterSignIn(boolean loadMessageFragmentAfterSignIn) {
        this.loadMessageFragmentAfterSignIn = loadMessageFragmentAfterSignIn;
    }

    public boolean isComingFromStoreDetail() {
        return isComingFromStoreDetail;
    }

    public void setComingFromStoreDetail(boolean isComingFromStoreDetail) {
        this.isComingFromStoreDetail = isComingFromStoreDetail;
    }

    public int getAsapPickUpDuration() {
        return asapPickUpDuration;
    }

    public void setAsapPickUpDuration(int asapPickUpDuration) {
        this.asapPickUpDuration = asapPickUpDuration;
    }

    public int getAsapDeliveryDuration() {
        return asapDeliveryDuration;
    }

    public void setAsapDeliveryDuration(int asapDeliveryDuration) {
        this.asapDeliveryDuration = asapDeliveryDuration;
    }

    public SimpleCacheManager getSimpleCacheManager() {
        if (simpleCacheManager == null) {
            // Created on first use with a TTL of 21600 and at most 10 entries;
            // clearAuthenticationSession empties it at sign-out.
            simpleCacheManager = new SimpleCacheManager(CACHE_TIME_TO_LIVE, CACHE_MAX_LENGTH);
        }
        return simpleCacheManager;
    }

    public List<DistributedMessageResponse> getMessageList() {
        // Replaces null with an empty list on read, so callers can iterate without a null check.
        if (messageList == null) {
            messageList = new ArrayList<>();
        }
        return messageList;
    }

    public void setMessageList(List<DistributedMessageResponse> messageList) {
        // The new ArrayList is overwritten on the next line, so the field ends up holding exactly
        // the list passed in, null included; the getter then swaps a null for an empty list.
        if (this.messageList == null) {
            this.messageList = new ArrayList<>();
        }
        this.messageList = messageList;
    }

    public List<DistributedOfferResponse> getOfferList() {
        if (offerList == null) {
            offerList = new ArrayList<>();
        }

        return offerList;
    }

    public void setOfferList(List<DistributedOfferResponse> offerList) {
        // As in setMessageList, the stored value is the argument itself; a null is turned into an
        // empty list only by the getter.
        if (this.offerList == null) {
            this.offerList = new ArrayList<>();
        }

        this.offerList = offerList;
    }

    public String getDefaultLanguageCode() {
        // Always the brand's first code, whatever the device locale, unlike getLanguageCode.
        String[] defaultLanguageCode = brandProperties.getLanguageCode();
        return defaultLanguageCode[0];
    }

    public boolean isBlurDetailViewBackground() {
        return brandProperties.isEnableDetailViewBlurBackground();
    }

    public boolean isAllowShareOfferOnSocialMedia() {
        return brandProperties.isAllowShareOfferOnSocialMedia();
    }

    public List<DrawerMenuItem> getDrawerMenuItems() {
        return brandProperties.getDrawerMenuItems();
    }

    public CustomActionBarResource getCustomActionBarResource() {
        return brandProperties.getCustomActionBarResource();
    }

    public AppConfigResponse getAppConfigs() {
        // In-memory copy loaded once from CommonUtils.retrieveAppConfig; if that load returns
        // null, it is tried again on the next call.
        if (appConfigResponse == null) {
            appConfigResponse = CommonUtils.retrieveAppConfig(getApplicationContext());
        }
        return appConfigResponse;
    }

    public void setAppConfigs(AppConfigResponse appConfigResponse) {
        // Updates the in-memory copy and also saves it through CommonUtils, so a later load from a
        // fresh process can read it back.
        this.appConfigResponse = appConfigResponse;
        CommonUtils.saveAppConfig(getApplicationContext(), appConfigResponse);
    }
    public LatLng getDeliveryLatLng() {
        return deliveryLatLng;
    }

    public void setDeliveryLatLng(LatLng latLng) {
        this.deliveryLatLng = latLng;
    }

    public String getRequestedDate() {
        return requestedDate;
    }

    public void setRequestedDate(String requestedDate) {
        this.requestedDate = requestedDate;
    }

    public String getRequestedTime() {
        return requestedTime;
    }

    public void setRequestedTime(String requestedTime) {
        this.requestedTime = requestedTime;
    }

    public CatalogResponse[] getAllCatalogs() {
        return allCatalogs;
    }

    public void setAllCatalogs(CatalogResponse[] allCatalogs) {
        this.allCatalogs = allCatalogs;
    }

    public OutOfStockResponse getOutOfStockResponse() {
        return outOfStockResponse;
    }

    public void setOutOfStockResponse(OutOfStockResponse outOfStockResponse) {
        this.outOfStockResponse = outOfStockResponse;
    }

    public List<Item> getRecommendedCatalogItems() {
        return recommendedCatalogItems;
    }

    public void setRecommendedCatalogItems(List<Item> recommendedItems) {
        this.recommendedCatalogItems = recommendedItems;
    }

    public Map<String, String> getRecommendedCatalogNames() {
        return this.recommendedCatalogName;
    }

    public void setRecommendedCatalogNames(Map<String, String> catNames) {
        this.recommendedCatalogName = catNames;
    }

    /*Auth Refresh Block*/

    private final BroadcastReceiver refreshAuthBroadcastReceiver = new BroadcastReceiver() {
        // Fired by the refresh alarm; it only binds AuthenticationService, and the actual refresh
        // starts in authenticationServiceConnection.onServiceConnected.
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent intnt = new Intent(context, AuthenticationService.class);
            bindService(intnt, authenticationServiceConnection, Context.BIND_AUTO_CREATE);
        }
    };

    /**
     * The bound service while connected; the connection sets it to null when it drops.
     */
    private AuthenticationService authenticationService = null;

    private final ServiceConnection authenticationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the SDK LocalBinder; the listener is attached before any
            // request so the result reaches authenticationServiceListener.
            authenticationService = (AuthenticationService) ((LocalBinder) service).getService();
            if (authenticationService != null) {
                authenticationService.setAuthenticationServiceListener(authenticationServiceListener);
                // The refresh token is read from the stored session, so getAuthenticationSession
                // must be non-null when the service connects.
                RefreshAuthenticationRequest request = new RefreshAuthenticationRequest(getAuthenticationSession().getRefreshToken());
                Recaptcha recaptcha = AppConfigs.getRecaptcha();
                // reCAPTCHA is added only when app config marks it active, has a non-empty key id
                // and enables it for login; otherwise the request goes out with a null token.
                if (recaptcha != null && recaptcha.getIsActive() && recaptcha.getKeyId() != null && !recaptcha.getKeyId().isEmpty() && recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isLogin()) {
                    // Captcha setup is asynchronous; the handle is kept on the application so the
                    // listener, startAuthRequest and onTerminate can close it, and a null handle
                    // falls back to a request without a token.
                    CaptchaManager.initCaptcha(IncentivioAplication.this, recaptcha.getKeyId(), recaptchaHandle -> {
                        IncentivioAplication.this.recaptchaHandle = recaptchaHandle;
                        if (IncentivioAplication.this.recaptchaHandle != null) {
                            CaptchaManager.getCaptchaToken(IncentivioAplication.this, IncentivioAplication.this.recaptchaHandle, tokenResponse -> {
                                IncentivioAplication.this.startAuthRequest(request, tokenResponse);
                            });
                        } else {
                            IncentivioAplication.this.startAuthRequest(request, null);
                        }
                    });
                } else {
                    IncentivioAplication.this.startAuthRequest(request, null);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            authenticationService = null;
        }
    };

    private final AuthenticationServiceListener authenticationServiceListener = new AuthenticationServiceListener() {
        @Override
        public void onAuthenticationServiceSuccess(AuthenticationResponse authenticationResponse) {
            // On success the SDK tokens are updated and the next refresh is scheduled before
            // unbinding; an unbind failure is only logged.
            IncentivioAplication.getIncentivioAplicationInstance().processAuthenticationSuccess(authenticationResponse);
            try {
                unbindService(authenticationServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (recaptchaHandle != null) {
                CaptchaManager.closeCaptcha(IncentivioAplication.this, recaptchaHandle);
            }
        }

        @Override
        public void onAuthenticationServiceError(IncentivioException error) {
            // On failure the stored session is left as it was and no new alarm is set; the service
            // is unbound and the captcha closed, as on success.
            try {
                unbindService(authenticationServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (recaptchaHandle != null) {
                CaptchaManager.closeCaptcha(IncentivioAplication.this, recaptchaHandle);
            }
        }
    };

    /**
     * A synchronous IncentivioException gets the same cleanup as the error callback: the service
     * is unbound and the captcha closed.
     */
    private void startAuthRequest(RefreshAuthenticationRequest request, String recaptchaToken) {
        try {
            authenticationService.refreshAuthenticationToken(request, recaptchaToken);
        } catch (IncentivioException e) {
            try {
                unbindService(authenticationServiceConnection);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (recaptchaHandle != null){
                CaptchaManager.closeCaptcha(IncentivioAplication.this, recaptchaHandle);
            }
        }
    }

    public void processAuthenticationSuccess(AuthenticationResponse authenticationResponse) {
        // Order: the SDK access token and account id first, then the cached session, then the next
        // refresh alarm computed from expiresIn.
        SDKContext context = SDKContext.getContextInstance();
        context.setAccessToken(authenticationResponse.getAccessToken());
        context.setAccountID(authenticationResponse.getAccountId());
        setAuthenticationSession(authenticationResponse);
        startRefreshAlarm(authenticationResponse.getExpiresIn());
    }

    private void startRefreshAlarm(int authSessionTimeOut) {
        // Cancels any pending alarm and unregisters the receiver first, so repeated successes
        // never leave two alarms or a receiver registered twice.
        stopRefreshAlarm();
        //Cache the authentication object in the application class and set an alarm to re-authenticate (in the background) a bit before the expiring time
        int realTimeout = (int) (authSessionTimeOut * 0.9);
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        if (alarmPendingIntent == null) {
            // The intent is limited to this package; the PendingIntent is built once with request
            // code 0 and reused, with FLAG_IMMUTABLE from Android M onward.
            Intent intent = new Intent().setAction(BROADCAST_ACTION_REFRESH_AUTH_EXPIRED);
            intent.setPackage(context.getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                alarmPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            }
        }

        // ELAPSED_REALTIME_WAKEUP counts from boot, so wall-clock changes do not move the alarm,
        // and it wakes the device if it is asleep.
        alarmManager.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + (realTimeout * 1000L),
                alarmPendingIntent);
        // From Android 13, a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app, such as the alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(refreshAuthBroadcastReceiver, new IntentFilter(BROADCAST_ACTION_REFRESH_AUTH_EXPIRED), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshAuthBroadcastReceiver, new IntentFilter(BROADCAST_ACTION_REFRESH_AUTH_EXPIRED));
        }
    }

    private void stopRefreshAlarm() {
        if (alarmManager != null && alarmPendingIntent != null) {
            alarmManager.cancel(alarmPendingIntent);
        }
        // unregisterReceiver throws when the receiver is not registered, as on the first schedule
        // or a sign-out with no alarm set, and that exception is swallowed.
        try {
            unregisterReceiver(refreshAuthBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    public void clearAuthenticationSession() {
        // Clears the cached session and the SDK tokens, stops the refresh alarm and empties the
        // cache, so no later alarm refreshes a signed-out user.
        setAuthenticationSession(null);
        SDKContext context = SDKContext.getContextInstance();
        context.clearAuthenticationSession();
        stopRefreshAlarm();
        getSimpleCacheManager().cleanupCache();
    }

    public AuthenticationResponse getAuthenticationSession() {
        return authenticationResponse;
    }

    public void setAuthenticationSession(AuthenticationResponse authenticationResponse) {
        this.authenticationResponse = authenticationResponse;
    }

    /**
     * The auth-error receiver sets this to false when an error arrives with no stored session.
     */
    public boolean isServerAuthSessionCleared() {
        return isServerAuthSessionCleared;
    }

    public void setServerAuthSessionCleared(boolean serverAuthSessionCleared) {
        isServerAuthSessionCleared = serverAuthSessionCleared;
    }

    /*Auth Refresh Block*/

    /*UnAuth Receiver Block*/

    private BroadcastReceiver unAuthReceiver;

    private void setUpUnAuthReceiver() {
        if (unAuthReceiver == null) {
            unAuthReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only the "boradcast_key_auth_error" action is handled; with a stored session
                    // it binds AuthenticationService to refresh, the same path the alarm takes.
                    String action = intent.getAction();
                    if (action.equalsIgnoreCase("boradcast_key_auth_error")) {
                        // Try to re-authenticate
                        if (getAuthenticationSession() != null) {
                            Intent intnt = new Intent(context, AuthenticationService.class);
                            bindService(intnt, authenticationServiceConnection, Context.BIND_AUTO_CREATE);
                        } else {
                            setServerAuthSessionCleared(false);
                        }
                    }
                }
            };
            // Registered once through LocalBroadcastManager, so only broadcasts from inside this
            // process reach it; releaseServices unregisters it.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(unAuthReceiver,
                    new IntentFilter("boradcast_key_auth_error"));
        }
    }

    /*UnAuth Receiver Block*/

}
