/*
 * Lazily creates one shared instance with double-checked locking on a volatile field; it holds an
 * enabled flag with a chainable setter, which ShellManager sets to true.
 */
package com.solravia.app.market.shell;

public class SettingsHolder {
    private static volatile SettingsHolder instance = null;

    public static SettingsHolder getInstance() {
        if (instance == null) {
            synchronized (SettingsHolder.class) {
                if (instance == null) {
                    instance = new SettingsHolder();
                }
            }
        }
        return instance;
    }

    private boolean enabled;

    private SettingsHolder() {
    }

    public SettingsHolder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
