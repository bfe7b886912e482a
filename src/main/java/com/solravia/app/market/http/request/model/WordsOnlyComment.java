package com.solravia.app.market.http.request.model;

/**
 * How many written comments of each type an app has.
 */
public class WordsOnlyComment {
    /**
     * Suffixes follow the same types as AllTypeComment's dataCount fields.
     */
    public int commentCount_1;
    public int commentCount_2;
    public int commentCount_3;
}
