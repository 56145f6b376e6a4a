/*
 * Bound service that asks SecureStatusIntentService for a secure-payment status and reports the
 * result to a SecureStatusListener. The caller binds, sets the listener through setCallback, then
 * calls getSecureStatus with a URL and request body. The receiver turns the intent service's local
 * broadcast into one success or error callback.
 */
package com.ce.sdk.services.payment;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.payment.SecureStatusIntentService;
import com.ce.sdk.domain.payment.SecureStatusRequest;
import com.ce.sdk.domain.payment.SecureStatusResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class SecureStatusService extends Service {

    /**
     * Set through setCallback; getSecureStatus throws LISTENER_NOT_AVAILABLE while it is null.
     */
    private SecureStatusListener secureStatusListener;
    /**
     * Created in onCreate and returned from onBind.
     */
    private LocalBinder<SecureStatusService> iBinder = null;

    /**
     * Any value under request_secure_status_response is passed to onSecureStatusSuccess as is, so
     * a null stored there still counts as success. Without that key, is_error true with an
     * incentivio_code becomes an INCENTIVIO_REST_CLIENT_EXCEPTION carrying the code and message,
     * and every other case becomes a RESULT_IS_EMPTY error.
     */
    private BroadcastReceiver secureStatusBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle intentExtra = intent.getExtras();
            if (intent.getAction().equals("SecureStatusBroadcastAction") && intentExtra != null
                    && intentExtra.containsKey("request_secure_status_response")) {
                SecureStatusResponse securePaymentResponse = (SecureStatusResponse) intentExtra.get("request_secure_status_response");
                secureStatusListener.onSecureStatusSuccess(securePaymentResponse);
            }
            else if (intentExtra.containsKey("is_error") && intentExtra.getBoolean("is_error")){
                if (intentExtra.containsKey("incentivio_code"))
                    secureStatusListener.onSecureStatusError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION, intentExtra.getString("incentivio_code"), intentExtra.getString("incentivio_message")));
                else
                    secureStatusListener.onSecureStatusError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No Secure payment Response", "Secure payment Response is not available"));
            } else {
                secureStatusListener.onSecureStatusError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No Secure payment Response", "Secure payment is not available"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        this.iBinder = new LocalBinder<>(this);
        // Registered against the plain SecureStatusBroadcastAction action and unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(secureStatusBroadcastReceiver, new IntentFilter("SecureStatusBroadcastAction"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(secureStatusBroadcastReceiver);
    }

    public void setCallback(SecureStatusListener callback){
        this.secureStatusListener = callback;
    }

    /**
     * Neither the URL nor the request object is checked; both are passed to the intent service as
     * extras, and the method returns before the status is known.
     */
    public void getSecureStatus(String requestUrl, SecureStatusRequest postObject) throws IncentivioException {
        if (secureStatusListener == null)
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "secureStatusListener is null", "secureStatusListener is no set");
        Intent intent = new Intent(getApplicationContext(), SecureStatusIntentService.class);
        intent.putExtra("get_secure_request_url", requestUrl);
        intent.putExtra("get_secure_request_object", postObject);
        this.startService(intent);
    }
}
