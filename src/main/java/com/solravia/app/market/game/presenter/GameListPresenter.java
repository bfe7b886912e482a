package com.solravia.app.market.game.presenter;

/**
 * Loads the next page of a category's games on each call.
 */
public interface GameListPresenter {
    void loadApps(int cateId);
}
