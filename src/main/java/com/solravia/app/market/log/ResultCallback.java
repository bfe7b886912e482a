/*
 * Outcome of a log request: onResult precedes onSuccess on the body path, failures call only
 * onFailure.
 */
package com.solravia.app.market.log;

public interface ResultCallback {
    void onSuccess();

    void onResult(String result);

    void onFailure();
}
