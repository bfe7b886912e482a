package com.solravia.app.market.http.request.model;

import java.util.List;

/**
 * The recommend page: the featured app (first of tuijian), the carousel (banana) and the
 * sections.
 */
public class RecommendData {
    /**
     * Field names are the JSON keys and must stay spelled as they are.
     */
    public List<BannerImageData> tuijian;
    public List<BannerImageData> banana;
    public List<RecommendListData> appList;
}
