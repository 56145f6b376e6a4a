/*
 * Forgot password: the user enters the account email, the reset request goes to the server and
 * the answer is shown. The back link returns to the sign-in or sign-up screen named in the
 * arguments.
 */
package com.ce.android.base.app.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.Validator;
import com.ce.sdk.domain.user.RequestPasswordResetRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.RequestPasswordResetRequestListener;
import com.ce.sdk.services.user.RequestPasswordResetRequestService;
import com.ce.sdk.util.LocalBinder;

/**
 * Implements the reset listener so that the bound service reports success or failure back to this
 * fragment.
 */
public class RequestPasswordResetFragment extends BaseFragment implements RequestPasswordResetRequestListener {

    private EditText emailEditText;
    private TextView responseTextView;
    private Button submitButton;
    /**
     * Stays null until the service connects and again after it disconnects. submit checks for that
     * before sending.
     */
    private RequestPasswordResetRequestService resetService;
    /**
     * Records whether bindService succeeded, so onDestroyView unbinds only a real binding.
     */
    private boolean isBound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_request_password_reset_main, container, false);
        emailEditText = root.findViewById(R.id.req_pwd_reset_email);
        responseTextView = root.findViewById(R.id.req_pwd_reset_response);
        submitButton = root.findViewById(R.id.req_pwd_reset_submit);
        TextView backLink = root.findViewById(R.id.req_pwd_reset_back);
        CommonUtils.setTextViewStyle(requireContext(), responseTextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(requireContext(), submitButton, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(requireContext(), backLink, TextViewUtils.TextViewTypes.LINKS);

        submitButton.setOnClickListener(v -> submit());
        backLink.setOnClickListener(v -> {
            if (baseFragmentStatusListener != null) {
                Bundle args = getArguments();
                // Returns to sign-up only when the argument equals the sign-up value. A missing
                // argument or any other value returns to sign-in.
                boolean toSignUp = args != null && "req_pwd_reset_frg_return_frg_sign_up"
                        .equals(args.getString("req_pwd_reset_frg_key_return_frg"));
                baseFragmentStatusListener.requestLoadFragment(toSignUp ? LinkType.SIGN_UP : LinkType.SIGN_IN);
            }
        });

        // The service is bound as soon as the view is created. A submit that happens before the
        // service connects gets the generic error.
        isBound = requireContext().bindService(new Intent(requireContext(), RequestPasswordResetRequestService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
        return root;
    }

    @Override
    public void onDestroyView() {
        // The progress dialog is closed before unbinding so that it does not stay up after the
        // view is gone.
        closeCustomProgressDialog();
        if (isBound) {
            requireContext().unbindService(serviceConnection);
            isBound = false;
        }
        super.onDestroyView();
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            resetService = (RequestPasswordResetRequestService) ((LocalBinder<?>) service).getService();
            // The listener is attached on connect, before any request can be sent.
            resetService.setRequestPasswordResetRequestListener(RequestPasswordResetFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            resetService = null;
        }
    };

    private void submit() {
        // The email is trimmed first. An invalid address puts an error on the field and sends
        // nothing.
        String email = emailEditText.getText().toString().trim();
        if (!Validator.isValidEmail(email)) {
            emailEditText.setError(getString(R.string.req_pwd_reset_invalid_email));
            return;
        }
        // With no connected service or no network connection, the generic error is shown and no
        // request is made.
        if (resetService == null || !CommonUtils.isConnectionAvailable(requireContext())) {
            showResponse(getString(R.string.req_pwd_reset_error));
            return;
        }
        RequestPasswordResetRequest request = new RequestPasswordResetRequest();
        request.setEmail(email);
        try {
            // The button is disabled and the progress dialog shown before the call, which blocks a
            // double submit. Both are undone in the callbacks or in the catch.
            submitButton.setEnabled(false);
            showCustomProgressDialog(getString(R.string.progress_dialog_default_message));
            resetService.requestResetPassword(request);
        } catch (IncentivioException e) {
            closeCustomProgressDialog();
            submitButton.setEnabled(true);
            // A failure thrown at once shows the exception's error message, whereas the error
            // callback shows its description.
            showResponse(e.getErrorMessage());
        }
    }

    @Override
    public void onRequestPasswordResetRequestSuccess(UpdateUserDetailsResponse response) {
        // The dialog is closed and the button re-enabled before the isAdded check, so this cleanup
        // happens even after the fragment has detached.
        closeCustomProgressDialog();
        submitButton.setEnabled(true);
        if (!isAdded()) {
            return;
        }
        showResponse(getString(R.string.req_pwd_reset_success));
    }

    @Override
    public void onRequestPasswordResetRequestError(IncentivioException e) {
        closeCustomProgressDialog();
        submitButton.setEnabled(true);
        if (!isAdded()) {
            return;
        }
        // A null description falls back to the generic reset error.
        showResponse(e.getErrorDescription(requireContext()) != null ? e.getErrorDescription(requireContext()) : getString(R.string.req_pwd_reset_error));
    }

    private void showResponse(String message) {
        // Text that arrives after detaching is dropped.
        if (isAdded()) {
            responseTextView.setText(message);
            responseTextView.setVisibility(View.VISIBLE);
        }
    }
}
