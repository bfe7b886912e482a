/*
 * Shows the ranking as a list with a fixed three-column header at position 0, followed by rows
 * that each place up to three apps side by side. setItems replaces the row list. getItemViewType
 * marks position 0 as the header, and onCreateViewHolder and onBindViewHolder pick a
 * RankTitleHolder or a RankRowHolder from that type. The row at adapter position p reads
 * items[p-1]. Each of its cells gets a rank badge or number for p, plus an icon, title and
 * download count. Each cell's download button is wired to the DownloadController singleton.
 */
package com.solravia.app.market.rank;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solravia.app.market.AppListAdapter;
import com.solravia.app.market.R;
import com.solravia.app.market.detail.DetailDialogFragment;
import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.download.animation.ImageLoader;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.util.ApplicationUtils;
import com.solravia.app.market.widget.RecyclerViewPlus;

import java.util.ArrayList;
import java.util.List;

public class RankAdapter extends RecyclerViewPlus.RecyclerAdapter {
    private Activity activity;
    /**
     * Each SparseArray is one row keyed 0, 1 and 2 by column, and a missing or null entry makes
     * that cell invisible.
     */
    private List<SparseArray<App>> items;

    RankAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList();
    }

    /**
     * A null list is ignored and the current rows stay. An empty list clears the rows, so
     * getItemCount drops to 0 and even the header disappears.
     */
    void setItems(List<SparseArray<App>> datas) {
        if (datas != null) {
            this.items.clear();
            this.items.addAll(datas);
            super.notifyDataSetChanged();
        }
    }

    // One extra row for the title header
    @Override
    public int getItemCount() {
        // An empty list shows nothing, not a lone header. For example, 10 rows give a count of 11.
        return items.isEmpty() ? 0 : items.size() + 1;
    }

    @Override
    protected int getItemViewType(int position) {
        // Type 0 is the header and type 1 a rank row; onCreateViewHolder relies on exactly these
        // two values.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerViewPlus.RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 falls through to the header holder.
        if (viewType == 1) {
            return new RankRowHolder(LayoutInflater.from(activity).inflate(R.layout.rank_app_item, parent, false));
        } else {
            return new RankTitleHolder(LayoutInflater.from(activity).inflate(R.layout.rank_title_item, parent, false));
        }
    }

    @Override
    protected void onBindViewHolder(RecyclerViewPlus.RecyclerAdapter.ViewHolder holder, int position) {
        if (holder instanceof RankRowHolder) {
            bindRankRow((RankRowHolder) holder, position);
        } else if (holder instanceof RankTitleHolder) {
            bindTitleRow((RankTitleHolder) holder);
        }
    }

    private void bindTitleRow(RankTitleHolder holder) {
        holder.firstTitle.setText(R.string.surge_rank);
        holder.secondTitle.setText(R.string.download_rank);
        holder.thirdTitle.setText(R.string.praise_rank);
    }

    private void bindRankRow(RankRowHolder holder, final int position) {
        // Subtracting one skips the header, so position 1 reads items[0].
        SparseArray<App> apps = items.get(position - 1);
        // The cell index doubles as the SparseArray key. A key that was never put returns null,
        // which bindAppCell treats as an empty cell.
        for (int i = 0; i < holder.cells.size(); i++) {
            App app = apps.get(i);
            bindAppCell(position, app, holder.cells.get(i));
        }
    }

    private void bindAppCell(final int position, final App app, final RankRowHolder.RankCell cell) {
        // INVISIBLE keeps the empty cell's space in the row, unlike GONE.
        if (app == null) {
            cell.view.setVisibility(View.INVISIBLE);
            return;
        } else {
            // Holders are recycled, so a cell hidden for an earlier row must be shown again.
            cell.view.setVisibility(View.VISIBLE);
        }

        cell.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailDialogFragment.show(activity, app);
            }
        });
        // The rank is the adapter position, which equals the 1-based row number because the header
        // takes position 0. All three columns in a row share it. Positions 1 to 3 show an image
        // badge; position 7, for example, shows the text "7".
        if (position == 1) {
            cell.rankBadge.setVisibility(View.VISIBLE);
            cell.rankNum.setVisibility(View.GONE);
            cell.rankBadge.setImageResource(R.drawable.rank_frist);
        } else if (position == 2) {
            cell.rankBadge.setVisibility(View.VISIBLE);
            cell.rankNum.setVisibility(View.GONE);
            cell.rankBadge.setImageResource(R.drawable.rank_second);
        } else if (position == 3) {
            cell.rankBadge.setVisibility(View.VISIBLE);
            cell.rankNum.setVisibility(View.GONE);
            cell.rankBadge.setImageResource(R.drawable.rank_third);
        } else {
            cell.rankBadge.setVisibility(View.GONE);
            cell.rankNum.setVisibility(View.VISIBLE);
            cell.rankNum.setText(String.valueOf(position));
        }
        // An empty icon URL clears the image, so a recycled holder shows no other app's icon.
        if(!TextUtils.isEmpty(app.icon)){
            cell.icon.setImageURI(Uri.parse(app.icon));
        } else {
            cell.icon.setImageURI((Uri) null);
        }
        cell.title.setText(app.title);
        // totalDown is turned into a string before formatCount handles it.
        cell.volume.setText(ApplicationUtils.formatCount(app.totalDown + ""));
        AppListAdapter.bindDownloadButton(cell.downloadBtn, app, activity, 1);
        // The callback rides on the button as a tag. When it fires, the icon animates toward a tab
        // only if the host activity implements ImageLoader; otherwise nothing happens.
        cell.downloadBtn.setTag(R.id.download_anim_callback, new DownloadController.AnimationCallback(){
            @Override
            public void onDismissed() {
                if (activity instanceof ImageLoader) {
                    ((ImageLoader) activity).animateImageToTab(cell.icon, app.icon);
                }
            }
        });
        cell.downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller receives the button view itself, which carries the animation
                // callback tag set just above.
                DownloadController.getInstance().handleViewClick(v);
            }
        });
    }
}
