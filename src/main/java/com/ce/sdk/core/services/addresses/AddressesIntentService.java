/*
 * Performs delivery-address operations for the client on the IntentService worker thread. The
 * REQUEST_TAG extra picks one of four branches: list, add, edit or delete. Each branch calls the
 * REST API through the authenticated RestTemplate and replies with a LocalBroadcastManager
 * broadcast whose action equals that same tag constant. Every branch builds its own broadcast
 * intent, sends a JSON Accept header plus a CLIENTID header from SDKContext, and fills either a
 * result extra or the shared error extras is_error, incentivio_code and incentivio_message. A
 * missing or unknown tag produces no broadcast at all.
 */
package com.ce.sdk.core.services.addresses;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.addresses.AddEditAddressRequest;
import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * IntentService queues intents and hands them to onHandleIntent one at a time on a background
 * thread, so the blocking HTTP calls below stay off the main thread.
 */
public class AddressesIntentService extends IntentService {

    private static final String TAG = AddressesIntentService.class.getSimpleName();
    /**
     * Each action constant is both the REQUEST_TAG value the caller sends and the action of the
     * reply broadcast, so a receiver filters on the same string it used to start the request.
     */
    public static final String BROADCAST_ACTION_GET_ADDRESSES = "com.ce.sdk.core.services.addresses.AddressesIntentService.get_address_list";
    public static final String BROADCAST_ACTION_ADD_ADDRESS = "com.ce.sdk.core.services.addresses.AddressesIntentService.new_address";
    public static final String BROADCAST_ACTION_EDIT_ADDRESS = "com.ce.sdk.core.services.addresses.AddressesIntentService.edit_address";
    public static final String BROADCAST_ACTION_DELETE_ADDRESS = "com.ce.sdk.core.services.addresses.AddressesIntentService.delete_address";

    /**
     * Result extras: the list branch stores the deserialized AddressListResponse, while add, edit
     * and delete store only the boolean true on success.
     */
    public static final String ADDRESS_RESPONSE_KEY = "address_list_response";
    public static final String ADDRESS_RESPONSE_KEY_ADD = "address_response_add";
    public static final String ADDRESS_RESPONSE_KEY_EDIT = "address_response_edit";
    public static final String ADDRESS_RESPONSE_KEY_DELETE = "address_response_delete";

    /**
     * Key of the string extra that selects the operation; onHandleIntent matches it
     * case-insensitively.
     */
    public static final String REQUEST_TAG = "request_tag";
    /**
     * EXTRA_ADDRESS_REQUEST carries a Parcelable AddEditAddressRequest for add and edit;
     * EXTRA_ADDRESS_ID carries the string id for delete.
     */
    public static final String EXTRA_ADDRESS_REQUEST = "address_request";
    public static final String EXTRA_ADDRESS_ID = "address_id";

    public AddressesIntentService() {
        super("AddressesIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.v(TAG, "Address Intent Service Started");

        // Shared locals that are assigned anew inside whichever single branch runs for this
        // intent.
        RestTemplate restTemplate;
        String baseUrl;
        HttpEntity<?> entity;
        String extraRequestIdentifier = "";

        if (intent != null) {
            extraRequestIdentifier = intent.getStringExtra(REQUEST_TAG);
        }
        // getStringExtra returns null when the tag is absent, and a null intent leaves the tag
        // empty; normalizing to the empty string keeps equalsIgnoreCase from throwing and lets no
        // branch match, so such intents are dropped silently. Because a matched branch needs a
        // non-empty tag, the intent is known to be non-null inside every branch.
        if (extraRequestIdentifier == null) {
            extraRequestIdentifier = "";
        }

        // For Get Address Request
        if(extraRequestIdentifier.equalsIgnoreCase(BROADCAST_ACTION_GET_ADDRESSES)){

            final Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_GET_ADDRESSES);

            restTemplate = RestTemplateFactory.getAuthRestTemplate();

            // RestTemplate fills the {clientid} placeholder from urlParams; with base URL B and
            // client id abc the request goes to
            // B/incentivio-mobile-api/deliveryaddresses?clientId=abc.
            baseUrl = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/deliveryaddresses?clientId={clientid}";

            Map<String, String> urlParams = new HashMap();
            urlParams.put("clientid", SDKContext.getContextInstance().getClientId());

            try{

                HttpHeaders headers = new HttpHeaders();
                headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                // The client id is sent twice, as this header and as the clientId query parameter.
                headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());

                entity = new HttpEntity<>(null, headers);

                // exchange blocks until the server answers and deserializes the JSON body into
                // AddressListResponse; a failure throws and skips the putExtra below.
                ResponseEntity<AddressListResponse> response = restTemplate.exchange(baseUrl, HttpMethod.GET, entity, AddressListResponse.class, urlParams);

                Log.d(TAG, "Address response entity : " + response);

                AddressListResponse addressListResponse = response.getBody();

                Log.d(TAG, "Address response : " + addressListResponse);

                // Receivers read the list under ADDRESS_RESPONSE_KEY; getBody returns null if the
                // server sent no body.
                broadcastIntent.putExtra(ADDRESS_RESPONSE_KEY, addressListResponse);

            } catch (IncentivioRestClientException e){
                // The client exception is handled first so the server's own code and message reach
                // the receiver. Any other failure falls to the generic handler, which sends the
                // fixed code "Exception Occurred." and the exception message, which may be null.
                Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            } catch (Exception ex){
                Log.d(TAG, String.valueOf(ex.getMessage()));
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", ex.getMessage());
            }

            // Sent after both success and failure, so the receiver should check is_error before
            // reading ADDRESS_RESPONSE_KEY.
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }
        // For New Address Requests
        else if(extraRequestIdentifier.equalsIgnoreCase(BROADCAST_ACTION_ADD_ADDRESS)){
            final Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_ADD_ADDRESS);

            // Add and edit read the same AddEditAddressRequest extra; a missing one skips the
            // network call and reports the "Empty Request." code instead.
            AddEditAddressRequest request = intent.getParcelableExtra(EXTRA_ADDRESS_REQUEST);

            if(request!=null){

                restTemplate = RestTemplateFactory.getAuthRestTemplate();

                // Add sends a PUT to the single-address save endpoint with the request as the
                // body, serialized by the template's message converters.
                baseUrl = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/save/singledeliveryaddress";

                try{

                    HttpHeaders headers = new HttpHeaders();
                    headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                    headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());

                    entity = new HttpEntity<>(request, headers);

                    // The reply is read as a plain String; only the absence of an exception counts
                    // as success.
                    ResponseEntity<String> response = restTemplate.exchange(baseUrl, HttpMethod.PUT, entity, String.class);

                    Log.d(TAG, "Add Address response entity : " + response);

                    response.getBody();

                    // Reached only when exchange returned without throwing.
                    broadcastIntent.putExtra(ADDRESS_RESPONSE_KEY_ADD, true);

                } catch (IncentivioRestClientException e){
                    Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
                    broadcastIntent.putExtra("is_error", true);
                    broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
                    broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
                } catch (Exception ex){
                    Log.d(TAG, String.valueOf(ex.getMessage()));
                    broadcastIntent.putExtra("is_error", true);
                    broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                    broadcastIntent.putExtra("incentivio_message", ex.getMessage());
                }
            } else {
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Empty Request.");
                broadcastIntent.putExtra("incentivio_message", "Add Address Request is Empty");
            }

            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }
        // For Edit Address Request
        else if(extraRequestIdentifier.equalsIgnoreCase(BROADCAST_ACTION_EDIT_ADDRESS)){
            final Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_EDIT_ADDRESS);

            AddEditAddressRequest request = intent.getParcelableExtra(EXTRA_ADDRESS_REQUEST);

            if(request!=null){

                restTemplate = RestTemplateFactory.getAuthRestTemplate();

                // Edit uses the same request type and PUT method as add but targets the
                // multiple-address save endpoint.
                baseUrl = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/save/multipledeliveryaddresses";

                try{

                    HttpHeaders headers = new HttpHeaders();
                    headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                    headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());

                    entity = new HttpEntity<>(request, headers);

                    ResponseEntity<String> response = restTemplate.exchange(baseUrl, HttpMethod.PUT, entity, String.class);

                    Log.d(TAG, "Add Address response entity : " + response);

                    response.getBody();

                    // Edit success goes under ADDRESS_RESPONSE_KEY_EDIT rather than the add key.
                    broadcastIntent.putExtra(ADDRESS_RESPONSE_KEY_EDIT, true);

                } catch (IncentivioRestClientException e){
                    Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
                    broadcastIntent.putExtra("is_error", true);
                    broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
                    broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
                } catch (Exception ex){
                    Log.d(TAG, String.valueOf(ex.getMessage()));
                    broadcastIntent.putExtra("is_error", true);
                    broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                    broadcastIntent.putExtra("incentivio_message", ex.getMessage());
                }
            } else {
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Empty Request.");
                broadcastIntent.putExtra("incentivio_message", "Add Address Request is Empty");
            }

            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }
        // For Delete Address Request
        else if(extraRequestIdentifier.equalsIgnoreCase(BROADCAST_ACTION_DELETE_ADDRESS)){
            final Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_DELETE_ADDRESS);

            // Delete needs only the id string; a missing id takes the error path without making a
            // request.
            String addressId = intent.getStringExtra(EXTRA_ADDRESS_ID);

            if(addressId!=null){

                restTemplate = RestTemplateFactory.getAuthRestTemplate();

                // The {deliveryaddressid} path variable is expanded and URL-encoded from
                // urlParams, so id 42 yields B/incentivio-mobile-api/deliveryaddresses/42. Unlike
                // the list call, no clientId query parameter is added.
                baseUrl = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/deliveryaddresses/{deliveryaddressid}";
                Map<String, String> urlParams = new HashMap();
                urlParams.put("deliveryaddressid", addressId);

                try{

                    HttpHeaders headers = new HttpHeaders();
                    headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                    headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());

                    entity = new HttpEntity<>(null, headers);

                    // DELETE with a header-only entity; the reply body is read as a String.
                    ResponseEntity<String> response = restTemplate.exchange(baseUrl, HttpMethod.DELETE, entity, String.class, urlParams);

                    Log.d(TAG, "Add Address response entity : " + response);

                    response.getBody();

                    // Reached only when exchange returned without throwing.
                    broadcastIntent.putExtra(ADDRESS_RESPONSE_KEY_DELETE, true);

                } catch (IncentivioRestClientException e){
                    Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
                    broadcastIntent.putExtra("is_error", true);
                    broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
                    broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
                } catch (Exception ex){
                    Log.d(TAG, String.valueOf(ex.getMessage()));
                    broadcastIntent.putExtra("is_error", true);
                    broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                    broadcastIntent.putExtra("incentivio_message", ex.getMessage());
                }
            } else {
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Empty Request.");
                broadcastIntent.putExtra("incentivio_message", "Add Address Request is Empty");
            }

            // Delete replies arrive on their own action, with success under
            // ADDRESS_RESPONSE_KEY_DELETE.
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }

    }
}
