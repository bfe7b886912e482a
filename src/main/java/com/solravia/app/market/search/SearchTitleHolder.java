/*
 * Holds a title row that SearchResultAdapter creates and fills by casting itemView to TextView.
 */
package com.solravia.app.market.search;

import android.view.View;

import com.solravia.app.market.widget.RecyclerViewPlus;

public class SearchTitleHolder extends RecyclerViewPlus.RecyclerAdapter.ViewHolder {
    public SearchTitleHolder(View itemView) {
        super(itemView);
    }
}
