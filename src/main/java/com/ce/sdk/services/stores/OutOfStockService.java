/*
 * Bound service that fetches a store's out-of-stock items through OutOfStockIntentService and
 * reports them to an OutOfStockListener. The broadcast receiver is not registered in onCreate.
 * getOutOfStockItems registers it on each call, after first unregistering it, and onDestroy
 * unregisters it. The receiver parses the reply string as a JSON array into a list of strings
 * wrapped in an OutOfStockResponse. Every failure goes through returnErrorResponse, which picks
 * the exception from the error flags in the bundle.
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

import com.ce.sdk.core.services.stores.OutOfStockIntentService;
import com.ce.sdk.domain.stores.OutOfStockResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Bound service that fetches the out of stock items of a store.<br>
 * @see OutOfStockListener interface
 */

public class OutOfStockService extends Service{

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new LocalBinder<Service>(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private LocalBinder<? extends Service> binder;
	private OutOfStockListener listener;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(outOfStockReceiver);
	}

	/**
	 * Reused across calls; the unregister-then-register step in getOutOfStockItems keeps it
	 * registered at most once.
	 */
	private final BroadcastReceiver outOfStockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle broadcastBundle = intent.getExtras();
			// All four conditions must hold to attempt parsing: extras present, a "response" key,
			// a non-null action, and the out_of_stock action. A failure of any one goes to
			// returnErrorResponse, with the bundle possibly null.
			if(broadcastBundle != null && broadcastBundle.containsKey("response") && intent.getAction() != null && intent.getAction().equals("com.ce.sdk.core.services.stores.out_of_stock")){
				String outOfStockResponse = broadcastBundle.getString("response");
				// A null or empty string is treated as a failed reply rather than as an empty
				// list, so the error flags decide which exception is reported.
				if(outOfStockResponse == null || outOfStockResponse.isEmpty()){
					returnErrorResponse(broadcastBundle);
					return;
				}
				try{
					List<String> outOfStockProducts = new ArrayList<String>();
					// Each array element is converted with toString. For example, the reply
					// ["A12",7,{"x":1}] yields the list "A12", "7" and {"x":1}.
					JSONArray productArray = new JSONArray(outOfStockResponse);
					for(int idx = 0; idx < productArray.length(); idx++){
						outOfStockProducts.add(productArray.get(idx).toString());
					}
					OutOfStockResponse response = new OutOfStockResponse();
					response.setOutOfStockItemList(outOfStockProducts);
					listener.onOutOfStockSuccess(response);
				}catch (JSONException e) {
					// Malformed JSON, such as a bare object instead of an array, is reported
					// through the same error path as a missing response.
					e.printStackTrace();
					returnErrorResponse(broadcastBundle);
				}
			}else{
				returnErrorResponse(broadcastBundle);
			}
		}
	};

	/**
	 * Chooses among three exceptions. If is_error is true and incentivio_code is present, the
	 * result is INCENTIVIO_REST_CLIENT_EXCEPTION with that code and incentivio_message. If
	 * is_error is true without a code, the result is RESULT_IS_EMPTY with "No Out Of Stock
	 * Response". Anything else, including a null bundle, gives RESULT_IS_EMPTY with "Empty
	 * Response".
	 */
	private void returnErrorResponse(Bundle broadcastBundle) {
		if(broadcastBundle != null && broadcastBundle.containsKey("is_error") && broadcastBundle.getBoolean("is_error")){
			if(broadcastBundle.containsKey("incentivio_code")){
				listener.onOutOfStockError(
						new IncentivioException(
								IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,broadcastBundle.getString("incentivio_code"), 
								broadcastBundle.getString("incentivio_message")
								)
						);
			}else{
				listener.onOutOfStockError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No Out Of Stock Response", "Out of stock Response is not available."));
			}
		}else{
			listener.onOutOfStockError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "Out of stock response is empty."));
		}
	}

	/**
	 * This method will set the listener that receives the out of stock result
	 *
	 * @param listener OutOfStockListener
	 */
	public void setOutOfStockListener(OutOfStockListener listener){
		this.listener = listener;
	}

	/**
	 * This method will fetch out of stock items for the given store id 
	 *
	 * @param storeId     - A store ID
	 * @throws IncentivioException on OutOfStockListener not set or store id is null
	 */
	public void getOutOfStockItems(String storeId) throws IncentivioException {
		if(storeId == null){
			throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "Store id is null", "Store id parameter should be provided.");
		}
		if(listener == null){
			throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "OutOfStockListener is null", "OutOfStockListener is not set.");
		}
		// LocalBroadcastManager ignores an unregister for a receiver it does not hold.
		// Unregistering first therefore lets repeated calls leave a single registration, so each
		// reply is handled once.
		LocalBroadcastManager.getInstance(OutOfStockService.this).unregisterReceiver(outOfStockReceiver);
		LocalBroadcastManager.getInstance(OutOfStockService.this).registerReceiver(
				(outOfStockReceiver), 
				new IntentFilter("com.ce.sdk.core.services.stores.out_of_stock"));
		
		/**
		 * Creating an intent to start the IntentService.
		 */
		Intent intent = new Intent(OutOfStockService.this, OutOfStockIntentService.class);
		// The store id is passed under the extra key "stores_id".
		intent.putExtra("stores_id", storeId);
		startService(intent);
	}
}
