package com.solravia.app.market;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background and main-thread helpers shared by the app.
 */
public class ThreadUtils {
    // Unbounded, so a long-running loop (the install queue) never blocks other work.
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    // One worker thread keeps database jobs in the order they were posted.
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void runOnWorker(Runnable runnable) {
        worker.execute(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
