package com.ce.android.base.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.brand.IBrandProperties;

import pl.droidsonroids.gif.GifImageView;

/** A custom dialog with progress indicator and text below it.<br>
 *  An instance is created for the CustomProgressDialog class and shared across, rather creating multiple instances <br>
 *  First time: Displays a custom dialog with progress indicator and text below it <br>
 *  Second time: If its showing earlier, simply updates the title instead of showing again

 */
public class CustomProgressDialog {
    private TextView progressText;
    private Dialog mDialog;
    public static CustomProgressDialog customProgress;
    private static boolean isShowTitle;
    private static boolean useCustomProgressTitleText;

    private static IBrandProperties.ProgressIconType progressIconType;
    private static IBrandProperties.ProgressTitleTextType progressTitleTextType;

    public static CustomProgressDialog getInstance() {

        if (customProgress == null)
            customProgress = new CustomProgressDialog();

        IBrandProperties brandProperty = IncentivioAplication
                .getIncentivioAplicationInstance().getBrand();
        isShowTitle = brandProperty.isShowProgressTitle();
        useCustomProgressTitleText = brandProperty.useCustomProgressTitleText();
        progressIconType = brandProperty.getProgressIconType();
        progressTitleTextType = brandProperty.getProgressTitleTextType();

        return customProgress;
    }

    /**
     * Call to show progress dialog
     * @param activity reference to the calling activity and to make it UI thread.
     * @param title name to show progress dialog text
     * <pre/><br> Supply valid string for progress title. pass null for hiding it.
     */
    public void showProgress(final Activity activity, final String title) {

        if (mDialog == null) {

            //If progress dialog is not been shown. Show it
            showNow(activity, title);
        } else if (mDialog.isShowing()) {

            //If progress dialog has been shown and current showing
            showUpdateProgressTitle(activity, title);
        } else {

            //Progress dialog has been shown earlier. But currently not showing. Show it.
            showNow(activity, title);
        }
    }

    private void showNow(final Activity activity, final String title){

        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_progress_dialog);
        mDialog.setCancelable(false);
        mDialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        progressText = (TextView) mDialog.findViewById(R.id.txt_progress);
        ProgressBar android_indeterminate_progressBar = (ProgressBar)mDialog.findViewById(R.id.loading_progress);
        GifImageView loading_gif = (GifImageView)mDialog.findViewById(R.id.loading_gif);

        if(progressIconType.equals(IBrandProperties.ProgressIconType.APP_GIF)){

            loading_gif.setVisibility(View.VISIBLE);
            android_indeterminate_progressBar.setVisibility(View.GONE);
        }
        else if(progressIconType.equals(IBrandProperties.ProgressIconType.BRAND_GIF)){

            loading_gif.setVisibility(View.VISIBLE);
            android_indeterminate_progressBar.setVisibility(View.GONE);
        }
        CommonUtils.setTextViewStyle(activity, progressText, TextViewUtils.TextViewTypes.LABELS);

        showUpdateProgressTitle(activity, title);

        mDialog.show();

    }

    private void showUpdateProgressTitle(final Activity activity, final String title){

        if (isShowTitle && title != null) {
            if(useCustomProgressTitleText){

                setProgressTitle(getProgressTitle(title));
            }else{

                setProgressTitle(getProgressTitle(activity.getString(R.string.progress_title_common_text)));
            }
        } else if (title == null) {

            progressText.setVisibility(View.GONE);
        }
    }

    private String getProgressTitle(final String title){

        if(progressTitleTextType.equals(IBrandProperties.ProgressTitleTextType.UPPER_CASE)){

            return title.toUpperCase();
        } else if(progressTitleTextType.equals(IBrandProperties.ProgressTitleTextType.LOWER_CASE)){

            return title.toLowerCase();
        }

        return title;

    }
	
	/*
	 * Call to hide progress dialog
	 */
    public void hideProgress() {

        if (mDialog != null) {

            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Call to check if progress dialog is showing or not
     *
     * @return true if progress dialog is showing else return false
     */
    public boolean isShowingProgress() {

        return mDialog != null ? mDialog.isShowing() : false;
    }

    private void setProgressTitle(String title) {

        progressText.setText(title);

        progressText.setVisibility(View.VISIBLE);
    }
}
