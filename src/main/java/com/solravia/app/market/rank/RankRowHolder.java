/*
 * Holds the views of one rank row. Three cells are built from the first, second and third
 * containers in that order, so a cell's index in the list matches the column key RankAdapter
 * reads. Each RankCell looks up its badge, number, icon, title, volume and download button inside
 * its own container, so the same child ids repeat in all three.
 */
package com.solravia.app.market.rank;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solravia.app.market.R;
import com.solravia.app.market.widget.RecyclerViewPlus;
import com.solravia.app.market.widget.download.DownloadStatusBtn;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class RankRowHolder extends RecyclerViewPlus.RecyclerAdapter.ViewHolder {
    /**
     * The list order is the column order, 0 to 2, which RankAdapter uses as SparseArray keys.
     */
    public List<RankCell> cells;

    public RankRowHolder(View itemView) {
        super(itemView);
        cells = new ArrayList<>();
        cells.add(new RankCell(itemView.findViewById(R.id.first_container)));
        cells.add(new RankCell(itemView.findViewById(R.id.second_container)));
        cells.add(new RankCell(itemView.findViewById(R.id.third_container)));
    }

    public class RankCell {
        public View view;
        public ImageView rankBadge;
        public TextView rankNum;
        public SimpleDraweeView icon;
        public TextView title;
        public TextView volume;
        public DownloadStatusBtn downloadBtn;

        /**
         * Lookups are scoped to this container, so each cell finds its own copy of the repeated
         * ids.
         */
        public RankCell(View view) {
            this.view = view;
            this.rankBadge = (ImageView) view.findViewById(R.id.top_rank_num);
            this.rankNum = (TextView) view.findViewById(R.id.rank_num);
            this.icon = (SimpleDraweeView) view.findViewById(R.id.rank_icon);
            this.title = (TextView) view.findViewById(R.id.title);
            this.volume = (TextView) view.findViewById(R.id.user_volume);
            this.downloadBtn = (DownloadStatusBtn) view.findViewById(R.id.download_btn);
        }
    }
}
