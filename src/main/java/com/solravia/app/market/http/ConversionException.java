package com.solravia.app.market.http;

/**
 * The response body could not be turned into the declared response type.
 */
public class ConversionException extends Exception {

    public ConversionException(Throwable cause) {
        super(cause);
    }
}
