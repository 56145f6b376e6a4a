/*
 * Standalone generator, run through main, that writes the ORMLite table config file for
 * CacheStoreCatalogs into the raw resources.
 */
package com.ce.sdk.database;

import com.ce.sdk.domain.mobilelist.CacheStoreCatalogs;
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class OrmliteDatabaseConfigUtil extends OrmLiteConfigUtil {
    private static final Class<?>[] classes = new Class[]{
            CacheStoreCatalogs.class
    };

    public static void main (String[] args) throws IOException, SQLException {
        String resourceDir = System.getProperty("user.dir")+ "/app/src/main/res/raw/ormlite_config.txt";

        File file = new File(resourceDir);
        // Removes any existing config file first, so writeConfigFile writes a new one.
        if(file.exists()){
            file.delete();
            new File(resourceDir);
        }

        writeConfigFile("ormlite_config.txt", classes);

    }

}
