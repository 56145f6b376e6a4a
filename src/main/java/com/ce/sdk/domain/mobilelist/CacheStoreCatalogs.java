/*
 * Maps a store's cached catalogs to the ORMLite "storecatalogs" table, keyed by store id and
 * carrying a checksum. The store's CacheCatalogs rows are reachable through a foreign collection.
 */
package com.ce.sdk.domain.mobilelist;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable(tableName = "storecatalogs")
public class CacheStoreCatalogs {

    /**
     * These strings equal the field names, which ORMLite uses as column names by default, so they
     * can name columns in queries.
     */
    public static final String STORE_ID = "storeId";
    public static final String CHECKSUM = "checksum";

    @DatabaseField(id = true)
    private String storeId;

    @DatabaseField()
    private String checksum;

    @ForeignCollectionField(eager = true)
    private Collection<CacheCatalogs> catalogs;

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public Collection<CacheCatalogs> getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(Collection<CacheCatalogs> catalogs) {
        this.catalogs = catalogs;
    }
}
