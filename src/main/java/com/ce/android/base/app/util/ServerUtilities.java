/*
 * Registers and unregisters this device for push messages through SDK device services held by
 * ServiceConnectionsHolder. register saves the registration id and a unique device id in the
 * DeviceIdStore preferences, installs a listener and sends the request. unregister reads those
 * saved ids back and asks the server to drop the unique id. The success callbacks keep the
 * gcmRegisteredWithServer preference in step with the server, while failures are only logged.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ce.sdk.domain.devicemanager.DeviceRegisterRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.devicemanager.GCMDeviceRegisterListener;
import com.ce.sdk.services.devicemanager.GCMDeviceRegisterService;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterListener;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterService;

/**
 * Responsible for device registration/un-registration with sever.
 */
public final class ServerUtilities {
    private static final String TAG = "FirebaseMsg Util";


    /*
     * this method for register device on server and store device id in shared preference
     *
     */
    public static boolean register(final Context context, final String regId) {
        Log.i(TAG, "registering device (regId = " + regId + ")");
        final String androidId = CommonUtils.getUniqueDeviceID(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("DeviceIdStore", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("deviceId", regId);
        editor.putString("deviceUniqueId", androidId);
        // commit writes synchronously. Both ids are stored before the service is contacted, so
        // they stay saved even when the service is missing or the request fails.
        editor.commit();
        Log.d(TAG, "Device Id : [" + regId + "] Device Unique Id : [" + androidId + "]");
        GCMDeviceRegisterService gcmDeviceRegisterService = ServiceConnectionsHolder.getInstance().getGcmDeviceRegisterService();
        // With no register service available, nothing is sent and the method returns false.
        if (gcmDeviceRegisterService != null) {
            // The listener is set before registerDevice is called, so its callbacks apply to this
            // request.
            gcmDeviceRegisterService.setGCMDeviceRegisterListener(new GCMDeviceRegisterListener() {
                @Override
                public void onRegisterDeviceSuccess() {
                    Log.v(TAG, "Device registered on the server.");
                    CommonUtils.saveBooleanPreference(context, "gcmRegisteredWithServer", true);
                }

                @Override
                public void onRegisterError(IncentivioException e) {
                    Log.v(TAG, "Failed to register on the server");
                }
            });
            DeviceRegisterRequest request = new DeviceRegisterRequest("android", androidId);
            try {
                    gcmDeviceRegisterService.registerDevice(request, regId);
                    // True only means registerDevice returned without throwing. The
                    // server-registered flag is set solely by the success callback.
                    return true;
            } catch (IncentivioException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Unregister this account/device pair within the server.
     */
    public static void unregister(final Context context, final String regId) {
        Log.i(TAG, "un-registering device (regId = " + regId + ")");
        SharedPreferences sharedPreferences = context.getSharedPreferences("DeviceIdStore", Context.MODE_PRIVATE);
        // The saved registration id and the regId argument are used only in log lines. Only the
        // unique device id is sent to the server.
        String deviceId = sharedPreferences.getString("deviceId", null);
        String androidId = sharedPreferences.getString("deviceUniqueId", null);
        Log.d(TAG, "Device Id : [" + deviceId + "] Device Unique Id : [" + androidId + "]");
        GCMDeviceUnregisterService gcmDeviceUnregisterService = ServiceConnectionsHolder.getInstance().getGcmDeviceUnregisterService();
        if (gcmDeviceUnregisterService != null) {
            gcmDeviceUnregisterService.setGCMDeviceUnregisterListener(new GCMDeviceUnregisterListener() {
                @Override
                public void onUnregisterDeviceSuccess() {
                    Log.v(TAG, "Device unregistered from the server.");
                    CommonUtils.saveBooleanPreference(context, "gcmRegisteredWithServer", false);
                }

                @Override
                public void onUnregisterError(IncentivioException e) {
                    Log.v(TAG, "Device not unregistered from the server.");
                }
            });
            try {
                // Falls back to computing the unique id when none was saved, for example if
                // register never stored one.
                if (androidId == null) {
                    androidId = CommonUtils.getUniqueDeviceID(context);
                }
                gcmDeviceUnregisterService.unregisterDevice(androidId);
            } catch (IncentivioException e) {
                e.printStackTrace();
            }
        }
    }
}
