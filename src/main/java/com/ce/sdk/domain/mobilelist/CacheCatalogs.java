/*
 * Maps one cached catalog to a row of the ORMLite "catalogs" table. The row stores the catalog's
 * JSON text, a character-limit flag and a store id, and links back to its parent
 * CacheStoreCatalogs row.
 */
package com.ce.sdk.domain.mobilelist;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "catalogs")
public class CacheCatalogs {
    /**
     * ORMLite stores only the parent's id in this column. foreignAutoRefresh makes it load the
     * full parent object whenever this row is queried, so the getter returns a populated parent
     * rather than one holding only its id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private CacheStoreCatalogs cacheStoreCatalogs;
    @DatabaseField()
    private String catalogId;
    @DatabaseField()
    private String catalogJson;
    @DatabaseField
    private boolean isCharacterLimitExceed;
    @DatabaseField
    private String storeId;

    public String getCatalogJson() {
        return catalogJson;
    }

    public void setCatalogJson(String catalogJson) {
        this.catalogJson = catalogJson;
    }

    public CacheStoreCatalogs getCacheStoreCatalogs() {
        return cacheStoreCatalogs;
    }

    public void setCacheStoreCatalogs(CacheStoreCatalogs cacheStoreCatalogs) {
        this.cacheStoreCatalogs = cacheStoreCatalogs;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public boolean isCharacterLimitExceed() {
        return isCharacterLimitExceed;
    }

    public void setCharacterLimitExceed(boolean characterLimitExceed) {
        this.isCharacterLimitExceed = characterLimitExceed;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }
}
