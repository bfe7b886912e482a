package com.solravia.app.market.http.bean;

/**
 * One page of a list with its paging information.
 */
public class PageListBean<T> extends ListBean<T> {
    private PageBean page;

    /**
     * Null when the answer carries no page object.
     */
    public PageBean getPage() {
        return page;
    }
}
