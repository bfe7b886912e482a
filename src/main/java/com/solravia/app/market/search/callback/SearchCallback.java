package com.solravia.app.market.search.callback;

import com.solravia.app.market.http.request.model.BannerImageData;

import java.util.List;

/**
 * Receives the recommend page's outcome: a results list, or banners (several left, one right), or the empty
 * state when nothing matched.
 */
public interface SearchCallback {
    void showResults(List<Object> items);
    void showBanners(List<BannerImageData> leftBanners, BannerImageData rightBanner);
    void showEmptyState();
}
