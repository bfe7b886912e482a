/*
 * Builds download log records from the download library's entities, stores them through
 * DownloadReportManager and sends them to the addDownLog endpoint through LogCenter. report queues
 * work on one executor per download id; that work looks up the entity, buildReport fills and
 * inserts a DownloadReport, and reportEntity wraps it in a DownloadLogRequest. When the request
 * succeeds, the stored row is marked reported. scheduleReport later resends the records returned
 * by queryByType(0) through sendReport. Type 2 and type 4 records carry extra fields, and a type 4
 * record is matched to the type 2 record that has the same downloadId.
 */
package com.solravia.app.market.download.logreport;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.solravia.app.market.ThreadUtils;
import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.download.logreport.dao.DownloadReport;
import com.solravia.app.market.download.logreport.dao.DownloadReportDao;
import com.solravia.app.market.download.logreport.dao.DownloadReportManager;
import com.solravia.app.market.http.Md5Utils;
import com.solravia.app.market.http.request.AppApi;
import com.solravia.app.market.http.request.AppApiFactory;
import com.solravia.app.market.log.Logger;
import com.solravia.app.market.log.LogCenter;
import com.solravia.app.market.log.ResultCallback;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppManager;
import com.solravia.app.market.os.BaseEventSource;
import com.solravia.library.downloads.dao.DownloadInfo;

import org.greenrobot.greendao.query.LazyList;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadLogReporter {

    private static final String TAG = DownloadLogReporter.class.getSimpleName();
    /**
     * Maps a download id to its executor. Only report reads or changes it, on the caller's thread.
     */
    private static ArrayMap<Long, WeakReference<ExecutorService>> executorMap = new ArrayMap<Long, WeakReference<ExecutorService>>();

    public static void report(final int type, final long id) {
        // one single-thread executor per download keeps its reports in order
        WeakReference<ExecutorService> ref = executorMap.get(id);
        ExecutorService executor = null;
        // A fresh executor replaces the old one when there is no entry or the weak reference has
        // been cleared, so ordering holds only while the previous executor is still reachable.
        if (ref == null || (executor = ref.get()) == null) {
            executor = Executors.newSingleThreadExecutor();
            executorMap.put(id, new WeakReference<ExecutorService>(executor));
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The entity is looked up when the task runs, not when report is called; a missing
                // entity sends nothing.
                DownloadInfo entity = DownloadController.getInstance().findEntity(id);
                if (entity != null) {
                    reportEntity(type, entity);
                }
            }
        });
        // After a type 4 report the entry is dropped. The task already queued still runs on that
        // executor, and a later report for the same id starts a new one.
        if (4 == type) {
            executorMap.remove(id);
        }
    }

    /**
     * Runs on the per-download executor. Entries without a softId are skipped, because the server
     * requires it.
     */
    private static void reportEntity(int type, DownloadInfo entity) {
        // Any exception from getSoftId also ends the report without sending.
        try {
            if (entity.getSoftId() == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        DownloadReport report = buildReport(type, entity);
        // A null id becomes -1, so only a record with a positive id is sent. A type 4 record that
        // returned early from buildReport never went through insertIfAbsentAsync.
        long id = report.getId() != null ? report.getId() : -1;

        if (id > 0) {
            DownloadLogRequest report1 = new DownloadLogRequest();
            report1.url = AppApiFactory.BASE_URL + AppApi.PATH + "addDownLog";
            report1.report = report;

            // The id is captured so that onSuccess reloads the stored row instead of changing this
            // in-memory copy.
            final long reportId = id;
            report1.callback = new ResultCallback() {
                @Override
                public void onResult(String result) {

                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {
                    final DownloadReportManager manager = DownloadReportManager.getInstance();
                    final DownloadReportDao dao = manager.getDownloadReportDao();
                    if (dao != null) {
                        // The load and the save run in one transaction; if the row no longer
                        // exists, nothing is written.
                        manager.runInTransaction(new Runnable() {
                           @Override
                           public void run() {
                               DownloadReport report = dao.load(reportId);
                               if (report != null) {
                                   report.setReported(1);
                                   manager.saveReport(report);
                               }
                           }
                       });
                    }
                }
            };
            LogCenter.getInstance().enqueue(report1);
        }
    }

    /**
     * Copies the entity's fields into a new record, adds type-specific data, stores it and returns
     * it. The caller decides from the record's id whether to send it.
     */
    private static DownloadReport buildReport(int type, DownloadInfo entity) {
        DownloadReport logReport = new DownloadReport();
        logReport.setSoftId(entity.getSoftId());
        logReport.setType(type);
        // A URI ending in "?history" forces is_update to 2. Otherwise the entity's isUpdate is sent.
        if (!TextUtils.isEmpty(entity.getUri()) && entity.getUri().endsWith("?history")) {
            logReport.setIsUpdate(2);
        } else {
            logReport.setIsUpdate(entity.getIsUpdate());
        }
        logReport.setPlatform(entity.getPlatform());
        logReport.setExtraInfo(entity.getExtraInfo());
        logReport.setSoftName(entity.getAppName());
        logReport.setSourceFrom(entity.getSourceFrom());
        // Example: entity _id 42 with 3 active downloads gives "i42v3". Because the active count
        // is part of the id, a type 4 record finds its type 2 record only when both were built
        // with the same count.
        logReport.setDownloadId("i" + entity.get_id() + "v" + DownloadController.getInstance().getActiveCount());
        logReport.setReported(0);

        DownloadReportManager manager = DownloadReportManager.getInstance();
        if (type == 2) {
            // For a finished download, the file at the local path is hashed and parsed as an
            // archive.
            logReport.setFileMd5(Md5Utils.computeFileMd5(entity.getLocalPath()));
            int versionCode = 0;
            try {
                PackageManager pm = AppContext.getContext().getPackageManager();
                if (pm != null) {
                    // Any failure leaves versionCode at 0.
                    PackageInfo pkgInfo = pm.getPackageArchiveInfo(entity.getLocalPath(), PackageManager.GET_GIDS);
                    if (pkgInfo != null) {
                        versionCode = pkgInfo.versionCode;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            logReport.setSoftVercode(versionCode);
        } else if (type == 4) {
            // an install is only recorded when its download was recorded
            DownloadReport query = new DownloadReport();
            query.setDownloadId(logReport.getDownloadId());
            query.setType(2);
            // Looks for a stored type 2 record with the same downloadId.
            LazyList<DownloadReport> downloadReports = manager.queryByDownloadIdAndType(query);
            try {
                if (downloadReports == null || downloadReports.isEmpty()) {
                    // The record returns with only the fields set so far and is not inserted. The
                    // finally block still closes the list on this path.
                    return logReport;
                }
            } finally {
                if (downloadReports != null) {
                    downloadReports.close();
                }
            }
        }
        // These fields are set before fillMd5Status because it reads the package name.
        logReport.setPackageName(entity.getPackageName());
        logReport.setAppVercode(entity.getVersionCode());
        logReport.setAppVersion(entity.getVersionName());
        logReport.setTypeId(entity.getTypeId());
        logReport.setCateId(entity.getCateId());
        logReport.setCateTitle(entity.getCateTitle());
        fillMd5Status(logReport);
        // Every record that reaches this line is stored with reported 0 until a send succeeds.
        manager.insertIfAbsentAsync(logReport);
        return logReport;
    }

    /**
     * Only type 4 records get isMd5Changed. It is 1 when the stored download md5 and the installed
     * apk's md5 are both non-empty and differ, and 0 otherwise.
     */
    private static void fillMd5Status(DownloadReport report) {
        int type = BaseEventSource.toIntOrZero(report.getType());
        if (type == 4) {
            // compare the installed apk's md5 with the downloaded file's
            try {
                String packageName = report.getPackageName();
                PackageManager pm = AppContext.getContext().getPackageManager();
                // getApplicationInfo throws NameNotFoundException for a package that is not
                // installed. The catch below then leaves isMd5Changed unset.
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                File apkFile = new File(appInfo.sourceDir);
                DownloadReport query = new DownloadReport();
                query.setDownloadId(report.getDownloadId());
                query.setType(2);
                LazyList<DownloadReport> downloadReports = DownloadReportManager.getInstance().queryByDownloadIdAndType(query);
                if (downloadReports != null && downloadReports.size() > 0) {
                    try {
                        // Only the first matching type 2 record is used; the return still passes
                        // through the finally that closes the list.
                        for (DownloadReport downloadReport : downloadReports) {
                            String md5Download = downloadReport.getFileMd5();
                            String md5Install = Md5Utils.computeFileMd5(apkFile.getAbsolutePath());
                            // Example: a download md5 of "ab" and an install md5 of "cd" give 1;
                            // an empty download md5 gives 0 whatever the install md5 is.
                            if (TextUtils.isEmpty(md5Download) || TextUtils.isEmpty(md5Install)) {
                                report.setIsMd5Changed(0);
                            } else {
                                if (md5Download.equals(md5Install)) {
                                    report.setIsMd5Changed(0);
                                } else {
                                    report.setIsMd5Changed(1);
                                }
                            }
                            return;
                        }
                    } finally {
                        downloadReports.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a stored record again. Unlike reportEntity, it does not check the id or softId here;
     * DownloadLogRequest.handle does the softId check.
     */
    private static void sendReport(final DownloadReport report) {
        if (report != null) {
            DownloadLogRequest report1 = new DownloadLogRequest();
            report1.url = AppApiFactory.BASE_URL + AppApi.PATH + "addDownLog";
            report1.report = report;

            report1.callback = new ResultCallback() {
                @Override
                public void onResult(String result) {

                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {
                    DownloadReportManager manager = DownloadReportManager.getInstance();
                    // Marks and saves the same object that was passed in, not a reloaded row.
                    report.setReported(1);
                    manager.saveReport(report);
                }
            };
            LogCenter.getInstance().enqueue(report1);
        }
    }

    /**
     * Waits 5000 ms on the AppManager handler, then moves the resend onto a worker thread so the
     * database and md5 work stay off the handler.
     */
    public static void scheduleReport() {
        AppManager appManager = AppManager.getInstance(AppContext.getContext());
        appManager.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            reportUnreported();
                        } catch (Exception e) {
                            // Any exception during the resend is only printed, so one failed pass
                            // does not stop later scheduling calls.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 5000);
    }

    private static void reportUnreported() {
        LazyList<DownloadReport> downloadReports = DownloadReportManager.getInstance().queryByType(0);
        if (downloadReports != null) {
            Logger.warn("DownloadLog", "Report unreported logs");
            try {
                // Each record is enqueued as its own request; success of one does not depend on
                // the others.
                for (int i = 0; i < downloadReports.size(); i++) {
                    sendReport(downloadReports.get(i));
                }
            } finally {
                // The lazy list holds a database cursor, so it is closed even if sendReport
                // throws.
                downloadReports.close();
            }
        }
    }

}
