/*
 * An exception that carries an int status code alongside the usual message and cause. Each
 * constructor stores the code once, and getStatusCode returns it.
 */
package com.solravia.library.downloads;

/**
 * Raised to indicate that the current request should be stopped immediately.
 */
public class StopRequestException extends Exception {
    /**
     * Final, so the code cannot change after the exception is built.
     */
    private final int statusCode;

    public StopRequestException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public StopRequestException(int statusCode, Throwable th) {
        super(th);
        this.statusCode = statusCode;
    }

    public StopRequestException(int statusCode, String message, Throwable th) {
        super(message, th);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
