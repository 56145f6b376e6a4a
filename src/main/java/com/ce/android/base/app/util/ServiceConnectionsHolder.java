/*
 * Holds one shared set of references to the app's bound Android services. Each ServiceConnection
 * field takes the binder the system hands to onServiceConnected, unwraps it through
 * LocalBinder.getService() and stores the result, then clears it in onServiceDisconnected. Callers
 * bind either through bindService(context, id) or by fetching a connection with
 * getServiceConnection(id) and binding it themselves, and afterwards read the service through the
 * matching getter. For the services that bindService handles, a connected flag lets bindService
 * skip repeat binds, and the registered ServiceConnectionsHolderListener is told the numeric
 * Constants id on each connect and disconnect. Every getter returns null until the system has
 * delivered the connect callback, so callers should wait for the listener or check the flag before
 * using a service.
 */
package com.ce.android.base.app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.ce.android.base.app.beacon.BeaconDetectorService;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.services.appcompatibility.AppCompatibilityService;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.ce.sdk.services.appcontent.AppContentService;
import com.ce.sdk.services.devicemanager.GCMDeviceRegisterService;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterService;
import com.ce.sdk.services.imageutil.RetrieveGIFImageService;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.message.MessageService;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.offers.DistributedOfferRedeemService;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.GetExpiredOffersService;
import com.ce.sdk.services.offers.GetNewOffersService;
import com.ce.sdk.services.offers.GetSavedOffersService;
import com.ce.sdk.services.order.CopyOrderService;
import com.ce.sdk.services.point.PointService;
import com.ce.sdk.services.stores.StoresService;
import com.ce.sdk.services.survey.GetSurveyQuestionService;
import com.ce.sdk.services.survey.SubmitSurveyAnswersService;
import com.ce.sdk.util.LocalBinder;

/**
 * Singleton reached through getInstance, so its connections and service references outlive any one
 * activity. Every connection is a field because Android matches an unbind to a bind by the
 * ServiceConnection object, so the same object has to be passed to both calls.
 */
public class ServiceConnectionsHolder {

 /**
  * Created lazily by getInstance and set back to null by flushServiceConnections. The next
  * getInstance after a flush builds a fresh holder whose references, flags and listener all start
  * empty.
  */
 private static volatile ServiceConnectionsHolder instance;
 private final String TAG = ServiceConnectionsHolder.class.getSimpleName();
 /**
  * The message, point, GIF, offer and GCM services have no connected flag and never notify the
  * listener. For them, a non-null reference is the only sign that a bind has completed.
  */
 private MessageService messageService = null;
 private PointService pointService;
 private RetrieveGIFImageService retrieveGIFImageService = null;
 private GCMDeviceRegisterService gcmDeviceRegisterService;
 private GCMDeviceUnregisterService gcmDeviceUnregisterService;
 private GetNewOffersService newOfferService;
 private GetSavedOffersService savedOfferService;
 private GetExpiredOffersService expiredOfferService;
 /**
  * Single slot: setting a new listener replaces the previous one. It is called only by the
  * connections that also keep a connected flag, and when it is null those callbacks skip
  * notification.
  */
 private ServiceConnectionsHolderListener serviceConnectionsHolderListener;

 /**
  * References for the services that bindService and unbindService handle. Each one is set in its
  * connection's onServiceConnected and cleared only in onServiceDisconnected.
  */
 private StoresService storesService = null;
 private ActivityBasedContentService activityBasedContentService = null;
 private AppContentService appContentService = null;
 private GetSurveyQuestionService getSurveyQuestionService = null;
 private BeaconDetectorService beaconDetectorService = null;
 private SubmitSurveyAnswersService submitSurveyAnswersService = null;
 private DistributedMessageService distributedMessageService = null;
 private DistributedOfferService distributedOfferService = null;
 private DistributedOfferRedeemService distributedOfferRedeemService = null;
 private AppCompatibilityService appCompatibilityService = null;
 private CopyOrderService copyOrderService = null;
 private AuthenticationService authenticationService = null;
 
 /**
  * Each flag turns true only when the system delivers onServiceConnected, not when bindService is
  * called. It turns false in onServiceDisconnected or after a successful unbindService.
  * bindService reads it to decide whether to issue another bind.
  */
 private boolean getSurveyQuestionServiceConnected = false;
 private boolean submitSurveyServiceConnected = false;
 private boolean storesServiceConnected = false;
 private boolean distributedMessageServiceConnected = false;
 private boolean distributedOfferServiceConnected = false;
 private boolean distributedOfferRedeemServiceConnected = false;
 private boolean activityBasedContentServiceConnected = false;
 private boolean appContentServiceConnected = false;
 private boolean appCompatibilityServiceConnected = false;
 private boolean copyOrderServiceConnected = false;
 private boolean beaconDetectorServiceConnected = false;
 private boolean authenticationServiceConnected = false;
 
 /**
  * Public and not final, and flushServiceConnections nulls this field on the current holder. The
  * binder is cast to LocalBinder, so a binder of any other class makes this callback throw
  * ClassCastException.
  */
 public ServiceConnection messageServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   // Android calls this when the hosting process is lost, not after an explicit unbind. Clearing
   // the field makes getMessageService return null until the service reconnects.
   messageService = null;
   Log.d(TAG, "MESSAGE SERVICE DISCONNECTED");
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "MESSAGE SERVICE CONNECTED");
   messageService =
   ((LocalBinder<MessageService>) service)
   .getService();
  }
 };
 /**
  * Same unwrap-and-store pattern as the message connection; getPointService reads the stored
  * reference.
  */
 public ServiceConnection pointServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   pointService = null;
   Log.d(TAG, "POINTS SERVICE DISCONNECTED");
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "POINTS SERVICE CONNECTED");
   pointService =
   ((LocalBinder<PointService>) service)
   .getService();
  }
 };
 /**
  * Stores the GIF retrieval service for getRetrieveGIFImageService. It has no flag and no listener
  * call.
  */
 public ServiceConnection retrieveGIFImageServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   retrieveGIFImageService = null;
   Log.d(TAG, "RETRIEVE GIF IMAGE SERVICE DISCONNECTED");
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "RETRIEVE GIF IMAGE SERVICE CONNECTED");
   retrieveGIFImageService =
   ((LocalBinder<RetrieveGIFImageService>) service)
   .getService();
  }
 };
 /**
  * Private and final, so outside code can reach it only through
  * getServiceConnection(Constants.NEW_OFFERS_SERVICE). The caller binds and unbinds with that
  * returned object.
  */
 private final ServiceConnection getNewOffersServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "NEW OFFERS SERVICE CONNECTED");
   newOfferService = ((LocalBinder<GetNewOffersService>) service).getService();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
   newOfferService = null;
   Log.d(TAG, "NEW OFFERS SERVICE DISCONNECTED");
  }
 };
 /**
  * Reachable only through getServiceConnection(Constants.SAVED_OFFERS_SERVICE). Here the reference
  * is stored before the log line, the reverse of the neighbouring connections, which changes
  * nothing for callers.
  */
 private final ServiceConnection getSavedOffersServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   savedOfferService = ((LocalBinder<GetSavedOffersService>) service).getService();
   Log.d(TAG, "SAVED OFFERS SERVICE CONNECTED");
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
   savedOfferService = null;
   Log.d(TAG, "SAVED OFFERS SERVICE DISCONNECTED");
  }
 };
 /**
  * Reachable only through getServiceConnection(Constants.EXPIRED_OFFERS_SERVICE).
  */
 private final ServiceConnection getExpiredOffersServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "EXPIRED OFFERS SERVICE CONNECTED");
   expiredOfferService = ((LocalBinder<GetExpiredOffersService>) service).getService();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
   expiredOfferService = null;
   Log.d(TAG, "EXPIRED OFFERS SERVICE DISCONNECTED");
  }
 };
 /**
  * Reachable only through getServiceConnection(Constants.GCM_DEVICE_REGISTER_SERVICE). It fills
  * the reference that getGcmDeviceRegisterService returns.
  */
 private final ServiceConnection gcmDeviceRegisterServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "GCM DEVICE REGISTER SERVICE CONNECTED");
   gcmDeviceRegisterService = ((LocalBinder<GCMDeviceRegisterService>) service).getService();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
   gcmDeviceRegisterService = null;
   Log.d(TAG, "GCM DEVICE REGISTER SERVICE DISCONNECTED");
  }
 };
 /**
  * Reachable only through getServiceConnection(Constants.GCM_DEVICE_UNREGISTER_SERVICE).
  */
 private final ServiceConnection gcmDeviceUnregisterServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "GCM DEVICE UNREGISTER SERVICE CONNECTED");
   gcmDeviceUnregisterService = ((LocalBinder<GCMDeviceUnregisterService>) service).getService();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
   gcmDeviceUnregisterService = null;
   Log.d(TAG, "GCM DEVICE UNREGISTER SERVICE DISCONNECTED");
  }
 };
 /**
  * Pattern shared by all flagged connections: store or clear the reference, set the flag, then
  * notify the listener with the Constants id.
  */
 public ServiceConnection storesServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "STORES SERVICE DISCONNECTED");
   // The reference and flag are cleared before the listener runs. That way a listener that checks
   // isStoresServiceConnected, or calls bindService again, sees the disconnected state and the
   // rebind is not skipped.
   storesService = null;
   storesServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(Constants.STORES_SERVICE);
   }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "STORES SERVICE CONNECTED");
   // The binder is cast to the wildcard LocalBinder and the result is cast to StoresService, so a
   // binder for another service class fails here with ClassCastException.
   storesService = (StoresService) ((LocalBinder<?>) service).getService();
   storesServiceConnected = true;
   // Notifying after the field and flag are set means a listener can call getStoresService inside
   // onServiceConnected and get the new object.
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceConnected(Constants.STORES_SERVICE);
   }
  }
 };
 /**
  * Used by bindService and unbindService for DISTRIBUTED_MSG_SERVICE; the listener receives that
  * same id.
  */
 public ServiceConnection distributedMessageServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "DISTRIBUTED MSG SERVICE DISCONNECTED");
   distributedMessageService = null;
   distributedMessageServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(Constants.DISTRIBUTED_MSG_SERVICE);
   }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "DISTRIBUTED MSG SERVICE CONNECTED");
   distributedMessageService =
   (DistributedMessageService) ((LocalBinder<?>) service)
   .getService();
   distributedMessageServiceConnected = true;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceConnected(Constants.DISTRIBUTED_MSG_SERVICE);
   }
  }
 };
 /**
  * Used by bindService and unbindService for DISTRIBUTED_OFFER_SERVICE.
  */
 public ServiceConnection distributedOfferServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "DISTRIBUTED OFFER SERVICE DISCONNECTED");
   distributedOfferService = null;
   distributedOfferServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(Constants.DISTRIBUTED_OFFER_SERVICE);
   }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "DISTRIBUTED OFFER SERVICE CONNECTED");
   distributedOfferService = (DistributedOfferService) ((LocalBinder<?>) service).getService();
   distributedOfferServiceConnected = true;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceConnected(Constants.DISTRIBUTED_OFFER_SERVICE);
   }
  }
 };
 /**
  * Private and final, and not mapped in getServiceConnection, so DISTRIBUTED_OFFER_REDEEM_SERVICE
  * can be bound only through bindService.
  */
 private final ServiceConnection distributedOfferRedeemServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "DISTRIBUTED OFFER REDEEM SERVICE DISCONNECTED");
   distributedOfferRedeemService = null;
   distributedOfferRedeemServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(Constants.DISTRIBUTED_OFFER_REDEEM_SERVICE);
   }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "DISTRIBUTED OFFER REDEEM SERVICE CONNECTED");
   distributedOfferRedeemService =
   (DistributedOfferRedeemService) ((LocalBinder<?>) service).getService();
   distributedOfferRedeemServiceConnected = true;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceConnected(Constants.DISTRIBUTED_OFFER_REDEEM_SERVICE);
   }
  }
 };
 /**
  * Its log text is the same as appContentServiceConnection's. The listener id,
  * ACTIVITY_BASED_CONTENT_SERVICE, is what tells the two apart.
  */
 public ServiceConnection activityBasedContentServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "APP CONTENT SERVICE DISCONNECTED");
   activityBasedContentService = null;
   activityBasedContentServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(Constants.ACTIVITY_BASED_CONTENT_SERVICE);
   }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "APP CONTENT SERVICE CONNECTED");
   activityBasedContentService =
   (ActivityBasedContentService) ((LocalBinder<?>) service).getService();
   activityBasedContentServiceConnected = true;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceConnected(Constants.ACTIVITY_BASED_CONTENT_SERVICE);
   }
  }
 };
 /**
  * Private and final, and reached only through bindService and unbindService with
  * APP_CONTENT_SERVICE.
  */
 private final ServiceConnection appContentServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "APP CONTENT SERVICE DISCONNECTED");
   appContentService = null;
   appContentServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(Constants.APP_CONTENT_SERVICE);
   }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "APP CONTENT SERVICE CONNECTED");
   appContentService =
   (AppContentService) ((LocalBinder<?>) service).getService();
   appContentServiceConnected = true;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceConnected(Constants.APP_CONTENT_SERVICE);
   }
  }
 };

 /**
  * Used for COPY_ORDER_SERVICE; the flag it sets stops bindService from binding again.
  */
 public ServiceConnection copyOrderServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "COPY ORDER SERVICE DISCONNECTED");
   copyOrderService = null;
   copyOrderServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(Constants.COPY_ORDER_SERVICE);
   }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "COPY ORDER SERVICE CONNECTED");
   copyOrderService = (CopyOrderService) ((LocalBinder<?>) service).getService();
   copyOrderServiceConnected = true;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener.onServiceConnected(Constants.COPY_ORDER_SERVICE);
   }

  }
 };
 /**
  * This object is returned both by getServiceConnection(SURVEY_SERVICE) and by bindService for
  * that id, so either route sets the same flag when the connection arrives.
  */
 public ServiceConnection getSurveyQuestionServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "SURVEY SERVICE DISCONNECTED");
   getSurveyQuestionService = null;
   getSurveyQuestionServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(Constants.SURVEY_SERVICE);
   }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "SURVEY SERVICE CONNECTED");
   getSurveyQuestionService =
   (GetSurveyQuestionService) ((LocalBinder<?>) service)
   .getService();
   getSurveyQuestionServiceConnected = true;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceConnected(Constants.SURVEY_SERVICE);
   }
  }
 };
 /**
  * Shared, like the survey connection, by getServiceConnection and bindService for
  * BEACON_DETECTOR_SERVICE.
  */
 public ServiceConnection getBeaconDetectorServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "BEACON SERVICE DISCONNECTED");
   beaconDetectorService = null;
   beaconDetectorServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(Constants.BEACON_DETECTOR_SERVICE);
   }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "BEACON SERVICE CONNECTED");
   beaconDetectorService =
   (BeaconDetectorService) ((LocalBinder<?>) service).getService();
   beaconDetectorServiceConnected = true;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceConnected(Constants.BEACON_DETECTOR_SERVICE);
   }
  }
 };

 public ServiceConnection submitSurveyAnswersServiceConnection =
 new ServiceConnection() {

  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "SURVEY SERVICE DISCONNECTED");
   submitSurveyAnswersService = null;
   submitSurveyServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(Constants.SURVEY_SUBMIT_SERVICE);
   }
  }

  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "SURVEY SERVICE CONNECTED");
   submitSurveyAnswersService =
   (SubmitSurveyAnswersService) ((LocalBinder<?>) service)
   .getService();
   submitSurveyServiceConnected = true;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceConnected(Constants.SURVEY_SUBMIT_SERVICE);
   }
  }
 };
 /**
  * Used for APP_COMPATIBILITY_SERVICE in both bindService and unbindService.
  */
 public ServiceConnection appCompatibilityServiceConnection = new ServiceConnection() {
  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "APP COMPATIBILITY SERVICE DISCONNECTED");
   appCompatibilityService = null;
   appCompatibilityServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(Constants.APP_COMPATIBILITY_SERVICE);
   }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "APP COMPATIBILITY SERVICE CONNECTED");
   appCompatibilityService =
   (AppCompatibilityService) ((LocalBinder<?>) service).getService();
   appCompatibilityServiceConnected = true;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceConnected(Constants.APP_COMPATIBILITY_SERVICE);
   }
  }
 };

 /**
  * Used for AUTHENTICATION_SERVICE; the listener gets that id on connect and on disconnect.
  */
 public ServiceConnection authenticationServiceConnection = new ServiceConnection() {
  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "AUTHENTICATION SERVICE DISCONNECTED");
   authenticationService = null;
   authenticationServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(Constants.AUTHENTICATION_SERVICE);
   }
  }
  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "AUTHENTICATION SERVICE CONNECTED");
   authenticationService =
   (AuthenticationService) ((LocalBinder<?>) service).getService();
   authenticationServiceConnected = true;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceConnected(Constants.AUTHENTICATION_SERVICE);
   }
  }
 };

 /**
  * get the instance of this class
  * (which is a singleton)
  */
 public static ServiceConnectionsHolder getInstance() {

  // The first call creates the holder, and later calls return the same one until
  // flushServiceConnections clears it.
  if (instance == null) {

   instance = new ServiceConnectionsHolder();
  }

  return instance;
 }

 public GCMDeviceUnregisterService getGcmDeviceUnregisterService() {
  return gcmDeviceUnregisterService;
 }

 public GCMDeviceRegisterService getGcmDeviceRegisterService() {
  return gcmDeviceRegisterService;
 }

 public MessageService getMessageService() {
  return messageService;
 }

 public PointService getPointService() {
  return pointService;
 }

 public RetrieveGIFImageService getRetrieveGIFImageService() {
  return retrieveGIFImageService;
 }

 public GetNewOffersService getNewOfferService() {
  return newOfferService;
 }

 public GetSavedOffersService getSavedOfferService() {
  return savedOfferService;
 }

 public GetExpiredOffersService getExpiredOfferService() {
  return expiredOfferService;
 }

 /**
  * Maps ten ids to their connection objects: the eight unflagged services plus SURVEY_SERVICE and
  * BEACON_DETECTOR_SERVICE. bindService and unbindService do not handle the eight unflagged
  * services, so this is how they get bound. Every other id returns null, STORES_SERVICE for
  * example.
  */
 public ServiceConnection getServiceConnection(int serviceId) {

  switch (serviceId) {
   case Constants.MESSAGE_SERVICE:
    return messageServiceConnection;
   case Constants.POINT_SERVICE:
    return pointServiceConnection;
   case Constants.GIF_IMAGE_SERVICE:
    return retrieveGIFImageServiceConnection;
   case Constants.NEW_OFFERS_SERVICE:
    return getNewOffersServiceConnection;
   case Constants.SAVED_OFFERS_SERVICE:
    return getSavedOffersServiceConnection;
   case Constants.EXPIRED_OFFERS_SERVICE:
    return getExpiredOffersServiceConnection;
   case Constants.GCM_DEVICE_REGISTER_SERVICE:
    return gcmDeviceRegisterServiceConnection;
   case Constants.GCM_DEVICE_UNREGISTER_SERVICE:
    return gcmDeviceUnregisterServiceConnection;
   case Constants.SURVEY_SERVICE:
    return getSurveyQuestionServiceConnection;
   case Constants.BEACON_DETECTOR_SERVICE:
    return getBeaconDetectorServiceConnection;
   default:
    return null;
  }

 }

 /**
  * clears the message service connection and resets the singleton
  */
 public void flushServiceConnections() {
  // Only this holder's message connection is nulled; objects that callers already hold keep the
  // old holder alive. The next getInstance builds a new holder with a fresh message connection and
  // no listener, so the listener must be set again.
  messageServiceConnection = null;
  instance = null;
 }

 public void setServiceConnectionsHolderListener(
 ServiceConnectionsHolderListener serviceConnectionsHolderListener) {
  // Pass null to stop notifications; the flagged connections check for null before calling.
  this.serviceConnectionsHolderListener = serviceConnectionsHolderListener;
 }

 /**
  * bind service based on service id
  *
  * @param context
  * @param serviceId
  */
 public void bindService(Context context, int serviceId) {

  // Both locals stay null until a switch case fills them.
  Intent serviceIntent = null;
  ServiceConnection serviceConnectionListener = null;

  // For each handled id, if the connected flag is already true, the method logs and returns
  // without binding. Otherwise it builds an explicit Intent for the service class and picks the
  // matching connection object.
  switch (serviceId) {

   // This case has no connected check, so each call for APP_CONTENT_SERVICE issues another bind
   // with the same connection.
   case Constants.APP_CONTENT_SERVICE:
    serviceIntent = new Intent(context, AppContentService.class);
    serviceConnectionListener = appContentServiceConnection;
    break;

   case Constants.DISTRIBUTED_MSG_SERVICE:
    if (distributedMessageServiceConnected) {
     Log.v(TAG, "Distributed message service already connected.");
     return;
    } else {
     serviceIntent = new Intent(context, DistributedMessageService.class);
     serviceConnectionListener = distributedMessageServiceConnection;
    }
    break;

   case Constants.ACTIVITY_BASED_CONTENT_SERVICE:
    if (activityBasedContentServiceConnected) {
     Log.v(TAG, "Activity based content service already connected.");
     return;
    } else {
     serviceIntent = new Intent(context, ActivityBasedContentService.class);
     serviceConnectionListener = activityBasedContentServiceConnection;
    }
    break;

   case Constants.SURVEY_SERVICE:
    if (getSurveyQuestionServiceConnected) {
     Log.v(TAG, "survey service already connected.");
     return;
    } else {
     serviceIntent = new Intent(context, GetSurveyQuestionService.class);
     serviceConnectionListener = getSurveyQuestionServiceConnection;
    }
    break;

   case Constants.BEACON_DETECTOR_SERVICE:
    if (beaconDetectorServiceConnected) {
     Log.v(TAG, "beacon detector service already connected.");
     return;
    } else {
     serviceIntent = new Intent(context, BeaconDetectorService.class);
     serviceConnectionListener = getBeaconDetectorServiceConnection;
    }
    break;

   case Constants.SURVEY_SUBMIT_SERVICE:
    if (submitSurveyServiceConnected) {
     Log.v(TAG, "survey service already connected.");
     return;
    } else {
     serviceIntent =
     new Intent(context, SubmitSurveyAnswersService.class);
     serviceConnectionListener = submitSurveyAnswersServiceConnection;
    }
    break;

   case Constants.STORES_SERVICE:
    if (storesServiceConnected) {
     Log.v(TAG, "Stores service already connected.");
     return;
    } else {
     serviceIntent = new Intent(context, StoresService.class);
     serviceConnectionListener = storesServiceConnection;
    }
    break;

   case Constants.DISTRIBUTED_OFFER_SERVICE:
    if (distributedOfferServiceConnected) {
     Log.v(TAG, "Distributed offer service already connected.");
     return;
    } else {
     serviceIntent = new Intent(context, DistributedOfferService.class);
     serviceConnectionListener = distributedOfferServiceConnection;
    }
    break;

   case Constants.DISTRIBUTED_OFFER_REDEEM_SERVICE:
    if (distributedOfferRedeemServiceConnected) {
     Log.v(TAG, "Distributed offer redeem service already connected.");
     return;
    } else {
     serviceIntent = new Intent(context, DistributedOfferRedeemService.class);
     serviceConnectionListener = distributedOfferRedeemServiceConnection;
    }
    break;
   case Constants.APP_COMPATIBILITY_SERVICE:
    if (appCompatibilityServiceConnected) {
     Log.v(TAG, "App Compatibility service already connected.");
     return;
    } else {
     serviceIntent = new Intent(context, AppCompatibilityService.class);
     serviceConnectionListener = appCompatibilityServiceConnection;
    }
    break;
   case Constants.AUTHENTICATION_SERVICE:
    if (authenticationServiceConnected) {
     Log.v(TAG, "Authentication service already connected.");
     return;
    } else {
     serviceIntent = new Intent(context, AuthenticationService.class);
     serviceConnectionListener = authenticationServiceConnection;
    }
    break;
   case Constants.COPY_ORDER_SERVICE:
    if (copyOrderServiceConnected) {
     Log.v(TAG, "copy order service already connected.");
     return;
    } else {
     serviceIntent = new Intent(context, CopyOrderService.class);
     serviceConnectionListener = copyOrderServiceConnection;
    }
    break;
  }
  // BIND_AUTO_CREATE starts the service if it is not running. The bind is asynchronous: the
  // connection's onServiceConnected, and so the flag and the listener, run later on the main
  // thread. The boolean result of bindService is not checked.
  context
    .bindService(serviceIntent, serviceConnectionListener, Context.BIND_AUTO_CREATE);
 }

 /**
  * unbind service based on service id
  *
  * @param context
  * @param serviceId
  */
 public void unbindService(Context context, int serviceId) {

  // Context.unbindService throws IllegalArgumentException for a connection that is not registered,
  // for example after a second unbind. Wrapping the whole switch means that exception is only
  // logged, and the flag stays as it was because the assignment after the throwing call is
  // skipped.
  try {
   switch (serviceId) {

    case Constants.APP_CONTENT_SERVICE:
     // Android does not call onServiceDisconnected for an explicit unbind. After this, only the
     // flag reads false; the service reference stays non-null and the listener is not notified.
     context.unbindService(appContentServiceConnection);
     appContentServiceConnected = false;
     break;

    case Constants.DISTRIBUTED_MSG_SERVICE:
     context.unbindService(distributedMessageServiceConnection);
     distributedMessageServiceConnected = false;
     break;

    case Constants.ACTIVITY_BASED_CONTENT_SERVICE:
     context.unbindService(activityBasedContentServiceConnection);
     activityBasedContentServiceConnected = false;
     break;

    case Constants.SURVEY_SERVICE:
     context.unbindService(getSurveyQuestionServiceConnection);
     getSurveyQuestionServiceConnected = false;
     break;

    case Constants.BEACON_DETECTOR_SERVICE:
     context.unbindService(getBeaconDetectorServiceConnection);
     beaconDetectorServiceConnected = false;
     break;

    case Constants.SURVEY_SUBMIT_SERVICE:
     context.unbindService(submitSurveyAnswersServiceConnection);
     submitSurveyServiceConnected = false;
     break;

    case Constants.STORES_SERVICE:
     context.unbindService(storesServiceConnection);
     storesServiceConnected = false;
     break;

    case Constants.DISTRIBUTED_OFFER_SERVICE:
     context.unbindService(distributedOfferServiceConnection);
     distributedOfferServiceConnected = false;
     break;

    case Constants.DISTRIBUTED_OFFER_REDEEM_SERVICE:
     context.unbindService(distributedOfferRedeemServiceConnection);
     distributedOfferRedeemServiceConnected = false;
     break;

    case Constants.APP_COMPATIBILITY_SERVICE:
     context.unbindService(appCompatibilityServiceConnection);
     appCompatibilityServiceConnected = false;
     break;
    case Constants.AUTHENTICATION_SERVICE:
     context.unbindService(authenticationServiceConnection);
     authenticationServiceConnected = false;
     break;
    case Constants.COPY_ORDER_SERVICE:
     context.unbindService(copyOrderServiceConnection);
     copyOrderServiceConnected = false;
     break;
    // The unflagged services from getServiceConnection fall here and are not unbound. Their
    // callers must unbind with the connection object they bound.
    default:
     break;
   }
  } catch (Exception e) {
   Log.v(TAG, "[UnbindService] Exception Occurred:" + e.getMessage());
   e.printStackTrace();
  }
 }

 /**
  * Returns null before the first connect and after a process loss. An unbindService call does not
  * clear it.
  */
 public StoresService getStoresService() {
  return storesService;
 }

 /**
  * True between the connect callback and the next disconnect callback or successful unbind.
  */
 public boolean isStoresServiceConnected() {
  return storesServiceConnected;
 }

 public DistributedMessageService getDistributedMessageService() {
  return distributedMessageService;
 }

 public boolean isDistributedMessageServiceConnected() {
  return distributedMessageServiceConnected;
 }

 public DistributedOfferService getDistributedOfferService() {
  return distributedOfferService;
 }

 public boolean isDistributedOfferServiceConnected() {
  return distributedOfferServiceConnected;
 }

 public DistributedOfferRedeemService getDistributedOfferRedeemService() {
  return distributedOfferRedeemService;
 }

 public boolean isDistributedOfferRedeemServiceConnected() {
  return distributedOfferRedeemServiceConnected;
 }

 public ActivityBasedContentService getActivityBasedContentService() {
  return activityBasedContentService;
 }

 public boolean isActivityBasedContentServiceConnected() {
  return activityBasedContentServiceConnected;
 }

 public AppContentService getAppContentService() {
  return appContentService;
 }

 public boolean isAppContentServiceConnected() {
  return appContentServiceConnected;
 }

 public CopyOrderService getCopyOrderService() {
  return copyOrderService;
 }

 public boolean isCopyOrderServiceConnected() {
  return copyOrderServiceConnected;
 }

 /**
  * Named after the service getter while the field shares its name; this returns the stored
  * GetSurveyQuestionService reference.
  */
 public GetSurveyQuestionService getSurveyQuestionService() {
  return getSurveyQuestionService;
 }

 public boolean isGetSurveyQuestionServiceConnected() {
  return getSurveyQuestionServiceConnected;
 }

 public SubmitSurveyAnswersService getSubmitSurveyAnswersService() {
  return submitSurveyAnswersService;
 }

 /**
  * Stores a reference directly, bypassing the connection. It does not set
  * submitSurveyServiceConnected and does not notify the listener.
  */
 public void setSubmitSurveyAnswersService(
 SubmitSurveyAnswersService submitSurveyAnswersService) {
  this.submitSurveyAnswersService = submitSurveyAnswersService;
 }

 public boolean isSubmitSurveyServiceConnected() {
  return submitSurveyServiceConnected;
 }

 /**
  * Changing this flag decides whether the next bindService for SURVEY_SUBMIT_SERVICE binds or
  * returns early.
  */
 public void setSubmitSurveyServiceConnected(boolean submitSurveyServiceConnected) {
  this.submitSurveyServiceConnected = submitSurveyServiceConnected;
 }

 public boolean isAppCompatibilityServiceConnected() {
  return appCompatibilityServiceConnected;
 }

 public AppCompatibilityService getAppCompatibilityService() {
  return appCompatibilityService;
 }

 public boolean isAuthenticationServiceConnected() {
  return authenticationServiceConnected;
 }

 public AuthenticationService getAuthenticationService() {
  return authenticationService;
 }

 /**
  * The ids passed are the Constants values of the flagged services. Calls come from the
  * ServiceConnection callbacks after the holder's own reference and flag have been updated.
  */
 public interface ServiceConnectionsHolderListener {

  /**
   * The service is already readable through the holder's getter when this runs.
   */
  void onServiceConnected(int serviceId);

  /**
   * Runs on process loss, after the reference has been cleared and the flag reset, not after an
   * explicit unbindService.
   */
  void onServiceDisconnected(int serviceId);
 }
}
