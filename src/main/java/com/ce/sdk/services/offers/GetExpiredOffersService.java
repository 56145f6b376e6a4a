package com.ce.sdk.services.offers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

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
      try {
         unregisterReceiver(expiredOffersServiceBroadcastReceiver);
      } catch (IllegalArgumentException ignored) {
         // receiver was not registered
      }
      super.onDestroy();
   }

   public void getExpiredOffers(OffersRequest offersRequest) throws IncentivioException {
      if (null == offersRequest) {
         throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "OffersRequest is null", "OffersRequest parameter should be provided");
      }

      if (null == expiredOffersListener) {
         throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "ExpiredOffersListener is null", "ExpiredOffersListener is no set");
      }

      IntentFilter expiredOffersFilter = new IntentFilter("com.incentivio.sdk.core.offers.broadcast_expired_offers");
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         registerReceiver(expiredOffersServiceBroadcastReceiver, expiredOffersFilter, Context.RECEIVER_NOT_EXPORTED);
      } else {
         registerReceiver(expiredOffersServiceBroadcastReceiver, expiredOffersFilter);
      }

      offersRequest.setOfferType(OfferStatus.EXPIRED.toString());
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

         if (intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_expired_offers") && null != intentExtras) {
               OffersResponse offersResponse = (OffersResponse) intentExtras.get("offer_response");
               if (null != offersResponse) {
                  try {
                     if (null == offersResponse) {
                        expiredOffersListener.onGetExpiredOffersError(
                                new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response",
                                        "Expired offers response is empty"));

                        unregisterReceiver(expiredOffersServiceBroadcastReceiver);
                     } else {
                        expiredOffersListener.onGetExpiredOffersSuccess(offersResponse);
                        unregisterReceiver(expiredOffersServiceBroadcastReceiver);
                     }
                  } catch (Exception e) {
                     expiredOffersListener.onGetExpiredOffersError(
                             new IncentivioException("Error in Expired offers response", e));

                     unregisterReceiver(expiredOffersServiceBroadcastReceiver);
                  }
               } else if (intentExtras.containsKey("is_error") && intentExtras.getBoolean("is_error")) {
                  if (intentExtras.containsKey("incentivio_code")) {
                     expiredOffersListener.onGetExpiredOffersError(
                             new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                     intentExtras.getString("incentivio_code"),
                                     intentExtras.getString("incentivio_message")));

                     unregisterReceiver(expiredOffersServiceBroadcastReceiver);
                  } else {
                     expiredOffersListener.onGetExpiredOffersError(
                             new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                     "No OffersExpiredResponse", "OffersExpiredResponse is not available"));

                     unregisterReceiver(expiredOffersServiceBroadcastReceiver);
                  }
               } else {
                  expiredOffersListener.onGetExpiredOffersError(
                          new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                  "No OffersExpiredResponse", "OffersExpiredResponse is not available"));

                  unregisterReceiver(expiredOffersServiceBroadcastReceiver);
               }
         }
      }
   };
}
