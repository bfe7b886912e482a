/*
 * Creates the greenDAO schema for DOWNLOAD_REPORT and hands out sessions over an open database.
 * OpenHelper creates the table when the database is new. DevOpenHelper also handles a version
 * change by dropping the table and recreating it, which discards every stored row. The constructor
 * registers DownloadReportDao so each new session can find its config in daoConfigMap.
 */
package com.solravia.app.market.download.logreport.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DownloadReportDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper as the database version; raising it makes DevOpenHelper's
     * onUpgrade run, which drops existing data.
     */
    public final static int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DownloadReportDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        DownloadReportDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because onCreate runs on a database without this table, either
            // new or just emptied by onUpgrade.
            createAllTables(db, false);
        }
    }
    
    public DownloadReportDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DownloadReportDao.class);
    }
    
    public DownloadReportDaoSession newSession() {
        // The Session identity scope caches loaded entities by key within the session, so repeated
        // loads of the same row return the same object.
        return new DownloadReportDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DownloadReportDaoSession newSession(IdentityScopeType type) {
        return new DownloadReportDaoSession(db, type, daoConfigMap);
    }

    /** Drops and recreates all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
    
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so the drop also succeeds when the table is missing; onCreate then
            // recreates it empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
