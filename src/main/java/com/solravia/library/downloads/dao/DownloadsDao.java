/*
 * Persists DownloadInfo entities in the SQLite table DOWNLOADS through greenDAO, translating
 * between 43 entity values and 43 positional columns. AbstractDao drives the flow. On insert or
 * update it calls one of the bindValues overloads to fill a prepared statement. After an insert it
 * calls updateKeyAfterInsert to copy the generated row id back into the entity. On a query it
 * calls readKey and readEntity with a cursor offset. createTable and dropTable are static so the
 * schema can be built or removed before any DAO instance exists, and each read and write treats a
 * null entity value and an SQL NULL as the same thing.
 */
package com.solravia.library.downloads.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO that maps DownloadInfo rows to the DOWNLOADS table, keyed by the Long "_id" column. Column
 * order is the contract across this class: the Property ordinal, the position in createTable, the
 * bind index minus one and the cursor offset must all agree. Adding, removing or reordering a
 * field means changing all six places together (Properties, createTable, both bindValues, both
 * readEntity), or values land in the wrong column without any error. DownloadInfo names its
 * fields after their use in the app, not after these column labels: each column holds the entity
 * field at the same position, in the order of its full constructor.
 */
public class DownloadsDao extends AbstractDao<DownloadInfo, Long> {

    /**
     * Table name exposed to greenDAO; createTable and dropTable spell the same name again as a
     * quoted literal, so renaming the table means changing all three strings.
     */
    public static final String TABLENAME = "DOWNLOADS";

    /**
     * Column descriptors that greenDAO query builders use for conditions and ordering, for example
     * a where clause on Properties.status.eq(value). The first constructor argument is the column
     * index used by bindValues (index + 1) and readEntity (offset + index).
     */
    public static class Properties {
        /**
         * The only descriptor with the primary-key flag set to true; its column is named "_id"
         * rather than "ID", and readKey and getKey both depend on it being at position 0.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property uri = new Property(1, String.class, "uri", false, "URI");
        /**
         * Written from getMimeType and read back through setMimeType, so the entity's MIME type
         * value travels in this column.
         */
        public final static Property appEntity = new Property(2, String.class, "appEntity", false, "APP_ENTITY");
        /**
         * Written from getSpeed and restored through setSpeed; stored as INTEGER even though the
         * entity value is an Integer, because SQLite keeps all integer widths in one type.
         */
        public final static Property deleteFile = new Property(3, Integer.class, "deleteFile", false, "DELETE_FILE");
        public final static Property downPartial = new Property(4, Integer.class, "downPartial", false, "DOWN_PARTIAL");
        public final static Property targetSize = new Property(5, Long.class, "targetSize", false, "TARGET_SIZE");
        public final static Property fileName = new Property(6, String.class, "fileName", false, "FILE_NAME");
        public final static Property mimeType = new Property(7, String.class, "mimeType", false, "MIME_TYPE");
        /**
         * Holds the entity's getCurrentSize value, an Integer, so counts stored here are limited
         * to the int range when read back with getInt.
         */
        public final static Property mNumFailed = new Property(8, Integer.class, "mNumFailed", false, "M_NUM_FAILED");
        public final static Property signatureError = new Property(9, Integer.class, "signatureError", false, "SIGNATURE_ERROR");
        public final static Property isUpdate = new Property(10, Integer.class, "isUpdate", false, "IS_UPDATE");
        /**
         * One of the few columns whose label matches its getter: STATUS is written from getStatus
         * and read into setStatus, so a query filter on this property filters by the entity's
         * status.
         */
        public final static Property status = new Property(11, Integer.class, "status", false, "STATUS");
        public final static Property allowedNetworkTypes = new Property(12, Integer.class, "allowedNetworkTypes", false, "ALLOWED_NETWORK_TYPES");
        public final static Property certMd5 = new Property(13, String.class, "certMd5", false, "CERT_MD5");
        /**
         * Holds getLastModifiedTime as a Long; kept as INTEGER so range comparisons in queries
         * work numerically rather than as text.
         */
        public final static Property lastModified = new Property(14, Long.class, "lastModified", false, "LAST_MODIFIED");
        public final static Property useragent = new Property(15, String.class, "useragent", false, "USERAGENT");
        public final static Property totalBytes = new Property(16, Long.class, "totalBytes", false, "TOTAL_BYTES");
        public final static Property currentBytes = new Property(17, Long.class, "currentBytes", false, "CURRENT_BYTES");
        public final static Property etag = new Property(18, String.class, "etag", false, "ETAG");
        public final static Property title = new Property(19, String.class, "title", false, "TITLE");
        public final static Property description = new Property(20, String.class, "description", false, "DESCRIPTION");
        public final static Property packageName = new Property(21, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property versionName = new Property(22, String.class, "versionName", false, "VERSION_NAME");
        public final static Property sid = new Property(23, String.class, "sid", false, "SID");
        public final static Property iconUrl = new Property(24, String.class, "iconUrl", false, "ICON_URL");
        public final static Property speed = new Property(25, Integer.class, "speed", false, "SPEED");
        public final static Property patchUrl = new Property(26, String.class, "patchUrl", false, "PATCH_URL");
        public final static Property patchSize = new Property(27, Integer.class, "patchSize", false, "PATCH_SIZE");
        public final static Property lowMD5 = new Property(28, String.class, "lowMD5", false, "LOW_MD5");
        public final static Property versionCode = new Property(29, Integer.class, "versionCode", false, "VERSION_CODE");
        public final static Property firstMD5 = new Property(30, String.class, "firstMD5", false, "FIRST_MD5");
        public final static Property platform = new Property(31, String.class, "platform", false, "PLATFORM");
        public final static Property shadowUrl = new Property(32, String.class, "shadowUrl", false, "SHADOW_URL");
        public final static Property extraInfo = new Property(33, String.class, "extraInfo", false, "EXTRA_INFO");
        public final static Property sourcefrom = new Property(34, Integer.class, "sourcefrom", false, "SOURCEFROM");
        public final static Property minSDK = new Property(35, Integer.class, "minSDK", false, "MIN_SDK");
        public final static Property startInstall = new Property(36, Integer.class, "startInstall", false, "START_INSTALL");
        public final static Property hijackTime = new Property(37, Integer.class, "hijackTime", false, "HIJACK_TIME");
        public final static Property redirectUrl = new Property(38, String.class, "redirectUrl", false, "REDIRECT_URL");
        public final static Property typeId = new Property(39, Integer.class, "typeId", false, "TYPE_ID");
        public final static Property cateId = new Property(40, String.class, "cateId", false, "CATE_ID");
        public final static Property cateTitle = new Property(41, String.class, "cateTitle", false, "CATE_TITLE");
        /**
         * Last column at index 42, fed from getZsSoft; with index 0 included this gives 43
         * columns, which must equal the highest bind index used in bindValues.
         */
        public final static Property zsSoft = new Property(42, Integer.class, "zsSoft", false, "ZS_SOFT");
    };


    /**
     * Both arguments are handed straight to AbstractDao, which reads the table name, column list
     * and cached statements from the config and registers the DAO with the session.
     */
    public DownloadsDao(DaoConfig config, DownloadsDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table leaves existing rows untouched instead of raising
        // an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Long and Integer properties become INTEGER columns and String properties become TEXT. No
        // column other than _id has a constraint, so any of them may hold NULL, which is why every
        // bind and read is null-guarded. AUTOINCREMENT makes SQLite hand out ids that are never
        // reused, even after rows are deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOADS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URI\" TEXT," + // 1: uri
                "\"APP_ENTITY\" TEXT," + // 2: appEntity
                "\"DELETE_FILE\" INTEGER," + // 3: deleteFile
                "\"DOWN_PARTIAL\" INTEGER," + // 4: downPartial
                "\"TARGET_SIZE\" INTEGER," + // 5: targetSize
                "\"FILE_NAME\" TEXT," + // 6: fileName
                "\"MIME_TYPE\" TEXT," + // 7: mimeType
                "\"M_NUM_FAILED\" INTEGER," + // 8: mNumFailed
                "\"SIGNATURE_ERROR\" INTEGER," + // 9: signatureError
                "\"IS_UPDATE\" INTEGER," + // 10: isUpdate
                "\"STATUS\" INTEGER," + // 11: status
                "\"ALLOWED_NETWORK_TYPES\" INTEGER," + // 12: allowedNetworkTypes
                "\"CERT_MD5\" TEXT," + // 13: certMd5
                "\"LAST_MODIFIED\" INTEGER," + // 14: lastModified
                "\"USERAGENT\" TEXT," + // 15: useragent
                "\"TOTAL_BYTES\" INTEGER," + // 16: totalBytes
                "\"CURRENT_BYTES\" INTEGER," + // 17: currentBytes
                "\"ETAG\" TEXT," + // 18: etag
                "\"TITLE\" TEXT," + // 19: title
                "\"DESCRIPTION\" TEXT," + // 20: description
                "\"PACKAGE_NAME\" TEXT," + // 21: packageName
                "\"VERSION_NAME\" TEXT," + // 22: versionName
                "\"SID\" TEXT," + // 23: sid
                "\"ICON_URL\" TEXT," + // 24: iconUrl
                "\"SPEED\" INTEGER," + // 25: speed
                "\"PATCH_URL\" TEXT," + // 26: patchUrl
                "\"PATCH_SIZE\" INTEGER," + // 27: patchSize
                "\"LOW_MD5\" TEXT," + // 28: lowMD5
                "\"VERSION_CODE\" INTEGER," + // 29: versionCode
                "\"FIRST_MD5\" TEXT," + // 30: firstMD5
                "\"PLATFORM\" TEXT," + // 31: platform
                "\"SHADOW_URL\" TEXT," + // 32: shadowUrl
                "\"EXTRA_INFO\" TEXT," + // 33: extraInfo
                "\"SOURCEFROM\" INTEGER," + // 34: sourcefrom
                "\"MIN_SDK\" INTEGER," + // 35: minSDK
                "\"START_INSTALL\" INTEGER," + // 36: startInstall
                "\"HIJACK_TIME\" INTEGER," + // 37: hijackTime
                "\"REDIRECT_URL\" TEXT," + // 38: redirectUrl
                "\"TYPE_ID\" INTEGER," + // 39: typeId
                "\"CATE_ID\" TEXT," + // 40: cateId
                "\"CATE_TITLE\" TEXT," + // 41: cateTitle
                "\"ZS_SOFT\" INTEGER);"); // 42: zsSoft
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping deletes all stored downloads; with ifExists false SQLite raises an error when
        // the table is absent, with true it silently does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOADS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadInfo entity) {
        // AbstractDao reuses cached statements across entities, and a null field below is simply
        // skipped rather than bound. Clearing first resets every parameter to NULL, so a skipped
        // field stores NULL instead of the value left over from the previous entity.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, and SQLite then assigns the next AUTOINCREMENT
        // value on insert; a non-null id inserts or updates that exact row.
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(2, uri);
        }
 
        // Bind index is always column position plus one: APP_ENTITY is column 2 and is bound at
        // index 3, here with the entity's MIME type.
        String appEntity = entity.getMimeType();
        if (appEntity != null) {
            stmt.bindString(3, appEntity);
        }
 
        // Integer values are bound with bindLong because the statement has no int binder; the
        // value widens without loss, and readEntity narrows it back with getInt.
        Integer deleteFile = entity.getSpeed();
        if (deleteFile != null) {
            stmt.bindLong(4, deleteFile);
        }
 
        Integer downPartial = entity.getDeleteFile();
        if (downPartial != null) {
            stmt.bindLong(5, downPartial);
        }
 
        // TARGET_SIZE receives getTotalBytes, a Long, so sizes beyond the int range are kept in
        // full.
        Long targetSize = entity.getTotalBytes();
        if (targetSize != null) {
            stmt.bindLong(6, targetSize);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(7, fileName);
        }
 
        // The ETAG getter feeds the MIME_TYPE column at index 8; readEntity reverses this through
        // setEtag, so the pair stays consistent as long as both sides change together.
        String mimeType = entity.getEtag();
        if (mimeType != null) {
            stmt.bindString(8, mimeType);
        }
 
        Integer mNumFailed = entity.getCurrentSize();
        if (mNumFailed != null) {
            stmt.bindLong(9, mNumFailed);
        }
 
        Integer signatureError = entity.getAllowedNetworks();
        if (signatureError != null) {
            stmt.bindLong(10, signatureError);
        }
 
        Integer isUpdate = entity.getVersionCode();
        if (isUpdate != null) {
            stmt.bindLong(11, isUpdate);
        }
 
        // STATUS is column 11 and therefore parameter 12; readEntity reads it back at offset + 11.
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        }
 
        Integer allowedNetworkTypes = entity.getTypeId();
        if (allowedNetworkTypes != null) {
            stmt.bindLong(13, allowedNetworkTypes);
        }
 
        String certMd5 = entity.getCateId();
        if (certMd5 != null) {
            stmt.bindString(14, certMd5);
        }
 
        Long lastModified = entity.getLastModifiedTime();
        if (lastModified != null) {
            stmt.bindLong(15, lastModified);
        }
 
        // getLocalPath is written into the USERAGENT column; any query written against
        // Properties.useragent therefore filters on the local path.
        String useragent = entity.getLocalPath();
        if (useragent != null) {
            stmt.bindString(16, useragent);
        }
 
        Long totalBytes = entity.getCurrentBytes();
        if (totalBytes != null) {
            stmt.bindLong(17, totalBytes);
        }
 
        Long currentBytes = entity.getStartTime();
        if (currentBytes != null) {
            stmt.bindLong(18, currentBytes);
        }
 
        String etag = entity.getRedirectUri();
        if (etag != null) {
            stmt.bindString(19, etag);
        }
 
        String title = entity.getAppName();
        if (title != null) {
            stmt.bindString(20, title);
        }
 
        String description = entity.getIconUrl();
        if (description != null) {
            stmt.bindString(21, description);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(22, packageName);
        }
 
        // getStatusText lands in VERSION_NAME at index 23, while the entity's actual
        // getVersionName goes further down to EXTRA_INFO at index 34.
        String versionName = entity.getStatusText();
        if (versionName != null) {
            stmt.bindString(23, versionName);
        }
 
        String sid = entity.getFilePath();
        if (sid != null) {
            stmt.bindString(24, sid);
        }
 
        String iconUrl = entity.getExtraInfo();
        if (iconUrl != null) {
            stmt.bindString(25, iconUrl);
        }
 
        Integer speed = entity.getSourceFrom();
        if (speed != null) {
            stmt.bindLong(26, speed);
        }
 
        String patchUrl = entity.getPatchUrl();
        if (patchUrl != null) {
            stmt.bindString(27, patchUrl);
        }
 
        Integer patchSize = entity.getNotificationVisibility();
        if (patchSize != null) {
            stmt.bindLong(28, patchSize);
        }
 
        String lowMD5 = entity.getSoftId();
        if (lowMD5 != null) {
            stmt.bindString(29, lowMD5);
        }
 
        Integer versionCode = entity.getValidateFailures();
        if (versionCode != null) {
            stmt.bindLong(30, versionCode);
        }
 
        String firstMD5 = entity.getCertMd5();
        if (firstMD5 != null) {
            stmt.bindString(31, firstMD5);
        }
 
        String platform = entity.getPlatform();
        if (platform != null) {
            stmt.bindString(32, platform);
        }
 
        // getCookie is stored in the SHADOW_URL column; readEntity restores it with setCookie from
        // offset + 32.
        String shadowUrl = entity.getCookie();
        if (shadowUrl != null) {
            stmt.bindString(33, shadowUrl);
        }
 
        String extraInfo = entity.getVersionName();
        if (extraInfo != null) {
            stmt.bindString(34, extraInfo);
        }
 
        Integer sourcefrom = entity.getMinSdkVersion();
        if (sourcefrom != null) {
            stmt.bindLong(35, sourcefrom);
        }
 
        Integer minSDK = entity.getAppType();
        if (minSDK != null) {
            stmt.bindLong(36, minSDK);
        }
 
        Integer startInstall = entity.getSignatureError();
        if (startInstall != null) {
            stmt.bindLong(37, startInstall);
        }
 
        // getDeleted is written into HIJACK_TIME at index 38; a query on Properties.hijackTime
        // therefore filters on the deleted marker.
        Integer hijackTime = entity.getDeleted();
        if (hijackTime != null) {
            stmt.bindLong(38, hijackTime);
        }
 
        String redirectUrl = entity.getCateTitle();
        if (redirectUrl != null) {
            stmt.bindString(39, redirectUrl);
        }
 
        // getIsUpdate goes to TYPE_ID at index 40, while getTypeId went earlier to
        // ALLOWED_NETWORK_TYPES at index 13; the two values swap labels but each round-trips to
        // its own setter.
        Integer typeId = entity.getIsUpdate();
        if (typeId != null) {
            stmt.bindLong(40, typeId);
        }
 
        String cateId = entity.getContentDisposition();
        if (cateId != null) {
            stmt.bindString(41, cateId);
        }
 
        String cateTitle = entity.getComment();
        if (cateTitle != null) {
            stmt.bindString(42, cateTitle);
        }
 
        Integer zsSoft = entity.getZsSoft();
        if (zsSoft != null) {
            // Index 43 is the last parameter and matches the 43 columns in createTable; the
            // generated insert statement has exactly this many placeholders, so adding a column
            // here without adding it there fails at bind time.
            stmt.bindLong(43, zsSoft);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadInfo entity) {
        // Same mapping as the DatabaseStatement overload, but for Android's raw SQLiteStatement;
        // greenDAO picks this one when the underlying database is a plain SQLiteDatabase, so both
        // bodies must be kept identical line for line.
        stmt.clearBindings();
 
        // A null id leaves the parameter unbound after clearBindings, so SQLite generates the key
        // on insert exactly as in the other overload.
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(2, uri);
        }
 
        String appEntity = entity.getMimeType();
        if (appEntity != null) {
            stmt.bindString(3, appEntity);
        }
 
        Integer deleteFile = entity.getSpeed();
        if (deleteFile != null) {
            stmt.bindLong(4, deleteFile);
        }
 
        Integer downPartial = entity.getDeleteFile();
        if (downPartial != null) {
            stmt.bindLong(5, downPartial);
        }
 
        Long targetSize = entity.getTotalBytes();
        if (targetSize != null) {
            stmt.bindLong(6, targetSize);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(7, fileName);
        }
 
        String mimeType = entity.getEtag();
        if (mimeType != null) {
            stmt.bindString(8, mimeType);
        }
 
        Integer mNumFailed = entity.getCurrentSize();
        if (mNumFailed != null) {
            stmt.bindLong(9, mNumFailed);
        }
 
        Integer signatureError = entity.getAllowedNetworks();
        if (signatureError != null) {
            stmt.bindLong(10, signatureError);
        }
 
        Integer isUpdate = entity.getVersionCode();
        if (isUpdate != null) {
            stmt.bindLong(11, isUpdate);
        }
 
        // Index 12 again for STATUS; any change to a getter or index in one overload has to be
        // repeated here.
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        }
 
        Integer allowedNetworkTypes = entity.getTypeId();
        if (allowedNetworkTypes != null) {
            stmt.bindLong(13, allowedNetworkTypes);
        }
 
        String certMd5 = entity.getCateId();
        if (certMd5 != null) {
            stmt.bindString(14, certMd5);
        }
 
        Long lastModified = entity.getLastModifiedTime();
        if (lastModified != null) {
            stmt.bindLong(15, lastModified);
        }
 
        String useragent = entity.getLocalPath();
        if (useragent != null) {
            stmt.bindString(16, useragent);
        }
 
        Long totalBytes = entity.getCurrentBytes();
        if (totalBytes != null) {
            stmt.bindLong(17, totalBytes);
        }
 
        Long currentBytes = entity.getStartTime();
        if (currentBytes != null) {
            stmt.bindLong(18, currentBytes);
        }
 
        String etag = entity.getRedirectUri();
        if (etag != null) {
            stmt.bindString(19, etag);
        }
 
        String title = entity.getAppName();
        if (title != null) {
            stmt.bindString(20, title);
        }
 
        String description = entity.getIconUrl();
        if (description != null) {
            stmt.bindString(21, description);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(22, packageName);
        }
 
        String versionName = entity.getStatusText();
        if (versionName != null) {
            stmt.bindString(23, versionName);
        }
 
        String sid = entity.getFilePath();
        if (sid != null) {
            stmt.bindString(24, sid);
        }
 
        String iconUrl = entity.getExtraInfo();
        if (iconUrl != null) {
            stmt.bindString(25, iconUrl);
        }
 
        Integer speed = entity.getSourceFrom();
        if (speed != null) {
            stmt.bindLong(26, speed);
        }
 
        String patchUrl = entity.getPatchUrl();
        if (patchUrl != null) {
            stmt.bindString(27, patchUrl);
        }
 
        // getNotificationVisibility, an Integer, goes to PATCH_SIZE at index 28.
        Integer patchSize = entity.getNotificationVisibility();
        if (patchSize != null) {
            stmt.bindLong(28, patchSize);
        }
 
        String lowMD5 = entity.getSoftId();
        if (lowMD5 != null) {
            stmt.bindString(29, lowMD5);
        }
 
        Integer versionCode = entity.getValidateFailures();
        if (versionCode != null) {
            stmt.bindLong(30, versionCode);
        }
 
        String firstMD5 = entity.getCertMd5();
        if (firstMD5 != null) {
            stmt.bindString(31, firstMD5);
        }
 
        String platform = entity.getPlatform();
        if (platform != null) {
            stmt.bindString(32, platform);
        }
 
        String shadowUrl = entity.getCookie();
        if (shadowUrl != null) {
            stmt.bindString(33, shadowUrl);
        }
 
        String extraInfo = entity.getVersionName();
        if (extraInfo != null) {
            stmt.bindString(34, extraInfo);
        }
 
        Integer sourcefrom = entity.getMinSdkVersion();
        if (sourcefrom != null) {
            stmt.bindLong(35, sourcefrom);
        }
 
        Integer minSDK = entity.getAppType();
        if (minSDK != null) {
            stmt.bindLong(36, minSDK);
        }
 
        Integer startInstall = entity.getSignatureError();
        if (startInstall != null) {
            stmt.bindLong(37, startInstall);
        }
 
        // getDeleted into HIJACK_TIME at index 38, mirroring the other overload.
        Integer hijackTime = entity.getDeleted();
        if (hijackTime != null) {
            stmt.bindLong(38, hijackTime);
        }
 
        String redirectUrl = entity.getCateTitle();
        if (redirectUrl != null) {
            stmt.bindString(39, redirectUrl);
        }
 
        Integer typeId = entity.getIsUpdate();
        if (typeId != null) {
            stmt.bindLong(40, typeId);
        }
 
        String cateId = entity.getContentDisposition();
        if (cateId != null) {
            stmt.bindString(41, cateId);
        }
 
        String cateTitle = entity.getComment();
        if (cateTitle != null) {
            stmt.bindString(42, cateTitle);
        }
 
        Integer zsSoft = entity.getZsSoft();
        if (zsSoft != null) {
            // Final parameter 43, matching the other overload and the column count.
            stmt.bindLong(43, zsSoft);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of this entity's block, so it sits at offset + 0. For example, a
        // joined query that places DOWNLOADS columns after five others passes offset 5 and reads
        // _id from cursor column 5. A NULL key returns null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DownloadInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity through its 43-argument constructor, one argument per column in
        // position order. Each column goes through isNull first because getInt and getLong would
        // turn NULL into 0. The trailing comments name the column labels, not the entity fields
        // the constructor stores them in.
        DownloadInfo entity = new DownloadInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uri
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // appEntity
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // deleteFile
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // downPartial
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // targetSize
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fileName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mimeType
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // mNumFailed
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // signatureError
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // isUpdate
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // status
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // allowedNetworkTypes
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // certMd5
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // lastModified
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // useragent
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // totalBytes
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // currentBytes
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // etag
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // title
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // description
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // packageName
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // versionName
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // sid
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // iconUrl
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // speed
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // patchUrl
            cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27), // patchSize
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // lowMD5
            cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29), // versionCode
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // firstMD5
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // platform
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // shadowUrl
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // extraInfo
            cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34), // sourcefrom
            cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35), // minSDK
            cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36), // startInstall
            cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37), // hijackTime
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // redirectUrl
            cursor.isNull(offset + 39) ? null : cursor.getInt(offset + 39), // typeId
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // cateId
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // cateTitle
            cursor.isNull(offset + 42) ? null : cursor.getInt(offset + 42) // zsSoft
        );
        // The entity is returned without being registered anywhere; AbstractDao attaches it to the
        // identity scope and session using the key from readKey.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DownloadInfo entity, int offset) {
        // Refills an existing instance, as greenDAO does for refresh and identity-scope reuse.
        // Each setter is the counterpart of the getter bound at the same position, so writing an
        // entity and reading it back restores every field.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUri(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // APP_ENTITY at offset + 2 is read into setMimeType, the counterpart of getMimeType at
        // bind index 3.
        entity.setMimeType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSpeed(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDeleteFile(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTotalBytes(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setFileName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEtag(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // M_NUM_FAILED at offset + 8 returns to setCurrentSize; getInt matches the Integer type
        // the entity stored there.
        entity.setCurrentSize(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setAllowedNetworks(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setVersionCode(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setTypeId(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setCateId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLastModifiedTime(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setLocalPath(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCurrentBytes(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        // CURRENT_BYTES at offset + 17 goes to setStartTime, since getStartTime was the value
        // bound at index 18.
        entity.setStartTime(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setRedirectUri(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setAppName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setIconUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPackageName(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setStatusText(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setFilePath(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setExtraInfo(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        // SPEED at offset + 25 is read into setSourceFrom, the getter bound at index 26.
        entity.setSourceFrom(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setPatchUrl(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setNotificationVisibility(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27));
        entity.setSoftId(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setValidateFailures(cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29));
        entity.setCertMd5(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setPlatform(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setCookie(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setVersionName(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setMinSdkVersion(cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34));
        entity.setAppType(cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35));
        entity.setSignatureError(cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36));
        // HIJACK_TIME at offset + 37 restores setDeleted, completing the round trip for
        // getDeleted.
        entity.setDeleted(cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37));
        entity.setCateTitle(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setIsUpdate(cursor.isNull(offset + 39) ? null : cursor.getInt(offset + 39));
        entity.setContentDisposition(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setComment(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        // Last column at offset + 42; with offset 0 the cursor must expose at least 43 columns
        // from this table, or getInt throws.
        entity.setZsSoft(cursor.isNull(offset + 42) ? null : cursor.getInt(offset + 42));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DownloadInfo entity, long rowId) {
        // rowId is what SQLite returned from the insert; for an INTEGER PRIMARY KEY column it
        // equals _id. Setting it on the entity lets later update and delete calls find the row.
        // For example, inserting an entity with a null id into an empty table sets its id to 1,
        // and the returned value becomes its identity-scope key.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DownloadInfo entity) {
        // A null entity yields a null key instead of throwing, so callers can ask for the key of a
        // missing object.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadInfo entity) {
        // An entity whose id is still null is treated as never inserted; greenDAO's save uses this
        // to choose between insert and update.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true allows update and refresh on loaded entities, since DownloadInfo exposes
        // a setter for every column used in readEntity.
        return true;
    }
    
}
