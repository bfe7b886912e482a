package com.solravia.app.market.shell;

import com.solravia.app.market.shell.error.ShellException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Keeps one shell process and runs the pool's jobs on it, one after another. Between jobs it
 * waits in the idle queue; a shell that has died is started again for the next job.
 */
class WorkerThread extends Thread {
    private final LinkedBlockingQueue<ShellExecutor> taskQueue;
    private final ConcurrentLinkedQueue<WorkerThread> idleThreads;
    private volatile boolean running = true;
    private Process process;
    private BufferedReader reader;
    private DataOutputStream writer;

    WorkerThread(LinkedBlockingQueue<ShellExecutor> taskQueue, ConcurrentLinkedQueue<WorkerThread> idleThreads) {
        super("ShellWorker");
        // Daemon, so a worker still waiting for a job does not keep the JVM alive.
        setDaemon(true);
        this.taskQueue = taskQueue;
        this.idleThreads = idleThreads;
    }

    @Override
    public void run() {
        try {
            while (running) {
                ShellExecutor job = taskQueue.take();
                // A busy worker must not be listed as idle; it is offered back only after the job
                // ends.
                idleThreads.remove(this);
                try {
                    ensureShell();
                    job.execute(process, reader, writer);
                } catch (IOException | ShellException e) {
                    // A broken shell is destroyed; the next job's ensureShell starts a fresh one.
                    // Other exceptions end the loop, and finally still destroys the shell.
                    closeShell();
                }
                // A worker told to quit does not return to the idle list.
                if (running) {
                    idleThreads.offer(this);
                }
            }
        } catch (InterruptedException e) {
            // quit() stops a worker that waits for a job.
        } finally {
            closeShell();
        }
    }

    void quit() {
        running = false;
        // Clearing the flag alone would leave a worker blocked in take(); the interrupt wakes it.
        interrupt();
    }

    private void ensureShell() throws IOException {
        // Restarts after closeShell has cleared the process, or after the shell exited by itself.
        if (process == null || !process.isAlive()) {
            // Errors are merged into stdout, so one reader sees both.
            process = new ProcessBuilder("sh").redirectErrorStream(true).start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            writer = new DataOutputStream(process.getOutputStream());
        }
    }

    private void closeShell() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
