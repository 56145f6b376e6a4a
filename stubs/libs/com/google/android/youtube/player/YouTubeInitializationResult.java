// Stand-in for the YouTube Android Player API enum com.google.android.youtube.player.YouTubeInitializationResult, which is not served.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        return false;
    }

    // There is no dialog for an error the user cannot recover from.
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return null;
    }
}
