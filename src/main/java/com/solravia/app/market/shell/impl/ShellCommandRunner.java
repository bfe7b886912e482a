/*
 * A process-wide singleton that runs one command in a new sh process on a ThreadUtils worker and
 * returns the collected output. The caller blocks until the worker finishes. The caller and the
 * worker share a lock and condition made for that call. The caller holds the lock while it submits
 * the task and then awaits, so the worker can start only once that await releases the lock.
 */
package com.solravia.app.market.shell.impl;

import android.util.Log;

import com.solravia.app.market.ThreadUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ShellCommandRunner implements CommandRunner {

    //vars
    private static volatile ShellCommandRunner sInstance;

    //constructors
    private ShellCommandRunner() {
    }

    public static ShellCommandRunner getInstance() {
        // Double-checked locking; because sInstance is volatile, other threads see a fully built
        // instance.
        if (sInstance == null) {
            synchronized (ShellCommandRunner.class) {
                if (sInstance == null) {
                    sInstance = new ShellCommandRunner();
                }
            }
        }
        return sInstance;
    }

    @Override
    public String execute(final String command) {
        if (command == null) {
            // A null command returns empty output without starting a process.
            return "";
        }
        final StringBuffer msgs = new StringBuffer();

        Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        // The lock is taken before submitting so the worker blocks at its own lock call until
        // await releases it. Otherwise the worker could signal before the caller waits, and the
        // caller would wait forever.
        lock.lock();
        try {
            ThreadUtils.execute(new Runnable() {
                Process process;
                BufferedReader reader;
                DataOutputStream writer;

                @Override
                public void run() {
                    lock.lock();
                    try {
                        // Executes the command.
                        process = new ProcessBuilder("sh").redirectErrorStream(true).start();

                        // Reads stdout.
                        // NOTE: You can write to stdin of the command using
                        //       process.getOutputStream().
                        reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        writer = new DataOutputStream(process.getOutputStream());
                        Log.i("InstallShell", "cmd:" + command);
                        // The command, a newline and exit are piped to sh, so the shell runs the
                        // command and then quits, which ends the read loop below.
                        writer.write(command.getBytes());
                        writer.write("\n".getBytes());
                        writer.write("exit\n".getBytes());

                        writer.flush();

                        String s;
                        // Output is read before waiting for the exit, so output larger than the
                        // pipe buffer cannot block the shell. Lines are appended without
                        // separators, so "a" and "b" come back as "ab".
                        while ((s = reader.readLine()) != null) {
                            msgs.append(s);
                            Log.i("InstallShell", "s:" + s);
                        }
                        process.waitFor();
                        Log.i("InstallShell", "msg:" + msgs.toString());
                    } catch (IOException | InterruptedException e) {
                        // Failures are only logged; the caller gets whatever output was read
                        // before the failure, possibly empty.
                        e.printStackTrace();
                    } finally {
                        try {
                            if (process != null) {
                                process.destroy();
                            }
                            if (reader != null) {
                                reader.close();
                            }
                            if (writer != null) {
                                writer.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Signalled and released in finally, also after an exception, so the
                        // waiting caller can reacquire the lock and return.
                        condition.signal();
                        lock.unlock();
                    }
                }
            });
            // await releases the lock while waiting and takes it back after the signal, before it
            // returns.
            condition.await();
        } catch (InterruptedException ie) {
            // An interrupted caller returns early with the output read so far, and the worker may
            // still be running.
            ie.printStackTrace();
        } finally {
            lock.unlock();
        }

        // The lock handoff orders the worker's appends before this read.
        return msgs.toString();
    }
}
