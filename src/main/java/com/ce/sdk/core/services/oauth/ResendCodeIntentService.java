/*
 * Asks the server to send the account verification mail again for the address passed in
 * KEY_EXTRA_EMAIL, using a GET with the CLIENTID header. It reports back through a local broadcast
 * with action BROADCAST_ACTION_RESEND_CODE. Success sets is_success to true, and failures set
 * either incentivio_message or is_success false, depending on the exception type.
 */
package com.ce.sdk.core.services.oauth;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/**
 * An {@link IntentService} subclass that asks the server to resend the
 * verification mail for the given e-mail address.
 */
public class ResendCodeIntentService extends IntentService {

    /**
     * Key of the String extra holding the address that is placed into the URL path.
     */
    public static final String KEY_EXTRA_EMAIL = "KEY_EMAIL";
    public static final String BROADCAST_ACTION_RESEND_CODE = "com.ce.sdk.services.oauth.ResendCodeService";
    public ResendCodeIntentService() {
        super("ResendCodeIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String email = intent.getStringExtra(KEY_EXTRA_EMAIL);
        Intent requestAuthIntent = new Intent();
        requestAuthIntent.setAction(BROADCAST_ACTION_RESEND_CODE);
        // A missing extra yields the literal path segment null; because a String URL is passed to
        // exchange, RestTemplate expands it as a URI template and encodes it.
        String url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/useraccounts/"+email +"/resendverificationmail";
        try{
            RestTemplate authRestTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpEntity<String> authEntity;
            HttpHeaders headers = new HttpHeaders();
            headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());
            headers.setAccept(Arrays.asList( MediaType.APPLICATION_JSON ));
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            authEntity = new HttpEntity<>(null, headers);
            // The response body is ignored; reaching the next line without an exception is what
            // counts as success.
            authRestTemplate.exchange(url, HttpMethod.GET, authEntity, String.class);
            requestAuthIntent.putExtra("is_success",true);
        } catch (IncentivioRestClientException e) {
            // This handler sets only the message, so is_success is absent from the broadcast, and
            // a receiver that reads it with a default gets that default.
            requestAuthIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (RuntimeException e) {
            requestAuthIntent.putExtra("is_success", false);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(requestAuthIntent);
    }
}
