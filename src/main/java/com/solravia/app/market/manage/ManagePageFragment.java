/*
 * Shows one list of the manage screen, either download tasks or upgradable apps, chosen once from
 * the "page" argument. AppListPresenter fetches the data and calls back showApps or showDownloads,
 * which fill the ManageAdapter and switch a shared empty view. AppManager events received while
 * the fragment is resumed trigger reloads through the same presenter. deleteAll and pauseAll act
 * on the rows the adapter currently holds, resolving App rows to download tasks by URL before
 * calling DownloadController. onCreate must run before loadData or onChanged, since it creates the
 * loader, and onCreateView must run before deleteAll or pauseAll, since they read the adapter.
 */
package com.solravia.app.market.manage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solravia.app.market.BaseLazyFragment;
import com.solravia.app.market.R;
import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.manage.ManageFragment.ManagePageActions;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.manage.presenter.AppListPresenter;
import com.solravia.app.market.manage.presenter.ListLoader;
import com.solravia.app.market.manage.view.AppListView;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppEvent;
import com.solravia.app.market.os.AppManager;
import com.solravia.app.market.os.EventListener;
import com.solravia.app.market.widget.RecyclerViewPlus;
import com.solravia.library.downloads.DownloadTask;
import com.solravia.library.downloads.dao.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class ManagePageFragment extends BaseLazyFragment implements ManagePageActions, AppListView, EventListener {
    /**
     * True only when the "page" argument equals "download_page". Missing arguments or any other
     * value leave it false, which selects the upgrade list.
     */
    private boolean downloadPage;
    private ManageAdapter adapter;
    private View emptyView;
    private ListLoader loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.getArguments() != null) {
            downloadPage = "download_page".equals(super.getArguments().getString("page"));
        }
        // The presenter keeps this fragment as its view and answers each load by calling showApps
        // or showDownloads on it.
        loader = new AppListPresenter(this);
        // The listener is registered here and removed in onDestroy, so it spans the fragment's
        // whole lifetime, not just the lifetime of its view.
        AppManager.getInstance(AppContext.getContext()).addListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppManager.getInstance(AppContext.getContext()).removeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentLayout = (ViewGroup) inflater.inflate(R.layout.fragment_common_list, container, false);
        RecyclerViewPlus lv = (RecyclerViewPlus) contentLayout.findViewById(R.id.list_view);
        lv.setLayoutManager(new LinearLayoutManager(AppContext.getContext()));
        // A new adapter is made on each view creation. deleteAll and pauseAll read its items, so
        // they depend on onCreateView having run.
        adapter = new ManageAdapter(super.getHostActivity());
        lv.setAdapter(adapter);
        // The empty view sits in the same layout as the list and starts hidden. showApps and
        // showDownloads toggle it and choose which of its two messages is visible.
        emptyView = LayoutInflater.from(super.getHostActivity()).inflate(R.layout.manage_empty_layout, contentLayout, false);
        emptyView.setVisibility(View.GONE);
        contentLayout.addView(emptyView);
        return contentLayout;
    }

    @Override
    protected void loadData() {
        // Only the list matching the page kind fixed in onCreate is loaded.
        if (downloadPage) {
            loader.loadDownloadList();
        } else {
            loader.loadUpgradeList();
        }
    }

    @Override
    public void showApps(List<App> apps) {
        // Results delivered while the fragment is not added are dropped. emptyView is also
        // null-checked because it exists only after onCreateView.
        if (super.isAdded()) {
            adapter.setItems(apps);
            if (emptyView != null) {
                // An empty list shows the no-upgrade message and hides the no-download one;
                // showDownloads does the reverse.
                if (apps.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.findViewById(R.id.non_upgrade_container).setVisibility(View.VISIBLE);
                    emptyView.findViewById(R.id.non_download_container).setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void showDownloads(List<DownloadTask> nodes) {
        if (super.isAdded()) {
            adapter.setItems(nodes);
            if (emptyView != null) {
                if (nodes.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.findViewById(R.id.non_upgrade_container).setVisibility(View.GONE);
                    emptyView.findViewById(R.id.non_download_container).setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onChanged(AppEvent appEvent, Object o) {
        // Events that arrive while the fragment is not resumed are ignored, and no reload is
        // queued for later.
        if (super.isResumed()) {
            if (o instanceof Pair) {
                // Unchecked cast: only pair.first is read, and it is compared as a String key.
                Pair<String, Object> pair = (Pair<String, Object>) o;
                // The upgrade page reloads on the upgrade-count and app-removal keys, and the
                // download page reloads on the download-status key. Any other key does nothing.
                if (!downloadPage && ("pref.upgrade.num".equals(pair.first) || "pref.app.remove".equals(pair.first))) {
                    loader.loadUpgradeList();
                } else if (downloadPage && "pref.download.status.change".equals(pair.first)) {
                    loader.loadDownloadList();
                }
            } else if (o instanceof String) {
                // A plain String event affects only the upgrade page.
                if (!downloadPage && "pref.add.new.download".equals(o)) {
                    loader.loadUpgradeList();
                }
            }
        }
    }

    @Override
    public void deleteAll() {
        // Rows are filtered by type because the adapter returns plain Objects.
        List<Object> items = adapter.getItems();
        List<Long> appList = new ArrayList<>();
        if (downloadPage) {
            for (Object obj : items) {
                if (obj instanceof DownloadTask) {
                    appList.add(((DownloadTask) obj).id);
                }
            }
        } else {
            for (Object obj : items) {
                if (obj instanceof App) {
                    // An App row is mapped to its download task through its URL. Apps with no task
                    // are skipped and add nothing to the removal list.
                    DownloadTask task = DownloadController.getInstance().findTask(((App) obj).url);
                    if (task != null) {
                        appList.add(task.id);
                    }
                }
            }
        }
        // This call is made even when no IDs were collected, in which case it receives an empty
        // list.
        DownloadController.getInstance().removeTasks(true, appList);
    }

    @Override
    public void pauseAll(int type) {
        // These are the adapter's current rows. A type other than 0 or 1 matches neither branch
        // and does nothing.
        List<Object> items = adapter.getItems();
        // type 0 pauses tasks in statuses 190/192/197, type 1 re-enqueues tasks in statuses 200/603/193/194
        if (type == 0) {
            List<Long> appList = new ArrayList<>();
            if (downloadPage) {
                for (Object obj : items) {
                    if (obj instanceof DownloadTask) {
                        DownloadTask task = (DownloadTask) obj;
                        if (task.status == 190
                                || task.status == 192
                                || task.status == 197) {
                            appList.add(((DownloadTask) obj).id);
                        }
                    }
                }
            } else {
                for (Object obj : items) {
                    if (obj instanceof App) {
                        // This uses the same URL lookup as deleteAll. App rows with no task, or
                        // with a status outside the three listed, are left alone.
                        DownloadTask task = DownloadController.getInstance().findTask(((App) obj).url);
                        if (task != null) {
                            if (task.status == 190
                                    || task.status == 192
                                    || task.status == 197) {
                                appList.add(task.id);
                            }
                        }
                    }
                }
            }
            // Only task IDs are passed for pausing.
            DownloadController.getInstance().pauseTasks(appList);
        } else if (type == 1) {
            List<DownloadInfo> infoList = new ArrayList<>();
            if (downloadPage) {
                for (Object obj : items) {
                    if (obj instanceof DownloadTask) {
                        DownloadTask task = (DownloadTask) obj;
                        if (task.status == 200
                                || task.status == 603
                                || task.status == 193
                                || task.status == 194) {
                            // Unlike the pause branch, this branch collects each task's
                            // DownloadInfo entity, because enqueueEntities takes entities rather
                            // than IDs.
                            infoList.add(task.getEntity());
                        }
                    }
                }
            } else {
                for (Object obj : items) {
                    if (obj instanceof App) {
                        DownloadTask task = DownloadController.getInstance().findTask(((App) obj).url);
                        if (task != null) {
                            if (task.status == 200
                                    || task.status == 603
                                    || task.status == 193
                                    || task.status == 194) {
                                infoList.add(task.getEntity());
                            }
                        }
                    }
                }
            }
            // toArray fills the presized array. For example, three matching tasks give a
            // three-element array passed to enqueueEntities.
            DownloadInfo[] tmp = new DownloadInfo[infoList.size()];
            DownloadController.getInstance().enqueueEntities(infoList.toArray(tmp));
        }
    }
}
