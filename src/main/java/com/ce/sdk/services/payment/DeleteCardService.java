/*
 * Bound service that deletes a saved card by its token through DeleteCardIntentService and reports
 * the outcome to a DeleteCardListener. Callers bind, set the listener, then call deleteCard. The
 * intent service answers with a local broadcast, which the receiver registered in onCreate
 * converts into one success or error callback.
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

import com.ce.sdk.core.services.payment.DeleteCardIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class DeleteCardService extends Service {
    private static final String TAG = DeleteCardService.class.getSimpleName();

    private LocalBinder<DeleteCardService> binder = null;
    /**
     * Target of every callback from the receiver; set it before deleteCard.
     */
    private DeleteCardListener deleteCardListener;

    /**
     * A true card_delete_response gives onCardDeleteSuccess(true), and a false one gives a
     * RESULT_IS_EMPTY error. When that first test fails, is_error true plus an incentivio_code
     * gives an INCENTIVIO_REST_CLIENT_EXCEPTION with the broadcast's code and message. Is_error
     * without a code gives RESULT_IS_EMPTY, and anything else gives RESULT_IS_EMPTY too.
     */
    private BroadcastReceiver deleteCardBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Delete Card onReceive");
            Bundle extra = intent.getExtras();
            if (intent.getAction().equals("com.ce.sdk.domain.payment.broadcast_card_delete") && extra != null
                    && extra.containsKey("card_delete_response"))
            {
                if (extra.getBoolean("card_delete_response")){
                    deleteCardListener.onCardDeleteSuccess(true);
                } else {
                    deleteCardListener.onCardDeleteError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No Delete card Response", "Delete Card Response is not available"));
                }
            } else if (extra.containsKey("is_error") && extra.getBoolean("is_error")) {
                if (extra.containsKey("incentivio_code"))
                    deleteCardListener.onCardDeleteError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION, extra.getString("incentivio_code"), extra.getString("incentivio_message")));
                else
                    deleteCardListener.onCardDeleteError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No Delete card Response", "Delete Card Response is not available"));
            } else {
                deleteCardListener.onCardDeleteError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No Delete Card Response", "Delete Card Response is not available"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        this.binder = new LocalBinder<>(this);
        // Listening starts here and stops in onDestroy, so a reply that arrives after the service
        // is destroyed reaches no listener.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver((deleteCardBroadcastReceiver),
                new IntentFilter("com.ce.sdk.domain.payment.broadcast_card_delete"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(deleteCardBroadcastReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Rejects the call with LISTENER_NOT_AVAILABLE if no listener is set. The token itself is
     * passed along unchecked under get_delete_card_request_object, and the method returns before
     * the deletion finishes.
     */
    public void deleteCard(String cardIdToken) throws IncentivioException {
        if (deleteCardListener == null)
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "DeleteCardListener is null", "DeleteCardListener is no set");
        Intent intent = new Intent(getApplicationContext(), DeleteCardIntentService.class);
        intent.putExtra("get_delete_card_request_object", cardIdToken);
        this.startService(intent);
    }

    public void setDeleteCardListener(DeleteCardListener deleteCardListener){
        this.deleteCardListener = deleteCardListener;
    }
}
