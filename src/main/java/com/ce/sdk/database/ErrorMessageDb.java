/*
 * Holds localized error messages in their own ORMLite database, configured from the raw
 * ormlite_config resource. One instance is kept in a static field and obtained through
 * OpenHelperManager. getErrorMessagesDao gives access to the ErrorMessages table, and
 * dropAndCreateTable empties it.
 */
package com.ce.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ce.sdk.R;
import com.ce.sdk.domain.language.ErrorMessages;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class ErrorMessageDb extends OrmLiteSqliteOpenHelper {

    private static ErrorMessageDb errorMessageDb;
    private static final String DATABASE_NAME = "errorMessageDb";
    private static final int DATABASE_VERSION = 1;
    private Dao<ErrorMessages, Long> errorMessagesDao;

    /**
     * Public with a Context parameter because OpenHelperManager.getHelper builds the instance by
     * reflection.
     */
    public ErrorMessageDb(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    /**
     * Releases one OpenHelperManager reference; the manager closes the helper when its count
     * reaches zero.
     */
    public static void releaseErrorMessageDb(){
        if (errorMessageDb != null) {
            OpenHelperManager.releaseHelper();
            errorMessageDb = null;
        }
    }

    public static ErrorMessageDb getErrorMessageDb(Context context){
        // Fetches again when the held instance is missing or closed, so callers never get a closed
        // helper back.
        if(errorMessageDb == null || !errorMessageDb.isOpen()){
            errorMessageDb = OpenHelperManager.getHelper(context, ErrorMessageDb.class);
        }
        return errorMessageDb;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource,ErrorMessages.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Unlike onUpgrade, this lets SQLException reach the caller.
     */
    public void dropAndCreateTable() throws SQLException{
        TableUtils.dropTable(connectionSource, ErrorMessages.class, true);
        TableUtils.createTable(connectionSource,ErrorMessages.class);
    }
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, ErrorMessages.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        super.close();
        // Cleared so the next getErrorMessagesDao call fetches the DAO again.
        errorMessagesDao = null;
    }

    public Dao<ErrorMessages, Long> getErrorMessagesDao() throws SQLException {
        if(errorMessagesDao == null){
            errorMessagesDao = getDao(ErrorMessages.class);
        }
        return errorMessagesDao;
    }
}
