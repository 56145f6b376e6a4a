/*
 * Shows a bottom-sheet dialog where the user enters the current password, a new password and its
 * confirmation, checks them locally, and submits the change through a bound UpdatePasswordService.
 * onCreateView binds the service, wires the views, and adds focus and text listeners on the
 * new-password field. While that field fails the pattern check, those listeners show an error text
 * and disable the apply button. The service connection stores the service in a field and registers
 * a listener, which receives each result, closes the progress spinner and shows an alert. A
 * success refreshes a stored password in shared preferences, a token error broadcasts a request to
 * open sign-in, and the service is unbound in onDestroyView.
 */
package com.ce.android.base.app.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomProgressDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.Validator;
import com.ce.sdk.domain.user.UpdatePasswordRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.UpdatePasswordListener;
import com.ce.sdk.services.user.UpdatePasswordService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.net.HttpURLConnection;

/**
 * Acts as its own click listener; onClick reacts only to the apply button's id, so other views
 * that might route clicks here are ignored.
 */
public class ChangePasswordBottomFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private static final String TAG = "ChangePasswordActivity";

    private EditText currentPwdEditText;
    private EditText newPwdEditText;
    private EditText confirmNewPwdEditText;
    private TextView newPasswordPatternValidationErrorMessage;
    private TextView changePwdButton;

    /**
     * Null until onServiceConnected fills it and again after onServiceDisconnected; while it is
     * null, SendChangePwdRequest quietly sends nothing and shows no dialog.
     */
    private UpdatePasswordService updatePasswordService = null;
    private CustomProgressDialog customProgress;
    /**
     * Set true only when the server answers with HTTP 200, so an OK on the alert closes the sheet
     * after a success but leaves it open after an error alert.
     */
    private boolean isPwdChangeSuccess = false;
    /**
     * Mirrors whether the new-password field has focus; passwordPatternStateChecker uses it to
     * choose between a full re-check (unfocused) and only clearing an error (focused).
     */
    private Boolean isPasswordEditTextHasFocus = false;

    public ChangePasswordBottomFragment() {
    }

    public static ChangePasswordBottomFragment newInstance() {
        return new ChangePasswordBottomFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is built, for it to take effect.
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.bottomDialogAnimation;
        getDialog().setOnShowListener((dialog) -> {
            final Handler handler = new Handler();
            // Forces the sheet fully open instead of its default peek height, so all fields and
            // the button are reachable; posting, even with zero delay, runs the expand on a later
            // pass of the main looper, after the show callback has returned.
            final Runnable mRunnable = () -> BottomSheetBehavior.from((FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
            handler.postDelayed(mRunnable, 0);
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bottom_change_password, container, false);
        // Binding starts first because the connection arrives asynchronously; the earlier it
        // starts, the more likely the service is set by the time the user taps apply.
        startServices();
        // inits must run before the two listener setups below, since they attach to
        // newPwdEditText, which inits assigns.
        inits(root);
        setupProgress();
        passwordEditTextFocusableChecker();
        onPasswordTextChanged();
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closes any keyboard left open from the password fields when the sheet goes away.
        CommonUtils.hideSoftKeyboard(getActivity());
    }

    private void startServices() {
        if (getActivity() != null) {
            // This activity will bind to the Update Password service.
            Intent intent = new Intent(getActivity(), UpdatePasswordService.class);
            // BIND_AUTO_CREATE creates the service if it is not already running; the result
            // arrives later in updatePasswordServiceConnection, not here.
            getActivity().bindService(intent, updatePasswordServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void setupProgress() {
        // Only a first reference; closeCustomProgressDialog nulls the field and
        // showCustomProgressDialog fetches it again.
        customProgress = CustomProgressDialog.getInstance();
    }

    private void inits(View root) {
        // Set the surface for this activity fragment.
        CommonUtils.setupSurface((LinearLayout) root.findViewById(R.id.changePwdRootView), getActivity());

        // Initialize the labels.
        TextView txt_current_pwd = root.findViewById(R.id.txt_current_pw);
        TextView txt_new_pwd = root.findViewById(R.id.txt_new_pw);
        TextView txt_confirm_pwd = root.findViewById(R.id.txt_confirm_pw);


        // Initialize the edit texts.
        currentPwdEditText = root.findViewById(R.id.edit_current_pw);
        newPwdEditText = root.findViewById(R.id.edit_new_pw);
        confirmNewPwdEditText = root.findViewById(R.id.edit_confirm_pw);
        newPasswordPatternValidationErrorMessage = root.findViewById(R.id.new_password_validation_error_text);

        // Initialize the save button.
        changePwdButton = root.findViewById(R.id.activity_change_pwd_save_button);
        changePwdButton.setOnClickListener(this);

        // Setting up the styles.
        CommonUtils.setTextViewStyle(getActivity(), currentPwdEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity(), newPwdEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity(), confirmNewPwdEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity(), txt_current_pwd, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity(), txt_new_pwd, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity(), txt_confirm_pwd, TextViewUtils.TextViewTypes.LABELS);

        changePwdButton.setText(CommonUtils.getFormattedText(getString(R.string.change_pw_apply_btn)));
        CommonUtils.setTextViewStyle(getActivity(), changePwdButton, TextViewUtils.TextViewTypes.BUTTON);

        CommonUtils.setContentDescriptionWithHint(txt_current_pwd, getString(R.string.accessibility_current_pasword), getString(R.string.hint_current_password), getActivity());
        CommonUtils.setContentDescriptionWithHint(txt_new_pwd, getString(R.string.accesibility_new_password), getString(R.string.hint_new_password), getActivity());
        CommonUtils.setContentDescriptionWithHint(txt_confirm_pwd, getString(R.string.accessibility_confirm_password), getString(R.string.hint_confirm_password), getActivity());
        // Makes the labels tappable, which is the path that reveals the edit fields and opens the
        // keyboard.
        setupEditTextVisibility(txt_current_pwd, txt_new_pwd, txt_confirm_pwd);
    }

    private void setupEditTextVisibility(TextView txt_current_pwd, TextView txt_new_pwd, TextView txt_confirm_pwd) {
        // Tapping any label shows all three fields together and then focuses the one belonging to
        // that label.
        txt_current_pwd.setOnClickListener(v -> {
            visibleEditTexts();
            setFocusOpenKeyboard(currentPwdEditText);
        });
        txt_new_pwd.setOnClickListener(v -> {
            visibleEditTexts();
            setFocusOpenKeyboard(newPwdEditText);
        });
        txt_confirm_pwd.setOnClickListener(v -> {
            visibleEditTexts();
            setFocusOpenKeyboard(confirmNewPwdEditText);
        });
    }

    private void visibleEditTexts() {
        currentPwdEditText.setVisibility(View.VISIBLE);
        newPwdEditText.setVisibility(View.VISIBLE);
        confirmNewPwdEditText.setVisibility(View.VISIBLE);
    }

    private void setFocusOpenKeyboard(EditText editText) {
        if (getActivity() != null) {
            // Both focus flags are set before requestFocus, since a view that cannot take focus
            // ignores the request.
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline to
            // show it.
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            // Unbind the Update Password service.
            getActivity().unbindService(updatePasswordServiceConnection);
        }
        super.onDestroyView();
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_change_pwd_save_button) {
            Log.v(TAG, "Change Password Button clicked.");
            // The pattern check runs first: a new password that passes isValidPassword but fails
            // isValidPasswordPattern only reveals the pattern error and stops; otherwise the full
            // field validation decides whether to send.
            if(Validator.isValidPassword(newPwdEditText.getText().toString()) && !Validator.isValidPasswordPattern(newPwdEditText.getText().toString())){
                newPasswordPatternValidationErrorMessage.setVisibility(View.VISIBLE);
            } else if (isChangePwdDataValid()) {
                SendChangePwdRequest();
            }
        }
    }

    private void SendChangePwdRequest() {
        // Check Connectivity.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            Log.v(TAG, "Sending change password request to the server.");

            if (updatePasswordService != null) {
                // Load Update Password Request with user input.
                UpdatePasswordRequest updatePasswordRequest = new UpdatePasswordRequest(currentPwdEditText.getText().toString(), newPwdEditText.getText().toString());
                try {
                    // Start The Progress Spinner.
                    showCustomProgressDialog(getString(R.string.prog_title_update_password));
                    updatePasswordService.updatePassword(updatePasswordRequest);
                } catch (IncentivioException e) {
                    // A synchronous failure from updatePassword closes the spinner here and shows
                    // the generic error alert.
                    closeCustomProgressDialog();
                    Log.v(TAG, "Exception Occured: " + e.getMessage());
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            }

        } else {
            // Display error dialog with no internet connection.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Checks current, new and confirmation fields in that order, then their equality; the first
     * failure sets an error on that one field and returns false, so at most one field error is set
     * per tap.
     */
    private boolean isChangePwdDataValid() {
        // Current Password validations.
        if (currentPwdEditText.getText().toString() == null || currentPwdEditText.getText().toString().length() == 0) {
            currentPwdEditText.setError(getString(R.string.current_password_invalid_error));
            return false;
        } else if (!Validator.isValidPassword(currentPwdEditText.getText().toString())) {
            currentPwdEditText.setError(getString(R.string.current_password_invalid_error));
            return false;
        }

        // New Password validations
        if (newPwdEditText.getText().toString() == null || newPwdEditText.getText().toString().length() == 0) {
            newPwdEditText.setError(getString(R.string.new_password_invalid_error));
            return false;
        } else if (!Validator.isValidPassword(newPwdEditText.getText().toString())){
            newPwdEditText.setError(getString(R.string.new_password_invalid_error));
            return false;
        }

        // Confirm Password validations.
        if (confirmNewPwdEditText.getText().toString() == null || confirmNewPwdEditText.getText().toString().length() == 0) {
            confirmNewPwdEditText.setError(getString(R.string.confirm_password_invalid_error));
            return false;
        } else if (!Validator.isValidPassword(confirmNewPwdEditText.getText().toString())) {
            confirmNewPwdEditText.setError(getString(R.string.confirm_password_invalid_error));
            return false;
        }


        // if new Password and confirm Password are not equal.
        if (newPwdEditText.getText().toString() != null && newPwdEditText.getText().toString().length() != 0 && !newPwdEditText.getText().toString().equals(confirmNewPwdEditText.getText().toString())) {
            // new and current password mismatch error.
            confirmNewPwdEditText.setError(getString(R.string.new_and_current_password_mismatch_error));
            return false;
        } else if (newPwdEditText.getText().toString() != null && newPwdEditText.getText().toString().length() == 0 && confirmNewPwdEditText.getText().toString().length() > 0) {
            confirmNewPwdEditText.setError(getString(R.string.new_and_current_password_mismatch_error));
            return false;
        }
        return true;
    }


    /**
     * If the user has checked "Automatic Sign In" and "Remember Me" option then the data saved in shared preferences must be updated with the new values.
     */
    private void updateSavedUserCredentials() {
        // If the user has checked "Automatic Sign In" and "Remember Me" option then the data saved in shared preferences must be updated with the new values.
        if (getActivity() != null) {
            // Reads the "myPreference" file in private mode; the two flags default to false when
            // missing, which skips the update.
            SharedPreferences sharedPrefs = getActivity().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
            Boolean isRememberMeChecked = sharedPrefs.getBoolean("remember_me", false);
            Boolean isAutomaticSignInChecked = sharedPrefs.getBoolean("automatic_sign_in", false);
            // The stored password is replaced only when both remember-me and automatic sign-in are
            // true; with either off nothing is written.
            if (isRememberMeChecked && isAutomaticSignInChecked) {
                // Save the user credentials to the store (Shared Preferences)
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Stores the new password from the field, passed through
                // CommonUtils.encryptSavedPassword; apply writes to disk asynchronously.
                editor.putString("password", CommonUtils.encryptSavedPassword(newPwdEditText.getText().toString())); //Storing string
                editor.apply(); //commit changes
            }
        }
    }

    /**
     * Send broadcast intent so that "Sign In" activity can be displayed.
     */
    private void goToSignInActivity() {
        if (getActivity() != null) {
            // LocalBroadcastManager delivers this "open_sign_in" action only to receivers
            // registered inside this app process; the sheet is dismissed right after sending.
            Intent intent = new Intent().setAction("open_sign_in");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            dismiss();
        }
    }

    public void showCustomProgressDialog(String message) {
        // Re-acquires the dialog because closeCustomProgressDialog nulls the field after each use.
        if (customProgress == null)
            customProgress = CustomProgressDialog.getInstance();
        customProgress.showProgress(getActivity(), message);

    }

    public void closeCustomProgressDialog() {
        // Nulling after hiding makes repeated calls harmless, for example the catch block and a
        // later callback both closing it.
        if (customProgress != null) {
            customProgress.hideProgress();
            customProgress = null;
        }
    }
    /**
     * Method to check when password TextField gets focusable
     */
    public void passwordEditTextFocusableChecker() {
        newPwdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field is the only moment the full pattern check runs with the flag
                // false, so the error can appear.
                if (!hasFocus) {
                    isPasswordEditTextHasFocus = false;
                    passwordPatternStateChecker();
                } else {
                    isPasswordEditTextHasFocus = true;
                }
            }
        });
    }

    /**
     * Method for checking password pattern successful or not
     * this will appear on error message view
     */
    public void passwordPatternStateChecker() {
        // Unfocused: a password that passes isValidPassword but fails the pattern shows the error
        // and disables the button at 60% opacity; any other text, including empty or invalid
        // input, hides the error and re-enables the button, leaving those cases to
        // isChangePwdDataValid.
        if (!isPasswordEditTextHasFocus) {
            if (Validator.isValidPassword(newPwdEditText.getText().toString()) && !Validator.isValidPasswordPattern(newPwdEditText.getText().toString())) {
                newPasswordPatternValidationErrorMessage.setVisibility(View.VISIBLE);
                changePwdButton.setEnabled(false);
                changePwdButton.setAlpha(0.6f);
            } else {
                newPasswordPatternValidationErrorMessage.setVisibility(View.GONE);
                changePwdButton.setEnabled(true);
                changePwdButton.setAlpha(1.0f);
            }
        } else {
            // Focused: the error is never raised while typing; it is only cleared, and the button
            // re-enabled, once the text passes both checks while the error is still showing.
            if (Validator.isValidPassword(newPwdEditText.getText().toString()) && Validator.isValidPasswordPattern(newPwdEditText.getText().toString()) && newPasswordPatternValidationErrorMessage.getVisibility() == View.VISIBLE) {
                newPasswordPatternValidationErrorMessage.setVisibility(View.GONE);
                changePwdButton.setEnabled(true);
                changePwdButton.setAlpha(1.0f);
            }
        }
    }

    /**
     * Method to check when user is typing password
     */
    public void onPasswordTextChanged() {
        // Re-runs the state check on every edit, so an error shown on blur clears as soon as the
        // user fixes the password.
        newPwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called both here and in afterTextChanged; the check only sets visibility,
                // enabled and alpha, so running it twice per edit gives the same state.
                passwordPatternStateChecker();
            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordPatternStateChecker();
            }
        });
    }

    // Custom alert dialog listener.

    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = (event, dialogType) -> {

        switch (event) {
            case DISMISS:
                Log.v(TAG, "Custom Alert Dialog dismissed.");
                // DISMISS from any alert closes the whole bottom sheet, not just the alert.
                dismiss();
                break;

            case RETRY:
                // Retry the transaction.
                Log.v(TAG, "Custom Alert Dialog retry clicked.");
                // Resends using whatever the fields hold at the time RETRY is pressed.
                SendChangePwdRequest();
                break;

            case OK:
                // OK closes the sheet only after a confirmed success; after an error the user
                // stays on the form to try again.
                if (isPwdChangeSuccess) {
                    dismiss();
                }
                break;
            default:
        }
    };


    // Update Password Service Listener.

    private final ServiceConnection updatePasswordServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "UPDATE PASSWORD SERVICE CONNECTED");
            // The binder is a LocalBinder from the same process, so the service instance can be
            // taken directly and its listener set.
            updatePasswordService = (UpdatePasswordService) ((LocalBinder) service).getService();
            // Register the listeners.
            updatePasswordService.setUpdatePasswordListener(new UpdatePasswordListener() {

                @Override
                public void onUpdatePasswordServiceSuccess(UpdateUserDetailsResponse updateUserDetailsResponse) {
                    // Close The Progress Spinner.
                    closeCustomProgressDialog();

                    Log.v(TAG, "Response: " + updateUserDetailsResponse);
                    // Only status 200 counts as success; any other status closes the spinner and
                    // shows nothing further.
                    if (updateUserDetailsResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        // The flag is set before the alert is shown so that its OK event already
                        // sees the success and dismisses the sheet.
                        isPwdChangeSuccess = true;
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.message_user_password_update_success));
                        // Reads the new password from the field at this moment, so it must still
                        // hold the submitted value.
                        updateSavedUserCredentials();
                    }
                }

                @Override
                public void onUpdatePasswordServiceError(IncentivioException incentivioException) {
                    // Close The Progress Spinner.
                    closeCustomProgressDialog();

                    Log.v(TAG, "Error Occured: " + incentivioException.getMessage());
                    // Descriptions "invalid_token" or "unauthorized" (any case) send the user to
                    // sign in instead of showing an alert.
                    if (incentivioException.getErrorDescription(getContext()).equalsIgnoreCase("invalid_token") || incentivioException.getErrorDescription(getContext()).equalsIgnoreCase("unauthorized")) {
                        goToSignInActivity();
                    } else if (incentivioException.getErrorMessage() != null && incentivioException.getErrorDescription(getContext()) != null && !incentivioException.getErrorMessage().equalsIgnoreCase("Error") && !incentivioException.getErrorMessage().equalsIgnoreCase("Exception Occurred.") && incentivioException.getErrorDescription(getContext()) != null) {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(getActivity()));

                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                    }

                }
            });

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.d(TAG, "UPDATE PASSWORD SERVICE DISCONNECTED");
            // Clearing the reference makes later taps send nothing until the service reconnects.
            updatePasswordService = null;
        }
    };
}
