/*
 * Home hub: the drawer, the bottom tabs, the home screen with its offers slider, and the calls
 * this screen makes (app config, the user's details, compatibility check, push registration, app review).
 * Screens reached from the drawer and the tabs open in FragmentHostActivity or in this
 * activity's content frame.
 */
package com.ce.android.base.app.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.BottomTabAdapter;
import com.ce.android.base.app.adapters.HomeOffersAdapter;
import com.ce.android.base.app.adapters.MenuDrawerArrayAdapter;
import com.ce.android.base.app.adapters.MessageArrayAdaptor;
import com.ce.android.base.app.fcm.GCMRegistrationIntentService;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.fragment.BlogWebViewFragment;
import com.ce.android.base.app.fragment.ContactUsFragment;
import com.ce.android.base.app.fragment.FeedbackFragment;
import com.ce.android.base.app.fragment.HomeFragment;
import com.ce.android.base.app.fragment.PointScannerFragment;
import com.ce.android.base.app.fragment.PointsFragment;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.fragment.VideoChaptersFragment;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.util.AppConfigLoader;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CompatibilityConfirmationDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.SignOutAsyncTask;
import com.ce.android.base.app.util.SignOutConfirmDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.brand.IBrandProperties.BottomTabItemType;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.Offers.OfferDetailBrief;
import com.ce.sdk.domain.appcompatibility.AppCompatibilityRequest;
import com.ce.sdk.domain.appcompatibility.AppCompatibilityResponse;
import com.ce.sdk.domain.appcontent.AppContentRequest;
import com.ce.sdk.domain.appcontent.AppContentResponse;
import com.ce.sdk.domain.message.MessageDetailBrief;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcompatibility.AppCompatibilityService;
import com.ce.sdk.services.appcompatibility.AppCompatibilityServiceListener;
import com.ce.sdk.services.appcontent.AppContentListener;
import com.ce.sdk.services.appcontent.AppContentService;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the content frame, the drawer, the bottom tabs and the offers slider above the frame. The
 * home fragment carries HOME_TAG, so code elsewhere in this class can tell whether home is what
 * the frame shows. The slider list, the drawer adapter and the tab adapter are all refilled from
 * showAppContent, whichever of onResume, a broadcast or a service connection triggered the load.
 */
public class MainActivity extends RootActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /** Set by OrderConfirmationActivity when an order is done; read once on resume. */
    public static boolean IS_ORDER_COMPLETED = false;
    /** Tab last chosen in the catering store list (StoresTabFragment). */
    public static int CATERING_SELECTED_TAB_ID = 0;

    /**
     * Request code for the authentication screen, which is started for a result only in the
     * home-screen-first login flow.
     */
    private static final int SIGN_IN_REQUEST_CODE = 1;
    /**
     * Fragment tag given only to the home fragment; onBackPressed and showAppContent look it up to
     * learn whether home is showing.
     */
    private static final String HOME_TAG = "Home";

    /**
     * Application singleton, read once when the activity is constructed; it supplies the brand,
     * the session, the cache, the drawer items and service binding.
     */
    private final IncentivioAplication app = IncentivioAplication.getIncentivioAplicationInstance();

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private MenuDrawerArrayAdapter drawerAdapter;
    private RecyclerView bottomTabRecyclerView;
    private BottomTabAdapter bottomTabAdapter;
    private RecyclerView homeOffersRecyclerView;
    private TextView actionBarTitle;
    /**
     * The one list the slider adapter was built on in onCreate; showAppContent clears and refills
     * it in place, so the adapter and its click listener always see the current items without
     * being rebuilt.
     */
    private final List<HomeOffersAdapter.HomeOffersItem> homeOffersItems = new ArrayList<>();
    /**
     * True only after bindService succeeded and before the first unbind, so the success callback,
     * the error path and onDestroy can each call unbind without unbinding twice.
     */
    private boolean isUserManagementServiceBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the views inflated from the
        // layout pick it up.
        setTheme(R.style.AppThemeMaterial);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_hub);
        // The platform action bar is hidden; titles go to the layout's own actionBarTitle view
        // through setActionBarTitle.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        drawerLayout = findViewById(R.id.main_drawer_layout);
        drawerList = findViewById(R.id.main_drawer_list);
        bottomTabRecyclerView = findViewById(R.id.main_bottom_tab_recycler);
        homeOffersRecyclerView = findViewById(R.id.main_home_offers_recycler);
        actionBarTitle = findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
        ImageButton menuButton = findViewById(R.id.main_menu_button);
        menuButton.setImageResource(R.drawable.menu_icon);
        menuButton.setOnClickListener(v -> drawerLayout.openDrawer(Gravity.START));

        homeOffersRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        HomeOffersAdapter homeOffersAdapter = new HomeOffersAdapter(this, homeOffersItems, HomeOffersAdapter.ViewMode.VIEW_HOME);
        // The item is read from homeOffersItems at click time, so a click after a refill opens the
        // item now at that position.
        homeOffersAdapter.setClickListener((view, position) ->
                CommonUtils.homeOffersItemOnItemClick(MainActivity.this, homeOffersItems.get(position)));
        homeOffersRecyclerView.setAdapter(homeOffersAdapter);

        // Drawer entries are identified by their title text, which onDrawerItemSelected matches
        // against localized strings.
        drawerList.setOnItemClickListener((parent, view, position, id) -> {
            drawerLayout.closeDrawers();
            onDrawerItemSelected(drawerAdapter.getItem(position));
        });

        // Placeholder layout; setUpNavigation swaps in a grid when the brand shows bottom tabs.
        bottomTabRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        setUpNavigation();
        // On a fresh start only; after recreation the fragment manager restores whatever fragment
        // the frame held.
        if (savedInstanceState == null) {
            loadHomeFragment(getSupportFragmentManager());
        }

        // The receiver stays registered from here until onDestroy, so broadcasts are handled even
        // while other screens are on top.
        registerReceivers();

        // setUpNavigation is passed as the callback so the drawer and tabs are rebuilt when the
        // loader calls back with the config.
        AppConfigLoader.load(this, this::setUpNavigation);
        loadUserDetails();
        // The holder listener is set before the compatibility service is bound; when the holder
        // reports that service as connected, serviceConnectionsHolderListener starts the check.
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
        app.bindService(Constants.APP_COMPATIBILITY_SERVICE);

        registerForPushNotifications();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume runs after onNewIntent, so storing the new intent here lets
        // handleNotificationExtras read the extras of the notification that just arrived instead
        // of the launch intent.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag is cleared before acting, so the home reload and the review request
        // happen once per completed order and not on every later resume.
        if (IS_ORDER_COMPLETED) {
            IS_ORDER_COMPLETED = false;
            loadHomeFragment(getSupportFragmentManager());
            // Hands a new Play Core ReviewManager to CommonUtils.AppReview, right after an order
            // finishes.
            CommonUtils.AppReview(this, ReviewManagerFactory.create(this));
        }
        // Rebuilt on every resume so the drawer and tabs match a sign-in or sign-out done on other
        // screens; loadAppContent below then pushes unread counts into the new adapters.
        setUpNavigation();
        handleNotificationExtras();
        // Refreshes the slider and the unread counts each time the hub comes back into view; it
        // does nothing when signed out or offline.
        loadAppContent();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        // The compatibility service is bound in every onCreate, so it is unbound unconditionally,
        // while the other two services are unbound only when their own state shows a live
        // connection.
        app.unbindService(Constants.APP_COMPATIBILITY_SERVICE);
        unbindUserManagementService();
        if (ServiceConnectionsHolder.getInstance().isAppContentServiceConnected()) {
            app.unbindService(Constants.APP_CONTENT_SERVICE);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in three steps: close an open drawer, else return any other screen in
        // the frame to home, else default behaviour; for example Blog open, back shows home, and a
        // second back leaves the activity.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else if (getSupportFragmentManager().findFragmentByTag(HOME_TAG) == null) {
            loadHomeFragment(getSupportFragmentManager());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the given fragment in the content frame and the given title in the bar.
     */
    public void replaceFragment(Fragment fragment, String fragmentTag, String title) {
        // No back stack entry is added, because onBackPressed itself brings the frame back to
        // home; commitAllowingStateLoss lets this run from broadcasts and callbacks after state is
        // saved, at the risk the change is not restored later.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, fragmentTag)
                .commitAllowingStateLoss();
        // Only the home screen shows the slider, so any other fragment in the frame hides it.
        homeOffersRecyclerView.setVisibility(View.GONE);
        setActionBarTitle(title);
    }

    public void loadHomeFragment(FragmentManager fragmentManager) {
        // A new HomeFragment is made each time and wired to baseFragmentStatusListener so its
        // location, sign-in and home links come back to this activity.
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, homeFragment, HOME_TAG)
                .commitAllowingStateLoss();
        // The slider reappears only if earlier content filled the list; an empty list keeps it
        // hidden until showAppContent fills it.
        homeOffersRecyclerView.setVisibility(homeOffersItems.isEmpty() ? View.GONE : View.VISIBLE);
        setActionBarTitle(getString(R.string.title_home));
    }

    private void setActionBarTitle(String title) {
        // Brands with camel case enabled get the converted title in both the bar view and the
        // activity title.
        if (app.getBrand().isCamelCaseInActionBarTextEnabled()) {
            title = CommonUtils.convertToCamelCase(title);
        }
        actionBarTitle.setText(title);
        setTitle(title);
    }

    /**
     * Builds the drawer from the brand's items and the bottom tabs from the brand's tab types;
     * both depend on the session and the app config, so this runs again when they change.
     */
    private void setUpNavigation() {
        // The application may return null drawer items, in which case the drawer is built over an
        // empty list.
        List<DrawerMenuItem> drawerMenuItems = app.getDrawerMenuItems();
        // A new adapter replaces the old one on every call; onDrawerAction receives the clicks on
        // the drawer's profile, close and sign-in or sign-out buttons.
        drawerAdapter = new MenuDrawerArrayAdapter(this, new ArrayList<>(),
                drawerMenuItems != null ? drawerMenuItems : new ArrayList<>(), this::onDrawerAction);
        drawerList.setAdapter(drawerAdapter);

        // Tabs appear only when the brand enables them and supplies a non-null list of tab types;
        // otherwise the tab bar is hidden.
        if (app.getBrand().isBottomTabMenuEnabled() && app.getBrand().getBottomTabItemTypes() != null) {
            bottomTabAdapter = new BottomTabAdapter(this, this::onBottomTabSelected);
            // One grid column per tab makes the tabs share the width in a single row, for example
            // five tabs give five columns; Math.max keeps the span at least 1, as
            // GridLayoutManager rejects a span count below 1.
            bottomTabRecyclerView.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(this,
                    Math.max(1, bottomTabAdapter.getItemCount())));
            bottomTabRecyclerView.setAdapter(bottomTabAdapter);
            bottomTabRecyclerView.setVisibility(View.VISIBLE);
        } else {
            bottomTabRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Clicks on the drawer's profile, close and sign in / sign out buttons.
     */
    private void onDrawerAction(String data) {
        // Every action closes the drawer first; "close" needs nothing more.
        drawerLayout.closeDrawers();
        if ("close".equals(data)) {
            return;
        }
        if ("profile".equals(data)) {
            openHost("SettingsFragment");
        } else if (data.equalsIgnoreCase(getString(R.string.navigation_drawer_item_sign_out_text))) {
            SignOutConfirmDialog signOutConfirmDialog = new SignOutConfirmDialog();
            // Sign-out starts only after the user confirms in the dialog; dismissing does nothing.
            signOutConfirmDialog.setSignOutConfirmationListener(new SignOutConfirmDialog.SignOutConfirmationListener() {
                @Override
                public void onSignOutButtonClick() {
                    new SignOutAsyncTask(MainActivity.this).execute();
                }

                @Override
                public void onDismissButtonClick() {
                }
            });
            signOutConfirmDialog.show(getSupportFragmentManager(), "sign_out_confirm_dialog");
        } else if (data.equalsIgnoreCase(getString(R.string.navigation_drawer_item_sign_in_text))) {
            openSignIn();
        }
    }

    /**
     * Checks the title against each localized drawer string in order and acts on the first match;
     * an unmatched title falls through to onDrawerAction, so sign-in and sign-out entries listed
     * in the drawer also work.
     */
    private void onDrawerItemSelected(String title) {
        if (title.equalsIgnoreCase(getString(R.string.navigation_drawer_item_home_text))) {
            loadHomeFragment(getSupportFragmentManager());
        } else if (title.equalsIgnoreCase(getString(R.string.navigation_drawer_item_menu_text))) {
            startActivity(hostIntent("StoresTabFragment").putExtra("coming_from_menu_drawer", true));
        } else if (title.equalsIgnoreCase(getString(R.string.navigation_drawer_item_locations_text))) {
            // Locations is shown inside this activity's frame in LOCATION mode rather than in
            // FragmentHostActivity; the bottom tab and the fragment link for locations reuse this
            // branch.
            Bundle bundle = new Bundle();
            bundle.putSerializable("store_fragment_mode_type", StoresTabFragment.StoresFragmentMode.LOCATION);
            bundle.putBoolean("coming_from_menu_drawer", true);
            StoresTabFragment storesTabFragment = new StoresTabFragment();
            storesTabFragment.setArguments(bundle);
            replaceFragment(storesTabFragment, "Locations", getString(R.string.store_list));
        } else if (title.equalsIgnoreCase(getString(R.string.navigation_drawer_menu_browsing_text))) {
            startActivity(hostIntent("StoresTabFragment").putExtra("is_menu_browse", true)
                    .putExtra("coming_from_menu_drawer", true));
        } else if (title.equalsIgnoreCase(getString(R.string.navigation_drawer_item_catalog_text))) {
            startActivity(new Intent(this, BrandMenuGroupActivity.class).putExtra("title", title));
        } else if (title.equalsIgnoreCase(getString(R.string.navigation_drawer_item_easy_ordering))) {
            // Offers three ways to order: regular and catering open the store list in the host,
            // catering with its flag, and the office program opens EasyCodeActivity.
            com.ce.android.base.app.fragment.EasyOrderingOptionFragment options = new com.ce.android.base.app.fragment.EasyOrderingOptionFragment();
            options.setEasyOrderingOptionListener(new com.ce.android.base.app.fragment.EasyOrderingOptionFragment.EasyOrderingOptionListener() {
                @Override
                public void onRegularOrderClick() {
                    openHost("StoresTabFragment");
                }

                @Override
                public void onCateringOrderClick() {
                    startActivity(hostIntent("StoresTabFragment").putExtra("is_catering", true));
                }

                @Override
                public void onOfficeProgramClick() {
                    startActivity(new Intent(MainActivity.this, EasyCodeActivity.class));
                }
            });
            options.show(getSupportFragmentManager(), "easy_ordering_option");
        } else if (title.equalsIgnoreCase(getString(R.string.navigation_drawer_item_loyalty_points_text))) {
            PointsFragment pointsFragment = new PointsFragment();
            // The points screen gets the same status listener as home so its links can ask this
            // activity to load other screens.
            pointsFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
            replaceFragment(pointsFragment, "Points", title);
        } else if (title.equalsIgnoreCase(getString(R.string.navigation_drawer_item_member_text))) {
            openHost("LoyaltyCardFragment");
        } else if (title.equalsIgnoreCase(getString(R.string.navigation_drawer_item_messages_text))) {
            openHost("MessagesFragment");
        } else if (title.equalsIgnoreCase(getString(R.string.navigation_drawer_item_check_in_text))) {
            openHost("CheckInFragment");
        } else if (title.equalsIgnoreCase(getString(R.string.navigation_drawer_item_scan_products_text))) {
            replaceFragment(new PointScannerFragment(), "PointScannerFragment", getString(R.string.scan_points_page_header));
        } else if (title.equalsIgnoreCase(getString(R.string.navigation_drawer_item_gift_card_text))) {
            startActivity(new Intent(this, GiftCardViewActivity.class));
        } else if (title.equalsIgnoreCase(getString(R.string.navigation_drawer_item_past_orders_text))) {
            openHost("OrdersHistoryFragment");
        } else if (title.equalsIgnoreCase(getString(R.string.navigation_drawer_item_settings_text))) {
            openHost("SettingsFragment");
        } else if (title.equalsIgnoreCase(getString(R.string.navigation_drawer_item_blog_text))) {
            replaceFragment(new BlogWebViewFragment(), "Blog", title);
        } else if (title.equalsIgnoreCase(getString(R.string.navigation_drawer_item_video_chapters_text))) {
            replaceFragment(new VideoChaptersFragment(), "VideoChapters", title);
        } else if (title.equalsIgnoreCase(getString(R.string.navigation_drawer_item_feedback_text))) {
            replaceFragment(new FeedbackFragment(), "Feedback", title);
        } else {
            // Titles matching no drawer entry are treated as drawer button actions.
            onDrawerAction(title);
        }
    }

    /**
     * Maps each tab type to a destination, reusing the drawer's destinations; unlike the drawer
     * paths, these intents carry no coming_from_menu_drawer extra.
     */
    private void onBottomTabSelected(BottomTabItemType itemType) {
        switch (itemType) {
            case ORDER:
                openHost("StoresTabFragment");
                break;
            case LOCATIONS:
                // Goes through onDrawerItemSelected with the localized locations text, so it lands
                // on the same branch and mode as the drawer entry.
                onDrawerItemSelected(getString(R.string.navigation_drawer_item_locations_text));
                break;
            case BROWSE_MENU:
                startActivity(hostIntent("StoresTabFragment").putExtra("is_menu_browse", true));
                break;
            case CATERING:
                startActivity(hostIntent("StoresTabFragment").putExtra("is_catering", true));
                break;
            case LOYALTY:
                openLoyalty();
                break;
            case LOYALTY_CARD:
                openHost("LoyaltyCardFragment");
                break;
            case INBOX:
                openHost("MessagesFragment");
                break;
            case PAST_ORDERS:
                openHost("OrdersHistoryFragment");
                break;
            case ENTER_CODE:
                openHost("CheckInFragment");
                break;
            case GIFT_CARD:
                startActivity(new Intent(this, GiftCardViewActivity.class));
                break;
            case ABOUT_US:
                replaceFragment(new ContactUsFragment(), "ContactUs", getString(R.string.home_bottom_tab_about_us));
                break;
            case FEEDBACK:
                replaceFragment(new FeedbackFragment(), "Feedback", getString(R.string.home_bottom_tab_feedback));
                break;
            case CUSTOM_URL:
                startActivity(new Intent(this, CustomWebViewActivity.class));
                break;
            // MORE and any tab type not listed above open settings.
            case MORE:
            default:
                openHost("SettingsFragment");
                break;
        }
    }

    /**
     * The loyalty screen of the brand's loyalty mode: the host shows the point and punch modes
     * itself; "your impact", the rainforest counter and a custom loyalty image have screens of their own.
     */
    private void openLoyalty() {
        // Checked in order: the two special modes first, then the custom image flag, which only
        // matters for other modes, and otherwise the standard loyalty screen in the host.
        IBrandProperties.LoyaltyMode mode = app.getBrand().getLoyaltyMode();
        if (mode == IBrandProperties.LoyaltyMode.YOUR_IMPACT) {
            openHost("LoyaltyYourImpactFragment");
        } else if (mode == IBrandProperties.LoyaltyMode.RAIN_FOREST) {
            startActivity(new Intent(this, RainForestTrustActivity.class));
        } else if (app.getBrand().isCustomLoyaltyImageViewEnabled()) {
            startActivity(new Intent(this, CustomLoyaltyImageViewActivity.class));
        } else {
            openHost("LoyaltyFragment");
        }
    }

    private Intent hostIntent(String fragmentName) {
        // FragmentHostActivity is told which screen to show by the fragment name in this extra;
        // callers add further flags to the returned intent before starting it.
        return new Intent(this, FragmentHostActivity.class).putExtra("bottom_tab_navigation_fragment", fragmentName);
    }

    private void openHost(String fragmentName) {
        startActivity(hostIntent(fragmentName));
    }

    private void openSignIn() {
        // In the home-screen-first flow sign-in opens AuthenticationActivity for a result in
        // SIGN_IN mode; other login flows open SignInActivity.
        if (app.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST) {
            Intent intent = new Intent(this, AuthenticationActivity.class);
            intent.putExtra(FragmentHostActivity.AUTHENTICATION_KEY, "SIGN_IN");
            startActivityForResult(intent, SIGN_IN_REQUEST_CODE);
        } else {
            startActivity(new Intent(this, SignInActivity.class));
        }
    }

    /**
     * A push or beacon notification opens the inbox (signed in) or asks for sign in first.
     */
    private void handleNotificationExtras() {
        // Called from onResume, so it reads the intent that onNewIntent stored most recently.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        boolean isNotification = bundle.getBoolean("is_push_notification_data")
                || bundle.getBoolean("is_beacon_notification_data");
        if (!isNotification) {
            return;
        }
        // The two flags are cleared on the stored intent so later resumes do not reopen sign-in or
        // the inbox for the same notification; the local bundle, read before the clear, still
        // drives this call.
        getIntent().putExtra("is_push_notification_data", false);
        getIntent().putExtra("is_beacon_notification_data", false);
        // Signed out: the wish to open the inbox is kept on the application, and the
        // open_sign_in_success branch of the receiver opens it once sign-in finishes.
        if (app.getAuthenticationSession() == null) {
            app.setLoadMessageFragmentAfterSignIn(true);
            openSignIn();
        } else if (bundle.getBoolean("is_notification_load_on_message_fragment", true)
                && (bundle.containsKey("MessageID") || bundle.containsKey("OfferID"))) {
            Intent intent = hostIntent("MessagesFragment");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void registerForPushNotifications() {
        // Registration is queued only for a signed-in user who has the push preference on and
        // whose device is not yet marked registered with the server.
        if (app.getAuthenticationSession() != null && CommonUtils.getGCMUserPreference(getApplicationContext())
                && !CommonUtils.getBooleanPreference(getApplicationContext(), "gcmRegisteredWithServer")) {
            // 1000 is the job id JobIntentService requires when work is enqueued for this service
            // class.
            JobIntentService.enqueueWork(getApplicationContext(), GCMRegistrationIntentService.class, 1000,
                    new Intent(getApplicationContext(), GCMRegistrationIntentService.class));
        }
    }

    /**
     * Six actions are listened for; the delete-account one uses the bottom sheet's class name as
     * its action string.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("open_sign_in");
        filter.addAction("open_sign_in_success");
        filter.addAction("messages_offers_update");
        filter.addAction("new_messages_offers");
        filter.addAction("refresh_request");
        filter.addAction("com.ce.android.base.app.fragment.DeleteAccountBottomSheet");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action is ignored.
            if (action == null) {
                return;
            }
            switch (action) {
                case "open_sign_in":
                    openSignIn();
                    break;
                case "open_sign_in_success":
                    // After sign-in the session-dependent parts are redone: navigation, push
                    // registration and inbox content, then the inbox requested by a notification
                    // before sign-in, if any.
                    setUpNavigation();
                    registerForPushNotifications();
                    loadAppContent();
                    if (app.isLoadMessageFragmentAfterSignIn()) {
                        app.setLoadMessageFragmentAfterSignIn(false);
                        openHost("MessagesFragment");
                    }
                    break;
                case "messages_offers_update":
                    loadAppContent();
                    break;
                case "new_messages_offers":
                    // Content sent along with the broadcast is shown directly without a new
                    // request; a missing extra gives null, which showAppContent ignores.
                    showAppContent(intent.getParcelableExtra("extra_key_for_messages_and_offers"));
                    break;
                case "refresh_request":
                    loadHomeFragment(getSupportFragmentManager());
                    loadAppContent();
                    break;
                // Only the delete-account action reaches here, since the filter admits just the
                // six actions handled in this switch.
                default:
                    // The account was deleted: end the session here too.
                    if (app.getAuthenticationSession() != null) {
                        new SignOutAsyncTask(MainActivity.this).execute();
                    } else {
                        // Without a session the stored preferences are cleared synchronously with
                        // commit before the app restarts at StarterActivity and this activity
                        // finishes.
                        getSharedPreferences("myPreference", Context.MODE_PRIVATE).edit().clear().commit();
                        startActivity(new Intent(MainActivity.this, StarterActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Fragments use this to ask for another screen; process results are not used here.
     */
    private final BaseFragment.BaseFragmentStatusListener baseFragmentStatusListener = new BaseFragment.BaseFragmentStatusListener() {
        @Override
        public void requestLoadFragment(BaseFragment.LinkType linkType) {
            if (linkType == BaseFragment.LinkType.LOAD_LOCATION) {
                onDrawerItemSelected(getString(R.string.navigation_drawer_item_locations_text));
            } else if (linkType == BaseFragment.LinkType.SIGN_IN) {
                openSignIn();
            } else if (linkType == BaseFragment.LinkType.LOAD_HOME) {
                loadHomeFragment(getSupportFragmentManager());
            }
        }

        @Override
        public void isProcessSuccessful(BaseFragment.ProcessType processType, boolean isSuccess, boolean restorePurchaseSelected, String userHash) {
        }
    };

    // ---- Inbox content for the home slider and the unread counts ----

    private void loadAppContent() {
        // Needs a session and a network connection; otherwise the slider and counts keep their
        // last values.
        if (app.getAuthenticationSession() == null || !CommonUtils.isConnectionAvailable(this)) {
            return;
        }
        AppContentService appContentService = ServiceConnectionsHolder.getInstance().getAppContentService();
        // Not bound yet: the bind is started and this call ends; when the holder reports
        // APP_CONTENT_SERVICE connected, serviceConnectionsHolderListener calls loadAppContent
        // again and the request goes out then.
        if (appContentService == null) {
            app.bindService(Constants.APP_CONTENT_SERVICE);
            return;
        }
        // Asks for the first page of ten items in the application's language.
        Paging paging = new Paging();
        paging.setCount(10);
        paging.setCurrentPage(1);
        try {
            // This activity's listener is set and the offers listener cleared before each request.
            appContentService.setAppContentListener(appContentListener);
            appContentService.setAppOffersListener(null);
            appContentService.getAppContents(new AppContentRequest(app.getLanguageCode(), paging), false);
        } catch (IncentivioException e) {
            Log.v(TAG, "App content request failed: " + e.getErrorMessage());
        }
    }

    /**
     * Rebuilds the slider from one response: messages first, then offers that are neither redeemed
     * by user or system nor loyalty offers, counting NEW status only among items added; for
     * example 3 messages with 1 NEW and 4 offers with one redeemed, one loyalty and one NEW give 5
     * items and an unread count of 2.
     */
    private void showAppContent(AppContentResponse response) {
        if (response == null) {
            return;
        }
        // The old items are dropped first, so a response with no message or offer lists leaves the
        // slider empty and both counts at 0.
        homeOffersItems.clear();
        int unreadCount = 0;
        if (response.getMessageList() != null && response.getMessageList().getMessages() != null) {
            for (MessageDetailBrief message : response.getMessageList().getMessages()) {
                HomeOffersAdapter.HomeOffersItem item = new HomeOffersAdapter.HomeOffersItem();
                item.distributedItemID = message.getDistributedMessageId();
                item.itemID = message.getMessageId();
                item.itemTitle = message.getTitle();
                item.shortDescription = message.getShortDescription();
                item.longDescription = message.getLongDescription();
                item.itemSmallImage = message.getSmallImage();
                item.itemStatus = message.getStatus();
                item.surveyID = message.getSurveyId();
                // Messages whose type is SURVEY, in any case, become survey items; all other
                // message types become plain messages.
                item.itemType = "SURVEY".equalsIgnoreCase(message.getMessageType())
                        ? MessageArrayAdaptor.AppContentItemType.SURVEY : MessageArrayAdaptor.AppContentItemType.MESSAGE;
                item.itemUpdatedDate = CommonUtils.getDate(message.getDistributedDate());
                homeOffersItems.add(item);
                if ("NEW".equalsIgnoreCase(message.getStatus())) {
                    unreadCount++;
                }
            }
        }
        if (response.getOfferList() != null && response.getOfferList().getOffers() != null) {
            for (OfferDetailBrief offer : response.getOfferList().getOffers()) {
                // Skipped offers are neither shown nor counted as unread.
                if (offer.getStatus().equalsIgnoreCase("USER_REDEEMED") || offer.getStatus().equalsIgnoreCase("SYSTEM_REDEEMED")
                        || offer.isLoyaltyOffer()) {
                    continue;
                }
                HomeOffersAdapter.HomeOffersItem item = new HomeOffersAdapter.HomeOffersItem();
                item.distributedItemID = offer.getDistributedOfferId();
                item.itemID = offer.getOfferId();
                item.offerId = offer.getOfferId();
                item.offerCode = offer.getOfferCode();
                item.codeFormat = offer.getCodeFormat();
                item.itemTitle = offer.getTitle();
                item.shortDescription = offer.getShortDescription();
                item.longDescription = offer.getLongDescription();
                item.itemSmallImage = offer.getSmallImage();
                item.itemMediumImage = offer.getMediumImage();
                item.itemStatus = offer.getStatus();
                item.itemType = MessageArrayAdaptor.AppContentItemType.OFFER;
                item.itemRedemptionDate = CommonUtils.getDate(offer.getRedemptionEndDate());
                item.itemUpdatedDate = CommonUtils.getDate(offer.getDistributedDate());
                item.universalOffer = offer.isUniversalOffer();
                item.redeemType = offer.getRedeemType();
                item.purchaseTypes = offer.getPurchaseTypes();
                item.isLoyaltyOffer = offer.isLoyaltyOffer();
                homeOffersItems.add(item);
                if ("NEW".equalsIgnoreCase(offer.getStatus())) {
                    unreadCount++;
                }
            }
        }
        if (homeOffersRecyclerView.getAdapter() != null) {
            homeOffersRecyclerView.getAdapter().notifyDataSetChanged();
        }
        // Visible only when there is something to show and home is in the frame, since other
        // screens in the frame hide the slider.
        homeOffersRecyclerView.setVisibility(!homeOffersItems.isEmpty()
                && getSupportFragmentManager().findFragmentByTag(HOME_TAG) != null ? View.VISIBLE : View.GONE);
        // Both counts use the same unread total; each adapter is updated only if setUpNavigation
        // has built it, and the tab adapter exists only when tabs are enabled.
        if (drawerAdapter != null) {
            drawerAdapter.setInboxNewCount(unreadCount);
            drawerAdapter.notifyDataSetChanged();
        }
        if (bottomTabAdapter != null) {
            bottomTabAdapter.setInboxCount(unreadCount);
            bottomTabAdapter.notifyDataSetChanged();
        }
    }

    private final AppContentListener appContentListener = new AppContentListener() {
        @Override
        public void onAppContentServiceSuccess(AppContentResponse appContentResponse) {
            showAppContent(appContentResponse);
        }

        @Override
        public void onAppContentServiceError(IncentivioException incentivioException) {
            Log.v(TAG, "App content error: " + incentivioException.getErrorMessage());
        }
    };

    // ---- The signed-in user's details, which other screens read from the cache ----

    private void loadUserDetails() {
        // Binds only for a signed-in user; the result of bindService is kept so unbinding later
        // happens only if binding succeeded.
        if (app.getAuthenticationSession() != null) {
            isUserManagementServiceBound = bindService(new Intent(this, UserManagementService.class), userManagementServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindUserManagementService() {
        if (isUserManagementServiceBound) {
            // The flag is cleared before unbinding, so repeated calls after the first do nothing.
            isUserManagementServiceBound = false;
            unbindService(userManagementServiceConnection);
        }
    }

    private final ServiceConnection userManagementServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is a LocalBinder, so the service object is reached directly in this
            // process.
            UserManagementService userManagementService = (UserManagementService) ((LocalBinder<?>) service).getService();
            userManagementService.setUserManagementListener(userManagementListener);
            try {
                // A single details request per bind; if it cannot be sent the service is unbound
                // at once.
                userManagementService.getUserAccountDetails();
            } catch (IncentivioException e) {
                unbindUserManagementService();
                Log.v(TAG, "User details request failed: " + e.getErrorMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private final UserManagementListener userManagementListener = new UserManagementListener() {
        @Override
        public void onGetUserDetailsSuccess(UserDetailsResponse userDetailsResponse) {
            // The bind exists for this one request, so it is released on success before the
            // response is cached under "user_details_cache".
            unbindUserManagementService();
            app.getSimpleCacheManager().put("user_details_cache", userDetailsResponse);
        }

        @Override
        public void onGetUserDetailsError(IncentivioException exception) {
            // Errors release the bind as well, so the service is not left bound until onDestroy.
            unbindUserManagementService();
            Log.v(TAG, "User details error: " + exception.getErrorMessage());
        }

        @Override
        public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse updateUserDetailsResponse) {
        }

        @Override
        public void onUpdateUserDetailsError(IncentivioException exception) {
        }
    };

    // ---- Compatibility check ----

    private final ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener =
            new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
        @Override
        public void onServiceConnected(int serviceId) {
            // The content service finished binding after loadAppContent started the bind, so the
            // pending content request is sent now.
            if (serviceId == Constants.APP_CONTENT_SERVICE) {
                loadAppContent();
                return;
            }
            // Only the content and compatibility services are handled; other service ids are
            // ignored.
            if (serviceId != Constants.APP_COMPATIBILITY_SERVICE) {
                return;
            }
            AppCompatibilityService service = ServiceConnectionsHolder.getInstance().getAppCompatibilityService();
            if (service == null) {
                return;
            }
            try {
                // The installed versionName is sent with the platform name; a failure here,
                // including the package lookup, is only logged and no dialog appears.
                String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                service.setAppCompatibilityServiceListener(appCompatibilityServiceListener);
                service.checkAppCompatibility(new AppCompatibilityRequest(Constants.PLATFORM_NAME_ANDROID, version));
            } catch (Exception e) {
                Log.v(TAG, "Compatibility check failed: " + e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(int serviceId) {
        }
    };

    private final AppCompatibilityServiceListener appCompatibilityServiceListener = new AppCompatibilityServiceListener() {
        @Override
        public void onAppCompatibilityServiceSuccess(AppCompatibilityResponse response) {
            // A null response or compatibility value shows no dialog.
            String compatibility = response != null ? response.getSdkCompatibility() : null;
            if ("UPGRADE_REQUIRED".equalsIgnoreCase(compatibility) || "UPGRADE_RECOMMENDED".equalsIgnoreCase(compatibility)) {
                CompatibilityConfirmationDialog dialog = new CompatibilityConfirmationDialog();
                Bundle args = new Bundle();
                args.putString(CompatibilityConfirmationDialog.KEY_DIALOG_ARGS_APP_COMPATIBILITY, compatibility);
                args.putString(CompatibilityConfirmationDialog.KEY_DIALOG_ARGS_MESSAGE, response.getMessage());
                dialog.setArguments(args);
                // A required upgrade makes the dialog non-cancelable so back or an outside tap
                // cannot dismiss it; a recommended upgrade can be dismissed.
                dialog.setCancelable(!"UPGRADE_REQUIRED".equalsIgnoreCase(compatibility));
                dialog.show(getSupportFragmentManager(), CompatibilityConfirmationDialog.COMPATIBILITY_DIALOG_TAG);
            }
        }

        @Override
        public void onAppCompatibilityServiceError(IncentivioException incentivioException) {
            // A failed check is only logged; the app stays usable without a dialog.
            Log.v(TAG, "Compatibility check error: " + incentivioException.getErrorMessage());
        }
    };
}
