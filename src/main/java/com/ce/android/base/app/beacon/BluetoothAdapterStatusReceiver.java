/*
 * Starts the beacon detector service when the Bluetooth adapter turns on and stops it when the
 * adapter turns off, and offers static helpers that other code can call with the same guards. A
 * static flag records whether this class started the service, so repeated starts are skipped and a
 * stop only acts after a start.
 */
package com.ce.android.base.app.beacon;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.sdk.util.CommonUtils;

public class BluetoothAdapterStatusReceiver extends BroadcastReceiver {

    private static final String TAG = BluetoothAdapterStatusReceiver.class.getSimpleName();

    /**
     * Per-process flag set only after startService is called and cleared by
     * stopBeaconDetectorService.
     */
    private static boolean isServiceStarted = false;

    public static boolean isBluetoothAvailable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Starts only when the brand has beacons enabled and no start is recorded; on Android 8.0 and
     * later it skips while the app is in the background and leaves the flag false, so a later call
     * can start the service.
     */
    public static void startBeaconDetectorService(Context context) {
        if (!isServiceStarted && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBeaconEnabled()) {
            Log.v(TAG, "Starting Beacon Detector Service.");
            Intent intent = new Intent(context, BeaconDetectorService.class);
            // Android 8.0+ does not allow starting the service while the app is in background
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!CommonUtils.isAppIsInBackground(context)) {
                    context.startService(intent);
                    isServiceStarted = true;
                }
            } else {
                context.startService(intent);
                isServiceStarted = true;
            }
        }
    }

    public static void stopBeaconDetectorService(Context context) {
        if (isServiceStarted) {
            Log.v(TAG, "Stopping Beacon Detector Service.");
            Intent intent = new Intent(context, BeaconDetectorService.class);
            context.stopService(intent);
            isServiceStarted = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "Broadcast Received:" + (intent != null ? intent.getAction() : "Null intent"));
        // Only adapter state changes are handled; the transitional states are just logged, and a
        // missing state extra yields ERROR, which reaches the default branch.
        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Log.v(TAG, "Bluetooth off");
                    stopBeaconDetectorService(context);
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.v(TAG, "Turning Bluetooth off...");
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.v(TAG, "Bluetooth on");
                    startBeaconDetectorService(context);
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.v(TAG, "Turning Bluetooth on...");
                    break;
                default:
                    Log.v(TAG, "Bluetooth Status: " + state);
            }
        }
    }
}
