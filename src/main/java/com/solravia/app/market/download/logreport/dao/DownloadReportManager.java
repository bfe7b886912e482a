/*
 * Gives the app one shared access point to the download report database. It opens
 * download_report.db lazily on first use, building helper, master, session and DAO in that order.
 * Query and write methods catch every exception, report it by emitting the database-exception
 * event through reset, and return null or do nothing instead of throwing. Two prepared queries are
 * built once and then reused with new parameters through forCurrentThread. If opening fails, the
 * DAO fields stay null and the next call tries again.
 */
package com.solravia.app.market.download.logreport.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solravia.app.market.R;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.BaseEventSource;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class DownloadReportManager extends BaseEventSource {
    private Query<DownloadReport> downloadIdAndTypeQuery;
    private Query<DownloadReport> typeQuery;
    private DownloadReportDaoMaster.DevOpenHelper openHelper;
    private DownloadReportDaoMaster daoMaster;
    private DownloadReportDaoSession daoSession;
    private DownloadReportDao downloadReportDao;

    public static DownloadReportManager getInstance() {
        return DownloadReportManager.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        /**
         * Created when SingletonHolder is first touched, which is the first getInstance call,
         * relying on JVM class initialization to run it once.
         */
        private static DownloadReportManager instance = new DownloadReportManager();
    }

    private static class DownloadReportOpenHelper extends DownloadReportDaoMaster.DevOpenHelper {
        DownloadReportOpenHelper(Context context, String name) {
            this(context, name, null);
        }

        DownloadReportOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        // A downgrade is handled like an upgrade: tables are dropped and recreated.
        @Override
        public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            super.onUpgrade(database, oldVersion, newVersion);
        }
    }

    private DownloadReportManager() {
    }

    public DownloadReportDaoSession getDaoSession() {
        if (daoSession == null)
            initDao();
        return this.daoSession;
    }

    public DownloadReportDao getDownloadReportDao() {
        if (downloadReportDao == null)
            initDao();
        return this.downloadReportDao;
    }

    private void initDao() {
        if (openHelper == null)
            openHelper = new DownloadReportOpenHelper(AppContext.getContext(), "download_report.db");
        Database db;
        try {
            db = openHelper.getWritableDb();
        } catch (Exception ex) {
            // Returning before the assignments below leaves daoSession and downloadReportDao null,
            // which ensureDao and the session checks treat as unavailable.
            reset();
            ex.printStackTrace();
            return;
        }
        daoMaster = new DownloadReportDaoMaster(db);
        daoSession = daoMaster.newSession();
        downloadReportDao = daoSession.getDownloadReportDao();
    }

    private boolean ensureDao() {
        if (downloadReportDao == null) {
            initDao();
            if (downloadReportDao == null)// 初始化Dao失败
                return false;
        }
        return true;
    }

    @Override
    public void reset() {
        // Emits the event identified by the download_log_database_exception string resource with
        // no arguments; it does not close or reopen the database.
        super.onEvent(R.string.download_log_database_exception, new Object[0]);
    }

    public LazyList<DownloadReport> queryByType(int type) {
        LazyList<DownloadReport> query = null;
        try {
            // The query compares the REPORTED column, not TYPE, with the argument. It is built
            // once with the first call's value, and each call replaces parameter 0, so the
            // build-time value does not matter. Returns null if the DAO cannot be opened or the
            // query fails. A returned LazyList keeps its cursor open until the caller closes it.
            if (typeQuery == null && ensureDao()) {
                typeQuery = downloadReportDao.queryBuilder()
                        .where(DownloadReportDao.Properties.reportedProperty.eq(type)).build();
            }
            if (typeQuery != null) {
                query = typeQuery.forCurrentThread().setParameter(0, type).listLazy();
            }
        } catch (Exception ex) {
            reset();
            ex.printStackTrace();
        }
        return query;
    }

    public LazyList<DownloadReport> queryByDownloadIdAndType(DownloadReport report) {
        LazyList<DownloadReport> query = null;
        try {
            String downloadId = report.getDownloadId();
            Integer type = report.getType();
            if (downloadIdAndTypeQuery == null && ensureDao()) {
                QueryBuilder<DownloadReport> builder = downloadReportDao.queryBuilder();
                // Parameter 0 is downloadId and parameter 1 is type, in the order of the and()
                // conditions; setParameter below relies on that order.
                downloadIdAndTypeQuery = builder.where(builder.and(DownloadReportDao.Properties.downloadIdProperty.eq(downloadId), DownloadReportDao.Properties.typeProperty.eq(type), new WhereCondition[0])).build();
            }
            if (downloadIdAndTypeQuery != null) {
                query = downloadIdAndTypeQuery.forCurrentThread().setParameter(0, downloadId).setParameter(1, type).listLazy();
            }
        } catch (Exception ex) {
            reset();
            ex.printStackTrace();
        }
        return query;
    }

    public void saveReport(DownloadReport report) {
        try {
            // updateInTx writes the report over the row with the same id inside a transaction. It
            // does not insert new rows, so the report must already have an id.
            if (ensureDao())
                downloadReportDao.updateInTx(new DownloadReport[]{report});
        } catch (Exception ex) {
            reset();
            ex.printStackTrace();
        }
    }

    public void insertIfAbsentAsync(DownloadReport report) {
        if (daoSession == null) {
            getDaoSession();
            if (daoSession == null)
                return;
        }
        try {
            // The check and the insert run together in one transaction on greenDAO's async
            // session. This method therefore returns before they run, and failures inside are
            // reported by the inner catch. Using the same cached query as
            // queryByDownloadIdAndType, it inserts only when no row has the report's (downloadId,
            // type) pair.
            daoSession.startAsyncSession().runInTx(new Runnable() {
                public void run() {
                    LazyList query = null;
                    try {
                        String downloadId = report.getDownloadId();
                        Integer type = report.getType();
                        if (downloadIdAndTypeQuery == null) {
                            QueryBuilder builder = downloadReportDao.queryBuilder();
                            downloadIdAndTypeQuery = builder.where(builder.and(DownloadReportDao.Properties.downloadIdProperty.eq(downloadId), DownloadReportDao.Properties.typeProperty.eq(type), new WhereCondition[0])).build();
                        }
                        if (downloadIdAndTypeQuery != null) {
                            query = downloadIdAndTypeQuery.forCurrentThread().setParameter(0, downloadId).setParameter(1, type).listLazy();
                            if (query.isEmpty())
                                downloadReportDao.insert(report);
                        }
                    } catch (Exception ex) {
                        reset();
                        ex.printStackTrace();
                    } finally {
                        // The LazyList is closed here to release its cursor, whether or not the
                        // insert ran.
                        if (query != null)
                            query.close();
                    }
                }
            });
        } catch (Exception ex) {
            reset();
            ex.printStackTrace();
        }
    }

    public void runInTransaction(Runnable runnable) {
        if (daoSession == null) {
            getDaoSession();
            if (daoSession == null)
                return;
        }
        try {
             // Runs the runnable synchronously inside a database transaction; an exception from it
             // is caught and reported instead of reaching the caller.
             daoSession.runInTx(runnable);
        } catch (Exception ex) {
            reset();
            ex.printStackTrace();
        }
    }
}
