package com.solravia.app.market.http;

import java.io.IOException;

/**
 * Receives the outcome of an asynchronous request on the client's worker thread.
 */
public interface HttpCallback {

    void onSuccess(HttpResponseBody body);

    void onFailure(IOException e);
}
