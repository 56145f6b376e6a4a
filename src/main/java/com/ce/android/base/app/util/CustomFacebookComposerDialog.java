/*
 * Dialog that lets the user edit a prefilled share text shown next to an optional image, title and
 * description, then reports the result to a listener. The caller sets the listener and passes the
 * values as string arguments under the public key constants. onCreateDialog reads those arguments,
 * builds the views and wires both buttons to one click handler. Post hands the edited text to
 * onFacebookShareDone, and Cancel calls onFacebookShareCancel.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ce.android.base.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 
 * To show facebook composer in custom dialog. 
 * Supplied bundle arguments should have String_To_Post value. 
 *
 */
public class CustomFacebookComposerDialog extends DialogFragment {

	private static final String TAG = "CustomFacebookComposerDialog";
	/**
	 * Public keys for the argument bundle; each value is optional, is read as a string and is null
	 * when absent.
	 */
	public static final String CUSTOM_FACEBOOK_COMPOSER_DIALOG_TAG = "custom_facebook_composer_dialog_tag";
	public static final String CUSTOM_FACEBOOK_COMPOSER_ARG_STR_TO_POST = "custom_facebook_composer_arg_str_to_post";
	public static final String CUSTOM_FACEBOOK_COMPOSER_ARG_IMG_URI = "custom_facebook_composer_arg_img_uri";
	public static final String CUSTOM_FACEBOOK_COMPOSER_ARG_SHARE_TITLE = "custom_facebook_composer_arg_share_title";
	public static final String CUSTOM_FACEBOOK_COMPOSER_ARG_SHARE_DES = "custom_facebook_composer_arg_share_des";

	private EditText textToPostEditText;
	private CustomFacebookComposerDialogListener listener = null;
	/**
	 * Shared by both buttons and told apart by view id. The dialog closes only after a listener
	 * has been told, so with no listener set a click just logs and the dialog stays open.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.custom_facebook_composer_dialog_button_post) {
				//Post button clicked
				Log.v(TAG, "Post to facebook button clicked.");
				
				if (listener != null) {
					// Reads the edit text at click time, so the user's edits are sent rather than
					// the original argument.
					listener.onFacebookShareDone(textToPostEditText.getText().toString());
					dismiss();
				}
		
			} else if (v.getId() == R.id.custom_facebook_composer_dialog_button_cancel) {
				//Cancel button clicked
				Log.v(TAG, "Cancel button clicked.");
				
				if (listener != null) {
					listener.onFacebookShareCancel();
					dismiss();
				}
			}
			
		}
		
	};
	
	private String textToPost = null;
	private String imageUri = null;
	private String shareTitleText = null;
	private String shareDesText = null;
	
	public interface CustomFacebookComposerDialogListener {
		
		public void onFacebookShareDone(String textToShare);
		public void onFacebookShareCancel();
	}
	/**
	 * Call to set the listener. 
	 * @param listener
	 */
	public void setCustomFacebookComposerDialogListener(CustomFacebookComposerDialogListener listener) {
		
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Log.v(TAG, "[CustomFacebookComposerDialog]onCreateDialog.");
		Dialog facebookComposerDialog = new Dialog(getActivity());
		// requestFeature has to come before setContentView, because the window refuses feature
		// requests once content has been added.
		facebookComposerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background means only the inflated layout's own background is
		// visible.
		facebookComposerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		facebookComposerDialog.setContentView(R.layout.custom_facebook_composer_dialog_layout);
		
		//Get supplied arguments
		Bundle dialogArguments = getArguments();
		
		// Without an arguments bundle all four values stay null: the edit text keeps its layout
		// default, no image is loaded, and the title and description show empty.
		if (dialogArguments != null) {
			
			textToPost = dialogArguments.getString(CUSTOM_FACEBOOK_COMPOSER_ARG_STR_TO_POST, null);
			imageUri = dialogArguments.getString(CUSTOM_FACEBOOK_COMPOSER_ARG_IMG_URI, null);
			shareTitleText = dialogArguments.getString(CUSTOM_FACEBOOK_COMPOSER_ARG_SHARE_TITLE, null);
			shareDesText = dialogArguments.getString(CUSTOM_FACEBOOK_COMPOSER_ARG_SHARE_DES, null);
		}
		
		Button postButton = (Button) facebookComposerDialog.findViewById(R.id.custom_facebook_composer_dialog_button_post);
		postButton.setOnClickListener(onClickListener);
		Button cancelButton = (Button) facebookComposerDialog.findViewById(R.id.custom_facebook_composer_dialog_button_cancel);
		cancelButton.setOnClickListener(onClickListener);
		textToPostEditText = (EditText) facebookComposerDialog.findViewById(R.id.custom_facebook_composer_dialog_edit_text);
		
		if (textToPost != null) {
			textToPostEditText.setText(textToPost);
		}
		
		ImageView productImageView = (ImageView) facebookComposerDialog.findViewById(R.id.custom_facebook_composer_dialog_image);
		
		if (imageUri != null) {
			// Universal Image Loader fetches and sets the image asynchronously; the plain
			// SimpleImageLoadingListener adds no handling of its own.
			ImageLoader.getInstance().displayImage(imageUri, productImageView, new SimpleImageLoadingListener());
		}

		TextView shareTitleTextView = (TextView) facebookComposerDialog.findViewById(R.id.facebook_composer_dialog_share_title);
		TextView shareDesTextView = (TextView) facebookComposerDialog.findViewById(R.id.facebook_composer_dialog_share_des);
		
		shareTitleTextView.setText(shareTitleText);
		shareDesTextView.setText(shareDesText);

		return facebookComposerDialog;
		
	}

	
}
