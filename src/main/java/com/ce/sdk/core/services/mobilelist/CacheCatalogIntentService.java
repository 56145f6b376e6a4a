/*
 * Downloads compressed cached catalogs for one store and reports the outcome through a local
 * broadcast. When the server's checksum differs from the caller's, it also rewrites that store's
 * entries in the local ORMLite cache. onHandleIntent builds the request from SDKContext and intent
 * extras, then serializes each catalog to JSON, using getCatalogJsonSpiteArray to split oversized
 * JSON into several rows. It evicts one cached store when the limit is reached and replaces this
 * store's record and catalog rows. Database work sits between getDbHelper and
 * releaseDatabaseHelper, and the broadcast goes out whether the fetch or the caching succeeds or
 * fails.
 */
package com.ce.sdk.core.services.mobilelist;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.domain.mobilelist.CacheCatalogs;
import com.ce.sdk.domain.mobilelist.CacheStoreCatalogs;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.util.CommonUtils;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class CacheCatalogIntentService extends IntentService {

    /**
     * Extra holding a caller-chosen long that is copied into the result broadcast so the caller
     * can match it to its request; it defaults to 0 when absent.
     */
    public static final String REQUEST_IDENTIFIER_KEY = "request_identifier";

    /**
     * Extra holding the checksum the caller already has; it is sent to the server and compared
     * with the response header to decide whether the cache is rewritten.
     */
    public static final String CHECKSUM_KEY = "checksum";

    public static final String UPDATE_ONLY_FLAG = "update_only";

    /**
     * Extra naming the store whose catalogs are fetched; it also keys the store record and its
     * catalog rows in the database.
     */
    public static final String STORE_ID_DATA_KEY = "store_id";

    /**
     * Store-record count at which one store and its catalog rows are removed before this store's
     * record is written.
     */
    public static final int CACHE_LIMIT = 5;

    /**
     * Maximum length in characters of one stored catalog JSON row; longer JSON is split into
     * several rows of at most this length.
     */
    public static final int CHARACTER_LIMIT = 2000000;

    public CacheCatalogIntentService() {
        super("CatalogsIntentService");
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so the blocking network and
     * database calls here stay off the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
        long requestIdentifier = intent.getLongExtra(REQUEST_IDENTIFIER_KEY, 0);
        String storeId = intent.getStringExtra(STORE_ID_DATA_KEY);
        String checksum = intent.getStringExtra(CHECKSUM_KEY);

        String getMobileListDataUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName();
        // The braced names are URI template variables that RestTemplate fills from requestDataMap
        // by key when getForEntity runs, so each key below must match a placeholder exactly.
        getMobileListDataUrl += "/cachedcatalogs/compressed"
                + "?langCode={lang_code}"
                + "&localDate={local_date}"
                + "&clientId={client_id}"
                + "&storeId={store_id}"
                + "&includeChildElements={includeChildElements}"
                + "&checksum={checksum}";

        Map<String, String> requestDataMap = new HashMap<>();
        requestDataMap.put("lang_code", SDKContext.getContextInstance().getLanguageCode());
        requestDataMap.put("local_date", CommonUtils.generateLocalDate());
        requestDataMap.put("client_id", SDKContext.getContextInstance().getClientId());
        requestDataMap.put("store_id", storeId);
        requestDataMap.put("includeChildElements", "true");
        requestDataMap.put("checksum", checksum);

        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.services.mobilelist.broadcast_cache_catalog");

        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // Blocks until the server answers; the body is read as an array of CatalogResponse.
            ResponseEntity<CatalogResponse[]> getMobileListResponse = restTemplate.getForEntity(getMobileListDataUrl, CatalogResponse[].class, requestDataMap);
            CatalogResponse[] catalogResponse = getMobileListResponse.getBody();
            // The response goes onto the broadcast before any database work, so if caching later
            // throws, the broadcast carries both the response and the error extras.
            broadcastIntent.putExtra("response", catalogResponse);
            broadcastIntent.putExtra(REQUEST_IDENTIFIER_KEY, requestIdentifier);
            String NewChecksum = "";
            // With no checksum header, NewChecksum stays empty; a caller checksum of "abc" then
            // counts as different and the cache is rewritten.
            if(getMobileListResponse.getHeaders().get("incentivio-catalog-checksum")!=null){
                NewChecksum = getMobileListResponse.getHeaders().get("incentivio-catalog-checksum").get(0);
            }
            // Equal checksums mean the cached copy is current, so the database is left alone and
            // only the broadcast is sent.
            if (!checksum.equals(NewChecksum)) {
                DatabaseHelper databaseHelper = DatabaseHelper.getDbHelper(getApplicationContext());
                try {
                Dao<CacheStoreCatalogs, Long> cacheStoreCatalogsDao = databaseHelper.getDao();
                Dao<CacheCatalogs, Long> cacheCatalogsDao = databaseHelper.getCatalogDao();
                List<CacheCatalogs> cacheCatalogsList = new ArrayList<>();
                for (CatalogResponse item : catalogResponse) {
                    // Each catalog is re-serialized to JSON text for storage, and its id is stored
                    // in JSON-serialized form rather than via toString.
                    String jsonString = objectMapper.writeValueAsString(item);
                    String catalogId = objectMapper.writeValueAsString(item.getCatalogId());
                    // Example: a 4,500,000-character JSON becomes three rows of 2,000,000,
                    // 2,000,000 and 500,000 characters, all flagged and sharing one catalog id, so
                    // the full JSON is those rows concatenated in order.
                    if (jsonString.length() > CHARACTER_LIMIT) {
                        List<String> catalogJsonList = getCatalogJsonSpiteArray(jsonString);
                        for (int i = 0; i < catalogJsonList.size(); i++) {
                            CacheCatalogs cacheCatalogs = new CacheCatalogs();
                            cacheCatalogs.setCharacterLimitExceed(Boolean.TRUE);
                            cacheCatalogs.setCatalogId(catalogId);
                            cacheCatalogs.setCatalogJson(catalogJsonList.get(i));
                            cacheCatalogsList.add(cacheCatalogs);
                        }
                    } else {
                        CacheCatalogs cacheCatalogs = new CacheCatalogs();
                        cacheCatalogs.setCatalogJson(jsonString);
                        cacheCatalogs.setCharacterLimitExceed(Boolean.FALSE);
                        cacheCatalogs.setCatalogId(catalogId);
                        cacheCatalogsList.add(cacheCatalogs);
                    }
                }
                CacheCatalogs[] catalogList = cacheCatalogsList.toArray(new CacheCatalogs[cacheCatalogsList.size()]);
                long countOf = cacheStoreCatalogsDao.countOf();
                // Cache is full: evict the first cached store and its catalogs
                if (countOf == CACHE_LIMIT) {
                    // The query has no ordering, so the evicted store is whichever row the
                    // database returns first.
                    QueryBuilder<CacheStoreCatalogs, Long> queryBuilder = cacheStoreCatalogsDao.queryBuilder();
                    PreparedQuery<CacheStoreCatalogs> preparedQuery = queryBuilder.prepare();
                    CacheStoreCatalogs CacheStoreCatalogs = cacheStoreCatalogsDao.queryForFirst(preparedQuery);
                    String oldStoreId = CacheStoreCatalogs.getStoreId();
                    DeleteBuilder deleteBuilder = cacheStoreCatalogsDao.deleteBuilder();
                    deleteBuilder.where().eq("storeId", oldStoreId);
                    deleteBuilder.delete();
                    DeleteBuilder deleteBuilder2 = cacheCatalogsDao.deleteBuilder();
                    // Catalog rows are matched by their cacheStoreCatalogs_id column against the
                    // evicted storeId.
                    deleteBuilder2.where().eq("cacheStoreCatalogs_id", oldStoreId);
                    deleteBuilder2.delete();
                }
                // Existing records for this store are looked up before the new record is written,
                // so their old catalog rows can be cleared below.
                QueryBuilder<CacheStoreCatalogs, Long> queryBuilder = cacheStoreCatalogsDao.queryBuilder();
                queryBuilder.where().eq("storeId", storeId);
                List<CacheStoreCatalogs> cacheStoreCatalogsList = queryBuilder.query();
                // An ORMLite collection bound to the "catalogs" field; adding to it after the
                // parent is saved writes each child row.
                ForeignCollection<CacheCatalogs> feed = cacheStoreCatalogsDao.getEmptyForeignCollection("catalogs");
                CacheStoreCatalogs cacheStoreCatalogs = new CacheStoreCatalogs();
                cacheStoreCatalogs.setCatalogs(feed);
                cacheStoreCatalogs.setStoreId(storeId);
                cacheStoreCatalogs.setChecksum(NewChecksum);
                try {
                    // If create throws, createOrUpdate is tried so the record with the new
                    // checksum is still stored.
                    cacheStoreCatalogsDao.create(cacheStoreCatalogs);
                } catch (Exception ex) {
                    cacheStoreCatalogsDao.createOrUpdate(cacheStoreCatalogs);
                }
                // Old catalog rows are deleted after the store record is saved but before the new
                // rows are added, so the fresh rows survive.
                if (cacheStoreCatalogsList.size() > 0) {
                    DeleteBuilder deleteBuilder2 = cacheCatalogsDao.deleteBuilder();
                    deleteBuilder2.where().eq("cacheStoreCatalogs_id", storeId);
                    deleteBuilder2.delete();
                }
                for (CacheCatalogs cacheCatalog : catalogList) {
                    // Linking each row to the store record supplies the foreign key and storeId
                    // that the deletes above match on.
                    cacheCatalog.setCacheStoreCatalogs(cacheStoreCatalogs);
                    cacheCatalog.setStoreId(cacheStoreCatalogs.getStoreId());
                    feed.add(cacheCatalog);
                }
                } finally {
                    // Runs even when a database call throws, pairing the release with getDbHelper.
                    DatabaseHelper.releaseDatabaseHelper();
                }
            }

        } catch (IncentivioRestClientException sdkException) {
            // SDK REST errors are caught before the general handler so their own code and message
            // are reported.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", sdkException.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message", sdkException.getIncentivioMessage());
        } catch (Exception ex) {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("exception", ex.getMessage());
            broadcastIntent.putExtra("exception_code", ex.getLocalizedMessage());
        }
        // Sent in every case, whether the cache was rewritten, left unchanged or an error
        // occurred.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }

    // Splits the catalog JSON into chunks of at most CHARACTER_LIMIT characters
    public List<String> getCatalogJsonSpiteArray(String catalogJson) {
        List<String> catalogJsonList = new ArrayList<>();
        int startIndex = 0;
        int endIndex = CHARACTER_LIMIT;
        // A string of exactly 2,000,000 characters takes the else branch on the first pass and
        // stays one chunk; an empty string yields an empty list.
        while (startIndex < catalogJson.length()) {
            if (endIndex < catalogJson.length()) {
                catalogJsonList.add(catalogJson.substring(startIndex, endIndex));
            } else {
                catalogJsonList.add(catalogJson.substring(startIndex));
            }
            startIndex = startIndex + CHARACTER_LIMIT;
            endIndex = endIndex + CHARACTER_LIMIT;
        }
        return catalogJsonList;
    }
}
