/*
 * Shows one game category's apps in a paged recycler list. onCreate reads the category id and a
 * notify flag from the arguments, and both are also written into the saved state. The first load
 * and every next-page trigger call presenter.loadApps with the same category id. The presenter
 * answers through showApps, appendApps, refreshApps, onLoadFailed, onLoadFinished or
 * showErrorState. While the flag is set, load results are posted as LoadStatusEvent for the parent
 * category fragment's loading view.
 */
package com.solravia.app.market.game.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solravia.app.market.AppListAdapter;
import com.solravia.app.market.AppRow;
import com.solravia.app.market.RecyclerListFragment;
import com.solravia.app.market.game.event.LoadStatusEvent;
import com.solravia.app.market.game.presenter.GameListPresenter;
import com.solravia.app.market.game.presenter.GameListPresenterImpl;
import com.solravia.app.market.game.view.GameListView;
import com.solravia.app.market.log.Logger;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppManager;
import com.solravia.app.market.widget.RecyclerViewPlus;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GameListFragment extends RecyclerListFragment implements GameListView {

    private int categoryId;
    private GameListPresenter presenter;
    
    // just notify the first tab's data load status
    private boolean notifyLoadStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (super.getArguments() != null) {
            // Without an id in the arguments, the category becomes Integer.MIN_VALUE.
            categoryId = super.getArguments().getInt("game_category_id", Integer.MIN_VALUE);
            notifyLoadStatus = super.getArguments().getBoolean("notify_load_status", false);
        }

        presenter = new GameListPresenterImpl(this);

        // Added here and removed in onDestroy; the two calls must stay paired.
        AppManager.getInstance(AppContext.getContext()).addListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same keys as the arguments, though onCreate reads only the arguments.
        outState.putInt("game_category_id", categoryId);
        outState.putBoolean("notify_load_status", notifyLoadStatus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppManager.getInstance(AppContext.getContext()).removeListener(this);
    }

    @Override
    protected void loadData() {
        super.setLoaded(true);
        super.showLoading();

        presenter.loadApps(categoryId);
    }

    @Override
    public void showApps(List<AppRow> apps) {
        // 检查当前fragment是否已经销毁
        if (super.isAdded()) {
            // Each call builds a new adapter and replaces the old one. appendApps and refreshApps
            // work on whichever adapter this set.
            adapter = new AppListAdapter(super.getActivity(), this);
            adapter.setItems(apps);

            // The footer view from the base class is added as the adapter's footer item only when
            // it exists.
            final View footer = super.getFooterView(recyclerView);
            if (footer != null) {
                adapter.addFooter(new RecyclerViewPlus.RecyclerAdapter.ViewCreator() {
                    @Override
                    protected View createView(ViewGroup parent) {
                        return footer;
                    }
                });
            }

            recyclerView.setAdapter(adapter);
            super.hideLoading();
            // Posted after the list is attached and loading is hidden, so the parent hides its own
            // loading view at the same time.
            postLoadStatus(true);
        }
    }

    @Override
    public void appendApps(List<AppRow> apps) {
        // 检查当前fragment是否已经销毁
        if (super.isAdded()) {
            adapter.appendItems(apps);
        }
    }

    @Override
    public void refreshApps(List<AppRow> apps) {
        // 检查当前fragment是否已经销毁
        if (super.isAdded()) {
            adapter.setItems(apps);
        }
    }

    @Override
    public void loadNextPage() {
        Logger.info("game", "loadNextPage");
        // onLoadNextPage and onReachEnd both route here. The footer shows loading, then the same
        // loadApps call as the first load is made.
        super.showFooterLoading();

        presenter.loadApps(categoryId);
    }

    @Override
    protected void onLoadNextPage() {
        loadNextPage();
    }

    @Override
    public void onReachEnd() {
        loadNextPage();
    }

    @Override
    public void onLoadFailed() {
        super.showFooterRetry();
    }

    @Override
    public void onLoadFinished() {
        super.showNoMorePage();
    }

    @Override
    public void showErrorState() {
        super.setLoaded(false);
        super.showRetry();
        // Posts false, which makes the parent category fragment show its retry view.
        postLoadStatus(false);
    }

    private void postLoadStatus(boolean finished) {
        // The flag is cleared after the first successful post, so later reloads no longer touch
        // the parent. A failure keeps it, so a successful retry still reports.
        if (notifyLoadStatus) {
            LoadStatusEvent event = new LoadStatusEvent();
            event.finished = finished;
            EventBus.getDefault().post(event);
            if (finished) {
                notifyLoadStatus = false;
            }
        }
    }

    @Override
    protected void onRetry() {
        loadData();
    }

}
