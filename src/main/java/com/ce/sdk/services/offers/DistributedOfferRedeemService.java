/*
 * Bound Android service that lets a client redeem a distributed offer by id or by offer code, with
 * the outcome reported through a DistributedOfferRedeemListener. Each redeem call first checks its
 * argument and the listener. It then registers one local broadcast receiver if no request is
 * pending, increments a pending count, and hands the request to
 * DistributedOfferRedeemIntentService with an action that names the lookup mode. A local broadcast
 * on the redeem action reaches the receiver, which turns its extras into a success or error
 * callback and decrements the count. The receiver unregisters itself once the count reaches zero.
 * Results arrive through onReceive, not as return values.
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

import com.ce.sdk.core.services.offers.DistributedOfferRedeemIntentService;
import com.ce.sdk.domain.Offers.DistributedOfferRedeemRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class DistributedOfferRedeemService extends Service{
   private static final String TAG = DistributedOfferService.class.getSimpleName();

   /**
    * Created in onCreate and returned from onBind, so clients that bind to this service get it.
    */
   private LocalBinder<? extends Service> binder;
   // Pending requests; the receiver is unregistered once none are left.
   private int numberOfActionsRegistered;

   /**
    * Receives every result. It stays null until set, and both redeem methods throw while it is
    * null.
    */
   private DistributedOfferRedeemListener distributedOfferRedeemListener;

   public DistributedOfferRedeemService() {
      numberOfActionsRegistered = 0;
      distributedOfferRedeemListener = null;
   }

   /**
    * Can be replaced at any time. A pending result goes to whichever listener is set when its
    * broadcast arrives, and a null listener makes the receiver drop results silently.
    */
   public void setDistributedOfferRedeemListener(final DistributedOfferRedeemListener distributedOfferRedeemListener) {
      this.distributedOfferRedeemListener = distributedOfferRedeemListener;
   }

   /**
    * Both checks come before any registration, so a rejected call throws without touching the
    * receiver or the count. The request travels as an extra under the key the intent service
    * reads, together with the by-id action.
    */
   public void redeemDistributedOfferById(DistributedOfferRedeemRequest request) throws IncentivioException {
      if (null == request) {
         throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED,
                 "DistributedOfferRedeemRequest is null", "DistributedOfferRedeemRequest parameter should be provided.");
      }

      if (null == distributedOfferRedeemListener) {
         throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "DistributedOfferRedeemListener is null", "DistributedOfferRedeemListener is not set.");
      }

      // Registers only for the first pending request. With a count of 0 the receiver is registered
      // and the count becomes 1; a second call while that one is pending only raises the count to
      // 2, so the receiver is never registered twice.
      if (numberOfActionsRegistered <= 0) {
         LocalBroadcastManager.getInstance(this).registerReceiver(
                 distributedOfferRedeemServiceBroadcastReceiver, new IntentFilter("com.ce.sdk.core.services.offers.distributed_offer_redeem"));
      }

      numberOfActionsRegistered++;

      Intent distributedOfferRedeemIntent = new Intent(this, DistributedOfferRedeemIntentService.class);
      distributedOfferRedeemIntent.putExtra("distributed_offer_redeem_request_object", request);
      distributedOfferRedeemIntent.setAction("com.ce.sdk.core.services.offers.action.redeem_distributed_offer_by_id");
      startService(distributedOfferRedeemIntent);
   }

   /**
    * Same steps as redeemDistributedOfferById; only the action differs, and it tells the intent
    * service to look the offer up by its code.
    */
   public void redeemDistributedOfferByOfferCode(DistributedOfferRedeemRequest request) throws IncentivioException {
      if (null == request) {
         throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED,
                 "DistributedOfferRedeemRequest is null", "DistributedOfferRedeemRequest parameter should be provided.");
      }

      if (null == distributedOfferRedeemListener) {
         throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "DistributedOfferRedeemListener is null", "DistributedOfferRedeemListener is not set.");
      }

      if (numberOfActionsRegistered <= 0) {
         LocalBroadcastManager.getInstance(this).registerReceiver(
                 distributedOfferRedeemServiceBroadcastReceiver, new IntentFilter("com.ce.sdk.core.services.offers.distributed_offer_redeem"));
      }

      numberOfActionsRegistered++;

      Intent distributedOfferRedeemIntent = new Intent(this, DistributedOfferRedeemIntentService.class);
      distributedOfferRedeemIntent.putExtra("distributed_offer_redeem_request_object", request);
      distributedOfferRedeemIntent.setAction("com.ce.sdk.core.services.offers.action.redeem_distributed_offer_by_code");
      startService(distributedOfferRedeemIntent);
   }

   /**
    * Reads the extras in a fixed order. A response object under the response key is reported as
    * success. Otherwise, an is_error flag that is true together with an incentivio_code becomes a
    * REST client error carrying the server's code and message. Every other shape, including a
    * response key holding null, becomes a RESULT_IS_EMPTY error. Each broadcast decrements the
    * pending count exactly once.
    */
   private BroadcastReceiver distributedOfferRedeemServiceBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         Bundle intentExtras = intent.getExtras();
         // A broadcast without extras goes to the outer else branch: it is reported as an empty
         // result and still frees one pending slot.
         if (intent.getAction().equals("com.ce.sdk.core.services.offers.distributed_offer_redeem") && null != intentExtras) {
            if (intentExtras.containsKey("redeem_distributed_offer_response")) {
               OfferStatusUpdateResponse distributedOfferRedeemResponse = (OfferStatusUpdateResponse) intentExtras.get("redeem_distributed_offer_response");
               if (null != distributedOfferRedeemResponse) {
                  if (null != distributedOfferRedeemListener) {
                     distributedOfferRedeemListener.onDistributedOfferRedeemServiceSuccess(distributedOfferRedeemResponse);
                  }
               } else {
                  if (null != distributedOfferRedeemListener) {
                     distributedOfferRedeemListener.onDistributedOfferRedeemServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response",
                             "App content response is empty."));
                  }
               }
            } else if (intentExtras.containsKey("is_error")) {
               if (intentExtras.getBoolean("is_error")) {
                  if (intentExtras.containsKey("incentivio_code")) {
                     if (null != distributedOfferRedeemListener) {
                        distributedOfferRedeemListener.onDistributedOfferRedeemServiceError(new IncentivioException(
                                IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                intentExtras.getString("incentivio_code"),
                                intentExtras.getString("incentivio_message")));
                     }
                  } else {
                     if (null != distributedOfferRedeemListener) {
                        distributedOfferRedeemListener.onDistributedOfferRedeemServiceError(new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY, "No App Content Response",
                                "App content Response is not available."));
                     }
                  }
               } else {
                  if (null != distributedOfferRedeemListener) {
                     distributedOfferRedeemListener.onDistributedOfferRedeemServiceError(new IncentivioException(
                             IncentivioException.RESULT_IS_EMPTY, "No App Content Response",
                             "App content Response is not available."));
                  }
               }
            } else {
               if (null != distributedOfferRedeemListener) {
                  distributedOfferRedeemListener.onDistributedOfferRedeemServiceError(
                          new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                  "No App Content Response", "App content Response is not available."));
               }
            }

            // Example: with 2 pending the count drops to 1 and the receiver stays registered for
            // the other request.
            numberOfActionsRegistered--;
         } else {
            if (null != distributedOfferRedeemListener) {
               distributedOfferRedeemListener.onDistributedOfferRedeemServiceError(
                       new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No App Content Response",
                               "App content Response is not available."));
            }
            numberOfActionsRegistered--;
         }

         // Unregisters once the last pending request has been answered. The next redeem call then
         // registers the receiver again, because the count is back at 0.
         if (numberOfActionsRegistered <= 0) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(distributedOfferRedeemServiceBroadcastReceiver);
         }
      }
   };

   @Override
   public void onCreate() {
      super.onCreate();
      binder = new LocalBinder<>(this);
   }

   @Override
   public IBinder onBind(Intent intent) {
      return binder;
   }

   @Override
   public void onDestroy() {
      // The receiver is registered only while the count is positive, so it is unregistered only in
      // that case; resetting the count to 0 keeps it in step with the unregistered receiver.
      if (numberOfActionsRegistered > 0) {
         LocalBroadcastManager.getInstance(this).unregisterReceiver(distributedOfferRedeemServiceBroadcastReceiver);
         numberOfActionsRegistered = 0;
      }
      super.onDestroy();
   }
}
