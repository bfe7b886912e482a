/*
 * Starts loading the ranking rows without blocking the caller.
 */
package com.solravia.app.market.rank.presenter;

public interface RankLoader {
    void load();
}
