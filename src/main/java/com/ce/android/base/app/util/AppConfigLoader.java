/*
 * Fetches the app config through the SDK's AppConfigService and keeps it in the application
 * (IncentivioAplication.setAppConfigs), where AppConfigs reads it: for the home hub, and for the
 * sign-in and sign-up screens, which read it before the first visit home.
 */
package com.ce.android.base.app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appconfigs.AppConfigListener;
import com.ce.sdk.services.appconfigs.AppConfigService;
import com.ce.sdk.util.LocalBinder;

public final class AppConfigLoader {

    private static final String TAG = AppConfigLoader.class.getSimpleName();

    private AppConfigLoader() {
    }

    /**
     * Asks the backend for the app config; when it comes, keeps it and runs onLoaded (may be null).
     * onLoaded runs too when the request fails, so a screen that waits for it still opens.
     * The service is bound to the application and let go once it has answered.
     */
    public static void load(Context context, Runnable onLoaded) {
        Context appContext = context.getApplicationContext();
        appContext.bindService(new Intent(appContext, AppConfigService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                AppConfigService appConfigService = (AppConfigService) ((LocalBinder<?>) service).getService();
                appConfigService.setAppConfigListener(new AppConfigListener() {
                    @Override
                    public void onAppConfigSuccess(AppConfigResponse appConfigResponse) {
                        IncentivioAplication.getIncentivioAplicationInstance().setAppConfigs(appConfigResponse);
                        answered();
                    }

                    @Override
                    public void onAppConfigError(IncentivioException incentivioException) {
                        Log.v(TAG, "App config error: " + incentivioException.getErrorMessage());
                        answered();
                    }
                });
                try {
                    appConfigService.getAppConfigs(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
                } catch (IncentivioException e) {
                    Log.v(TAG, "App config request failed: " + e.getErrorMessage());
                    answered();
                }
            }

            /** Lets the service go and runs onLoaded, whether the config came or not. */
            private void answered() {
                appContext.unbindService(this);
                if (onLoaded != null) {
                    onLoaded.run();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
