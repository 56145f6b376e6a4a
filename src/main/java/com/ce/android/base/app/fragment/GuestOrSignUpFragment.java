/*
 * Presents a screen that offers sign-in with username and password, sign-up, guest access and a
 * password-reset link; the last three become LinkType requests to baseFragmentStatusListener.
 * Sign-in runs through a bound AuthenticationService: the first attempt binds the service, and
 * onServiceConnected attaches the result listener and calls signIn again to send the request. The
 * request carries a reCAPTCHA token when a handle was created from onCreate. Success stores
 * credentials in the "myPreference" shared preferences and hands the response to the application
 * object. Failure clears the automatic sign-in flag, or for unverified users shows a prompt chosen
 * by the configured verification type.
 */
package com.ce.android.base.app.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.Validator;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.AuthenticationServiceListener;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;
import com.google.android.material.button.MaterialButton;

public class GuestOrSignUpFragment extends BaseFragment implements View.OnClickListener {

    public static final String GUEST_OR_SIGN_UP_FRG_TAG = "GuestOrSignUpFragment";
    private EditText passwordEditText;
    private EditText usernameEditText;
    private TextView linkToResetPasswordScreen;
    /**
     * Set asynchronously by the callback from initRecaptcha. It stays null when reCAPTCHA is not
     * enabled for login, and also until that callback runs; while it is null, signIn sends
     * requests with a null token.
     */
    private RecaptchaHandle recaptchaHandle;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; signIn treats null as
     * the signal to bind the service instead of sending a request.
     */
    private AuthenticationService authenticationService;
    private ServiceConnection authenticationServiceServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to LocalBinder to obtain the service object itself rather than
            // talking to it through IPC calls.
            authenticationService = ((LocalBinder<AuthenticationService>) binder).getService();
            if (authenticationService != null) {
                // The listener is attached before signIn runs below, so the outcome of the request
                // sent from there reaches these callbacks.
                authenticationService.setAuthenticationServiceListener(new AuthenticationServiceListener() {
                    @Override
                    public void onAuthenticationServiceSuccess(AuthenticationResponse authenticationResponse) {
                        stopProgressDialog();
                        // Saving reads the current username and password fields, so it stores the
                        // values the server just accepted.
                        saveUserCredentials();
                        IncentivioAplication.getIncentivioAplicationInstance().processAuthenticationSuccess(authenticationResponse);
                        if (baseFragmentStatusListener != null) {
                            baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN_FROM_GUEST_OR_SIGN_UP_PAGE);
                        }
                        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
                            FacebookEventManager.getInstance().logCompleteRegistrationEvent(getActivity(), "Signin");
                        }
                    }

                    @Override
                    public void onAuthenticationServiceError(IncentivioException incentivioException) {
                        stopProgressDialog();
                        if (incentivioException != null) {
                            // Only the description "user not verified", compared ignoring case,
                            // leads to the verification branch. That branch leaves
                            // automatic_sign_in in place, unlike the other failure paths, which
                            // call handleAuthFailed.
                            if (incentivioException.getErrorDescription() != null && incentivioException.getErrorDescription().equalsIgnoreCase("user not verified")) {
                                // The configured verification type picks the prompt: EMAIL_CODE
                                // and SMS_CODE open the code-entry sheet plus an alert, while
                                // SMS_LINK and any other value show only an alert.
                                if (AppConfigs.getUserAccountVerificationType().equalsIgnoreCase(AppConfigResponse.UserAccountVerificationType.EMAIL_CODE.toString())) {
                                    showAccountVerificationDialog();
                                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.sign_in_email_code_verification));
                                } else if (AppConfigs.getUserAccountVerificationType().equalsIgnoreCase(AppConfigResponse.UserAccountVerificationType.SMS_CODE.toString())) {
                                    showAccountVerificationDialog();
                                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.sign_in_sms_code_verification));
                                } else if (AppConfigs.getUserAccountVerificationType().equalsIgnoreCase(AppConfigResponse.UserAccountVerificationType.SMS_LINK.toString())) {
                                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.sign_in_sms_verification));
                                } else {
                                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.sign_in_email_verification));
                                }
                            } else {
                                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.message_login_failed));
                                handleAuthFailed();
                            }
                        } else {
                            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.message_login_failed));
                            handleAuthFailed();
                        }
                    }
                });
            }
            // Runs whether or not the cast produced a service; once the service is set, signIn
            // builds and sends the request instead of binding again.
            signIn();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes the next signIn bind the service again.
            authenticationService = null;
        }
    };

    /**
     * Account Verification Dialog
     */
    private void showAccountVerificationDialog() {
        AccountVerificationBottomSheetFragment accountVerificationBottomSheetFragment = new AccountVerificationBottomSheetFragment();
        // The sheet gets the username typed on this screen, and its progress callbacks reuse this
        // fragment's progress dialog; a successful verification triggers no further action here.
        accountVerificationBottomSheetFragment.setData(usernameEditText.getText().toString(), null, new AccountVerificationBottomSheetFragment.OnAccountVerificationActionListener() {
            @Override
            public void showProgress() {
                showProgressDialog("");
            }

            @Override
            public void hideProgress() {
                stopProgressDialog();
            }

            @Override
            public void onVerifySuccess() {

            }
        });
        // The sheet is shown only while the fragment still has an activity.
        if (getActivity() != null)
            accountVerificationBottomSheetFragment.show(getActivity().getSupportFragmentManager(), "AccountVerificationBottomSheetFragment");
    }

    private void handleAuthFailed() {
        // Only the automatic_sign_in flag is removed; the stored username and password stay.
        // commit writes synchronously.
        SharedPreferences settings = IncentivioAplication.getContext().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("automatic_sign_in");
        editor.commit();
    }

    private void saveUserCredentials() {
        SharedPreferences settings = IncentivioAplication.getContext().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // remember_me and automatic_sign_in are both set true, and the trimmed username is written
        // under two keys. The password is not trimmed and passes through
        // CommonUtils.encryptSavedPassword before it is stored.
        editor.putBoolean("remember_me", true);
        editor.putString("username_for_config", usernameEditText.getText().toString().trim());
        editor.putBoolean("automatic_sign_in", true);
        editor.putString("username", usernameEditText.getText().toString().trim());
        editor.putString("password", CommonUtils.encryptSavedPassword(passwordEditText.getText().toString()));
        editor.commit();
    }

    public static GuestOrSignUpFragment newInstance() {
        GuestOrSignUpFragment signInFragment = new GuestOrSignUpFragment();
        // An empty arguments Bundle is attached, so getArguments returns that bundle rather than
        // null.
        signInFragment.setArguments(new Bundle());
        return signInFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_guest_or_sign_in, container, false);

        usernameEditText = (EditText) view.findViewById(R.id.email);
        TextView emailLbl = (TextView) view.findViewById(R.id.emailLbl);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), usernameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), emailLbl, TextViewUtils.TextViewTypes.LABELS);

        passwordEditText = (EditText) view.findViewById(R.id.password);
        TextView passwordLbl = (TextView) view.findViewById(R.id.passwordLbl);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), passwordEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), passwordLbl, TextViewUtils.TextViewTypes.LABELS);

        Button signInButton = (Button) view.findViewById(R.id.sign_in_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), signInButton, TextViewUtils.TextViewTypes.BUTTON);
        signInButton.setOnClickListener(this);

        Button signUpButton = (Button) view.findViewById(R.id.sign_up_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), signUpButton, TextViewUtils.TextViewTypes.BUTTON);
        signUpButton.setOnClickListener(this);

        MaterialButton continueGuestButton = (MaterialButton) view.findViewById(R.id.continue_guest_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), continueGuestButton, TextViewUtils.TextViewTypes.BUTTON);
        continueGuestButton.setOnClickListener(this);

        TextView orCaption1 = (TextView) view.findViewById(R.id.or_caption_1);
        TextView orCaption2 = (TextView) view.findViewById(R.id.or_caption_2);

        linkToResetPasswordScreen = (TextView) view.findViewById(R.id.sign_in_link_to_reset_password_link);

        // The reset-password link is optional in the layout; when it is absent it gets no style,
        // text or click handler.
        if (linkToResetPasswordScreen != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), linkToResetPasswordScreen, TextViewUtils.TextViewTypes.LINKS);

            // The string resource is parsed as HTML, so markup inside it renders as formatted
            // text.
            linkToResetPasswordScreen.setText(Html.fromHtml(getString(R.string.link_to_request_password_reset_fragment_text)));
            linkToResetPasswordScreen.setOnClickListener(this);
        }


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // reCAPTCHA setup starts in onCreate so the handle can arrive before the first sign-in
        // tap.
        initRecaptcha();
    }

    @Override
    public void onDestroy() {
        // unbindService throws IllegalArgumentException when the connection was never bound, as
        // happens when sign-in was never attempted. The exception is caught and only printed, so
        // the captcha cleanup below still runs.
        try {
            getActivity().unbindService(authenticationServiceServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The handle is closed only if the init callback delivered one.
        if (recaptchaHandle != null) {
            CaptchaManager.closeCaptcha(getActivity(), recaptchaHandle);
        }

        super.onDestroy();
    }

    private void signIn() {
        // With no connection, only a toast is shown; nothing is bound or sent.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (authenticationService != null) {
                showProgressDialog(getString(R.string.prog_title_signin));
                // The username is trimmed but the password is sent exactly as typed, so leading or
                // trailing spaces in it count.
                AuthenticationRequest authenticationRequest = new AuthenticationRequest(usernameEditText.getText().toString().trim(), passwordEditText.getText().toString());
                if (recaptchaHandle != null) {
                    // With a handle, the request waits for the token callback, and the progress
                    // dialog shown above stays up during that wait.
                    CaptchaManager.getCaptchaToken(getActivity(), recaptchaHandle, captchaToken -> {
                        try {
                            // Exceptions thrown while sending are handled right here; server
                            // responses arrive later through the listener set in
                            // onServiceConnected.
                            authenticationService.requestAuthenticationToken(authenticationRequest, captchaToken);
                        } catch (IncentivioException e) {
                            stopProgressDialog();
                            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.message_login_failed));
                            handleAuthFailed();
                            e.printStackTrace();
                        }
                    });
                } else {
                    try {
                        authenticationService.requestAuthenticationToken(authenticationRequest, null);
                    } catch (IncentivioException e) {
                        stopProgressDialog();
                        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.message_login_failed));
                        handleAuthFailed();
                        e.printStackTrace();
                    }
                }
            } else {
                // First-attempt path: BIND_AUTO_CREATE starts the service if needed, and
                // onServiceConnected then calls signIn again to send the request.
                Intent authenticationServiceIntent = new Intent(getActivity().getApplicationContext(), AuthenticationService.class);
                getActivity().bindService(authenticationServiceIntent, authenticationServiceServiceConnection, AuthenticationService.BIND_AUTO_CREATE);
            }
        } else {
            Toast.makeText(IncentivioAplication.getContext(), getString(R.string.no_internet_connection_available_text), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks both fields before returning, so each empty field shows its own error at once. For
     * example, a username of only spaces trims to empty and is flagged, while the password is
     * checked untrimmed.
     */
    private boolean isSignInDataValid() {
        boolean isDataValid = true;
        if (usernameEditText.getText() == null || Validator.isEmpty(usernameEditText.getText().toString().trim())) {
            usernameEditText.setError(getString(R.string.sign_up_email_label_error));
            isDataValid = false;
        }

        if (passwordEditText.getText() == null || Validator.isEmpty(passwordEditText.getText().toString())) {
            passwordEditText.setError(getString(R.string.sign_up_password_label_error));
            isDataValid = false;
        }

        return isDataValid;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sign_up_button) {
            baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_UP);
        } else if (v.getId() == R.id.sign_in_button) {
            if (isSignInDataValid()) {
                signIn();
            } else {
                return;
            }
        } else if (v.getId() == R.id.continue_guest_button) {
            baseFragmentStatusListener.requestLoadFragment(LinkType.GUEST);
        } else if (v.getId() == R.id.sign_in_link_to_reset_password_link) {
            String link = getString(R.string.link_to_request_password_reset_fragment_text);
            Spannable wordtoSpan = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(link));
            // The whole link text gets a background colour span, and clicking is then disabled so
            // the link cannot fire again before the forgot-password screen is requested.
            wordtoSpan.setSpan(new BackgroundColorSpan(0xFF00A3CC), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            linkToResetPasswordScreen.setText(wordtoSpan);
            linkToResetPasswordScreen.setClickable(false);
            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN_SCR_LINK_FORGOT_PWD);
            }
        }
    }

    private void showProgressDialog(String text) {
        showCustomProgressDialog(text);
    }

    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    private void initRecaptcha() {
        Recaptcha recaptcha = AppConfigs.getRecaptcha();
        // reCAPTCHA is used only when the config is present and active, has a non-empty key id and
        // is enabled for login; otherwise recaptchaHandle stays null.
        if (recaptcha != null && recaptcha.getIsActive() && recaptcha.getKeyId() != null && !recaptcha.getKeyId().isEmpty() && recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isLogin()) {
            CaptchaManager.initCaptcha(getActivity(), recaptcha.getKeyId(), recaptchaHandle -> GuestOrSignUpFragment.this.recaptchaHandle = recaptchaHandle);
        }
    }
}
