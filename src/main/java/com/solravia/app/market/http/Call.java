/*
 * A request run either synchronously through execute or asynchronously through enqueue with a
 * Callback.
 */
package com.solravia.app.market.http;

import com.solravia.app.market.http.ConversionException;

import java.io.IOException;

public interface Call<T> {

  public Call<T> setRequest(HttpRequest httpRequest);

  public void enqueue(Callback<T> callback);

  public T execute() throws ConversionException, IOException;

}
