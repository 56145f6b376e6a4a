/*
 * Abstract base for activities that need the device location. onCreate resets the shared image
 * refresh timer. checkForLocationPermissions starts location services through LocationUtil once
 * fine or coarse location is granted, and asks for both when neither is. The auto-update flag is
 * held across the permission dialog so the result callback can pass it on; a denial shows a long
 * toast instead.
 */
package com.ce.android.base.app.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.cache.ImageRefreshTimeManager;

public abstract class BaseActivity extends RootActivity {

    /**
     * Ties the permission result back to this request; results for any other code only reach
     * super.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSIONS = 88;

    /**
     * Defaults to true and is overwritten only when a permission request is actually made.
     */
    private Boolean pendingAutoUpdateEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset the image referesh timer
        ImageRefreshTimeManager.getInstance().reset();
    }


    /**
     * Method that checks if either location permission, precise or approximate, is granted.
     *
     * @param isAutoUpdateEnabled the value of auto update flag
     */
 void checkForLocationPermissions(Boolean isAutoUpdateEnabled) {
        // Below API 23 (M), permissions are granted at install time, so services start at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check for the location permissions
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationUtil.getInstance().initializeLocationServices(this, isAutoUpdateEnabled,
                        false);
            } else {
                // Stored before the request because the answer arrives later, in
                // onRequestPermissionsResult.
                pendingAutoUpdateEnabled = isAutoUpdateEnabled;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_LOCATION_PERMISSIONS);
            }
        } else {
            LocationUtil.getInstance().initializeLocationServices(this, isAutoUpdateEnabled,
                    false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Result indexes follow the requested array: 0 is fine, 1 is coarse. For example, {DENIED,
        // GRANTED} passes through the second test. An empty array, as from a cancelled dialog,
        // shows the toast.
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSIONS) {
            // Either result granted is enough: approximate location alone gives the network location
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || grantResults.length >= 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                LocationUtil.getInstance().initializeLocationServices(this, pendingAutoUpdateEnabled, false);
            } else {
                Toast.makeText(this, getResources().getString(R.string.custom_dialog_alert_location_permissions_not_granted_text),
                        Toast.LENGTH_LONG).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
