/*
 * Callbacks the loader uses to deliver ranking rows or report a failure.
 */
package com.solravia.app.market.rank.view;

import android.util.SparseArray;

import com.solravia.app.market.http.request.model.App;

import java.util.List;

public interface RankView {
    void showRanks(List<SparseArray<App>> datas);
    void showError();
}
