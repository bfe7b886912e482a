/*
 * Converts a response body into the given type and may throw ConversionException.
 */
package com.solravia.app.market.http;

import com.solravia.app.market.http.ConversionException;

import java.lang.reflect.Type;

public interface ResponseParser {
  public <T> T parse(HttpResponseBody body, Type responseType)
      throws ConversionException;
}
