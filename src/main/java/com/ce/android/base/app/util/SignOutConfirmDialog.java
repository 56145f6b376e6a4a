/*
 * Shows a sign-out confirmation dialog built from a custom layout with OK and Cancel buttons. A
 * caller sets a SignOutConfirmationListener. One shared click listener tells the buttons apart by
 * view id, forwards the choice to that listener if one is set, and then dismisses the fragment.
 */
package com.ce.android.base.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * A dialog displayed when user chooses to sign out
 */
public class SignOutConfirmDialog extends DialogFragment {

    /**
     * Callbacks for the two buttons; each is called before the dialog is dismissed.
     */
    public interface SignOutConfirmationListener {
        void onSignOutButtonClick();

        void onDismissButtonClick();
    }

    private static final String TAG = SignOutConfirmDialog.class.getSimpleName();
    /**
     * May stay null; the buttons then only dismiss the dialog.
     */
    private SignOutConfirmationListener signOutConfirmationListener = null;

    public void setSignOutConfirmationListener(SignOutConfirmationListener signOutConfirmationListener) {
        this.signOutConfirmationListener = signOutConfirmationListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Activity activity = getActivity();

        // Changes the host activity's theme, not only this dialog's.
        activity.setTheme(R.style.AppThemeMaterialTranslucentStatus);

        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(getContext());
        final AlertDialog dialog = materialAlertDialogBuilder.create();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View dialogView = inflater.inflate(R.layout.custom_dialog_layout, null);

        dialog.setView(dialogView);
        // The dialog is shown before the lookups because an AlertDialog installs its content view
        // only when it is created, so findViewById would return null for the custom buttons and
        // text before this call.
        dialog.show();

        Button buttonOK = (Button) dialog.findViewById(R.id.custom_dialog_button_ok);
        Button buttonCancel = (Button)dialog.findViewById(R.id.custom_dialog_button_cancel);

        TextView textView = (TextView) dialog.findViewById(R.id.custom_dialog_text);
        // The brand's description font is applied only when the brand enables it; the message text
        // is set either way.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomDialogDescriptionFontEnabled()) {
            CommonUtils.setTextViewStyle(getActivity(), textView, TextViewUtils.TextViewTypes.CUSTOM_DIALOG_DESCRIPTION);
        }
        textView.setText(R.string.are_you_sure_you_want_to_sign_out_message);

        buttonOK.setOnClickListener(listener);
        buttonCancel.setOnClickListener(listener);

        return dialog;
    }

    /**
     * Initialized when the fragment is constructed, so it already exists when onCreateDialog
     * attaches it. Clicks on views with other ids do nothing.
     */
    private final View.OnClickListener listener = (View menuItemView) -> {

        if (menuItemView.getId() == R.id.custom_dialog_button_ok) {
            Log.v(TAG, "Sign out button clicked");
            if (signOutConfirmationListener != null) {
                signOutConfirmationListener.onSignOutButtonClick();
            }
            dismiss();
        } else if (menuItemView.getId() == R.id.custom_dialog_button_cancel) {
            Log.v(TAG, "Dismiss button clicked");
            if (signOutConfirmationListener != null) {
                signOutConfirmationListener.onDismissButtonClick();
            }
            dismiss();
        }
    };
}
