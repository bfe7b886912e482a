/*
 * Installs finished downloads one at a time on a single background worker. enqueue logs a report
 * and puts each download id on a blocking queue, starting the worker on first use. The worker
 * takes each id, resolves its APK path and runs PmInstaller with the shell CommandRunner; any
 * result other than 1 hands the download to AppInstaller.installDownloadedApk. The constructor
 * sets that runner and debuggable only when this app's package has FLAG_SYSTEM. An interrupt or
 * ShellException ends the worker and clears the singleton, so the next getInstance builds a fresh
 * queue with its own worker.
 */
package com.solravia.app.market.os;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solravia.app.market.ThreadUtils;
import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.download.logreport.DownloadLogReporter;
import com.solravia.app.market.util.AppInfo;
import com.solravia.app.market.util.AppInstaller;
import com.solravia.app.market.shell.impl.CommandRunner;
import com.solravia.app.market.shell.impl.ShellCommandRunner;
import com.solravia.app.market.shell.PmInstaller;
import com.solravia.app.market.shell.error.ShellException;
import com.solravia.library.downloads.DownloadManager;
import com.solravia.library.downloads.DownloadTask;
import com.solravia.library.downloads.dao.DownloadInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class InstallQueue {
    /**
     * Created by startWorker and stays null until the first enqueue.
     */
    private BlockingQueue<Long> queue;
    private volatile boolean started;

    private static volatile InstallQueue instance;

    private CommandRunner installer;
    private volatile boolean debuggable;

    /**
     * Each call makes a new queue. enqueue calls this only under its lock and before setting
     * started, so it runs once per instance.
     */
    private void startWorker() {
        queue = new LinkedBlockingQueue<>();
        ThreadUtils.execute(new Runnable() {
            // Only the worker thread reads or writes this flag.
            private boolean isRunning = true;
            @Override
            public void run() {
                long downloadId = -1;
                Context context = AppContext.getContext();
                while (isRunning) {
                    // Reset on each pass so that, when take itself throws, the catch blocks act on
                    // -1 rather than the previous id.
                    downloadId = -1;
                    try {
                        downloadId = queue.take();
                        if (downloadId < 0) {
                            continue;
                        }
                        String apkPath = DownloadTask.getFilePath(downloadId);
                        int code = PmInstaller.installApk(apkPath, getInstaller());
                        // anything but 1 falls back to the normal installer
                        if (code != 1) {
                            finishInstall(context, downloadId);
                            String msg = "Trigger normal install \r\nCode: " +
                                    code + " " + apkPath;
                            DownloadManager.getInstance().logDebug(msg, "installer");
                        }
                    } catch (InterruptedException e) {
                        // Clearing the singleton lets the next getInstance build a new
                        // InstallQueue, whose first enqueue starts a new worker.
                        instance = null;
                        // The interrupted id gets status 200 but, unlike finishInstall, is not
                        // handed to the normal installer.
                        DownloadInfo info = DownloadController.getInstance().findEntity(downloadId);
                        if (info != null) {
                            info.setStatus(200);
                            DownloadController.getInstance().updateEntity(info);
                        }
                        String msg = android.util.Log.getStackTraceString(e);
                        DownloadManager.getInstance().logDebug(msg, "installer");
                        isRunning = false;
                    } catch (ShellException e) {
                        instance = null;
                        finishInstall(context, downloadId);
                        String msg = "Trigger normal install id="
                                + downloadId + "\r\n" +
                                android.util.Log.getStackTraceString(e);
                        DownloadManager.getInstance().logDebug(msg, "installer");
                        // The ids still queued go to the normal installer too, as this worker stops.
                        Long next;
                        while ((next = queue.poll()) != null) {
                            finishInstall(context, next);
                        }
                        isRunning = false;
                    }
                }
            }
        });
    }

    /**
     * Does nothing when no entity matches the id. Otherwise it saves status 200 before launching
     * the normal installer for that entry.
     */
    private void finishInstall(Context context, long downloadId) {
        DownloadInfo info = DownloadController.getInstance().findEntity(downloadId);
        if (info != null) {
            info.setStatus(200);
            DownloadController.getInstance().updateEntity(info);
            AppInstaller.installDownloadedApk(context, info);
        }
    }

    /**
     * If the package lookup throws NameNotFoundException, debuggable stays false and installer
     * stays null; only the stack trace is printed.
     */
    private InstallQueue() {
        try {
            PackageInfo packageInfo = AppContext.getContext().getPackageManager().
                    getPackageInfo(AppInfo.getAppPackage(), PackageManager.GET_GIDS);
            // silent install is only available when running as a system app
            if (((packageInfo.applicationInfo.flags) & ApplicationInfo.FLAG_SYSTEM) != 0) {
                debuggable = true;
                installer =  ShellCommandRunner.getInstance();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking on the volatile instance, which the worker may reset to null after a
     * failure.
     */
    public static InstallQueue getInstance() {
        if (instance == null) {
            synchronized (InstallQueue.class) {
                if (instance == null)
                    instance = new InstallQueue();
            }
        }
        return instance;
    }

    /**
     * Starts the worker on first use, once even when two downloads finish together. The report is
     * sent before put, so an interrupted put still leaves a report.
     */
    public synchronized void enqueue(long id) {
        if (!started) {
            startWorker();
            started = true;
        }
        try {
            DownloadLogReporter.report(3, id);
            queue.put(id);
        } catch (InterruptedException e) {
            // If the id cannot be queued, the entry gets status 200 and an empty status text and is
            // not retried here.
            DownloadInfo info = DownloadController.getInstance().findEntity(id);
            if (info != null) {
                info.setStatus(200);
                info.setStatusText("");
                DownloadController.getInstance().updateEntity(info);
            }
            String msg = android.util.Log.getStackTraceString(e);
            DownloadManager.getInstance().logDebug(msg, "installer");
        }
    }

    /**
     * Reports the system-app flag set in the constructor.
     */
    public boolean isDebuggable() {
        return debuggable;
    }

    private CommandRunner getInstaller() {
        return installer;
    }
}
