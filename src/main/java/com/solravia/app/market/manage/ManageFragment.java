/*
 * Hosts the download and upgrade tabs, each a ManagePageFragment told its page through a page
 * argument. Delete-all and pause-all buttons act on whichever tab is current. A TabStatePresenter
 * built in onCreate drives it: loadData asks it to refresh, and it answers through showTotals,
 * setHasItems and showState. showTotals also asks it to update from the current tab. App events
 * heard while the fragment is visible trigger loadData again. The buttons reach a page only when
 * that page fragment implements ManagePageActions.
 */
package com.solravia.app.market.manage;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solravia.app.market.BaseLazyFragment;
import com.solravia.app.market.R;
import com.solravia.app.market.manage.presenter.TabStatePresenter;
import com.solravia.app.market.manage.presenter.TabStateUpdater;
import com.solravia.app.market.manage.view.TabStateView;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppEvent;
import com.solravia.app.market.os.AppManager;
import com.solravia.app.market.os.EventListener;
import com.solravia.app.market.widget.RoundRectButton;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class ManageFragment extends BaseLazyFragment implements View.OnClickListener, TabStateView, EventListener {
    /**
     * Created in onCreate with this fragment as its view. Used by loadData, tab selection and
     * showTotals.
     */
    private TabStateUpdater presenter;

    private ViewPager pager;
    private SmartTabLayout tabLayout;
    private RoundRectButton deleteAllButton;
    private RoundRectButton pauseAllButton;
    private FragmentPagerItemAdapter tabAdapter;

    /**
     * Bulk actions a page fragment can accept. pauseAll gets 0 when the button reads pause all and
     * 1 otherwise.
     */
    interface ManagePageActions {
        void deleteAll();
        void pauseAll(int step);
    }
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        presenter = new TabStatePresenter(this);
        // Registered for the fragment's whole life; it is paired with removeListener in onDestroy.
        AppManager.getInstance(AppContext.getContext()).addListener(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppManager.getInstance(AppContext.getContext()).removeListener(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tab strip, pager and both buttons are kept in fields; showLoading, the tab-title
        // updates and onClick use them later.
        View view = inflater.inflate(R.layout.fragment_manage, container, false);
        tabLayout = (SmartTabLayout) view.findViewById(R.id.tab_container);
        pager = (ViewPager) view.findViewById(R.id.content_container);
        deleteAllButton = (RoundRectButton) view.findViewById(R.id.delete_all);
        pauseAllButton = (RoundRectButton) view.findViewById(R.id.pause_all);
        deleteAllButton.setOnClickListener(this);
        pauseAllButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void showLoading() {
        // The tabs are built here. The two pages differ only in their page argument, download_page
        // or upgrade_page.
        Bundle downloadParams = new Bundle();
        downloadParams.putString("page", "download_page");

        Bundle upgradeParams = new Bundle();
        upgradeParams.putString("page", "upgrade_page");

        tabAdapter = new FragmentPagerItemAdapter(super.getChildFragmentManager(),
                FragmentPagerItems.with(super.getActivity())
                        .add(R.string.download, ManagePageFragment.class, downloadParams)
                        .add(R.string.upgrade, ManagePageFragment.class, upgradeParams)
                        .create()
        );
        pager.setAdapter(tabAdapter);
        // A limit of page count minus one keeps both pages alive, so tabAdapter.getPage can return a
        // live fragment for either tab.
        pager.setOffscreenPageLimit(tabAdapter.getCount() - 1);
        // Each tab gets a custom view containing tab_title; updateDownloadTitle and
        // updateUpgradeTitle look that view up later to change the text.
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View tab = LayoutInflater.from(getActivity()).inflate(R.layout.game_tab, container, false);
                TextView title = (TextView) tab.findViewById(R.id.tab_title);
                title.setText(adapter.getPageTitle(position));
                return tab;
            }
        });
        tabLayout.setViewPager(pager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if(position == 0) {//download tab selected
                    presenter.updateFromDownloads();
                } else {//upgrade tab selected
                    presenter.updateFromUpgrades();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void loadData() {
        presenter.refresh();
    }

    /**
     * Updates tab 0's title. For example, 3 downloads shows title_download formatted with 3, while
     * zero or less shows the plain download label. The tabs must already exist, so showLoading has
     * to run first.
     */
    private void updateDownloadTitle(int totalDownload) {
        TextView title = (TextView) tabLayout.getTabAt(0).findViewById(R.id.tab_title);
        if(totalDownload > 0) {
            title.setText(getString(R.string.title_download, totalDownload));
        } else {
            title.setText(getString(R.string.download));
        }
    }
    /**
     * Updates tab 1's title: a positive count formats title_upgrade, and zero or less shows the
     * plain upgrade label.
     */
    private void updateUpgradeTitle(int totalUpgrades) {
        TextView title = (TextView) tabLayout.getTabAt(1).findViewById(R.id.tab_title);
        if(totalUpgrades > 0) {
            title.setText(getString(R.string.title_upgrade, totalUpgrades));
        } else {
            title.setText(getString(R.string.upgrade));
        }
    }
    @Override
    public void showTotals(int totalDownloads, int totalUpgrades) {
        updateDownloadTitle(totalDownloads);
        updateUpgradeTitle(totalUpgrades);
        if(pager.getCurrentItem() == 0) {
            presenter.updateFromDownloads();
        } else {
            presenter.updateFromUpgrades();
        }
    }

    @Override
    public void setHasItems(boolean hasItems) {
        deleteAllButton.setEnabled(hasItems);
    }

    @Override
    public void showState(int state) {
        if(state == 1) {
            pauseAllButton.setEnabled(false);
        } else if(state == 3) {
            pauseAllButton.setEnabled(true);
            pauseAllButton.setText(R.string.continue_all);
        } else if(state == 4) {
            pauseAllButton.setEnabled(true);
            pauseAllButton.setText(R.string.pause_all);
        }
    }

    @Override
    public void onChanged(AppEvent eventId, Object value) {//事件过来时更新ui的下载量信息
        // Events that arrive while the fragment is not visible to the user are dropped, so the next
        // loadData is what catches them up.
        if(!super.getUserVisibleHint()) {
            return;
        }
        // Only the three Pair keys and the single String value below cause a reload; every other
        // event is ignored.
        if(value instanceof Pair) {
            Pair pair = (Pair) value;
            if("pref.upgrade.num".equals(pair.first) || "pref.app.remove".equals(pair.first) ||
                    "pref.download.status.change".equals(pair.first)) {//当有新的升级/删除应用或 下载状态发生改变后，刷新列表
                loadData();
            }
        } else if(value instanceof String) {
            if("pref.add.new.download".equals(value)) {//当有新的下载加入时，重新刷新列表
                loadData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int selectedTabIndex = pager.getCurrentItem();
        int viewId = v.getId();
        Fragment fragment = tabAdapter.getPage(selectedTabIndex);
        if(fragment instanceof ManagePageActions) {
            if(viewId == R.id.delete_all) {
                confirmDeleteAll();
            } else if(viewId == R.id.pause_all) {
                ManagePageActions actions = (ManagePageActions) fragment;
                CharSequence text = pauseAllButton.getText();
                // The button's text stands for its state. A pause-all label sends 0, and anything
                // else, such as continue all after state 3, sends 1.
                if(text.equals(getString(R.string.pause_all))) {
                    actions.pauseAll(0);
                } else {
                    actions.pauseAll(1);
                }
            }
        }
    }
    /**
     * Same custom dialog setup as the adapter's delete dialog. Confirming runs deleteAll on the
     * current page, and every choice dismisses the dialog.
     */
    private void confirmDeleteAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(super.getActivity());
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        final View content = inflater.inflate(R.layout.common_dialog, null);
        TextView title = (TextView) content.findViewById(R.id.title);
        View close = content.findViewById(R.id.close);
        TextView text = (TextView) content.findViewById(R.id.content);
        RoundRectButton positive = (RoundRectButton) content.findViewById(R.id.positive_btn);
        RoundRectButton negative = (RoundRectButton) content.findViewById(R.id.negative_btn);

        title.setText(R.string.delete_all_title);
        text.setText(R.string.delete_all_content);
        positive.setText(R.string.confirm);
        negative.setText(R.string.cancel);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        if(window != null) {
            Resources res = getResources();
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
                // The page is looked up again when deletion is confirmed rather than reusing the
                // one found in onClick.
                int selectedTabIndex = pager.getCurrentItem();
                Fragment fragment = tabAdapter.getPage(selectedTabIndex);
                if(fragment instanceof ManagePageActions) {
                    ManagePageActions actions = (ManagePageActions) fragment;
                    actions.deleteAll();
                }
                dialog.dismiss();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
