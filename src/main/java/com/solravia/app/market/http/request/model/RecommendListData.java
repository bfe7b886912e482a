package com.solravia.app.market.http.request.model;

import java.util.List;

/**
 * A titled section of the recommend page.
 */
public class RecommendListData {
    public String title;
    /**
     * Null when a section carries no softList key.
     */
    public List<App> softList;
}
