/*
 * Bound service that sends a credit card to AddCardIntentService and relays the outcome to an
 * AddCardListener. A caller binds, sets the listener, then calls addCard, which starts the intent
 * service with the card and captcha. The reply comes back as a local broadcast, and the receiver
 * registered in onCreate turns it into one success or error callback.
 */
package com.ce.sdk.services.payment;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.payment.AddCardIntentService;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class AddCardService extends Service {
    private static final String TAG = AddCardService.class.getSimpleName();

    private LocalBinder<AddCardService> binder = null;
    /**
     * Must be set before addCard; the receiver calls it for every broadcast it handles.
     */
    private AddCardListener addCardListener;

    /**
     * Only a true card_add_response yields success; a false value, an error flag without
     * incentivio_code, or any other shape yields a RESULT_IS_EMPTY error. For example, extras with
     * is_error true plus incentivio_code and incentivio_message become an
     * INCENTIVIO_REST_CLIENT_EXCEPTION carrying that code and message.
     */
    private BroadcastReceiver addCardBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Add Card onReceive");
            Bundle extra = intent.getExtras();
            if (intent.getAction().equals("com.ce.sdk.domain.payment.broadcast_card_add") && extra != null
                    && extra.containsKey("card_add_response"))
            {
                if (extra.getBoolean("card_add_response")){
                    addCardListener.onAddCardSuccess(true);
                } else {
                    addCardListener.onAddCardError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No Add card Response", "Add Card Response is not available"));
                }
            } else if (extra.containsKey("is_error") && extra.getBoolean("is_error")) {
                if (extra.containsKey("incentivio_code"))
                    addCardListener.onAddCardError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION, extra.getString("incentivio_code"), extra.getString("incentivio_message")));
                else
                    addCardListener.onAddCardError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No Add card Response", "Add Card Response is not available"));
            } else {
                addCardListener.onAddCardError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No Add Card Response", "Add Card Response is not available"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Built around this instance and returned to binding clients from onBind.
        this.binder = new LocalBinder<>(this);
        // Removed again in onDestroy, so replies are only delivered while the service exists.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver((addCardBroadcastReceiver),
                new IntentFilter("com.ce.sdk.domain.payment.broadcast_card_add"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(addCardBroadcastReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Throws LISTENER_NOT_AVAILABLE when no listener is set; the card and captcha are not checked.
     * Returns as soon as the intent service starts, and the outcome arrives later through the
     * listener.
     */
    public void addCard(CreditCard creditCard, String captcha) throws IncentivioException {
        if (addCardListener == null)
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "AddCardListener is null", "AddCardListener is no set");
        Intent intent = new Intent(getApplicationContext(), AddCardIntentService.class);
        intent.putExtra("get_add_card_request_object", creditCard);
        intent.putExtra("make_order_payment_extra_captcha", captcha);
        this.startService(intent);
    }

    public void setAddCardListener(AddCardListener addCardListener){
        this.addCardListener = addCardListener;
    }
}
