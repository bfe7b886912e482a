/*
 * Turns a mixed search result list into rows: CharSequence entries become section titles held in
 * SearchTitleHolder, and everything else goes to AppListAdapter. getItemViewType picks the type by
 * instanceof, onCreateViewHolder inflates the title layout for it, and onBindViewHolder dispatches
 * on the holder class.
 */
package com.solravia.app.market.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solravia.app.market.AppListAdapter;
import com.solravia.app.market.R;
import com.solravia.app.market.widget.RecyclerViewPlus;

public class SearchResultAdapter extends AppListAdapter {
    SearchResultAdapter(Activity activity, AppListAdapter.LoadMoreListener listener) {
        super(activity, listener);
    }

    @Override
    protected int getItemViewType(int position) {
        return this.items.get(position) instanceof CharSequence ? AppListAdapter.TYPE_CATEGORY : AppListAdapter.TYPE_APP;
    }

    @Override
    public RecyclerViewPlus.RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == AppListAdapter.TYPE_CATEGORY
                ? new SearchTitleHolder(LayoutInflater.from(this.activity).inflate(R.layout.search_result_title, parent, false))
                : super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected void onBindViewHolder(RecyclerViewPlus.RecyclerAdapter.ViewHolder holder, int position) {
        if (holder instanceof SearchTitleHolder) {
            this.bindTitle((SearchTitleHolder) holder, position);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * The casts require the search_result_title root to be a TextView and the item to be a
     * CharSequence, which getItemViewType ensures.
     */
    private void bindTitle(SearchTitleHolder holder, int position) {
        ((TextView) holder.itemView).setText((CharSequence) this.items.get(position));
    }
}
