/*
 * Feeds a RecyclerViewPlus from one mixed list: String entries become category title rows, and
 * AppRow entries become rows of app cells. setItems replaces that list and appendItems extends it,
 * and both refresh the whole adapter. Binding the last position calls the LoadMoreListener, which
 * is how a new page gets requested. Each app cell shows an icon and a name, opens a detail dialog
 * on click, and gets a download button wired to the shared DownloadController. bindDownloadButton
 * is public and static and needs only a button, an app, an activity and a style.
 */
package com.solravia.app.market;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solravia.app.market.detail.DetailDialogFragment;
import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.download.animation.ImageLoader;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppManager;
import com.solravia.app.market.os.InstalledAppManager;
import com.solravia.app.market.util.DensityUtils;
import com.solravia.app.market.util.ViewTagger;
import com.solravia.app.market.widget.RecyclerViewPlus;
import com.solravia.app.market.widget.download.DownloadStatusBtn;
import com.solravia.library.downloads.DownloadTask;
import com.solravia.library.downloads.interfaces.DownloadItemView;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerViewPlus.RecyclerAdapter {

    /**
     * The 8dp side padding is converted to pixels once here and then reused for every row.
     */
    private final int horizontalPadding;
    private LoadMoreListener loadMoreListener;
    /**
     * Holds Strings for category titles and AppRow objects for app rows. Any other object is given
     * the app view type but binds to nothing.
     */
    protected List<Object> items = new ArrayList<>();
    protected static int TYPE_APP = 1;
    protected static int TYPE_CATEGORY = 2;
    protected Activity activity;

    public AppListAdapter(Activity activity, LoadMoreListener loadMoreListener) {
        this.activity = activity;
        this.loadMoreListener = loadMoreListener;
        horizontalPadding = DensityUtils.dpToPx(AppContext.getContext(), 8.0F);
    }

    /**
     * A null list is ignored. Otherwise the new entries follow the current ones, and the whole
     * adapter is refreshed.
     */
    public void appendItems(List<?> items) {
        if(items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * A null list leaves the current content in place, so null never clears the list.
     */
    public void setItems(List<?> items) {
        if(items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // String entries are category titles, everything else is a row of apps
    @Override
    protected int getItemViewType(int position) {
        return items.get(position) instanceof String ? TYPE_CATEGORY : TYPE_APP;
    }

    @Override
    public RecyclerViewPlus.RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if(viewType == TYPE_APP) {
            return new AppRowViewHolder(inflater.inflate(R.layout.app_list_item, parent, false));
        } else {
            return new CategoryViewHolder(inflater.inflate(R.layout.category_list_item, parent, false));
        }
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, final int position) {
        // Fires each time the last position is bound. A full refresh that rebinds it fires the
        // listener again, so the listener must tolerate repeated calls for the same end.
        if(loadMoreListener != null && position == getItemCount() - 1) {
            loadMoreListener.onReachEnd();
        }

        if(holder instanceof AppRowViewHolder) {
            bindAppRow((AppRowViewHolder) holder, position);
        } else if(holder instanceof CategoryViewHolder) {
            bindCategory((CategoryViewHolder) holder, position);
        }
    }

    private void bindCategory(CategoryViewHolder holder, int position) {
        Object item = items.get(position);
        if(item instanceof String) {
            holder.title.setText((String)item);
        }
    }

    @SuppressLint("NULL_DEREFERENCE")
    private void bindAppRow(AppRowViewHolder holder, int position) {
        final Object item = items.get(position);
        if(item instanceof AppRow) {
            if(((AppRow)item).apps == null) {
                return;
            }

            final List<App> apps = ((AppRow)item).apps;

            // Both branches set padding because holders are recycled. Without the else branch, a
            // holder first used at position 0 would keep its 6dp top padding at other positions.
            setRowPadding(holder.itemView, position == 0);

            int i = 0;
            int appCellsCount = holder.appCells.size();
            for(; i < apps.size(); ++i) {
                if(i < appCellsCount) {
                    final App app = apps.get(i);
                    bindAppCell(holder.appCells.get(i), app, true);
                }
            }

            // Hide the cells this row has no app for
            if(i < appCellsCount) {
                for(; i < appCellsCount; ++i) {
                    bindAppCell(holder.appCells.get(i), null, false);
                }
            }
        }
    }

    private void setRowPadding(View rootView, boolean top) {
        if(top) {
            int topPadding = DensityUtils.dpToPx(AppContext.getContext(), 6.0F);
            rootView.setPadding(horizontalPadding, topPadding, horizontalPadding, 0);
        } else {
            rootView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        }
    }

    /**
     * Every bind replaces the tag and listeners, so a recycled cell never keeps callbacks that
     * point at the app it showed before.
     */
    private void bindAppCell(final AppRowViewHolder.AppCell cell, final App app, boolean bind) {
        if(bind && app != null) {
            cell.root.setVisibility(View.VISIBLE);
            // An empty icon clears the image, so a recycled cell does not show the previous app's
            // icon.
            if(!TextUtils.isEmpty(app.icon)) {
                cell.icon.setImageURI(Uri.parse(app.icon));
            } else {
                cell.icon.setImageURI((Uri) null);
            }
            cell.name.setText(app.title);
            bindDownloadButton(cell.downloadButton, app, activity, 1);
            // This callback is stored on the button under the download_anim_callback tag. It flies
            // the icon toward a tab only when the hosting activity implements ImageLoader.
            cell.downloadButton.setTag(R.id.download_anim_callback, new DownloadController.AnimationCallback() {
                @Override
                public void onDismissed() {
                    if(activity instanceof ImageLoader) {
                        ((ImageLoader) activity).animateImageToTab(cell.icon, app.icon);
                    }
                }
            });
            final DownloadController controller = DownloadController.getInstance();
            cell.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.handleViewClick(v);
                }
            });
            // The detail dialog opens only when the activity is a FragmentActivity; any other
            // activity ignores the click.
            cell.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(activity instanceof FragmentActivity) {
                        DetailDialogFragment.show(activity, app);
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the empty cell's space, so the cells that remain
            // stay in their places.
            cell.root.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called from onBindViewHolder when the final item is bound.
     */
    public interface LoadMoreListener {
        void onReachEnd();
    }

    /**
     * The button's item and url tags always name this app. Nothing else changes when the app has
     * no url, so the button keeps whatever state it last had. An existing task takes over the
     * button's status display. Without a task the button shows
     * upgrade (flag 2), launch (flag 16) or install (flag 1), with the install case using the
     * caller's style.
     */
    public static void bindDownloadButton(DownloadStatusBtn button, App app, Activity activity, int style) {
        // These two tags are set before the url check, so even an app without a url replaces the
        // item and url the button carries.
        button.setTag(R.id.download_item, app);
        button.setTag(R.id.download_url, app.url);
        if(!TextUtils.isEmpty(app.url)) {
            ViewTagger.setTag(button, R.id.hold_activity, activity);
            // Tasks are looked up by url, so two apps sharing a url share one task's display.
            DownloadTask task = DownloadController.getInstance().findTask(app.url);
            if(task != null) {
                task.bindViews(new DownloadItemView[]{button});
                task.setActivity(activity);
            } else {
                InstalledAppManager appManager = AppManager.getInstance(AppContext.getContext()).getStore();
                // reset runs before the text, flag tag and style below, so those values are
                // applied on top of it.
                button.reset();
                if(appManager.containsApp(app.packageName)) {
                    button.setText(com.solravia.app.market.R.string.upgrade);
                    button.setTag(R.id.initial_flag, 2);
                    button.setStyle(5);
                } else if(appManager.containsPackage(app.packageName)) {
                    button.setText(com.solravia.app.market.R.string.launch);
                    button.setTag(R.id.initial_flag, 16);
                    button.setStyle(5);
                } else {
                    button.setText(com.solravia.app.market.R.string.install);
                    button.setTag(R.id.initial_flag, 1);
                    button.setStyle(style);
                }
            }
        }
    }

}
