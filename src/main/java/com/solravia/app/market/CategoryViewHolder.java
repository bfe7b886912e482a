/*
 * Holds a category row and looks up its title TextView once, for AppListAdapter to fill with a
 * category name.
 */
package com.solravia.app.market;

import android.view.View;
import android.widget.TextView;

import com.solravia.app.market.widget.RecyclerViewPlus;

public class CategoryViewHolder extends RecyclerViewPlus.RecyclerAdapter.ViewHolder {

    public TextView title;

    public CategoryViewHolder(View rootView) {
        super(rootView);
        title = (TextView) rootView.findViewById(R.id.category_title);
    }

}
