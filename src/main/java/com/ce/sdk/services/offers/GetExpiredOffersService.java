/*
 * Bound Android service that requests expired offers and hands the result to an
 * ExpiredOffersListener. getExpiredOffers marks the request's offer type as EXPIRED and registers
 * a local broadcast receiver for the expired-offers action when no request is pending. It then
 * counts the request and starts OffersIntentService with the request as an extra. The receiver
 * turns the broadcast extras into a success or error callback, then calls
 * unregisterExpiredOffersReceiver, which decrements the count and unregisters the receiver at
 * zero. The listener must be set before getExpiredOffers is called.
 */
package com.ce.sdk.services.offers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.offers.OffersIntentService;
import com.ce.sdk.domain.Offers.OfferStatus;
import com.ce.sdk.domain.Offers.OffersRequest;
import com.ce.sdk.domain.Offers.OffersResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class GetExpiredOffersService extends Service {
   private static final String TAG = GetExpiredOffersService.class.getSimpleName();
   private LocalBinder<? extends Service> binder;

   private ExpiredOffersListener expiredOffersListener;

   /**
    * Number of pending requests. Only getExpiredOffers, unregisterExpiredOffersReceiver and
    * onDestroy change it.
    */
   private int numberOfActionsRegistered = 0;

   public GetExpiredOffersService() {
      expiredOffersListener = null;
   }

   @Override
   public void onCreate() {
      super.onCreate();

      binder = new LocalBinder<GetExpiredOffersService>(this);
   }

   @Override
   public IBinder onBind(Intent intent) {
      return binder;
   }

   @Override
   public void onDestroy() {
      // Unregisters and resets the count without checking how many requests are pending.
      LocalBroadcastManager.getInstance(this).unregisterReceiver(expiredOffersServiceBroadcastReceiver);
      numberOfActionsRegistered = 0;
      super.onDestroy();
   }

   /**
    * Decrements first, then compares. With 1 pending the count drops to 0 and the receiver is
    * removed; with 2 it drops to 1 and the receiver stays. Clamping at 0 keeps an extra call from
    * leaving a negative count before the next registration check.
    */
   private void unregisterExpiredOffersReceiver() {
      if (--numberOfActionsRegistered <= 0) {
         numberOfActionsRegistered = 0;
         LocalBroadcastManager.getInstance(this).unregisterReceiver(expiredOffersServiceBroadcastReceiver);
      }
   }

   public void getExpiredOffers(OffersRequest offersRequest) throws IncentivioException {
      if (null == offersRequest) {
         throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "OffersRequest is null", "OffersRequest parameter should be provided");
      }

      if (null == expiredOffersListener) {
         throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "ExpiredOffersListener is null", "ExpiredOffersListener is no set");
      }

      // The post-increment compares the old value: an old value of 0 registers the receiver and
      // leaves 1, while an old value of 1 skips registration and leaves 2.
      if (numberOfActionsRegistered++ <= 0) {
         LocalBroadcastManager.getInstance(this).registerReceiver(expiredOffersServiceBroadcastReceiver,
                 new IntentFilter("com.incentivio.sdk.core.offers.broadcast_expired_offers"));
      }

      // Overwrites any offer type the caller set, so every request sent from here asks for expired
      // offers.
      offersRequest.setOfferType(OfferStatus.EXPIRED.toString());
      // No action is set on this intent; the request travels only as the offersRequestObject
      // extra.
      Intent getOffersIntent = new Intent(this, OffersIntentService.class).putExtra("offersRequestObject", offersRequest);
      startService(getOffersIntent);
   }

   public void setExpiredOffersListener(ExpiredOffersListener expiredOffersListener) {
      this.expiredOffersListener = expiredOffersListener;
   }

   private BroadcastReceiver expiredOffersServiceBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         Bundle intentExtras = intent.getExtras();

         // A broadcast without extras is ignored and leaves the pending count unchanged.
         if (intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_expired_offers") && null != intentExtras) {
               OffersResponse offersResponse = (OffersResponse) intentExtras.get("offer_response");
               if (null != offersResponse) {
                  // If the success callback throws, the exception is passed to the listener as an
                  // error, and the catch block still calls the helper to free the pending slot.
                  try {
                     if (null == offersResponse) {
                        expiredOffersListener.onGetExpiredOffersError(
                                new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response",
                                        "Expired offers response is empty"));

                        unregisterExpiredOffersReceiver();
                     } else {
                        expiredOffersListener.onGetExpiredOffersSuccess(offersResponse);
                        unregisterExpiredOffersReceiver();
                     }
                  } catch (Exception e) {
                     expiredOffersListener.onGetExpiredOffersError(
                             new IncentivioException("Error in Expired offers response", e));

                     unregisterExpiredOffersReceiver();
                  }
               } else if (intentExtras.containsKey("is_error") && intentExtras.getBoolean("is_error")) {
                  if (intentExtras.containsKey("incentivio_code")) {
                     expiredOffersListener.onGetExpiredOffersError(
                             new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                     intentExtras.getString("incentivio_code"),
                                     intentExtras.getString("incentivio_message")));

                     unregisterExpiredOffersReceiver();
                  } else {
                     expiredOffersListener.onGetExpiredOffersError(
                             new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                     "No OffersExpiredResponse", "OffersExpiredResponse is not available"));

                     unregisterExpiredOffersReceiver();
                  }
               } else {
                  // Covers a missing response where is_error is absent or false; it is reported as
                  // an empty result, and the pending slot is still released.
                  expiredOffersListener.onGetExpiredOffersError(
                          new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                  "No OffersExpiredResponse", "OffersExpiredResponse is not available"));

                  unregisterExpiredOffersReceiver();
               }
         }
      }
   };
}
