/*
 * Builds a fresh xUtils config for download.db at version 1 on each call and returns the manager
 * from x.getDb; the folder is the parent of the path Android gives for that name.
 */
package com.cj.mudule_file_download.db;

import com.cj.module_base.base.BaseApplication;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The download records' database, in the app's databases folder.
 */
public class DbHelper {

    public static DbManager getDbManager() {
        DbManager.DaoConfig config = new DbManager.DaoConfig()
                .setDbDir(BaseApplication.getInstance().getDatabasePath("download.db").getParentFile())
                .setDbName("download.db")
                .setDbVersion(1);
        try {
            return x.getDb(config);
        } catch (DbException e) {
            // DbException is checked, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
