/*
 * Holds one log request's data. LogCenter calls handle on its log thread and then send, passing
 * itself as the submitter.
 */
package com.solravia.app.market.log;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public abstract class LogTask {
    public String url;
    public Map<String, String> params;
    public Map<String, String> headers;
    public boolean urgent;
    public boolean silent;
    public int method;//0 selects the first request variant in LogCenter
    public ResultCallback callback;

    /**
     * Starts with an empty mutable params map, method 0 and both flags false; url, headers and
     * callback stay null until set.
     */
    public LogTask() {
        this.params = new HashMap<String, String>();
        this.method = 0;
        this.silent = false;
        this.urgent = false;
    }

    public abstract void handle(Handler handler);

    public abstract void send(LogSubmitter submitter);
}
