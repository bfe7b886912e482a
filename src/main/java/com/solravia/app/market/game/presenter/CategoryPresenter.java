package com.solravia.app.market.game.presenter;

public interface CategoryPresenter {
    void loadCategories();
}
