/*
 * Deletes one saved payment card by its id and broadcasts the result in-process. The id is
 * substituted into the item URL, an authenticated DELETE is sent, and returning normally is
 * reported as success. Failures set the error flag, with the server code and message when the
 * exception carries them.
 */
package com.ce.sdk.core.services.payment;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

public class DeleteCardIntentService extends IntentService {

    /**
     * Despite the name, the value is read as a plain String id, not a parcelable object.
     */
    public static final String EXTRA_GET_DELETE_CARD_REQ_OBJ = "get_delete_card_request_object";
    private static final String TAG = DeleteCardIntentService.class.getSimpleName();

    public DeleteCardIntentService() {
        super("DeleteCardIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Card delete service started");
        String paymentInstrumentId = intent.getStringExtra(EXTRA_GET_DELETE_CARD_REQ_OBJ);
        Intent deleteCardResultIntent = new Intent().setAction("com.ce.sdk.domain.payment.broadcast_card_delete");
        // The {paymentinstrumentid} placeholder is filled from the map passed to delete.
        String deleteCardUrl = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/paymentinstruments/{paymentinstrumentid}";
        Log.d(TAG, "Card delete url : " + deleteCardUrl);
        try {
            RestTemplate authRestTemplate = RestTemplateFactory.getAuthRestTemplate();
            Map urlVariables = new HashMap();
            urlVariables.put("paymentinstrumentid", paymentInstrumentId);
            // delete returns nothing, so success is inferred only from the absence of an
            // exception.
            authRestTemplate.delete(deleteCardUrl, urlVariables);
            deleteCardResultIntent.putExtra("card_delete_response", true);
        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            deleteCardResultIntent.putExtra("is_error", true);
            deleteCardResultIntent.putExtra("incentivio_code", e.getIncentivioCode());
            deleteCardResultIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            deleteCardResultIntent.putExtra("is_error", true);
        }
        LocalBroadcastManager.getInstance(DeleteCardIntentService.this).sendBroadcast(deleteCardResultIntent);
    }
}
