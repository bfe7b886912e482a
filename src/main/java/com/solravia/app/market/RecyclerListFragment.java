/*
 * Sets up the shared list screen: a RecyclerViewPlus with a vertical LinearLayoutManager, with the
 * fragment's root view used as the container for the loading overlay. It also receives app events.
 * Events about installs, removals, the upgrade count, finished download loading and new downloads
 * refresh the adapter, so the download buttons rebind against current state. Subclasses must
 * assign adapter, because events are ignored while it is null.
 */
package com.solravia.app.market;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppEvent;
import com.solravia.app.market.os.EventListener;
import com.solravia.app.market.widget.RecyclerViewPlus;

public abstract class RecyclerListFragment extends PagedLoadingFragment implements AppListAdapter.LoadMoreListener, EventListener {

	protected RecyclerViewPlus recyclerView;
	protected AppListAdapter adapter;
	protected LinearLayoutManager layoutManager;


    @Override
    protected ViewGroup getContainer() {
        // The loading overlay is added to the view returned by getView(), which must be a FrameLayout or
        // this cast fails.
        return findContentContainer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the list screen's layout and attaches a vertical LinearLayoutManager to the
        // list.
        View rootView = inflater.inflate(R.layout.fragment_common_list, container, false);
        recyclerView = (RecyclerViewPlus)rootView.findViewById(R.id.list_view);
        layoutManager = new LinearLayoutManager(AppContext.getContext());
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        return rootView;
    }

    /**
     * Returns getView cast to FrameLayout, so it is null before onCreateView has returned.
     */
    protected FrameLayout findContentContainer() {
        return (FrameLayout)super.getView();
    }

    @Override
    public void onReachEnd() {

    }

    @Override
    public void onChanged(AppEvent event, Object extra) {
        if(adapter == null) {
            return;
        }
        if(extra instanceof Pair) {
            Pair<String, String> data = (Pair)extra;
            if(data.first.equals("pref.app.install") || data.first.equals("pref.app.remove")) {
                adapter.notifyDataSetChanged();
                Log.e("CBA", "Install Or Uninstall : " + data.first);
            } else if(data.first.equals("pref.upgrade.num")) {
                adapter.notifyDataSetChanged();
            }
        } else if(extra instanceof String) {
            if("pref.download.load.completed".equals(extra)) {
                Log.e("CBA", "DOWNLOAD_LOAD_COMPLETED");
                adapter.notifyDataSetChanged();
            } else if("pref.add.new.download".equals(extra)) {
                Log.e("CBA", "ADD_OR_REMOVE_DOWNLOAD");
                adapter.notifyDataSetChanged();
            }
        }
    }

}
