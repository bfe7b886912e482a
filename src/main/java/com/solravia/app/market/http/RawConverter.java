/*
 * Returns the response body itself, unread, for requests whose result type is HttpResponseBody.
 */
package com.solravia.app.market.http;

import java.lang.reflect.Type;

public class RawConverter implements ResponseParser {

    @Override
    public Object parse(HttpResponseBody response, Type type) {
        return identity(response, type);
    }

    public HttpResponseBody identity(HttpResponseBody response, Type type) {
        return response;
    }
}
