/*
 * Binds the manage list into one shared row layout; each entry is either an App for an upgrade row
 * or a DownloadTask for a download row. Each bind tags the row's views with the entry's url and
 * item and sends main-button clicks to DownloadController. A matching DownloadTask is handed the
 * progress views through bindViews. Holders are recycled between both kinds, so each bind sets the
 * visibility of the views the other kind changes. Download rows also get a delete button that asks
 * for confirmation before removing the task.
 */
package com.solravia.app.market.manage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solravia.app.market.R;
import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppManager;
import com.solravia.app.market.os.InstalledAppManager;
import com.solravia.app.market.util.ViewTagger;
import com.solravia.app.market.widget.RecyclerViewPlus;
import com.solravia.app.market.widget.RoundRectButton;
import com.solravia.library.TransferState;
import com.solravia.library.downloads.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示下载管理的adapter,分两种情况:
 * 1.升级状态
 * 2.其它状态
 */
public class ManageAdapter extends RecyclerViewPlus.RecyclerAdapter {
    /**
     * Holds App and DownloadTask entries. Any other type is counted in getItemCount but left
     * unbound.
     */
    private List<Object> items;
    private Activity activity;

    ManageAdapter(Activity activity) {
        this.items = new ArrayList<Object>();
        this.activity = activity;
    }
    /**
     * A null list is ignored and the current rows stay. Otherwise the contents are replaced with
     * the given entries and the whole list is redrawn.
     */
    void setItems(List<?> items) {
        if(items != null) {
            this.items.clear();
            this.items.addAll(items);
            super.notifyDataSetChanged();
        }
    }
    /**
     * Returns the adapter's own list, not a copy. Changes made through it are not followed by any
     * notify call here.
     */
    List<Object> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position) {
        if(holder instanceof AppItemHolder) {
            bindItem((AppItemHolder)holder, position);
        }
    }
    private void bindItem(AppItemHolder holder, int position) {
        Object object = items.get(position);
        if(object instanceof App) {
            bindApp(holder, (App)object);
        } else if(object instanceof DownloadTask) {
            bindDownload(holder, (DownloadTask)object);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the same layout and holder type, whatever the entry.
        View view = LayoutInflater.from(activity).inflate(R.layout.manage_list_item, parent, false);
        return new AppItemHolder(view);
    }

    /**
     * Progress and title are set from the task before bindViews hands the views over to it.
     */
    private void bindDownload(AppItemHolder holder, final DownloadTask task) {
        if(task.iconUrl != null) {
            holder.icon.setImageURI(Uri.parse(task.iconUrl));
        }

        holder.progressBar.setProgress(task.progress);
        holder.title.setText(task.title);

        //tag url
        holder.downloadLayout.setTag(R.id.download_url, task.url);
        holder.downloadSize.setTag(R.id.download_url, task.url);
        holder.downloadSpeed.setTag(R.id.download_url, task.url);
        holder.progressBar.setTag(R.id.download_url, task.url);
        holder.downloadButton.setTag(R.id.download_url, task.url);
        //tag DownloadTask
        holder.downloadButton.setTag(R.id.download_item, task);
        // handleViewClick is given only the clicked view, so the url, item and activity tags set
        // here travel with that view.
        ViewTagger.setTag(holder.downloadButton, R.id.hold_activity, activity);
        //set onClickListner
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadController.getInstance().handleViewClick(v);
            }
        });
        task.bindViews(holder.progressBar, holder.downloadSpeed, holder.downloadButton, holder.downloadLayout, holder.downloadSize);
        task.setActivity(activity);
        //delete button, hidden while the holder showed an upgrade row
        holder.deleteButton.setVisibility(View.VISIBLE);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(task.id);
            }
        });
    }
    /**
     * Outside touches do not cancel the dialog; only close, cancel or confirm dismiss it. The size
     * and the custom content are applied after show, once the dialog's window exists. Confirming
     * dismisses the dialog and then removes the task by its id.
     */
    private void showDeleteDialog(final long taskId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        final View content = inflater.inflate(R.layout.common_dialog, null);
        TextView title = (TextView) content.findViewById(R.id.title);
        View close = content.findViewById(R.id.close);
        TextView text = (TextView) content.findViewById(R.id.content);
        RoundRectButton positive = (RoundRectButton) content.findViewById(R.id.positive_btn);
        RoundRectButton negative = (RoundRectButton) content.findViewById(R.id.negative_btn);

        title.setText(R.string.title_delete);
        text.setText(R.string.r_u_sure);
        positive.setText(R.string.confirm);
        negative.setText(R.string.cancel);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        if(window != null) {
            Resources res = activity.getResources();
            int width = res.getDimensionPixelSize(R.dimen.dialog_width);
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.setContentView(content);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DownloadController.getInstance().removeTask(true, taskId);
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    private void bindApp(AppItemHolder holder, App app) {
        // Upgrade rows never offer delete.
        holder.deleteButton.setVisibility(View.GONE);
        if(app.icon != null) {
            holder.icon.setImageURI(Uri.parse(app.icon));
        }
        holder.title.setText(app.title);
        //tag url
        holder.upgradeInfo.setTag(R.id.download_url, app.url);
        holder.downloadLayout.setTag(R.id.download_url, app.url);
        holder.downloadSize.setTag(R.id.download_url, app.url);
        holder.downloadSpeed.setTag(R.id.download_url, app.url);
        holder.progressBar.setTag(R.id.download_url, app.url);
        holder.downloadButton.setTag(R.id.download_url, app.url);
        //tag item data
        holder.downloadButton.setTag(R.id.download_item, app);
        ViewTagger.setTag(holder.downloadButton, R.id.hold_activity, activity);
        //set onClickListener
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadController.getInstance().handleViewClick(v);
            }
        });

        // If a download already exists for this url, that task drives the row. Otherwise the
        // button state is worked out from what is installed.
        DownloadTask task = DownloadController.getInstance().findTask(app.url);
        if(task != null) {
            task.bindViews(holder.upgradeInfo, holder.downloadLayout, holder.downloadSize,
                    holder.downloadSpeed, holder.progressBar, holder.downloadButton);
            task.setActivity(activity);
        } else {
            // Resets views that a recycled holder may carry over from a download row.
            holder.progressBar.setProgress(0F);
            InstalledAppManager store = AppManager.getInstance(AppContext.getContext()).getStore();
            // containsApp is checked before containsPackage, so an entry that passes both gets the
            // upgrade button rather than launch. The initial_flag tag is 2 with the upgrade text,
            // 16 with launch and 1 with install.
            if(store.containsApp(app.packageName)) {
                holder.downloadButton.setText(R.string.upgrade);
                holder.downloadButton.setTag(R.id.initial_flag, 2);
                holder.downloadButton.setStyle(5);
            } else if(store.containsPackage(app.packageName)){
                holder.downloadButton.setText(R.string.launch);
                holder.downloadButton.setTag(R.id.initial_flag, 16);
                holder.downloadButton.setStyle(5);
            }else {
                holder.downloadButton.setText(R.string.install);
                holder.downloadButton.setTag(R.id.initial_flag, 1);
                holder.downloadButton.setStyle(1);
            }
            holder.upgradeInfo.setVisibility(View.VISIBLE);
            holder.downloadLayout.setVisibility(View.GONE);
        }
        // Formats the size_info string with the offered file length.
        holder.size.setText(activity.getString(R.string.size_info, app.fileLength));

        TransferState value = AppManager.getInstance(AppContext.getContext()).getApp(app.packageName);
        // The version line is hidden when the installed version is unknown or equals the offered
        // one; the comparison ignores case and a leading v or V.
        if(value == null || TextUtils.isEmpty(value.versionName)
                || value.versionName.replaceFirst("^[vV]", "").equalsIgnoreCase(app.version.replaceFirst("^[vV]", ""))) {
            holder.versionInfo.setVisibility(View.GONE);
        } else {
            holder.versionInfo.setVisibility(View.VISIBLE);
            // Strips the leading v or V on the returned objects themselves, so value.versionName
            // and app.version keep the shortened text after this bind. For example, installed v1.2
            // and offered V1.3 are shown as 1.2 and 1.3.
            if(value.versionName.startsWith("v") || value.versionName.startsWith("V")) {
                value.versionName = value.versionName.substring(1);
            }
            if(app.version.startsWith("v") || app.version.startsWith("V")) {
                app.version = app.version.substring(1);
            }
            holder.versionInfo.setText(Html.fromHtml(activity.getString(R.string.version_info, value.versionName, app.version)));
        }
    }
}
