/*
 * Fetches one distributed offer, or posts a status change for one, against the offers REST API on
 * the IntentService worker thread, and reports the outcome to in-app receivers through a
 * LocalBroadcastManager broadcast. onHandleIntent picks the operation from the intent action,
 * unwraps the matching Parcelable request extra and hands it to one of two private methods. Each
 * method builds its URL from SDKContext's base URL and API name plus a path constant, and calls
 * the RestTemplate obtained from RestTemplateFactory. It then puts either the response object or
 * the is_error, incentivio_code and incentivio_message extras on a broadcast intent and sends it.
 * No state is kept between intents.
 */
package com.ce.sdk.core.services.offers;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.DistributedOfferRequest;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class DistributedOfferIntentService extends IntentService {
	private static final String TAG = DistributedOfferIntentService.class.getSimpleName();
	/**
	 * Intent actions a caller sets to choose the operation; onHandleIntent compares them ignoring
	 * case.
	 */
	public static final String ACTION_GET_DISTRIBUTED_OFFER = "com.ce.sdk.core.services.offers.action.get_distributed_offer";
	public static final String ACTION_UPDATE_DISTRIBUTED_OFFER = "com.ce.sdk.core.services.offers.action.update_distributed_offer";
	/**
	 * Extra keys under which callers put the Parcelable request for the get and update actions
	 * respectively.
	 */
	public static final String EXTRA_DISTRIBUTED_OFFER_REQUEST =  "distributed_offer_request_object";
	public static final String EXTRA_DISTRIBUTED_OFFER_STATUS_UPDATE_REQUEST = "distributed_offer_status_update_request_object";
	/**
	 * Broadcast actions and result keys that receivers listen for; a response key is set only on
	 * success, otherwise the is_error extras are present instead.
	 */
	public static final String BROADCAST_ACTION_DISTRIBUTED_OFFER = "com.ce.sdk.core.services.offers.distributed_offer_retrieve";
	public static final String DISTRIBUTED_OFFER_RESPONSE_KEY = "distributed_offer_response";
	public static final String BROADCAST_ACTION_DISTRIBUTED_OFFER_STATUS_UPDATE = "com.ce.sdk.core.services.offers.distributed_offer_status_update_retrieve";
	public static final String DISTRIBUTED_OFFER_STATUS_UPDATE_RESPONSE_KEY = "distributed_offer_status_update_response";
	/**
	 * Path templates appended to base URL plus API name; RestTemplate fills {distributedOfferId}
	 * and {languageCode} from the uriVariables map, so an id of 42 and code en give
	 * /distributedoffers/42?languagecode=en.
	 */
	public static final String DISTRIBUTED_OFFER_URL = "/distributedoffers/{distributedOfferId}?languagecode={languageCode}";
	public static final String DISTRIBUTED_OFFER_UPDATE_STATUS_URL = "/changedistributedofferstatus";
	
	/**
	 * The platform instantiates services through this no-argument constructor, and IntentService
	 * uses the name for its worker thread.
	 */
	public DistributedOfferIntentService(){
		super("DistributedOfferIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "Distributed offer Intent service started.");
		if(intent.getAction().equalsIgnoreCase(ACTION_GET_DISTRIBUTED_OFFER)){
			// getParcelableExtra returns null when the extra is absent, which getDistributedOffer
			// then reports as an empty request.
			DistributedOfferRequest request = (DistributedOfferRequest)intent.getParcelableExtra(EXTRA_DISTRIBUTED_OFFER_REQUEST);
			getDistributedOffer(request);
		}
		else if(intent.getAction().equalsIgnoreCase(ACTION_UPDATE_DISTRIBUTED_OFFER)){
			DistributedOfferStatusUpdateRequest request = (DistributedOfferStatusUpdateRequest)intent.getParcelableExtra(EXTRA_DISTRIBUTED_OFFER_STATUS_UPDATE_REQUEST);
			updateDistributionOfferStatus(request);
		}
	}

	/**
	 * The Method for retrieving the distributed offer from incentivio server using Rest API.
	 * @param request which holds the Distributed Offer Request object
	 */
	private void getDistributedOffer(DistributedOfferRequest request){
		// The broadcast intent is created first so that success, REST failure, other exceptions
		// and a null request each add their own extras before the single sendBroadcast at the end.
		Intent intent = new Intent().setAction(BROADCAST_ACTION_DISTRIBUTED_OFFER);
		if(request!=null){
			RestTemplate template = RestTemplateFactory.getAuthRestTemplate();
			ResponseEntity<DistributedOfferResponse> responseEntity = null;
			// Keys must match the placeholder names in DISTRIBUTED_OFFER_URL exactly, or
			// RestTemplate cannot expand the URL.
			Map<String, Object> uriVariables = new HashMap<String, Object>();
			uriVariables.put("distributedOfferId", request.getDistributedOfferID());
			uriVariables.put("languageCode", request.getLanguageCode());
			try{
				// Building the URL inside the try means a failure reading SDKContext is reported
				// through the generic catch rather than leaving the method.
				String distributedOfferUrl =  SDKContext.getContextInstance().getBaseUrl()+SDKContext.getContextInstance().getBaseApiName()+DISTRIBUTED_OFFER_URL;
				responseEntity = template.getForEntity(distributedOfferUrl, DistributedOfferResponse.class, uriVariables);
				Log.d(TAG, "Distributed Offer response entity : "+responseEntity);
				DistributedOfferResponse response = responseEntity.getBody();
				Log.d(TAG, "Distributed Offer response : "+response);
				intent.putExtra(DISTRIBUTED_OFFER_RESPONSE_KEY, response);
			} catch (IncentivioRestClientException ex) {
				// IncentivioRestClientException carries the server's code and message, which are
				// forwarded unchanged for the receiver to show or branch on.
				Log.d(TAG, "HttpStatus : "+ ex.getHttpStatusCode() +" incentivio code : "+ex.getIncentivioCode());
                intent.putExtra("is_error", true);
                intent.putExtra("incentivio_code", ex.getIncentivioCode());
                intent.putExtra("incentivio_message", ex.getIncentivioMessage());
			} catch (Exception ex) {
				// Any other failure gets the fixed code Exception Occurred. and the exception
				// message, which may be null.
				Log.d(TAG,String.valueOf(ex.getMessage()));
                intent.putExtra("is_error", true);
                intent.putExtra("incentivio_code", "Exception Occurred.");
                intent.putExtra("incentivio_message", ex.getMessage());
			}
		}else{
			// A missing request skips the network call and reports the Empty Request. code.
			intent.putExtra("is_error", true);
            intent.putExtra("incentivio_code", "Empty Request.");
            intent.putExtra("incentivio_message", "App Content Request is Empty");
		}
		// LocalBroadcastManager delivers only to receivers registered inside this app's process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * The Method for updating the distributed offer status from incentivio server using Rest API.
	 * @param request which holds the Distributed Offer Status Update Request object
	 */
	private void updateDistributionOfferStatus(DistributedOfferStatusUpdateRequest request){
		// Same layout as getDistributedOffer, under the status update broadcast action.
		Intent intent = new Intent().setAction(BROADCAST_ACTION_DISTRIBUTED_OFFER_STATUS_UPDATE);
		if(request!=null){
			RestTemplate template = RestTemplateFactory.getAuthRestTemplate();
			ResponseEntity<String> responseEntity = null;
			try{
				String distributedOfferUpdateStatusUrl =  SDKContext.getContextInstance().getBaseUrl()+SDKContext.getContextInstance().getBaseApiName()+DISTRIBUTED_OFFER_UPDATE_STATUS_URL;
				// The request object is sent as the POST body; the reply body is read as a String
				// and used only for logging.
				responseEntity = template.postForEntity(distributedOfferUpdateStatusUrl, request, String.class);
				Log.d(TAG, "Distributed Offer response entity : "+responseEntity);
				// Only the HTTP status code reaches receivers, for example 200 for an accepted
				// update, wrapped in OfferStatusUpdateResponse.
				OfferStatusUpdateResponse response = new OfferStatusUpdateResponse(responseEntity.getStatusCode().value());
				Log.d(TAG, "Distributed Offer response : "+response);
				intent.putExtra(DISTRIBUTED_OFFER_STATUS_UPDATE_RESPONSE_KEY, response);
			} catch (IncentivioRestClientException ex) {
				Log.d(TAG, "HttpStatus : "+ ex.getHttpStatusCode() +" incentivio code : "+ex.getIncentivioCode());
                intent.putExtra("is_error", true);
                intent.putExtra("incentivio_code", ex.getIncentivioCode());
                intent.putExtra("incentivio_message", ex.getIncentivioMessage());
			} catch (Exception ex) {
				Log.d(TAG,String.valueOf(ex.getMessage()));
                intent.putExtra("is_error", true);
                intent.putExtra("incentivio_code", "Exception Occurred.");
                intent.putExtra("incentivio_message", ex.getMessage());
			}
		}else{
			intent.putExtra("is_error", true);
            intent.putExtra("incentivio_code", "Empty Request.");
            intent.putExtra("incentivio_message", "App Content Request is Empty");
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);		
	}
}
