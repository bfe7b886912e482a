package com.solravia.app.market.http.request.model;

import java.util.List;

public class RankData {
    /**
     * The three lists sit under the JSON key "list"; any of them may be null.
     */
    public RankListData list;

    /**
     * rank0 by downloads, rank1 by praise, rank2 by surge.
     */
    public static class RankListData {
        public List<App> rank0;
        public List<App> rank1;
        public List<App> rank2;
    }
}
