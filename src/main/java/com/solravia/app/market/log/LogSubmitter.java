/*
 * Contract through which a task's send passes its request fields; LogCenter implements it.
 */
package com.solravia.app.market.log;

import java.util.Map;

public interface LogSubmitter {
    void submit(String url, Map<String, String> params, Map<String, String> headers, boolean auth, int method, ResultCallback callback);
}
