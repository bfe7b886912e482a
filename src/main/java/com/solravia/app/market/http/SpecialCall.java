/*
 * A ProxyCall for SpecialResponse results, whose data carries a page bean alongside three generic
 * parts. Parsing records the page number and contextData. putParams sends a page number with that
 * contextData whenever requestPage is positive.
 */
package com.solravia.app.market.http;

import com.solravia.app.market.http.bean.PageBean;
import com.solravia.app.market.http.bean.SpecialBean;
import com.solravia.app.market.http.bean.SpecialResponse;
import com.solravia.app.market.http.ConversionException;

import java.util.Map;

public class SpecialCall<T,B,TO> extends ProxyCall<SpecialResponse<T,B,TO>> {

  private Callback<SpecialResponse<T,B,TO>> callback;
  private int nowPage, requestPage;
  private String contextData;

  @Override @SuppressWarnings("unchecked")
  protected SpecialResponse<T,B,TO> parseResponse(HttpResponseBody responseBody)
      throws ConversionException {
    return extractPage(responseBody);
  }

  @SuppressWarnings("unchecked")
  protected SpecialResponse<T,B,TO> extractPage(HttpResponseBody responseBody)
      throws ConversionException {

    SpecialResponse<T,B,TO> response = (SpecialResponse<T,B,TO>) super.parseResponse(responseBody);

    SpecialBean<T,B,TO> page = response.getData();

    if (page != null) {
      PageBean pageBean = page.getPage();
      if (pageBean != null) {
        // These fields are updated only when the response has data with a page bean; otherwise the
        // previous paging state stays.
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

  @SuppressWarnings("unchecked") @Override public void enqueue(Callback callback) {
    this.callback = callback;
    super.enqueue(callback);
  }
  
}
