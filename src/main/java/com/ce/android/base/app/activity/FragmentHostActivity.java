/*
 * Hosts one content frame into which a single feature screen (check-in, stores, order history,
 * settings, loyalty card, loyalty, impact or messages) is placed, chosen by a string extra read in
 * onCreate. onCreate copies the intent extras into fields, initUI binds the custom title bar and
 * back button, and the private replaceFragment then places the screen and sets both the title
 * TextView and the activity title. onResume re-reads the application's authentication session on
 * every resume. Without a session it routes to sign-in according to the brand login flow; with one
 * it opens Messages or Home for notification launches. Fragments report back through the shared
 * baseFragmentStatusListener, and the overridden navigation methods add screen transition
 * animations.
 */
package com.ce.android.base.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.HomeOffersAdapter;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.fragment.CheckInCodeFragment;
import com.ce.android.base.app.fragment.CustomLoyaltyPunchFragment;
import com.ce.android.base.app.fragment.HomeFragment;
import com.ce.android.base.app.fragment.LoyaltyCardFragment;
import com.ce.android.base.app.fragment.LoyaltyCardPointsFragment;
import com.ce.android.base.app.fragment.LoyaltyFragment;
import com.ce.android.base.app.fragment.LoyaltyPunchFragment;
import com.ce.android.base.app.fragment.LoyaltyYourImpactFragment;
import com.ce.android.base.app.fragment.MessagesFragment;
import com.ce.android.base.app.fragment.OrdersHistoryFragment;
import com.ce.android.base.app.fragment.SettingsFragment;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.interfaces.IGetCount;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.oauth.AuthenticationResponse;

import java.util.List;

/**
 * Screen shell whose visible title lives in a custom TextView from the layout rather than the
 * platform action bar, which initUI hides.
 */
public class FragmentHostActivity extends AppCompatActivity {

    /**
     * Extra key that, when true, puts the messages screen into loyalty-only mode; the same key is
     * also written into the messages fragment's arguments.
     */
    public static final String MESSAGES_FRAGMENT_LOYALTY_OFFER = "messages_fragment_loyalty_offer_key";
    /**
     * Extra key for the serializable offer list handed to the custom loyalty punch fragment.
     */
    public static final String LOYALTY_OFFER_LIST = "loyalty_offer_data_list";
    /**
     * Extra key on the AuthenticationActivity intent that carries the requested mode, here
     * "SIGN_IN".
     */
    public static final String AUTHENTICATION_KEY = "AUTHENTICATION_KEY";

    /**
     * Request code used when onResume launches automatic sign-in for a result.
     */
    public static final int SIGN_IN_REQUEST_CODE = 1;
    /**
     * Bound in initUI, so it stays null when the activity was started without extras.
     */
    private TextView actionBarTitle;
    /**
     * Screen name compared case-insensitively in replaceFragment; null means no screen is placed
     * at creation.
     */
    private String fragmentMode = null;
    /**
     * When true, the messages screen uses the loyalty title and the unread count is never appended
     * to it.
     */
    private boolean shouldOnlyLoadLoyalty = false;
    private boolean isComingFromCheckoutPage = false;
    private boolean isComingFromMenuDrawer = false;
    private boolean isMenuBrowsing = false;
    /**
     * Offers forwarded to CustomLoyaltyPunchFragment; null when the extra is absent.
     */
    private List<HomeOffersAdapter.HomeOffersItem> loyaltyOffersItems = null;
    /**
     * Application singleton captured at construction and used for session, brand and config
     * lookups.
     */
    private IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
    private boolean isCatering = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // initUI runs only when the intent carries extras, so a launch without extras leaves the
        // frame empty and actionBarTitle unbound.
        Bundle bundleData = getIntent().getExtras();
        if (bundleData != null) {
            isMenuBrowsing = bundleData.getBoolean("is_menu_browse");
            fragmentMode = bundleData.getString("bottom_tab_navigation_fragment");
            isComingFromMenuDrawer = bundleData.getBoolean("coming_from_menu_drawer");
            isComingFromCheckoutPage = bundleData.getBoolean("is_coming_from_checkout");
            shouldOnlyLoadLoyalty = bundleData.getBoolean(MESSAGES_FRAGMENT_LOYALTY_OFFER);
            // Unchecked cast of the serializable extra; getSerializable yields null when the key
            // is missing.
            loyaltyOffersItems = (List<HomeOffersAdapter.HomeOffersItem>) bundleData.getSerializable(LOYALTY_OFFER_LIST);
            isCatering = bundleData.getBoolean("is_catering", false);
            initUI();
        }
    }


    @Override
    protected void onResume() {

        super.onResume();

        AuthenticationResponse authenticationSession = incentivioAplication.getAuthenticationSession();

        if (authenticationSession == null) {

            // DEFAULT flow opens sign-in and then leaves this screen through onBackPressed, which
            // at task root also relaunches StarterActivity.
            if (incentivioAplication.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
                Intent intent = new Intent(this, SignInActivity.class);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                startActivity(intent);
                onBackPressed();
            } else if (incentivioAplication.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST) {
                SharedPreferences sharedPreferences = getSharedPreferences("myPreference", Context.MODE_PRIVATE);

                boolean isAutomaticSignValueEnable = sharedPreferences.getBoolean("automatic_sign_in", false);
                if (isAutomaticSignValueEnable) {
                    Intent intent = new Intent(FragmentHostActivity.this, AuthenticationActivity.class);
                    intent.putExtra(AUTHENTICATION_KEY, "SIGN_IN");
                    startActivityForResult(intent, SIGN_IN_REQUEST_CODE);
                }
            }

            // For push or beacon launches without a session, the request to open messages is
            // stored on the application singleton so it can be honoured after sign-in completes
            // elsewhere.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if ((bundle.containsKey("is_push_notification_data") && bundle.getBoolean("is_push_notification_data")) ||
                        (bundle.containsKey("is_beacon_notification_data") && bundle.getBoolean("is_beacon_notification_data"))) {
                    incentivioAplication.setLoadMessageFragmentAfterSignIn(true);
                }
            }

        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {

                if ((bundle.containsKey("is_push_notification_data") && bundle.getBoolean("is_push_notification_data")) ||
                        (bundle.containsKey("is_beacon_notification_data") && bundle.getBoolean("is_beacon_notification_data"))) {
                    // Defaults to opening messages; the intent can set
                    // is_notification_load_on_message_fragment to false to show Home instead.
                    boolean isLoadMessageFragment = true;
                    if (bundle.containsKey("is_notification_load_on_message_fragment")) {
                        isLoadMessageFragment = bundle.getBoolean("is_notification_load_on_message_fragment");
                    }

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    if(isLoadMessageFragment){
                        // Messages opens only when the notification carries a MessageID or
                        // OfferID, and the tag lookup keeps repeated resumes from placing a second
                        // Messages fragment.
                        boolean addMessageFragment = (bundle.containsKey("MessageID") ||
                                bundle.containsKey("OfferID"));
                        if (addMessageFragment && fragmentManager.findFragmentByTag("Messages") == null) {
                            openMessagesFragment(fragmentManager);
                        }
                        // Clears the push flag on this activity's own intent so later resumes skip
                        // the branch; a beacon flag is left set, which leaves the tag check as the
                        // only guard against a repeat.
                        getIntent().putExtra("is_push_notification_data", false);
                    } else {
                        // Home is placed once, guarded by its "Home" tag, and is not added to the
                        // back stack.
                        if ((fragmentManager.findFragmentByTag("Home") == null)) {
                            fragmentManager.beginTransaction().replace(R.id.content_frame, new HomeFragment(), "Home").commit();
                            setTitle(getString(R.string.title_home));
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the messages screen; the title depends on loyalty-only mode, and the fragment's
     * unread-count callback keeps the title current, e.g. count 3 gives the messages title plus "
     * (3)" while count 0 adds no suffix.
     */
    private void openMessagesFragment(FragmentManager fragmentManager) {
        Bundle messageBundle = new Bundle();
        // Asks the fragment to reload its content when it starts.
        messageBundle.putBoolean("refresh_messages_fragment", true);
        if (!shouldOnlyLoadLoyalty) {
            actionBarTitle.setText(CommonUtils.getFormattedText(getString(R.string.fragment_messages_title_text)));
            setTitle(getString(R.string.fragment_messages_title_text));
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
                actionBarTitle.setAllCaps(false);
            }
        } else {
            // Forwards loyalty-only mode to the fragment together with the loyalty title.
            messageBundle.putBoolean(MESSAGES_FRAGMENT_LOYALTY_OFFER, true);
            actionBarTitle.setText(getString(R.string.fragment_messages_loyalty_title_text));
            setTitle(getString(R.string.fragment_messages_loyalty_title_text));
        }

        MessagesFragment fragment = new MessagesFragment(new IGetCount() {
            @Override
            public void getUnreadCount(int count) {
                // Loyalty-only mode keeps its fixed title, so unread counts are ignored.
                if (shouldOnlyLoadLoyalty) {
                    return;
                }
                actionBarTitle.setText("");
                String unreadCount = "";
                if (count != 0) {
                    unreadCount = " (" + count + ")";
                }
                actionBarTitle.setText(CommonUtils.getFormattedText(getString(R.string.fragment_messages_title_text) + unreadCount));
            }
        });
        fragment.setArguments(messageBundle);
        // Shares the host listener so the fragment can request sign-in or a return home.
        fragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
        // Replaced without a back stack entry, so back leaves this activity rather than returning
        // to an earlier screen.
        fragmentManager.beginTransaction().replace(R.id.content_frame,
                fragment, "Messages").commit();
    }

    /**
     * Binds the custom title bar, then places the initial screen only when a mode was supplied.
     */
    private void initUI() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);

        CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
        // Brand-wide upper-case titles are applied here; individual branches later call
        // setAllCaps(false) when camel case is enabled, which overrides this.
        if (CommonUtils.isUpperCaseTitlesEnabled()) {
            actionBarTitle.setAllCaps(true);
        }
        ImageButton uiButtonActionBarBack = (ImageButton) findViewById(R.id.action_bar_back_image_button);

        uiButtonActionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button takes the same path as system back, including the
                // StarterActivity relaunch at task root.
                onBackPressed();
            }
        });

        if (fragmentMode != null) {

            replaceFragment();
        }
    }

    /**
     * Public entry for fragments to navigate inside this host. A card flip is used whenever
     * requested; otherwise a slide plays only for back-stack pushes under the LEFT_TO_RIGHT brand
     * setting, and a non-back-stack replace without flip has no animation.
     */
    public void replaceFragment(Fragment fragment, String fragmentTag, String title, boolean isAddToBackStack, boolean applyCardFlipAnim) {
        if (isAddToBackStack) {
            if (applyCardFlipAnim) {

                // Animators are given as enter, exit, pop-enter and pop-exit, so the reverse flip
                // plays when the entry is popped.
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                                R.animator.card_flip_left_in, R.animator.card_flip_left_out)
                        .replace(R.id.content_frame,
                                fragment,
                                fragmentTag).addToBackStack(fragmentTag)
                        .commit();
            } else {

                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTransitionAnimType().equals(IBrandProperties.ScreenTransitionAnimType.LEFT_TO_RIGHT)) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(
                                    R.animator.slide_right_in, R.animator.slide_right_out,
                                    R.animator.slide_left_in, R.animator.slide_left_out)
                            .replace(R.id.content_frame,
                                    fragment,
                                    fragmentTag).addToBackStack(fragmentTag)
                            .commit();
                } else {

                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame,
                                    fragment,
                                    fragmentTag).addToBackStack(fragmentTag)
                            .commit();

                }
            }

        } else {
            if (applyCardFlipAnim) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                                R.animator.card_flip_left_in, R.animator.card_flip_left_out)
                        .replace(R.id.content_frame,
                                fragment,
                                fragmentTag)
                        .commit();
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame,
                                fragment,
                                fragmentTag)
                        .commit();
            }
        }
        // commit schedules the transaction, so the title changes before the new fragment is
        // attached.
        actionBarTitle.setText(title);
        setTitle(title);
        // Camel-case brands only lose all-caps here; the title text itself is not converted,
        // unlike in setActionBarTitle.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
            actionBarTitle.setAllCaps(false);
        }
    }

    /**
     * Dispatches on fragmentMode case-insensitively; the first matching branch wins, and an
     * unmatched name leaves the frame empty and the title unset.
     */
    private void replaceFragment() {
        if (fragmentMode.equalsIgnoreCase("CheckInFragment")) {
            Bundle bundle = new Bundle();
            // Tells the check-in screen whether it was reached from checkout; this fragment is
            // placed without a tag.
            bundle.putBoolean("is_coming_from_checkout", isComingFromCheckoutPage);
            CheckInCodeFragment checkInCodeFragment = new CheckInCodeFragment();
            checkInCodeFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame,
                            checkInCodeFragment).commit();
            actionBarTitle.setText(getString(R.string.check_in_code_page_header));
            setTitle(getString(R.string.check_in_code_page_header));
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
                actionBarTitle.setAllCaps(false);
            }
        } else if (fragmentMode.equalsIgnoreCase("StoresTabFragment")) {
            Bundle bundle = new Bundle();
            // Brands with menu ordering open the stores screen in MENU mode, all others in
            // LOCATION mode.
            if (incentivioAplication.getBrand().isApplicationHasMenuOrderCapability()) {
                bundle.putSerializable("store_fragment_mode_type", StoresTabFragment.StoresFragmentMode.MENU);
            } else {
                bundle.putSerializable("store_fragment_mode_type", StoresTabFragment.StoresFragmentMode.LOCATION);
            }
            bundle.putBoolean("is_menu_browse", isMenuBrowsing);
            bundle.putBoolean("coming_from_menu_drawer", isComingFromMenuDrawer);
            bundle.putBoolean("is_catering", isCatering);

            StoresTabFragment storeTabFragment = new StoresTabFragment();
            storeTabFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    storeTabFragment, "Locations").commit();
            // Catering title comes from the app config's catering label map, keyed by the current
            // language code, falling back to catering_list when the config, map or entry is
            // missing or empty. For language "en" and map {"en":"Catering"}, the first branch
            // shows "Catering" and the second shows "CATERING".
            if (isCatering) {
                AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                if (appConfigs != null) {
                    // Catering enabled in config plus the brand's home catering button uses the
                    // label as written; any other combination upper-cases it.
                    if (appConfigs.isCatering() && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderCateringButtonEnableOnHOme()) {
                        if (appConfigs.getOrderTypeLabels() != null && appConfigs.getOrderTypeLabels().getCatering() != null && !appConfigs.getOrderTypeLabels().getCatering().isEmpty()) {
                            String catering = appConfigs.getOrderTypeLabels().getCatering().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                            if (catering != null && !catering.isEmpty()) {
                                actionBarTitle.setText(CommonUtils.getFormattedText(catering));
                                setTitle(catering);
                            } else {
                                actionBarTitle.setText(CommonUtils.getFormattedText(getString(R.string.catering_list)));
                                setTitle(getString(R.string.catering_list));
                            }
                        } else {
                            actionBarTitle.setText(CommonUtils.getFormattedText(getString(R.string.catering_list)));
                            setTitle(getString(R.string.catering_list));
                        }
                    } else {
                        if (appConfigs.getOrderTypeLabels() != null && appConfigs.getOrderTypeLabels().getCatering() != null && !appConfigs.getOrderTypeLabels().getCatering().isEmpty()) {
                            String merchant = appConfigs.getOrderTypeLabels().getCatering().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                            if (merchant != null && !merchant.isEmpty()) {
                                actionBarTitle.setText(CommonUtils.getFormattedText(merchant.toUpperCase()));
                                setTitle(merchant.toUpperCase());
                            } else {
                                actionBarTitle.setText(CommonUtils.getFormattedText(getString(R.string.catering_list)));
                                setTitle(getString(R.string.catering_list));
                            }
                        } else {
                            actionBarTitle.setText(CommonUtils.getFormattedText(getString(R.string.catering_list)));
                            setTitle(getString(R.string.catering_list));
                        }
                    }
                } else {
                    actionBarTitle.setText(CommonUtils.getFormattedText(getString(R.string.catering_list)));
                    setTitle(getString(R.string.catering_list));
                }
            } else {
                actionBarTitle.setText(CommonUtils.getFormattedText(getString(R.string.store_list)));
                setTitle(getString(R.string.store_list));
            }
            // Reads the title back from the TextView, so camel-case conversion applies to
            // whichever title was chosen above, including an upper-cased label.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
                actionBarTitle.setAllCaps(false);
                String titleFormatted = CommonUtils.convertToCamelCase(actionBarTitle.getText().toString());
                actionBarTitle.setText(titleFormatted);
            }
        } else if (fragmentMode.equalsIgnoreCase("OrdersHistoryFragment")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    new OrdersHistoryFragment()).commit();
            actionBarTitle.setText(CommonUtils.getFormattedText(getString(R.string.past_orders_title)));
            setTitle(getString(R.string.past_orders_title));
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
                actionBarTitle.setAllCaps(false);
                String titleFormatted = CommonUtils.convertToCamelCase(actionBarTitle.getText().toString());
                actionBarTitle.setText(titleFormatted);
            }
        } else if (fragmentMode.equalsIgnoreCase("SettingsFragment")) {
            // The listener lets the settings screen ask the host to reveal the config button;
            // visibility is decided by checkForConfigOption at the moment of the call.
            SettingsFragment settingsFragment = new SettingsFragment();
            settingsFragment.setListener(new ConfigSettingEnableListener() {
                @Override
                public void enableConfigButton() {
                    boolean configVisible = (checkForConfigOption());
                    if (configVisible) {
                        ImageButton imageButton = findViewById(R.id.config);
                        ((View) imageButton.getParent()).setVisibility(View.VISIBLE);
                        imageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Goes through the overridden startActivity, so the up transition
                                // plays.
                                Intent intent = new Intent(FragmentHostActivity.this, AppEnvActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                }
            });

            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    settingsFragment).commit();
            actionBarTitle.setText(CommonUtils.getFormattedText(getString(R.string.title_activity_settings)));
            setTitle(getString(R.string.title_activity_settings));
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
                actionBarTitle.setAllCaps(false);
            }
        } else if (fragmentMode.equalsIgnoreCase("LoyaltyCardFragment")) {
            // Card mode picks the fragment; modes other than the three listed place nothing, yet
            // the loyalty card title is still set.
            String loyaltyCardTitle = getString(R.string.title_loyalty_card);
            if ((incentivioAplication.getBrand().getMemberCardMode() == IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID) ||
                    (incentivioAplication.getBrand().getMemberCardMode() == IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID_WITHOUT_EDIT)) {
                LoyaltyCardFragment dividendCardFragment = new LoyaltyCardFragment();
                dividendCardFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                        dividendCardFragment, "LoyaltyCard").commit();
            } else if (incentivioAplication.getBrand().getMemberCardMode() ==
                    IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID_POINTS) {
                LoyaltyCardPointsFragment loyaltyCardWithPointsFragment = new LoyaltyCardPointsFragment();
                loyaltyCardWithPointsFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                        loyaltyCardWithPointsFragment, "LoyaltyCardPoints").commit();
            }
            actionBarTitle.setText(loyaltyCardTitle);
            setTitle(loyaltyCardTitle);
        } else if (fragmentMode.equalsIgnoreCase("LoyaltyFragment")) {
            String loyaltyHeader = getString(R.string.title_loyalty);
            // Loyalty mode picks the fragment and the header; both punch modes use the punches
            // header while the point mode keeps the default loyalty header.
            if (incentivioAplication.getBrand().getLoyaltyMode() == IBrandProperties.LoyaltyMode.LOYALTY_MODE_PUNCH) {
                loyaltyHeader = getString(R.string.title_loyalty_punches);
                LoyaltyPunchFragment dividendLoyaltyPunchFragment = new LoyaltyPunchFragment();
                // The info popup is requested with the host's fragment manager before the punch
                // fragment is committed.
                dividendLoyaltyPunchFragment.showLoyaltyInfoPopup(getSupportFragmentManager());
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                        dividendLoyaltyPunchFragment, "Loyalty").commit();
            } else if (incentivioAplication.getBrand().getLoyaltyMode() == IBrandProperties.LoyaltyMode.LOYALTY_MODE_POINT) {
                LoyaltyFragment dividendLoyaltyFragment = new LoyaltyFragment();
                Bundle messageBundle = new Bundle();
                messageBundle.putBoolean("refresh_messages_fragment", true);
                dividendLoyaltyFragment.setArguments(messageBundle);
                dividendLoyaltyFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                        dividendLoyaltyFragment, "Messages").commit();
            } else if (incentivioAplication.getBrand().getLoyaltyMode() == IBrandProperties.LoyaltyMode.CUSTOM_LOYALTY_PUNCH) {
                loyaltyHeader = getString(R.string.title_loyalty_punches);
                CustomLoyaltyPunchFragment customLoyaltyPunchFragment = new CustomLoyaltyPunchFragment();
                // Passes the offer list from the extras, which may be null.
                customLoyaltyPunchFragment.setLoyaltyOfferList(loyaltyOffersItems);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                        customLoyaltyPunchFragment, "Custom_Loyalty").commit();
            }
            actionBarTitle.setText(CommonUtils.getFormattedText(loyaltyHeader));
            setTitle(loyaltyHeader);
        } else if (fragmentMode.equalsIgnoreCase("LoyaltyYourImpactFragment")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    new LoyaltyYourImpactFragment(), "Loyalty").commit();
            // Uses the resource-id overloads of setText and setTitle, so the string is resolved by
            // the views themselves.
            actionBarTitle.setText(R.string.loyalty_your_impact_title);
            setTitle(R.string.loyalty_your_impact_title);
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
                actionBarTitle.setAllCaps(false);
            }
        } else if (fragmentMode.equalsIgnoreCase("StoresTabFragment")) {
            Bundle bundle = new Bundle();

            bundle.putSerializable("store_fragment_mode_type", StoresTabFragment.StoresFragmentMode.MENU);
            bundle.putBoolean("coming_from_menu_drawer", isComingFromMenuDrawer);
            bundle.putBoolean("is_catering", isCatering);

            StoresTabFragment storeTabFragment = new StoresTabFragment();
            storeTabFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    storeTabFragment, "Locations").commit();
            if (isCatering) {
                actionBarTitle.setText(CommonUtils.getFormattedText(getString(R.string.catering_list)));
                setTitle(getString(R.string.catering_list));
            } else {
                actionBarTitle.setText(CommonUtils.getFormattedText(getString(R.string.store_list)));
                setTitle(getString(R.string.store_list));
            }
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
                actionBarTitle.setAllCaps(false);
            }
        } else if (fragmentMode.equalsIgnoreCase("MessagesFragment")) {
            // Reuses the same builder as the notification path, including its loyalty-only
            // handling.
            openMessagesFragment(getSupportFragmentManager());
        }
    }

    /**
     * Shared status listener given to the messages and loyalty fragments; process results are
     * ignored and only SIGN_IN and LOAD_HOME link requests act.
     */
    private BaseFragment.BaseFragmentStatusListener baseFragmentStatusListener = new BaseFragment.BaseFragmentStatusListener() {
        @Override
        public void isProcessSuccessful(BaseFragment.ProcessType type, boolean isSuccessful, boolean isBackgroundProcess, String errorMessage) {

        }

        @Override
        public void requestLoadFragment(BaseFragment.LinkType linkType) {
            switch (linkType) {
                case SIGN_IN:
                    // Sends a local "open_sign_in" broadcast within the app, then returns
                    // RESULT_OK with Authentication=true and finishes; the result reaches a caller
                    // only if this activity was started for a result.
                    Intent intent = new Intent().setAction("open_sign_in");
                    LocalBroadcastManager.getInstance(FragmentHostActivity.this).sendBroadcast(intent);

                    Intent homePageIntent = new Intent();
                    homePageIntent.putExtra("Authentication", true);
                    setResult(RESULT_OK, homePageIntent);
                    finish();
                    break;
                case LOAD_HOME:
                    // LOAD_HOME simply leaves the host through the back path, reaching whatever
                    // lies beneath or StarterActivity at task root.
                    onBackPressed();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onBackPressed() {

        // When this is the only activity in the task, as with a notification launch,
        // StarterActivity is started with CLEAR_TOP before finishing so backing out lands in the
        // app instead of leaving it.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, StarterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.onBackPressed();
        // The back transition is applied after finishing so it overrides the default exit
        // animation.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every activity launched from here, including sign-in and the config screen, gets the up
        // transition.
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(FragmentHostActivity.this);
    }


    /**
     * Public title setter for fragments; it does nothing before initUI has bound the TextView, and
     * it converts the text to camel case when the brand asks for it.
     */
    public void setActionBarTitle(String title) {
        if (actionBarTitle != null) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
                title = CommonUtils.convertToCamelCase(title);
            }
            actionBarTitle.setText(title);
            setTitle(title);
        }
    }

    /**
     * Shows the config option only with an active session and a stored config username containing
     * either of two fixed substrings; the default empty username matches neither and yields false.
     */
    private boolean checkForConfigOption() {
        SharedPreferences sharedPreferences = getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        AuthenticationResponse authenticationSession = incentivioAplication.getAuthenticationSession();
        if (authenticationSession == null) {
            return false;
        }
        String username = sharedPreferences.getString("username_for_config", "");

        if (username.contains("examplecorp") || username.contains("samplesoft")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Callback the settings screen invokes to ask the host to reveal the config button.
     */
    public interface ConfigSettingEnableListener {
        void enableConfigButton();
    }
}
