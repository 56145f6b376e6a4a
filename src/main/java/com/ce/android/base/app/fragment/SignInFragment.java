/*
 * Runs the sign-in screen. It takes an email and password, checks that both are filled in, and
 * sends an authentication request through a bound AuthenticationService, adding a reCAPTCHA token
 * when a handle is ready. On success it saves the credentials in the "myPreference" file. It then
 * either fetches user details through a second bound service or goes straight to the home screen.
 * When the error text is "user not verified", it follows the configured verification type: code
 * types open a verification bottom sheet, and other types reveal a resend link with a 30-second
 * countdown driven by a Handler. The authentication connection callback can start sign-in by
 * itself, because it reads the remember-me and automatic-sign-in flags that saveUserCredentails
 * writes.
 */
package com.ce.android.base.app.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.IntercomManager;
import com.ce.android.base.app.util.SegmentEvents;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.android.base.app.util.Validator;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.AuthenticationServiceListener;
import com.ce.sdk.services.oauth.ResendCodeListener;
import com.ce.sdk.services.oauth.ResendCodeService;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

/**
 * The fragment registers itself as the listener on the authentication and user management
 * services, so results from both arrive in the callbacks below rather than as return values.
 */
public class SignInFragment extends BaseFragment implements View.OnClickListener, AuthenticationServiceListener, UserManagementListener {

    public static final String SIGN_IN_FRG_TAG = "SignInFragment";
    /**
     * Read from the host activity's intent in the DEFAULT login flow and from the fragment
     * arguments in other flows; when true, the screen opens in post-sign-up verification mode.
     */
    public static final String SIGN_IN_FRG_ARG_IS_SIGN_UP = "isSignUp";
    /**
     * Carries the sign-up email so the resend link knows which account to target without the user
     * typing it again.
     */
    public static final String SIGN_UP_EMAIL = "signUpEmail";
    /**
     * Stays null until onServiceConnected runs, and signIn quietly does nothing while it is null.
     */
    private AuthenticationService authenticationService;
    private UserManagementService userManagementService;
    /**
     * Bound lazily on the first resend tap, not when the view is created.
     */
    private ResendCodeService mResendCodeService;

    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText mVerifyCodeEditText;
    private Button signInButton;
    private SharedPreferences sharedPreferences;
    /**
     * Read once in onCreateView; the authentication connection callback reads it again later to
     * decide whether to restore fields and sign in.
     */
    private boolean isRememberMe;

    /**
     * Screen height in pixels, handed on to chat registration after the user details load.
     */
    private int deviceHeight;
    private UserDetailsResponse userData;
    private String appEnv;
    /**
     * Filled in asynchronously by initRecaptcha's callback; if it is still null when the user
     * signs in, the request is sent with a null token.
     */
    private RecaptchaHandle recaptchaHandle;

    private static final String TAG = "SignInFragment";
    private CircularProgressBar resendCodeProgressBar;
    private TextView mResendCodeTextView, resendCodeTimeTextView;
    /**
     * Target of resendCode; set from the sign-up extras or arguments, or from the typed email
     * after a "user not verified" error.
     */
    private String emailForLinkVerificationResend;
    private ConstraintLayout resendEmailLinkContainer;
    /**
     * Created by setUpResendCodeTimer and set to null by killResendCodeTimer, so null means no
     * countdown is scheduled.
     */
    private Handler mResendCodeHandler;
    /**
     * Length of the resend countdown in seconds; it also divides the remaining time to give the
     * progress percentage.
     */
    private final int sMaxTimeToResendCode = 30;
    /**
     * Seconds left before resend is enabled; resendCodeRunnable decrements it once per tick.
     */
    private int mResendCodeTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get the height of the device screen, which is passed to the Intercom chat registration
        deviceHeight = getResources().getDisplayMetrics().heightPixels;

        final SharedPreferences globalPrefs = this.getActivity().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        // The null check after the default keeps appEnv non-null before it is passed to chat
        // registration.
        appEnv = globalPrefs.getString("app_environment", "Production");
        if (null == appEnv) {
            appEnv = "Production";
        }
        // Started in onCreate, before the view exists, so the asynchronous handle has time to
        // arrive before the user can tap sign in.
        initRecaptcha();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView;
        // The brand chooses between two layouts; the lookups below that have no null check, such
        // as resendEmailLinkContainer, need the same ids in both.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getSignUpSignInUiType() ==
                IBrandProperties.SignUpSignInUiType.DEFAULT) {
            rootView = inflater.inflate(R.layout.sign_in_card, container, false);
        } else {
            rootView = inflater.inflate(R.layout.sign_in_lagacy_card, container, false);
        }

        final LinearLayout view = rootView.findViewById(R.id.signInRootView);
        CommonUtils.setupSurface(view, getActivity());

        final Intent authenticationIntent = new Intent(getActivity().getApplicationContext(), AuthenticationService.class);
        // Binding is asynchronous, so authenticationService stays null until the connection
        // callback fires; onDestroy undoes this binding.
        getActivity().bindService(authenticationIntent, authenticationServiceServiceConnection, Context.BIND_AUTO_CREATE);

        signInButton = rootView.findViewById(R.id.sign_in_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), signInButton, TextViewTypes.BUTTON);
        signInButton.setOnClickListener(this);

        usernameEditText = rootView.findViewById(R.id.email);
        final TextView emailLbl = rootView.findViewById(R.id.emailLbl);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),usernameEditText,TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),emailLbl,TextViewTypes.LABELS);
        passwordEditText = rootView.findViewById(R.id.password);
        final TextView passwordLbl = rootView.findViewById(R.id.passwordLbl);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),passwordEditText,TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),passwordLbl,TextViewTypes.LABELS);

        final TextView emailVerification = rootView.findViewById(R.id.emailVerification);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),emailVerification,TextViewTypes.LABELS);

        final TextView linkToSignUpScreen = rootView.findViewById(R.id.sign_in_link_to_sign_up);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),linkToSignUpScreen,TextViewTypes.LINKS);

        //reference to the resend code views
        mVerifyCodeEditText = rootView.findViewById(R.id.et_code);
        resendCodeProgressBar = rootView.findViewById(R.id.pb_resend_code);
        mResendCodeTextView = rootView.findViewById(R.id.tv_resend_code_text);
        resendCodeTimeTextView = rootView.findViewById(R.id.tv_resend_code_time);
        resendEmailLinkContainer = rootView.findViewById(R.id.resend_email_link_container);
        // Hidden by default and shown only in sign-up mode or after an unverified-account error.
        resendEmailLinkContainer.setVisibility(View.GONE);

        // Resend taps go through onClick, which compares the view against mResendCodeTextView.
        mResendCodeTextView.setOnClickListener(this);

        // Some layouts may not have this link, so every use of it is guarded.
        if (linkToSignUpScreen != null) {
            linkToSignUpScreen.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Highlights the link with a fixed background color and makes it unclickable,
                    // so a second tap cannot ask for the sign-up screen again while it loads.
                    Spannable spn = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(getString(R.string.sign_in_fragment_link_to_sign_up_fragment_text)));
                    spn.setSpan(new BackgroundColorSpan(0xFF00A3CC), 0, spn.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkToSignUpScreen.setText(spn);
                    linkToSignUpScreen.setClickable(false);

                    if (null != baseFragmentStatusListener) {
                        baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_UP);
                    }

                }
            });
        }

        final TextView linkToResetPasswordScreen = rootView.findViewById(R.id.sign_in_link_to_reset_password_link);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),linkToResetPasswordScreen,TextViewTypes.LINKS);

        final TextView signInOrSignUpTextView=rootView.findViewById(R.id.sign_in_or_text);


        // Guarded like the sign-up link, since the reset link may also be missing from a layout.
        if(linkToResetPasswordScreen != null) {
            linkToResetPasswordScreen.setText(Html.fromHtml(getString(R.string.link_to_request_password_reset_fragment_text)));
            linkToResetPasswordScreen.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Same highlight-and-disable treatment as the sign-up link, then the listener
                    // is asked for the forgot-password screen.
                    Spannable spn = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(getString(R.string.link_to_request_password_reset_fragment_text)));
                    spn.setSpan(new BackgroundColorSpan(0xFF00A3CC), 0, spn.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkToResetPasswordScreen.setText(spn);
                    linkToResetPasswordScreen.setClickable(false);

                    // notify the listener of the requested screen
                    if (null != baseFragmentStatusListener) {
                        baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN_SCR_LINK_FORGOT_PWD);
                    }
                }
            });
        }

        // to check if remember me is checked
        sharedPreferences = getActivity().getSharedPreferences("myPreference",
                Context.MODE_PRIVATE);
        // Pre-fills the fields right away; the authentication connection callback fills them again
        // and may then sign in automatically.
        isRememberMe = sharedPreferences.getBoolean("remember_me", false);
        if (isRememberMe == true) {
            final String email = sharedPreferences.getString("username",
                    "");
            usernameEditText.setText(email);
            // Reverses CommonUtils.encryptSavedPassword, which saveUserCredentails applies when
            // storing the password.
            final String pwd = CommonUtils.decryptSavedPassword(sharedPreferences.getString("password",
                    ""));
            passwordEditText.setText(pwd);
        }

        // A one-shot flag: because it runs after the remember-me block, the reset email replaces
        // any remembered username, and the flag is cleared with a synchronous commit so later
        // openings skip this.
        if (sharedPreferences.getBoolean("is_coming_from_request_pwd", false) == true) {
            final String resetPwdEmail = sharedPreferences.getString("reset_email", "");
            usernameEditText.setText(resetPwdEmail);

            sharedPreferences.edit().putBoolean("is_coming_from_request_pwd", false).commit();
        }

        // DEFAULT flow hides the sign-up link and reads sign-up mode from the activity intent; any
        // other flow shows the link and reads it from the fragment arguments.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {

            if (linkToSignUpScreen != null) {
                linkToSignUpScreen.setVisibility(View.GONE);
            }
            final Intent i = getActivity().getIntent();
            if (i.hasExtra(SIGN_IN_FRG_ARG_IS_SIGN_UP)) {
                final boolean isSignUp = i.getBooleanExtra(SIGN_IN_FRG_ARG_IS_SIGN_UP, false);

                if (isSignUp) {
                    // Only SMS_LINK swaps the message text; every other verification type keeps
                    // the layout's default text.
                    if (AppConfigs.getUserAccountVerificationType().equalsIgnoreCase(AppConfigResponse.UserAccountVerificationType.SMS_LINK.toString())) {
                        emailVerification.setText(R.string.sign_in_sms_verification);
                    }
                    emailVerification.setVisibility(View.VISIBLE);
                    emailForLinkVerificationResend = i.getStringExtra(SIGN_UP_EMAIL);
                    resendEmailLinkContainer.setVisibility(View.VISIBLE);
                    // Starting the countdown at once keeps resend disabled for the first 30
                    // seconds after sign-up.
                    setUpResendCodeTimer();
                }
            }
        } else {

            if (linkToSignUpScreen != null) {
                linkToSignUpScreen.setText(Html.fromHtml(getString(R.string.sign_in_fragment_link_to_sign_up_fragment_text)));
            }
            final Bundle args = getArguments();

            if (args != null && args.containsKey(SIGN_IN_FRG_ARG_IS_SIGN_UP)) {
                final boolean isSignUp = args.getBoolean(SIGN_IN_FRG_ARG_IS_SIGN_UP, false);
                if (isSignUp) {
                    if (AppConfigs.getUserAccountVerificationType().equalsIgnoreCase(AppConfigResponse.UserAccountVerificationType.SMS_LINK.toString())) {
                        emailVerification.setText(R.string.sign_in_sms_verification);
                    }
                    emailVerification.setVisibility(View.VISIBLE);
                    emailForLinkVerificationResend = args.getString(SIGN_UP_EMAIL);
                    resendEmailLinkContainer.setVisibility(View.VISIBLE);
                    setUpResendCodeTimer();
                }
            }
        }

        // Only the password gets a hint-style description alongside its mandatory-field text.
        CommonUtils.setContentDescriptionWithOutHint(usernameEditText, getString(R.string.accessability_email_mandatory), getActivity());
        CommonUtils.setContentDescriptionWithHint(passwordEditText, getString(R.string.accessibility_paasword_mandatory), getString(R.string.sign_up_password_label_caption_ada), getActivity());

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any open progress dialog so it does not outlive the visible screen.
        stopProgressDialog();

        try {
            // The user management service is bound only after a successful sign-in with the drawer
            // profile enabled, so unbinding can throw when it was never bound; the exception is
            // only logged.
            getActivity().unbindService(userManagementServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Error Occurred: " + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Compares view identity, because one listener serves both the sign-in button and the
        // resend text.
        if (v == signInButton) {
            // check for data integrity
            if (!isSignInDataValid()) {
                return;
            }

            signIn();
        } else if (v == mResendCodeTextView) {
            resendCode();
        }
    }

    private void signIn() {

        if (CommonUtils.isConnectionAvailable(getActivity())) {

            // If the service is not connected yet, the tap has no visible effect and nothing is
            // queued.
            if (authenticationService != null) {
                showProgressDialog();
                // The email is trimmed but the password is sent exactly as typed, so leading or
                // trailing spaces stay part of it.
                final AuthenticationRequest authenticationRequest = new AuthenticationRequest(usernameEditText.getText()
                        .toString().trim(), passwordEditText.getText().toString());
                if (recaptchaHandle != null) {
                    // The captcha token arrives in a callback and the request is sent only then; a
                    // synchronous exception goes to onAuthenticationServiceError, so the UI
                    // handles it the same way as a service-reported failure.
                    CaptchaManager.getCaptchaToken(getActivity(), recaptchaHandle, captchaToken -> {
                        try {
                            authenticationService.requestAuthenticationToken(authenticationRequest, captchaToken);
                        } catch (IncentivioException e) {
                            stopProgressDialog();
                            e.printStackTrace();
                            onAuthenticationServiceError(e);
                        }
                    });
                } else {
                    try {
                        // Without a handle the request is sent with a null captcha token.
                        authenticationService.requestAuthenticationToken(authenticationRequest, null);
                    } catch (IncentivioException e) {
                        stopProgressDialog();
                        e.printStackTrace();
                        onAuthenticationServiceError(e);
                    }
                }
            }
        } else {
            // Uses the application context, so the toast does not depend on the fragment still
            // being attached.
            Toast.makeText(
                    IncentivioAplication.getContext(),
                    getString(R.string.no_internet_connection_available_text),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the countdown first, so no pending tick touches views after the fragment is
        // destroyed.
        killResendCodeTimer();
        try {
            if (getActivity() != null) {
                // Unbinding a connection that was never bound throws, for example when resend was
                // never tapped; any exception here is printed and teardown goes on to close the
                // captcha.
                getActivity().unbindService(authenticationServiceServiceConnection);
                getActivity().unbindService(resendCodeServiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(recaptchaHandle != null){
            // Releases the reCAPTCHA handle from initRecaptcha; skipped when initialization never
            // produced one.
            CaptchaManager.closeCaptcha(getActivity(),recaptchaHandle);
        }
        super.onDestroy();
    }

    private void showProgressDialog(){
        showCustomProgressDialog(getString(R.string.progress_title_signin));
    }

    private void stopProgressDialog(){
        closeCustomProgressDialog();
    }

    /**
     * Checks both fields every time so both errors can show at once. Empty email with a filled
     * password gives false with an error only on the email; whitespace-only email also fails
     * because it is trimmed, while the password is not trimmed.
     */
    private boolean isSignInDataValid() {

        boolean isInputDataValid = false;

        // --- email check the length
        if(usernameEditText.getText() != null && !Validator.isEmpty(usernameEditText.getText().toString().trim())) {


            isInputDataValid = true;

        } else {
            isInputDataValid = false;
            usernameEditText.setError(getString(R.string.sign_up_email_label_error));
        }

        // --- check the password length
        if(passwordEditText.getText() != null && !Validator.isEmpty(passwordEditText.getText().toString())) {

            // --- email and password validations are successful
            isInputDataValid = isInputDataValid && true;
        } else {

            isInputDataValid = false;
            passwordEditText.setError(getString(R.string.sign_up_password_label_error));
        }

        return isInputDataValid;
    }

    private final ServiceConnection authenticationServiceServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // The binder is cast to LocalBinder, so this works only for the in-process service
            // started by the bind in onCreateView.
            authenticationService = ((LocalBinder<AuthenticationService>) service)
                    .getService();
            if (null != authenticationService) {
                authenticationService.setAuthenticationServiceListener(SignInFragment.this);
            }
            // Closes any progress dialog, including one opened before the service was ready.
            stopProgressDialog();

            // --- if remember me was set, restore the saved email and password
            // --- and sign in automatically when enabled
            if (isRememberMe == true) {

                // set the email text
                final String email = sharedPreferences.getString("username",
                        "");
                usernameEditText.setText(email);

                // set the password text
                final String pwd = CommonUtils.decryptSavedPassword(sharedPreferences.getString("password",
                        ""));
                passwordEditText.setText(pwd);

                // Only when this flag is stored does restoring the fields go on to sign in.
                final boolean isAutomaticSignIn = sharedPreferences.getBoolean("automatic_sign_in", false);
                if (isAutomaticSignIn) {
                    signIn();
                }
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Clearing the reference makes later sign-in taps do nothing until the service
            // reconnects.
            authenticationService = null;
        }
    };

    /**
     * Runs after every successful sign-in and always sets remember_me and automatic_sign_in, so
     * the next opening restores the fields and signs in without a tap.
     */
    private void saveUserCredentails() {

        // save use email and password
        final Editor editor = IncentivioAplication.getContext()
                .getSharedPreferences("myPreference", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("remember_me", true);
        // The trimmed email is stored under a second key as well as "username".
        editor.putString("username_for_config", usernameEditText.getText()
                .toString().trim());
        editor.putBoolean("automatic_sign_in", true);
        editor.putString("username", usernameEditText.getText().toString()
                .trim());
        // Stored encrypted through CommonUtils and decrypted when the fields are restored.
        editor.putString("password", CommonUtils.encryptSavedPassword(passwordEditText.getText().toString()));
        // commit writes synchronously, so the values are on disk before navigation can finish the
        // activity.
        editor.commit();
    }

    @Override
    public void onAuthenticationServiceSuccess(final AuthenticationResponse authenticationResponse) {

        // stop the activity progress indicator
        stopProgressDialog();

        // A null response only closes the progress dialog; no credentials are saved and nothing
        // navigates.
        if (authenticationResponse != null) {

            saveUserCredentails();
            // process authentication details
            IncentivioAplication.getIncentivioAplicationInstance().processAuthenticationSuccess(authenticationResponse);

            // With the drawer profile enabled, navigation waits for the user-details callbacks;
            // otherwise the home page loads at once and userData stays null.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDrawerProfileEnabled()) {
                // get the user details
                if (getActivity() != null && isAdded()) {
                    loadUserDetailsFromService();
                }
            } else {
                loadHomePage();
            }

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
                FragmentActivity parentActivity = getActivity();
                if (parentActivity != null) {
                    FacebookEventManager.getInstance().logCompleteRegistrationEvent(parentActivity, "Signin");
                }
            }
        }
    }

    private void loadHomePage() {
        // userData is set only by onGetUserDetailsSuccess, so the sign-in analytics event fires
        // only on the drawer-profile path.
        if (userData != null) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
                SegmentEvents.getInstance().callSignIn(getContext(), userData.getEmail());
            }
        }

        // DEFAULT flow always starts MainActivity with clear-top and new-task flags and finishes
        // the host; other flows hand the result to the listener and use the same launch only when
        // no listener is set.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
            getActivity().startActivity(new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            // --- cleanup the main activity reference
            getActivity().finish();
        } else {

            if (null != baseFragmentStatusListener) {
                // The listener decides what follows a successful sign-in in non-default flows.
                baseFragmentStatusListener.isProcessSuccessful(ProcessType.SIGN_IN, true, false, null);
            } else {
                // --- call invoking the main activity
                getActivity().startActivity(new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                // --- cleanup the main activity reference
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                getActivity().finish();
            }
        }
    }

    private void loadUserDetailsFromService() {
        // The details request is sent from the connection callback, not here, because the service
        // reference only exists once binding completes.
        final Intent userMgtmgtIntent = new Intent(getActivity().getApplicationContext(), UserManagementService.class);
        getActivity().bindService(userMgtmgtIntent, userManagementServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection userManagementServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // Same LocalBinder cast as the authentication connection.
            userManagementService = ((LocalBinder<UserManagementService>) service)
                    .getService();

            if (null != userManagementService) {

                // register the listener to the local service
                userManagementService.setUserManagementListener(SignInFragment.this);
                // request for user details
                try {
                    // The result comes back through onGetUserDetailsSuccess or
                    // onGetUserDetailsError, which both end in loadHomePage; a synchronous failure
                    // goes home directly.
                    userManagementService.getUserAccountDetails();
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    loadHomePage();
                }
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            userManagementService = null;
        }
    };

    @Override
    public void onGetUserDetailsSuccess(final UserDetailsResponse userDetailsResponse) {

        stopProgressDialog();

        if (userDetailsResponse != null) {
            // Stored in the app-wide cache under "user_details_cache" as well as the field used
            // for analytics in loadHomePage.
            userData = userDetailsResponse;
            (IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager())
                    .put("user_details_cache", userDetailsResponse);
            //Intercom registration
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntercomChatData() != null) {
                IntercomManager.registerIntercomChat(appEnv, userDetailsResponse,
                        IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntercomChatData(), deviceHeight);
            }
        }

        // Reached even for a null response, so sign-in never stops on this step.
        loadHomePage();
    }

    @Override
    public void onGetUserDetailsError(final IncentivioException oauthException) {
        stopProgressDialog();
        final Context ctx = getActivity();
        // Navigates only while attached, since loadHomePage needs the activity.
        if (ctx != null) {
            loadHomePage();
        }
    }

    @Override
    public void onAuthenticationServiceError(final IncentivioException oauthException) {

        // stop ProgressDialog
        stopProgressDialog();

        // The unverified case is found by a case-insensitive match on the error description text,
        // not by an error code.
        if (oauthException != null && oauthException.getErrorDescription() != null &&
                oauthException.getErrorDescription().equalsIgnoreCase("user not verified")) {
            // Keeps the typed email so a later resend goes to the account that just failed.
            emailForLinkVerificationResend = usernameEditText.getText().toString().trim();
            // Code-based types open the verification bottom sheet with an explanatory alert, while
            // link-based types show the alert and restart the resend countdown.
            if (AppConfigs.getUserAccountVerificationType().equalsIgnoreCase(AppConfigResponse.UserAccountVerificationType.EMAIL_CODE.toString())) {
                showAccountVerificationDialog();
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.sign_in_email_code_verification));
            } else if (AppConfigs.getUserAccountVerificationType().equalsIgnoreCase(AppConfigResponse.UserAccountVerificationType.SMS_CODE.toString())) {
                showAccountVerificationDialog();
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.sign_in_sms_code_verification));
            } else if (AppConfigs.getUserAccountVerificationType().equalsIgnoreCase(AppConfigResponse.UserAccountVerificationType.SMS_LINK.toString())) {
                if (isAttachedToActivity()) {
                    // Killing before restarting leaves only one tick chain, and the countdown
                    // starts again from 30 seconds.
                    killResendCodeTimer();
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.sign_in_sms_verification));
                    resendEmailLinkContainer.setVisibility(View.VISIBLE);
                    setUpResendCodeTimer();
                }
            } else {
                // Any other verification type is treated as an email link.
                if (isAttachedToActivity()) {
                    killResendCodeTimer();
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.sign_in_email_verification));
                    resendEmailLinkContainer.setVisibility(View.VISIBLE);
                    setUpResendCodeTimer();
                }
            }
        } else if (oauthException != null && oauthException.getErrorDescription() != null) {
            // show an alert dialog for the sign in failure
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, oauthException.getErrorDescription());
            handleAuthFailed();
        } else {
            // show an alert dialog for the sign in failure
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.message_login_failed));
            handleAuthFailed();
        }
    }

    private void showAccountVerificationDialog() {
        final AccountVerificationBottomSheetFragment verifyDialog = new AccountVerificationBottomSheetFragment();
        // Passes the email untrimmed, unlike the value stored for resend; the sheet's progress
        // callbacks reuse this fragment's progress dialog.
        verifyDialog.setData(usernameEditText.getText().toString(), null, new AccountVerificationBottomSheetFragment.OnAccountVerificationActionListener() {
            @Override
            public void showProgress() {
                showProgressDialog();
            }

            @Override
            public void hideProgress() {
                stopProgressDialog();
            }

            @Override
            public void onVerifySuccess() {
            }
        });
        // Shown on the activity's support fragment manager, and only while an activity is
        // attached.
        if (getActivity() != null) {
            verifyDialog.show(getActivity().getSupportFragmentManager(), "AccountVerificationBottomSheetFragment");
        }
    }

    /**
     * Removes only the automatic sign-in flag; remember_me and the stored credentials stay, so the
     * fields are still pre-filled next time.
     */
    private void handleAuthFailed() {
        if (sharedPreferences.getBoolean("automatic_sign_in", false)) {
            Editor editor = sharedPreferences.edit();
            editor.remove("automatic_sign_in");
            editor.commit();
        }
    }

    @Override
    public void onUpdateUserDetailsSuccess(final UpdateUserDetailsResponse updateUserDetailsResponse) {

    }

    @Override
    public void onUpdateUserDetailsError(final IncentivioException authenticationException) {

    }

    private void initRecaptcha() {
        final Recaptcha captcha = AppConfigs.getRecaptcha();
        // Every condition must hold: an active config with a non-empty key id that is enabled for
        // login. Otherwise the handle stays null and sign-in goes without a token.
        if (captcha != null
            && captcha.getIsActive()
            && captcha.getKeyId() != null
            && !captcha.getKeyId().isEmpty()
            && captcha.getEnableFor() != null
            && captcha.getEnableFor().isLogin()) {
            // The handle is assigned in a callback, possibly after the view is created.
            CaptchaManager.initCaptcha(getActivity(), captcha.getKeyId(), captchaHandle -> this.recaptchaHandle = captchaHandle);
        }
    }

    /******************************************* Implement Resend Code Logic ******************************/
    private final Runnable resendCodeRunnable = new Runnable() {

        @Override
        public void run() {
            // Each tick shows the current value first and then decrements. From 30 it shows 30 at
            // one second, 29 at two seconds, and 0 at thirty-one seconds; that last tick enables
            // resend and ends the chain.
            setResendCodeTimerTextAndProgress(mResendCodeTimer);
            if (mResendCodeTimer > 0) {
                mResendCodeTimer--;
                // Reposts itself every second; killResendCodeTimer stops the chain by removing the
                // pending callback.
                mResendCodeHandler.postDelayed(resendCodeRunnable, 1000);
            } else {
                killResendCodeTimer();
            }
        }
    };

    private void setUpResendCodeTimer() {
        // Resets to the full 30 seconds each time, including after a successful resend.
        mResendCodeTimer = sMaxTimeToResendCode;
        if (mResendCodeHandler == null) {
            // The no-argument Handler binds to the calling thread's looper, the main thread here,
            // so ticks can update views.
            mResendCodeHandler = new Handler();
        }
        // The first tick comes one second later, so the resend controls keep their layout state
        // until then.
        mResendCodeHandler.postDelayed(resendCodeRunnable, 1000);
    }

    private void killResendCodeTimer() {
        if (mResendCodeHandler != null) {
            // Removing pending callbacks and then nulling the handler means a new timer always
            // starts with a fresh handler.
            mResendCodeHandler.removeCallbacks(resendCodeRunnable);
            mResendCodeHandler = null;
        }
    }

    private void setResendCodeTimerTextAndProgress(int timeValue) {
        // Progress rises as time runs out: 30 gives 0, 15 gives 50, and 0 gives 100.
        resendCodeProgressBar.setProgress(100 - ((float) timeValue / (float) sMaxTimeToResendCode) * 100);
        // Values are at most 30, so the modulo leaves them unchanged; single digits get a leading
        // zero, so 5 shows as "05s".
        int seconds = timeValue % 60;

        if (seconds < 10) {
            resendCodeTimeTextView.setText("0" + seconds + "s");
        } else {
            resendCodeTimeTextView.setText(seconds + "s");
        }

        // Only the first and last ticks change clickability and visibility; ticks in between
        // update just the text and progress.
        if (timeValue == sMaxTimeToResendCode) {
            mResendCodeTextView.setClickable(false);
            mResendCodeTextView.setTextColor(getResources().getColor(R.color.account_verification_resend_code_disable_text_color));
            resendCodeProgressBar.setVisibility(View.VISIBLE);
            resendCodeTimeTextView.setVisibility(View.VISIBLE);
        } else if (timeValue == 0) {
            mResendCodeTextView.setClickable(true);
            mResendCodeTextView.setTextColor(getResources().getColor(R.color.account_verification_resend_code_text_color));
            resendCodeProgressBar.setVisibility(View.INVISIBLE);
            resendCodeTimeTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void resendCode() {
        // A missing connection shows the no-internet alert and sends nothing.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            try {
                if (mResendCodeService != null) {
                    // A new listener is set on each call, so success or failure always reaches the
                    // current fragment.
                    mResendCodeService.setResendCodeListener(new ResendCodeListener() {
                        @Override
                        public void onResendCodeSuccess() {
                            stopProgressDialog();
                            // A successful resend restarts the 30-second lockout.
                            setUpResendCodeTimer();
                        }

                        @Override
                        public void onResendCodError(String errorDescription) {
                            stopProgressDialog();

                            // Errors without a description close the progress dialog without
                            // showing anything.
                            if (!CommonUtils.isStringEmpty(errorDescription))
                                Toast.makeText(getActivity(), errorDescription, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The progress dialog opens after the request call, and the listener callbacks
                    // close it.
                    mResendCodeService.resendCode(emailForLinkVerificationResend);
                    showProgressDialog();
                } else {
                    // The first tap only binds; the connection callback calls resendCode again to
                    // send the request.
                    Intent intent = new Intent(getActivity().getApplicationContext(), ResendCodeService.class);
                    getActivity().bindService(intent, resendCodeServiceConnection, Context.BIND_AUTO_CREATE);
                }
            } catch (IncentivioException e) {
                e.printStackTrace();
                stopProgressDialog();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    public boolean isAttachedToActivity() {
        // isVisible requires the fragment to be added, not hidden and showing in a window, so this
        // is stricter than a plain attachment check.
        return isVisible() && getActivity() != null;
    }

    private final ServiceConnection resendCodeServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            mResendCodeService = ((LocalBinder<ResendCodeService>) serviceBinder).getService();
            // Re-entering resendCode with the service now set finishes the tap that started the
            // binding.
            resendCode();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes the next tap bind again before resending.
            mResendCodeService = null;
        }
    };
}
