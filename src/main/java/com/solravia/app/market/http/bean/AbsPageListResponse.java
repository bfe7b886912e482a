/*
 * A market envelope whose data is of the page type P.
 */
package com.solravia.app.market.http.bean;

public class AbsPageListResponse<P> extends Response<P> {
}
