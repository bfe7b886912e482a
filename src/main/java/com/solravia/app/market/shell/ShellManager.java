/*
 * Creates the single ShellManager lazily with double-checked locking; each one owns a ThreadPool
 * and a QueuedShellExecutor built on it. If the new shell reports not enabled, the pool is shut
 * down, ShellException is thrown and instance stays null, so the next call tries again. Otherwise
 * SettingsHolder is marked enabled before the instance is published.
 */
package com.solravia.app.market.shell;

import com.solravia.app.market.shell.error.ShellException;

public class ShellManager {

    private static volatile ShellManager instance = null;

    private BaseShellExecutor shell = null;
    private ThreadPool pool = new ThreadPool();

    public static ShellManager getInstance() throws ShellException {
        if (instance == null) {
            synchronized (ShellManager.class) {
                if (instance == null) {
                    ShellManager manager = new ShellManager();
                    if (!manager.shell.isEnabled()) {
                        manager.pool.shutdown();
                        throw new ShellException();
                    }
                    SettingsHolder.getInstance().setEnabled(true);
                    instance = manager;
                }
            }
        }
        return instance;
    }

    private ShellManager() {
        shell = new QueuedShellExecutor(pool);
    }

    public BaseShellExecutor getShell() {
        return shell;
    }
}
