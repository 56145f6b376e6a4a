/*
 * Applies a list of update operations to one order with an HTTP PATCH and reports success or
 * failure through a local broadcast. onHandleIntent takes an OrderUpdateRequest Parcelable and an
 * order id, then turns the request's items into a JSON array of op/path/value objects with
 * itemListToJsonConvert. It sends that array as the raw string body through the authenticated
 * RestTemplate. Success is not judged by the body, which is ignored. It is judged by an
 * incentivio-code response header equal to SUCCESS. Every outcome sets is_error explicitly; the
 * other services in this package set it only on failure.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.OrderUpdateItem;
import com.ce.sdk.domain.order.OrderUpdateRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class OrderUpdateIntentService extends IntentService {
    /**
     * Key for the Parcelable OrderUpdateRequest; only its item list is sent.
     */
    public static final String EXTRA_GET_ORDER_UPDATE_DATA = "get_order_update_request_data";
    public static final String EXTRA_GET_ORDER_UPDATE_ORDER_ID = "order_id";
    private static final String TAG = OrderUpdateIntentService.class.getSimpleName();

    public OrderUpdateIntentService() {
        super(TAG);
    }



    @Override
    protected void onHandleIntent(Intent intent) {

        // If this extra is missing, orderRequest is null. Dereferencing it inside the try throws,
        // and the generic catch turns that into is_error.
        OrderUpdateRequest orderRequest = intent.getParcelableExtra(EXTRA_GET_ORDER_UPDATE_DATA);

        String orderId= intent.getStringExtra(EXTRA_GET_ORDER_UPDATE_ORDER_ID);

        Log.d(TAG, "&&&&&&&&&& Order Update service started");
        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.core.order.broadcast_order_update");

        // The id is joined by plain concatenation rather than a URI template, so a missing id
        // becomes the literal segment null.
        String url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/orders/" + orderId;
        Log.d(TAG, "order update url : " + url);

        try{

            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpHeaders headers =  new HttpHeaders();
            // The body is a preformatted string, so the content type must be declared explicitly
            // for the server to read it as JSON.
            headers.setContentType(MediaType.APPLICATION_JSON);
            // The body is the array's text, one object per item in list order, e.g.
            // [{"op":"replace","path":"/x","value":"y"}].
            HttpEntity<String> entity = new HttpEntity<>(itemListToJsonConvert(orderRequest.getOrderUpdateItems()).toString(), headers);


            ResponseEntity<String> response=  restTemplate.exchange(url, HttpMethod.PATCH,entity,String.class);

            Log.d(TAG, "Order Offers response entity : " + response);
            // If the header is absent, get returns null and the else branch sets is_error. If it
            // is present but empty, get(0) throws and the generic catch sets is_error. Any first
            // value other than SUCCESS also counts as an error.
            if(response.getHeaders().get("incentivio-code") != null && response.getHeaders().get("incentivio-code").get(0).equals("SUCCESS")){
                broadcastIntent.putExtra("is_error", false);


            } else {
                broadcastIntent.putExtra("is_error", true);

            }


        }catch (IncentivioRestClientException ex){
            Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", ex.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message", ex.getIncentivioMessage());

        } catch (Exception e){
            e.printStackTrace();
            broadcastIntent.putExtra("is_error", true);
        }



        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);


    }

   /**
    * Copies the op, path and value of each item into a JSONObject and collects them in an array. A
    * null list throws NullPointerException here, which this method's catch does not handle.
    */
   public JSONArray itemListToJsonConvert(List<OrderUpdateItem> orderUpdateRequests) {


       JSONArray jsonArray = new JSONArray();
       try {
           for (int i = 0; i < orderUpdateRequests.size(); i++) {
               JSONObject jsonObject = new JSONObject();
               jsonObject.put("op", orderUpdateRequests.get(i).getOp());
               jsonObject.put("path", orderUpdateRequests.get(i).getPath());
               jsonObject.put("value", orderUpdateRequests.get(i).getValue());
               jsonArray.put(jsonObject);
           }
       }catch (JSONException e){
           e.printStackTrace();
       }

       return jsonArray;

   }
}
