/*
 * Handles the in-app message inbox calls on the IntentService worker thread: listing unread
 * messages, listing read ones, fetching one message's detail and changing a message's status.
 * onHandleIntent dispatches on plain action strings and pulls the extras each call needs. Each
 * handler fills URL placeholders, including the client id from the SDK context, calls the
 * authenticated RestTemplate and reports through a local broadcast. The two list handlers differ
 * only in their status filter and broadcast action. The status handler broadcasts only for
 * deletions, so mark-as-read gives callers no reply.
 */
package com.ce.sdk.core.services.message;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.message.MessageDetailResponse;
import com.ce.sdk.domain.message.MessageRequest;
import com.ce.sdk.domain.message.MessageResponse;
import com.ce.sdk.domain.message.MessageStatusRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class MessagesIntentService extends IntentService {
    private static final String ACTION_NEW = "com.incentivio.sdk.core.services.message.new";
    private static final String ACTION_BAZ = "com.incentivio.sdk.core.services.message.action.BAZ";

    private static final String EXTRA_PARAM1 = "com.incentivio.sdk.core.services.message.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "com.incentivio.sdk.core.services.message.extra.PARAM2";
    private static final String TAG = MessagesIntentService.class.getSimpleName() ;



    public MessagesIntentService() {
        super("MessagesIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored. action must be non-null because it is compared directly, and
        // an unknown action sends nothing.
        if (intent != null) {

            final String action = intent.getAction();
            // Actions are compared ignoring case, so MESSAGES.NEW also matches.
            if (action.equalsIgnoreCase("messages.new")) {
                final MessageRequest messageRequest = intent.getParcelableExtra("messages");
                handleNewMessages(messageRequest, "messages.new");
            }
            else if (action.equalsIgnoreCase("messages.mark.read") || action.equalsIgnoreCase("messages.mark.delete") ){
                // Here the message.id extra is a Parcelable status request, whereas the details
                // action reads the same key as a String.
                final MessageStatusRequest messageStatusRequest = intent.getParcelableExtra("message.id");
                final String merchId = intent.getStringExtra("message.merchant.id");
                final String userId =intent.getStringExtra("user.id");
                handleStatusUpdate(userId,merchId,messageStatusRequest);
            }
            else if(action.equalsIgnoreCase("messages.details")){
               handleMessageDetails(intent.getStringExtra("message.id"));
            }

            else if(action.equalsIgnoreCase("messages.read")){
                final MessageRequest messageRequest = intent.getParcelableExtra("messages");
                handleReadMessage(messageRequest, "messages.read");
            }
        }
    }

    /**
     * Lists a user's messages in UNDELIVERED or DELIVERED state, newest update first, one page at
     * a time. messageRequest and its page must be non-null. They are read in the log lines before
     * the try block, so a missing extra stops the handler with no broadcast.
     */
    private void handleNewMessages(MessageRequest messageRequest,String broadcastAction){
        Log.d(TAG,"New Msg request :page " + messageRequest.getPage().getCurrentPage());
        Log.d(TAG,"New Msg request :count " + messageRequest.getPage().getCount());
        HttpHeaders requestHeaders = new HttpHeaders();
        MediaType mediaType = new MediaType("application", "json");
        requestHeaders.setContentType(mediaType);
        MessageResponse messagesResponse=null;
        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate= RestTemplateFactory.getAuthRestTemplate();
        // The status parameter appears twice so the query asks for both states. count and page
        // come from the params map; for example, count 20 and page 2 expand to count=20&page=2.
        String url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-connect-api/clients/{clientId}/users/{userId}/inappmessages?count={count}&page={page}&sortby=updatedDate&sortdirection=DESC&status=UNDELIVERED&status=DELIVERED";
        Intent broadcastIntent=new Intent().setAction("com.incentivio.sdk.core.messages.new");

        Map<String,Object> params = new HashMap<String, Object>();
        params.put("clientId", SDKContext.getContextInstance().getClientId());
        params.put("userId", messageRequest.getUserId());
        params.put("count",String.valueOf( messageRequest.getPage().getCount()));
        params.put("page", String.valueOf( messageRequest.getPage().getCurrentPage()));

        try {
            ResponseEntity<MessageResponse> responseEntity = restTemplate.getForEntity(url, MessageResponse.class, params);
            Log.d(TAG, "New Msg response entity : " + responseEntity);
            HttpHeaders headers = responseEntity.getHeaders();
            List<String> cookies = headers.get("Set-Cookie");
            messagesResponse = responseEntity.getBody();
            Log.d(TAG, "MSG response : " + messagesResponse);
            // On success the deserialized MessageResponse goes under the response key.
            broadcastIntent.putExtra("response",messagesResponse);
        }catch (IncentivioRestClientException ire){
            Log.d(TAG, "HttpStatus : " + ire.getHttpStatusCode() + " incentivio code : " + ire.getIncentivioCode());
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", ire.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message",ire.getIncentivioMessage());
        }
        catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            broadcastIntent.putExtra("is_error", true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Sends the status change as a PUT whose body is the MessageStatusRequest. put returns
     * nothing, so a normal return is reported as status 200 built locally rather than read from
     * the server. messageStatusRequest must be non-null, because its status is read in the first
     * log line and again before broadcasting.
     */
    private void handleStatusUpdate(String userId,String merchantId, MessageStatusRequest messageStatusRequest){
        RestTemplate restTemplate = null;
        Log.d(TAG, "Marking as "+ messageStatusRequest.getStatus()+"  : message id=" + merchantId + " merchantId =" + merchantId);
        HttpHeaders requestHeaders = new HttpHeaders();
        MediaType mediaType = new MediaType("application", "json");
        requestHeaders.setContentType(mediaType);

        restTemplate = RestTemplateFactory.getAuthRestTemplate();
        // merchantId and userId are filled from the message.merchant.id and user.id string extras
        // read in onHandleIntent.
        String url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-connect-api/clients/{clientId}/merchants/{merchantId}/users/{userId}/updatemessagestatus";

        HashMap<String, Object> params = new HashMap<>();
        params.put("clientId", SDKContext.getContextInstance().getClientId());
        params.put("userId",userId);
        params.put("merchantId", merchantId);
        Intent broadcastIntent=new Intent().setAction("com.incentivio.sdk.core.messages.status");
        try {
            HttpEntity httpEntity = new HttpEntity<>(requestHeaders);
            // If this call throws, the success payload is never added, so the broadcast holds only
            // the error extras.
            restTemplate.put(url,messageStatusRequest,params);
            MessageStatusUpdateResponse statusUpdateResponse = new MessageStatusUpdateResponse(HttpStatus.OK.value());
            broadcastIntent.putExtra("response",statusUpdateResponse);
        }catch (IncentivioRestClientException ire){
            Log.d(TAG, "HttpStatus : " + ire.getHttpStatusCode() + " incentivio code : " + ire.getIncentivioCode());
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", ire.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message",ire.getIncentivioMessage());
        }
        catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            broadcastIntent.putExtra("is_error", true);
        }
        // Only deletions are reported back to listeners.
        if(messageStatusRequest.getStatus().equalsIgnoreCase("DELETED"))
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Fetches one message by id and broadcasts it as a MessageDetailResponse under response, or
     * the error extras on failure. The broadcast goes out on every path.
     */
    private void handleMessageDetails(String messageId){
        Log.d(TAG,"New Msg Detail request :ID " + messageId);
        HttpHeaders requestHeaders = new HttpHeaders();
        MediaType mediaType = new MediaType("application", "json");
        requestHeaders.setContentType(mediaType);
        MessageDetailResponse messagesResponse=null;
        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate= RestTemplateFactory.getAuthRestTemplate();
        // Unlike the inbox lists, this path has no user segment; the message is addressed only by
        // client id and message id.
        String url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-connect-api/clients/{clientId}/messages/{messageId}";
        Intent broadcastIntent=new Intent().setAction("com.incentivio.sdk.core.messages.details");

        Map<String,Object> params = new HashMap<String, Object>();
        params.put("clientId", SDKContext.getContextInstance().getClientId());
        params.put("messageId", messageId);

        try {
            ResponseEntity<MessageDetailResponse> responseEntity = restTemplate.getForEntity(url, MessageDetailResponse.class, params);
            Log.d(TAG, "New Msg response entity : " + responseEntity);
            HttpHeaders headers = responseEntity.getHeaders();
            List<String> cookies = headers.get("Set-Cookie");
            messagesResponse = responseEntity.getBody();
            Log.d(TAG, "MSG response : " + messagesResponse);
            broadcastIntent.putExtra("response",messagesResponse);
        }catch (IncentivioRestClientException ire){
            Log.d(TAG, "HttpStatus : " + ire.getHttpStatusCode() + " incentivio code : " + ire.getIncentivioCode());
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", ire.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message",ire.getIncentivioMessage());
        }
        catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            broadcastIntent.putExtra("is_error", true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Follows the same flow as handleNewMessages, but the query filters on READ status alone and
     * the result goes to its own read broadcast action, so listeners can tell the two lists apart.
     * The same non-null rule applies to messageRequest and its page.
     */
    private void handleReadMessage(MessageRequest messageRequest,String broadcastAction){
        Log.d(TAG,"read Msg request :page " + messageRequest.getPage().getCurrentPage());
        Log.d(TAG,"read Msg request :count " + messageRequest.getPage().getCount());
        HttpHeaders requestHeaders = new HttpHeaders();
        MediaType mediaType = new MediaType("application", "json");
        requestHeaders.setContentType(mediaType);
        MessageResponse messagesResponse=null;
        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate= RestTemplateFactory.getAuthRestTemplate();
        // A single status value here. For example, page 1 with count 10 returns the first ten read
        // messages, newest update first.
        String url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-connect-api/clients/{clientId}/users/{userId}/inappmessages?count={count}&page={page}&sortby=updatedDate&sortdirection=DESC&status=READ";
        Intent broadcastIntent=new Intent().setAction("com.incentivio.sdk.core.messages.read");
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("clientId", SDKContext.getContextInstance().getClientId());
        params.put("userId", messageRequest.getUserId());
        params.put("count",String.valueOf( messageRequest.getPage().getCount()));
        params.put("page", String.valueOf( messageRequest.getPage().getCurrentPage()));

        try {
            ResponseEntity<MessageResponse> responseEntity = restTemplate.getForEntity(url, MessageResponse.class, params);
            Log.d(TAG, "Read Msg response entity : " + responseEntity);
            HttpHeaders headers = responseEntity.getHeaders();
            List<String> cookies = headers.get("Set-Cookie");
            messagesResponse = responseEntity.getBody();
            Log.d(TAG, "MSG response : " + messagesResponse);
            broadcastIntent.putExtra("response",messagesResponse);
        }catch (IncentivioRestClientException ire){
            Log.d(TAG, "HttpStatus : " + ire.getHttpStatusCode() + " incentivio code : " + ire.getIncentivioCode());
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", ire.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message",ire.getIncentivioMessage());
        }
        catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            broadcastIntent.putExtra("is_error", true);
        }

        // Sent after success and after both error cases, one broadcast per intent.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }




}
