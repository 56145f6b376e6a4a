/*
 * Runs gift card purchases for a bound client: purchaseGiftCard hands the request and captcha
 * token to GiftCardPurchaseIntentService, and the result comes back as a local broadcast on the
 * purchase action, which the receiver turns into exactly one GiftCardPurchaseListener callback.
 * The receiver is registered in onCreate and removed in onDestroy, so results are delivered only
 * while the service exists. The listener must be set before purchaseGiftCard is called, which
 * throws otherwise, and every receiver branch reports through it.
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

import com.ce.sdk.core.services.giftcard.GiftCardPurchaseIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * This class is responsible for purchasing of gift card
 */
public class GiftCardPurchaseService extends Service {

    private GiftCardPurchaseListener giftCardPurchaseListener;
    private LocalBinder<GiftCardPurchaseService> iBinder;
    /**
     * An error flag together with incentivio_code gives a REST client exception carrying the
     * server's code and message. An error flag without that code, or any other action, gives a
     * generic RESULT_IS_EMPTY purchase error.
     */
    private BroadcastReceiver giftCardPurchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if(intent.getAction().equals("com.ce.sdk.services.giftcard.purchase")) {
                if (extras.containsKey("is_error") &&
                        extras.getBoolean("is_error")) {
                    if (extras.containsKey("incentivio_code")) {
                        giftCardPurchaseListener.onGiftCardPurchaseError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                    } else {
                        giftCardPurchaseListener.onGiftCardPurchaseError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                "Error in purchasing",
                                "Gift Card purchase error"));
                    }
                } else {
                    // Any purchase broadcast without a true is_error flag is treated as a success,
                    // and gift_card_response is forwarded as received.
                    GiftCardResponse giftCardResponse = (GiftCardResponse) extras.get("gift_card_response");
                    giftCardPurchaseListener.onGiftCardPurchaseSuccess(giftCardResponse);
                }
            } else {
                giftCardPurchaseListener.onGiftCardPurchaseError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                        "Error in purchasing",
                        "Gift Card purchase error"));
            }

        }
    };

    /**
     *
     * @param giftCardPurchaseRequest the gift card purchase request object
     * @param captchaToken the recaptcha token
     */
    public void purchaseGiftCard(GiftCardPurchaseRequest giftCardPurchaseRequest, String captchaToken) throws IncentivioException {
        // Refuses to start the request without a listener, since every result is reported only
        // through it.
        if(giftCardPurchaseListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE,
                    "GiftCardListener is null", "GiftCardListener is no set");
        }
        Intent serviceIntent = new Intent(getApplicationContext(), GiftCardPurchaseIntentService.class);
        // The request travels as a Parcelable extra, so it is written and read through
        // GiftCardPurchaseRequest's parcel methods.
        serviceIntent.putExtra("EXTRA_KEY_REQ_OBJ", giftCardPurchaseRequest);
        serviceIntent.putExtra("EXTRA_KEY_CAPTCHA_TOKEN", captchaToken);
        startService(serviceIntent);
    }

    public void setGiftCardPurchaseListener(GiftCardPurchaseListener giftCardPurchaseListener) {
        this.giftCardPurchaseListener = giftCardPurchaseListener;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        iBinder = new LocalBinder<>(this);

        // Registered on the application context here and unregistered on the same context in
        // onDestroy, keeping the two calls paired.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(giftCardPurchaseReceiver, new IntentFilter("com.ce.sdk.services.giftcard.purchase"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(giftCardPurchaseReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the single LocalBinder created in onCreate.
        return iBinder;
    }

}
