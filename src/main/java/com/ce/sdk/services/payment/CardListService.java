/*
 * Bound service that fetches the saved card list through CardListIntentService and hands the
 * result to a CardListListener. After binding, the caller sets the listener and calls getCardList,
 * which starts the intent service with no extras. The reply arrives as a local broadcast, and the
 * receiver (registered in onCreate, removed in onDestroy) converts it into exactly one listener
 * callback.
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

import com.ce.sdk.core.services.payment.CardListIntentService;
import com.ce.sdk.domain.payment.CardListResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class CardListService extends Service {
    private static final String TAG = CardListService.class.getSimpleName();

    private LocalBinder<CardListService> binder = null;
    /**
     * Null until setCardListListener is called; getCardList refuses to run while it stays null.
     */
    private CardListListener cardListListener = null;

    /**
     * Only a non-null CardListResponse under card_list_response counts as success. The is_error
     * flag is examined only when that key is present but holds null. In that case an
     * incentivio_code produces an INCENTIVIO_REST_CLIENT_EXCEPTION with the sent code and message,
     * and its absence produces a RESULT_IS_EMPTY error. A missing key, missing extras or a
     * different action all produce the same RESULT_IS_EMPTY error.
     */
    private BroadcastReceiver cardListBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Card List onReceive");
            Bundle extra = intent.getExtras();
            if (intent.getAction().equals("com.ce.sdk.domain.payment.broadcast_card_list") && extra != null) {
                if (extra.containsKey("card_list_response"))
                {
                    CardListResponse response = (CardListResponse) extra.get("card_list_response");
                    if (response != null){
                        cardListListener.onGetOCardListSuccess(response);
                    } else if (extra.containsKey("is_error") && extra.getBoolean("is_error")){
                        if (extra.containsKey("incentivio_code"))
                            cardListListener.onGetCardListError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION, extra.getString("incentivio_code"), extra.getString("incentivio_message")));
                        else
                            cardListListener.onGetCardListError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No CardListResponse", "CardListResponse is not available"));
                    }
                    else {
                        cardListListener.onGetCardListError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No CardListResponse", "CardListResponse is not available"));
                    }
                } else {
                    cardListListener.onGetCardListError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No CardListResponse", "CardListResponse is not available"));
                }
            } else {
                cardListListener.onGetCardListError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No CardListResponse", "CardListResponse is not available"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Built around this instance and returned from onBind to binding clients.
        this.binder = new LocalBinder<>(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver((cardListBroadcastReceiver),
                new IntentFilter("com.ce.sdk.domain.payment.broadcast_card_list"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(cardListBroadcastReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Throws LISTENER_NOT_AVAILABLE when no listener is set. Otherwise it returns right after
     * starting the intent service, and the list is delivered later via the receiver.
     */
    public void getCardList() throws IncentivioException {
        if (cardListListener == null)
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "CardListListener is null", "CardListListener is no set");
        Intent intent = new Intent(getApplicationContext(), CardListIntentService.class);
        this.startService(intent);
    }

    public void setCardListListener(CardListListener cardListListener){
        this.cardListListener = cardListListener;
    }
}
