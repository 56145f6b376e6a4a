/*
 * Bottom sheet where the user enters an account verification code, with a message chosen by the
 * configured verification type (email, SMS, or a generic text). A 30-second countdown, driven by a
 * Handler and a self-reposting Runnable, keeps the resend link disabled and shows its progress.
 * Resend and verify both go through bound SDK services: if a service is not bound yet, the method
 * only binds it, and the connection callback calls the same method again once the binder arrives.
 * Outcomes go to the OnAccountVerificationActionListener passed in setData, which the code uses
 * without null checks, so setData has to be called before the sheet can act.
 */
package com.ce.android.base.app.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.oauth.ResendCodeListener;
import com.ce.sdk.services.oauth.ResendCodeService;
import com.ce.sdk.services.oauth.VerifyAccountListener;
import com.ce.sdk.services.oauth.VerifyAccountService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class AccountVerificationBottomSheetFragment extends BottomSheetDialogFragment implements
        View.OnClickListener {

    /**
     * Set only by setData; it receives progress show/hide calls and the verification success.
     */
    private OnAccountVerificationActionListener mActionListener;
    /**
     * Kept across onCreateView calls so a recreated view hierarchy reuses the layout inflated the
     * first time.
     */
    private View mRootView;
    private TextView mResendCodeTextView;
    /**
     * Non-null only while a countdown may be pending; killResendCodeTimer nulls it and
     * setUpResendCodeTimer creates it again.
     */
    private Handler mResendCodeHandler;
    /**
     * Seconds left in the countdown, from sMaxTimeToResendCode down to 0.
     */
    private int mResendCodeTimer;
    private TextView resendCodeTimeTextView;
    private CircularProgressBar resendCodeProgressBar;
    /**
     * Countdown length in seconds, and also the divisor for the progress percentage.
     */
    private final int sMaxTimeToResendCode = 30;
    /**
     * Sent as the account identifier to both resendCode and verifyCode, whatever the verification
     * type.
     */
    private String mEmailAddress;
    private String mPhoneNumber;
    /**
     * Null until resendCodeServiceConnection delivers the bound service, and null again after a
     * disconnect.
     */
    private ResendCodeService mResendCodeService;
    /**
     * Null until verifyCodeServiceConnection delivers the bound service, and null again after a
     * disconnect.
     */
    private VerifyAccountService mVerifyAccountService;
    private EditText mVerifyCodeEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        IncentivioAplication.getIncentivioAplicationInstance()
                .getAppConfigs();

    }

    @Override
    public void onDestroy() {
        // Pending countdown ticks are removed first, so no tick runs against this fragment after
        // it is destroyed.
        killResendCodeTimer();
        // unbindService throws for a connection that was never bound, which happens when the user
        // never resent or verified. Each unbind has its own try, so a failure in one still lets
        // the other run and lets super.onDestroy run.
        try {
            if (getActivity() != null) {
                getActivity().unbindService(verifyCodeServiceConnection);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (getActivity() != null) {
                getActivity().unbindService(resendCodeServiceConnection);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_bottom_sheet_account_verification, container,
                    false);
        }

        TextView verifyTitleTextView = (TextView) mRootView.findViewById(R.id.tv_verify_title);
        TextView verifyMessageTextView = (TextView) mRootView.findViewById(R.id.tv_verify_message);
        mVerifyCodeEditText = (EditText) mRootView.findViewById(R.id.et_code);
        resendCodeProgressBar = (CircularProgressBar) mRootView.findViewById(R.id.pb_resend_code);
        mResendCodeTextView = (TextView) mRootView.findViewById(R.id.tv_resend_code_text);
        resendCodeTimeTextView = (TextView) mRootView.findViewById(R.id.tv_resend_code_time);
        TextView proceedButton = (TextView) mRootView.findViewById(R.id.tv_proceed);

        CommonUtils.setTextViewStyle(getActivity(), verifyTitleTextView, TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getActivity(), verifyMessageTextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity(), mVerifyCodeEditText, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity(), mResendCodeTextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity(), resendCodeTimeTextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity(), proceedButton, TextViewUtils.TextViewTypes.BUTTON);

        // The email text is used only for EMAIL_CODE with a non-empty address. The SMS text shows
        // just the last four characters of the number, e.g. "5551234567" shows "4567". Every other
        // case gets the generic text.
        if (AppConfigs.getUserAccountVerificationType()
                .equalsIgnoreCase(AppConfigResponse.UserAccountVerificationType.EMAIL_CODE.toString()) &&
                !CommonUtils.isStringEmpty(mEmailAddress)) {
            verifyMessageTextView.setText(
                    getString(R.string.fragment_bottom_account_verification_text_email) + " - "
                            + mEmailAddress);
        } else if (AppConfigs.getUserAccountVerificationType()
                .equalsIgnoreCase(AppConfigResponse.UserAccountVerificationType.SMS_CODE.toString()) &&
                !CommonUtils.isStringEmpty(mPhoneNumber)) {
            verifyMessageTextView.setText(
                    getString(R.string.fragment_bottom_account_verification_text_phone) + " - "
                            + mPhoneNumber.substring(mPhoneNumber.length() - 4));
        } else {
            verifyMessageTextView
                    .setText(R.string.fragment_bottom_account_verification_text_common);
        }
        mResendCodeTextView.setOnClickListener(this);
        proceedButton.setOnClickListener(this);

        // Each call to onCreateView starts a fresh countdown from the full 30 seconds.
        setUpResendCodeTimer();
        return mRootView;
    }

    /**
     * Only stores the values; call it before the sheet is shown, because onCreateView reads the
     * address and number and the actions call the listener.
     */
    public void setData(String emailAddress, String phoneNumber,
            OnAccountVerificationActionListener actionListener) {
        mEmailAddress = emailAddress;
        mPhoneNumber = phoneNumber;
        mActionListener = actionListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_resend_code_text) {
            resendCode();
        } else if (id == R.id.tv_proceed) {
            // An empty code shows an inline error and never reaches the service.
            if (!CommonUtils.isStringEmpty(mVerifyCodeEditText.getText().toString())) {
                verifyCode();
            } else {
                mVerifyCodeEditText.setError(getResources().getString(
                        R.string.fragment_bottom_account_verification_verify_invalid_code));
            }
        }
    }

    /**
     * Each tick first renders the current value, then either decrements and reposts itself 1000 ms
     * later, or stops at 0. The first tick comes one second after setup and shows 30, which
     * disables the link; the tick that shows 0 re-enables it about 31 seconds after setup.
     */
    private final Runnable resendCodeRunnable = new Runnable() {
        public void run() {
            setResendCodeTimerTextAndProgress(mResendCodeTimer);
            if (mResendCodeTimer > 0) {
                mResendCodeTimer--;
                mResendCodeHandler.postDelayed(this, 1000);
            } else {
                killResendCodeTimer();
            }
        }
    };

    private void setUpResendCodeTimer() {
        // Resetting to the maximum makes the first tick show the disabled state; an existing
        // handler is reused instead of being replaced.
        mResendCodeTimer = sMaxTimeToResendCode;
        if (mResendCodeHandler == null) {
            mResendCodeHandler = new Handler();
        }
        mResendCodeHandler.postDelayed(resendCodeRunnable, 1000);
    }

    private void killResendCodeTimer() {
        if (mResendCodeHandler != null) {
            // removeCallbacks drops every pending post of this runnable. Nulling the handler makes
            // the next setUpResendCodeTimer create a new one.
            mResendCodeHandler.removeCallbacks(resendCodeRunnable);
            mResendCodeHandler = null;
        }
    }

    private void setResendCodeTimerTextAndProgress(int timer) {
        // Progress grows as time runs out: timer 30 gives 0, 15 gives 50, 0 gives 100.
        resendCodeProgressBar.setProgress((100 - ((float) timer / sMaxTimeToResendCode) * 100));
        // Zero-padded to two digits: 5 shows "05s", 12 shows "12s".
        int seconds = timer % 60;

        if (seconds < 10) {
            resendCodeTimeTextView.setText("0" + seconds + "s");
        } else {
            resendCodeTimeTextView.setText(seconds + "s");
        }

        // The link changes state only at the two ends of the range; the ticks in between update
        // just the text and progress.
        if (timer == sMaxTimeToResendCode) {
            mResendCodeTextView.setClickable(false);
            mResendCodeTextView.setTextColor(
                    getResources().getColor(R.color.account_verification_resend_code_disable_text_color));
            resendCodeProgressBar.setVisibility(View.VISIBLE);
            resendCodeTimeTextView.setVisibility(View.VISIBLE);
        } else if (timer == 0) {
            mResendCodeTextView.setClickable(true);
            mResendCodeTextView
                    .setTextColor(getResources().getColor(R.color.account_verification_resend_code_text_color));
            resendCodeProgressBar.setVisibility(View.INVISIBLE);
            resendCodeTimeTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When the binding completes, the binder is cast to the SDK's LocalBinder, the service is
     * stored, and resendCode runs again, this time taking the bound branch.
     */
    private final ServiceConnection resendCodeServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            mResendCodeService = (ResendCodeService) binder.getService();
            resendCode();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mResendCodeService = null;
        }
    };

    /**
     * Same pattern for verification: once connected, verifyCode runs again with the code currently
     * in the field.
     */
    private final ServiceConnection verifyCodeServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            mVerifyAccountService = (VerifyAccountService) binder.getService();
            verifyCode();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mVerifyAccountService = null;
        }
    };

    /**
     * Online with a bound service, it installs a listener, asks for a new code for mEmailAddress
     * and shows progress. Success hides progress and restarts the countdown; an error hides
     * progress and shows a toast only when the message is non-empty. Without a bound service it
     * only binds (BIND_AUTO_CREATE) and relies on the connection callback. Offline, it shows the
     * NO_INTERNET dialog.
     */
    private void resendCode() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            try {
                if (mResendCodeService != null) {
                    mResendCodeService.setResendCodeListener(new ResendCodeListener() {
                        @Override
                        public void onResendCodeSuccess() {
                            mActionListener.hideProgress();
                            setUpResendCodeTimer();
                        }

                        @Override
                        public void onResendCodError(String message) {
                            mActionListener.hideProgress();
                            if (!CommonUtils.isStringEmpty(message)) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    mResendCodeService.resendCode(mEmailAddress);
                    mActionListener.showProgress();
                } else {
                    Intent intent = new Intent(getActivity().getApplicationContext(),
                            ResendCodeService.class);
                    getActivity().bindService(intent, resendCodeServiceConnection, Context.BIND_AUTO_CREATE);
                }

            } catch (IncentivioException exception) {
                exception.printStackTrace();
                // An IncentivioException from the service clears any progress indicator the host
                // may be showing.
                mActionListener.hideProgress();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Follows the same online, bound or bind-first logic as resendCode. On success it notifies the
     * host and then dismisses the sheet; on an error the sheet stays open so the user can correct
     * the code.
     */
    private void verifyCode() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            try {
                if (mVerifyAccountService != null) {
                    mVerifyAccountService.setVerifyCodeListener(new VerifyAccountListener() {
                        @Override
                        public void onVerifyCodeSuccess() {
                            mActionListener.hideProgress();
                            mActionListener.onVerifySuccess();
                            dismiss();
                        }

                        @Override
                        public void onVerifyCodeError(String message) {
                            mActionListener.hideProgress();
                            if (!CommonUtils.isStringEmpty(message)) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    mVerifyAccountService
                            .verifyCode(mEmailAddress, mVerifyCodeEditText.getText().toString());
                    mActionListener.showProgress();
                } else {
                    Intent intent = new Intent(getActivity().getApplicationContext(),
                            VerifyAccountService.class);
                    getActivity().bindService(intent, verifyCodeServiceConnection, Context.BIND_AUTO_CREATE);
                }
            } catch (IncentivioException exception) {
                exception.printStackTrace();
                mActionListener.hideProgress();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Package-private, so only hosts in this package can implement it; all three methods are
     * called on the main flow of the resend and verify callbacks.
     */
    interface OnAccountVerificationActionListener {

        void onVerifySuccess();

        void showProgress();

        void hideProgress();
    }

}
