/*
 * Runs as a sticky background service that watches for the brand's configured Bluetooth beacon
 * regions and reports a check-in to a content service when one is entered. The content service's
 * messages and offers are then shown as notifications. onCreate sets scan timing and packet
 * parsers, then hands regions built from the brand's beacon list to a RegionBootstrap, which calls
 * back didEnterRegion and didExitRegion. On entry the region is mapped to a key and skipped if the
 * application's beacon map already holds it; otherwise the service signs in first when there is no
 * access token but remember-me is set. A check-in stops monitoring and records the key, the
 * content listener restarts monitoring on success or error, and an exit removes the key so the
 * region can fire again.
 */
package com.ce.android.base.app.beacon;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.model.Beacon;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.ActivityBasedContentListener;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.AuthenticationServiceListener;
import com.google.android.gms.recaptcha.RecaptchaHandle;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.altbeacon.beacon.utils.UrlBeaconUrlCompressor;

/**
 * Implements BootstrapNotifier so the beacon library delivers region enter, exit and state
 * callbacks here; onBind returns null, so the service is only started, not bound.
 */
public class BeaconDetectorService extends Service implements BootstrapNotifier {

    private static final String TAG = BeaconDetectorService.class.getSimpleName();

    /**
     * Application instance cached in onCreate; it owns the beacon key map shared across detections
     * and is used to unbind the content service on destroy.
     */
    private IncentivioAplication appContext;

    /**
     * Fetched from ServiceConnectionsHolder once that service reports connected; stays null until
     * then, and checkIn does nothing while it is null.
     */
    private ActivityBasedContentService activityBasedContentService = null;

    /**
     * Filled the same way as the content service, and read by signIn, which does nothing while it
     * is null.
     */
    private AuthenticationService authenticationService = null;

    /**
     * Non-null only while regions are being monitored; startRegionBootstrap replaces it and
     * stopRegionBootstrap disables and clears it.
     */
    private RegionBootstrap regionBootstrap = null;

    /**
     * Set asynchronously by the callback passed in initRecaptcha; while null, sign-in requests are
     * sent with a null captcha token.
     */
    private RecaptchaHandle recaptchaHandle;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "[BeaconDetectorService]Creating the service.");
        appContext = IncentivioAplication.getIncentivioAplicationInstance();

        // Static setting for the whole library: a region is reported as exited only after 30000 ms
        // (30 s) with no sighting, which limits repeated enter and exit callbacks.
        BeaconManager.setRegionExitPeriod(30000L);

        BeaconManager bManager = BeaconManager.getInstanceForApplication(this);
        // Foreground cycle is a 1000 ms scan followed by a 2000 ms pause; the background cycle
        // below is a 1000 ms scan followed by a 3000 ms pause.
        bManager.setForegroundBetweenScanPeriod(2000L);

        bManager.setForegroundScanPeriod(1000L);

        bManager.setBackgroundBetweenScanPeriod(3000L);
        bManager.setBackgroundScanPeriod(1000L);

        // Each layout added to the manager's parser list lets the library recognise one more
        // advertisement format; regions built later only match beacons whose format has a parser
        // here.
        bManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));

        // Enables interpretation of eddystone UID packets.
        bManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19"));

        // Enables interpretation of eddystone TLM packets
        bManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("x,s:0-1=feaa,m:2-2=20,d:3-3,d:4-5,d:6-7,d:8-11,d:12-15"));

        // Tells the library to parse URL frames
        bManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("s:0-1=feaa,m:2-2=10,p:3-3:-41,i:4-20v"));

        // Begins monitoring the brand's regions; if there is no application instance or no brand,
        // an empty list is monitored.
        startRegionBootstrap();

        // In the altbeacon library, constructing the power saver is enough for it to switch
        // between the foreground and background scan periods set above, so the reference does not
        // need to be kept.
        BackgroundPowerSaver backgroundPowerSaver = new BackgroundPowerSaver(this);

        // Runs last and completes asynchronously, so a sign-in that happens before the callback
        // fires goes out without a captcha token.
        initRecaptcha();
    }

    /**
     * Builds the new list before disabling the current bootstrap, so at most one bootstrap is
     * active; called at creation and after every content response.
     */
    private void startRegionBootstrap() {
        List<Region> regionList = getRegionList();
        stopRegionBootstrap();
        regionBootstrap = new RegionBootstrap(this, regionList);
    }

    private void stopRegionBootstrap() {
        if (regionBootstrap != null) {
            regionBootstrap.disable();
            regionBootstrap = null;
        }
    }


    /**
     * Converts each configured beacon to a region by type: RadBeacon and iBeacon use three
     * identifiers, Eddystone UID uses two with a null third, and Eddystone URL uses one identifier
     * made from the compressed URL. Any other type yields no region. An entry whose identifiers
     * fail to parse is logged and skipped, and the remaining entries are still added.
     */
    private List<Region> getRegionList() {
        List<Region> regionList = new ArrayList<>();
        if (IncentivioAplication.getIncentivioAplicationInstance() != null &&
                IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null) {
            List<Beacon> beaconRegions = IncentivioAplication.getIncentivioAplicationInstance().
                    getBrand().getBeaconRegions();
            Region region;
            for (Beacon beacon : beaconRegions) {
                region = null;
                try {

                    if (beacon.getBeaconType() == Beacon.BeaconType.RadBeacon || beacon.getBeaconType() == Beacon.BeaconType.iBeacon) {
                        region = new Region(beacon.getUniqueID(), Identifier.parse(beacon.getBeaconID1()),
                                Identifier.parse(beacon.getBeaconID2()), Identifier.parse(beacon.getBeaconID3()));
                    } else if (beacon.getBeaconType() == Beacon.BeaconType.EddyStoneUID) {//Eddystone UID
                        region = new Region(beacon.getUniqueID(), Identifier.parse(beacon.getBeaconID1()),
                                Identifier.parse(beacon.getBeaconID2()), null);
                    } else if (beacon.getBeaconType() == Beacon.BeaconType.EddyStoneURL) {//Eddystone URL
                        // Replaced on success; if the URL is malformed the region stays null and
                        // this entry is dropped by the null check below.
                        byte[] urlBytes = new byte[0];
                        try {
                            urlBytes = UrlBeaconUrlCompressor.compress(beacon.getBeaconID1());
                            region = new Region(beacon.getUniqueID(), Identifier.fromBytes(urlBytes, 0, urlBytes.length, false),
                                    null, null);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    Log.d(TAG, "[Exception:getRegionList()]Exception Occurred:" + e.getMessage());
                    e.printStackTrace();
                }
                // Null here means an unsupported type or a failed conversion, so nothing is added
                // for that beacon.
                if (region != null) {
                    regionList.add(region);
                }
            }
        }
        return regionList;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent itself
     * carries nothing this service reads.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "[BeaconDetectorService]Starting the service.");
        return Service.START_STICKY;
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "[BeaconDetectorService]Destroying the service.");
        // Monitoring is disabled first so no region callback arrives while the service is being
        // torn down.
        stopRegionBootstrap();
        appContext.unbindService(Constants.ACTIVITY_BASED_CONTENT_SERVICE);
        if (recaptchaHandle != null) {
            CaptchaManager.closeCaptcha(this, recaptchaHandle);
        }
        super.onDestroy();
    }

    /**
     * The application's beacon map acts as a guard against repeats: for example, entering region K
     * checks in and stores K, a second entry is skipped, and after didExitRegion removes K the
     * next entry checks in again.
     */
    @Override
    public void didEnterRegion(Region region) {
        Log.d(TAG, "Did Enter the Region: " + region.toString());
        HashMap<String, String> beaconList = appContext.getBeaconList();
        String key = convertBeaconRegionToString(region);
        if (!beaconList.containsKey(key)) {
            processBeaconDetection(key);
        } else {
            Log.d(TAG, "Did Enter the Region: BUT do not need to process ");
        }
    }

    @Override
    public void didExitRegion(Region region) {
        Log.d(TAG, "Did Exit the Region: " + region.toString());
        // The key is computed the same way as on entry, so the exit removes exactly the entry
        // stored by checkIn.
        clearBeacon(convertBeaconRegionToString(region));
    }

    /**
     * Reads the map, removes the key and writes it back through the setter, so the application
     * keeps the updated map; removing a missing key changes nothing.
     */
    private void clearBeacon(String key) {
        HashMap<String, String> beaconList = appContext.getBeaconList();
        beaconList.remove(key);
        appContext.setBeaconList(beaconList);
    }

    /**
     * Only logs; inside/outside state changes trigger no check-in here, only didEnterRegion does.
     */
    @Override
    public void didDetermineStateForRegion(int state, Region region) {

        Log.d(TAG, "Did Determine State For the Region::State:: " + state + " ::Region:: " + region.toString());
    }

    /**
     * Returns the UUID of the first configured beacon that matches the region. Eddystone URL
     * entries are compared by their compressed identifier; all others are compared as strings,
     * with three-identifier regions needing all three to match and two-identifier regions needing
     * the configured third ID to be null. With no match it falls back to joined identifiers, for
     * example a region A, B, null gives "A:B".
     */
    private String convertBeaconRegionToString(Region region) {
        List<Beacon> beaconRegions = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBeaconRegions();
        for (Beacon beacon : beaconRegions) {
            //Eddystone beacon types need to compare differently
            if (beacon.getBeaconType() == Beacon.BeaconType.EddyStoneURL) {
                try {
                    byte[] urlBytes = UrlBeaconUrlCompressor.compress(beacon.getBeaconID1());
                    Identifier urlIdentifier = Identifier.fromBytes(urlBytes, 0, urlBytes.length, false);
                    if (region.getId1().equals(urlIdentifier)) {
                        return beacon.getBeaconUUID();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            } else {
                if (region.getId3() != null) {
                    if (beacon.getBeaconID1().equals(region.getId1().toString()) &&
                            beacon.getBeaconID2().equals(region.getId2().toString()) &&
                            beacon.getBeaconID3().equals(region.getId3().toString())) {
                        return beacon.getBeaconUUID();
                    }
                } else {
                    if (beacon.getBeaconID1().equals(region.getId1().toString()) &&
                            beacon.getBeaconID2().equals(region.getId2().toString()) &&
                            beacon.getBeaconID3() == null) {
                        return beacon.getBeaconUUID();
                    }
                }
            }
        }
        if (region.getId3() == null) {
            return region.getId1().toString() + ":" + region.getId2().toString();
        }
        return region.getId1().toString() + ":" + region.getId2().toString() + ":" + region.getId3().toString();
    }

    /**
     * Three cases: no token but remember-me set signs in and then checks in from the success
     * callback; an existing token checks in directly; otherwise nothing happens and the key is not
     * recorded, so a later entry retries.
     */
    private void processBeaconDetection(final String region) {
        if (SDKContext.getContextInstance().getAccessToken() == null && isUserCredentialsAvailable()) {
            //If user credential is available call login first.
            AuthenticationServiceListener authenticationServiceListener =
                    new AuthenticationServiceListener() {
                        @Override
                        public void onAuthenticationServiceSuccess(AuthenticationResponse authenticationResponse) {
                            Log.d(TAG, "[" + TAG + "::AuthenticationServiceListener] Success: " + authenticationResponse);
                            // The authentication result is handed to the application before the
                            // check-in, so the check-in runs after the application has processed
                            // the new login.
                            IncentivioAplication.getIncentivioAplicationInstance().processAuthenticationSuccess(authenticationResponse);
                            sendActivityBasedRequest(region);
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
                                FacebookEventManager.getInstance().logCompleteRegistrationEvent(BeaconDetectorService.this, "Signin");
                            }
                        }

                        @Override
                        public void onAuthenticationServiceError(IncentivioException e) {
                            Log.d(TAG, "[" + TAG + "::AuthenticationServiceListener] Error Occurred: " + e.toString());
                        }
                    };
            requestLogin(authenticationServiceListener);
        } else if (SDKContext.getContextInstance().getAccessToken() != null) {
            sendActivityBasedRequest(region);
        } else {
            Log.v(TAG, "No Authentication data to proceed.");
        }
    }

    /**
     * Uses the authentication service at once if it is already connected; otherwise it binds it
     * and registers a holder listener that attaches the given listener and signs in when that
     * service connects.
     */
    private void requestLogin(final AuthenticationServiceListener authenticationServiceListener) {
        if (ServiceConnectionsHolder.getInstance().isAuthenticationServiceConnected()) {
            authenticationService = ServiceConnectionsHolder.getInstance().getAuthenticationService();
            if (authenticationService != null) {
                authenticationService.setAuthenticationServiceListener(authenticationServiceListener);
                signIn();
            }
        } else {
            ServiceConnectionsHolder.getInstance().bindService(appContext, Constants.AUTHENTICATION_SERVICE);
            ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(
                    new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
                        @Override
                        public void onServiceConnected(int serviceIdentifier) {
                            if (serviceIdentifier == Constants.AUTHENTICATION_SERVICE) {
                                authenticationService = ServiceConnectionsHolder.getInstance().getAuthenticationService();
                                if (authenticationService != null) {
                                    authenticationService.setAuthenticationServiceListener(authenticationServiceListener);
                                    signIn();
                                }
                            }
                        }

                        @Override
                        public void onServiceDisconnected(int serviceIdentifier) {
                            if (serviceIdentifier == Constants.ACTIVITY_BASED_CONTENT_SERVICE) {
                                Log.v(TAG, "Activity based content Service Disconnected.");
                            }
                            if (serviceIdentifier == Constants.AUTHENTICATION_SERVICE) {
                                Log.v(TAG, "Authentication Service Disconnected.");
                            }
                        }
                    });
            Log.d(TAG, "Service Unavailable. Binding authentication service.");
        }

    }

    /**
     * Reads the saved username and decrypted password and sends a token request only when both are
     * non-empty; with a captcha handle the request is sent from the token callback, otherwise it
     * is sent with a null token. Without a network connection it only shows a toast.
     */
    private void signIn() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (authenticationService != null) {
                SharedPreferences prefs = getSharedPreferences("myPreference", MODE_PRIVATE);
                String username = prefs.getString("username", "");
                String password = CommonUtils.decryptSavedPassword(prefs.getString("password", ""));
                if (!username.equalsIgnoreCase("") && !password.equalsIgnoreCase("")) {
                    AuthenticationRequest authenticationRequest = new AuthenticationRequest(username, password);

                    // Attach a captcha token when reCAPTCHA has been initialised
                    if (recaptchaHandle != null) {
                        CaptchaManager.getCaptchaToken(this, recaptchaHandle, responseToken -> {
                            try {
                                authenticationService.requestAuthenticationToken(authenticationRequest, responseToken);
                            } catch (IncentivioException e) {
                                e.printStackTrace();
                            }
                        });
                    } else {
                        try {
                            authenticationService.requestAuthenticationToken(authenticationRequest, null);
                        } catch (IncentivioException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            //Toast no internet connection
            Toast.makeText(this, getString(R.string.no_internet_connection_available_text), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mirrors requestLogin for the content service. If the service connects but the holder returns
     * null, the region key is cleared so a later entry can try again.
     */
    private void sendActivityBasedRequest(final String region) {
        if (ServiceConnectionsHolder.getInstance().isActivityBasedContentServiceConnected()) {
            activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();
            if (activityBasedContentService != null) {
                activityBasedContentService.setActivityBasedContentListener(activityBasedContentListener);
                checkIn(region);
            }
        } else {
            ServiceConnectionsHolder.getInstance().bindService(appContext, Constants.ACTIVITY_BASED_CONTENT_SERVICE);
            ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(
                    new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
                        @Override
                        public void onServiceConnected(int serviceIdentifier) {
                            if (serviceIdentifier == Constants.ACTIVITY_BASED_CONTENT_SERVICE) {
                                activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();
                                if (activityBasedContentService != null) {
                                    activityBasedContentService.setActivityBasedContentListener(activityBasedContentListener);
                                    checkIn(region);
                                } else {
                                    clearBeacon(region);
                                }
                            }
                        }

                        @Override
                        public void onServiceDisconnected(int serviceIdentifier) {
                            if (serviceIdentifier == Constants.ACTIVITY_BASED_CONTENT_SERVICE) {
                                Log.v(TAG, "Activity based content Service Disconnected.");
                            }
                            if (serviceIdentifier == Constants.AUTHENTICATION_SERVICE) {
                                Log.v(TAG, "Authentication Service Disconnected.");
                            }
                        }
                    });
            Log.d(TAG, "Service Unavailable. Binding activity based content service.");
        }
    }

    /**
     * Both outcomes restart monitoring, which checkIn stopped after sending the request, so
     * detection resumes whatever the response.
     */
    private ActivityBasedContentListener activityBasedContentListener =
            new ActivityBasedContentListener() {
                @Override
                public void onActivityBasedContentServiceSuccess(ActivityBasedContentResponse activityBasedContentResponse) {
                    Log.d(TAG, "[" + TAG + "::ActivityBasedContentListener] Success: " + activityBasedContentResponse);
                    processActivityBasedResponse(activityBasedContentResponse);
                    startRegionBootstrap();
                }

                @Override
                public void onActivityBasedContentServiceError(IncentivioException e) {
                    Log.d(TAG, "[" + TAG + "::ActivityBasedContentListener] Error Occurred: " + e.toString());
                    startRegionBootstrap();
                }
            };

    /**
     * Builds a request whose region map has the single entry "check-in" mapped to this key, for
     * example {"check-in": ["K"]}, together with the language, the current time and a location.
     * The last known location is used, or the application's default location when none is known.
     * Only after the request call returns does it stop monitoring and record the key; if the call
     * throws, neither happens and the region can fire again.
     */
    private void checkIn(String region) {
        if (CommonUtils.isConnectionAvailable(this)) {
            try {
                if (activityBasedContentService != null) {

                    ArrayList<String> regionList = new ArrayList<>();
                    regionList.add(region);
                    HashMap<String, ArrayList<String>> regionHash = new HashMap<>();
                    regionHash.put("check-in", regionList);

                    Location lastKnownLocation = LocationUtil.getInstance().getLastKnownLocation();
                    if (lastKnownLocation == null) {
                        lastKnownLocation = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
                    }
                    ActivityBasedContentRequest activityBasedContentRequest =
                            new ActivityBasedContentRequest(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(),
                                    String.valueOf(lastKnownLocation.getLatitude()),
                                    String.valueOf(lastKnownLocation.getLongitude()), CommonUtils.getCurrentDateTime(),
                                    regionHash);

                    activityBasedContentService.getActivityBasedContents(activityBasedContentRequest);
                    stopRegionBootstrap();
                    HashMap<String, String> beaconList = appContext.getBeaconList();
                    beaconList.put(region, region);
                    appContext.setBeaconList(beaconList);
                }
            } catch (IncentivioException e) {
                e.printStackTrace();
            }
        } else {
            //Toast no internet connection
            Toast.makeText(this, getString(R.string.no_internet_connection_available_text), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts one notification per message and one per offer, each bundle carrying its ID and a
     * beacon flag; a null response or null or empty lists produce nothing.
     */
    private void processActivityBasedResponse(ActivityBasedContentResponse activityBasedContentResponse) {
        if (activityBasedContentResponse != null) {
            if (activityBasedContentResponse.getMessageList() != null &&
                    activityBasedContentResponse.getMessageList().getMessages() != null &&
                    activityBasedContentResponse.getMessageList().getMessages().size() > 0) {
                for (DistributedMessageResponse messageResponse : activityBasedContentResponse.getMessageList().getMessages()) {
                    Bundle notificationBundle = new Bundle();
                    notificationBundle.putString("MessageID", messageResponse.getMessageId());
                    notificationBundle.putBoolean("is_beacon_notification_data", true);
                    CommonUtils.generateNotification(this, messageResponse.getTitle(), notificationBundle);
                }
            }
            if (activityBasedContentResponse.getOfferList() != null &&
                    activityBasedContentResponse.getOfferList().getOffers() != null &&
                    activityBasedContentResponse.getOfferList().getOffers().size() > 0) {
                for (DistributedOfferResponse offerResponse : activityBasedContentResponse.getOfferList().getOffers()) {
                    Bundle notificationBundle = new Bundle();
                    notificationBundle.putString("OfferID", offerResponse.getOfferId());
                    notificationBundle.putBoolean("is_beacon_notification_data", true);
                    CommonUtils.generateNotification(this, offerResponse.getTitle(), notificationBundle);
                }
            }
        }
    }

    /**
     * Reports only the remember-me flag; whether a username and password are actually stored is
     * checked later in signIn.
     */
    public boolean isUserCredentialsAvailable() {
        SharedPreferences prefs = getSharedPreferences("myPreference", MODE_PRIVATE);
        return prefs.getBoolean("remember_me", false);
    }

    /**
     * Initialises captcha only when the configuration is active, has a non-empty key ID and is
     * enabled for login; the handle is stored when the callback fires.
     */
    private void initRecaptcha() {
        Recaptcha recaptcha = AppConfigs.getRecaptcha();

        // Avoid calling captcha initialization if there is no captcha configuration
        if (recaptcha != null && recaptcha.getIsActive() && recaptcha.getKeyId() != null && !recaptcha.getKeyId().isEmpty()
                && recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isLogin()
        ) {
            CaptchaManager.initCaptcha(this, recaptcha.getKeyId(), recaptchaHandle -> this.recaptchaHandle = recaptchaHandle);
        }
    }

}
