/*
 * A process-wide singleton that tracks download tasks by url and wraps DownloadDbManager for
 * storing and querying DownloadInfo rows. Callers register tasks with addTask, then report each
 * change through updateStatus. updateStatus moves the task between url-keyed state maps and hands
 * two flags to dispatchStatusChange. One flag rebuilds the system notifications and signals
 * DownloadService; the other posts message 110 to the optional Handler. init must run before
 * anything that touches the context, such as notifications, connectivity or getContext.
 */
package com.solravia.library.downloads;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.solravia.library.a.Logger;
import com.solravia.library.downloads.interfaces.AppResolver;
import com.solravia.library.downloads.interfaces.NotificationBuilder;
import com.solravia.library.downloads.dao.DownloadDbManager;
import com.solravia.library.downloads.dao.DownloadInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.LazyList;

public class DownloadManager {

    private static final String TAG = DownloadManager.class.getSimpleName();
    /**
     * Static, so one flag is shared by every caller; setDebugEnabled writes it and logDebug reads
     * it.
     */
    public static boolean debugEnabled = false;
    private Context context;
    private String packageName;
    private String appName;
    private Handler handler;
    // --- Listener Fields ---
    private AppResolver appResolver;
    private NotificationBuilder notificationHelper;
    private ConnectivityManager connectivityManager;
    /**
     * Registry of every task keyed by url; getTask, addTask and removeTask lock on this map
     * itself.
     */
    private final Map<String, DownloadTask> allTasks = new HashMap<>();
    /**
     * Whether this map is empty decides which branch refreshNotification takes.
     */
    private final Map<String, DownloadTask> runningTasks = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * The maps from here to queuedTasks are state buckets keyed by url, and a task may sit in
     * several at once. For example, status 194 puts one task into finished, failed, pending and
     * queued.
     */
    private final LinkedHashMap<String, DownloadTask> pendingTasks = new LinkedHashMap<>();
    private final LinkedHashMap<String, DownloadTask> pausedTasks = new LinkedHashMap<>();
    private final Map<String, DownloadTask> completedTasks = Collections.synchronizedMap(new LinkedHashMap<>());
    private final LinkedHashMap<String, DownloadTask> canceledTasks = new LinkedHashMap<>();
    private final LinkedHashMap<String, DownloadTask> failedTasks = new LinkedHashMap<>();
    private final LinkedHashMap<String, DownloadTask> finishedTasks = new LinkedHashMap<>();
    private final LinkedHashMap<String, DownloadTask> queuedTasks = new LinkedHashMap<>();
    /**
     * Exposed only to package code through getFutures, as the live map.
     */
    private final Map<String, Future<?>> futures = new ConcurrentHashMap<>();
    /**
     * Captured once at construction, while sendDaoMessage and logMessage look the DAO singleton up
     * again on each call.
     */
    private DownloadDbManager downloadDao = DownloadDbManager.getInstance();
    private final StorageChecker storageStats = new StorageChecker();

    /**
     * Returns the live map, so changes made by callers alter this manager's state.
     */
    public LinkedHashMap<String, DownloadTask> getPausedTasks() {
        return this.pausedTasks;
    }

    public LinkedHashMap<String, DownloadTask> getQueuedTasks() {
        return this.queuedTasks;
    }

    public void sendDaoMessage(int what, Object... args) {
        DownloadDbManager.getInstance().postMessage(what, args);
    }

    public void logMessage(CharSequence msg) {
        DownloadDbManager.getInstance().showToast(msg);
    }

    /**
     * The application context is stored before the package lookup, so it survives a failed lookup.
     * If the lookup throws, the error is printed, packageName and appName stay unset, and this is
     * still returned for chaining.
     */
    public DownloadManager init(Context context) {
        try {
            this.context = context.getApplicationContext();
            PackageManager pkgMgr = context.getPackageManager();
            PackageInfo info = pkgMgr.getPackageInfo(context.getPackageName(), 0);
            this.packageName = info.packageName;
            this.appName = info.applicationInfo.loadLabel(pkgMgr).toString();
            return this;
        } catch (final Throwable throwable) {
            throwable.printStackTrace();
        }
        return this;
    }

    /**
     * Only InstanceHolder constructs the single instance.
     */
    private DownloadManager() {
    }

    @SuppressLint("CONTEXT_LEAK")
    public static Context getContext() {
        return InstanceHolder.instance.context;
    }

    public static DownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    public void logDebug(String tag, String message) {
        if (debugEnabled) {
            Logger.warn(tag, message);
        }
    }

    /**
     * Sets the shared static flag and Logger's default switch together, and returns this for
     * chaining.
     */
    public DownloadManager setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
        Logger.enableDefault(enabled);
        return this;
    }

    public DownloadManager setLogListener(Logger.LogPrinter printer) {
        Logger.setPrinter(printer);
        return this;
    }

    public Handler getHandler() {
        return handler;
    }

    public DownloadManager setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public AppResolver getAppResolver() {
        return appResolver;
    }

    public DownloadManager setAppResolver(AppResolver appResolver) {
        this.appResolver = appResolver;
        return this;
    }

    public NotificationBuilder getNotificationHelper() {
        return notificationHelper;
    }

    /**
     * The two flags it computes feed dispatchStatusChange. hasPausedChanged decides whether the
     * handler message is sent, and runningRemoved decides whether notifications are rebuilt.
     * notificationStatus becomes arg1 of that message.
     */
    void updateStatus(DownloadTask task, int status, boolean notify) {
        boolean runningRemoved = true;
        boolean hasPausedChanged;
        int notificationStatus = -1;
        // The new status is stored even when notify is false, so a later call with the same status
        // and notify true does nothing at all.
        if (task.status != status) {
            task.status = status;
            if (notify) {
                switch (status) {
                    case 0:
                    case 190:
                    case 192:
                    case 197:
                    case 600: {
                        // Each step uses |= rather than a short-circuit form, so every put and
                        // remove runs even after the flag is already true.
                        hasPausedChanged = pendingTasks.put(task.url, task) == null;
                        hasPausedChanged |= pausedTasks.remove(task.url) != null;
                        hasPausedChanged |= failedTasks.remove(task.url) != null;
                        // runningRemoved stays true only if the task was newly added to running.
                        // For example, a running task going from 192 to 190 replaces its entry, so
                        // notifications are not rebuilt.
                        if (runningTasks.put(task.url, task) != null) {
                            runningRemoved = false;
                        }
                        finishedTasks.remove(task.url);
                        queuedTasks.put(task.url, task);
                        notificationStatus = 0;
                        break;
                    }
                    // Status 194 adds the task to finished and then runs the 193 handling as well.
                    case 194:
                        finishedTasks.put(task.url, task);
                        // falls through
                    case 193: {
                        // The non-short-circuit | guarantees the pending put runs even when the
                        // failed put already returned null.
                        hasPausedChanged = failedTasks.put(task.url, task) == null | pendingTasks.put(task.url, task) == null;
                        // Notifications are rebuilt only if the task was actually in running.
                        if (runningTasks.remove(task.url) == null) {
                            runningRemoved = false;
                        }
                        queuedTasks.put(task.url, task);
                        notificationStatus = 0;
                        break;
                    }
                    case 196: {
                        // The task enters paused and failed, leaves pending, running and queued,
                        // and is reported with notification status 1.
                        hasPausedChanged = pausedTasks.put(task.url, task) == null;
                        hasPausedChanged |= pendingTasks.remove(task.url) != null;
                        hasPausedChanged |= failedTasks.put(task.url, task) == null;
                        runningRemoved = runningTasks.remove(task.url) != null;
                        queuedTasks.remove(task.url);
                        notificationStatus = 1;
                        break;
                    }
                    // Statuses 200 and 601 move the task from pending into completed. Notification
                    // status 2 is set only if it was pending; otherwise -1 is kept, but no message
                    // is sent in that case either.
                    case 200:
                    case 601: {
                        if (pendingTasks.remove(task.url) != null) {
                            hasPausedChanged = true;
                        } else {
                            hasPausedChanged = false;
                        }
                        queuedTasks.put(task.url, task);
                        if (hasPausedChanged) {
                            notificationStatus = 2;
                        }
                        completedTasks.put(task.url, task);
                        if (runningTasks.remove(task.url) == null) {
                            runningRemoved = false;
                        }
                        break;
                    }
                    case 602: {
                        // The task leaves completed, pending, paused, failed and running.
                        runningRemoved = detachTask(task);
                        runningTasks.remove(task.url);
                        canceledTasks.put(task.url, task);
                        notificationStatus = 3;
                        queuedTasks.remove(task.url);
                        hasPausedChanged = runningRemoved;
                        break;
                    }
                    case 603: {
                        // Status 603 moves the task from canceled to completed. It sends message
                        // status 4 only if the task was canceled, and never rebuilds
                        // notifications.
                        if (canceledTasks.remove(task.url) != null) {
                            hasPausedChanged = true;
                        } else {
                            hasPausedChanged = false;
                        }
                        if (hasPausedChanged) {
                            notificationStatus = 4;
                        }
                        completedTasks.put(task.url, task);
                        runningRemoved = false;
                        break;
                    }
                    // Both flags are false here, so the dispatch below does nothing.
                    default: {
                        runningRemoved = false;
                        hasPausedChanged = false;
                        break;
                    }
                }
                dispatchStatusChange(hasPausedChanged, notificationStatus, task, runningRemoved);
            }
        }
    }

    /**
     * Returns true if the task was removed from at least one of the four maps; a null task returns
     * false.
     */
    private boolean detachTask(DownloadTask task) {
        boolean hasPausedChanged = false;
        if (task != null) {
            hasPausedChanged = completedTasks.remove(task.url) != null;
            hasPausedChanged |= pendingTasks.remove(task.url) != null;
            hasPausedChanged |= pausedTasks.remove(task.url) != null;
            hasPausedChanged |= failedTasks.remove(task.url) != null;
        }
        return hasPausedChanged;
    }

    /**
     * Notifications are updated before the handler message is posted.
     */
    public void dispatchStatusChange(boolean statusChanged, int notifyStatus, DownloadTask task, boolean progressChanged) {
        updateNotification(notifyStatus, task, progressChanged);
        sendStatusMessage(statusChanged, notifyStatus, task);
    }

    private void sendStatusMessage(boolean statusChanged, int notifyStatus, DownloadTask task) {
        // With no handler set, status changes are only reflected in notifications.
        if (handler != null && statusChanged) {
            Message msg = handler.obtainMessage(110);
            msg.obj = task;
            msg.arg1 = notifyStatus;
            msg.sendToTarget();
        }
    }

    /**
     * Status 3 is the cancel path. It posts a notification built for this task under id 16387 and
     * clears id 16386. Every other status rebuilds the aggregate notifications through
     * refreshNotification.
     */
    private void updateNotification(int status, DownloadTask task, boolean taskUpdated) {
        if (taskUpdated) {
            if (status == 3) {
                NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationHelper != null && notificationMgr != null) {
                    Notification notification = notificationHelper.createNotificationFor(task);
                    if (notification != null) {
                        notificationMgr.notify(16387, notification);
                    }
                    notificationMgr.cancel(16386);
                }
            } else {
                refreshNotification();
            }
        }
    }

    /**
     * Nothing happens, not even the service start, when no NotificationBuilder is set. While any
     * task is running, both aggregate ids are cleared and DownloadService is asked to show.
     * Otherwise the first non-empty map among finished, paused and completed picks the builder
     * call and id, and the service is asked to hide.
     */
    private void refreshNotification() {
        if (notificationHelper != null) {
            String action = "action_hide_notification";
            Notification notification = null;
            // This placeholder id is never used, because notify runs only when a notification was
            // built, and every branch that builds one also sets the id.
            int notifyType = Integer.MAX_VALUE;
            if (!runningTasks.isEmpty()) {
                NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationMgr != null) {
                    notificationMgr.cancel(16385);
                    notificationMgr.cancel(16386);
                }
                action = "action_show_notification";
            } else {
                if (finishedTasks.size() > 0) {
                    notification = notificationHelper.createProgressNotification();
                    notifyType = 16385;
                } else if (pausedTasks.size() > 0) {
                    notification = notificationHelper.createCompletedNotification();
                    notifyType = 16385;
                } else if (completedTasks.size() > 0) {
                    notification = notificationHelper.createFailedNotification();
                    notifyType = 16386;
                }
                NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationMgr != null) {
                    if (notification != null) {
                        notificationMgr.notify(notifyType, notification);
                    }
                    // Id 16385 is shared by the finished and paused cases, so it is cleared only
                    // when both maps are empty.
                    if (finishedTasks.size() == 0 && pausedTasks.size() == 0) {
                        notificationMgr.cancel(16385);
                    }
                    if (completedTasks.size() == 0) {
                        notificationMgr.cancel(16386);
                    }
                }
            }
            // Started on every refresh, with the show or hide action chosen above.
            final Intent intent = new Intent(context, DownloadService.class);
            intent.setAction(action);
            context.startService(intent);
        }
    }

    Map<String, Future<?>> getFutures() {
        return futures;
    }

    /**
     * Returns the registry itself; the lock covers only the return, not the caller's later use.
     */
    public Map<String, DownloadTask> getAllTasks() {
        synchronized (allTasks) {
            return allTasks;
        }
    }

    /**
     * The key is the task url, as stored by addTask.
     */
    public DownloadTask getTask(String id) {
        synchronized (allTasks) {
            return allTasks.get(id);
        }
    }

    /**
     * Tasks are kept under their url; null tasks and tasks without a url are ignored.
     */
    public void addTask(DownloadTask task) {
        if (task != null) {
            if (!TextUtils.isEmpty(task.url)) {
                synchronized (allTasks) {
                    allTasks.put(task.url, task);
                }
            }
        }
    }

    /**
     * Requires a non-null task, since task.url is read. It clears the url from the registry and
     * every bucket under the registry lock. It then dispatches status 5 with both flags true,
     * which rebuilds notifications and, with a handler set, posts arg1 5.
     */
    public void removeTask(DownloadTask task) {
        synchronized (allTasks) {
            allTasks.remove(task.url);
            pendingTasks.remove(task.url);
            pausedTasks.remove(task.url);
            completedTasks.remove(task.url);
            runningTasks.remove(task.url);
            canceledTasks.remove(task.url);
            failedTasks.remove(task.url);
            finishedTasks.remove(task.url);
            queuedTasks.remove(task.url);
        }
        dispatchStatusChange(true, 5, task, true);
    }

    /**
     * The threshold is 10485760 bytes, which is 10 MiB; for example, 8 MiB free returns false.
     * External storage is measured only when its state is "mounted", otherwise the data directory
     * is measured.
     */
    public boolean hasEnoughSpace() {
        try {
            long length = 0;
            if ("mounted".equals(Environment.getExternalStorageState())) {
                length = storageStats.getAvailableBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
            } else {
                length = storageStats.getAvailableBytes(Environment.getDataDirectory().getAbsolutePath());
            }
            if (length < 10485760L) {
                return false;
            }
        } catch (final Exception e) {
            // If the first measurement throws, the data directory is measured instead, and an
            // exception here propagates to the caller.
            long length2 = 0;
            length2 = storageStats.getAvailableBytes(Environment.getDataDirectory().getAbsolutePath());
            if (length2 < 10485760L) {
                return false;
            }
        }
        return true;
    }

    public void insertTask(DownloadTaskHolder holder) {
        try {
            // Flag 1 is set only when the entity has a uri; the entity is inserted either way, and
            // failures are printed and swallowed.
            if (holder.entity.getUri() != null) {
                holder.entity.setFlag(1);
            }
            downloadDao.asyncInsert(new DownloadInfo[]{holder.entity});
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Null runnables are ignored; this uses the DAO's runInTxAsync, while postOnDaoThread below
     * uses runInTx.
     */
    public void runOnDaoThread(Runnable runnable) {
        if (runnable != null) {
            downloadDao.runInTxAsync(runnable);
        }
    }

    public void postOnDaoThread(Runnable runnable) {
        if (runnable != null) {
            downloadDao.runInTx(runnable);
        }
    }

    /**
     * Ids with no stored row are skipped, and a null or empty array does nothing. Each found row
     * gets status 490 and deleteFile 2 when paused, else 1.
     */
    public void markDownloads(boolean paused, long... downloadIds) {
        if (downloadIds != null && downloadIds.length >= 1) {
            final List<DownloadInfo> updatedList = new ArrayList<>();
            for (long downloadId : downloadIds) {
                final DownloadInfo download = findById(downloadId);
                if (download != null) {
                    download.setStatus(490);
                    download.setDeleteFile(paused ? 2 : 1);
                    updatedList.add(download);
                }
            }
            final int size = updatedList.size();
            // One row gets flag 2 and a single update. With more rows, only the first gets flag 3
            // and all are batch-updated; for ids {5, 9} both found, row 5 carries flag 3.
            if (size == 1) {
                DownloadInfo dbDownload = updatedList.get(0);
                dbDownload.setFlag(2);
                downloadDao.update(dbDownload);
            } else if (size > 1) {
                DownloadInfo dbDownload = updatedList.get(0);
                dbDownload.setFlag(3);
                downloadDao.batchUpdate(updatedList.toArray(new DownloadInfo[size]));
            }
        }
    }

    /**
     * Returns null, after logging a warning, when no ConnectivityManager is available.
     */
    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivity = getConnectivityManager();
        NetworkInfo networkInfo;
        if (connectivity == null) {
            Log.w("DownloadManager", "couldn't get connectivity manager");
            networkInfo = null;
        } else {
            networkInfo = connectivity.getActiveNetworkInfo();
        }
        return networkInfo;
    }

    /**
     * Looked up once and cached; it needs the context stored by init.
     */
    private ConnectivityManager getConnectivityManager() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    /**
     * Maps null to 0 so callers can unbox without a null check; longOrZero does the same for Long.
     */
    public static Integer intOrZero(Integer val) {
        return val == null ? 0 : val;
    }

    public static Long longOrZero(Long val) {
        return val == null ? 0L : val;
    }

    /**
     * Returns every stored row in ascending order of the given property.
     */
    public LazyList<DownloadInfo> queryDownloads(Property property) {
        return this.downloadDao.queryAllOrderAsc(property);
    }

    public void deleteById(Long deleteId) {
        if (deleteId != null) {
            this.downloadDao.delete(deleteId);
        }
    }

    public void deleteByIdAsync(Long downloadId) {
        if (downloadId != null) {
            this.downloadDao.asyncDelete(new Long[]{downloadId});
        }
    }

    /**
     * Only rows that already have an id are flagged 1 and updated; others are ignored. A null
     * argument throws, since get_id is called on it.
     */
    public void saveDownload(DownloadInfo download) {
        if (download.get_id() != null) {
            download.setFlag(1);
            this.downloadDao.update(download);
        }
    }

    public LazyList<DownloadInfo> queryByStatus(int status) {
        return this.downloadDao.queryByStatus(status);
    }

    public DownloadInfo findById(Long id) {
        return this.downloadDao.queryById(id);
    }

    public LazyList<DownloadInfo> findByKey(String uri) {
        return this.downloadDao.queryByUri(uri);
    }

    /**
     * The path is passed to the DAO's queryByPkgName lookup.
     */
    public LazyList<DownloadInfo> queryByPath(String filePath) {
        return this.downloadDao.queryByPkgName(filePath);
    }

    /**
     * Always 1.
     */
    public int getVersion() {
        return 1;
    }

    /**
     * A Runnable that wraps one DownloadInfo so its insertion can be handed to an executor. The
     * constructor rejects a null entity with NullPointerException and starts status at -1. run
     * hands the holder to the singleton's insertTask.
     */
    public static class DownloadTaskHolder implements Runnable {
        private int status;
        private DownloadInfo entity;
        private boolean autoResume = true;
        public boolean canceled = false;

        public DownloadTaskHolder(DownloadInfo download) {
            super();
            this.status = -1;
            if (download == null) {
                throw new NullPointerException();
            }

            this.entity = download;
        }

        /**
         * Inserts the entity on the DAO thread, which starts its download.
         */
        @Override
        public void run() {
            getInstance().insertTask(this);
        }
    }


    /**
     * The instance is created when this holder class is first initialized, which happens on the
     * first getInstance or getContext call.
     */
    private static class InstanceHolder {
        private static DownloadManager instance = new DownloadManager();
    }
}
