package com.solravia.app.market.download.logreport.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solravia.app.market.R;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.BaseEventSource;

import org.greenrobot.a.e.f;
import org.greenrobot.a.e.g;
import org.greenrobot.a.e.h;
import org.greenrobot.a.e.j;

public class DownloadReportManager extends BaseEventSource {
    private g<DownloadReport> downloadIdAndTypeQuery;
    private g<DownloadReport> typeQuery;
    private DownloadReportDaoMaster.DevOpenHelper openHelper;
    private DownloadReportDaoMaster daoMaster;
    private DownloadReportDaoSession daoSession;
    private DownloadReportDao downloadReportDao;

    public static DownloadReportManager getInstance() {
        return DownloadReportManager.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        /**
         * Created lazily, on the first getInstance call, through holder-class initialization; the
         * database itself opens later, in initDao.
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
            // Delegates to onUpgrade, so a lower stored schema version also drops and recreates
            // the table rather than failing.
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

    /**
     * On an open failure the fields stay null, so the next call retries. Callers must check for
     * null.
     */
    private void initDao() {
        if (openHelper == null)
            openHelper = new DownloadReportOpenHelper(AppContext.getContext(), "download_report.db");
        org.greenrobot.a.b.a_2 db;
        try {
            db = openHelper.a();
        } catch (Exception ex) {
            // Reports the failure as the database-exception event instead of rethrowing.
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
        super.onEvent(R.string.download_log_database_exception, new Object[0]);
    }

    public f<DownloadReport> queryByType(int type) {
        f<DownloadReport> query = null;
        try {
            // The compiled query is cached on the first successful call. The type passed in
            // filters the REPORTED column, not TYPE.
            if (typeQuery == null && ensureDao()) {
                typeQuery = downloadReportDao.g()
                        .a(DownloadReportDao.Properties.reportedProperty.a(type)).a();
            }
            if (typeQuery != null) {
                // The cached query is copied and parameter 0 is rebound, so later calls with
                // another type do not reuse the first value. Returns null on failure; the caller
                // must close the result.
                query = typeQuery.b().c(0, type).d();
            }
        } catch (Exception ex) {
            reset();
            ex.printStackTrace();
        }
        return query;
    }

    public f<DownloadReport> queryByDownloadIdAndType(DownloadReport report) {
        f<DownloadReport> query = null;
        try {
            String downloadId = report.getDownloadId();
            Integer type = report.getType();
            // The first caller's values only seed the cached query; each call rebinds parameters 0
            // and 1 below.
            if (downloadIdAndTypeQuery == null && ensureDao()) {
                h<DownloadReport> builder = downloadReportDao.g();
                downloadIdAndTypeQuery = builder.a(builder.a(DownloadReportDao.Properties.downloadIdProperty.a(downloadId), DownloadReportDao.Properties.typeProperty.a(type), new j[0])).a();
            }
            if (downloadIdAndTypeQuery != null) {
                query = downloadIdAndTypeQuery.b().c(0, downloadId).c(1, type).d();
            }
        } catch (Exception ex) {
            reset();
            ex.printStackTrace();
        }
        return query;
    }

    public void saveReport(DownloadReport report) {
        try {
            if (ensureDao())
                downloadReportDao.e(new DownloadReport[]{report});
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
            // Runs on the session's async executor, so the existence check and the insert happen
            // later, off the caller's thread. The check and the insert are not atomic, so the
            // unique index remains the final guard against duplicates.
            daoSession.c().a(new Runnable() {
                public void run() {
                    f query = null;
                    try {
                        String downloadId = report.getDownloadId();
                        Integer type = report.getType();
                        if (downloadIdAndTypeQuery == null) {
                            h builder = downloadReportDao.g();
                            downloadIdAndTypeQuery = builder.a(builder.a(DownloadReportDao.Properties.downloadIdProperty.a(downloadId), DownloadReportDao.Properties.typeProperty.a(type), new j[0])).a();
                        }
                        if (downloadIdAndTypeQuery != null) {
                            query = downloadIdAndTypeQuery.b().c(0, downloadId).c(1, type).d();
                            if (query.isEmpty())
                                downloadReportDao.c(report);
                        }
                    } catch (Exception ex) {
                        reset();
                        ex.printStackTrace();
                    } finally {
                        // The lazy list is closed even when the insert throws, so its cursor is
                        // released.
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
             // The runnable executes inside a database transaction. Exceptions it throws are
             // caught and reported, not propagated to the caller.
             daoSession.a(runnable);
        } catch (Exception ex) {
            reset();
            ex.printStackTrace();
        }
    }
}
