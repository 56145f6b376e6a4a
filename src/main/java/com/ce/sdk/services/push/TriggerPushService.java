/*
 * Bound service that passes a push trigger request to TriggerPushNotificationIntentService and
 * reports the outcome to a TriggerPushListener. onCreate builds the binder and registers a local
 * broadcast receiver on the push action, and onDestroy unregisters it. A listener must be set
 * through setTriggerPushListener before trigger is called, or trigger throws. When the reply
 * broadcast arrives, only a non-null SignUpResponse under "response" counts as success. Every
 * other reply with extras leads to onPushTriggerError.
 */
package com.ce.sdk.services.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.push.TriggerPushNotificationIntentService;
import com.ce.sdk.domain.push.TriggerPushRequest;
import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class TriggerPushService extends Service{

	private LocalBinder<? extends Service> binder;
	private TriggerPushListener triggerPushListener = null;

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new LocalBinder<Service>(this);
		// The receiver is registered once, here, and stays registered for the whole life of the
		// service, so replies to every trigger call reach the same receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver((pushTriggerBroadcastReceiver), new IntentFilter("com.incentivio.sdk.send.push"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(pushTriggerBroadcastReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void trigger(TriggerPushRequest triggerPushRequest) throws IncentivioException {
		// Both checks run before anything is started: a null request is rejected first, then a
		// missing listener, and neither starts the intent service.
		if(triggerPushRequest == null){
			throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "TriggerPushRequest is null", "TriggerPushRequest parameter should be provided");
		}
		if(triggerPushListener == null){
			throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "TriggerPushListener is null", "TriggerPushListener is no set");
		}

		// The request travels to the intent service under the extra key signUpRequestObject.
		startService(
				new Intent(this, TriggerPushNotificationIntentService.class)
						.putExtra("signUpRequestObject", triggerPushRequest)
		);

	}


	private BroadcastReceiver pushTriggerBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with no extras reaches none of the branches below, so no callback fires
			// for it.
			Bundle broadcastBundle = intent.getExtras();
			if(broadcastBundle != null ){
				if(broadcastBundle.containsKey("response")){
					try{
						// If "response" holds some other type, the cast throws ClassCastException,
						// which the catch below turns into onPushTriggerError.
						SignUpResponse triggerPushNotificationResponse = (SignUpResponse) broadcastBundle.get("response");
						if(triggerPushNotificationResponse == null){
							triggerPushListener.onPushTriggerError();
							return;
						}
						triggerPushListener.onPushTriggerSuccess();
					}catch(Exception e){
						triggerPushListener.onPushTriggerError();
					}
				}else if(broadcastBundle.containsKey("is_error") && broadcastBundle.getBoolean("is_error")){
					if(broadcastBundle.containsKey("incentivio_code")){
						triggerPushListener.onPushTriggerError();
					}else{
						triggerPushListener.onPushTriggerError();
					}
				}else{
					// A reply that has neither a response nor a set error flag is also reported as
					// an error.
					triggerPushListener.onPushTriggerError();
				}				
			}
		}
	};

	public void setTriggerPushListener(TriggerPushListener triggerPushListener){
		this.triggerPushListener = triggerPushListener;
	}
}
