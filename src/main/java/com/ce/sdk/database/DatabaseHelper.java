/*
 * Keeps a local SQLite cache of store catalogs through ORMLite and returns them as parsed
 * CatalogResponse objects. One shared instance is created by getDbHelper and discarded by
 * releaseDatabaseHelper. getStoreCatalogs reads a store's JSON rows, parses them with Jackson and
 * keeps the result in fields keyed by store id. getStoreCatalog and getGroupResponse load through
 * it, keep a second per-store copy, and search catalogs or their nested groups by id. Read errors
 * are logged and become false, null or whatever array is already cached.
 */
package com.ce.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.ce.sdk.domain.mobilelist.CacheCatalogs;
import com.ce.sdk.domain.mobilelist.CacheStoreCatalogs;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper{
	
	 
	/**
	 * Shared instance handed out by getDbHelper; null until first use and again after
	 * releaseDatabaseHelper.
	 */
	private static DatabaseHelper dbHelper;
	private Dao<CacheStoreCatalogs, Long> storeCatalogDao;
	private Dao<CacheCatalogs, Long> catalogDao;
	private static final String TAG = "DatabaseHelper";
	/**
	 * In-memory cache filled by getStoreCatalogs: the catalog ids, the store they belong to, and
	 * the parsed catalogs at matching indexes. A call for a different store id (ignoring case)
	 * replaces all three.
	 */
	private List<Object> catalogs = null;
	private String storeId = null; 
	private CatalogResponse[] catalogResponse=null;
	/**
	 * Second cache used by getStoreCatalog and getGroupResponse, already stripped of nulls and
	 * tagged with the store id it was loaded for.
	 */
	private CatalogResponse[] lastLoadCatalogResponse=null;
	private String lastLoadCatalogResponseStoreId=null;
	private static final String DATABASE_NAME = "storeCatalogDb";
	private static final int DATABASE_VERSION = 8;
	private DatabaseHelper(Context context){
		// Puts the database file in a databases folder under the external cache directory, falling
		// back to the internal cache directory when no external one is available.
		super(context, ((context.getExternalCacheDir()!=null)?context.getExternalCacheDir():context.getCacheDir()) + File.separator + "databases" + File.separator +DATABASE_NAME, null, DATABASE_VERSION);
	}

	
	public static DatabaseHelper getDbHelper(Context context){
		// Created lazily, so the Context passed on the first call is the one the helper keeps.
		dbHelper = (dbHelper == null) ? new DatabaseHelper(context) : dbHelper;
		return dbHelper;
	}
	
	public static void releaseDatabaseHelper(){        
        if (dbHelper != null) {
			// close also clears the cached DAOs, and nulling the field makes the next getDbHelper
			// build a fresh helper.
			dbHelper.close();
			dbHelper = null;
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try{
			TableUtils.createTable(connectionSource, CacheStoreCatalogs.class);
			TableUtils.createTable(connectionSource, CacheCatalogs.class);
		}catch(SQLException e){			
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		
		try{
			// Any version change drops both tables with their rows and recreates them empty.
			TableUtils.dropTable(connectionSource, CacheStoreCatalogs.class, true);
			TableUtils.dropTable(connectionSource, CacheCatalogs.class, true);
			onCreate(db, connectionSource);
		}catch(SQLException e){			
			e.printStackTrace();
		}		
	}

	public boolean hasStoreCatalog (String storeId)
	{
		// Answers true without querying when getStoreCatalogs already loaded this exact store id;
		// this comparison is case-sensitive.
		if (this.catalogs != null && storeId.equals(this.storeId)) {
			return storeId.equals(this.storeId);
		}
		try
		{
			storeCatalogDao = getDao();
			QueryBuilder<CacheStoreCatalogs, Long> queryBuilder = storeCatalogDao.queryBuilder();
			queryBuilder.where().eq("storeId", storeId);

			List<CacheStoreCatalogs> list = queryBuilder.query();
			// Any matching row counts as present; query errors fall through to false.
			if (list.size() > 0) {
				return true;
			}
		}
		catch(SQLException e){
			Log.v(TAG,"[DatabaseHelper::getStoreCatalogs::SQLException]Exception Occurred:" + e.getMessage());
			e.printStackTrace();
		}
		catch(Exception e)
		{
			Log.v(TAG,"[DatabaseHelper::getStoreCatalogs::Exception]Exception Occurred:" + e.getMessage());
			e.printStackTrace();
		}
		return false;
	}

	public CatalogResponse[] getStoreCatalogs(String storeId) {
		ObjectMapper mapper = new ObjectMapper();
		try{ 
			
			// Reloads only when nothing is cached or the store id differs ignoring case, so repeat
			// calls for the same store reuse the parsed array.
			if(catalogs == null || !storeId.equalsIgnoreCase(this.storeId)) {
				catalogDao = getCatalogDao();
				this.storeId = storeId;
				catalogs =catalogDao.queryRaw("select distinct catalogId from catalogs where storeId = ? ",
				  new RawRowMapper<Object>(){

				 		public Object mapRow(String[] columnNames,
								String[] resultColumns)
						{
							return resultColumns[0];
						}
					}, storeId).getResults(); 	
					 
				catalogResponse = new CatalogResponse[catalogs.size()];
				for (int i = 0; i < catalogs.size(); i++) {
					// Each catalog's JSON may be split over several rows; they are appended in the
					// order returned and parsed as one string.
					List<Object> response = catalogDao.queryRaw("select distinct catalogJson from catalogs where catalogId = ? ",
					  new RawRowMapper<Object>(){
					 		public Object mapRow(String[] columnNames,
									String[] resultColumns)
							{
								return resultColumns[0];
							}
					 	}, catalogs.get(i).toString()).getResults(); 
					StringBuilder stringBuilder = new StringBuilder();
					for(int j=0;j<response.size();j++){
					 stringBuilder.append(response.get(j).toString());
					}
					// If a query or parse throws, the loop stops and later slots stay null; the
					// filter on return drops them.
					catalogResponse[i] = mapper.readValue(stringBuilder.toString(), CatalogResponse.class);
				}
				
			}
			
		}
		catch(SQLException e){
			Log.v(TAG,"[DatabaseHelper::getStoreCatalogs::SQLException]Exception Occurred:" + e.getMessage());
			e.printStackTrace();
		}
		catch(Exception e)
		{
			Log.v(TAG,"[DatabaseHelper::getStoreCatalogs::Exception]Exception Occurred:" + e.getMessage());
			e.printStackTrace();
		}
		// Builds a new array on every call, but its elements are the same cached CatalogResponse
		// objects.
		return removeLimitExceedCatalogsFromResponse(this.catalogResponse);
	}

	/**
	 * Two passes: count non-null entries, then copy them in order. Example: [A, null, B] gives
	 * length 2 and returns [A, B]; a null input returns an empty array.
	 */
	private CatalogResponse[] removeLimitExceedCatalogsFromResponse(CatalogResponse[] catalogResponses) {
		int length = 0;
		if (catalogResponses != null) {
			for (CatalogResponse catalog : catalogResponses) {
				if (catalog != null) {
					++length;
				}
			}
		}
		CatalogResponse[] tempCatalogResponse = new CatalogResponse[length];
		int index = 0;
		if (catalogResponses != null) {
			for (int i = 0; i < catalogResponses.length; i++) {
				if (catalogResponses[i] != null) {
					tempCatalogResponse[index++] = catalogResponses[i];
				}
			}
		}
		return tempCatalogResponse;
	}

	public CatalogResponse getStoreCatalog(String storeId,String id) {
		CatalogResponse catalogResponse= null;
		
		// Reloads when nothing is cached yet or the cached copy belongs to another store (ignoring
		// case).
		if (lastLoadCatalogResponse==null) {
			lastLoadCatalogResponse = getStoreCatalogs(storeId);
			lastLoadCatalogResponseStoreId=storeId;
		} else if(lastLoadCatalogResponseStoreId!=null && !lastLoadCatalogResponseStoreId.equalsIgnoreCase(storeId)){
			lastLoadCatalogResponse = getStoreCatalogs(storeId);
			lastLoadCatalogResponseStoreId=storeId;
		}
		
		// Linear scan by catalog id; returns null when no catalog matches.
		for (CatalogResponse response : lastLoadCatalogResponse) {
			if (response.getCatalogId().equals(id)) {
				catalogResponse = response;
				break;
			}
		}
		
		return catalogResponse;
	}

	public GroupResponse getGroupResponse(String storeId,String id) {
		return getGroupResponse(storeId, id,false);
	}
	
	public GroupResponse getGroupResponse(String storeId,String id,boolean inheritOptionFromParentGroup) {
		GroupResponse groupResponse = null;
		
		if (lastLoadCatalogResponse==null) {
			lastLoadCatalogResponse = getStoreCatalogs(storeId);
			lastLoadCatalogResponseStoreId=storeId;
		} else if(lastLoadCatalogResponseStoreId!=null && !lastLoadCatalogResponseStoreId.equalsIgnoreCase(storeId)){
			lastLoadCatalogResponse = getStoreCatalogs(storeId);
			lastLoadCatalogResponseStoreId=storeId;
		}
		
		// Served from the in-memory cache when the store id matches, so this usually does not hit
		// the database.
		CatalogResponse[] catalogResponse = getStoreCatalogs(lastLoadCatalogResponseStoreId);
		if(catalogResponse!=null && catalogResponse.length>0){
			for(CatalogResponse catalogResp:catalogResponse){	
				groupResponse = getGroupResponse(catalogResp.getGroups(), id,inheritOptionFromParentGroup);
				// Returns the match from the first catalog that contains the group id.
				if(groupResponse!=null && groupResponse.getGroupId().equals(id)){
					return groupResponse;
				}
			}
		}
		return null;
	}

	/**
	 * Depth-first search: each group is checked before its subgroups, and the first match wins.
	 */
	private GroupResponse getGroupResponse(List<GroupResponse> list,
			String id,boolean inheritOptionFromParentGroup) {
		GroupResponse groupResponse = null;
		if (list!=null && list.size()>0) {
			for (GroupResponse response : list) {

				if (response.getGroupId().equals(id)) {
					return response;
				}
				GroupResponse groupResp =getGroupResponse(response.getSubGroups(),id,inheritOptionFromParentGroup);
				if(groupResp!=null && groupResp.getGroupId().equals(id)){
					// When the flag is set and the found group inherits, the parent's option
					// groups are merged in as the recursion unwinds. For grandparent > parent >
					// child, the child gets the parent's options first, then the grandparent's.
					// Changes stay on the cached objects.
					if(groupResp.isInheritParentOptions() && inheritOptionFromParentGroup && response.getOptionGroups()!=null && response.getOptionGroups().size()>0){
						if(groupResp.getOptionGroups()!=null){
							// removeAll then addAll removes duplicates and appends the parent's
							// entries at the end. If both lists were the same object, removeAll
							// would empty it and addAll would add nothing, so that case is
							// skipped.
							if(groupResp.getOptionGroups()!=response.getOptionGroups()){
								groupResp.getOptionGroups().removeAll(response.getOptionGroups());
								groupResp.getOptionGroups().addAll(response.getOptionGroups());
							}
						} else {
							// The child then shares the parent's list object rather than a copy.
							groupResp.setOptionGroups(response.getOptionGroups());
						}
					}
					return groupResp;
				}
			}
		}
		return groupResponse;
	}

	public String getCheckSum(String storeId) {
		String checkSum=null;
		try{
			storeCatalogDao = getDao();
			QueryBuilder<CacheStoreCatalogs, Long> queryBuilder = storeCatalogDao.queryBuilder();
			queryBuilder.where().eq("storeId", storeId);

			List<CacheStoreCatalogs> list = queryBuilder.query();
			if(list.size()>0){
				// Takes the checksum from the first matching row; returns null when there is none
				// or the query fails.
				checkSum = list.get(0).getChecksum();
			}
		}catch(SQLException e){
			Log.v(TAG,"[getCheckSum:SQLException]"+" Exception Occurred:"+e.getMessage());
			e.printStackTrace();
		}catch(Exception e){
			Log.v(TAG,"[getCheckSum:Exception]"+" Exception Occurred:"+e.getMessage());
			e.printStackTrace();
		}
		return checkSum;
	}



	/**
	 * Created once and reused until close clears it.
	 */
	public Dao<CacheStoreCatalogs, Long> getDao() throws SQLException {
		if(storeCatalogDao == null){
			storeCatalogDao = getDao(CacheStoreCatalogs.class);
		}
		return storeCatalogDao;
	}

	public Dao<CacheCatalogs, Long> getCatalogDao() throws SQLException {
		if(catalogDao == null){
			catalogDao = getDao(CacheCatalogs.class);
		}
		return catalogDao;
	}

	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close() {
		super.close();
		// Cleared so the next getDao or getCatalogDao call fetches DAOs again after the helper is
		// reopened.
		storeCatalogDao = null;
		catalogDao=null;
	}
	
	private void copyDBToExternalStorage(Context context) {
		try {
			File sd = Environment.getExternalStorageDirectory();

			// Copies the file at data/data/<package>/databases/storeCatalogDb to
			// backupstoreCatalogDb.db in the external storage root, only when that root is
			// writable and the source exists.
			if (sd.canWrite()) {
				String currentDBPath = "data/data/" + context.getPackageName()
						+ "/databases/" + DATABASE_NAME;
				String backupDBPath = "backup" + DATABASE_NAME + ".db";
				File currentDB = new File(currentDBPath);
				File backupDB = new File(sd, backupDBPath);

				if (currentDB.exists()) {
					FileChannel src = new FileInputStream(currentDB).getChannel();
					FileChannel dst = new FileOutputStream(backupDB).getChannel();
					// Copies the whole file in one transfer, from position 0 for src.size() bytes.
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
				}
			}
		} catch (Exception e) {
			Log.v(TAG,"[DatabaseHelper::copyDBToExternalStorage] Exception Occurred::"+e.getMessage());
		}
	}
}
