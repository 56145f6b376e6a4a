/*
 * Test screen that switches the backend environment and sends a test push notification to this
 * device. Choosing an environment stores its name, then runs a chain: unregister the device from
 * push, log out, clear the session and stored login data, schedule an app restart, and finish. The
 * listeners in each step move on to the next step whether the previous call succeeded or failed.
 * The test push uses a separately bound TriggerPushService, and the button does nothing until that
 * service connects.
 */
package com.ce.android.base.app.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.IntercomManager;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.domain.push.TriggerPushRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterListener;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterService;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.LogoutServiceListener;
import com.ce.sdk.services.push.TriggerPushListener;
import com.ce.sdk.services.push.TriggerPushService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * AppEnvActivity to change the app Environment and send push notifications. This is for testing purpose only.
 */

public class AppEnvActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, TriggerPushListener {

    public static final String TAG = AppEnvActivity.class.getSimpleName();

    /**
     * These names serve both as spinner labels and as the stored value. Their order in envList
     * must match the indices used with setSelection in onCreate.
     */
    public static final String ENV_PROD = "Production";
    public static final String ENV_DEV = "Development";
    public static final String ENV_QA = "QA";
    public static final String ENV_STAGE = "Staging";

    private List<String> envList;

    /**
     * True until the first onItemSelected call. That first call comes from the spinner's initial
     * selection, not from the user.
     */
    private boolean isFirstTime = true;
    private AuthenticationService authenticationService = null;
    private IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
    private TriggerPushService triggerPushService;


    /**
     * triggerPushService stays null until this connection completes, so triggerPushNotification
     * ignores clicks made before that.
     */
    private ServiceConnection triggerPushServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            triggerPushService = (TriggerPushService) ((LocalBinder) service).getService();
            if (triggerPushService != null) {
                triggerPushService.setTriggerPushListener(AppEnvActivity.this);
                Log.d(TAG, "push service conected");
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            triggerPushService = null;
        }
    };
    /**
     * Used only when the authentication service was not connected at logout time. Once it
     * connects, logout continues; if it disconnects, the app exits directly.
     */
    private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
        @Override
        public void onServiceConnected(int serviceId) {
            authenticationService = ServiceConnectionsHolder.getInstance().getAuthenticationService();
            if (authenticationService != null) {
                authenticationService.setLogoutServiceListener(logoutServiceListener);
                requestLogout();
            }
        }

        @Override
        public void onServiceDisconnected(int serviceId) {
            exitApp();
        }
    };

    /**
     * Both outcomes lead to exitApp, so a failed server logout still resets the app locally.
     */
    private LogoutServiceListener logoutServiceListener = new LogoutServiceListener() {

        @Override
        public void onLogoutServiceSuccess(int responseCode) {
            exitApp();
        }

        @Override
        public void onLogoutServiceError(IncentivioException error) {
            exitApp();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppThemeMaterial);
        setContentView(R.layout.activity_app_env);

        initActionBar();

        envList = new ArrayList<>();
        envList.add(ENV_PROD);
        envList.add(ENV_DEV);
        envList.add(ENV_QA);
        envList.add(ENV_STAGE);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_app_env, envList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = (Spinner) findViewById(R.id.app_spinner);
        spinner.setAdapter(adapter);
        Button trigger = (Button) findViewById(R.id.trigger_button);
        trigger.setOnClickListener(this);
        SharedPreferences preferences = getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        // Defaults to Production when nothing is stored. A stored value that matches none of the
        // four names leaves the spinner on its default first item.
        String appEnvironment = preferences.getString("app_environment", ENV_PROD);

        if (appEnvironment.equalsIgnoreCase(ENV_PROD)) {
            spinner.setSelection(0);
        } else if (appEnvironment.equalsIgnoreCase(ENV_DEV)) {
            spinner.setSelection(1);
        } else if (appEnvironment.equalsIgnoreCase(ENV_QA)) {
            spinner.setSelection(2);
        } else if (appEnvironment.equalsIgnoreCase(ENV_STAGE)) {
            spinner.setSelection(3);
        }

        // The listener is attached after setSelection, but the spinner still reports the initial
        // selection once.
        spinner.setOnItemSelectedListener(this);

        // Bound through the application context, so the push service can be called as soon as this
        // connects.
        bindService(new Intent(getApplicationContext(), TriggerPushService.class), triggerPushServiceConnection, Context.BIND_AUTO_CREATE);
    }


    private void initActionBar() {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), title, TextViewUtils.TextViewTypes.ACTION_BAR);
        title.setText("DEV TESTING SETTINGS");
        // The upper-case check runs first and the camel-case check second, so camel case wins when
        // a brand enables both.
        if (CommonUtils.isUpperCaseTitlesEnabled()) {
            title.setAllCaps(true);
        }

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
            title.setAllCaps(false);
            title.setText(CommonUtils.convertToCamelCase(title.getText().toString()));
        }
        ImageButton backImageButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        backImageButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close || v.getId() == R.id.action_bar_back_image_button) {
            finish();
        } else if (v.getId() == R.id.trigger_button) {
            triggerPushNotification();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        SharedPreferences preferences = IncentivioAplication.getContext().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // position indexes envList directly, because the adapter was built from that same list.
        editor.putString("app_environment", envList.get(position));
        // commit writes synchronously, so the new environment is stored before the logout and
        // restart chain begins.
        editor.commit();

        // The initial selection from onCreate must not trigger a logout.
        if (!isFirstTime) {
            // The progress dialog stays up until exitApp closes it at the end of the chain.
            showProgressDialog(getString(R.string.prog_title_change_app_envionment));
            unregisterFromGCM();
        }

        isFirstTime = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void triggerPushNotification() {
        if (triggerPushService != null) {
            showProgressDialog(getString(R.string.prog_title_trigger_push_notification));
            // Uses the token stored under "fcm.token" as the device id of the push request.
            String deviceRegToken = CommonUtils.getStringPreference(this, "fcm.token");
            TriggerPushRequest body = new TriggerPushRequest();
            body.setMessage(getString(R.string.string_test_push_txt));
            body.setDeviceType("android");
            body.setDeviceId(deviceRegToken);
            try {
                triggerPushService.trigger(body);
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
            }
        }
    }

    private void unregisterFromGCM() {
        SharedPreferences mPreferences = getSharedPreferences("DeviceIdStore", MODE_PRIVATE);
        // The stored device id is only checked for presence. When there is none, unregistering is
        // skipped and logout runs directly.
        String gcmDeviceId = mPreferences.getString("deviceId", null);
        String deviceUniqueId = mPreferences.getString("deviceUniqueId",null);
        if (gcmDeviceId != null) {
            GCMDeviceUnregisterService deviceUnregService = ServiceConnectionsHolder.getInstance().getGcmDeviceUnregisterService();
            if (deviceUnregService != null) {
                deviceUnregService.setGCMDeviceUnregisterListener(new GCMDeviceUnregisterListener() {
                    @Override
                    public void onUnregisterDeviceSuccess() {
                        // Both callbacks store false for "gcmRegisteredWithServer" and continue to
                        // logout, so an unregister failure does not stop the environment change.
                        CommonUtils.saveBooleanPreference(AppEnvActivity.this, "gcmRegisteredWithServer", false);
                        logoutUser();
                    }

                    @Override
                    public void onUnregisterError(IncentivioException error) {
                        CommonUtils.saveBooleanPreference(AppEnvActivity.this, "gcmRegisteredWithServer", false);
                        logoutUser();
                    }
                });
                try {
                    if(deviceUniqueId == null){
                        // Falls back to a computed device id when no unique id was stored.
                        deviceUniqueId = CommonUtils.getUniqueDeviceID(this);
                    }
                    deviceUnregService.unregisterDevice(deviceUniqueId);
                } catch (IncentivioException e) {

                    e.printStackTrace();
                    logoutUser();
                }
            } else {
                // If the holder has no unregister service instance, the chain skips straight to
                // logout.
                logoutUser();
            }
        } else {
            logoutUser();
        }
    }

    private void logoutUser() {
        // A connected authentication service is used at once. Otherwise the holder listener is
        // registered and the service is bound, and the chain resumes in that listener's
        // onServiceConnected.
        if (ServiceConnectionsHolder.getInstance().isAuthenticationServiceConnected()) {
            authenticationService = ServiceConnectionsHolder.getInstance().getAuthenticationService();
            if (authenticationService != null) {
                authenticationService.setLogoutServiceListener(logoutServiceListener);
                requestLogout();
            }
        } else {

            ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
            // Bind the authentication service.
            incentivioAplication.bindService(Constants.AUTHENTICATION_SERVICE);

        }
    }

    private void requestLogout() {

        try {
            // Asynchronous; the result comes back through logoutServiceListener, which calls
            // exitApp.
            authenticationService.requestLogout();
        } catch (IncentivioException e) {
            e.printStackTrace();
            // A failure thrown at once also leads to exitApp, so the chain still reaches the
            // restart.
            exitApp();
        } catch (Exception ex) {
            exitApp();
            ex.printStackTrace();
        }
    }

    private void exitApp() {
        // Chat is unregistered only when the brand has chat data configured.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntercomChatData() != null) {
            IntercomManager.unregisterIntercomChat();
        }
        IncentivioAplication.getIncentivioAplicationInstance().clearAuthenticationSession();
        SharedPreferences loginPrefs = getSharedPreferences(
                "myPreference", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = loginPrefs.edit();
        // Marks the next start as coming from a logout and removes the stored credentials and
        // sign-in choices.
        prefsEditor.putBoolean("is_coming_from_logout", true);
        prefsEditor.remove("remember_me");
        prefsEditor.remove("automatic_sign_in");
        prefsEditor.remove("username");
        prefsEditor.remove("username_for_config");
        prefsEditor.remove("password");
        prefsEditor.remove("gcmDeviceId");
        prefsEditor.remove("id_rather_not_say_gender_pref_key");
        prefsEditor.remove("id_rather_not_say_dob_pref_key");
        prefsEditor.commit();

        // Sent through LocalBroadcastManager, so only receivers registered in this process for
        // this action get it.
        Intent broadcastIntent = new Intent("LogoutIntent");
        broadcastIntent.setAction("com.insentivio.untappd.CUSTOM_LOGOUT_INTENT");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

        stopProgressDialog();

        // Restart the app shortly after this activity finishes.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 123456, new Intent(this, StarterActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            // An RTC alarm 100 ms after the current time starts StarterActivity once this activity
            // has finished. RTC alarms do not wake a sleeping device.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        }
        finish();
    }

    private void showProgressDialog(String title) {
        // Both wrappers delegate to the custom progress dialog provided by RootActivity.
        showCustomProgressDialog(title);
    }

    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    @Override
    public void onPushTriggerSuccess() {
        // Both push callbacks only close the dialog and log the outcome; nothing is shown to the
        // user.
        stopProgressDialog();
        Log.d(TAG, "onPushTriggerSuccess");
    }

    @Override
    public void onPushTriggerError() {
        stopProgressDialog();
        Log.d(TAG, "onPushTriggerError");
    }

}
