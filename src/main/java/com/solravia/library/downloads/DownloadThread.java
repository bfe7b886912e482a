/*
 * Runs one download task from start to end on a worker thread. run holds a partial wake lock and
 * calls runAttempt until it reports no retry. Each attempt builds a DownloadState from the task,
 * then resumes or sets up the destination file. It follows at most five HTTP redirects, streams
 * the body into the file while saving progress, validates the APK and marks the record finished.
 * Failures arrive as a StopRequestException with a numeric status, or as any other Throwable
 * treated as 491, and handleException turns them into a stored status, a toast and the retry
 * decision.
 */
package com.solravia.library.downloads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.WorkSource;
import android.text.TextUtils;
import android.util.Log;

import com.solravia.library.AppInfo;
import com.solravia.library.TransferState;
import com.solravia.library.a.Logger;
import com.solravia.library.b.AppUtils;
import com.solravia.library.b.SignatureUtil;
import com.solravia.library.downloads.dao.DownloadDbManager;
import com.solravia.library.downloads.dao.DownloadInfo;
import com.solravia.library.downloads.dao.DownloadsDao;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载的线程
 */
public class DownloadThread implements Runnable {
    
    private final static String TAG = DownloadThread.class.getSimpleName();
    
    /**
     * One thread shared by every DownloadThread instance. It disconnects connections and closes
     * response streams in submission order, so those calls don't block the download thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    
    /**
     * Shared database access. Each row change in this class loads the row by task id inside
     * runInTx, edits fields, sets flag 1 and calls update. When getDownloadsDao returns null or
     * the row is missing, nothing is written.
     */
    private static final DownloadDbManager daoProvider = DownloadDbManager.getInstance();
    
    /**
     * Mutable state for one attempt. runAttempt builds a fresh instance on every pass, and the
     * download methods read and write its fields directly. Only what was written to the task, the
     * file or the database carries over to the next attempt.
     */
    static class DownloadState {
        
        /**
         * Current request target. Redirects and encodeUrl replace it, while originalUrl keeps the
         * starting address for the logs.
         */
        public URL url;
        
        /**
         * Set only when alternateUrl is used. It is written back together with redirectUri when
         * the download is paused.
         */
        public String cookie;
        
        public String originalUri;
        
        public String originalUrl;
        
        public int retryCount;
        
        /**
         * Smoothed speed in bytes per second, updated by reportProgress and stored in the row as
         * an int.
         */
        public long speedBps;
        
        /**
         * speedSampleTime and speedSampleBytes both start at zero. The first sample therefore
         * divides by the whole clock value and yields about zero, and the average then rises over
         * later samples.
         */
        public long speedSampleTime;
        
        public long speedSampleBytes;
        
        /**
         * Path being written. It starts as the task's filePath and setupDestinationFile may clear
         * it. resolveDownloadFile sets it on a fresh 200, and the fallback in transferData can
         * switch it to internal storage.
         */
        public String filename;
        
        /**
         * Last absolute redirect target. It is stored with the cookie when the download is paused.
         */
        public String redirectUri;
        
        /**
         * ETag header, or Last-Modified when ETag is absent. On resume it comes from the task and
         * is sent as If-Match.
         */
        public String etag;
        
        public String contentDisposition;
        
        public String contentLocation;
        
        public String mimeType;
        
        /**
         * Counts passes of the loop in executeDownload. It is reset to 0 on each call, and a sixth
         * pass is refused.
         */
        public int redirectCount;
        
        /**
         * -1 means the size is unknown.
         */
        public long totalBytes;
        
        /**
         * Bytes already in the file, which is also the start offset of the Range header.
         */
        public long currentBytes;
        
        /**
         * True only when setupDestinationFile resumes a non-empty file that has a stored etag. It
         * decides whether a 200 or a 206 is accepted and whether Range is sent.
         */
        public boolean continuingDownload;
        
        /**
         * lastSavedBytes and lastSavedTime record the last progress write, so reportProgress can
         * space out database updates.
         */
        public long lastSavedBytes;
        
        public long lastSavedTime;
        
        /**
         * run's finally block deletes the file when this flag or the task's deleted flag is set.
         */
        public boolean canceled;
        
        public int sourceType;
        
        /**
         * -1 when unknown. It comes from Content-Length on a fresh 200, or from the task's stored
         * total on resume. finishTransfer compares the received byte count with it.
         */
        public long contentLength;
        
        /**
         * Starts currentBytes at the existing file's length when filePath names a file, and
         * prefers alternateUrl over url. A malformed address throws status 400 before runAttempt
         * assigns state, so state keeps its previous value, which is null on the first pass.
         */
        public DownloadState(DownloadTask task) throws StopRequestException {
            
            this.totalBytes = -1;
            this.currentBytes = 0;
            this.continuingDownload = false;
            this.lastSavedBytes = 0;
            this.lastSavedTime = 0;
            this.canceled = false;
            this.sourceType = -1;
            this.contentLength = -1;
            
            this.mimeType = DownloadUtils.normalizeMimeType(task.mimeType);
            this.filename = task.filePath;
            
            // Overrides the -1 default with the task's stored size. executeDownload compares this
            // with currentBytes to skip a request for a file that is already complete.
            this.totalBytes = task.totalBytes;
            long existingBytes = 0;
            File file = null;
            if (!TextUtils.isEmpty(task.filePath)) {
                file = new File(task.filePath);
            }
            if (file != null && file.exists()) {
                existingBytes = file.length();
            }
            this.currentBytes = existingBytes;
            this.originalUri = task.uri;
            this.retryCount = task.versionCode;
            
            try {
                this.sourceType = task.sourceType;
                // The cookie is taken only along with alternateUrl; with the plain url it stays
                // null.
                if (!TextUtils.isEmpty(task.alternateUrl)) {
                    this.url = new URL(task.alternateUrl);
                    this.originalUrl = task.alternateUrl;
                    this.cookie = task.cookie;
                } else {
                    this.url = new URL(task.url);
                    this.originalUrl = task.url;
                }
            } catch (MalformedURLException e) {
                noteFailure(task, task.url);
                throw new StopRequestException(400, e);
            }
            
        }
        
        private void noteFailure(final DownloadTask task, final String failedUri) {

        }
        
        /**
         * Clears values that belong to one request at the start of each executeDownload call.
         * currentBytes, etag and filename are kept.
         */
        void resetTransferState() {
            contentLength = -1;
            contentDisposition = null;
            contentLocation = null;
            redirectCount = 0;
            speedBps = 0;
        }
    }
    
    /**
     * Static, so every instance shares it. initLogDir refreshes it at the start of each run, and a
     * failure there leaves the previous value.
     */
    private static String logDir = null;
    
    private final Context context;
    
    private final DownloadManager manager;
    
    private final DownloadTask downloadTask;
    
    private final StorageChecker storageChecker;
    
    /**
     * Set by checkNetwork's first query. log appends its network kind.
     */
    private NetworkInfo networkInfo;
    
    private DownloadState state;
    
    /**
     * Counts file deletions across all attempts of this thread. runAttempt stops with 702 once the
     * count exceeds 20.
     */
    private int deleteCount;
    
    /**
     * Counts consecutive failures with status 400, 495, 500 or 503. It drives the backoff in
     * runAttempt and is reset to 0 once transferData starts.
     */
    private int numFailed;
    
    public DownloadThread(Context context, DownloadTask downloadTask, StorageChecker storageChecker) {
        this.context = context;
        this.downloadTask = downloadTask;
        this.storageChecker = storageChecker;
        manager = DownloadManager.getInstance();
    }
    
    /**
     * The task's own agent wins. Only a null value falls back to the configured default; an empty
     * string is sent as it is.
     */
    private String getUserAgent() {
        String userAgent = downloadTask.userAgent;
        if (userAgent == null) {
            userAgent = DownloadConfig.defaultUserAgent;
        }
        return userAgent;
    }
    
    /**
     * Appends a block to a per-task file named after the task uri plus .txt, in the shared log
     * directory. The block holds the task id, the text and, once checkNetwork has run, the network
     * kind.
     */
    private void log(String content) {
        
        String networkType = null;
        
        if (networkInfo != null) {
            if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                networkType = "TYPE_WIFI";
            } else {
                networkType = "TYPE_OTHER";
            }
        }
        
        String logFile = downloadTask.uri + ".txt";
        StringBuilder sb = new StringBuilder();
        sb.append(downloadTask.id).append("\r\n");
        sb.append(content).append("\r\n");
        if (!TextUtils.isEmpty(networkType)) {
            sb.append(networkType).append("\r\n");
        }
        sb.append("-------------------------------------------------------");
        String logText = sb.toString();
        
        Logger.debug(TAG, logText, logDir, logFile);
    }
    
    /**
     * Checks the stored status first. With no active connected network it stores status 194 with
     * the network error text and returns without taking a wake lock. Otherwise it repeats attempts
     * under the lock. The finally block releases the lock, deletes the file of a canceled or
     * deleted task, drops the url from the manager's futures and posts a message whose what is the
     * task id and whose arg1 is 1.
     */
    @SuppressLint("NewApi")
    @Override
    public void run() {
        
        initLogDir();
        log("************************BEGIN**************************");
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        
        boolean finished = false;
        // A row already at 193 (paused) or 490 (canceled) is not started again.
        if (isStoppedByOwner(downloadTask.id)) {
            log("Download " + downloadTask.id + " already finished; skipping");
            finished = true;
        }
        
        if (!finished) {
            
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            PowerManager.WakeLock wakeLock = null;
            
            if (activeNetwork == null || !activeNetwork.isConnected()) {
                updateFinalStatus(194, getStringRes(R.string.item_net_error), false);
            } else {
                
                final PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
                
                try {
                    if (pm != null) {
                        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                        wakeLock.setWorkSource(new WorkSource());
                        // Acquired without a timeout, so the lock is held until the finally block
                        // releases it.
                        wakeLock.acquire();
                    }
                    
                    boolean finish = false;
                    // runAttempt returns true only when handleException asked for another try; any
                    // other outcome ends the loop.
                    while (!finish) {
                        finish = !runAttempt();
                    }
                } finally {
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                    
                    // state belongs to the last attempt and is null if every constructor call
                    // failed.
                    if (state != null && (state.canceled || downloadTask.deleted)
                            && !TextUtils.isEmpty(state.filename)) {
                        File file = new File(state.filename);
                        if (file.exists() && !file.delete()) {
                            manager.sendDaoMessage(R.string.show_status_file_error);
                        }
                    }
                    
                    if (downloadTask.url != null) {
                        manager.getFutures().remove(downloadTask.url);
                    }
                    Handler handler = DownloadService.getMessageHandler();
                    if (handler != null) {
                        Message msg = handler.obtainMessage((int) this.downloadTask.id);
                        msg.arg1 = 1;
                        msg.sendToTarget();
                    }
                }
                
                log("**************************END**************************");
            }
        }
    }

    /**
     * Points logDir at the daily downloadlog cache directory; any exception is only printed.
     */
    private void initLogDir() {
        try {
            logDir = DownloadUtils.getDailyCacheDirectory("downloadlog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One pass: check the counters, back off, rebuild state, check the stored status, then
     * download, validate and mark finished. On failure it returns handleException's retry flag. It
     * returns false after success or when the row is paused or canceled.
     */
    private boolean runAttempt() {
        
        boolean retry = false;
        try {
            // Deletions add up over all attempts, so the attempt after the 21st deletion stops the
            // task with 702.
            if (deleteCount > 20) {
                throw new StopRequestException(702,
                        "This download couldn't be completed because there were too many dels");
            }
            
            if (numFailed > 0) {
                
                log("numFailed:" + numFailed);

                // back off longer the more attempts have failed
                long waitTime;
                // numFailed 1 waits 2000 ms and numFailed 2 waits 4000 ms. Values 3 to 16 wait 8
                // s, 17 to 19 wait 60 s, and 20 or more stops with 499.
                if (numFailed < 3) {
                    waitTime = ((1 << numFailed) * 1000);
                } else if (numFailed <= 16) {
                    waitTime = 8 * 1000;
                } else if (numFailed > 19) {
                    log("This download couldn't be completed because there were too many retries");
                    throw new StopRequestException(499,
                            "This download couldn't be completed because there were too many retries");
                } else {
                    waitTime = 60 * 1000;
                }
                
                // A timed wait on the task's monitor, so a notify on the task from another thread
                // ends it early. An interrupt is only printed and the attempt goes on.
                synchronized (downloadTask) {
                    try {
                        log("wait interval:" + waitTime);
                        downloadTask.wait(waitTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            // Built fresh on every attempt, so currentBytes is read again from the file length.
            state = new DownloadState(downloadTask);
            
            // Checked again after the backoff, because the stored status can change during the
            // wait. A paused or canceled row ends the attempt without a retry.
            if (isStoppedByOwner(downloadTask.id)) {
                log("Download " + downloadTask.id + " already finished; skipping");
                
            } else {
                
                // Tells the manager's handler, with what 112 and obj set to the task id, that an
                // attempt is starting.
                if (manager.getHandler() != null) {
                    Message msg = manager.getHandler().obtainMessage(112);
                    msg.obj = downloadTask.id;
                    msg.sendToTarget();
                }
                
                Logger.info(TAG, "Download " + downloadTask.id + " starting");
                // The order matters: validateApk reads the file that executeDownload completed,
                // and finishDownload stores 200 only if validation threw nothing.
                executeDownload(state);

                validateApk();

                finishDownload();
            }

        } catch (StopRequestException error) {
            // These statuses are the ones thrown in this class. A malformed URL arrives as 400
            // with the exception as its cause.
            int finalStatus = error.getStatusCode();

            Throwable executionException = error.getCause();
            if (executionException != null) {
                if (executionException instanceof MalformedURLException) {
                    log("Wrong url!\r\n  URL:" + downloadTask.url);
                }
            }

            // Null only when the first constructor call failed; a later failure leaves the
            // previous attempt's state in place.
            if (state == null) {
                log("State initialize failed!");
                log("URL:" + downloadTask.url);
                log("FROM:" + downloadTask.sourceType);
            } else {
                log("FROM:" + state.sourceType);
            }
            log("runInternal StopRequestException:\r\n  finalstatus:" + finalStatus + "\r\n"
                    + Log.getStackTraceString(error));

            retry = handleException(finalStatus, error);

        } catch (Throwable ex) {
            String msg = ex.getMessage();
            String bug = "Exception for id " + downloadTask.id + ": " + msg;
            Log.w(TAG, bug, ex);
            log("runInternal Throwable:\r\n finalstatus:491\r\n"
                    + Log.getStackTraceString(ex));

            retry = handleException(491, ex);
        }
        return retry;
    }
    
    /**
     * Reads the row fresh from the database. Only 193 and 490 count, and a missing row counts as
     * not stopped.
     */
    private boolean isStoppedByOwner(long downloadId) {
        boolean stoppedByOwner = false;
        DownloadInfo downloadEntity = DownloadDbManager.getInstance().queryById(downloadId);
        if (downloadEntity != null) {
            int status = DownloadManager.intOrZero(downloadEntity.getStatus());
            if (status == 193 || status == 490) {
                stoppedByOwner = true;
            }
        }
        return stoppedByOwner;
    }
    
    /**
     * Writes status 200 with an empty text in one transaction, then posts message 114 with the
     * task id.
     */
    private void finishDownload() {
        
        DownloadsDao dao = daoProvider.getDownloadsDao();
        if (dao != null) {
            daoProvider.runInTx(new Runnable() {
                @Override
                public void run() {
                    DownloadInfo info = dao.load(downloadTask.id);
                    if (info != null) {
                        info.setStatus(200);
                        info.setStatusText("");
                        info.setFlag(1);
                        daoProvider.update(info);
                    }
                }
            });
        }
        
        log("Download " + downloadTask.id + " finished ");
        
        sendFinishedMessage();
    }
    
    private void sendFinishedMessage() {
        if (manager.getHandler() != null) {
            Message msg = manager.getHandler().obtainMessage(114);
            msg.obj = downloadTask.id;
            msg.sendToTarget();
        }
    }
    
    private void validateApk() throws StopRequestException, IOException {
        
        log("validate the apk,the url is " + state.originalUrl);
        
        if (downloadTask.uri.startsWith("http://") || downloadTask.uri.startsWith("https://")) {
            AppInfo appInfo = AppUtils.getApkInfo(context, downloadTask.filePath);
            if (appInfo != null) {
                // Replacing uri also changes the log file name used by later log calls.
                downloadTask.uri = appInfo.getPackageName();
                downloadTask.appName = appInfo.getAppName();
                downloadTask.versionCode = appInfo.getCurVersionCode();
                downloadTask.versionName = appInfo.getVersionName();
                
                DownloadsDao dao = daoProvider.getDownloadsDao();
                if (dao != null) {
                    daoProvider.runInTx(new Runnable() {
                        @Override
                        public void run() {
                            DownloadInfo info = dao.load(downloadTask.id);
                            if (info != null) {
                                info.setPackageName(downloadTask.uri);
                                info.setAppName(downloadTask.appName);
                                info.setVersionCode(downloadTask.versionCode);
                                info.setVersionName(downloadTask.versionName);
                                info.setFlag(1);
                                daoProvider.update(info);
                            }
                        }
                    });
                }
            }
        } else {
            markPending();
            
            // On a device below minSdkVersion, the parse and signature checks are skipped.
            if (downloadTask.minSdkVersion <= Build.VERSION.SDK_INT) {
                PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(state.filename, 256);
                // A null result means the archive could not be parsed. The first failure stores
                // validateFailures 1 and throws 700, which deletes the file and retries. A later
                // failure throws 701, which deletes the record.
                if (packageInfo == null) {
                    if (downloadTask.validateFailures != 0) {
                        throw new StopRequestException(701, "validate error");
                    }
                    
                    DownloadsDao dao = daoProvider.getDownloadsDao();
                    if (dao != null) {
                        daoProvider.runInTx(new Runnable() {
                            @Override
                            public void run() {
                                DownloadInfo info = dao.load(downloadTask.id);
                                if (info != null) {
                                    // The pre-increment also updates the task field, so the next
                                    // attempt in this thread sees a count that isn't zero.
                                    info.setValidateFailures(++downloadTask.validateFailures);
                                    info.setFlag(1);
                                    daoProvider.update(info);
                                }
                            }
                        });
                    }
                    throw new StopRequestException(700, "validate error");
                }
                log("validate signature");
                // A mismatch throws 703, which handleException stores as status 200 with the
                // signature flag set.
                if (hasBadSignature(state.filename)) {
                    throw new StopRequestException(703, "signature error");
                } else {
                    log("validate signature success");
                }
            }
        }
        
    }
    
    /**
     * Returns true as soon as one MD5 of the installed app's signatures is missing from the file's
     * signatures. With no resolver or no installed app it returns false. collectSignatures reads
     * the file again for each MD5.
     */
    private boolean hasBadSignature(String path) throws IOException {
        
        TransferState installedApp = null;
        
        if (manager.getAppResolver() != null) {
            installedApp = manager.getAppResolver().resolveApp(downloadTask.uri);
        }
        if (installedApp != null) {
            for (String string : installedApp.signatureMd5s) {
                if (!SignatureUtil.collectSignatures(new File(path)).contains(string)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Returns normally only after a 200 or 206 body was read to its end, or when the file already
     * holds totalBytes. Each pass opens one connection with automatic redirects off. 301, 302, 303
     * and 307 are followed here by resolving Location against the current URL, and other responses
     * throw their own status.
     */
    private void executeDownload(DownloadState state) throws StopRequestException {
        
        state.resetTransferState();

        setupDestinationFile(state);

        // Takes effect only when totalBytes is known; -1 can never equal currentBytes, which is at
        // least 0. For example, totalBytes 1000 with a 1000-byte file returns at once.
        if (state.currentBytes == state.totalBytes) {
            log("Skipping initiating request for download " + downloadTask.id
                    + "; already completed");
            return;
        }
        
        log("App Name:" + downloadTask.appName + "\r\nOriginal url:" + this.state.originalUrl);
        log("Init Status:" + downloadTask.status);
        
        // Post-increment: passes run with counts 0 to 4, so at most five requests are made. After
        // the fifth redirect the check 5 < 5 fails and 497 is thrown.
        while (state.redirectCount++ < 5) {
            
            log("redirectionCount:" + (state.redirectCount - 1));
            
            long begin = System.currentTimeMillis();
            log("request begin at " + begin);
            
            HttpURLConnection conn = null;
            try {
                checkNetwork();

                // Encoded again on every pass, so a redirect Location containing such characters
                // is escaped too.
                state.url = encodeUrl(state.url);
                
                conn = (HttpURLConnection) state.url.openConnection();
                // Redirects are handled by the switch below, so each hop is logged and counted
                // against the limit.
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);

                log("Actual URL:" + state.url.toString());
                
                addRequestHeaders(state, conn);
                
                final int responseCode = conn.getResponseCode();

                long response = System.currentTimeMillis();
                log("response at " + response + ",the request cost " + (response - begin)
                        + " milliseconds, responseCode:" + responseCode);
                // The lookup only feeds the log. Its UnknownHostException is an IOException, so a
                // failure here ends the attempt with 495.
                String ip = InetAddress.getByName(state.url.getHost()).getHostAddress();
                log("ip:" + ip);
                
                switch (responseCode) {
                    
                    case 200:
                        
                        // A 200 during a resume means the server ignored Range. A text/html body
                        // ends with 195; otherwise the partial file is deleted and 489 forces a
                        // retry from scratch.
                        if (state.continuingDownload) {
                            
                            if ("text/html".equals(DownloadUtils.normalizeMimeType(conn.getContentType()))) {
                                throw new StopRequestException(195,
                                        "waiting_for_network");
                            }
                            
                            if (!TextUtils.isEmpty(downloadTask.filePath)) {
                                File file = new File(downloadTask.filePath);
                                if (file.exists()) {
                                    if (!file.delete()) {
                                        throw new StopRequestException(492,
                                                "The file can not be deleted!");
                                    }
                                }
                            }
                            
                            throw new StopRequestException(489,
                                    "Expected partial, but received OK");
                        }
                        
                        // Only a fresh 200 reads the headers and picks the destination path; a 206
                        // appends to the existing file.
                        prepareFile(state, conn);
                        readResponseBody(state, conn, responseCode);
                        return;
                    
                    case 206:
                        
                        // A 206 to a request that sent no Range is rejected the same way: the file
                        // is deleted and 489 is thrown.
                        if (!state.continuingDownload) {
                            if (!TextUtils.isEmpty(downloadTask.filePath)) {
                                File file = new File(downloadTask.filePath);
                                if (file.exists()) {
                                    if (!file.delete()) {
                                        throw new StopRequestException(492,
                                                "The file can not be deleted!");
                                    }
                                }
                            }
                            throw new StopRequestException(489,
                                    "Expected OK, but received partial");
                        }
                        
                        readResponseBody(state, conn, responseCode);
                        return;
                    
                    case 301:
                    case 302:
                    case 303:
                    case 307:
                        
                        final String location = conn.getHeaderField("Location");
                        log("redirect:" + location);
                        try {
                            state.url = new URL(state.url, location);
                            state.redirectUri = state.url.toString();
                            
                        } catch (MalformedURLException e) {
                            throw new StopRequestException(400, e);
                        }
                        continue;
                    
                    case 503:
                        throw new StopRequestException(503,
                                conn.getResponseMessage());
                    
                    case 500:
                        throw new StopRequestException(500,
                                conn.getResponseMessage());
                    
                    case 404:
                        throw new StopRequestException(404,
                                "The server has not found anything matching the requested URI");
                    
                    // If-Match is the only precondition this class sends, so 412 means the stored
                    // etag no longer matches. The partial file is deleted before the status is
                    // thrown.
                    case 412:
                        if (!TextUtils.isEmpty(downloadTask.filePath)) {
                            File file = new File(downloadTask.filePath);
                            if (file.exists()) {
                                if (!file.delete()) {
                                    throw new StopRequestException(492,
                                            "The file can not be deleted");
                                }
                            }
                        }
                        throw new StopRequestException(
                                412,
                                "The precondition given in one or more of the request header fields evaluated to false when it was tested on the server");
                    
                    // The Range start lies past the end of the resource, so the file is deleted
                    // and 489 retries from the beginning.
                    case 416:
                        if (!TextUtils.isEmpty(downloadTask.filePath)) {
                            File file = new File(downloadTask.filePath);
                            if (file.exists()) {
                                if (!file.delete()) {
                                    throw new StopRequestException(492,
                                            "The file can not be deleted!");
                                }
                            }
                        }
                        throw new StopRequestException(489, "Requested range not satisfiable");
                    
                    default:
                        
                        log(">>>>>>>>>>Unhandled Http Error<<<<<<<<<<");
                        logResponseHeaders(conn);
                        // Any other code becomes the status itself. For example, 403 reaches
                        // handleException's default branch and stops the task with 194.
                        throw new StopRequestException(responseCode, "Unhandled HTTP response: " + responseCode);
                }
            } catch (IOException e) {
                log("executeDownload " + Log.getStackTraceString(e));
                throw new StopRequestException(495, e);
            } finally {
                
                // The disconnect is queued on the shared executor after every pass, including
                // redirects and errors. The anonymous class needs a final copy of conn.
                final HttpURLConnection connection = conn;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                });
            }
        }
        
        log("Too many redirects");
        throw new StopRequestException(497, "Too many redirects");
    }

    /**
     * Percent-encodes, as UTF-8, each character that AppUtils.isChineseChar accepts and leaves
     * every other character as it is. On any exception the input URL is returned unchanged.
     */
    private URL encodeUrl(URL url) {
        try {
            String str = url.toString();
            StringBuilder sb  = new StringBuilder();
            for (int i = 0; i < str.length(); i++) {
                char s = str.charAt(i);
                if (AppUtils.isChineseChar(s)) {
                    sb.append(URLEncoder.encode(String.valueOf(s), "utf-8"));
                } else {
                    sb.append(s);
                }
            }
            url = new URL(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Refuses a body whose end can't be detected. It needs a Content-Length, Connection: close or
     * chunked encoding; otherwise the file is deleted and 489 thrown. The file is opened in append
     * mode, so new bytes land after the part already downloaded.
     */
    private void readResponseBody(DownloadState state, HttpURLConnection conn, int responseCode)
            throws StopRequestException {
        
        boolean hasLength = state.contentLength != -1;
        boolean hasConnectionClose = "close".equalsIgnoreCase(conn.getHeaderField("Connection"));
        boolean isEncodingChunked = "chunked".equalsIgnoreCase(conn.getHeaderField("Transfer-Encoding"));
        final boolean sizeKnown = hasLength || hasConnectionClose || isEncodingChunked;
        if (!sizeKnown) {
            if (!TextUtils.isEmpty(downloadTask.filePath)) {
                File file = new File(downloadTask.filePath);
                if (file.exists()) {
                    if (!file.delete()) {
                        throw new StopRequestException(492,
                                "The file can not be deleted!");
                    }
                }
            }
            throw new StopRequestException(489,
                    "can't know size of download, giving up");
        }

        InputStream entityStream = null;
        OutputStream out = null;
        FileDescriptor outFd = null;
        try {
            try {
                entityStream = conn.getInputStream();
            } catch (IOException e) {
                throw new StopRequestException(495, e);
            }
            try {
                out = new FileOutputStream(state.filename, true);
                outFd = ((FileOutputStream) out).getFD();
            } catch (IOException e) {
                throw new StopRequestException(492, e);
            }

            transferData(state, entityStream, out, responseCode);
        } finally {
            // Flush, then sync to storage, then close, with each failure only printed. The input
            // stream is closed on the shared executor after the output.
            if (out != null) {
                try {
                    out.flush();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            
            if (outFd != null) {
                try {
                    outFd.sync();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            
            final InputStream inputStream = entityStream;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                            log("inputStream close");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Runs before each request and after each chunk read. With no connection it stores speed 0,
     * waits 3 s, checks again, waits 2 s and checks a last time, then throws 195. Once a network
     * is connected or connecting, a task with allowedNetworks 2 on anything but Wi-Fi throws 196.
     */
    private void checkNetwork() throws StopRequestException {
        networkInfo = manager.getActiveNetworkInfo();

        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            log("network disconnected");

            DownloadsDao dao = daoProvider.getDownloadsDao();
            if (dao != null) {
                daoProvider.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        DownloadInfo info = dao.load(downloadTask.id);
                        if (info != null) {
                            info.setSpeed(0);
                            info.setFlag(1);
                            daoProvider.update(info);
                        }
                    }
                });
            }
            
            // A timed wait on this instance's monitor; it ends early only if another thread
            // notifies this instance.
            synchronized (this) {
                try {
                    wait(3 * 1000);
                    log("wait 3 seconds");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
            NetworkInfo retryInfo = manager.getActiveNetworkInfo();

            if (retryInfo == null || !retryInfo.isConnectedOrConnecting()) {
                log("network still disconnected");
                
                synchronized (this) {
                    try {
                        wait(2 * 1000);
                        log("wait 2 seconds");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                
                NetworkInfo lastInfo = manager.getActiveNetworkInfo();

                if (lastInfo == null || !lastInfo.isConnectedOrConnecting()) {
                    log("network still disconnected,wait for network");
                    throw new StopRequestException(195,
                            "waiting_for_network");
                } else {
                    
                    if (ConnectivityManager.TYPE_WIFI != lastInfo.getType() && downloadTask.allowedNetworks == 2) {
                        log("network resume,but the download must continue on wifi");
                        throw new StopRequestException(196,
                                "queued_for_wifi");
                    }
                }
            } else {
                
                if (ConnectivityManager.TYPE_WIFI != retryInfo.getType() && downloadTask.allowedNetworks == 2) {
                    log("network resume,but the download must continue on wifi");
                    throw new StopRequestException(196,
                            "queued_for_wifi");
                }
            }
        } else {
            
            if (ConnectivityManager.TYPE_WIFI != networkInfo.getType() && downloadTask.allowedNetworks == 2) {
                log("the download must continue on wifi");
                throw new StopRequestException(196,
                        "queued_for_wifi");
            }
        }
    }
    
    /**
     * Checks the status from DownloadTask.queryStatus once, throwing for pause or cancel, and
     * stores 192 unless the row is already at it. It then reads 4096-byte chunks until the end of
     * the stream. Before each write it checks the task's status field and the network, and after
     * each write it updates the count and progress.
     */
    private void transferData(DownloadState state, InputStream in, OutputStream out, int responseCode)
            throws StopRequestException {

        final int status = DownloadTask.queryStatus(downloadTask.id);

        handleControlStatus(status);
        // The server answered with a body, so earlier failures no longer lengthen the backoff.
        numFailed = 0;

        if (status != 192) {
            Logger.info(TAG, "BE RUNNING");
            
            DownloadsDao dao = daoProvider.getDownloadsDao();
            if (dao != null) {
                daoProvider.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        DownloadInfo info = dao.load(downloadTask.id);
                        if (info != null) {
                            info.setStatus(192);
                            info.setStatusText(null);
                            info.setFlag(1);
                            daoProvider.update(info);
                        }
                    }
                });
            }
        }
        File file = new File(this.state.filename);
        log("The current file LENGTH is " + file.length());
        
        byte data[] = new byte[4096];
        int bytesRead = -1;
        
        log("Total Bytes:"+downloadTask.totalBytes);
        
        int chunkCount = 0;
        boolean gotData = false;
        
        OutputStream tmpOutput = out;
        FileDescriptor tmpFd = null;
        
        try {
            while (true) {
                bytesRead = readChunk(state, data, in);
                if (bytesRead == -1) {
                    finishTransfer(state);
                    break;
                }
                
                // Reads the task object's status field rather than querying the row.
                handleControlStatus(downloadTask.status);

                checkNetwork();
                
                if (!gotData) {
                    gotData = true;
                    log("Current Bytes:" + state.currentBytes);
                    log("the stream has got data");
                }
                
                try {
                    writeChunk(state, data, bytesRead, tmpOutput);
                } catch (StopRequestException ex) {
                    Logger.error(TAG, ex);
                    // fall back to the app's internal storage when the first chunk can't be written
                    File folder = new File(context.getFilesDir(), "apk");
                    String newDownloadFolder = folder.getAbsolutePath();
                    // For example, the first write to external storage fails with 492 on a 200
                    // response. The path moves to files/apk with the same name, any old file there
                    // is deleted, a new stream opens in append mode and the same chunk is written
                    // again. A failure on a later chunk, on a 206, or with the path already inside
                    // files/apk is rethrown.
                    if (ex.getStatusCode() == 492
                            && responseCode == HttpURLConnection.HTTP_OK
                            && chunkCount == 0
                            && !state.filename.contains(newDownloadFolder)) {
                        if (!folder.exists()) {
                            if (!folder.mkdirs()) {
                                throw new StopRequestException(492,
                                        "Unable to create inner downloads directory "
                                                + newDownloadFolder);
                            }
                        }
                        File file2 = new File(state.filename);
                        String newFileName = newDownloadFolder + File.separator + file2.getName();
                        File file3 = new File(newFileName);
                        if (file3.exists()) {
                            if (!file3.delete()) {
                                throw new StopRequestException(492,
                                        "The file can not be deleted!");
                            }
                        }
                        
                        state.filename = newFileName;
                        updateFileName(newFileName);
                        log("New apk file name:" + newFileName);
                        
                        try {
                            tmpOutput = new FileOutputStream(newFileName, true);
                            tmpFd = ((FileOutputStream) tmpOutput).getFD();
                        } catch (IOException e) {
                            throw new StopRequestException(492, e);
                        }
                        writeChunk(state, data, bytesRead, tmpOutput);
                    } else {
                        throw ex;
                    }
                }
                // Counted only after a successful write, so currentBytes matches what is in the
                // file.
                state.currentBytes += bytesRead;
                chunkCount++;
                // Logs every 200 chunks, at most 819200 bytes apart, since one read returns up to
                // 4096 bytes.
                if (chunkCount % 200 == 0) {
                    log("Current Bytes:" + state.currentBytes);
                }
                
                reportProgress(state);
                
            }
        } finally {
            // Only the fallback stream is closed here; the original out is closed by
            // readResponseBody. tmpFd is set only when the fallback stream opened.
            if (tmpOutput != out) {
                if (tmpFd != null) {
                    try {
                        tmpOutput.flush();
                        tmpFd.sync();
                        tmpOutput.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
        }
    }

    private void updateFileName(final String newFileName) {
        // The task keeps the file it writes at once; the stored row reaches it later.
        downloadTask.filePath = newFileName;
        DownloadsDao dao = daoProvider.getDownloadsDao();
        if (dao != null) {
            daoProvider.runInTx(new Runnable() {
                @Override
                public void run() {
                    DownloadInfo info = dao.load(downloadTask.id);
                    if (info != null) {
                        info.setLocalPath(newFileName);
                        info.setFlag(1);
                        daoProvider.update(info);
                    }
                }
            });
        }
    }
    
    /**
     * 193 pauses and 490 cancels. A cancel also sets state.canceled, so run deletes the file. Any
     * other status passes.
     */
    private void handleControlStatus(int status) throws StopRequestException {
        
        if (status == 193) {
            log("download paused by owner");
            throw new StopRequestException(193, "download paused by owner");
        }
        if (status == 490) {
            state.canceled = true;
            log("download canceled");
            throw new StopRequestException(490, "download canceled");
        }
    }
    
    /**
     * Speed is an average over samples at least 500 ms apart, weighting the old value three to
     * one. For example, 100000 B/s stored and 200000 B/s measured give (200000 + 300000) / 4 =
     * 125000. The row gets currentBytes and speed only after more than 20480 new bytes and more
     * than 50 ms since the last write.
     */
    private void reportProgress(DownloadState state) {
        
        long now = System.currentTimeMillis();
        long sampleDelta = now - state.speedSampleTime;
        
        if (sampleDelta > 500) {
            long sampleSpeed = ((state.currentBytes - state.speedSampleBytes) * 1000) / sampleDelta;
            state.speedBps = (sampleSpeed + (state.speedBps * 3)) / 4;
            
            state.speedSampleTime = now;
            state.speedSampleBytes = state.currentBytes;
        }
        
        if ((state.currentBytes - state.lastSavedBytes) > 20480 && (now - state.lastSavedTime) > 50) {
            
            DownloadsDao dao = daoProvider.getDownloadsDao();
            if (dao != null) {
                daoProvider.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        DownloadInfo info = dao.load(downloadTask.id);
                        if (info != null) {
                            info.setCurrentBytes(state.currentBytes);
                            info.setSpeed((int) state.speedBps);
                            info.setFlag(1);
                            daoProvider.update(info);
                        }
                    }
                });
            }
            
            state.lastSavedBytes = state.currentBytes;
            state.lastSavedTime = now;
        }
    }
    
    /**
     * Calls reserveSpace before each write. It fails with 498 when the file has disappeared,
     * unless the task is canceled. After a failed write the storage checker handles the parent
     * directory once and the write is tried again; a second failure throws 492.
     */
    private void writeChunk(DownloadState state, byte[] data, int bytesRead, OutputStream out)
            throws StopRequestException {
        boolean retried = false;
        storageChecker.reserveSpace(context, state.filename, bytesRead);
        File file = new File(state.filename);
        if (!file.exists() && downloadTask.status != 490) {
            log("The file is deleted");
            throw new StopRequestException(498, "The file is deleted");
        }
        while (true) {
            try {
                out.write(data, 0, bytesRead);
                return;
            } catch (IOException e) {
                if (retried) {
                    throw new StopRequestException(492, "Failed to write data: " + e);
                }
                File parentFile = new File(state.filename).getParentFile();
                String absolutePath = parentFile.getAbsolutePath();
                storageChecker.handleWriteFailure(context, absolutePath, bytesRead);
                retried = true;
            }
        }
    }
    
    /**
     * Saves the byte count, and also as the total when the size was unknown. When a known
     * Content-Length disagrees with currentBytes, a file with bytes but no etag is deleted and 489
     * thrown. Otherwise 495 keeps the file for a retry with backoff; for example, 3000 of 5000
     * bytes with an ETag gives 495.
     */
    private void finishTransfer(final DownloadState state) throws StopRequestException {
        
        DownloadsDao dao = daoProvider.getDownloadsDao();
        if (dao != null) {
            daoProvider.runInTx(new Runnable() {
                @Override
                public void run() {
                    DownloadInfo info = dao.load(downloadTask.id);
                    if (info != null) {
                        long length = state.currentBytes;
                        info.setCurrentBytes(length);
                        if (state.contentLength == -1) {
                            info.setTotalBytes(length);
                        }
                        info.setFlag(1);
                        daoProvider.update(info);
                    }
                }
            });
        }
        boolean lengthMismatch = state.contentLength != -1 && state.currentBytes != state.contentLength;
        
        if (lengthMismatch) {
            
            log("the download finish,but the length don't match");
            if (!canResume(state)) {
                throw new StopRequestException(495,
                        "closed socket before end of file");
            } else {
                if (!TextUtils.isEmpty(downloadTask.filePath)) {
                    File file = new File(downloadTask.filePath);
                    if (file.exists()) {
                        if (!file.delete()) {
                            throw new StopRequestException(492,
                                    "The file can not be deleted!");
                        }
                    }
                }
                throw new StopRequestException(489,
                        "mismatched content length; unable to resume");
            }
        } else {
            log("download complete");
        }
    }
    
    /**
     * True only when some bytes were received and no etag is known; the callers delete the file in
     * that case.
     */
    private boolean canResume(final DownloadState state) {
        return state.currentBytes > 0 && TextUtils.isEmpty(state.etag);
    }
    
    /**
     * Returns the byte count, or -1 at the end of the stream. An IOException whose message is
     * exactly "unexpected end of stream" also counts as the end, which leaves the decision to
     * finishTransfer's length check. Other errors save currentBytes, then take the same split as
     * finishTransfer: 495 keeps the file, while delete plus 489 restarts.
     */
    private int readChunk(final DownloadState state, byte[] data, InputStream entityStream)
            throws StopRequestException {
        try {
            int readChunk = entityStream.read(data);
            return readChunk;
        } catch (IOException ex) {
            log("readFromResponse exception occur \r\n" + Log.getStackTraceString(ex));
            if ("unexpected end of stream".equals(ex.getMessage())) {
                return -1;
            }
            
            DownloadsDao dao = daoProvider.getDownloadsDao();
            if (dao != null) {
                daoProvider.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        DownloadInfo info = dao.load(downloadTask.id);
                        if (info != null) {
                            info.setCurrentBytes(state.currentBytes);
                            info.setFlag(1);
                            daoProvider.update(info);
                        }
                    }
                });
            }
            if (!canResume(state)) {
                throw new StopRequestException(495, "Failed reading response: "
                        + ex, ex);
            } else {
                if (!TextUtils.isEmpty(downloadTask.filePath)) {
                    File file = new File(downloadTask.filePath);
                    if (file.exists()) {
                        if (!file.delete()) {
                            throw new StopRequestException(492,
                                    "The file can not be deleted!");
                        }
                    }
                }
                throw new StopRequestException(489,
                        "Failed reading response: " + ex + "; unable to resume", ex);
            }
        }
    }
    
    /**
     * Runs only for a fresh 200: headers first, then the path from resolveDownloadFile, then the
     * row, then a network check before any byte is written.
     */
    private void prepareFile(DownloadState state, HttpURLConnection conn) throws StopRequestException {
        readHeaders(state, conn);
        state.filename = DownloadUtils.resolveDownloadFile(downloadTask, state, storageChecker);
        log("Filename:" + state.filename);
        updateDbFileInfo(state);
        checkNetwork();
    }
    
    /**
     * Sets the task's filePath at once and writes the path, etag, mime type and total to the row.
     * A null etag or mime type leaves the stored value as it is.
     */
    private void updateDbFileInfo(final DownloadState state) {
        downloadTask.filePath = state.filename;
        DownloadsDao dao = daoProvider.getDownloadsDao();
        if (dao != null) {
            daoProvider.runInTx(new Runnable() {
                @Override
                public void run() {
                    DownloadInfo info = dao.load(downloadTask.id);
                    if (info != null) {
                        info.setLocalPath(state.filename);
                        if (state.etag != null) {
                            info.setEtag(state.etag);
                        }
                        if (state.mimeType != null) {
                            info.setMimeType(state.mimeType);
                        }
                        info.setTotalBytes(downloadTask.totalBytes);
                        info.setStatusText(null);
                        info.setFlag(1);
                        daoProvider.update(info);
                    }
                }
            });
        }
    }
    
    /**
     * The response's mime type is used only when the task gave none, and a text/html answer then
     * ends with 195. ETag falls back to Last-Modified. With a Transfer-Encoding header the length
     * is -1 whatever Content-Length says, and the result goes into both the state and the task
     * totals.
     */
    private void readHeaders(DownloadState state, HttpURLConnection conn) throws StopRequestException {
        logResponseHeaders(conn);
        state.contentDisposition = conn.getHeaderField("Content-Disposition");
        state.contentLocation = conn.getHeaderField("Content-Location");
        
        if (state.mimeType == null) {
            state.mimeType = DownloadUtils.normalizeMimeType(conn.getContentType());
            if ("text/html".equals(state.mimeType)) {
                throw new StopRequestException(195, "waiting_for_network");
            }
        }
        state.etag = conn.getHeaderField("ETag");
        
        if (TextUtils.isEmpty(state.etag)) {
            state.etag = conn.getHeaderField("Last-Modified");
        }
        final String transferEncoding = conn.getHeaderField("Transfer-Encoding");
        if (transferEncoding == null) {
            state.contentLength = DownloadUtils.getHeaderLong(conn, "Content-Length", -1L);
        } else {
            Log.i(TAG, "Ignoring Content-Length since Transfer-Encoding is also defined");
            state.contentLength = -1;
        }
        state.totalBytes = state.contentLength;
        downloadTask.totalBytes = state.contentLength;
    }
    
    private void logResponseHeaders(HttpURLConnection conn) {
        log("readResponseHeaders");
        Map<String, List<String>> headers = conn.getHeaderFields();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            List<String> values = entry.getValue();
            for (String value : values) {
                log(entry.getKey() + ":" + value);
            }
        }
    }
    
    /**
     * Decides how an existing file is reused. An empty file is deleted and counted. With an md5 on
     * the task, the file is deleted and the download restarts at 0. Without a stored etag, the
     * file is deleted and 489 thrown. Otherwise it resumes from the file length with the stored
     * etag and total. A missing file or empty filename leaves state as built.
     */
    private void setupDestinationFile(DownloadState state) throws StopRequestException {
        if (!TextUtils.isEmpty(state.filename)) {
            if (DownloadConfig.debugLogging) {
                Log.i(TAG, "have run thread before for id: " + downloadTask.id + ", and state.mFilename: " + state.filename);
            }
            File f = new File(state.filename);
            if (f.exists()) {
                if (DownloadConfig.debugLogging) {
                    Log.i(TAG, "resuming download for id: " + downloadTask.id +
                            ", and state.mFilename: " + state.filename);
                }
                long fileLength = f.length();
                if (fileLength == 0) {
                    
                    if (DownloadManager.debugEnabled) {
                        Log.d(TAG,
                                "setupDestinationFile() found fileLength=0, deleting " + state.filename);
                    }
                    if (!f.delete()) {
                        throw new StopRequestException(492,
                                "The file can not be deleted!");
                    }
                    deleteCount++;
                    state.filename = null;
                    if (DownloadConfig.debugLogging) {
                        Log.i(TAG, "resuming download for id: " + downloadTask.id +
                                ", BUT starting from scratch again: ");
                    }
                } else if (!TextUtils.isEmpty(downloadTask.md5)) {
                    
                    if (!f.delete()) {
                        throw new StopRequestException(492,
                                "The file can not be deleted!");
                    }
                    state.filename = null;
                    state.currentBytes = 0;
                } else if (TextUtils.isEmpty(downloadTask.etag)) {
                    if (DownloadManager.debugEnabled) {
                        Log.d(TAG, "setupDestinationFile() unable to resume download, deleting "
                                + state.filename);
                    }
                    if (!f.delete()) {
                        throw new StopRequestException(492,
                                "The file can not be deleted!");
                    }
                    throw new StopRequestException(489,
                            "Trying to resume a download that can't be resumed");
                } else {
                    if (DownloadConfig.debugLogging) {
                        Log.i(TAG, "resuming download for id: " + downloadTask.id +
                                ", and starting with file of length: " + fileLength);
                    }
                    state.currentBytes = fileLength;
                    if (downloadTask.totalBytes != -1) {
                        state.contentLength = downloadTask.totalBytes;
                    }
                    state.etag = downloadTask.etag;
                    state.continuingDownload = true;
                    if (DownloadConfig.debugLogging) {
                        Log.i(TAG, "resuming download for id: " + downloadTask.id +
                                ", state.mCurrentBytes: " + state.currentBytes +
                                ", and setting mContinuingDownload to true: ");
                    }
                }
            }
        }
    }
    
    /**
     * identity asks for an uncompressed body, so the bytes written match Content-Length and the
     * Range offsets. On resume, Range starts at currentBytes, for example bytes=1048576- for a 1
     * MiB file. If-Match makes the server answer 412 when the etag has changed.
     */
    private void addRequestHeaders(DownloadState state, HttpURLConnection conn) {
        
        if (conn.getRequestProperty("User-Agent") == null) {
            conn.addRequestProperty("User-Agent", getUserAgent());
        }
        
        conn.setRequestProperty("Accept-Encoding", "identity");
        conn.setRequestProperty("Connection", "close");
        if (state.continuingDownload) {
            if (state.etag != null) {
                conn.addRequestProperty("If-Match", state.etag);
                log("If-Match:" + state.etag + ",start from:" + state.currentBytes);
            }
            conn.addRequestProperty("Range", "bytes=" + state.currentBytes + "-");
        }
    }
    
    /**
     * Maps a status to what is stored and returns whether runAttempt should try again. Retries
     * happen for 400, 495, 500 and 503 with backoff unless the task is paused or canceled, for
     * 412, 489 and 498, for 704 when the file could be removed, and for 700 as its comment says. A
     * final status of 490 deletes the record; any other goes through updateFinalStatus.
     */
    private boolean handleException(int finalStatus, Throwable e) {
        
        boolean shouldRetry = false;
        boolean notify = true;
        String errMsg = null;
        
        switch (finalStatus) {
        
            // Paused: only the redirect target and cookie are saved, and no status is written
            // here.
            case 193: {
                DownloadsDao dao = daoProvider.getDownloadsDao();
                if (!TextUtils.isEmpty(state.redirectUri)
                        && dao != null) {
                    daoProvider.runInTx(new Runnable() {
                        @Override
                        public void run() {
                            DownloadInfo info = dao.load(downloadTask.id);
                            if (info != null) {
                                info.setRedirectUri(state.redirectUri);
                                if (!TextUtils.isEmpty(state.cookie)) {
                                    info.setCookie(state.cookie);
                                }
                                info.setFlag(1);
                                daoProvider.update(info);
                            }
                        }
                    });
                }
                return false;
            }
            // Stored as 194 with the network error text.
            case 195:
                errMsg = getStringRes(R.string.item_net_error);
                notify = false;
                finalStatus = 194;
                shouldRetry = false;
                break;
            case 196:
                errMsg = getStringRes(R.string.item_queued_for_wifi);
                notify = false;
                finalStatus = 196;
                shouldRetry = false;
                break;
            case 198:
                showStatusToast(R.string.show_insufficient_space_error);
                errMsg = getStringRes(R.string.item_space_error);
                notify = false;
                finalStatus = 194;
                shouldRetry = false;
                break;
            case 400:
            case 495:
            case 500:
            case 503: {
                DownloadsDao dao1 = daoProvider.getDownloadsDao();
                // Reads the stored status again, so a pause or cancel set in the meantime wins
                // over a retry.
                final int statusResult = DownloadTask.queryStatus(downloadTask.id);
                if (statusResult == 490) {
                    notify = false;
                    finalStatus = statusResult;
                    errMsg = null;
                    shouldRetry = false;
                } else if (statusResult == 193) {
                    if (!TextUtils.isEmpty(state.redirectUri) && dao1 != null) {
                        daoProvider.runInTx(new Runnable() {
                            @Override
                            public void run() {
                                DownloadInfo info = dao1.load(downloadTask.id);
                                if (info != null) {
                                    info.setRedirectUri(state.redirectUri);
                                    if (!TextUtils.isEmpty(state.cookie)) {
                                        info.setCookie(state.cookie);
                                    }
                                    info.setFlag(1);
                                    daoProvider.update(info);
                                }
                            }
                        });
                    }
                    return false;
                } else {
                    if (dao1 != null) {
                        daoProvider.runInTx(new Runnable() {
                            @Override
                            public void run() {
                                DownloadInfo info = dao1.load(downloadTask.id);
                                if (info != null) {
                                    info.setSpeed(0);
                                    info.setStatusText(null);
                                    info.setFlag(1);
                                    daoProvider.update(info);
                                }
                            }
                        });
                    }
                    // The third and later failures store 197 with the retry text but still retry.
                    // runAttempt stops after the twentieth with 499.
                    if (++numFailed > 2) {
                        finalStatus = 197;
                        errMsg = getStringRes(R.string.item_retry);
                    }
                    shouldRetry = true;
                    notify = false;
                }
                break;
            }
            // Mapped to 490, so the record is deleted below.
            case 404:
                showStatusToast(R.string.show_status_not_found);
                notify = false;
                errMsg = null;
                finalStatus = 490;
                shouldRetry = false;
                break;
            // executeDownload already deleted the file. 192 is not among the statuses
            // updateFinalStatus writes, so the row only gets markRetry's change.
            case 412:
                showStatusToast(R.string.show_precondition_failed);
                deleteCount++;
                markRetry();
                finalStatus = 192;
                errMsg = null;
                shouldRetry = true;
                notify = false;
                break;
            // finalStatus stays 489, so updateFinalStatus writes nothing and only markRetry's
            // change reaches the row.
            case 489:
                showStatusToast(R.string.show_can_not_resume);
                deleteCount++;
                markRetry();
                errMsg = "";
                shouldRetry = true;
                notify = false;
                break;
            // handleControlStatus already set state.canceled; this returns without touching the
            // row.
            case 490:
                return false;
            case 492:
                showStatusToast(R.string.show_status_file_error);
                errMsg = getStringRes(R.string.item_file_error);
                notify = false;
                finalStatus = 194;
                shouldRetry = false;
                break;
            case 497:
                showStatusToast(R.string.show_status_too_many_redirects);
                errMsg = getStringRes(R.string.item_redirect_error);
                notify = false;
                finalStatus = 194;
                shouldRetry = false;
                break;
            case 498:
                showStatusToast(R.string.show_status_file_deleted);
                deleteCount++;
                errMsg = null;
                shouldRetry = true;
                notify = false;
                break;
            case 499:
                showStatusToast(R.string.show_status_too_many_retires);
                notify = false;
                finalStatus = 194;
                errMsg = "";
                shouldRetry = false;
                break;
            case 700: {
                // If the deletion fails, the row gets 194 and the file error text. Otherwise
                // finalStatus stays 700, and updateFinalStatus resets currentBytes to 0.
                File file = new File(downloadTask.filePath);
                if (file.exists() && !file.delete()) {
                    showStatusToast(R.string.show_status_file_error);
                    errMsg = getStringRes(R.string.item_file_error);
                    notify = false;
                    finalStatus = 194;
                } else {
                    deleteCount++;
                    showStatusToast(R.string.show_first_md5_error);
                }
                markRetry();
                // retry only when the broken file could be removed
                shouldRetry = notify;
                notify = false;
                break;
            }
            case 701:
                showStatusToast(R.string.show_second_md5_error);
                notify = false;
                errMsg = null;
                finalStatus = 490;
                shouldRetry = false;
                break;
            case 702:
                notify = false;
                finalStatus = 194;
                errMsg = "";
                shouldRetry = false;
                break;
            // Stored as 200 with notify still true. Checked case by case, this is the only branch
            // that reaches updateFinalStatus with notify true, so only it sets signature flag 2.
            case 703:
                errMsg = "";
                finalStatus = 200;
                shouldRetry = false;
                break;
            // Like 700, except markRetry is not called and a failed deletion also stops retrying.
            case 704: {
                File file = new File(downloadTask.filePath);
                if (file.exists() && !file.delete()) {
                    showStatusToast(R.string.show_status_file_error);
                    errMsg = getStringRes(R.string.item_file_error);
                    notify = false;
                    finalStatus = 194;
                    shouldRetry = false;
                    break;
                }
                deleteCount++;
                showStatusToast(R.string.show_first_md5_error);
                errMsg = null;
                shouldRetry = true;
                notify = false;
                break;
            }
            case 705:
                notify = false;
                errMsg = "";
                finalStatus = 200;
                shouldRetry = false;
                break;
            
            // Every unlisted status, including 491 from unexpected throwables and unhandled HTTP
            // codes, stops the task with 194 and an empty text.
            default:

                notify = false;
                finalStatus = 194;
                errMsg = "";
                shouldRetry = false;
                break;
        }
        
        if (finalStatus == 490) {
            // Done under the manager's monitor, so the record deletion, task removal and message
            // 111 run as one step for other code that locks the manager. canceled makes run's
            // finally block delete the file.
            synchronized (manager) {
                daoProvider.delete(downloadTask.id);
                manager.removeTask(downloadTask);
                state.canceled = true;
                if (manager.getHandler() != null) {
                    manager.getHandler().obtainMessage(111).sendToTarget();
                }
            }
        } else {
            updateFinalStatus(finalStatus, errMsg, notify);
        }
        
        return shouldRetry;
    }
    
    /**
     * Sets currentSize 1 on the row; the 412, 489 and 700 branches call it.
     */
    private void markRetry() {
        
        DownloadsDao dao = daoProvider.getDownloadsDao();
        if (dao != null) {
            daoProvider.runInTx(new Runnable() {
                @Override
                public void run() {
                    DownloadInfo info = dao.load(downloadTask.id);
                    if (info != null) {
                        info.setCurrentSize(1);
                        info.setFlag(1);
                        daoProvider.update(info);
                    }
                }
            });
        }
    }

    /**
     * Writes only the statuses listed below. 700 and 701 instead reset currentBytes to 0, and any
     * other value leaves the row untouched. A 193 also keeps the redirect target and cookie.
     */
    private void updateFinalStatus(final int finalStatus, final String errMsg, final boolean notify) {
        log("finalStatus:" + finalStatus + ",signature:" + notify);
        
        DownloadsDao dao = daoProvider.getDownloadsDao();
        if (dao != null) {
            daoProvider.runInTx(new Runnable() {
                @Override
                public void run() {
                    DownloadInfo info = dao.load(downloadTask.id);
                    if (info != null) {
                        // only these statuses are written back to the record
                        if (finalStatus == 197
                                || finalStatus == 193
                                || finalStatus == 196
                                || finalStatus == 194
                                || finalStatus == 200) {
                            info.setStatus(finalStatus);
                            if (finalStatus == 193 && !TextUtils.isEmpty(state.redirectUri)) {
                                info.setRedirectUri(state.redirectUri);
                                if (!TextUtils.isEmpty(state.cookie)) {
                                    info.setCookie(state.cookie);
                                }
                            }
                        } else if (finalStatus == 700 || finalStatus == 701) {
                            info.setCurrentBytes(0L);
                        } else {
                            info = null;
                        }
                        
                        if (info != null) {
                            if (errMsg != null) {
                                info.setStatusText(errMsg);
                            } else {
                                info.setStatusText(null);
                            }
                            
                            if (notify) {
                                info.setSignatureFlag(2);
                            }
                            info.setSpeed(0);
                            info.setFlag(1);
                            daoProvider.update(info);
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Stores status 600 with an empty text, before validateApk checks the archive.
     */
    public void markPending() {

        DownloadsDao dao = daoProvider.getDownloadsDao();
        if (dao != null) {
            daoProvider.runInTx(new Runnable() {
                @Override
                public void run() {
                    DownloadInfo info = dao.load(downloadTask.id);
                    if (info != null) {
                        info.setStatusText("");
                        info.setStatus(600);
                        info.setFlag(1);
                        daoProvider.update(info);
                    }
                }
            });
        }

    }
    
    private void showStatusToast(int str) {
        manager.sendDaoMessage(str);
    }
    
    private String getStringRes(int resId) {
        return context.getString(resId);
    }

}
