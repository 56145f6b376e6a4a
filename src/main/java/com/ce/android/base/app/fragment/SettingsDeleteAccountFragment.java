/*
 * Shows the account deletion settings screen: a title, two info lines, and an underlined delete
 * link. Tapping the link opens a DeleteAccountBottomSheet and registers this fragment as its
 * loading listener. The sheet's startAnimation and stopAnimation calls then show and close the
 * base fragment's progress dialog.
 */
package com.ce.android.base.app.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

public class SettingsDeleteAccountFragment extends BaseFragment implements DeleteAccountBottomSheet.LoadingAnimationListener {

    private TextView deleteAccountTextView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_delete_account, container, false);
        // The theme is set on the inflater's context after this layout has been inflated.
        inflater.getContext().setTheme(R.style.AppThemeMaterialTranslucentStatus);
        initialization(view);
        onClickDeleteAccount();
        return view;
    }

    private void initialization(View view) {
        TextView titleTextView = view.findViewById(R.id.account_delete_title_text_view);
        TextView infoOneTextView = view.findViewById(R.id.account_delete_info_1_text_view);
        TextView infoTwoTextView = view.findViewById(R.id.account_delete_info_2_text_view);
        deleteAccountTextView = view.findViewById(R.id.delete_account_button);

        CommonUtils.setTextViewStyle(getContext(), titleTextView, TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getContext(), infoOneTextView, TextViewUtils.TextViewTypes.SETTINGS_PAYMENT_TITLE);
        CommonUtils.setTextViewStyle(getContext(), infoTwoTextView, TextViewUtils.TextViewTypes.SETTINGS_PAYMENT_TITLE);

        // Adds the underline to the existing paint flags with a bitwise OR, so the flags already
        // set are kept.
        deleteAccountTextView.setPaintFlags(deleteAccountTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        CommonUtils.setTextViewStyle(requireContext(), deleteAccountTextView, TextViewUtils.TextViewTypes.BUTTON);
    }

    public void onClickDeleteAccount() {
        deleteAccountTextView.setOnClickListener(view -> {
            DeleteAccountBottomSheet bottomSheet = new DeleteAccountBottomSheet();
            // show only commits a fragment transaction, so the listener set on the next line is in
            // place before the sheet is created.
            bottomSheet.show(requireActivity().getSupportFragmentManager(), "delete_account_fragment");
            bottomSheet.setLoadingAnimationListener(this);
        });
    }

    private void showProgressDialog(String sessionId) {
        showCustomProgressDialog(sessionId);
    }

    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    @Override
    public void startAnimation() {
        // No session id is passed to the progress dialog.
        showProgressDialog(null);
    }

    @Override
    public void stopAnimation() {
        stopProgressDialog();
    }
}
