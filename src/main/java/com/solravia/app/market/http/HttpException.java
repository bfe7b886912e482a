package com.solravia.app.market.http;

/**
 * The server answered, but not with a successful response.
 */
public class HttpException extends Exception {
}
