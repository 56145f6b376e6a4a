/*
 * Bound service that asks VerifyCodeIntentService to check a verification code for an email
 * address and relays the result broadcast to one VerifyAccountListener. It works like the
 * resend-code service: the receiver lives from onCreate to onDestroy on the application's local
 * broadcast manager. Replies that arrive while no listener is set are dropped.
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

import com.ce.sdk.core.services.oauth.VerifyCodeIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Bound service for verifying an account with a verification code.
 */
public class VerifyAccountService extends Service {

    private LocalBinder<? extends Service> mBinder;
    private VerifyAccountListener mListener;

    @Override
    public void onCreate() {
        super.onCreate();

        mBinder = new LocalBinder<>(this);

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver,
                new IntentFilter("com.ce.sdk.services.oauth.VerifyCodeService"));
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
     * Only starts the intent service with the email and code extras. The outcome comes back later
     * through the receiver, not through a return value or the declared exception.
     */
    public void verifyCode(String email, String code)
            throws IncentivioException {

        Intent intent = new Intent(getApplicationContext(), VerifyCodeIntentService.class);
        intent.putExtra("KEY_EMAIL", email);
        intent.putExtra("KEY_CODE", code);
        startService(intent);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (mListener == null) {
                return;
            }

            if (intent.getAction().equals("com.ce.sdk.services.oauth.VerifyCodeService")
                    && bundle != null) {
                // Success needs is_success to be present and true. Anything else, including a
                // matching broadcast with no extras, goes to onVerifyCodeError, with a null
                // message when none is given.
                if (bundle.containsKey("is_success") && bundle.getBoolean("is_success")) {
                    mListener.onVerifyCodeSuccess();
                    return;
                }

                mListener.onVerifyCodeError(bundle.getString("incentivio_message"));
            } else {
                mListener.onVerifyCodeError(null);
            }
        }
    };

    public void setVerifyCodeListener(VerifyAccountListener listener){
        mListener = listener;
    }
}
