/*
 * Lets a signed-in user change their password through a bound UpdatePasswordService. onCreate
 * binds the service; the connection callback stores it and registers this activity as its
 * listener, and onDestroy unbinds it. A save click validates the three fields, then sends the
 * current and new passwords behind a progress dialog, and the outcome arrives in
 * onUpdatePasswordServiceSuccess or onUpdatePasswordServiceError. A 200 response shows a success
 * message, rewrites the saved password when remember-me and automatic sign-in are both on, and
 * sets isPwdChangeSuccess so the dialog's OK closes the screen. Token errors send an
 * "open_sign_in" local broadcast and close this screen.
 */
package com.ce.android.base.app.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.android.base.app.util.Validator;
import com.ce.sdk.domain.user.UpdatePasswordRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.UpdatePasswordListener;
import com.ce.sdk.services.user.UpdatePasswordService;
import com.ce.sdk.util.LocalBinder;

/**
 * The Activity class that allows the user to change his password.
 */
public class ChangePasswordActivity extends RootActivity implements OnClickListener, UpdatePasswordListener {

    /**
     * Tag for the Log calls in this class.
     */
    private static final String TAG = "ChangePasswordActivity";

    /**
     * Read both by isChangePwdDataValid and when building the request, so the validated values are
     * the ones sent.
     */
    private EditText currentPwdEditText, newPwdEditText, confirmNewPwdEditText;
    private Button changePwdButton;

    /**
     * The update password service class instance.
     */
    private UpdatePasswordService updatePasswordService = null;

    /*
     * (non-Javadoc)
     *
     * @see com.ce.android.base.app.activity.RootActivity#onCreate(android.
     * os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_card);

        LinearLayout layout = findViewById(R.id.changePwdRootView);
        CommonUtils.setupSurface(layout, this);

        currentPwdEditText = findViewById(R.id.activity_change_pwd_edit_text_current_pwd);
        CommonUtils.setTextViewStyle(this, currentPwdEditText, TextViewTypes.EDIT_TEXT);

        newPwdEditText = findViewById(R.id.activity_change_pwd_edit_text_new_pwd);
        CommonUtils.setTextViewStyle(this, newPwdEditText, TextViewTypes.EDIT_TEXT);

        confirmNewPwdEditText = findViewById(R.id.activity_change_pwd_edit_text_confirm_new_pwd);
        CommonUtils.setTextViewStyle(this, confirmNewPwdEditText, TextViewTypes.EDIT_TEXT);

        // The only view whose clicks onClick handles.
        changePwdButton = findViewById(R.id.activity_change_pwd_save_button);
        CommonUtils.setTextViewStyle(getApplicationContext(), changePwdButton, TextViewTypes.BUTTON);
        changePwdButton.setOnClickListener(this);
        setTitle(getString(R.string.title_activity_change_password));

        CommonUtils.setContentDescriptionWithHint(currentPwdEditText, getString(R.string.accessibility_current_pasword),
                getString(R.string.hint_current_password), this);

        CommonUtils.setContentDescriptionWithHint(newPwdEditText, getString(R.string.accesibility_new_password),
                getString(R.string.hint_new_password), this);

        CommonUtils.setContentDescriptionWithHint(confirmNewPwdEditText,
                getString(R.string.accessibility_confirm_password), getString(R.string.hint_confirm_password), this);

        // Binding is asynchronous: updatePasswordService stays null until onServiceConnected runs,
        // and a save before then sends nothing. BIND_AUTO_CREATE starts the service if it is not
        // running.
        bindService(new Intent(this, UpdatePasswordService.class), updatePasswordServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Matches the bindService in onCreate; unbinding before super.onDestroy releases the
        // connection while the activity is still valid.
        unbindService(updatePasswordServiceConnection);
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up action goes through backToHome instead of the default handling.
        if (item.getItemId() == android.R.id.home) {
            backToHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_change_pwd_save_button) {
            Log.v(TAG, "Change Password Button clicked.");
            if (isChangePwdDataValid()) {
                // Sent only after every field passes validation.
                SendChangePwdRequest();
            }
        }
    }

    /**
     * Sends the update password request to the server through update password
     * service.
     */
    private void SendChangePwdRequest() {
        // Offline shows NO_INTERNET; if that dialog reports RETRY, the listener calls this method
        // again.
        if (CommonUtils.isConnectionAvailable(this)) {
            Log.v(TAG, "Sending change password request to the server.");
            // Null before the service connects or after it disconnects; in that case the click
            // does nothing and shows no dialog.
            if (updatePasswordService != null) {
                final UpdatePasswordRequest updatePasswordRequest = new UpdatePasswordRequest(
                        currentPwdEditText.getText().toString(), newPwdEditText.getText().toString());

                try {
                    // The dialog is shown before the call and closed in whichever listener
                    // callback fires, or in the catch below when the call throws at once.
                    showProgressDialog(getString(R.string.prog_title_update_password));
                    updatePasswordService.updatePassword(updatePasswordRequest);
                } catch (IncentivioException e) {
                    // A synchronous failure closes the progress dialog and shows the generic
                    // error.
                    stopProgressDialog();
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                            CustomAlertDialogType.GENERIC_ERROR, null);
                    Log.v(TAG, "Exception Occured: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Moves the control to MainActivity (i.e. Home screen).
     */
    private void backToHome() {
        // With the bottom tab menu the screen simply goes back; otherwise MainActivity is reused
        // via CLEAR_TOP and SINGLE_TOP and this screen finishes.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {
            onBackPressed();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Validates new password and confirm password mismatch and data format
     * validation.
     *
     * @return valid if the password data is valid else invalid.
     */
    private boolean isChangePwdDataValid() {

        // Checks whether the password is empty or not
        if (currentPwdEditText.getText().toString() == null || currentPwdEditText.getText().toString().length() == 0) {
            currentPwdEditText.setError(getString(R.string.current_password_invalid_error));
            return false;
        }

        // Checks whether the password is valid or not
        if (!Validator.isValidPassword(currentPwdEditText.getText().toString())) {
            currentPwdEditText.setError(getString(R.string.current_password_invalid_error));
            return false;
        }

        // Fields are checked in order current, new, confirm, each first for emptiness and then
        // with Validator.isValidPassword; the first failure puts an error on that field and
        // returns false, so only one error shows per click.
        if (newPwdEditText.getText().toString() == null || newPwdEditText.getText().toString().length() == 0) {
            newPwdEditText.setError(getString(R.string.new_password_invalid_error));
            return false;
        }

        if (!Validator.isValidPassword(newPwdEditText.getText().toString())) {
            newPwdEditText.setError(getString(R.string.new_password_invalid_error));
            return false;
        }

        if (confirmNewPwdEditText.getText().toString() == null
                || confirmNewPwdEditText.getText().toString().length() == 0) {
            confirmNewPwdEditText.setError(getString(R.string.confirm_password_invalid_error));
            return false;
        }

        if (!Validator.isValidPassword(confirmNewPwdEditText.getText().toString())) {
            confirmNewPwdEditText.setError(getString(R.string.confirm_password_invalid_error));
            return false;
        }

        // After all three fields pass, new and confirm must match exactly, case-sensitive and
        // untrimmed: "Abc12345" against "abc12345" fails with the error on the confirm field.
        if (newPwdEditText.getText().toString() != null && newPwdEditText.getText().toString().length() != 0) {
            if (!newPwdEditText.getText().toString().equals(confirmNewPwdEditText.getText().toString())) {
                confirmNewPwdEditText.setError(getString(R.string.new_and_current_password_mismatch_error));
                return false;
            }
        }

        if (newPwdEditText.getText().toString() != null && newPwdEditText.getText().toString().length() == 0) {
            if (confirmNewPwdEditText.getText().toString().length() > 0) {
                confirmNewPwdEditText.setError(getString(R.string.new_and_current_password_mismatch_error));
                return false;
            }
        }

        // Reached only when all three fields are non-empty, pass Validator.isValidPassword, and
        // new equals confirm.
        return true;
    }

    /**
     * Updates the saved user's password.
     */
    private void updateSavedUserCredentials() {
        // The stored password under "password" in "myPreference" is rewritten only when both
        // remember_me and automatic_sign_in are true; otherwise preferences are left unchanged.
        SharedPreferences preferences = getSharedPreferences("myPreference", MODE_PRIVATE);
        if (preferences.getBoolean("remember_me", false) && preferences.getBoolean("automatic_sign_in", false)) {
            SharedPreferences.Editor editor = preferences.edit();
            // The new password is stored in the form produced by CommonUtils.encryptSavedPassword,
            // not as typed.
            editor.putString("password", CommonUtils.encryptSavedPassword(newPwdEditText.getText().toString()));

            // commit writes synchronously on the calling thread.
            editor.commit();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ce.sdk.services.user.UpdatePasswordListener#
     * onUpdatePasswordServiceSuccess(com.ce.sdk.domain.user.
     * UpdateUserDetailsResponse)
     */
    @Override
    public void onUpdatePasswordServiceSuccess(UpdateUserDetailsResponse updatePasswordResponse) {
        // The progress dialog is closed before any status check, so it closes on every response.
        stopProgressDialog();

        Log.v(TAG, "Response: " + updatePasswordResponse);
        // Only status 200 counts as success; any other code in this callback closes the progress
        // dialog and shows nothing.
        if (updatePasswordResponse.getStatusCode() == 200) {
            // Set before the dialog appears so its OK button finishes the screen.
            isPwdChangeSuccess = true;
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.CUSTOM_ERROR,
                    getString(R.string.message_user_password_update_success));
            // Uses the new password still in the field, so it must run before the field is cleared
            // or the screen is gone.
            updateSavedUserCredentials();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ce.sdk.services.user.UpdatePasswordListener#
     * onUpdatePasswordServiceError
     * (com.ce.sdk.exception.IncentivioException)
     */
    @Override
    public void onUpdatePasswordServiceError(IncentivioException e) {
        stopProgressDialog();

        Log.v(TAG, "Error Occured: " + e.getMessage());
        // An error description of "invalid_token" or "unauthorized", any case, sends the user to
        // sign in instead of showing a dialog.
        if (e.getErrorDescription() != null && (e.getErrorDescription().equalsIgnoreCase("invalid_token")
                || e.getErrorDescription().equalsIgnoreCase("unauthorized"))) { // Invalid
            // token...
            goToSignInActivity();
        } else if ((e.getErrorMessage() != null && e.getErrorDescription() != null
                && !e.getErrorMessage().equalsIgnoreCase("Error")
                && !e.getErrorMessage().equalsIgnoreCase("Exception Occurred.")) && e.getErrorDescription() != null) {
            // Shows the server's own description when both message and description are present and
            // the message is not the generic "Error" or "Exception Occurred.".
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.CUSTOM_ERROR, e.getErrorDescription(getApplicationContext()));
        } else {
            // Anything else, including a null message or description, falls back to the generic
            // error.
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Shows the progress dialog.
     */
    private void showProgressDialog(String message) {
        // Delegates to the custom progress dialog inherited from RootActivity.
        showCustomProgressDialog(message);
    }

    /**
     * Hides the progress dialog.
     */
    private void stopProgressDialog() {
        // Closes the dialog opened by showProgressDialog.
        closeCustomProgressDialog();
    }

    /**
     * Stays false until a 200 response; the listener reads it so only OK on the success dialog
     * finishes the screen, while OK on an error dialog leaves the form open.
     */
    private boolean isPwdChangeSuccess = false;
    /**
     * The alert dialog listener used in this class.
     */
    private final CustomAlertDialogListener customAlertDialogListener = (buttonType, errorCode) -> {
        // RETRY resends using the current field values without running validation again.
        switch (buttonType) {
            case RETRY:
                SendChangePwdRequest();
                break;

            case OK:
                if (isPwdChangeSuccess) {
                    finish();
                }
                break;

            // Other button types are ignored.
            default:
                break;
        }
    };

    /**
     * The update password service connection class instance.
     */
    private ServiceConnection updatePasswordServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "UPDATE PASSWORD SERVICE CONNECTED");
            // The binder is cast to LocalBinder to reach the service instance in this process.
            updatePasswordService = ((LocalBinder<UpdatePasswordService>) service).getService();

            // Callbacks reach this activity only after this registration, so responses need a
            // connected service.
            updatePasswordService.setUpdatePasswordListener(ChangePasswordActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "UPDATE PASSWORD SERVICE DISCONNECTED");
            // After a disconnect, saves do nothing until the service connects again.
            updatePasswordService = null;
        }

    };

    /**
     * Move to Sign in activity if invalid token
     */
    private void goToSignInActivity() {
        // Sends a local broadcast with action "open_sign_in" for whichever receiver in the app
        // registered for it, then closes this screen.
        Intent intent = new Intent().setAction("open_sign_in");
        LocalBroadcastManager.getInstance(ChangePasswordActivity.this).sendBroadcast(intent);
        finish();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every screen opened from here, including MainActivity in backToHome, plays the up
        // transition.
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Same up transition for screens started for a result.
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void onBackPressed() {
        // Back goes straight to finish so the back transition is applied.
        finish();
    }

    @Override
    public void finish() {
        // The transition helper runs after super.finish(), so every exit path (back, OK after
        // success, sign-in redirect, backToHome) plays the back transition.
        super.finish();

        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
