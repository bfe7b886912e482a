/*
 * Hosts the ranking list. onCreate creates the RankLoaderImpl presenter and registers for
 * AppManager events, and onDestroy unregisters. loadData, which onRetry also calls, shows loading
 * and asks the presenter to load. The presenter answers through RankView with showRanks or
 * showError. Each successful result gets a new adapter. onChanged re-binds that adapter on
 * install, remove, upgrade-count and download events.
 */
package com.solravia.app.market.rank;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solravia.app.market.PagedLoadingFragment;
import com.solravia.app.market.R;
import com.solravia.app.market.rank.presenter.RankLoader;
import com.solravia.app.market.rank.presenter.RankLoaderImpl;
import com.solravia.app.market.rank.view.RankView;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppEvent;
import com.solravia.app.market.os.AppManager;
import com.solravia.app.market.os.EventListener;
import com.solravia.app.market.widget.RecyclerViewPlus;

import java.util.List;

public class RankFragment extends PagedLoadingFragment implements RankView, EventListener {
    private RecyclerViewPlus recyclerView;
    private RankAdapter adapter;
    private RankLoader presenter;

    @Override
    protected ViewGroup getContainer() {
        // The root view is cast to FrameLayout, so fragment_common_list must have a FrameLayout
        // root or this throws ClassCastException.
        return findContentContainer();
    }

    @Override
    protected void onRetry() {
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new RankLoaderImpl(this);
        // Registration here is paired with removal in onDestroy. Events can arrive before any data
        // has loaded, which is why onChanged checks for a missing adapter.
        AppManager.getInstance(AppContext.getContext()).addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppManager.getInstance(AppContext.getContext()).removeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common_list, container, false);
        recyclerView = (RecyclerViewPlus) rootView.findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppContext.getContext()));
        return rootView;
    }

    protected FrameLayout findContentContainer() {
        return (FrameLayout) super.getView();
    }

    @Override
    protected void loadData() {
        // The loaded flag is set before the request starts, and showError resets it to false.
        super.setLoaded(true);
        super.showLoading();
        presenter.load();
    }

    @Override
    public void showRanks(List<SparseArray<App>> datas) {
        // The result comes back on the main thread, possibly after the fragment was removed; in
        // that case it is dropped.
        if (super.isAdded()) {
            // Every successful load replaces the adapter, so onChanged always refreshes the one
            // currently attached.
            adapter = new RankAdapter(super.getHostActivity());
            adapter.setItems(datas);
            recyclerView.setAdapter(adapter);
            super.hideLoading();
        }
    }

    @Override
    public void showError() {
        super.setLoaded(false);
        super.showRetry();
    }

    @Override
    public void onChanged(AppEvent event, Object data) {
        // The adapter stays null until the first successful showRanks.
        if(adapter == null){
            return;
        }
        if(data instanceof Pair){
            Pair pair = (Pair) data;
            // The Pair's first element is cast to String, so events must use a String key.
            if(((String)pair.first).equals("pref.app.install")
                    || ((String)pair.first).equals("pref.app.remove")){
                // Every matched event triggers a full refresh, so all visible download buttons are
                // re-bound.
                adapter.notifyDataSetChanged();
            } else if(((String)pair.first).equals("pref.upgrade.num")){
                adapter.notifyDataSetChanged();
            }
        } else if(data instanceof String){
            if("pref.add.new.download".equals(data)){
                adapter.notifyDataSetChanged();
            } else if("pref.download.load.completed".equals(data)){
                adapter.notifyDataSetChanged();
            }
        }
    }
}
