/*
 * Bottom sheet that deletes the user's account only after the user types a confirmation word. The
 * delete button stays disabled until the text matches. A tap binds DeleteAccountService and starts
 * the host's loading animation. Once the service connects, the sheet calls deleteAccount and
 * registers the result listener. On success it sends a local broadcast, dismisses itself and
 * finishes the host activity. On error it shows a dialog, and any event from that dialog dismisses
 * the sheet. The host must call setLoadingAnimationListener before the button can be tapped,
 * because the listener is used without a null check.
 */
package com.ce.android.base.app.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.DeleteAccountListener;
import com.ce.sdk.services.user.DeleteAccountService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class DeleteAccountBottomSheet extends BottomSheetDialogFragment {
    private static final String TAG = DeleteAccountBottomSheet.class.getSimpleName();

    private Button deleteAccountButton;
    private EditText deleteConfirmationEditText;
    /**
     * Supplied by the host through setLoadingAnimationListener and used both when a tap starts the
     * request and when a result arrives.
     */
    private LoadingAnimationListener loadingAnimationListener;
    private DeleteAccountService deleteAccountService;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_delete_account, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initialization(view);
        onClickButton();
        onDeleteConfirmationEditTextChange();
    }

    private void initialization(@NonNull View view) {
        TextView accountDeleteTitleTextView = view.findViewById(R.id.account_delete_title_text_view);
        deleteAccountButton = view.findViewById(R.id.delete_account_button);
        deleteConfirmationEditText = view.findViewById(R.id.delete_confirmation_edit_text);

        CommonUtils.setTextViewStyle(getContext(), accountDeleteTitleTextView, TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(requireContext(), deleteAccountButton, TextViewUtils.TextViewTypes.BUTTON);

        // Sets the button state from the field's current text, so an empty field starts with the
        // button disabled.
        resetDeleteButtonStatus(deleteConfirmationEditText.getText().toString());
    }

    private void onClickButton() {
        deleteAccountButton.setOnClickListener(view -> {
            Intent intent = new Intent(requireActivity(), DeleteAccountService.class);
            // BIND_AUTO_CREATE creates the service if needed. Deletion itself starts only once
            // onServiceConnected runs, and every tap calls bindService again.
            requireContext().bindService(intent, deleteAccountServiceConnection, Context.BIND_AUTO_CREATE);
            loadingAnimationListener.startAnimation();
        });
    }

    private void onDeleteConfirmationEditTextChange() {
        deleteConfirmationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                resetDeleteButtonStatus(editable.toString());
            }
        });
    }

    private void resetDeleteButtonStatus(String inputText) {
        // The match is exact but ignores case: "delete" enables the button, while "DELETE " with a
        // trailing space does not.
        if (inputText.equalsIgnoreCase("DELETE")) {
            deleteAccountButton.setEnabled(true);
            deleteAccountButton.setClickable(true);
        } else {
            deleteAccountButton.setEnabled(false);
            deleteAccountButton.setClickable(false);
        }
    }

    private final ServiceConnection deleteAccountServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service to return a LocalBinder, which means it runs in the
            // same process.
            deleteAccountService = (DeleteAccountService) ((LocalBinder) service).getService();
            if (deleteAccountService != null) {
                deleteAccountService.deleteAccount();
                deleteAccountService.setDeleteAccountListener(deleteAccountListener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            deleteAccountService = null;
        }
    };

    private final DeleteAccountListener deleteAccountListener = new DeleteAccountListener() {
        @Override
        public void onDeleteAccountSuccess() {
            loadingAnimationListener.stopAnimation();
            // Other components registered with LocalBroadcastManager for this action can react to
            // the deletion.
            Intent intent = new Intent().setAction("com.ce.android.base.app.fragment.DeleteAccountBottomSheet");
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
            dismiss();
            // Finishing the host closes the screen that belonged to the deleted account.
            requireActivity().finish();
        }

        @Override
        public void onDeleteAccountError(IncentivioException e) {
            loadingAnimationListener.stopAnimation();
            // Shows the exception's localized message, and any dialog event, including a dismiss,
            // closes this sheet.
            CommonUtils.displayAlertDialog(getChildFragmentManager(), (event, type) -> dismiss(), CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, e.getLocalizedMessage());
        }
    };

    @Override
    public void onDestroy() {
        try {
            // unbindService throws IllegalArgumentException if the service was never bound, for
            // example when the button was never tapped. That exception is caught and logged here.
            requireActivity().unbindService(deleteAccountServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
        }
        super.onDestroy();
    }

    public void setLoadingAnimationListener(LoadingAnimationListener loadingAnimationListener) {
        this.loadingAnimationListener = loadingAnimationListener;
    }

    /**
     * Implemented by the host to show and hide a loading indicator while the delete request runs.
     */
    interface LoadingAnimationListener {
        void startAnimation();

        void stopAnimation();
    }
}
