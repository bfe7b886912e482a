package com.solravia.app.market.http.request.model;

public class BannerImageData {
    /** The banner image's URL. */
    public String icon;
    /**
     * The app behind the banner; null when appInfo is missing.
     */
    public App appInfo;
}
