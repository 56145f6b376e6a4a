package com.ce.android.base.app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.ce.android.base.app.beacon.BeaconDetectorService;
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

public class ServiceConnectionsHolder {

 private static volatile ServiceConnectionsHolder instance;
 private final String TAG = ServiceConnectionsHolder.class.getSimpleName();
 private MessageService messageService = null;
 private PointService pointService;
 private RetrieveGIFImageService retrieveGIFImageService = null;
 private GCMDeviceRegisterService gcmDeviceRegisterService;
 private GCMDeviceUnregisterService gcmDeviceUnregisterService;
 private GetNewOffersService newOfferService;
 private GetSavedOffersService savedOfferService;
 private GetExpiredOffersService expiredOfferService;
 private ServiceConnectionsHolderListener serviceConnectionsHolderListener;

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
 
 public ServiceConnection messageServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   messageService = null;
   Log.d(TAG, "MESSAGE SERVICE DISCONNECTED");
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "MESSAGE SERVICE CONNECTED");
   messageService =
   (MessageService) ((LocalBinder<MessageService>) service)
   .getService();
  }
 };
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
   (PointService) ((LocalBinder<PointService>) service)
   .getService();
  }
 };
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
   (RetrieveGIFImageService) ((LocalBinder<RetrieveGIFImageService>) service)
   .getService();
  }
 };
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
 public ServiceConnection storesServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "STORES SERVICE DISCONNECTED");
   storesService = null;
   storesServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(17);
   }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "STORES SERVICE CONNECTED");
   storesService = (StoresService) ((LocalBinder<?>) service).getService();
   storesServiceConnected = true;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceConnected(17);
   }
  }
 };
 public ServiceConnection distributedMessageServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "DISTRIBUTED MSG SERVICE DISCONNECTED");
   distributedMessageService = null;
   distributedMessageServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(8);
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
      .onServiceConnected(8);
   }
  }
 };
 public ServiceConnection distributedOfferServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "DISTRIBUTED OFFER SERVICE DISCONNECTED");
   distributedOfferService = null;
   distributedOfferServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(10);
   }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "DISTRIBUTED OFFER SERVICE CONNECTED");
   distributedOfferService = (DistributedOfferService) ((LocalBinder<?>) service).getService();
   distributedOfferServiceConnected = true;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceConnected(10);
   }
  }
 };
 private final ServiceConnection distributedOfferRedeemServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "DISTRIBUTED OFFER REDEEM SERVICE DISCONNECTED");
   distributedOfferRedeemService = null;
   distributedOfferRedeemServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(15);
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
      .onServiceConnected(15);
   }
  }
 };
 public ServiceConnection activityBasedContentServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "APP CONTENT SERVICE DISCONNECTED");
   activityBasedContentService = null;
   activityBasedContentServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(9);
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
      .onServiceConnected(9);
   }
  }
 };
 private final ServiceConnection appContentServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "APP CONTENT SERVICE DISCONNECTED");
   appContentService = null;
   appContentServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(7);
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
      .onServiceConnected(7);
   }
  }
 };

 public ServiceConnection copyOrderServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "COPY ORDER SERVICE DISCONNECTED");
   copyOrderService = null;
   copyOrderServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(21);
   }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
   Log.d(TAG, "COPY ORDER SERVICE CONNECTED");
   copyOrderService = (CopyOrderService) ((LocalBinder<?>) service).getService();
   copyOrderServiceConnected = true;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener.onServiceConnected(21);
   }

  }
 };
 public ServiceConnection getSurveyQuestionServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "SURVEY SERVICE DISCONNECTED");
   getSurveyQuestionService = null;
   getSurveyQuestionServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(19);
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
      .onServiceConnected(19);
   }
  }
 };
 public ServiceConnection getBeaconDetectorServiceConnection = new ServiceConnection() {

  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "BEACON SERVICE DISCONNECTED");
   beaconDetectorService = null;
   beaconDetectorServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(22);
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
      .onServiceConnected(22);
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
      .onServiceDisconnected(20);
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
      .onServiceConnected(20);
   }
  }
 };
 public ServiceConnection appCompatibilityServiceConnection = new ServiceConnection() {
  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "APP COMPATIBILITY SERVICE DISCONNECTED");
   appCompatibilityService = null;
   appCompatibilityServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(14);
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
      .onServiceConnected(14);
   }
  }
 };

 public ServiceConnection authenticationServiceConnection = new ServiceConnection() {
  @Override
  public void onServiceDisconnected(ComponentName name) {
   Log.d(TAG, "AUTHENTICATION SERVICE DISCONNECTED");
   authenticationService = null;
   authenticationServiceConnected = false;
   if (serviceConnectionsHolderListener != null) {
    serviceConnectionsHolderListener
      .onServiceDisconnected(16);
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
      .onServiceConnected(16);
   }
  }
 };

 /**
  * get the instance of this class
  * (which is a singleton)
  */
 public static ServiceConnectionsHolder getInstance() {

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

 public ServiceConnection getServiceConnection(int serviceId) {

  switch (serviceId) {
   case 1:
    return messageServiceConnection;
   case 2:
    return pointServiceConnection;
   case 3:
    return retrieveGIFImageServiceConnection;
   case 4:
    return getNewOffersServiceConnection;
   case 5:
    return getSavedOffersServiceConnection;
   case 6:
    return getExpiredOffersServiceConnection;
   case 11:
    return gcmDeviceRegisterServiceConnection;
   case 12:
    return gcmDeviceUnregisterServiceConnection;
   case 19:
    return getSurveyQuestionServiceConnection;
   case 22:
    return getBeaconDetectorServiceConnection;
   default:
    return null;
  }

 }

 /**
  * clears the message service connection and resets the singleton
  */
 public void flushServiceConnections() {
  messageServiceConnection = null;
  instance = null;
 }

 public void setServiceConnectionsHolderListener(
 ServiceConnectionsHolderListener serviceConnectionsHolderListener) {
  this.serviceConnectionsHolderListener = serviceConnectionsHolderListener;
 }

 /**
  * bind service based on service id
  *
  * @param context
  * @param serviceId
  */
 public void bindService(Context context, int serviceId) {

  Intent serviceIntent = null;
  ServiceConnection serviceConnectionListener = null;

  switch (serviceId) {

   case 7:
    serviceIntent = new Intent(context, AppContentService.class);
    serviceConnectionListener = appContentServiceConnection;
    break;

   case 8:
    if (distributedMessageServiceConnected) {
     Log.v(TAG, "Distributed message service already connected.");
     return;
    } else {
     serviceIntent = new Intent(context, DistributedMessageService.class);
     serviceConnectionListener = distributedMessageServiceConnection;
    }
    break;

   case 9:
    if (activityBasedContentServiceConnected) {
     Log.v(TAG, "Activity based content service already connected.");
     return;
    } else {
     serviceIntent = new Intent(context, ActivityBasedContentService.class);
     serviceConnectionListener = activityBasedContentServiceConnection;
    }
    break;

   case 19:
    if (getSurveyQuestionServiceConnected) {
     Log.v(TAG, "survey service already connected.");
     return;
    } else {
     serviceIntent = new Intent(context, GetSurveyQuestionService.class);
     serviceConnectionListener = getSurveyQuestionServiceConnection;
    }
    break;

   case 22:
    if (beaconDetectorServiceConnected) {
     Log.v(TAG, "beacon detector service already connected.");
     return;
    } else {
     serviceIntent = new Intent(context, BeaconDetectorService.class);
     serviceConnectionListener = getBeaconDetectorServiceConnection;
    }
    break;

   case 20:
    if (submitSurveyServiceConnected) {
     Log.v(TAG, "survey service already connected.");
     return;
    } else {
     serviceIntent =
     new Intent(context, SubmitSurveyAnswersService.class);
     serviceConnectionListener = submitSurveyAnswersServiceConnection;
    }
    break;

   case 17:
    if (storesServiceConnected) {
     Log.v(TAG, "Stores service already connected.");
     return;
    } else {
     serviceIntent = new Intent(context, StoresService.class);
     serviceConnectionListener = storesServiceConnection;
    }
    break;

   case 10:
    if (distributedOfferServiceConnected) {
     Log.v(TAG, "Distributed offer service already connected.");
     return;
    } else {
     serviceIntent = new Intent(context, DistributedOfferService.class);
     serviceConnectionListener = distributedOfferServiceConnection;
    }
    break;

   case 15:
    if (distributedOfferRedeemServiceConnected) {
     Log.v(TAG, "Distributed offer redeem service already connected.");
     return;
    } else {
     serviceIntent = new Intent(context, DistributedOfferRedeemService.class);
     serviceConnectionListener = distributedOfferRedeemServiceConnection;
    }
    break;
   case 14:
    if (appCompatibilityServiceConnected) {
     Log.v(TAG, "App Compatibility service already connected.");
     return;
    } else {
     serviceIntent = new Intent(context, AppCompatibilityService.class);
     serviceConnectionListener = appCompatibilityServiceConnection;
    }
    break;
   case 16:
    if (authenticationServiceConnected) {
     Log.v(TAG, "Authentication service already connected.");
     return;
    } else {
     serviceIntent = new Intent(context, AuthenticationService.class);
     serviceConnectionListener = authenticationServiceConnection;
    }
    break;
   case 21:
    if (copyOrderServiceConnected) {
     Log.v(TAG, "copy order service already connected.");
     return;
    } else {
     serviceIntent = new Intent(context, CopyOrderService.class);
     serviceConnectionListener = copyOrderServiceConnection;
    }
    break;
  }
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

  try {
   switch (serviceId) {

    case 7:
     context.unbindService(appContentServiceConnection);
     appContentServiceConnected = false;
     break;

    case 8:
     context.unbindService(distributedMessageServiceConnection);
     distributedMessageServiceConnected = false;
     break;

    case 9:
     context.unbindService(activityBasedContentServiceConnection);
     activityBasedContentServiceConnected = false;
     break;

    case 19:
     context.unbindService(getSurveyQuestionServiceConnection);
     getSurveyQuestionServiceConnected = false;
     break;

    case 22:
     context.unbindService(getBeaconDetectorServiceConnection);
     beaconDetectorServiceConnected = false;
     break;

    case 20:
     context.unbindService(submitSurveyAnswersServiceConnection);
     submitSurveyServiceConnected = false;
     break;

    case 17:
     context.unbindService(storesServiceConnection);
     storesServiceConnected = false;
     break;

    case 10:
     context.unbindService(distributedOfferServiceConnection);
     distributedOfferServiceConnected = false;
     break;

    case 15:
     context.unbindService(distributedOfferRedeemServiceConnection);
     distributedOfferRedeemServiceConnected = false;
     break;

    case 14:
     context.unbindService(appCompatibilityServiceConnection);
     appCompatibilityServiceConnected = false;
     break;
    case 16:
     context.unbindService(authenticationServiceConnection);
     authenticationServiceConnected = false;
     break;
    case 21:
     context.unbindService(copyOrderServiceConnection);
     copyOrderServiceConnected = false;
     break;
    default:
     break;
   }
  } catch (Exception e) {
   Log.v(TAG, "[UnbindService] Exception Occurred:" + e.getMessage());
   e.printStackTrace();
  }
 }

 public StoresService getStoresService() {
  return storesService;
 }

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

 public GetSurveyQuestionService getSurveyQuestionService() {
  return getSurveyQuestionService;
 }

 public boolean isGetSurveyQuestionServiceConnected() {
  return getSurveyQuestionServiceConnected;
 }

 public SubmitSurveyAnswersService getSubmitSurveyAnswersService() {
  return submitSurveyAnswersService;
 }

 public void setSubmitSurveyAnswersService(
 SubmitSurveyAnswersService submitSurveyAnswersService) {
  this.submitSurveyAnswersService = submitSurveyAnswersService;
 }

 public boolean isSubmitSurveyServiceConnected() {
  return submitSurveyServiceConnected;
 }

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

 public interface ServiceConnectionsHolderListener {

  void onServiceConnected(int serviceId);

  void onServiceDisconnected(int serviceId);
 }
}
