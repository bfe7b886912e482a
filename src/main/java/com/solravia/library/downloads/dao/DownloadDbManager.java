/*
 * Keeps one process-wide greenDAO connection to the downloads.db file and wraps reads and writes
 * of DownloadInfo rows in it. The helper, master, session and DAO are opened lazily on first use
 * through ensureInitialized or getDaoSession, and stay null while no context is set or the open
 * fails, so later database calls try again. Queries return cursor-backed LazyLists that the caller
 * must close. After update, batchUpdate or insert writes a row, its id and flag are handed to
 * DownloadService, either by starting the service or by a message to its handler. Most failures
 * are caught and logged through DownloadManager.logDebug and, when debugEnabled is on, shown as a
 * toast on the main thread.
 */
package com.solravia.library.downloads.dao;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.solravia.library.downloads.DownloadConfig;
import com.solravia.library.downloads.DownloadManager;
import com.solravia.library.downloads.DownloadService;
import com.solravia.library.downloads.MessageCodes;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.Query;

public class DownloadDbManager {
    /**
     * Null until initDaoMasterAndSession succeeds; ensureInitialized tests only this field, so it
     * serves as the "database is open" flag.
     */
    private DownloadsDao downloadsDao;
    /**
     * Created by the first toast request and bound to the main looper, so any thread may post to
     * it.
     */
    private ToastHandler messageHandler;
    private DownloadsDaoMaster daoMaster;
    private DownloadsDaoSession daoSession;

    /**
     * Created once and kept even when opening the database fails, so each retry reuses the same
     * helper.
     */
    private DownloadsDaoMaster.DropAllOpenHelper dbHelper;

    /**
     * Each query is built on first use with that call's argument and then cached; later calls
     * rebind parameter 0 on the calling thread's copy instead of building again.
     */
    private Query<DownloadInfo> uriQuery;
    private Query<DownloadInfo> statusQuery;
    private Query<DownloadInfo> pkgNameQuery;
    private Query<DownloadInfo> allOrderQuery;

    /**
     * Holder idiom: the instance is made when getInstance first touches InstanceHolder, and the
     * JVM runs class initialisation once and thread-safely.
     */
    private static class InstanceHolder {
        private static DownloadDbManager instance = new DownloadDbManager();
    }

    private DownloadDbManager() {
    }

    public static DownloadDbManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Sends no obj, so ToastHandler treats the message's what as a string resource id.
     */
    public void notifyDatabaseException() {
        if(DownloadManager.debugEnabled){
            if (messageHandler == null) {
                messageHandler = new ToastHandler();
            }
            messageHandler.sendEmptyMessage(MessageCodes.DownloadStrings.database_exception);
        }
    }

    /**
     * resId becomes msg.what and only args[0] is used, as msg.obj; if that argument is a
     * CharSequence the toast shows it instead of the resource text, otherwise the resource text is
     * shown.
     */
    public void postMessage(int resId, Object... args) {
        if(DownloadManager.debugEnabled){
            if (messageHandler == null) {
                messageHandler = new ToastHandler();
            }
            Message msg = messageHandler.obtainMessage(resId);
            if (args != null && args.length > 0) {
                msg.obj = args[0];
            }
            msg.sendToTarget();
        }
    }

    /**
     * Unlike the two methods above, this is not gated by debugEnabled; null or empty content does
     * nothing, and the Integer.MAX_VALUE what is never read because obj is always a CharSequence
     * here.
     */
    public void showToast(CharSequence content) {
        if (!TextUtils.isEmpty(content)) {
            if (messageHandler == null) {
                messageHandler = new ToastHandler();
            }
            Message msg = messageHandler.obtainMessage(Integer.MAX_VALUE);
            msg.obj = content;
            msg.sendToTarget();
        }
    }

    /**
     * Does nothing while DownloadManager has no context; if opening fails it returns before
     * assigning anything, so the fields keep their null values and the next caller retries.
     */
    public void initDaoMasterAndSession() {
        if (DownloadManager.getContext() != null) {
            if (dbHelper == null) {
                dbHelper = new DownloadsDbHelper(DownloadManager.getContext(), "downloads.db");
            }
            Database db;
            try {
                // Opening runs DownloadsDbHelper's onCreate, onUpgrade or onDowngrade when the
                // file is new or its schema version differs.
                db = dbHelper.getWritableDb();
            } catch (Exception e) {
                notifyDatabaseException();
                DownloadManager.getInstance().logDebug(Log.getStackTraceString(e), "initDaoMasterAndSession");
                return;
            }
            // These three are assigned only after the database opened, so they are set together.
            daoMaster = new DownloadsDaoMaster(db);
            daoSession = daoMaster.newSession();
            downloadsDao = daoSession.getDownloadsDao();
        }
    }

    /**
     * May still return null when the database cannot be opened.
     */
    public DownloadsDaoSession getDaoSession() {
        if (daoSession == null) {
            initDaoMasterAndSession();
        }
        return daoSession;
    }

    public DownloadsDao getDownloadsDao() {
        if (downloadsDao == null) {
            initDaoMasterAndSession();
        }
        return downloadsDao;
    }

    public LazyList<DownloadInfo> queryByUri(final String uri) {
        LazyList<DownloadInfo> infos = null;
        try {
            if (uriQuery == null && ensureInitialized()) {
                uriQuery = downloadsDao.queryBuilder().where(DownloadsDao.Properties.uri.eq(uri)).build();
            }
            if (uriQuery != null) {
                // greenDAO queries belong to the thread that built them; forCurrentThread gives
                // this thread its own copy, whose parameter 0 is then set to this uri. listLazy
                // keeps a cursor open until the list is closed.
                infos = uriQuery.forCurrentThread().setParameter(0, uri).listLazy();
                // size() is the cursor's row count, so an empty result only logs and still returns
                // the empty list.
                if (infos.size() == 0 && DownloadConfig.logEnabled) {
                    Log.v("DownloadManager", "there is no row satisfied contains url:\n" + uri);
                }
            }
        } catch (Exception e) {
            notifyDatabaseException();
            String getStackTraceString = new StringBuilder("URI: ").append(uri).append("\r\n").append(Log.getStackTraceString(e)).toString();
            DownloadManager.getInstance().logDebug(getStackTraceString, "queryByUri");
            e.printStackTrace();
        }
        // Null when the database is unavailable or the query threw; an empty list when no row
        // matches.
        return infos;
    }

    public LazyList<DownloadInfo> queryByStatus(final int status) {
        LazyList<DownloadInfo> infos = null;
        try {
            if (statusQuery == null && ensureInitialized()) {
                statusQuery = downloadsDao.queryBuilder().where(DownloadsDao.Properties.status.eq(Integer.valueOf(status))).build();
            }
            if (statusQuery != null) {
                infos = statusQuery.forCurrentThread().setParameter(0, Integer.valueOf(status)).listLazy();
                if (infos.size() == 0 && DownloadConfig.logEnabled) {
                    Log.v("DownloadManager", "there is no row satisfied contains status:\n" + status);
                }
            }
        } catch (Exception e) {
            notifyDatabaseException();
            String getStackTraceString = new StringBuilder("Status: ").append(status).append("\r\n").append(Log.getStackTraceString(e)).toString();
            DownloadManager.getInstance().logDebug(getStackTraceString, "queryByStatus");
        }
        return infos;
    }

    public LazyList<DownloadInfo> queryByPkgName(final String pkgName) {
        LazyList<DownloadInfo> infos = null;
        // Null or empty names return null without touching the database.
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                if (pkgNameQuery == null && ensureInitialized()) {
                    pkgNameQuery = downloadsDao.queryBuilder().where(DownloadsDao.Properties.packageName.eq(pkgName)).build();
                }
                if (pkgNameQuery != null) {
                    infos = pkgNameQuery.forCurrentThread().setParameter(0, pkgName).listLazy();
                    if (infos.size() == 0 && DownloadConfig.logEnabled) {
                        Log.v("DownloadManager", "there is no row satisfied contains url:\n" + pkgName);
                    }
                }
            } catch (Exception e) {
                notifyDatabaseException();
                String getStackTraceString = new StringBuilder("Name: ").append(pkgName).append("\r\n").append(Log.getStackTraceString(e)).toString();
                DownloadManager.getInstance().logDebug(getStackTraceString, "queryByPkgName");
            }
        }
        return infos;
    }

    /**
     * No where clause, so every row is listed, sorted ascending; the built query is kept in
     * allOrderQuery.
     */
    public LazyList<DownloadInfo> queryAllOrderAsc(Property order) {
        LazyList<DownloadInfo> infos = null;
        try {
            if (allOrderQuery == null && ensureInitialized()) {
                allOrderQuery = downloadsDao.queryBuilder().orderAsc(order).build();
            }
            if (allOrderQuery != null) {
                infos = allOrderQuery.forCurrentThread().listLazy();
                if (infos.size() == 0 && DownloadConfig.logEnabled) {
                    Log.v("DownloadManager", "there is no entity satisfied\n");
                }
            }
        } catch (Exception e) {
            notifyDatabaseException();
            DownloadManager.getInstance().logDebug(Log.getStackTraceString(e), "queryAllOrderAsc");
        }
        return infos;
    }

    /**
     * Returns null when the database is unavailable, when no row has this key, or when loading
     * throws.
     */
    public DownloadInfo queryById(Long id) {
        try {
            if (ensureInitialized()) {
                return downloadsDao.load(id);
            }
        } catch (Exception e) {
            notifyDatabaseException();
            String getStackTraceString = new StringBuilder("PK: ").append(id).append("\r\n").append(Log.getStackTraceString(e)).toString();
            DownloadManager.getInstance().logDebug(getStackTraceString, "queryById");
        }
        return null;
    }

    /**
     * A null status makes statusChanged false, so dispatchUpdate messages a running service
     * instead of restarting it. Status 200 or 602 is stamped with the current time before the
     * write, so the timestamp is stored in the same update: status 602 at time T saves
     * lastModifiedTime T.
     */
    public void update(DownloadInfo downloadInfo) {
        boolean statusChanged = true;
        Integer status = downloadInfo.getStatus();
        if (status != null) {
            if (status == 200 || status == 602) {
                downloadInfo.setLastModifiedTime(System.currentTimeMillis());
            }
        } else {
            statusChanged = false;
        }
        try {
            if (ensureInitialized()) {
                // The one-element array gives this single UPDATE its own transaction.
                downloadsDao.updateInTx(new DownloadInfo[]{downloadInfo});
            } else {
                // Nothing was written, so nothing is dispatched.
                return;
            }
        } catch (Exception e) {
            notifyDatabaseException();
            StringBuilder stringBuilder = new StringBuilder("Name: ");
            stringBuilder.append(downloadInfo.getAppName())
                    .append(" pkg: ")
                    .append(downloadInfo.getPackageName())
                    .append("\r\n")
                    .append(Log.getStackTraceString(e));
            DownloadManager.getInstance().logDebug(stringBuilder.toString(), "update");
            return;
        }
        // Reached only after a successful write; both failure paths return before any dispatch.
        dispatchUpdate(statusChanged, downloadInfo);
    }

    /**
     * Both get_id and getFlag are unboxed, so neither may be null.
     */
    private void dispatchUpdate(boolean statusChanged, DownloadInfo downloadInfo) {
        int downloadId = downloadInfo.get_id().intValue();
        int flag = downloadInfo.getFlag();
        // Restarts the service when the status changed or the service has no handler; otherwise
        // sends message what = id, arg1 = flag to that handler.
        if (statusChanged || DownloadService.getMessageHandler() == null) {
            startDownloadService(downloadId, flag);
        } else {
            Message msg = DownloadService.getMessageHandler().obtainMessage(downloadId);
            msg.arg1 = flag;
            msg.sendToTarget();
        }
        // Forward final states to the manager's handler.
        int status = DownloadManager.intOrZero(downloadInfo.getStatus());
        Handler mgrHandler = DownloadManager.getInstance().getHandler();
        if (mgrHandler != null) {
            // Status 200 becomes message 113 and status 602 becomes message 115, each carrying the
            // Long id as obj; for example status 602 with id 7 sends 115 with obj 7. Any other
            // status sends nothing here.
            if (status == 200) {
                Message msg = mgrHandler.obtainMessage(113);
                msg.obj = downloadInfo.get_id();
                mgrHandler.sendMessage(msg);
            } else if (status == 602) {
                Message msg = mgrHandler.obtainMessage(115);
                msg.obj = downloadInfo.get_id();
                mgrHandler.sendMessage(msg);
            }
        }
    }

    /**
     * The first element decides for the whole batch: its status chooses whether every element is
     * timestamped and whether the service restarts, and only it is dispatched. It must be
     * non-null, while later null elements are skipped. Example: A with status 200 and B with
     * another status are both timestamped, and only A is dispatched with needDispatch true.
     */
    public void batchUpdate(final DownloadInfo... downloadInfos) {
        // An empty batch returns before touching the database.
        if (downloadInfos.length == 0) {
            return;
        }
        if (daoSession == null) {
            getDaoSession();
            if (daoSession == null) {
                return;
            }
        }
        boolean needDispatch;
        int status = DownloadManager.intOrZero(downloadInfos[0].getStatus());
        if (status == 200 || status == 602) {
            setLastModifiedTimes(downloadInfos);
        }
        // True sends dispatchUpdate down the service-restart path; 0 means the service is messaged
        // instead.
        needDispatch = status != 0;
        try {
            // All updates run inside one outer transaction, so an exception from any element rolls
            // back the whole batch and skips the dispatch.
            daoSession.runInTx(new Runnable() {
                @Override
                public void run() {
                    for (DownloadInfo downloadInfo : downloadInfos) {
                        if (downloadInfo != null) {
                            downloadsDao.updateInTx(new DownloadInfo[]{downloadInfo});
                        }
                    }
                }
            });
        } catch (Exception e) {
            notifyDatabaseException();
            String getStackTraceString = Log.getStackTraceString(e);
            DownloadManager.getInstance().logDebug(getStackTraceString, "batchUpdate");
            return;
        }
        dispatchUpdate(needDispatch, downloadInfos[0]);
    }

    /**
     * Each element gets its own currentTimeMillis call, so values within a batch may differ by a
     * few milliseconds.
     */
    private void setLastModifiedTimes(DownloadInfo... downloadInfos) {
        for (DownloadInfo downloadInfo : downloadInfos) {
            if (downloadInfo != null) {
                downloadInfo.setLastModifiedTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * Does nothing when the database is unavailable. greenDAO writes the new row's key back into
     * downloadInfo on insert, which gives get_id its value; flag is unboxed and must not be null.
     */
    public void insert(DownloadInfo downloadInfo) {
        if (ensureInitialized()) {
            // Runs before the insert, so the new row is not among the ids passed to markDownloads.
            cancelByUri(downloadInfo.getUri());
            try {
                downloadsDao.insertInTx(new DownloadInfo[]{downloadInfo});
                int downloadId = downloadInfo.get_id().intValue();
                if (downloadId != -1) {
                    startDownloadService(downloadId, downloadInfo.getFlag().intValue());
                } else {
                    Log.d("DownloadManager", "couldn't insert into downloads database");
                }
            } catch (Exception e) {
                notifyDatabaseException();
                StringBuilder stringBuilder = new StringBuilder("Name: ");
                stringBuilder.append(downloadInfo.getAppName())
                        .append(" pkg: ")
                        .append(downloadInfo.getPackageName())
                        .append("\r\n")
                        .append(Log.getStackTraceString(e));
                DownloadManager.getInstance().logDebug(stringBuilder.toString(), "insert");
            }
        }
    }

    /**
     * Each non-null element goes through insert, so it too cancels rows with the same uri and
     * starts the service. The work runs later on greenDAO's async executor, so the catch only
     * covers queueing it, and failures inside insert are handled there.
     */
    public void asyncInsert(final DownloadInfo... downloadInfos) {
        if (daoSession == null) {
            getDaoSession();
            if (daoSession == null) {
                return;
            }
        }
        try {
            daoSession.startAsyncSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (DownloadInfo downloadInfo : downloadInfos) {
                        if (downloadInfo != null) {
                            insert(downloadInfo);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            DownloadManager.getInstance().logDebug(Log.getStackTraceString(e), "asyncInsert");
        }
    }

    /**
     * Null or empty uris are skipped; the finally closes the LazyList's cursor even if
     * markDownloads throws.
     */
    private void cancelByUri(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            LazyList<DownloadInfo> infos = queryByUri(uri);
            if (infos != null) {
                try {
                    for (int i = 0; i < infos.size(); i++) {
                        // Every existing row with this uri is passed, one id at a time, to
                        // markDownloads with true.
                        DownloadManager.getInstance().markDownloads(true, new long[]{infos.get(i).get_id().longValue()});
                    }
                } finally {
                    if (infos != null) {
                        infos.close();
                    }
                }
            }
        }
    }

    /**
     * Deletes by primary key in its own transaction; nothing happens when the database is
     * unavailable.
     */
    public void delete(Long id) {
        try {
            if (ensureInitialized()) {
                downloadsDao.deleteByKeyInTx(new Long[]{id});
            }
        } catch (Exception e) {
            notifyDatabaseException();
            String getStackTraceString = new StringBuilder("Pk: ").append(id).append("\r\n").append(Log.getStackTraceString(e)).toString();
            DownloadManager.getInstance().logDebug(getStackTraceString, "delete");
        }
    }

    /**
     * Each non-null id goes through delete on greenDAO's async executor; the catch covers only the
     * queueing.
     */
    public void asyncDelete(final Long... ids) {
        if (daoSession == null) {
            getDaoSession();
            if (daoSession == null) {
                return;
            }
        }
        try {
            daoSession.startAsyncSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (Long id : ids) {
                        if (id != null) {
                            delete(id);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            DownloadManager.getInstance().logDebug(Log.getStackTraceString(e), "async delete");
        }
    }

    /**
     * Runs the caller's work in one synchronous transaction; an exception from the runnable rolls
     * it back and is caught and reported here.
     */
    public void runInTx(Runnable runnable) {
        if (daoSession == null) {
            getDaoSession();
            if (daoSession == null) {
                return;
            }
        }
        try {
            daoSession.runInTx(runnable);
        } catch (Exception e) {
            notifyDatabaseException();
            String getStackTraceString = new StringBuilder("runInTx\r\n").append(Log.getStackTraceString(e)).toString();
            DownloadManager.getInstance().logDebug(getStackTraceString, "");
        }
    }

    /**
     * The runnable is queued on greenDAO's async executor, so the catch sees only errors from
     * queueing, not from the work itself.
     */
    public void runInTxAsync(Runnable runnable) {
        if (daoSession == null) {
            getDaoSession();
            if (daoSession == null) {
                return;
            }
        }
        try {
            daoSession.startAsyncSession().runInTx(runnable);
        } catch (Exception e) {
            notifyDatabaseException();
            String getStackTraceString = new StringBuilder("runInTxAsync\r\n").append(Log.getStackTraceString(e)).toString();
            DownloadManager.getInstance().logDebug(getStackTraceString, "");
        }
    }

    /**
     * Bound to the main looper, so toasts are created on the UI thread whichever thread sends the
     * message; messages are dropped while no context is set.
     */
    private static class ToastHandler extends Handler {
        ToastHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = DownloadManager.getContext();
            if (context != null) {
                if (msg.obj instanceof CharSequence) {
                    Toast.makeText(DownloadManager.getContext(), (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
                } else {
                    // Without a CharSequence obj, msg.what is taken as a string resource id.
                    Toast.makeText(DownloadManager.getContext(), msg.what, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private static class DownloadsDbHelper extends DownloadsDaoMaster.DropAllOpenHelper {
        DownloadsDbHelper(Context context, String name) {
            this(context, name, null);
        }

        DownloadsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Routes a downgrade to greenDAO's upgrade path, which reaches
         * DropAllOpenHelper.onUpgrade, so a lower schema version also drops and recreates the
         * table; Android's default onDowngrade would throw instead.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * True only when downloadsDao is non-null after at most one init attempt.
     */
    private boolean ensureInitialized() {
        if (downloadsDao == null) {
            initDaoMasterAndSession();
            if (downloadsDao == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Nothing is started while no context is set; the id and flag travel as the
     * "downloads.primary.key" and "downloads.flag" extras.
     */
    private void startDownloadService(int downloadId, int downloadFlag) {
        if (DownloadManager.getContext() != null) {
            Intent intent = new Intent(DownloadManager.getContext(), DownloadService.class);
            intent.putExtra("downloads.primary.key", downloadId);
            intent.putExtra("downloads.flag", downloadFlag);
            DownloadManager.getContext().startService(intent);
        }
    }

}
