/*
 * Returns the response body as text, whatever type is asked for, so callers must expect String; a
 * failed read becomes a ConversionException.
 */
package com.solravia.app.market.http;

import java.io.IOException;
import java.lang.reflect.Type;

public class StringConverter implements ResponseParser {

    @Override
    @SuppressWarnings("unchecked")
    public <T> T parse(HttpResponseBody body, Type responseType) throws ConversionException {
        try {
            return (T) body.readString();
        } catch (IOException e) {
            throw new ConversionException(e);
        }
    }
}
