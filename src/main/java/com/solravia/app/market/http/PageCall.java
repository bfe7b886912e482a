/*
 * A paged request for PageListResponse results. Each parsed response updates nowPage and
 * contextData from its page bean, and executeNextPage requests nowPage + 1 with those values as
 * parameters. ListPresenterImpl drives it and steps nowPage back through setNowPage when a page
 * has to be repeated.
 */
package com.solravia.app.market.http;

import com.solravia.app.market.http.bean.PageBean;
import com.solravia.app.market.http.bean.PageListBean;
import com.solravia.app.market.http.bean.PageListResponse;
import com.solravia.app.market.http.ConversionException;

import java.io.IOException;
import java.util.Map;

public class PageCall<T> extends ProxyCall<PageListResponse<T>> {

  private Callback<PageListResponse<T>> callback;
  private int nowPage, requestPage;
  private String contextData;

  @Override @SuppressWarnings("unchecked")
  protected PageListResponse<T> parseResponse(HttpResponseBody responseBody)
      throws ConversionException {
    return extractPage(responseBody);
  }

  @SuppressWarnings("unchecked")
  protected PageListResponse<T> extractPage(HttpResponseBody responseBody)
      throws ConversionException {

    PageListResponse<T> response = (PageListResponse<T>) super.parseResponse(responseBody);

    PageListBean<T> page = response.getData();

    if (page != null) {
      PageBean pageBean = page.getPage();
      if (pageBean != null) {
        // When the response has no page bean, the old counter stays, so the next executeNextPage
        // asks for the same page number again.
        this.nowPage = pageBean.getNowPage();
        this.contextData = pageBean.getContextData();
      }
    }

    return response;
  }

  // request the next page by the page number and contextData
  @Override protected void putParams(Map<String, String> params) {
    super.putParams(params);
    if (requestPage > 0) {
      params.put("page", requestPage + "");
      params.put("contextData", contextData);
    }
  }

  // moves to the next page, then executes the request
  @SuppressWarnings("unchecked") public PageListResponse<T> executeNextPage()
      throws ConversionException, IOException {
    // requestPage is set before executing because putParams reads it; nowPage 0, before any
    // response, gives page 1.
    nextPage();
    return (PageListResponse<T>) super.execute();
  }

  @SuppressWarnings("unchecked") @Override public void enqueue(Callback callback) {
    this.callback = callback;
    super.enqueue(callback);
  }

  private void nextPage() {
    this.requestPage = this.nowPage + 1;
  }

  public int getNowPage() {
    return this.nowPage >= 1 ? this.nowPage : 1;
  }

  public void setNowPage(int nowPage) {
    // Negative values are ignored, while 0 is allowed so a caller can step back to before the
    // first page.
    if (nowPage >= 0) {
      this.nowPage = nowPage;
    }
  }

  public int getRequestPage() {
    // Reads 1 until the first executeNextPage, so callers treat that state as the first page.
    return this.requestPage >= 1 ? this.requestPage : 1;
  }
}
