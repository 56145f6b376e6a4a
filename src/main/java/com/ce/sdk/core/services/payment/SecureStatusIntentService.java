/*
 * Posts a SecureStatusRequest to a URL supplied by the caller and broadcasts the parsed
 * SecureStatusResponse under an action named "SecureStatusBroadcastAction". Unlike the other
 * payment services, it builds no URL from the SDK context and always uses the authenticated
 * template. It marks the request as not cacheable. Reading the extras happens inside the try, so
 * any failure in setup or the call still ends in a broadcast. A server error forwards its code and
 * message, and any other error sets only the flag.
 */
package com.ce.sdk.core.services.payment;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.domain.payment.SecureStatusRequest;
import com.ce.sdk.domain.payment.SecureStatusResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class SecureStatusIntentService extends IntentService {
    public final static String TAG = SecureStatusIntentService.class.getName();
    public final static String EXTRA_SECURE_REQ_OBJ = "get_secure_request_object";
    /**
     * Holds the full absolute URL used as is; no base URL is prefixed.
     */
    public final static String EXTRA_SECURE_REQ_URL = "get_secure_request_url";


    public SecureStatusIntentService() {
        super("SecureStatusIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // The action is a bare string, not a package-qualified name like the other services use,
        // so receivers must register for exactly this text.
        Intent secureStatusResultIntent = new Intent().setAction("SecureStatusBroadcastAction");
        RestTemplate authRestTemplate;
        try {
            SecureStatusRequest secureStatusRequest = intent.getParcelableExtra(EXTRA_SECURE_REQ_OBJ);
            String secureStatusUrl = intent.getStringExtra(EXTRA_SECURE_REQ_URL);
            authRestTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
            // Asks that neither the request nor its response be stored by caches along the way.
            httpHeaders.setCacheControl("private, no-store, max-age=0");
            Log.d(TAG, "url : " + secureStatusUrl);
            HttpEntity<SecureStatusRequest> httpEntity = new HttpEntity<>(secureStatusRequest, httpHeaders);
            // No URI variables are passed, so any braces in the supplied URL would be treated as
            // unfilled placeholders.
            ResponseEntity<SecureStatusResponse> responseEntity = authRestTemplate.exchange(secureStatusUrl, HttpMethod.POST,httpEntity,SecureStatusResponse.class);
            // A response without a body yields null, which is put under the result key.
            SecureStatusResponse response = responseEntity.getBody();
            secureStatusResultIntent.putExtra("request_secure_status_response",response);
        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            secureStatusResultIntent.putExtra("is_error", true);
            secureStatusResultIntent.putExtra("incentivio_code", e.getIncentivioCode());
            secureStatusResultIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            secureStatusResultIntent.putExtra("is_error", true);
        }
        LocalBroadcastManager.getInstance(SecureStatusIntentService.this).sendBroadcast(secureStatusResultIntent);
    }
}
