/*
 * The data shape of a list answer: its items under list.
 */
package com.solravia.app.market.http.bean;

import java.util.List;

public class ListBean<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
