package com.solravia.app.market.game.view;

import com.solravia.app.market.http.request.model.GameCategoryData;

import java.util.ArrayList;

public interface GameCategoryView {
    void showLoadError();

    void showCategories(ArrayList<GameCategoryData.GameTitleInfo> categories);
}
