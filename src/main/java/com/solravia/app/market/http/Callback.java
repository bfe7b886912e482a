/*
 * Receives the result or the failure of an enqueued Call.
 */
package com.solravia.app.market.http;

public interface Callback<T> {

  void onSuccess(Call<T> call, T response);

  void onFailure(Call<T> call, Throwable t);
}
