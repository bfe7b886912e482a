/*
 * Binds the downloads schema, version 1, to a greenDAO Database: the constructor registers
 * DownloadsDao so each session can build it from daoConfigMap, and the static helpers create or
 * drop its table. The nested open helpers run when the file is first created and when its stored
 * version differs; DropAllOpenHelper, which DownloadDbManager subclasses, rebuilds the table empty
 * on upgrade.
 */
package com.solravia.library.downloads.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DownloadsDaoMaster extends AbstractDaoMaster {

    public DownloadsDaoMaster(Database db) {
        // Schema version 1, the same number CreateAllOpenHelper passes to its open helper, so the
        // master and the file agree.
        super(db, 1);
        registerDaoClass(DownloadsDao.class);
    }

    /**
     * Creates underlying database tables.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DownloadsDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database tables.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        DownloadsDao.dropTable(db, ifExists);
    }

    public static abstract class CreateAllOpenHelper extends DatabaseOpenHelper {
        public CreateAllOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, 1);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // false issues CREATE TABLE without IF NOT EXISTS, which is fine because onCreate runs
            // only for a new file.
            createAllTables(db, false);
        }
    }

    /**
     * WARNING: Drops all tables on upgrade!
     */
    public static class DropAllOpenHelper extends CreateAllOpenHelper {
        public DropAllOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // true lets the drop pass when the table is missing; onCreate then recreates it empty,
            // so every stored row is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DownloadsDaoSession newSession() {
        // Session scope caches entities per session, so loading the same key twice in one session
        // returns the same object.
        return new DownloadsDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DownloadsDaoSession newSession(IdentityScopeType type) {
        return new DownloadsDaoSession(db, type, daoConfigMap);
    }

}
