/*
 * A data shape with paging; its three type parameters are unused here.
 */
package com.solravia.app.market.http.bean;

public class SpecialBean<T, B, TO> {
    private PageBean page;

    public PageBean getPage() {
        return page;
    }
}
