package com.solravia.library.downloads;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.solravia.library.downloads.dao.DownloadDbManager;
import com.solravia.library.downloads.dao.DownloadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Keeps the tasks in step with the stored rows and runs their downloads. It is started, or sent a
 * message (what: the row id, arg1: the flag), whenever a row changes: it reads the row, makes or
 * refreshes the task, and starts a DownloadThread for a pending one. Flag 3 (a batch change)
 * refreshes every task.
 */
public class DownloadService extends Service {
    /**
     * At most three downloads run at once; the rest wait in the executor's queue.
     */
    private static final int MAX_RUNNING = 3;
    /**
     * Set in onCreate and cleared in onDestroy, and read from other threads; callers must handle
     * null.
     */
    private static volatile Handler messageHandler;

    private final ExecutorService executor = Executors.newFixedThreadPool(MAX_RUNNING);
    private final StorageChecker storageChecker = new StorageChecker();
    private HandlerThread thread;

    public static Handler getMessageHandler() {
        return messageHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("DownloadService");
        thread.start();
        // Runs on its own thread, so database reads and the blocking waits in awaitThread stay off
        // the main thread. Messages are handled one at a time, in order.
        messageHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 3) {
                    List<DownloadTask> tasks;
                    Map<String, DownloadTask> all = DownloadManager.getInstance().getAllTasks();
                    // The tasks are copied under the map's lock, so refresh runs without holding
                    // it.
                    synchronized (all) {
                        tasks = new ArrayList<>(all.values());
                    }
                    for (DownloadTask task : tasks) {
                        refresh(task.id);
                    }
                }
                // Runs for every flag, so after a batch change the named row is refreshed a second
                // time.
                refresh(msg.what);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification actions need a notification builder, which the app does not set.
        if (intent != null && intent.hasExtra("downloads.primary.key")) {
            // A missing id becomes -1 and a missing flag becomes 1.
            Message msg = messageHandler.obtainMessage(intent.getIntExtra("downloads.primary.key", -1));
            msg.arg1 = intent.getIntExtra("downloads.flag", 1);
            msg.sendToTarget();
        }
        // Not sticky: a killed service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cleared first so callers stop posting, then shutdownNow interrupts running downloads.
        messageHandler = null;
        thread.quit();
        executor.shutdownNow();
        super.onDestroy();
    }

    private void refresh(long id) {
        DownloadManager manager = DownloadManager.getInstance();
        DownloadInfo row = DownloadDbManager.getInstance().queryById(id);
        // The URI keys the task, so a row without one is skipped.
        if (row == null || row.getUri() == null) {
            return;
        }
        int status = DownloadManager.intOrZero(row.getStatus());
        DownloadTask task = manager.getTask(row.getUri());
        if (status == 490) {
            // Cancelled: the running thread stops and deletes its file; the task leaves the lists.
            if (task != null && task.id == id) {
                manager.updateStatus(task, 490, false);
                // The thread must end before the task leaves the lists.
                awaitThread(manager, task);
                manager.removeTask(task);
            }
            return;
        }
        // A task under this URI that belongs to another row is replaced by a new one.
        if (task == null || task.id != id) {
            task = new DownloadTask.Builder(row, manager).build(this, storageChecker, true);
            manager.addTask(task);
            if (manager.getHandler() != null) {
                manager.getHandler().obtainMessage(111).sendToTarget();
            }
        } else {
            // The fields are refreshed before the status moves, so the manager files the task with
            // current data.
            task.refresh(row);
            manager.updateStatus(task, status, true);
        }
        task.notifyViews();
        // Status 190 is a pending row, so its thread starts.
        if (status == 190) {
            start(manager, task);
        } else if (status == 193) {
            // A resume that follows must find the paused thread gone.
            awaitThread(manager, task);
        }
    }

    /**
     * Waits until the task's thread has seen its new status and ended; one waiting out a retry
     * delay is woken.
     */
    private void awaitThread(DownloadManager manager, DownloadTask task) {
        Future<?> running = manager.getFutures().get(task.url);
        if (running != null && !running.isDone()) {
            synchronized (task) {
                // Wakes a thread that waits on the task's monitor so it can see the new status.
                task.notifyAll();
            }
            try {
                // Blocks the service thread until the download thread has ended.
                running.get();
            } catch (InterruptedException e) {
                // Keeps the interrupt flag for the handler thread.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                // The thread reported its own failure.
            }
        }
    }

    private void start(DownloadManager manager, DownloadTask task) {
        Map<String, Future<?>> futures = manager.getFutures();
        // Checking and storing under one lock keeps two refreshes from starting two threads for
        // one URL.
        synchronized (futures) {
            Future<?> running = futures.get(task.url);
            if (running == null || running.isDone()) {
                FutureTask<Void> future = new FutureTask<>(new DownloadThread(this, task, task.storageChecker), null);
                // Stored before it runs, so awaitThread finds it at once.
                futures.put(task.url, future);
                executor.execute(future);
            }
        }
    }
}
