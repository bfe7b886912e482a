/*
 * Maps DownloadReport objects to and from the DOWNLOAD_REPORT SQLite table for greenDAO's
 * AbstractDao, which drives the statements and cursors and calls back into this class. Writes go
 * through bindValues, which binds each non-null field at its ordinal plus one. Reads go through
 * readKey and the two readEntity methods, which pull columns by ordinal starting at a given cursor
 * offset. Nothing matches columns by name, so the CREATE TABLE column list, the Properties
 * ordinals and both directions must stay in the same order. After an insert, updateKeyAfterInsert
 * writes the SQLite row id into the entity so later updates and deletes can find the row.
 */
package com.solravia.app.market.download.logreport.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DOWNLOAD_REPORT".
*/
public class DownloadReportDao extends AbstractDao<DownloadReport, Long> {

    public static final String TABLENAME = "DOWNLOAD_REPORT";

    /**
     * Properties of entity DownloadReport.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal used by the cursor reads and, plus one, by the
         * statement bindings. The fourth marks the primary key, and only id sets it to true.
         * Conditions such as eq() in DownloadReportManager build their SQL from the column name in
         * the last argument.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property downloadIdProperty = new Property(1, String.class, "downloadId", false, "DOWNLOAD_ID");
        public final static Property softIdProperty = new Property(2, String.class, "softId", false, "SOFT_ID");
        public final static Property platformProperty = new Property(3, String.class, "platform", false, "PLATFORM");
        public final static Property extraInfoProperty = new Property(4, String.class, "extraInfo", false, "EXTRA_INFO");
        public final static Property softNameProperty = new Property(5, String.class, "softName", false, "SOFT_NAME");
        public final static Property sourceFromProperty = new Property(6, Integer.class, "sourceFrom", false, "SOURCE_FROM");
        public final static Property isUpdateProperty = new Property(7, Integer.class, "isUpdate", false, "IS_UPDATE");
        public final static Property typeProperty = new Property(8, Integer.class, "type", false, "TYPE");
        public final static Property reportedProperty = new Property(9, Integer.class, "reported", false, "REPORTED");
        public final static Property fileMd5Property = new Property(10, String.class, "fileMd5", false, "FILE_MD5");
        public final static Property softVercodeProperty = new Property(11, Integer.class, "softVercode", false, "SOFT_VERCODE");
        public final static Property packageNameProperty = new Property(12, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property appVercodeProperty = new Property(13, Integer.class, "appVercode", false, "APP_VERCODE");
        public final static Property appVersionProperty = new Property(14, String.class, "appVersion", false, "APP_VERSION");
        public final static Property typeIdProperty = new Property(15, Integer.class, "typeId", false, "TYPE_ID");
        public final static Property cateIdProperty = new Property(16, String.class, "cateId", false, "CATE_ID");
        public final static Property cateTitleProperty = new Property(17, String.class, "cateTitle", false, "CATE_TITLE");
        public final static Property isMd5ChangedProperty = new Property(18, Integer.class, "isMd5Changed", false, "IS_MD5_CHANGED");
    };


    /**
     * DownloadReportDaoSession creates this DAO with its own cloned config and passes itself as
     * the session.
     */
    public DownloadReportDao(DaoConfig config, DownloadReportDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the prefix makes both the table and the index creation no-ops on
        // an existing database. With false, as onCreate passes, running it on an existing table
        // fails. The unique index on (DOWNLOAD_ID, TYPE) makes a second insert with the same pair
        // fail. SQLite treats NULLs as distinct there, so rows with a null downloadId or type are
        // not held to it.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_REPORT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DOWNLOAD_ID\" TEXT," + // 1: downloadId
                "\"SOFT_ID\" TEXT," + // 2: softId
                "\"PLATFORM\" TEXT," + // 3: platform
                "\"EXTRA_INFO\" TEXT," + // 4: extraInfo
                "\"SOFT_NAME\" TEXT," + // 5: softName
                "\"SOURCE_FROM\" INTEGER," + // 6: sourceFrom
                "\"IS_UPDATE\" INTEGER," + // 7: isUpdate
                "\"TYPE\" INTEGER," + // 8: type
                "\"REPORTED\" INTEGER," + // 9: reported
                "\"FILE_MD5\" TEXT," + // 10: fileMd5
                "\"SOFT_VERCODE\" INTEGER," + // 11: softVercode
                "\"PACKAGE_NAME\" TEXT," + // 12: packageName
                "\"APP_VERCODE\" INTEGER," + // 13: appVercode
                "\"APP_VERSION\" TEXT," + // 14: appVersion
                "\"TYPE_ID\" INTEGER," + // 15: typeId
                "\"CATE_ID\" TEXT," + // 16: cateId
                "\"CATE_TITLE\" TEXT," + // 17: cateTitle
                "\"IS_MD5_CHANGED\" INTEGER);"); // 18: isMd5Changed
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "download_report_unique ON \"DOWNLOAD_REPORT\"" +
                " (\"DOWNLOAD_ID\",\"TYPE\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_REPORT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadReport entity) {
        // The statement is reused across entities and null fields are skipped rather than bound.
        // Without clearing, a null field would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        // Leaving id unbound sends NULL for _id on insert, so SQLite assigns the next
        // AUTOINCREMENT key; a set id is inserted as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // SQL parameters are 1-based, so each field binds at its Properties ordinal plus one. For
        // example, downloadId has ordinal 1 and binds at position 2, and isMd5Changed has ordinal
        // 18 and binds at 19.
        String downloadId = entity.getDownloadId();
        if (downloadId != null) {
            stmt.bindString(2, downloadId);
        }
 
        String softId = entity.getSoftId();
        if (softId != null) {
            stmt.bindString(3, softId);
        }
 
        String platform = entity.getPlatform();
        if (platform != null) {
            stmt.bindString(4, platform);
        }
 
        String extraInfo = entity.getExtraInfo();
        if (extraInfo != null) {
            stmt.bindString(5, extraInfo);
        }
 
        String softName = entity.getSoftName();
        if (softName != null) {
            stmt.bindString(6, softName);
        }
 
        // Integer fields widen to long for bindLong and are read back with getInt in readEntity.
        Integer sourceFrom = entity.getSourceFrom();
        if (sourceFrom != null) {
            stmt.bindLong(7, sourceFrom);
        }
 
        Integer isUpdate = entity.getIsUpdate();
        if (isUpdate != null) {
            stmt.bindLong(8, isUpdate);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(9, type);
        }
 
        Integer reported = entity.getReported();
        if (reported != null) {
            stmt.bindLong(10, reported);
        }
 
        String fileMd5 = entity.getFileMd5();
        if (fileMd5 != null) {
            stmt.bindString(11, fileMd5);
        }
 
        Integer softVercode = entity.getSoftVercode();
        if (softVercode != null) {
            stmt.bindLong(12, softVercode);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(13, packageName);
        }
 
        Integer appVercode = entity.getAppVercode();
        if (appVercode != null) {
            stmt.bindLong(14, appVercode);
        }
 
        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(15, appVersion);
        }
 
        Integer typeId = entity.getTypeId();
        if (typeId != null) {
            stmt.bindLong(16, typeId);
        }
 
        String cateId = entity.getCateId();
        if (cateId != null) {
            stmt.bindString(17, cateId);
        }
 
        String cateTitle = entity.getCateTitle();
        if (cateTitle != null) {
            stmt.bindString(18, cateTitle);
        }
 
        Integer isMd5Changed = entity.getIsMd5Changed();
        if (isMd5Changed != null) {
            stmt.bindLong(19, isMd5Changed);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadReport entity) {
        // Same binding as the SQLiteStatement overload, for greenDAO's DatabaseStatement wrapper.
        // A column change has to be made in both methods, at the same positions.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String downloadId = entity.getDownloadId();
        if (downloadId != null) {
            stmt.bindString(2, downloadId);
        }
 
        String softId = entity.getSoftId();
        if (softId != null) {
            stmt.bindString(3, softId);
        }
 
        String platform = entity.getPlatform();
        if (platform != null) {
            stmt.bindString(4, platform);
        }
 
        String extraInfo = entity.getExtraInfo();
        if (extraInfo != null) {
            stmt.bindString(5, extraInfo);
        }
 
        String softName = entity.getSoftName();
        if (softName != null) {
            stmt.bindString(6, softName);
        }
 
        Integer sourceFrom = entity.getSourceFrom();
        if (sourceFrom != null) {
            stmt.bindLong(7, sourceFrom);
        }
 
        Integer isUpdate = entity.getIsUpdate();
        if (isUpdate != null) {
            stmt.bindLong(8, isUpdate);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(9, type);
        }
 
        Integer reported = entity.getReported();
        if (reported != null) {
            stmt.bindLong(10, reported);
        }
 
        String fileMd5 = entity.getFileMd5();
        if (fileMd5 != null) {
            stmt.bindString(11, fileMd5);
        }
 
        Integer softVercode = entity.getSoftVercode();
        if (softVercode != null) {
            stmt.bindLong(12, softVercode);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(13, packageName);
        }
 
        Integer appVercode = entity.getAppVercode();
        if (appVercode != null) {
            stmt.bindLong(14, appVercode);
        }
 
        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(15, appVersion);
        }
 
        Integer typeId = entity.getTypeId();
        if (typeId != null) {
            stmt.bindLong(16, typeId);
        }
 
        String cateId = entity.getCateId();
        if (cateId != null) {
            stmt.bindString(17, cateId);
        }
 
        String cateTitle = entity.getCateTitle();
        if (cateTitle != null) {
            stmt.bindString(18, cateTitle);
        }
 
        Integer isMd5Changed = entity.getIsMd5Changed();
        if (isMd5Changed != null) {
            stmt.bindLong(19, isMd5Changed);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset + 0, matching id's ordinal 0; a NULL _id yields null rather
        // than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DownloadReport readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the same method serves
        // cursors that carry other columns first. Each column is checked with isNull first because
        // getInt and getLong return 0 for NULL, which would turn an absent value into a real one.
        DownloadReport entity = new DownloadReport( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // downloadId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // softId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // platform
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // extraInfo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // softName
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // sourceFrom
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // isUpdate
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // type
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // reported
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // fileMd5
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // softVercode
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // packageName
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // appVercode
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // appVersion
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // typeId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // cateId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // cateTitle
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18) // isMd5Changed
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DownloadReport entity, int offset) {
        // Overwrites every field of an existing instance from the cursor, with the same null
        // handling as the constructing variant. Fields that are NULL in the row are reset to null,
        // not left as they were.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDownloadId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSoftId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPlatform(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setExtraInfo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSoftName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSourceFrom(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setIsUpdate(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setReported(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setFileMd5(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSoftVercode(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setPackageName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAppVercode(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setAppVersion(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTypeId(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setCateId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCateTitle(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setIsMd5Changed(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DownloadReport entity, long rowId) {
        // rowId is the value SQLite returned for the insert. Since _id is an INTEGER PRIMARY KEY,
        // it equals the stored _id, so keeping it lets the entity be updated or deleted by key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DownloadReport entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadReport entity) {
        // Unlike getKey, this dereferences the entity, so it needs a non-null argument.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update statements for this entity, which
        // DownloadReportManager.saveReport relies on through updateInTx.
        return true;
    }
    
}
