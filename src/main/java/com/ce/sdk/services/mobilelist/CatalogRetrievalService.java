/*
 * Acts as a bound Android service that lets a caller request store or global catalog data and
 * receive it through a CatalogRetrievalListener. The caller sets the listener first, which also
 * stamps a new request identifier. getCatalog, getCacheCatalogs and loadCatalog then start an
 * intent service carrying that identifier, and two local broadcast receivers registered in
 * onCreate pass matching replies to the listener. The plain catalog path hands over the array
 * carried in the broadcast, while the cache path reads catalogs from the local database for the
 * last requested store. The fields requestIdentifier, requestedStoreID and isUpdateOnly are shared
 * between the request methods and both receivers, so requests made under one listener all share
 * one identifier.
 */
package com.ce.sdk.services.mobilelist;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.mobilelist.CacheCatalogIntentService;
import com.ce.sdk.core.services.mobilelist.CatalogsIntentService;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class CatalogRetrievalService extends Service {
    /**
     * getCatalog and getCacheCatalogs throw LISTENER_NOT_AVAILABLE while this is null; the success
     * branch of the cache receiver is the only receiver path that checks it before calling.
     */
    private CatalogRetrievalListener catalogRetrievalListener = null;
    /**
     * Stamp sent with each request and compared with the request_identifier of success broadcasts;
     * for example, a listener set at time 1000 and replaced at 2000 means a late reply tagged 1000
     * is ignored.
     */
    private long requestIdentifier;
    /**
     * Store whose cached catalogs the cache receiver reads back from the database; it is passed
     * as-is, so it may be null.
     */
    private String requestedStoreID;
    /**
     * Set by loadCatalog so the next matching cache reply skips the database read; cleared when
     * that reply or any cache error arrives.
     */
    private boolean isUpdateOnly = false;
    /**
     * Handles replies for getCatalog: a response with a matching identifier goes to onSuccess, an
     * is_error bundle goes to onError, and a broadcast with no extras is reported as an empty
     * result.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle responseBundle = intent.getExtras();

            if (responseBundle != null) {
                Log.d("CatalogRetrievalService",
                        "Catalog response broadcast received. "
                                + responseBundle.toString());
                if (responseBundle.containsKey("response")) {
                    if (responseBundle.containsKey("request_identifier")) {
                        // Success replies for other requests, or ones lacking an identifier, are
                        // dropped without any callback.
                        if (responseBundle
                                .getLong("request_identifier") == requestIdentifier) {
                            CatalogResponse[] catalogResponse = null;

                            // The catalogs come straight from the parcelable array stored under
                            // response, so the listener gets exactly what the broadcast carried.
                            catalogResponse = (CatalogResponse[]) responseBundle.getParcelableArray("response");
                            catalogRetrievalListener.onSuccess(catalogResponse);
                        }
                    }
                } else if (responseBundle.containsKey("is_error")) {
                    // Error branches here do not compare request_identifier, so any error
                    // broadcast on this action reaches the current listener; an is_error of false
                    // produces no callback at all.
                    boolean isError = responseBundle.getBoolean("is_error");
                    if (isError) {
                        // The presence of incentivio_code selects a REST client error built from
                        // that code and message; otherwise exception_code and exception are
                        // reported as RESULT_IS_EMPTY.
                        if (responseBundle.containsKey("incentivio_code")) {
                            catalogRetrievalListener.onError(new IncentivioException(
                                    IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                    responseBundle.getString("incentivio_code"),
                                    responseBundle.getString("incentivio_message")));
                        } else {
                            catalogRetrievalListener.onError(new IncentivioException(
                                    IncentivioException.RESULT_IS_EMPTY,
                                    responseBundle.getString("exception_code"),
                                    responseBundle.getString("exception")));
                        }
                    }
                }
            } else {
                // A broadcast with no extras still reaches the listener, as an empty-response
                // error.
                catalogRetrievalListener.onError(new IncentivioException(
                        IncentivioException.RESULT_IS_EMPTY,
                        "Empty Response", "Catalog response is empty."));
            }
        }
    };

    /**
     * Handles replies for getCacheCatalogs and loadCatalog; the response key serves only as a
     * completion signal, and the catalogs themselves are read from the local database.
     */
    BroadcastReceiver cacheCatalogBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle responseBundle = intent.getExtras();

            if (responseBundle != null) {
                Log.d("CatalogRetrievalService",
                        "Cache Catalog response broadcast received. "
                                + responseBundle.toString());
                if (responseBundle.containsKey("response")) {
                    if (responseBundle.containsKey("request_identifier")) {
                        if (responseBundle
                                .getLong("request_identifier") == requestIdentifier) {
                            CatalogResponse[] catalogResponse = null;

                            // When only an update was requested, the
                            // database is not read
                            if (!isUpdateOnly) {
                                // Loads catalogs for the store recorded by the last request rather
                                // than taking them from the broadcast.
                                catalogResponse = getCachedCatalogResponse(requestedStoreID);
                            } else {
                                // For a loadCatalog reply the listener receives null, since that
                                // call only refreshes the cache; clearing the flag makes the next
                                // cache reply read the database again.
                                isUpdateOnly = false; // Reset the flag
                            }
                            if (catalogRetrievalListener != null) {
                                catalogRetrievalListener.onSuccess(catalogResponse);
                            }
                        }
                    }
                } else if (responseBundle.containsKey("is_error")) {
                    boolean isError = responseBundle.getBoolean("is_error");
                    if (isError) {
                        // Cleared on error too, so a failed loadCatalog does not make a later
                        // getCacheCatalogs reply skip its database read.
                        isUpdateOnly = false; // Reset the flag
                        if (responseBundle.containsKey("incentivio_code")) {
                            catalogRetrievalListener.onError(new IncentivioException(
                                    IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                    responseBundle.getString("incentivio_code"),
                                    responseBundle.getString("incentivio_message")));
                        } else {
                            catalogRetrievalListener.onError(new IncentivioException(
                                    IncentivioException.RESULT_IS_EMPTY,
                                    responseBundle.getString("exception_code"),
                                    responseBundle.getString("exception")));
                        }
                    }
                }
            } else {
                catalogRetrievalListener.onError(new IncentivioException(
                        IncentivioException.RESULT_IS_EMPTY,
                        "Empty Response", "Catalog response is empty."));
            }
        }
    };

    // Use this to bind to the service
    private LocalBinder<CatalogRetrievalService> myServiceBinder = null;

    @Override
    public void onCreate() {
        super.onCreate();

        myServiceBinder = new LocalBinder<CatalogRetrievalService>(this);

        // Both receivers use the app-local broadcast manager and stay registered until onDestroy,
        // so this instance hears replies only while it exists.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(
                        broadcastReceiver,
                        new IntentFilter(
                                "com.incentivio.sdk.services.mobilelist.broadcast_catalog"));
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(
                        cacheCatalogBroadcastReceiver,
                        new IntentFilter(
                                "com.incentivio.sdk.services.mobilelist.broadcast_cache_catalog"));
    }

    @Override
    public void onDestroy() {
        // Unregisters both receivers from onCreate, after which incoming replies reach no
        // listener.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cacheCatalogBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Returns the LocalBinder built in onCreate around this instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return myServiceBinder;
    }


    /**
     * This method fetches the catalog details for product and stores.
     */
    public void getCatalog(String storeId) throws IncentivioException {

        // The listener is required first because results come back only through it.
        if (catalogRetrievalListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "catalogRetrievalListener not available",
                    "catalogRetrievalListener is not set");

        }

        Intent incentivioIntent = new Intent(getApplicationContext(),
                CatalogsIntentService.class);
        incentivioIntent.putExtra("request_identifier", requestIdentifier);
        // Without a store ID the store_id extra is left out entirely; the no-argument getCatalog
        // takes this path.
        if (storeId != null)
            incentivioIntent.putExtra("store_id", storeId);
        startService(incentivioIntent);

    }

    /**
     * This method fetches the Cache catalog details for product and stores.
     */
    public void getCacheCatalogs(String storeId) throws IncentivioException {

        if (catalogRetrievalListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "catalogRetrievalListener not available",
                    "catalogRetrievalListener is not set");

        }

        Intent incentivioIntent = new Intent(getApplicationContext(), CacheCatalogIntentService.class);
        incentivioIntent.putExtra("request_identifier", requestIdentifier);
        // Recorded before the request starts, even when null, so the cache receiver later reads
        // catalogs for this same store.
        requestedStoreID = storeId;
        if (storeId != null) {
            incentivioIntent.putExtra("store_id", requestedStoreID);
        }
        // Sends the checksum stored locally for this store, or an empty string when none is
        // stored.
        incentivioIntent.putExtra("checksum", getChecksum(storeId));
        startService(incentivioIntent);
    }

    /**
     * This method fetches the catalog details for product and stores.
     */
    public void getCatalog() throws IncentivioException {
        getCatalog(null);
    }

    /**
     * This method triggers the request to Cache catalogs and notifies when catalogs are loaded into the database.
     */
    public void loadCatalog(String storeId) {
        // Unlike getCacheCatalogs, no listener check is made here, and the update_only extra marks
        // the request as a cache refresh.
        Intent incentivioIntent = new Intent(getApplicationContext(), CacheCatalogIntentService.class);
        incentivioIntent.putExtra("request_identifier", requestIdentifier);

        // Set a boolean flag to make sure the service knows there's
        // nothing to send to the listener's onSuccess method when
        // cache_catalogs call is done
        incentivioIntent.putExtra("update_only", true);
        // Set before the service starts so the flag is already true when the reply broadcast
        // arrives.
        isUpdateOnly = true;

        // A null store ID leaves requestedStoreID at its previous value while the checksum below
        // is looked up for null; after getCacheCatalogs("S1"), loadCatalog(null) keeps "S1"
        // recorded.
        if (storeId != null) {
            requestedStoreID = storeId;
            incentivioIntent.putExtra("store_id", requestedStoreID);
        }
        incentivioIntent.putExtra("checksum", getChecksum(storeId));
        startService(incentivioIntent);
    }

    /**
     * This method sets the listener to get the updated Catalog information.
     */
    public void setCatalogRetrievalListener(
            CatalogRetrievalListener catalogRetrievalListener) {
        // Each call starts a new request generation: replies tagged with an earlier millisecond
        // timestamp no longer match the success checks.
        requestIdentifier = System.currentTimeMillis();
        this.catalogRetrievalListener = catalogRetrievalListener;
    }

    /**
     * Reads one store's cached catalogs through the shared database helper; this is the array the
     * cache receiver passes to onSuccess.
     */
    private CatalogResponse[] getCachedCatalogResponse(String storeId) {
        DatabaseHelper dbHelper = DatabaseHelper.getDbHelper(getApplicationContext());
        return dbHelper.getStoreCatalogs(storeId);
    }

    private String getChecksum(String storeId) {
        DatabaseHelper dbHelper = DatabaseHelper.getDbHelper(getApplicationContext());
        String checksum = dbHelper.getCheckSum(storeId);

        // A null checksum becomes an empty string, so the checksum extra is always a non-null
        // String.
        return (checksum == null) ? "" : checksum;
    }
}
