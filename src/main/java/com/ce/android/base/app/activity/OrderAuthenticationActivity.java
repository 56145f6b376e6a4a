/*
 * Runs the order authentication flow as one screen whose container swaps between the sign-in,
 * sign-up, guest-or-sign-up, guest details, password reset and more-information fragments.
 * onCreate picks the first fragment from the start Intent's extras. After that, the fragments
 * drive navigation through two status listeners, which call back into the open methods. Two fields
 * shared across these callbacks, isAuthenticated and isComingFromSignUp, decide how the flow ends.
 * Every exit goes through setResult and finish: sendSuccessResponse returns RESULT_OK and
 * onBackPressed returns RESULT_CANCELED, and both carry isAuthenticated under
 * EXTRA_ORDER_AUTHENTICATION_STATUS.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fcm.GCMRegistrationIntentService;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.fragment.GuestDetailsFragment;
import com.ce.android.base.app.fragment.GuestOrSignUpFragment;
import com.ce.android.base.app.fragment.OrderAuthenticationMoreFragment;
import com.ce.android.base.app.fragment.RequestPasswordResetFragment;
import com.ce.android.base.app.fragment.SignInFragment;
import com.ce.android.base.app.fragment.SignUpFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;

/**
 * Hosts the Sign In, Sign Up, guest, password reset and more information fragments
 * of the order authentication flow.
 */
public class OrderAuthenticationActivity extends AppCompatActivity {

    /**
     * Result extra key that holds isAuthenticated on both the OK and the cancel result. When it
     * comes in as a start extra set to true, onCreate skips straight to the more-information
     * fragment.
     */
    public static final String EXTRA_ORDER_AUTHENTICATION_STATUS = "extra_order_authentication_status";

    // Extra for the Activity to get information about how to redirect the user based on the
    // incoming start Intent's extra.
    public static final String EXTRA_REDIRECT_TYPE = "extra_order_redirect_type";

    //Those Extra will have the value for sign in type redirect.
    public static final int EXTRA__VALUE_SIGN_IN = 1;
    //Those Extra will have the value for sign up type redirect.
    public static final int EXTRA__VALUE_SIGN_UP = 2;

    // isComingFromSignUp is set to true if the app comes back to this screen from sign up screen.
    private boolean isComingFromSignUp = false;

    // isAuthenticated is true when the user ends the flow successfully with functional
    // authentication (Sign In, Sign Up).
    private boolean isAuthenticated = false;

    // ActionBar title.
    private TextView activityTitle;

    // How to redirect the user, read from the incoming start Intent's extra.
    private int redirectType = 0;

    /*
    * Interface for {@link com.ce.android.base.app.fragment.OrderAuthenticationMoreFragment}
    * Once the More Information page is displayed , this watches for when the user clicks on Done button.
    */
    private OrderAuthenticationMoreFragment.OrderAuthenticationMoreInfoListener orderAuthenticationMoreInfoListener =
            new OrderAuthenticationMoreFragment.OrderAuthenticationMoreInfoListener() {
                @Override
                public void onDoneButtonClicked() {
                    // Done on the more-information page ends the flow as OK, with isAuthenticated
                    // left as the earlier sign-in set it.
                    sendSuccessResponse();
                }
            };

    /**
     * Listener given to GuestDetailsFragment. Guest checkout ends the flow as OK without setting
     * isAuthenticated, so the caller gets false in the status extra unless a sign-in happened
     * earlier.
     */
    private GuestDetailsFragment.GuestContinueListener guestContinueListener =
            new GuestDetailsFragment.GuestContinueListener() {
                @Override
                public void onContinueButtonClicked() {
                    // The guest registration event is logged only when the brand enables Facebook
                    // event logging.
                    if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
                        FacebookEventManager.getInstance().logCompleteRegistrationEvent(OrderAuthenticationActivity.this, "Guest User");
                    }
                    sendSuccessResponse();
                }
            };

    /*
     * Interface to respond to Sign In and Sign Up callbacks
     */
    private BaseFragment.BaseFragmentStatusListener baseFragmentStatusListener =
            new BaseFragment.BaseFragmentStatusListener() {
                @Override
                public void isProcessSuccessful(BaseFragment.ProcessType type, boolean isSuccessful,
                                                boolean isSignUpProcess, String userInfo) {
                    switch (type) {
                        case SIGN_IN:
                            // A successful sign-in marks the flow authenticated before any exit,
                            // so sendSuccessResponse reports true. A failed sign-in changes
                            // nothing here.
                            if (isSuccessful) {
                                isAuthenticated = true;
                                Intent intent = new Intent()
                                        .setAction("open_sign_in_success");
                                // Sends the open_sign_in_success action in-process through
                                // LocalBroadcastManager, so receivers registered for that action
                                // are told about the sign-in.
                                LocalBroadcastManager.getInstance(OrderAuthenticationActivity.this).sendBroadcast(intent);
                                if (isComingFromSignUp) {
                                    // User has authenticated from Sign Up, so leave the flow.
                                    sendSuccessResponse();
                                } else {
                                    // Example: redirectType 1 or 2 means the caller asked for sign
                                    // in or sign up directly, so the flow finishes at once. The
                                    // default 0 goes on to the more-information page.
                                    if (redirectType == EXTRA__VALUE_SIGN_IN  || redirectType == EXTRA__VALUE_SIGN_UP) {
                                        sendSuccessResponse();
                                    } else {
                                        // Send the user to the next flow.
                                        openMoreInformationFragment();
                                    }
                                }
                                // register with gcm as soon as user signs in
                                boolean isGCMUser = CommonUtils.getGCMUserPreference(getApplicationContext());
                                // Push registration is queued only when the user opted in and the
                                // gcmRegisteredWithServer flag is not yet set. This runs even
                                // after finish() above, because finish only schedules the
                                // activity's end, and it uses the application context. 1000 is the
                                // job ID that JobIntentService groups this work under.
                                boolean isGCMRegisteredWithServer = CommonUtils.getBooleanPreference(getApplicationContext(), "gcmRegisteredWithServer");
                                if (isGCMUser && !isGCMRegisteredWithServer) {
                                    Intent gcmIntent = new Intent(getApplicationContext(), GCMRegistrationIntentService.class);
                                    JobIntentService.enqueueWork(getApplicationContext(), GCMRegistrationIntentService.class, 1000, gcmIntent);
                                }
                            }
                            break;
                        case SIGN_UP:
                            if (isSuccessful) {
                                // A successful sign-up does not end the flow. It sets the flag and
                                // then opens sign-in with isSignUpProcess; the later successful
                                // sign-in sees the flag and finishes as OK, skipping the
                                // more-information page.
                                isComingFromSignUp = true;
                                openSignInFragment(isSignUpProcess);
                            }
                            break;
                        default:
                    }
                }

                @Override
                public void requestLoadFragment(BaseFragment.LinkType linkType) {
                    // The two forgot-password links differ only in which screen the reset fragment
                    // is told to return to. Other link types, such as GUEST, are ignored by this
                    // listener.
                    switch (linkType) {
                        case SIGN_IN:
                            openSignInFragment(false);
                            break;

                        case SIGN_UP:
                            openSignUpFragment();
                            break;

                        case SIGN_UP_SCR_LINK_FORGOT_PWD:
                            openResetPasswordFragment(true);
                            break;

                        case SIGN_IN_SCR_LINK_FORGOT_PWD:
                            openResetPasswordFragment(false);
                            break;
                    }
                }
            };

    /**
     * Success exit: returns RESULT_OK with the current isAuthenticated. It is reached from a
     * sign-in success, from Done on more information and from guest continue.
     */
    private void sendSuccessResponse() {
        Intent scheduleIntent = new Intent();
        scheduleIntent.putExtra(EXTRA_ORDER_AUTHENTICATION_STATUS, isAuthenticated);
        setResult(Activity.RESULT_OK, scheduleIntent);
        finish();
    }

    private void openMoreInformationFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag lookup turns repeated calls into no-ops while the page is present, so a second
        // success callback or a restored instance does not add a duplicate.
        Fragment moreInfoFragment = fragmentManager.findFragmentByTag("order_auth_more_info_frg_tag");

        if (moreInfoFragment == null) {
            OrderAuthenticationMoreFragment orderAuthMoreInfoFragment = new OrderAuthenticationMoreFragment();
            orderAuthMoreInfoFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
            orderAuthMoreInfoFragment.setOrderAuthenticationMoreInfoListener(orderAuthenticationMoreInfoListener);

            // commitAllowingStateLoss lets this run from a callback even after the activity state
            // was saved, though the transaction may then be lost on restore. No back stack entry
            // is added.
            fragmentManager.beginTransaction()
                    .replace(R.id.activity_order_authentication_container, orderAuthMoreInfoFragment,
                            "order_auth_more_info_frg_tag")
                    .commitAllowingStateLoss();

            activityTitle.setText(CommonUtils.getFormattedText(getResources()
                    .getString(R.string.order_authentication_more_info_text)));
            // With the brand's camel-case option, all-caps is switched off and the title already
            // set is rewritten through convertToCamelCase. That is why this must follow the
            // setText above; the same step repeats in the other open methods.
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
                activityTitle.setAllCaps(false);
                String titleTxt = CommonUtils.convertToCamelCase(activityTitle.getText().toString());
                activityTitle.setText(titleTxt);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the layout inflates with
        // it.
        setTheme(R.style.AppThemeMaterial);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_authentication);

        // The system action bar is hidden and the layout's own bar, with its back button and title
        // view, is shown instead. Titles are therefore written to activityTitle as well as through
        // setTitle.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        ImageButton backButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The custom back button takes the same cancel path as the system back key.
                onBackPressed();
            }
        });
        //Set Action Bar style
        activityTitle = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(this, activityTitle, TextViewUtils.TextViewTypes.ACTION_BAR);

        // A true status extra means the caller is already authenticated, so only the
        // more-information page is shown and redirectType stays 0.
        if (getIntent().getBooleanExtra(EXTRA_ORDER_AUTHENTICATION_STATUS, false)) {
            // Open More Information fragment now.
            openMoreInformationFragment();
        } else {
            // A missing extra keeps the default 0. Example: 1 opens sign-in; 0 or 2 opens
            // guest-or-sign-up when guest checkout is enabled, and sign-up otherwise; any other
            // value opens no fragment.
            redirectType = getIntent().getIntExtra(EXTRA_REDIRECT_TYPE, redirectType);
            if (redirectType == EXTRA__VALUE_SIGN_IN) {
                openSignInFragment(false);
            } else if (redirectType == 0
                    || redirectType == EXTRA__VALUE_SIGN_UP) {

                if(AppConfigs.isGuestCheckoutEnabled()) {
                    openGuestOrSignUpFragment();
                } else {
                    openSignUpFragment();
                }
            }
        }
    }

    /**
     * Public entry point. Each call builds a new fragment with no tag check, adds it to the back
     * stack and passes isSignUpProcess under the isSignUp argument key. Because onBackPressed is
     * overridden to finish the activity, the back key does not pop these entries.
     */
    public void openSignInFragment(boolean isSignUpProcess) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SignInFragment signInFragment = new SignInFragment();
        signInFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSignUp", isSignUpProcess);
        signInFragment.setArguments(bundle);
        fragmentManager.beginTransaction()
                .replace(R.id.activity_order_authentication_container, signInFragment,
                        "SignInFragment").addToBackStack(null).commitAllowingStateLoss();
        // setTitle sets the activity title, which the hidden action bar does not show. The visible
        // text is the activityTitle view, and the two may use different strings.
        setTitle(getResources().getString(R.string.fragment_sign_in_title_text));
        activityTitle.setText(getResources().getString(R.string.order_authentication_sign_in_text));
    }

    private void openSignUpFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        SignUpFragment signUpFragment = new SignUpFragment();
        signUpFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
        signUpFragment.setFragmentMode(BaseFragment.FragmentMode.ORDER_AUTHENTICATION);
        // Uses commit, unlike the sign-in and more-information transactions, so a call after the
        // state is saved throws IllegalStateException.
        fragmentManager.beginTransaction()
                .replace(R.id.activity_order_authentication_container, signUpFragment,
                        "SignUpFragment").addToBackStack(null).commit();
        setTitle(getResources().getString(R.string.fragment_sign_up_title_text));
        activityTitle.setText(getResources().getString(R.string.order_authentication_sign_up_text));

        // Pre-fills sign-up with the current order's address and apartment, each only when
        // non-null and non-empty; an empty Bundle is still set when neither is present. The
        // arguments can be set after commit because commit only schedules the transaction.
        Bundle args = new Bundle();
        if (OrderManager.getOrderManagerInstance().getFullAddress() != null
                && !OrderManager.getOrderManagerInstance().getFullAddress().equals("")){
            args.putString("extras_sign_up_frg_order_address",
                    OrderManager.getOrderManagerInstance().getFullAddress());
        }
        if(OrderManager.getOrderManagerInstance().getAptSuite() != null
                && !OrderManager.getOrderManagerInstance().getAptSuite().equals("")){
            args.putString("extras_sign_up_frg_order_apt",
                    OrderManager.getOrderManagerInstance().getAptSuite());
        }
        signUpFragment.setArguments(args);
    }

    /**
     * Listener for the guest-or-sign-up chooser only. It ignores process results and handles more
     * link types, including GUEST and a sign-in completed on the chooser page itself.
     */
    BaseFragment.BaseFragmentStatusListener authTypeSelectedListener = new BaseFragment.BaseFragmentStatusListener() {
        @Override
        public void isProcessSuccessful(BaseFragment.ProcessType processType, boolean isSuccessful, boolean isSignUpProcess, String userInfo) {

        }

        @Override
        public void requestLoadFragment(BaseFragment.LinkType linkType) {
            switch (linkType) {
                case SIGN_IN:
                    openSignInFragment(false);
                    break;
                case SIGN_UP:
                    openSignUpFragment();
                    break;
                case SIGN_IN_SCR_LINK_FORGOT_PWD:
                    openResetPasswordFragment(false);
                    break;
                case GUEST:
                    openGuestDetailsFragment();
                    break;
                // A sign-in completed on the chooser page takes the same steps as a successful
                // SIGN_IN in baseFragmentStatusListener, except that isComingFromSignUp is not
                // checked.
                case SIGN_IN_FROM_GUEST_OR_SIGN_UP_PAGE:
                    isAuthenticated = true;
                    Intent intent = new Intent()
                            .setAction("open_sign_in_success");
                    LocalBroadcastManager.getInstance(OrderAuthenticationActivity.this).sendBroadcast(intent);
                    if (redirectType == EXTRA__VALUE_SIGN_IN  || redirectType == EXTRA__VALUE_SIGN_UP) {
                        sendSuccessResponse();
                    } else {
                        // Send the user to the next flow.
                        openMoreInformationFragment();
                    }
                    // register with gcm as soon as user signs in
                    boolean isGCMUser = CommonUtils.getGCMUserPreference(getApplicationContext());
                    // Same push registration gate as in the sign-in callback.
                    boolean isGCMRegisteredWithServer = CommonUtils.getBooleanPreference(getApplicationContext(), "gcmRegisteredWithServer");
                    if (isGCMUser && !isGCMRegisteredWithServer) {
                        Intent gcmIntent = new Intent(getApplicationContext(), GCMRegistrationIntentService.class);
                        JobIntentService.enqueueWork(getApplicationContext(), GCMRegistrationIntentService.class, 1000, gcmIntent);
                    }
                    break;
                default:
            }
        }
    };

    /**
     * Entry screen when guest checkout is enabled. It is not added to the back stack, and the tag
     * check skips rebuilding it when a fragment with that tag already exists.
     */
    private void openGuestOrSignUpFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment guestOrSignUp = fragmentManager.findFragmentByTag("GuestOrSignUpFragment");

        if(guestOrSignUp == null) {
            GuestOrSignUpFragment guestOrSignUpFragment = GuestOrSignUpFragment.newInstance();
            guestOrSignUpFragment.setBaseFragmentStatusListener(authTypeSelectedListener);
            guestOrSignUpFragment.setFragmentMode(BaseFragment.FragmentMode.ORDER_AUTHENTICATION);
            fragmentManager.beginTransaction()
                    .replace(R.id.activity_order_authentication_container, guestOrSignUpFragment,
                            "GuestOrSignUpFragment").commit();

            // Both the activity title and the visible title use the sign-up title string here.
            setTitle(getResources().getString(R.string.fragment_sign_up_title_text));
            activityTitle.setText(getResources().getString(R.string.fragment_sign_up_title_text));
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
                activityTitle.setAllCaps(false);
                String titleTxt = CommonUtils.convertToCamelCase(activityTitle.getText().toString());
                activityTitle.setText(titleTxt);
            }
            // Same address and apartment pre-fill as openSignUpFragment, under the same argument
            // keys.
            Bundle args = new Bundle();
            if (OrderManager.getOrderManagerInstance().getFullAddress() != null
                    && !OrderManager.getOrderManagerInstance().getFullAddress().equals("")){
                args.putString("extras_sign_up_frg_order_address",
                        OrderManager.getOrderManagerInstance().getFullAddress());
            }
            if(OrderManager.getOrderManagerInstance().getAptSuite() != null
                    && !OrderManager.getOrderManagerInstance().getAptSuite().equals("")){
                args.putString("extras_sign_up_frg_order_apt",
                        OrderManager.getOrderManagerInstance().getAptSuite());
            }
            guestOrSignUpFragment.setArguments(args);
        }
    }

    /**
     * Opens the guest details form with guestContinueListener, whose Continue button ends the
     * flow. The tag check prevents a second copy.
     */
    private void openGuestDetailsFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment guestDetailsFragment1 = fragmentManager.findFragmentByTag("GuestDetailsFragment");

        if(guestDetailsFragment1 == null) {
            GuestDetailsFragment guestDetailsFragment = new GuestDetailsFragment();
            guestDetailsFragment.setGuestContinueListener(guestContinueListener);
            guestDetailsFragment.setFragmentMode(BaseFragment.FragmentMode.ORDER_AUTHENTICATION);
            fragmentManager.beginTransaction()
                    .replace(R.id.activity_order_authentication_container, guestDetailsFragment,
                            "GuestDetailsFragment").addToBackStack(null).commit();
            // setTitle always gets the upper-cased string, while the visible title is upper-cased
            // only when isLowerCaseTimePickerEnabled returns false.
            setTitle(CommonUtils.getFormattedText(getString(R.string.guest_checkout).toUpperCase()));

            if (CommonUtils.isLowerCaseTimePickerEnabled()){
                activityTitle.setText(CommonUtils.getFormattedText(getResources().getString(R.string.guest_checkout)));
            } else {
                activityTitle.setText(CommonUtils.getFormattedText(getResources().getString(R.string.guest_checkout).toUpperCase()));
            }
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
                activityTitle.setAllCaps(false);
                String titleTxt = CommonUtils.convertToCamelCase(activityTitle.getText().toString());
                activityTitle.setText(titleTxt);
            }
            Bundle args = new Bundle();
            if (OrderManager.getOrderManagerInstance().getFullAddress() != null
                    && !OrderManager.getOrderManagerInstance().getFullAddress().equals("")){
                args.putString("extras_sign_up_frg_order_address",
                        OrderManager.getOrderManagerInstance().getFullAddress());
            }
            if(OrderManager.getOrderManagerInstance().getAptSuite() != null
                    && !OrderManager.getOrderManagerInstance().getAptSuite().equals("")){
                args.putString("extras_sign_up_frg_order_apt",
                        OrderManager.getOrderManagerInstance().getAptSuite());
            }
            guestDetailsFragment.setArguments(args);
        }
    }

    /**
     * The parameter shadows the field isComingFromSignUp. Only the argument decides the return
     * target, and the field is left unchanged.
     */
    private void openResetPasswordFragment(boolean isComingFromSignUp) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment resetPasswordFragment = fragmentManager.findFragmentByTag("RequestPasswordResetFragment");

        if (resetPasswordFragment == null) {
            RequestPasswordResetFragment requestPasswordResetFragment = new RequestPasswordResetFragment();
            requestPasswordResetFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
            Bundle args = new Bundle();
            // Example: the sign-up screen's forgot-password link passes true, so the fragment gets
            // req_pwd_reset_frg_return_frg_sign_up under the return key. The sign-in link gets the
            // sign-in value.
            if(isComingFromSignUp) {
                args.putString("req_pwd_reset_frg_key_return_frg",
                        "req_pwd_reset_frg_return_frg_sign_up");
            } else {
                args.putString("req_pwd_reset_frg_key_return_frg",
                        "req_pwd_reset_frg_return_frg_sign_in");
            }
            requestPasswordResetFragment.setArguments(args);

            // Replaces the current fragment without a back stack entry, unlike sign-in and
            // sign-up.
            fragmentManager.beginTransaction()
                    .replace(R.id.activity_order_authentication_container, requestPasswordResetFragment,
                            "RequestPasswordResetFragment").commit();
            setTitle(getResources().getString(R.string.fragment_request_password_reset_title_text));
            activityTitle.setText(getResources().getString(R.string.fragment_request_password_reset_title_text));
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
                activityTitle.setAllCaps(false);
                String titleTxt = CommonUtils.convertToCamelCase(activityTitle.getText().toString());
                activityTitle.setText(titleTxt);
            }
        }
    }

    /*
     * Any action bar item is handled as a back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        // Cancels the whole flow rather than stepping back. RESULT_CANCELED still carries
        // isAuthenticated, so the caller sees true if the user signed in and then left the
        // more-information page.
        Intent intentResult = new Intent();
        intentResult.putExtra(EXTRA_ORDER_AUTHENTICATION_STATUS, isAuthenticated);
        setResult(Activity.RESULT_CANCELED, intentResult);
        finish();
    }

    @Override
    public void finish() {
        // Every exit path ends here, so CommonUtils' back transition animation is applied after
        // both OK and cancel results.
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
