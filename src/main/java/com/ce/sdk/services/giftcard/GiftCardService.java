/*
 * Fetches a gift card by id and hands the result to a GiftCardListener. Clients bind to the
 * service through the LocalBinder, call setGiftCardListener, then call getMyGiftCard. That call
 * starts GiftCardIntentService with the card id. The answer comes back later as a local broadcast,
 * and the receiver turns it into either a success or an error callback. The receiver is registered
 * for the whole life of the service, from onCreate to onDestroy.
 */
package com.ce.sdk.services.giftcard;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.giftcard.GiftCardIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * This class uses GiftCardIntentService under the hood and delivers the results through GiftCardListener.
 */
public class GiftCardService extends Service {
    /**
     * Built in onCreate and returned by every onBind, so bound clients reach this same instance.
     */
    private LocalBinder<GiftCardService> iBinder;
    private GiftCardListener giftCardListener;

    public GiftCardService() {
    }

    /**
     * An error is a broadcast with is_error true. If it also has incentivio_code, the error is a
     * REST client error carrying the code and message from the extras. Otherwise it is a generic
     * empty result. A broadcast with another action or no extras is also reported as an empty
     * result.
     */
    private BroadcastReceiver giftCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (intent.getAction().equals("com.ce.sdk.services.giftcard.check_my_card") &&
                    bundle != null) {
                if (bundle.containsKey("is_error") &&
                        bundle.getBoolean("is_error")) {
                    if (bundle.containsKey("incentivio_code")) {
                        giftCardListener.onGiftCardError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION, bundle.getString("incentivio_code"),
                                bundle.getString("incentivio_message")));
                    } else {
                        giftCardListener.onGiftCardError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No Gift Card", "Gift Card is not available"));
                    }
                } else {
                    // The response arrives as a Parcelable extra and goes to the listener
                    // unchanged, even if the key is absent and the value is null.
                    GiftCardResponse response = (GiftCardResponse) bundle.get("gift_card_response");
                    giftCardListener.onGiftCardSuccess(response);
                }
            } else {
                giftCardListener.onGiftCardError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No Gift Card", "Gift Card is not available"));
            }
        }
    };

    /**
     * @throws IncentivioException whenever GiftCardListener is not set.
     */
    public void getMyGiftCard(String cardId) throws IncentivioException {
        // Checked before any work starts, because the receiver later calls this listener directly.
        if (giftCardListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "GiftCardListener is null", "GiftCardListener is no set");
        }
        // The lookup itself runs in GiftCardIntentService. Its result returns only through the
        // broadcast receiver above, not through this method.
        Intent giftCardIntentService = new Intent(getApplicationContext(), GiftCardIntentService.class);
        giftCardIntentService.putExtra("extra_key_card_id", cardId);
        startService(giftCardIntentService);
    }

    public void setGiftCardListener(GiftCardListener giftCardListener) {
        this.giftCardListener = giftCardListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        iBinder = new LocalBinder<>(this);
        // Uses the local broadcast manager, so only broadcasts sent inside this app's process
        // arrive. Registering in onCreate means the receiver is ready before any request is made.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(giftCardReceiver,
                new IntentFilter("com.ce.sdk.services.giftcard.check_my_card"));
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate. Results that arrive after this point are not
        // delivered.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(giftCardReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }
}
