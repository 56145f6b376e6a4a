/*
 * Keeps one shared location helper for the app; it reads provider status, listens for updates and
 * answers location queries with fallbacks. The location manager and provider flags are filled in
 * by isLocationServicesEnabled or initializeLocationServices. Until one of them has run, both
 * query methods return the stored lastSavedLocation or the application's default location.
 * initializeLocationServices starts updates when both GPS and network providers are on. Otherwise
 * it may show a dialog that leads to the system location settings and posts a local broadcast once
 * the user answers. Updates feed lastSavedLocation through the listener, and a started flag keeps
 * start and stop calls paired.
 */
package com.ce.android.base.app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class LocationUtil {

    private static final String TAG = "LocationUtil";
    public static final String BROADCAST_ACTION_LOCATION_UTIL = "com.ce.android.base.app.util.location_util_broadcast";
    /**
     * Passed to requestLocationUpdates as the minimum time in milliseconds (one minute) and the
     * minimum distance in metres between updates.
     */
    private static final int MINIMUM_TIME_BETWEEN_UPDATES = 60000;
    private static final int MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1000;
    /**
     * Most recent fix from locationListener. Both query methods fall back to it when no provider
     * returns a last known location.
     */
    private Location lastSavedLocation = null;
    private LocationManager locationManager = null;
    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;
    /**
     * Guards startLocationUpdates against registering the listener again. Only stopLocationUpdates
     * or a new instance clears it.
     */
    private boolean isLocationUpdateStarted = false;
    private static LocationUtil locationUtilInstance = null;
    private Context context = null;

    private LocationUtil() {
        context = IncentivioAplication.getContext();
    }

    /**
     * Lazily creates the single instance and refills a missing context on every call, so an
     * instance made before the application context existed picks it up later.
     */
    public static LocationUtil getInstance() {
        if (locationUtilInstance == null) {
            locationUtilInstance = new LocationUtil();
        }
        if (locationUtilInstance.context == null) {
            locationUtilInstance.context = IncentivioAplication.getContext();
        }
        return locationUtilInstance;
    }

    /**
     * Drops the instance. The next getInstance builds a fresh one with no location manager, no
     * saved fix and the started flag cleared, so startLocationUpdates will register again.
     */
    public static void resetInstance() {
        locationUtilInstance = null;
    }

    /**
     * Requires both providers to be enabled. With a null context the flags from the last check are
     * returned unchanged, or false if no check has run.
     */
    public boolean isLocationServicesEnabled() {
        Log.d(TAG, "Trigger isLocationServicesEnabled method. context : " + context);
        if (context != null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return (isGPSEnabled && isNetworkEnabled);
    }

    /**
     * Chooses between the last known GPS and network fixes by timestamp; it does not request a new
     * fix.
     */
    @SuppressLint("MissingPermission")
    public Location getCurrentLocation() {
        Log.d(TAG, "Trigger getCurrentLocation method. context : " + context);
        Location bestLocation = null;
        Location locationFromGPS = null;
        Location locationFromNetwork = null;
        // Without a location manager, or without any location permission, no provider is read and
        // the fallback chain below decides the result.
        if (locationManager != null && context != null) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // TODO: Consider calling
                //    ActivityCompat#requestPermissions

            } else {
                // GPS is read only with fine permission, so coarse permission alone yields network
                // fixes.
                locationFromGPS = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
                locationFromNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                // A missing fix counts as time 0. For example, GPS at 5000 and network at 4000
                // picks GPS, while equal times or no GPS fix pick the network fix.
                long gpsLocationTime = locationFromGPS != null ? locationFromGPS.getTime() : 0;
                long networkLocationTime = locationFromNetwork != null ? locationFromNetwork.getTime() : 0;

                // GPS wins only when strictly newer than the network fix
                if (gpsLocationTime - networkLocationTime > 0 && locationFromGPS != null) {
                    bestLocation = locationFromGPS;
                } else if (locationFromNetwork != null) {
                    bestLocation = locationFromNetwork;
                }
            }
        }

        // Fallback order is the chosen provider fix, then the listener's last fix, then the
        // application's default location.
        return (bestLocation != null) ? bestLocation : (lastSavedLocation != null ? lastSavedLocation : IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation());
    }

    /**
     * Unlike getCurrentLocation, prefers the GPS fix whatever its age and reads the network
     * provider only when GPS gives nothing.
     */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        Log.d(TAG, "Trigger getLastKnownLocation method. context : " + context);
        Location location = null;
        if (locationManager != null && context != null) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // TODO: Consider calling
                //    ActivityCompat#requestPermissions

            } else {
                location = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        }

        return (location != null) ? location : (lastSavedLocation != null ? lastSavedLocation : IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation());
    }

    /**
     * context is dereferenced here without a null check, so it must be set. Both provider flags
     * are re-read, and startLocationUpdates relies on them. When a provider is off, the dialog
     * appears only if showEnableLocationAlert is true, and showAlertForError then shows it despite
     * the user's earlier opt-out.
     */
    public void initializeLocationServices(final Activity activity, final boolean showEnableLocationAlert, boolean showAlertForError) {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGPSEnabled && isNetworkEnabled) {
            startLocationUpdates();
        } else if (showEnableLocationAlert) {
            AlertUser(activity, showAlertForError);
        }
    }

    /**
     * Registers locationListener for network updates and, with fine permission, GPS updates, using
     * the flags from the last provider check. The started flag is set even if neither provider was
     * requested, so later calls do nothing until stopLocationUpdates.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        Log.d(TAG, "Trigger startLocationUpdates method. context : " + context);
        if (isLocationUpdateStarted == false && context != null) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // TODO: Consider calling
                //    ActivityCompat#requestPermissions

            } else {
                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
                }
                if (isGPSEnabled && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
                }
                isLocationUpdateStarted = true;
            }
        }
    }

    /**
     * Clears the started flag even when removal is skipped for a missing manager or permission, so
     * a later start registers again.
     */
    @SuppressLint("MissingPermission")
    public void stopLocationUpdates() {
        Log.d(TAG, "Trigger stopLocationUpdates method. context : " + context);
        if (locationManager != null && context != null) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // TODO: Consider calling
                //    ActivityCompat#requestPermissions

            } else {
                locationManager.removeUpdates(locationListener);
            }
        }
        isLocationUpdateStarted = false;
    }

    /**
     * Each new fix overwrites lastSavedLocation; the status callbacks only log.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location argLocation) {
            Log.v(TAG, "Location Changed: Long:[" + argLocation.getLongitude() + "] Lat:[" + argLocation.getLatitude() + "]");
            lastSavedLocation = argLocation;
        }

        @Override
        public void onStatusChanged(String s, int argStatus, Bundle bundle) {
            Log.v(TAG, "Status Changed: Provider:[" + s + "] Status:[" + argStatus + "]");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.v(TAG, "Provider Enabled: Provider:[" + provider + "]");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.v(TAG, "Provider Disabled: Provider:[" + provider + "]");
        }
    };

    /**
     * The dialog is shown unless the user earlier pressed the negative button, which stores the
     * opt-out preference; showAlertForError shows it regardless. Both buttons dismiss the dialog
     * and send the local broadcast, so receivers learn it closed either way.
     */
    private void AlertUser(final Activity activity, boolean showAlertForError) {
        boolean showAlert = !CommonUtils.getBooleanPreference(activity, "dont_show_location_enable_popup");
        if (showAlert || showAlertForError) {
            final AlertDialog alert = new MaterialAlertDialogBuilder(activity).create();
            alert.setTitle(activity.getString(R.string.location_util_alert_title_text));
            alert.setMessage(activity.getString(R.string.location_util_alert_message_text));
            alert.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.location_util_alert_positive_button_text), (dialog, id) -> {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                dialog.dismiss();
                sendBroadcast(activity);
            });
            alert.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.location_util_alert_negative_button_text), (dialog, id) -> {
                dialog.dismiss();
                sendBroadcast(activity);
                CommonUtils.saveBooleanPreference(activity, "dont_show_location_enable_popup", true);
            });
            // Not cancelable, so the dialog closes only through one of its two buttons.
            alert.setCancelable(false);
            alert.show();
            // Buttons are looked up after show(), because an AlertDialog creates them when first
            // shown and getButton returns null before that.
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.custom_dialog_button_text_color));
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.custom_dialog_button_text_color));
        }
    }

    /**
     * Sends a local broadcast with BROADCAST_ACTION_LOCATION_UTIL, delivered only to receivers
     * registered through LocalBroadcastManager in this process.
     */
    private void sendBroadcast(Activity activity) {
        Intent intent = new Intent()
                .setAction(BROADCAST_ACTION_LOCATION_UTIL);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }


}
