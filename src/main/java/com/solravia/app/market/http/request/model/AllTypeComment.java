package com.solravia.app.market.http.request.model;

/**
 * How many ratings of each type an app has, with or without words.
 */
public class AllTypeComment {
    /**
     * Suffixes 1 to 3 are the same types as UserInfo.type.
     */
    public int dataCount_1;
    public int dataCount_2;
    public int dataCount_3;
}
