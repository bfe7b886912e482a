/*
 * Shows game categories as tabs over a ViewPager, each tab holding a GameListFragment for one
 * category id. loadData asks the presenter for categories, and the result comes back through
 * showCategories or showLoadError. The fragment's own loading view is closed through EventBus.
 * Only the first tab's list is told to post a LoadStatusEvent, and onEvent hides the loading view
 * or shows retry based on it.
 */
package com.solravia.app.market.game.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solravia.app.market.PagedLoadingFragment;
import com.solravia.app.market.R;
import com.solravia.app.market.game.event.LoadStatusEvent;
import com.solravia.app.market.game.presenter.CategoryPresenter;
import com.solravia.app.market.game.presenter.CategoryPresenterImpl;
import com.solravia.app.market.game.view.GameCategoryView;
import com.solravia.app.market.http.request.model.GameCategoryData;
import com.solravia.app.market.os.AppContext;
import com.milevio.upload.StatisticsAgent;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameCategoryFragment extends PagedLoadingFragment implements GameCategoryView {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private CategoryPresenter presenter;

    /**
     * Delivered on the main thread. Receiving the categories does not hide the loading view; only
     * the first tab's list reporting its own load does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadStatusEvent event) {
        if (event.finished) {
            super.hideLoading();
        } else {
            super.showRetry();
        }
    }

    @Override
    protected void onRetry() {
        loadData();
    }

    @Override
    protected ViewGroup getContainer() {
        return (ViewGroup) super.getView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new CategoryPresenterImpl(this);

        // Registered once here and unregistered in onDestroy, so the two must stay paired or events reach
        // a dead fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_game, container, false);

        tabLayout = (SmartTabLayout) v.findViewById(R.id.tab_container);
        viewPager = (ViewPager) v.findViewById(R.id.content_container);

        return v;
    }

    @Override
    protected void loadData() {
        // Marked loaded before the request. showLoadError sets it back to false.
        super.setLoaded(true);
        super.showLoading();

        presenter.loadCategories();
    }

    @Override
    public void showLoadError() {
        super.setLoaded(false);
        super.showRetry();
    }

    @Override
    public void showCategories(ArrayList<GameCategoryData.GameTitleInfo> categories) {
        // Marked loaded even when the fragment is no longer added and the tabs are not built.
        super.setLoaded(true);

        // 检查当前fragment是否已经销毁
        if (super.isAdded()) {
            setupTabs(categories);
        }
    }

    private void setupTabs(ArrayList<GameCategoryData.GameTitleInfo> categories) {
        FragmentPagerItems.Creator tabs = FragmentPagerItems.with(super.getActivity());
        for (int i = 0; i < categories.size(); i++) {
            Bundle arguments = new Bundle();
            GameCategoryData.GameTitleInfo category = categories.get(i);
            // These keys must match the ones GameListFragment.onCreate reads.
            arguments.putInt("game_category_id", category.cateId);
            // Only the first tab gets the flag, so exactly one list reports load status to
            // onEvent.
            if (i == 0) {
                arguments.putBoolean("notify_load_status", true);
            }
            tabs.add(category.cateTitle, GameListFragment.class, arguments);
        }

        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                super.getChildFragmentManager(), tabs.create());
        viewPager.setAdapter(adapter);
        // A limit of count minus one keeps every tab page retained. With 5 categories the limit is
        // 4, so all five lists are created and kept.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);

        final LayoutInflater inflater = LayoutInflater.from(super.getActivity());
        // Each tab is inflated from game_tab, with its title taken from the adapter's page title,
        // which is the category's cateTitle.
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View tab = inflater.inflate(R.layout.game_tab, container, false);
                ((TextView) tab.findViewById(R.id.tab_title)).setText(adapter.getPageTitle(position));
                return tab;
            }
        });
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                // The event name uses the 1-based tab position, so the third tab records "Yxfl3".
                StatisticsAgent.recordEvent(AppContext.getContext(), "Yxfl" + (position + 1));
            }
        });
    }

}
