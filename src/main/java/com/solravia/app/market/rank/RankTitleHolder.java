/*
 * Holds the header's three text views. Each one is the rank_title view inside its own title
 * container, found through findTitleView.
 */
package com.solravia.app.market.rank;

import android.view.View;
import android.widget.TextView;

import com.solravia.app.market.R;
import com.solravia.app.market.widget.RecyclerViewPlus;

public class RankTitleHolder extends RecyclerViewPlus.RecyclerAdapter.ViewHolder {
    public TextView firstTitle;
    public TextView secondTitle;
    public TextView thirdTitle;

    public RankTitleHolder(View itemView) {
        super(itemView);
        this.firstTitle = findTitleView(itemView.findViewById(R.id.first_title));
        this.secondTitle = findTitleView(itemView.findViewById(R.id.second_title));
        this.thirdTitle = findTitleView(itemView.findViewById(R.id.third_title));
    }

    /**
     * The search is scoped to the given container, whose child id repeats across the three titles.
     */
    private TextView findTitleView(View view) {
        return (TextView) view.findViewById(R.id.rank_title);
    }
}
