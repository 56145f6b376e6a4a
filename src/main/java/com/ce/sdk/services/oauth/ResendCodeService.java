/*
 * Bound service that asks ResendCodeIntentService to send a new verification code for an email
 * address and relays the result broadcast to one ResendCodeListener. The receiver is registered on
 * the application's local broadcast manager for the service's whole lifetime, from onCreate to
 * onDestroy. Replies that arrive while no listener is set are dropped.
 */
package com.ce.sdk.services.oauth;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.oauth.ResendCodeIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Bound service for requesting new verification code.
 */
public class ResendCodeService extends Service {

    private LocalBinder<? extends Service> mBinder;
    private ResendCodeListener mListener;

    @Override
    public void onCreate() {
        super.onCreate();

        mBinder = new LocalBinder<>(this);

        // Registered once per service instance rather than per request, so several resend calls
        // share it and each reply reaches whichever listener is current.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver,
                new IntentFilter("com.ce.sdk.services.oauth.ResendCodeService"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Resend code parameters.
     *
     * @param email user email address.
     *
     * @throws IncentivioException response exception.
     */
    public void resendCode(String email)
            throws IncentivioException {

        Intent intent = new Intent(getApplicationContext(), ResendCodeIntentService.class);
        intent.putExtra("KEY_EMAIL", email);
        startService(intent);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Without a listener the reply is discarded, not kept for a later one.
            if (mListener == null) {
                return;
            }

            if (intent.getAction().equals("com.ce.sdk.services.oauth.ResendCodeService")
                    && bundle != null) {
                // A missing or false is_success flag counts as failure, and the message is then
                // null if the bundle lacks incentivio_message.
                if (bundle.containsKey("is_success") && bundle.getBoolean("is_success")) {
                    mListener.onResendCodeSuccess();
                    return;
                }

                mListener.onResendCodError(bundle.getString("incentivio_message"));
            } else {
                mListener.onResendCodError(null);
            }
        }
    };

    public void setResendCodeListener(ResendCodeListener listener){
        mListener = listener;
    }
}
