/*
 * Adapts the library's Logger.LogPrinter to the app's own logging, so download-library messages
 * reach the app logs. Info messages go to FileLogger, and error, debug and warn messages are
 * passed with the same arguments to the app Logger.
 */
package com.solravia.app.market.download;

import com.solravia.app.market.log.FileLogger;
import com.solravia.library.a.Logger;

public class DownloadLogger implements Logger.LogPrinter {

    @Override
    public void info(String tag, String msg) {
        FileLogger.info(tag, msg);
    }

    @Override
    public void error(String msg, Throwable e) {
        com.solravia.app.market.log.Logger.error(msg, e);
    }

    @Override
    public void debug(String tag, String msg, String method, String file) {
        com.solravia.app.market.log.Logger.debug(tag, msg, method, file);
    }

    @Override
    public void warn(String tag, String msg) {
        com.solravia.app.market.log.Logger.warn(tag, msg);
    }

}
