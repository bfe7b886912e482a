package com.solravia.app.market.http.bean;

/**
 * The envelope of every market answer: {"code":200,"data":...}; any other code is a failure.
 */
public class Response<T> {
    private int code;
    private T data;

    /**
     * A missing code key leaves 0, which counts as a failure.
     */
    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
