/*
 * Single entry point the recommendation screen calls to start loading its data.
 */
package com.solravia.app.market.recommend.presenter;

public interface RecommendPresenter {
    void loadData();
}
