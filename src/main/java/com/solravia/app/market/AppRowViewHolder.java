/*
 * Holds a row view and looks up nine app cells in it by fixed child ids, first_app through
 * ninth_app, kept in that order. AppListAdapter binds app i of an AppRow to cell i, so this order
 * decides where each app appears. Each AppCell looks up its icon, name and download button inside
 * its own root view.
 */
package com.solravia.app.market;

import android.view.View;
import android.widget.TextView;

import com.solravia.app.market.widget.RecyclerViewPlus;
import com.solravia.app.market.widget.download.DownloadStatusBtn;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class AppRowViewHolder extends RecyclerViewPlus.RecyclerAdapter.ViewHolder {

    /**
     * Always holds nine cells, in the order the constructor adds them.
     */
    public List<AppCell> appCells = new ArrayList<AppCell>();

    public AppRowViewHolder(View rootView) {
        super(rootView);
        appCells.add(new AppCell(rootView.findViewById(R.id.first_app)));
        appCells.add(new AppCell(rootView.findViewById(R.id.second_app)));
        appCells.add(new AppCell(rootView.findViewById(R.id.third_app)));
        appCells.add(new AppCell(rootView.findViewById(R.id.fourth_app)));
        appCells.add(new AppCell(rootView.findViewById(R.id.fifth_app)));
        appCells.add(new AppCell(rootView.findViewById(R.id.sixth_app)));
        appCells.add(new AppCell(rootView.findViewById(R.id.seventh_app)));
        appCells.add(new AppCell(rootView.findViewById(R.id.eighth_app)));
        appCells.add(new AppCell(rootView.findViewById(R.id.ninth_app)));
    }

    public class AppCell {

        public View root;
        public SimpleDraweeView icon;
        public TextView name;
        public DownloadStatusBtn downloadButton;

        /**
         * Looks up the three child views once, so binding does not search the view tree again.
         */
        public AppCell(View root) {
            this.root = root;
            icon = (SimpleDraweeView)root.findViewById(R.id.icon);
            name = (TextView)root.findViewById(R.id.app_name);
            downloadButton = (DownloadStatusBtn)root.findViewById(R.id.download_btn);
        }

    }

}
