/*
 * Looks up each child view of one managed-app list row once, when the row's holder is created. It
 * keeps them in public fields so binding code can set the icon, title, upgrade text, sizes,
 * download speed, progress and buttons without repeating the lookups.
 */
package com.solravia.app.market.manage;

import android.view.View;
import android.widget.TextView;

import com.solravia.app.market.R;
import com.solravia.app.market.widget.RecyclerViewPlus;
import com.solravia.app.market.widget.download.DownloadLayout;
import com.solravia.app.market.widget.download.DownloadProgressBar;
import com.solravia.app.market.widget.download.ManageDownloadBtn;
import com.solravia.app.market.widget.download.SizeView;
import com.solravia.app.market.widget.download.SpeedView;
import com.solravia.app.market.widget.download.UpgradeInfoLayout;
import com.facebook.drawee.view.SimpleDraweeView;

public class AppItemHolder extends RecyclerViewPlus.RecyclerAdapter.ViewHolder {
    public SimpleDraweeView icon;
    public TextView title;
    public UpgradeInfoLayout upgradeInfo;
    public TextView size;
    public TextView versionInfo;
    public DownloadLayout downloadLayout;
    public SizeView downloadSize;
    public SpeedView downloadSpeed;
    public DownloadProgressBar progressBar;
    public View deleteButton;
    public ManageDownloadBtn downloadButton;

    /**
     * itemView must be the inflated row layout that contains these IDs. A missing ID leaves its
     * field null, because findViewById returns null, and a view of another type fails its cast
     * with a ClassCastException.
     */
    public AppItemHolder(View itemView) {
        super(itemView);
        icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
        title = (TextView) itemView.findViewById(R.id.title);
        upgradeInfo = (UpgradeInfoLayout) itemView.findViewById(R.id.upgrade_container);
        size = (TextView) itemView.findViewById(R.id.size);
        versionInfo = (TextView) itemView.findViewById(R.id.version_info);
        downloadLayout = (DownloadLayout) itemView.findViewById(R.id.download_container);
        downloadSize = (SizeView) itemView.findViewById(R.id.download_size);
        downloadSpeed = (SpeedView) itemView.findViewById(R.id.download_speed);
        progressBar = (DownloadProgressBar) itemView.findViewById(R.id.progress);
        deleteButton = itemView.findViewById(R.id.delete);
        downloadButton = (ManageDownloadBtn) itemView.findViewById(R.id.download_btn);
    }
}
