/*
 * Bound service that forwards a recommendation send request to RecommendationSendIntentService
 * under the extra key "request_body". It sets up no broadcast receiver and has no listener, so the
 * caller learns nothing about the result.
 */
package com.ce.sdk.services.recommendations;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ce.sdk.core.services.recommendations.RecommendationSendIntentService;
import com.ce.sdk.domain.recommendations.RecommendationSendRequest;
import com.ce.sdk.util.LocalBinder;

public class RecommendationSendService extends Service{

	private LocalBinder<? extends Service> binder;

	@Override
	public void onCreate() {
		super.onCreate();

		binder = new LocalBinder<Service>(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void sendRecommendations(RecommendationSendRequest recommendationSend) {
		Intent intent = new Intent(getApplicationContext(), RecommendationSendIntentService.class);
		intent.putExtra("request_body", recommendationSend);
		startService(intent);
	}

}
