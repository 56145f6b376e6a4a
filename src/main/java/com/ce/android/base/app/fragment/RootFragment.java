/*
 * Gives each fragment at most one progress dialog. showCustomProgressDialog fetches the
 * CustomProgressDialog instance the first time it is needed and shows it over the host activity.
 * closeCustomProgressDialog hides it and drops the reference.
 */
package com.ce.android.base.app.fragment;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.ce.android.base.app.util.CustomProgressDialog;

/**
 * Base of the app's fragments: the progress dialog shown over the host activity.
 */
public class RootFragment extends Fragment {

    private CustomProgressDialog customProgress;

    public void showCustomProgressDialog(String message) {
        if (getActivity() == null) {
            return;
        }
        if (customProgress == null) {
            customProgress = CustomProgressDialog.getInstance();
        }
        customProgress.showProgress(getActivity(), message);
    }

    public void closeCustomProgressDialog() {
        if (customProgress != null) {
            try {
                if (customProgress.isShowingProgress()) {
                    customProgress.hideProgress();
                }
            } catch (Exception e) {
                Log.e("customProgress", "closeCustomProgressDialog: ", e.fillInStackTrace());
            } finally {
                // The reference is dropped even when hiding throws, so the next show fetches the
                // instance again.
                customProgress = null;
            }
        }
    }
}
