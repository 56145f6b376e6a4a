/*
 * Full-screen dialog offering Facebook, Twitter or close, which reports the chosen SocialShareType
 * to a listener and then closes itself. A static flag records whether one of these dialogs is up,
 * so callers can check isShowing() before opening another. show sets the flag, and dismiss,
 * onCancel and onDismiss clear it.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.R;

public class CustomSocialShareAlertDialog extends DialogFragment{

	private static final String TAG = "SignOutConfirmDialog";
		
	public interface CustomSocialShareAlertDialogListener {
		
		public void onSocialShareItemClicked(SocialShareType socialShareType);
	}
	
	public enum SocialShareType{
		
		FACEBOOK,TWITTER,CANCEL
	}
	
	private CustomSocialShareAlertDialogListener customSocialShareAlertDialogListener = null;
	/**
	 * Static, so all instances share it: it tells whether any such dialog is showing, not only
	 * this one.
	 */
	private static boolean isShowing = false;

	public static final String CUSTOM_SOCIAL_SHARE_ALERT_DIALOG_TAG = "custom_social_share_alert_dialog_tag";

	public void setCustomSocialShareAlertDialogListener(CustomSocialShareAlertDialogListener listener) {
		
		this.customSocialShareAlertDialogListener = listener;
	}

	public static boolean isShowing() {
		
		return isShowing;
	}

	@Override
	public void dismiss() {
		
		isShowing = false;
		super.dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {

		isShowing = false;
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		isShowing = false;
		super.onDismiss(dialog);
	}

	@Override
	public void show(FragmentManager manager, String tag) {

		super.show(manager, tag);
		// Set after super.show, which only commits the fragment transaction, so the flag turns
		// true before the dialog window actually appears.
		isShowing = true;
	}
	
	/**
	 * One handler for all three buttons, told apart by view id. Every click dismisses the dialog
	 * whether or not a listener is set, and the listener hears about the choice before the
	 * dismissal.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.custom_social_share_dialog_close_button) {

				if (customSocialShareAlertDialogListener != null)
					customSocialShareAlertDialogListener.onSocialShareItemClicked(SocialShareType.CANCEL);
			}else if(v.getId() == R.id.custom_social_share_dialog_share_via_facebook){
				
				if (customSocialShareAlertDialogListener != null)
					customSocialShareAlertDialogListener.onSocialShareItemClicked(SocialShareType.FACEBOOK);
			}
			else if(v.getId() == R.id.custom_social_share_dialog__share_via_twitter){
				
				if (customSocialShareAlertDialogListener != null)
					customSocialShareAlertDialogListener.onSocialShareItemClicked(SocialShareType.TWITTER);
			}
			
			dismiss();

		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity());

		// The title feature request must precede setContentView; the transparent background leaves
		// the look to the inflated layout.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.custom_social_share_dialog_layout);

		TextView titleTextView = (TextView) dialog.findViewById(R.id.custom_social_share_dialog_title_text_view);

		// Styles the title through the application context taken from getActivity(), which is
		// available while the fragment builds its dialog.
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.ACTION_BAR);

		ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.custom_social_share_dialog_close_button);
		closeButton.setOnClickListener(listener);
		closeButton.setContentDescription(getString(R.string.accessibility_close));

		ImageButton facebookButton = (ImageButton) dialog.findViewById(R.id.custom_social_share_dialog_share_via_facebook);
		facebookButton.setOnClickListener(listener);
		facebookButton.setContentDescription(getString(R.string.accessability_facebook));

		ImageButton twitterButton = (ImageButton) dialog.findViewById(R.id.custom_social_share_dialog__share_via_twitter);
		twitterButton.setOnClickListener(listener);
		twitterButton.setContentDescription(getString(R.string.accessability_twitter));

		return dialog;
	}

	/**
	 * Sizes the window every time the fragment resumes, so the match-parent width and height are
	 * applied once the dialog exists and again after the user returns to the screen.
	 */
	@Override
	public void onResume() {

		// Make the dialog fill the screen
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes(params);
		// Call super onResume after sizing
		super.onResume();
	}
	
}
