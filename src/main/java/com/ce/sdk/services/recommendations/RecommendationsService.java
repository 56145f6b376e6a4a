/*
 * Bound service that fetches recommendations through RecommendationsIntentService and reports the
 * result to a RecommendationListener. onCreate builds the binder and registers a local broadcast
 * receiver, and onDestroy unregisters it. getRecommendations requires a listener set through
 * setListener, then starts the intent service with the request. The receiver turns the reply into
 * one callback: success when a RecommendationResponse is present, otherwise an
 * IncentivioException.
 */
package com.ce.sdk.services.recommendations;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.recommendations.RecommendationsIntentService;
import com.ce.sdk.domain.recommendations.RecommendationRequest;
import com.ce.sdk.domain.recommendations.RecommendationResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class RecommendationsService extends Service{

	private LocalBinder<? extends Service> binder;
	private RecommendationListener recommendationListener;

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new LocalBinder<Service>(this);
		// The receiver is registered on the application context for the service's whole life. Its
		// action string is the intent service's fully qualified class name, so replies must be
		// broadcast with that exact action.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
				recommendationsBroadcastReceiver, new IntentFilter("com.ce.sdk.core.services.recommendations.RecommendationsIntentService"));
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered before super.onDestroy, on the same application-context
		// manager it was registered with.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(recommendationsBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}


	private BroadcastReceiver recommendationsBroadcastReceiver	= new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle broadcastBundle = intent.getExtras();
			// A broadcast with a null action is ignored and fires no callback. Any other action
			// that reaches the receiver is reported as RESULT_IS_EMPTY.
			if(intent.getAction() != null){
				if(intent.getAction().equals("com.ce.sdk.core.services.recommendations.RecommendationsIntentService")){
					// A missing or null response_body is reported as RESULT_IS_EMPTY in every case
					// except one. That case is is_error true together with incentivio_code, which
					// becomes INCENTIVIO_REST_CLIENT_EXCEPTION carrying the code and
					// incentivio_message.
					if(broadcastBundle != null && broadcastBundle.containsKey("response_body")){
						RecommendationResponse recommendationResponse = (RecommendationResponse)broadcastBundle.get("response_body");
						if(recommendationResponse != null){
							recommendationListener.onRecommendationSuccess(recommendationResponse);
						}else if(broadcastBundle.containsKey("is_error") && broadcastBundle.getBoolean("is_error")){
							if(broadcastBundle.containsKey("incentivio_code")){
								recommendationListener.onRecommendationError(
										new IncentivioException(
												IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION, 
												broadcastBundle.getString("incentivio_code"), 
												broadcastBundle.getString("incentivio_message")
												)
										);
							}else{
								recommendationListener.onRecommendationError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No RecommendationResponse", "RecommendationResponse is not available"));
							}
						}else{
							recommendationListener.onRecommendationError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No RecommendationResponse", "RecommendationResponse is not available"));
						}
					}else{
						recommendationListener.onRecommendationError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No RecommendationResponse", "RecommendationResponse is not available"));
					}
				}else{
					recommendationListener.onRecommendationError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No RecommendationResponse", "RecommendationResponse is not available"));
				}
			}
		}
	};

	public void setListener(RecommendationListener listener){
		this.recommendationListener = listener;
	}

	public void getRecommendations(RecommendationRequest recommendationRequest) throws IncentivioException {
		// Only the listener is checked here, so a request passed to this method still starts the
		// intent service.
		if(recommendationListener == null){
			throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "RecommendationListener not available", "RecommendationListener is not set");
		}
		Intent intent = new Intent(getApplicationContext(), RecommendationsIntentService.class);
		// The request goes to the intent service under "request_body", the same key
		// RecommendationSendService uses.
		intent.putExtra("request_body", recommendationRequest);
		startService(intent);		
	}
}
