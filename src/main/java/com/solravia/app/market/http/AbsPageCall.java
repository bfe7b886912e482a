/*
 * A ProxyCall for page-list responses that remembers where paging stands between requests. Parsing
 * a response records the server's page bean, page number and contextData. executeNextPage then
 * asks for nowPage + 1, and putParams sends that page number together with the stored contextData.
 * The getters clamp both counters to at least 1.
 */
package com.solravia.app.market.http;

import com.solravia.app.market.http.bean.AbsPageListResponse;
import com.solravia.app.market.http.bean.PageBean;
import com.solravia.app.market.http.bean.PageListBean;
import com.solravia.app.market.http.ConversionException;

import java.io.IOException;
import java.util.Map;

public class AbsPageCall<P extends PageListBean<?>> extends ProxyCall<AbsPageListResponse<P>> {

  private Callback<AbsPageListResponse<P>> callback;
  private PageBean pageBean;
  private int nowPage, requestPage;
  private String contextData;

  @Override @SuppressWarnings("unchecked")
  protected AbsPageListResponse<P> parseResponse(HttpResponseBody responseBody)
      throws ConversionException {
    return extractPage(responseBody);
  }

  @SuppressWarnings("unchecked")
  protected AbsPageListResponse<P> extractPage(HttpResponseBody responseBody)
      throws ConversionException {

    AbsPageListResponse<P> response = (AbsPageListResponse<P>) super.parseResponse(responseBody);

    PageListBean<?> page = response.getData();

    if (page != null) {
      PageBean current = page.getPage();
      if (current != null) {
        this.pageBean = current;
        // The counters move only when a parsed response carries a page bean. A request that throws
        // before parsing leaves nowPage unchanged, so the next call repeats the same page.
        this.nowPage = current.getNowPage();
        this.contextData = current.getContextData();
      }
    }

    return response;
  }

  // request the next page by the page number and contextData
  @Override protected void putParams(Map<String, String> params) {
    super.putParams(params);
    // requestPage is 0 until the first executeNextPage, so no paging parameters are added before
    // then.
    if (requestPage > 0) {
      params.put("page", requestPage + "");
      params.put("contextData", contextData);
    }
  }

  // moves to the next page, then executes the request
  @SuppressWarnings("unchecked")
  public AbsPageListResponse<P> executeNextPage() throws ConversionException, IOException {
    // This must run before execute because putParams reads requestPage; for example, nowPage 2
    // gives requestPage 3.
    nextPage();
    return (AbsPageListResponse<P>) super.execute();
  }

  @SuppressWarnings("unchecked")
  @Override public void enqueue(Callback callback) {
    this.callback = callback;
    super.enqueue(callback);
  }

  private void nextPage() {
    this.requestPage = this.nowPage + 1;
  }

  public int getNowPage() {
    // Returns 1 for 0 or any negative value, so nowPage 0 and nowPage 1 read alike.
    return this.nowPage >= 1 ? this.nowPage : 1;
  }

  public void setNowPage(int nowPage) {
    if (nowPage >= 0) {
      this.nowPage = nowPage;
    }
  }

  public int getRequestPage() {
    return this.requestPage >= 1 ? this.requestPage : 1;
  }
}
