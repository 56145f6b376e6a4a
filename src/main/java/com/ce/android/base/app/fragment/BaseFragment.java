/*
 * Serves as a common base for app fragments: each view creation tints the activity's action bar
 * and resets the image refresh timer, and it runs the runtime permission flows for location and
 * camera. A subclass calls checkForLocationPermissions or checkForCameraPermissions; when access
 * is already granted, or the device runs a version below Android 6 with no runtime permissions, it
 * proceeds at once, otherwise it requests access and onRequestPermissionsResult takes over.
 * Granted location starts LocationUtil services, and granted camera calls cameraPermissionGranted,
 * which subclasses override. It also holds a status listener for screen requests and sign-in or
 * sign-up results, and a mode flag that starts as DEFAULT.
 */
package com.ce.android.base.app.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.cache.ImageRefreshTimeManager;

public class BaseFragment extends RootFragment {

    protected BaseFragmentStatusListener baseFragmentStatusListener = null;
    protected FragmentMode fragmentMode = FragmentMode.DEFAULT;

    public enum LinkType {SIGN_IN, SIGN_IN_FROM_GUEST_OR_SIGN_UP_PAGE, SIGN_UP, SIGN_UP_SCR_LINK_FORGOT_PWD, SIGN_IN_SCR_LINK_FORGOT_PWD, LOAD_HOME, LOAD_LOCATION, GUEST}

    public enum ProcessType {SIGN_IN, SIGN_UP}

    public enum FragmentMode {ORDER_AUTHENTICATION, DEFAULT}

    /**
     * Distinct request codes tell the two permission flows apart in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSIONS = 886;
    private static final int REQUEST_CODE_CAMERA_PERMISSIONS = 996;

    /**
     * Keeps the caller's alert flag while a permission request is pending, since the result
     * arrives later in a separate callback.
     */
    private boolean pendingShowLocationAlert = true;

    public void setBaseFragmentStatusListener(BaseFragmentStatusListener baseFragmentStatusListener) {
        this.baseFragmentStatusListener = baseFragmentStatusListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null && getActivity().getActionBar() != null) {
            // API 21 and above use the theme-aware getDrawable; older versions go through
            // ContextCompat.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color, null));
            } else {
                getActivity().getActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.color.action_bar_background_color));
            }
        }

        // Runs on each view creation, for this fragment and every subclass that calls super.
        ImageRefreshTimeManager.getInstance().reset();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void checkForLocationPermissions(boolean showLocationAlert) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Either fine or coarse location is enough to start location services.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                LocationUtil.getInstance().initializeLocationServices(getActivity(), showLocationAlert, false);
            } else {
                // Saved before the request so the result handler can pass the same flag to
                // LocationUtil.
                pendingShowLocationAlert = showLocationAlert;
                String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                requestPermissions(permissions, REQUEST_CODE_LOCATION_PERMISSIONS);
            }
        } else {
            LocationUtil.getInstance().initializeLocationServices(getActivity(), showLocationAlert, false);
        }
    }

    protected void checkForCameraPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                cameraPermissionGranted(true);
            } else {
                String[] permissions = {Manifest.permission.CAMERA};
                requestPermissions(permissions, REQUEST_CODE_CAMERA_PERMISSIONS);
            }
        } else {
            // Below Android 6 permissions are granted at install, so the camera callback runs
            // straight away.
            cameraPermissionGranted(true);
        }
    }

    protected void cameraPermissionGranted(boolean success) {
        //Overridden by subclasses that use the camera
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSIONS) {
            // Needs both results present and either one granted; e.g. fine denied and coarse
            // granted gives DENIED, GRANTED and still starts location. An empty result from a
            // cancelled request shows the toast.
            if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED ||
                    grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                LocationUtil.getInstance().initializeLocationServices(getActivity(), pendingShowLocationAlert, false);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.custom_dialog_alert_location_permissions_not_granted_text),
                        Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == REQUEST_CODE_CAMERA_PERMISSIONS) {
            // A denial shows only a toast; cameraPermissionGranted is not called with false.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraPermissionGranted(true);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.custom_dialog_alert_camera_permissions_not_granted_text),
                        Toast.LENGTH_LONG).show();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public interface BaseFragmentStatusListener {

        void requestLoadFragment(LinkType linkType);

        void isProcessSuccessful(ProcessType processType, boolean isSuccess, boolean restorePurchaseSelected, String userHash);
    }

    /**
     * Set by the caller; this class only stores the mode for subclasses.
     */
    public void setFragmentMode(FragmentMode fragmentMode) {
        this.fragmentMode = fragmentMode;
    }
}
