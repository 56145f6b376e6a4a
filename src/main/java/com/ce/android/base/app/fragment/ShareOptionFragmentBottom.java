/*
 * Shows a bottom sheet with Facebook and Twitter share buttons. A tap reports a SocialShareType to
 * the listener passed to the constructor, then dismisses the sheet. A static flag tracks whether
 * any instance is on screen: show sets it, and dismiss or cancel clears it. Callers can check it
 * before opening another sheet.
 */
package com.ce.android.base.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ShareOptionFragmentBottom extends BottomSheetDialogFragment {

    public static final String CUSTOM_SOCIAL_SHARE_ALERT_DIALOG_TAG = "custom_social_share_alert_dialog_tag";
    public static final String TAG = "ShareOption";
    /**
     * Static, so it is shared by every instance rather than held per sheet.
     */
    private static boolean isShowing = false;
    private final ShareOptionActionListener actionListener;

    /**
     * No listener is kept here, so taps only dismiss the sheet; the system uses this constructor
     * when it recreates the fragment.
     */
    public ShareOptionFragmentBottom() {
        this.actionListener = null;
    }

    public ShareOptionFragmentBottom(ShareOptionActionListener optionActionListener) {
        this.actionListener = optionActionListener;
    }

    public enum SocialShareType {
        FACEBOOK, TWITTER, CANCEL
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_share_option, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleTextView = view.findViewById(R.id.custom_social_share_dialog_title_text_view);
        TextView messageTextView = view.findViewById(R.id.txt_share_msg);
        ImageButton shareViaFacebookButton = view.findViewById(R.id.custom_social_share_dialog_share_via_facebook);
        ImageButton shareViaTwitterButton = view.findViewById(R.id.custom_social_share_dialog__share_via_twitter);

        // Both share buttons use the same click handler, which tells them apart by view id.
        shareViaFacebookButton.setOnClickListener(listener);
        shareViaFacebookButton.setContentDescription(getString(R.string.accessability_facebook));
        shareViaTwitterButton.setOnClickListener(listener);
        shareViaTwitterButton.setContentDescription(getString(R.string.accessability_twitter));
        titleTextView.setText(CommonUtils.getFormattedText(getString(R.string.share_option_title)));
        CommonUtils.setTextViewStyle(getContext(), titleTextView, TextViewUtils.TextViewTypes.BOTTOM_SHEET_SHARE_TEXT_TITLE);
        CommonUtils.setTextViewStyle(getContext(), messageTextView, TextViewUtils.TextViewTypes.BOTTOM_SHEET_SHARE_TEXT_MSG);
    }

    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each branch calls the listener only when one was given; the sheet is dismissed after
            // any click.
            if (v.getId() == R.id.custom_social_share_dialog_close_button) {
                if (actionListener != null)
                    actionListener.onSocialShareItemClicked(SocialShareType.CANCEL);
            } else if (v.getId() == R.id.custom_social_share_dialog_share_via_facebook) {
                if (actionListener != null)
                    actionListener.onSocialShareItemClicked(SocialShareType.FACEBOOK);
            } else if (v.getId() == R.id.custom_social_share_dialog__share_via_twitter) {
                if (actionListener != null)
                    actionListener.onSocialShareItemClicked(SocialShareType.TWITTER);
            }
            ShareOptionFragmentBottom.this.dismiss();
        }
    };

    /**
     * This method is used to get if sharing dialog is showing.
     */
    public static boolean isShowing() {
        // Reports the shared flag, not whether a particular instance is visible.
        return isShowing;
    }

    /**
     * Action listener to get selected social share option.
     */
    public interface ShareOptionActionListener {

        void onSocialShareItemClicked(ShareOptionFragmentBottom.SocialShareType shareType);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        // Cleared before calling super, so the flag is already false during the rest of the
        // dismissal.
        isShowing = false;
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        isShowing = false;
        super.onCancel(dialog);
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Set after super.show, which only commits a transaction, so the flag turns true before
        // the sheet actually appears.
        isShowing = true;
    }
}
