package com.ce.sdk.services.externallinks;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.externallinks.ExternalLinksIntentService;
import com.ce.sdk.domain.externallinks.ExternalLinksResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * This class is responsible for fetching the external links for a partner store.
 * It should be used to get the external links of any partner.
 */
public class ExternalLinksService extends Service {

    private LocalBinder<ExternalLinksService> iBinder;
    private ExternalLinksListener listener;

    /**
     * Broadcast receiver for the intent service
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if(intent.getAction() != null && intent.getAction().equals("com.ce.sdk.services.external_links") &&
                    extras != null && extras.containsKey("external_link_response")) {
                ExternalLinksResponse externalLinksResponse = (ExternalLinksResponse) extras.get("external_link_response");
                if(externalLinksResponse != null) {
                    listener.onExternalLinksSuccess(externalLinksResponse);
                } else if (extras.containsKey("is_error") &&
                        extras.getBoolean("is_error")) {
                    if (extras.containsKey("incentivio_code")) {
                        listener.onExternalLinksError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                    } else {
                        listener.onExternalLinksError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                "No external links",
                                "External links are not available"));
                    }
                } else {
                    listener.onExternalLinksError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                            "No external links",
                            "External links are not available"));
                }
            } else {
                listener.onExternalLinksError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                        "No external links",
                        "External links are not available"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        iBinder = new LocalBinder<>(this);

        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(receiver, new IntentFilter("com.ce.sdk.services.external_links"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    /**
     * Allows the SDK client to get the status of call to get external links
     * @param externalLinksListener listener of external links
     */
    public void setExternalLinkListener(ExternalLinksListener externalLinksListener) {
        this.listener = externalLinksListener;
    }

    /**
     * This method should be used to get the external links of a partner store.
     * @param clientId the client id requesting the external links
     * @param locationId the partner store location whose external links are requested
     */
    public void getExternalLinks(String clientId, String locationId) throws IncentivioException {
        if(listener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE,
                    "ExternalLinksListener is null",
                    "ExternalLinksListener is not set");
        }
        Intent intent = new Intent(getApplicationContext(), ExternalLinksIntentService.class);
        intent.putExtra("clientId", clientId);
        intent.putExtra("store_id", locationId);
        startService(intent);
    }
}
