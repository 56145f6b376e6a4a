/*
 * Bound Android service that fetches distributed offers and updates a distributed offer's status,
 * reporting each operation through its own listener. Both request methods validate the argument
 * and the matching listener. They then register one shared local broadcast receiver for two result
 * actions when nothing is pending, increment a shared pending count, and start
 * DistributedOfferIntentService with an action and an extra key that name the operation. The
 * receiver routes each broadcast by its action to the status-update listener or the offer
 * listener, turns the extras into a success or error callback, and decrements the count. It
 * unregisters once no request of either kind is pending, so results of one kind leave the receiver
 * in place for pending requests of the other kind.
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

import com.ce.sdk.core.services.offers.DistributedOfferIntentService;
import com.ce.sdk.domain.Offers.DistributedOfferRequest;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class DistributedOfferService extends Service {
   private static final String TAG = "DistributedOfferService";
   /**
    * Created in onCreate and returned from onBind, so clients that bind to this service get it.
    */
   private LocalBinder<? extends Service> binder;
   // Pending requests; the receiver is unregistered once none are left.
   private int numberOfActionsRegistered;

   /**
    * Gets only fetch results, plus the empty-result error for a broadcast without extras.
    * getDistributedOffer throws while this is null.
    */
   private DistributedOfferListener distributedOfferListener;
   /**
    * Gets only status-update results. updateDistributedOfferStatus throws while this is null.
    */
   private DistributedOfferUpdateStatusListener distributedOfferUpdateStatusListener;

   public DistributedOfferService() {
      numberOfActionsRegistered = 0;
      distributedOfferListener = null;
      distributedOfferUpdateStatusListener = null;
   }

   /**
    * Can be swapped at any time. A pending result goes to the listener set when its broadcast
    * arrives, and a null listener drops that result.
    */
   public void setDistributedOfferUpdateStatusListener(final DistributedOfferUpdateStatusListener distributedOfferUpdateStatusListener) {
      this.distributedOfferUpdateStatusListener = distributedOfferUpdateStatusListener;
   }

   public void setDistributedOfferListener(final DistributedOfferListener distributedOfferListener) {
      this.distributedOfferListener = distributedOfferListener;
   }

   /**
    * A rejected call throws before any registration or count change, so the receiver and the count
    * stay consistent.
    */
   public void getDistributedOffer(DistributedOfferRequest distributedOffersRequest) throws IncentivioException {
      if (null == distributedOffersRequest) {
         throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "DistributedOfferRequest is null", "DistributedOfferRequest parameter should be provided.");
      }

      if (null == distributedOfferListener) {
         throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "DistributedOfferListener is null", "DistributedOfferListener is not set.");
      }

      // Must run before the increment, because it registers only while the count is still 0.
      registerReceiverIfNeeded();

      numberOfActionsRegistered++;
      Intent distributedOfferIntent = new Intent(this, DistributedOfferIntentService.class);
      distributedOfferIntent.putExtra("distributed_offer_request_object", distributedOffersRequest);

      // The action tells the intent service to fetch. The extra key here differs from the one the
      // status update uses.
      distributedOfferIntent.setAction("com.ce.sdk.core.services.offers.action.get_distributed_offer");
      startService(distributedOfferIntent);
   }

   /**
    * Same registration and counting steps as getDistributedOffer, but this method requires the
    * update-status listener and sends the request under its own extra key and action.
    */
   public void updateDistributedOfferStatus(DistributedOfferStatusUpdateRequest distributedOfferStatusUpdateRequest) throws IncentivioException {
      if (null == distributedOfferStatusUpdateRequest) {
         throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "DistributedOfferRequest is null", "DistributedOfferRequest parameter should be provided.");
      }

      if (null == distributedOfferUpdateStatusListener) {
         throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "DistributedOfferUpdateStatusListener is null", "DistributedOfferUpdateStatusListener is not set.");
      }

      registerReceiverIfNeeded();

      numberOfActionsRegistered++;
      Intent distributedOfferIntent = new Intent(this, DistributedOfferIntentService.class);
      distributedOfferIntent.putExtra("distributed_offer_status_update_request_object", distributedOfferStatusUpdateRequest);

      distributedOfferIntent.setAction("com.ce.sdk.core.services.offers.action.update_distributed_offer");
      startService(distributedOfferIntent);
   }

   /**
    * One registration covers both result actions, so a fetch and an update can be pending
    * together. Example: a fetch at count 0 registers the receiver and raises the count to 1; an
    * update that follows raises it to 2 without registering again.
    */
   private void registerReceiverIfNeeded() {
      if (numberOfActionsRegistered <= 0) {
         IntentFilter filter = new IntentFilter("com.ce.sdk.core.services.offers.distributed_offer_retrieve");
         filter.addAction("com.ce.sdk.core.services.offers.distributed_offer_status_update_retrieve");
         LocalBroadcastManager.getInstance(this).registerReceiver(distributedOfferServiceBroadcastReceiver, filter);
      }
   }

   /**
    * Checks the status-update action first, then the retrieve action. Within each branch, a
    * response under the response key wins; next, is_error set to true with an incentivio_code
    * gives a REST client error; anything else gives RESULT_IS_EMPTY.
    */
   private BroadcastReceiver distributedOfferServiceBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         Bundle intentExtras = intent.getExtras();
         if (intent.getAction().equals("com.ce.sdk.core.services.offers.distributed_offer_status_update_retrieve") && null != intentExtras) {
            if (intentExtras.containsKey("distributed_offer_status_update_response")) {
               OfferStatusUpdateResponse distributedOfferStatusUpdateResponse = (OfferStatusUpdateResponse) intentExtras.get("distributed_offer_status_update_response");
               // A response key that is present but holds null is reported as an "Empty Response"
               // error, not as a success.
               if (null != distributedOfferStatusUpdateResponse) {
                  if (null != distributedOfferUpdateStatusListener) {
                     distributedOfferUpdateStatusListener.onDistributedOfferUpdateStatusSuccess(distributedOfferStatusUpdateResponse);
                  }
               } else {
                  if (null != distributedOfferUpdateStatusListener) {
                     distributedOfferUpdateStatusListener.onDistributedOfferUpdateStatusError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response",
                             "App content response is empty."));
                  }
               }
            } else if (intentExtras.containsKey("is_error")) {
               // An is_error flag that is false, or true without a code, is reported the same way
               // as extras that carry no known key.
               if (intentExtras.getBoolean("is_error")) {
                  if (intentExtras.containsKey("incentivio_code")) {
                     if (null != distributedOfferUpdateStatusListener) {
                        distributedOfferUpdateStatusListener.onDistributedOfferUpdateStatusError(new IncentivioException(
                                IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                intentExtras.getString("incentivio_code"),
                                intentExtras.getString("incentivio_message")));
                     }
                  } else {
                     if (null != distributedOfferUpdateStatusListener) {
                        distributedOfferUpdateStatusListener.onDistributedOfferUpdateStatusError(new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY, "No App Content Response",
                                "App content Response is not available."));
                     }
                  }
               } else {
                  if (null != distributedOfferUpdateStatusListener) {
                     distributedOfferUpdateStatusListener.onDistributedOfferUpdateStatusError(new IncentivioException(
                             IncentivioException.RESULT_IS_EMPTY, "No App Content Response",
                             "App content Response is not available."));
                  }
               }
            } else {
               if (null != distributedOfferUpdateStatusListener) {
                  distributedOfferUpdateStatusListener.onDistributedOfferUpdateStatusError(
                          new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                  "No App Content Response", "App content Response is not available."));
               }
            }

            numberOfActionsRegistered--;
         } else if (intent.getAction().equals("com.ce.sdk.core.services.offers.distributed_offer_retrieve") && null != intentExtras) {
            if (intentExtras.containsKey("distributed_offer_response")) {
               DistributedOfferResponse distributedOfferResponse = (DistributedOfferResponse) intentExtras.get("distributed_offer_response");
               if (null != distributedOfferResponse) {
                  if (null != distributedOfferListener) {
                     distributedOfferListener.onDistributedOfferServiceSuccess(distributedOfferResponse);
                  }
               } else {
                  if (null != distributedOfferListener) {
                     distributedOfferListener.onDistributedOfferServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response",
                             "App content response is empty."));
                  }
               }
            } else if (intentExtras.containsKey("is_error")) {
               if (intentExtras.getBoolean("is_error")) {
                  if (intentExtras.containsKey("incentivio_code")) {
                     // The server's code and message become the exception's two texts.
                     distributedOfferListener.onDistributedOfferServiceError(new IncentivioException(
                             IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                             intentExtras.getString("incentivio_code"),
                             intentExtras.getString("incentivio_message")));
                  } else {
                     if (null != distributedOfferListener) {
                        distributedOfferListener.onDistributedOfferServiceError(new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY, "No App Content Response",
                                "App content Response is not available."));
                     }
                  }
               } else {
                  if (null != distributedOfferListener) {
                     distributedOfferListener.onDistributedOfferServiceError(new IncentivioException(
                             IncentivioException.RESULT_IS_EMPTY, "No App Content Response",
                             "App content Response is not available."));
                  }
               }
            } else {
               if (null != distributedOfferListener) {
                  distributedOfferListener.onDistributedOfferServiceError(
                          new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                  "No App Content Response", "App content Response is not available."));
               }
            }

            numberOfActionsRegistered--;
         } else {
            // Reached when extras are missing for either action. The empty result is reported to
            // distributedOfferListener even when the broadcast answered a status update, and one
            // pending slot is still freed.
            if (null != distributedOfferListener) {
               distributedOfferListener.onDistributedOfferServiceError(
                       new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No App Content Response",
                               "App content Response is not available."));
            }
            numberOfActionsRegistered--;
         }

         // Unregisters only when requests of both kinds have been answered. Example: with a fetch
         // and an update pending (count 2), the first answer leaves 1 and the receiver stays; the
         // second leaves 0 and the receiver is removed.
         if (numberOfActionsRegistered <= 0) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(distributedOfferServiceBroadcastReceiver);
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
      // Unregisters only when results are still pending, since the receiver is otherwise already
      // unregistered.
      if (numberOfActionsRegistered > 0) {
         LocalBroadcastManager.getInstance(this).unregisterReceiver(distributedOfferServiceBroadcastReceiver);
         numberOfActionsRegistered = 0;
      }
      super.onDestroy();
   }
}
