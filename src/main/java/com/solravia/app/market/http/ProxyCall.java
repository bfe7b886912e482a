package com.solravia.app.market.http;

import java.io.IOException;
import java.util.Map;

/**
 * The call that the API proxy hands out: it sends its request through the shared client and
 * converts the body with the request's converter.
 */
public class ProxyCall<T> implements Call<T> {

    protected HttpRequest request;

    @Override
    public Call<T> setRequest(HttpRequest httpRequest) {
        this.request = httpRequest;
        return this;
    }

    /**
     * Sends the request at once; the callback runs on the client's worker thread.
     */
    @Override
    public void enqueue(final Callback<T> callback) {
        prepareParams();
        HttpClientProvider.getClient().enqueue(request, new HttpCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(HttpResponseBody body) {
                T result;
                try {
                    result = (T) parseResponse(body);
                } catch (ConversionException e) {
                    callback.onFailure(ProxyCall.this, e);
                    return;
                }
                callback.onSuccess(ProxyCall.this, result);
            }

            @Override
            public void onFailure(IOException e) {
                callback.onFailure(ProxyCall.this, e);
            }
        });
    }

    /**
     * Makes up to retryCount attempts; the last network error is thrown when all of them fail.
     */
    @Override
    @SuppressWarnings("unchecked")
    public T execute() throws ConversionException, IOException {
        IOException failure = null;
        for (int i = 0; i < Math.max(1, request.getRetryCount()); i++) {
            prepareParams();
            try {
                return (T) parseResponse(HttpClientProvider.getClient().execute(request));
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }

    private void prepareParams() {
        request.resetParams();
        putParams(request.getParams());
    }

    protected Object parseResponse(HttpResponseBody body) throws ConversionException {
        return request.getConverter().parse(body, request.getResponseType());
    }

    /**
     * Lets subclasses add parameters before each attempt.
     */
    protected void putParams(Map<String, String> params) {
    }
}
