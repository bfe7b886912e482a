/*
 * An envelope whose data is one page of items plus paging.
 */
package com.solravia.app.market.http.bean;

public class PageListResponse<T> extends Response<PageListBean<T>> {
}
