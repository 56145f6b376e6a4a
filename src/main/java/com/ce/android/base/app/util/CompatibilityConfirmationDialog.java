/*
 * A dialog fragment that prompts the user to upgrade the app, with "upgrade" and "later" buttons
 * in a custom layout. Optional arguments can replace the message, and an app-compatibility value
 * of "UPGRADE_REQUIRED" hides the later button. Tapping upgrade dismisses the dialog, starts a
 * sign-out when a session exists, and opens the update URL. Tapping later only dismisses it.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class CompatibilityConfirmationDialog extends DialogFragment{
    /**
     * Tag for showing the fragment, plus the argument keys read in onCreateDialog.
     */
    public static final String COMPATIBILITY_DIALOG_TAG = "compatibility_dialog_tag";
    public static final String KEY_DIALOG_ARGS_MESSAGE = "compatibility_dialog_message";
    public static final String KEY_DIALOG_ARGS_APP_COMPATIBILITY = "compatibility_dialog_app_compatibility";
    
    // Handles taps on the upgrade and later buttons
    View.OnClickListener listener = view -> {
        if (view.getId() == R.id.custom_dialog_button_ok) {
            dismiss();
            // The sign-out runs asynchronously and is started only with an active session; the
            // update URL opens right away, without waiting for it.
            if (IncentivioAplication.getIncentivioAplicationInstance().
                    getAuthenticationSession () != null) {
                SignOutAsyncTask signOutAsyncTask = new SignOutAsyncTask(getActivity());
                signOutAsyncTask.execute();
            }
            CommonUtils.openUpdateURL(getActivity());
        } else if (view.getId() == R.id.custom_dialog_button_cancel) {
            dismiss();
        }
    };
    
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        // Sets the theme on the hosting activity itself, not only on this dialog.
        getActivity().setTheme(R.style.AppThemeMaterialTranslucentStatus);
        //Build an AlertDialog
        final AlertDialog dialog = new MaterialAlertDialogBuilder(
                getContext()).create();
        
        final View mView = LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog_layout, null);
        dialog.setView(mView);
        // show() installs the inflated layout, so the findViewById calls below can find the
        // buttons and text views, which would otherwise be null.
        dialog.show();
        Button okButton = dialog.findViewById(R.id.custom_dialog_button_ok);
        okButton.setText(R.string.app_compatibility_alert_upgrade_button_text);
        okButton.setOnClickListener(listener);
        Button cancelButton = dialog.findViewById(R.id.custom_dialog_button_cancel);
        cancelButton.setText(R.string.app_compatibility_alert_later_button_text);
        cancelButton.setOnClickListener(listener);
        TextView mTitle= dialog.findViewById(R.id.custom_dialog_title);
        TextView mMessage= dialog.findViewById(R.id.custom_dialog_text);
        // The branded font is applied to both the title and the message when the brand enables it.
        if (IncentivioAplication.
                getIncentivioAplicationInstance().getBrand().isCustomDialogDescriptionFontEnabled()) {
            CommonUtils.setTextViewStyle(getActivity(), mMessage, TextViewUtils.TextViewTypes.CUSTOM_DIALOG_DESCRIPTION);
            CommonUtils.setTextViewStyle(getActivity(), mTitle, TextViewUtils.TextViewTypes.CUSTOM_DIALOG_DESCRIPTION);
        }
        mTitle.setText(R.string.app_compatibility_alert_title_text);
        mMessage.setText(R.string.app_compatibility_alert_message_text);
        Bundle msgBundle = getArguments();
        if (msgBundle != null) {
            final String appCompatibility = msgBundle.getString(KEY_DIALOG_ARGS_APP_COMPATIBILITY);
            final String message = msgBundle.getString(KEY_DIALOG_ARGS_MESSAGE);
            // A required upgrade leaves only the upgrade button, so the user cannot choose to
            // postpone.
            if (appCompatibility != null && appCompatibility.equalsIgnoreCase("UPGRADE_REQUIRED")) {
                cancelButton.setVisibility(View.GONE);
            }
            // The argument message replaces the default text only when it is present.
            if (message != null) {
                mMessage.setText(message);
            }
        }
        return dialog;
    }
    
}
