package com.solravia.library.downloads;

/**
 * Settings of the download library.
 */
public final class DownloadConfig {
    /** The folder, under shared or external storage, that downloads are saved in. */
    public static final String DOWNLOAD_DIR = "market/download";
    /** Sent when a task names no user agent of its own. */
    public static final String defaultUserAgent = "SolraviaMarket/1.0 (Linux; Android)";
    /** Verbose logging of file handling. */
    public static final boolean debugLogging = false;
    /** Logs queries that find no row. */
    public static final boolean logEnabled = false;

    /**
     * Only constants; no instance is ever made.
     */
    private DownloadConfig() {
    }
}
