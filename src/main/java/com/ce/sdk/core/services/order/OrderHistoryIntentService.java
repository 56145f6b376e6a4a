package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.order.OrderHistoryResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class OrderHistoryIntentService extends IntentService{

    public static final String PAGING_DATA_KEY = "paging";
    public static final String IM_HERE_DATA_KEY = "im_here";

    public OrderHistoryIntentService() {
        super("OrderHistoryIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        String restURL = SDKContext.getContextInstance().getBaseUrl() +
                SDKContext.getContextInstance().getBaseApiName();

        // Initial capacity is zero; the map stays empty when no paging is given.
        Map<String, Object> urlVariables = new HashMap<>(0);

        Paging paging = null;
        // Paging is optional; without it the URL below has no count or page.
        if(intent.getExtras() != null && intent.getExtras().containsKey(PAGING_DATA_KEY)) {
            paging = intent.getExtras().getParcelable(PAGING_DATA_KEY);
        }

        // Defaults to false when the key is absent, which selects the plain history action.
        boolean isImhereEligible = false;
        if(intent.getExtras() != null && intent.getExtras().containsKey(IM_HERE_DATA_KEY)) {
            isImhereEligible = intent.getExtras().getBoolean(IM_HERE_DATA_KEY);
        }

        Intent returnIntent;

        if(isImhereEligible){
            returnIntent = new Intent().setAction("com.incentivio.sdk.services.order.history.for.home");
        }
        else {
            returnIntent = new Intent().setAction("com.incentivio.sdk.services.order.history");
        }

        // With paging, for example count 10, current page 2 and im_here true, the URL ends in
        // orders-history?count=10&page=2&imhereeligible=true. The eligibility filter is only added
        // when paging is present.
        if(paging != null) {
            if(isImhereEligible) {
                restURL = restURL + "/orders-history?count={count}&page={page}&imhereeligible=true";
            }
            else {
                restURL = restURL + "/orders-history?count={count}&page={page}";
            }
            // Count and page are converted to strings before RestTemplate expands the
            // placeholders.
            urlVariables.put("count", String.valueOf(paging.getCount()));
            urlVariables.put("page", String.valueOf(paging.getCurrentPage()));
            urlVariables.put("langCode", SDKContext.getContextInstance().getLanguageCode());
        }else{
            // Without paging the URL ends in a literal "?*" and the empty map expands nothing.
            restURL = restURL+"/orders-history?*";
        }

        try{
            // getForEntity expands the {count} and {page} placeholders from the map and decodes
            // the JSON body.
            ResponseEntity<OrderHistoryResponse> call = restTemplate.getForEntity(restURL,OrderHistoryResponse.class,urlVariables);
            returnIntent.putExtra("response",call.getBody());
        }
        catch (IncentivioRestClientException e){
            returnIntent.putExtra("is_error",true);
            returnIntent.putExtra("incentivio_code",e.getIncentivioCode());
            returnIntent.putExtra("incentivio_message",e.getIncentivioMessage());

        }
        catch (Exception e){
            returnIntent.putExtra("is_error",true);
            returnIntent.putExtra("exception",e.getMessage());
            returnIntent.putExtra("exception_code",e.getLocalizedMessage());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(returnIntent);
    }
}
