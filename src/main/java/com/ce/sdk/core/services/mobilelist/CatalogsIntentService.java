/*
 * Fetches catalogs for one store, or for all stores when none is given, and hands the result or
 * error to listeners through a local broadcast. onHandleIntent fills the catalogs URL template
 * from SDKContext and the intent extras, makes a blocking GET and then always sends the broadcast.
 */
package com.ce.sdk.core.services.mobilelist;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.util.CommonUtils;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class CatalogsIntentService extends IntentService {

    public static final String REQUEST_IDENTIFIER_KEY = "request_identifier";

    public static final String STORE_ID_DATA_KEY = "store_id";

    public CatalogsIntentService() {
        super("CatalogsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
        // A missing identifier defaults to 0.
        long requestIdentifier = intent.getLongExtra(REQUEST_IDENTIFIER_KEY, 0);
        String storeId = intent.getStringExtra(STORE_ID_DATA_KEY);

        Log.d("CatalogsIntentService", "Request received to get catalog with REQUEST_IDENTIFIER : [" + requestIdentifier + "]");

        String getMobileListDataUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName();
        getMobileListDataUrl += "/catalogs"
                                + "?langCode={lang_code}"
                                + "&localDate={local_date}"
                                + "&clientId={client_id}"
                                + "&storeIds={store_id}";

        Map<String, String> requestDataMap = new HashMap<>();
        requestDataMap.put("lang_code", SDKContext.getContextInstance().getLanguageCode());
        requestDataMap.put("local_date", CommonUtils.generateLocalDate());
        requestDataMap.put("client_id", SDKContext.getContextInstance().getClientId());
        // A missing store id is replaced by "*", which is sent as the storeIds query value.
        if(storeId == null) {
            storeId = "*";
        }
        requestDataMap.put("store_id", storeId);

        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.services.mobilelist.broadcast_catalog");
        try {
            // RestTemplate fills the braced placeholders from requestDataMap by key, and the body
            // is read as a CatalogResponse array.
            ResponseEntity<CatalogResponse[]> getMobileListResponse = restTemplate.getForEntity(getMobileListDataUrl, CatalogResponse[].class, requestDataMap);
            Log.d("GroupIntentService", getMobileListResponse.toString());
            broadcastIntent.putExtra("response", getMobileListResponse.getBody());
            // The identifier is added only on success, so an error broadcast has no
            // request_identifier extra and a receiver reading it gets its default.
            broadcastIntent.putExtra(REQUEST_IDENTIFIER_KEY, requestIdentifier);
        }
        catch (IncentivioRestClientException sdkException) {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code",sdkException.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message", sdkException.getIncentivioMessage());
        }
        catch (Exception ex) {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("exception", ex.getMessage());
            broadcastIntent.putExtra("exception_code", ex.getLocalizedMessage());
        }
        // Sent on success and failure alike; receivers tell them apart by the is_error extra.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        Log.d("CatalogsIntentService", "Catalog response broadcast sent");
    }
}
