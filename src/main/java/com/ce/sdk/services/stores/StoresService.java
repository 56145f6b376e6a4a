/*
 * Bound service that fetches stores through StoresIntentService and sends each reply to the
 * listener of whichever caller asked for it. Listeners are keyed by the caller's source file name,
 * which is read from the current stack trace. getStores sends that name along with the request,
 * and the reply broadcast carries it back so the receiver can find the right listener.
 * numberOfActionsRegistered counts requests still awaiting a reply. The receiver is registered
 * when the count starts at zero and unregistered when replies bring it back to zero.
 */
package com.ce.sdk.services.stores;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.stores.StoresIntentService;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

import java.util.HashMap;

public class StoresService extends Service {

	private static final String TAG = "StoresService";
	/**
	 * Maps the caller's source file name, such as "MainActivity.java", to that caller's listener.
	 * Two classes in the same file share one entry.
	 */
	private HashMap<String, StoresListener> storesListeners;
	/**
	 * Number of getStores calls whose reply broadcast has not yet been received.
	 */
	private int numberOfActionsRegistered = 0;
	private LocalBinder<? extends Service> binder;

	public StoresService() {
		// The map is created in the constructor, so it already exists when the lifecycle methods
		// run.
		storesListeners = new HashMap<String, StoresListener>();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new LocalBinder<Service>(this);
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(storesServiceBroadcastReceiver);
		// The count is reset to zero alongside the unregister, so it matches the receiver being
		// gone.
		numberOfActionsRegistered = 0;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	public void setStoresServiceListener(StoresListener listener){
		// The key comes from the frame that called this method. If that frame cannot be found, the
		// key is null, which HashMap accepts.
		storesListeners.put(getCallerClassName("setStoresServiceListener"), listener);
	}

	public void getStores(StoresRequest storesRequest) throws IncentivioException {
		if(storesRequest == null){
			throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "StoresRequest is null", "StoresRequest parameter should be provided.");
		}
		String callerClassName = getCallerClassName("getStores");
		// The listener must have been set from the same source file that calls getStores, because
		// the lookup uses the same key.
		if(storesListeners.get(callerClassName) == null){
			throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "StoresListener is null", "StoresListener is not set.");
		}

		// The receiver is registered only when nothing is pending. For example, two calls raise
		// the count to 2, the first reply brings it to 1 with the receiver still registered, and
		// the second brings it to 0, which unregisters it.
		if(numberOfActionsRegistered <= 0){
			LocalBroadcastManager.getInstance(this).registerReceiver(
					(storesServiceBroadcastReceiver), 
					new IntentFilter("com.incentivio.sdk.core.stores.stores_near_location"));
		}
		numberOfActionsRegistered++;

		/**
		 * Creating an intent to start the IntentService.
		 */
		Intent intent = new Intent(this, StoresIntentService.class);
		intent.putExtra("stores_request_object", storesRequest);
		// The caller name travels with the request so the reply broadcast can carry it back as
		// stores_request_caller.
		intent.putExtra("stores_request_caller", callerClassName);
		startService(intent);
	}	

	// Returns the source file name of the frame that called the given method.
	private String getCallerClassName(String myFunctionName) { 

		// Frames run from innermost outward, so the entry after the first frame named
		// myFunctionName is the method that called it.
		StackTraceElement[] stElements = Thread.currentThread().getStackTrace();
		for (int i=0; i<stElements.length; i++) {
			StackTraceElement ste = stElements[i];
			if (ste.getMethodName().equals(myFunctionName)) {
				return stElements[i+1].getFileName();
			}
		}
		// Returned when no frame has the given method name.
		return null;
	}


	private BroadcastReceiver storesServiceBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle broadcastBundle = intent.getExtras();
			if(intent.getAction().equals("com.incentivio.sdk.core.stores.stores_near_location")){
				if(broadcastBundle != null){
					StoresResponse storesResponse = (StoresResponse)broadcastBundle.get("stores_response");
					String callerName = broadcastBundle.getString("stores_request_caller", null);

					// A successful response is dropped silently when no listener is stored under
					// the returned caller name.
					if(storesResponse != null){
						if(storesListeners.get(callerName) != null)
							storesListeners.get(callerName).onStoreServiceSuccess(storesResponse);
					}else if(broadcastBundle.containsKey("is_error") && broadcastBundle.getBoolean("is_error")){
						// When is_error is true, incentivio_code selects between a REST client
						// exception carrying the code and message and a RESULT_IS_EMPTY exception.
						if(broadcastBundle.containsKey("incentivio_code")){
							storesListeners.get(callerName).onStoreServiceError(
									new IncentivioException(
											IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION, 
											broadcastBundle.getString("incentivio_code"), 
											broadcastBundle.getString("incentivio_message")
											)
									);
						}else{
							storesListeners.get(callerName).onStoreServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No Stores Response", "Stores Response is not available."));
						}
					}else {
						if(storesListeners.get(callerName) != null)
							storesListeners.get(callerName).onStoreServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "Stores response is empty."));
					}	
				}
				// The count drops once for each broadcast on the stores action, including one with
				// no extras.
				numberOfActionsRegistered--;
			}
			// This check runs for every broadcast, and the receiver unregisters itself from inside
			// onReceive once no requests remain pending.
			if(numberOfActionsRegistered <= 0){
				LocalBroadcastManager.getInstance(context).unregisterReceiver(storesServiceBroadcastReceiver);
			}
		}
	};
}
