/*
 * The game categories; each cateId feeds getGameList's cateId parameter.
 */
package com.solravia.app.market.http.request.model;

import java.util.ArrayList;

public class GameCategoryData {
    public ArrayList<GameTitleInfo> list;

    public static class GameTitleInfo {
        public int cateId;
        public String cateTitle;
    }
}
