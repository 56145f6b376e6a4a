package com.ce.sdk.services.user;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.user.ProfileImageUploadIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/** Service allowing application users to upload a profile image.
 *
 * The image can be updated by calling uploadImage().
 * To observe the progress of the image uploading process, provide an object that implements the
 * {@code ProfileImageUploadListener} interface and pass it to the
 * setImageUploadListener() method.
 */
public class ProfileImageUploadService extends Service {

    private static final String TAG = ProfileImageUploadService.class.getSimpleName();
    private LocalBinder<ProfileImageUploadService> binder = null;
    private ProfileImageUploadListener uploadListener = null;

    private BroadcastReceiver imageUploadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "Image Upload onReceive");

            Bundle bundle = intent.getExtras();
            if (intent.getAction().equals("com.ce.sdk.domain.user.broadcast_profile_image_upload")
                    && bundle != null
                    && bundle.containsKey("profile_image_response")) {
                uploadListener.onImageUploadSuccess(bundle.getString("profile_image_response"));
            } else {
                uploadListener.OnImageUploadError();
            }

        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<ProfileImageUploadService>(this);

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                imageUploadBroadcastReceiver,
                new IntentFilter("com.ce.sdk.domain.user.broadcast_profile_image_upload")
        );
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(imageUploadBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    /**
     * Updates user's profile image
     * @param uri Image file uri
     * @throws IncentivioException If no upload listener is set.
     */
    public void uploadImage(Uri uri) throws IncentivioException {

        if (uploadListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE,
                    "ProfileImageUploadListener is null", "ProfileImageUploadListener is no set");
        }

        Intent intent = new Intent(getApplicationContext(), ProfileImageUploadIntentService.class);
        intent.putExtra("extra_image_uri", uri);
        startService(intent);
    }


    /**
     * Sets the reference for the image upload listener
     * @param uploadListener the object implementing ProfileImageUploadListener interface, to inform it
     *                       of the successful execution of the image update or any error encountered
     *                       during that process.
     */
    public void setImageUploadListener(ProfileImageUploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }
}
