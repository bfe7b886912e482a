package com.solravia.app.market.http.request.model;

/**
 * One comment: type 1, 2 or 3, the author, the text and its date ("yyyy-MM-dd HH:mm").
 */
public class UserInfo {
    public int type;
    public String avatar;
    public String uname;
    public String name;
    public String comment;
    public String date;
    /** 1 for a pinned comment. */
    public int top;

    /**
     * Any value other than 1, including the 0 of a missing key, is unpinned.
     */
    public boolean isTop() {
        return top == 1;
    }
}
