package com.solravia.app.market.http.request.model;

import com.solravia.app.market.http.bean.PageListBean;

/**
 * A page of comments with the app's counts.
 */
public class CommentData extends PageListBean<UserInfo> {
    /**
     * Counts per type; the suffixes match UserInfo.type 1 to 3.
     */
    public AllTypeComment count;
    public WordsOnlyComment commentCount;
}
