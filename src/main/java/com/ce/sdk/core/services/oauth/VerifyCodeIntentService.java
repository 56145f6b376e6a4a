/*
 * Verifies a user account by sending the e-mail address and code from the incoming intent as query
 * parameters of a GET request, then reports the outcome through a local broadcast with action
 * BROADCAST_ACTION_VERIFY_CODE. The result extras follow the same pattern as the resend service:
 * is_success true on success, incentivio_message for an IncentivioRestClientException, and
 * is_success false for other runtime exceptions.
 */
package com.ce.sdk.core.services.oauth;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.net.URI;
import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/**
 * An {@link IntentService} subclass that verifies a user account
 * with the code sent to the given e-mail address.
 */
public class VerifyCodeIntentService extends IntentService {

    public static final String KEY_EXTRA_CODE = "KEY_CODE";
    public static final String KEY_EXTRA_EMAIL = "KEY_EMAIL";
    public static final String BROADCAST_ACTION_VERIFY_CODE = "com.ce.sdk.services.oauth.VerifyCodeService";

    public VerifyCodeIntentService() {
        super("VerifyCodeIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String email = intent.getStringExtra(KEY_EXTRA_EMAIL);
        String code = intent.getStringExtra(KEY_EXTRA_CODE);
        Intent responseIntent = new Intent();
        responseIntent.setAction(BROADCAST_ACTION_VERIFY_CODE);
        String url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/verifyUserAccountWithCode?userEmail="+Uri.encode(email)+"&code="+Uri.encode(code);

        try{
            RestTemplate authRestTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpEntity<String> authEntity;
            HttpHeaders headers = new HttpHeaders();
            headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());
            headers.setAccept(Arrays.asList( MediaType.APPLICATION_JSON ));
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            authEntity = new HttpEntity<>(null, headers);
            // Passing a URI rather than the String keeps RestTemplate from treating the URL as a
            // template and encoding it again, which would turn each % into %25.
            authRestTemplate.exchange(URI.create(url), HttpMethod.GET, authEntity, String.class);
            responseIntent.putExtra("is_success",true);
        } catch (IncentivioRestClientException e) {
            // Only the message is set here, so is_success is absent rather than false for
            // server-reported errors.
            responseIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (RuntimeException e) {
            responseIntent.putExtra("is_success", false);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(responseIntent);
    }
}
