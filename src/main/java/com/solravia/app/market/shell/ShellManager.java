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
                    instance = new ShellManager();
                    if (!instance.shell.isEnabled()) {
                        instance.pool.shutdown();
                        instance = null;
                        throw new ShellException();
                    }
                    SettingsHolder.getInstance().setEnabled(true);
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
