package com.solravia.app.market.http.request.model;

import com.solravia.app.market.http.bean.PageListBean;

/**
 * A page of search results; resultType 1 means the apps match the keyword.
 */
public class SearchResultData extends PageListBean<App> {
    /**
     * A missing key leaves 0, which does not mean a match.
     */
    public int resultType;
}
