package com.solravia.app.market.http.bean;

/**
 * Paging information: the page just sent, the page count, the total number of items and the
 * server's context for the next request.
 */
public class PageBean {
    private int nowPage;
    private int totalPage;
    private int dataCount;
    private String contextData;

    public int getNowPage() {
        return nowPage;
    }

    public String getContextData() {
        return contextData;
    }

    /**
     * Example: nowPage 3 and totalPage 3 give false; a missing page object leaves both at 0, which
     * also gives false.
     */
    public boolean hasMore() {
        return nowPage < totalPage;
    }

    public int getDataCount() {
        return dataCount;
    }
}
