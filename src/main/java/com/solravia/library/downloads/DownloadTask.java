package com.solravia.library.downloads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.text.format.Formatter;

import com.solravia.library.downloads.dao.DownloadDbManager;
import com.solravia.library.downloads.dao.DownloadInfo;
import com.solravia.library.downloads.interfaces.DownloadItemView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One download in memory: the stored row read into the fields the download thread, the manager
 * and the views use. The manager keys tasks by url. The task pushes its state to the views bound
 * to it, on the main thread.
 */
public class DownloadTask {
    public long id;
    /** The download URL, which also keys the task. */
    public String url;
    /** The row's URI; the thread replaces it with the package name read from the APK. */
    public String uri;
    /** Where the last attempt was redirected to, for resuming there. */
    public String alternateUrl;
    public String cookie;
    /** The file the download is written to. */
    public String filePath;
    /** The MIME type the server gave. */
    public String mimeType;
    /** -1 while unknown. */
    public long totalBytes = -1;
    public long currentBytes;
    /** Bytes per second of the running download. */
    public long speed;
    public int versionCode;
    public String versionName;
    public String appName;
    public String title;
    public String iconUrl;
    public String packageName;
    public int sourceType;
    /** The user agent to send; the default one when null. */
    public String userAgent;
    /** Whether the file goes with the task when it is cancelled. */
    public boolean deleted;
    public int minSdkVersion;
    public int validateFailures;
    /** The file's expected MD5; a partial file cannot be resumed against one. */
    public String md5;
    /** The server's ETag, sent back as If-Match when resuming. */
    public String etag;
    /** 2 when the download may only run over Wi-Fi. */
    public int allowedNetworks;
    /** 2 when the APK is not signed like the installed app. */
    public int signatureError;
    /**
     * Volatile because other threads change it while notifyViews reads it on the main thread.
     */
    public volatile int status;
    /** From 0 to 1. */
    public float progress;

    private DownloadInfo entity;
    private Context context;
    StorageChecker storageChecker;
    private final List<DownloadItemView> views = new ArrayList<>();
    private WeakReference<Activity> activityRef;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadTask() {
    }

    public DownloadInfo getEntity() {
        return entity;
    }

    /**
     * Reads the stored row into the task; the status is the manager's to change.
     */
    void refresh(DownloadInfo row) {
        entity = row;
        id = DownloadManager.longOrZero(row.get_id());
        url = row.getUri();
        // url and uri start the same; url keeps keying the task when the thread changes uri.
        uri = row.getUri();
        alternateUrl = row.getRedirectUri();
        cookie = row.getCookie();
        filePath = row.getLocalPath();
        mimeType = row.getMimeType();
        // A null total means unknown (-1), so sizeText and leftTime show nothing.
        totalBytes = row.getTotalBytes() != null ? row.getTotalBytes() : -1;
        currentBytes = DownloadManager.longOrZero(row.getCurrentBytes());
        speed = DownloadManager.intOrZero(row.getSpeed());
        versionCode = DownloadManager.intOrZero(row.getVersionCode());
        versionName = row.getVersionName();
        appName = row.getAppName();
        title = row.getAppName();
        iconUrl = row.getIconUrl();
        packageName = row.getPackageName();
        sourceType = DownloadManager.intOrZero(row.getSourceFrom());
        // Only the stored value 2 sets deleted.
        deleted = DownloadManager.intOrZero(row.getDeleteFile()) == 2;
        minSdkVersion = DownloadManager.intOrZero(row.getMinSdkVersion());
        validateFailures = DownloadManager.intOrZero(row.getValidateFailures());
        etag = row.getEtag();
        allowedNetworks = DownloadManager.intOrZero(row.getAllowedNetworks());
        signatureError = DownloadManager.intOrZero(row.getSignatureError());
        // For example, 30 of 120 bytes gives 0.25. The result is capped at 1 and stays 0 while the
        // total is unknown or zero.
        progress = totalBytes > 0 ? Math.min(1f, (float) currentBytes / totalBytes) : 0f;
    }

    /**
     * Lets these views follow the task. A view that was shown for another download (its
     * download_url tag names another URL) is let go at the next update.
     */
    public void bindViews(DownloadItemView... items) {
        synchronized (views) {
            for (DownloadItemView view : items) {
                // Nulls and views already bound are skipped, so no view is updated twice.
                if (view != null && !views.contains(view)) {
                    views.add(view);
                }
            }
        }
        // Newly bound views show the current state right away.
        notifyViews();
    }

    /**
     * The activity the bound views live in; they are let go once it finishes.
     */
    public void setActivity(Activity activity) {
        // Held weakly, so the task does not keep a finished activity alive.
        activityRef = activity == null ? null : new WeakReference<>(activity);
    }

    /**
     * Shows the task's state on its views, on the main thread.
     */
    void notifyViews() {
        // Callers run on the service and download threads. The fields are read when the runnable
        // runs, so views get the latest state.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = activityRef == null ? null : activityRef.get();
                List<DownloadItemView> current;
                synchronized (views) {
                    // Once the activity finishes, all views are let go.
                    if (activity != null && activity.isFinishing()) {
                        views.clear();
                    }
                    // Working on a copy lets views be removed inside the loop and keeps the lock
                    // free while views update.
                    current = new ArrayList<>(views);
                }
                boolean running = status == 192 || status == 197;
                // The download views are hidden for statuses 200, 602 and 603.
                boolean showsDownload = status != 200 && status != 602 && status != 603;
                for (DownloadItemView view : current) {
                    Object tag = view.getTag(MessageCodes.IdResources.download_url);
                    // Untagged views stay; a view tagged for another URL has been reused and is
                    // let go.
                    if (tag != null && !tag.equals(url)) {
                        synchronized (views) {
                            views.remove(view);
                        }
                        continue;
                    }
                    view.setTaskInfo(DownloadTask.this);
                    view.setProgress(progress);
                    view.setTitle(sizeText());
                    // Speed and time left show only while the status is 192 or 197.
                    view.setSizeText(running ? formatSize(speed) + "/s" : "");
                    view.setLeftTime(running ? leftTime() : "");
                    view.setVisible(showsDownload);
                }
            }
        });
    }

    private String sizeText() {
        return totalBytes > 0 ? formatSize(currentBytes) + "/" + formatSize(totalBytes) : "";
    }

    private String leftTime() {
        // Guards the division below against a zero speed and an unknown total.
        if (speed <= 0 || totalBytes <= 0) {
            return "";
        }
        // Rounds down. For example, 10,000,000 total, 4,000,000 done and 500,000 B/s gives 12
        // seconds.
        long seconds = (totalBytes - currentBytes) / speed;
        return context.getString(MessageCodes.DownloadStrings.left_time, DateUtils.formatElapsedTime(seconds));
    }

    private String formatSize(long bytes) {
        return Formatter.formatShortFileSize(context, bytes);
    }

    /**
     * The stored status of a download, or 490 when its row is gone.
     */
    public static int queryStatus(long id) {
        DownloadInfo row = DownloadDbManager.getInstance().queryById(id);
        // A deleted row reads the same as a cancelled download.
        return row == null ? 490 : DownloadManager.intOrZero(row.getStatus());
    }

    /**
     * The file a download was saved to, or null when its row is gone.
     */
    public static String getFilePath(long id) {
        DownloadInfo row = DownloadDbManager.getInstance().queryById(id);
        return row == null ? null : row.getLocalPath();
    }

    public static class Builder {
        private final DownloadInfo entity;
        private final DownloadManager manager;

        public Builder(DownloadInfo entity, DownloadManager manager) {
            this.entity = entity;
            this.manager = manager;
        }

        /**
         * A task for the row, placed by the manager under the row's status; with notify the
         * manager also reports it. Its thread will check storage with the given checker.
         */
        public DownloadTask build(Context context, StorageChecker storageChecker, boolean notify) {
            DownloadTask task = new DownloadTask();
            // The application context is kept, so the task holds no activity.
            task.context = context.getApplicationContext();
            task.storageChecker = storageChecker;
            // The fields are filled before updateStatus, because the manager files the task by
            // them.
            task.refresh(entity);
            manager.updateStatus(task, DownloadManager.intOrZero(entity.getStatus()), notify);
            return task;
        }
    }
}
