/*
 * Shows the recommendation list: loadData asks the presenter, which calls showResults to install a
 * fresh AppListAdapter and then showBanners to add a header and footer to it. showBanners
 * therefore depends on showResults having run first. The header is inflated once and cached; it
 * holds an auto-scrolling, endless banner pager with previous/next buttons and indicator tabs,
 * plus one featured app whose size is derived from the screen width. Auto-scroll follows the
 * fragment's visibility, and app manager events refresh the featured download button and the list.
 */
package com.solravia.app.market.recommend;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravia.app.market.AppListAdapter;
import com.solravia.app.market.R;
import com.solravia.app.market.RecyclerListFragment;
import com.solravia.app.market.detail.DetailDialogFragment;
import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.search.callback.SearchCallback;
import com.solravia.app.market.recommend.presenter.RecommendPresenter;
import com.solravia.app.market.recommend.presenter.RecommendPresenterImpl;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.http.request.model.BannerImageData;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppEvent;
import com.solravia.app.market.os.AppManager;
import com.solravia.app.market.util.ApplicationUtils;
import com.solravia.app.market.util.DensityUtils;
import com.solravia.app.market.util.DeviceInfo;
import com.solravia.app.market.widget.AutoScrollViewPager;
import com.solravia.app.market.widget.RecyclerViewPlus;
import com.solravia.app.market.widget.download.DownloadStatusBtn;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItems;
import com.milevio.upload.StatisticsAgent;

import java.util.List;

public class RecommendFragment extends RecyclerListFragment implements View.OnClickListener, SearchCallback {

    /**
     * Stays null until the header is created, which is why setUserVisibleHint checks it.
     */
    private AutoScrollViewPager bannerPager;
    /**
     * Cached so that createView inflates and binds the header only once, however often the list
     * asks for it.
     */
    private View headerView;
    /**
     * The featured app's download button, kept so refreshDownloadButton can rebind it when
     * downloads change.
     */
    private DownloadStatusBtn downloadButton;
    private BannerPagerAdapter bannerAdapter;
    private RecommendPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new RecommendPresenterImpl(this);
        // Registered on creation and unregistered in onDestroy(), so download and app events reach
        // onChanged for this fragment's whole lifetime.
        AppManager.getInstance(AppContext.getContext()).addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppManager.getInstance(AppContext.getContext()).removeListener(this);
    }

    @Override
    protected void onRetry() {
        loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (bannerPager != null) {
            // Auto-scroll only runs while the fragment is visible and the list is scrolled to its
            // top, so the header is on screen.
            if (isVisibleToUser && layoutManager.findFirstVisibleItemPosition() == 0) {
                bannerPager.startAutoScroll();
            } else {
                bannerPager.stopAutoScroll();
            }
        }
    }

    @Override
    protected void loadData() {
        super.showLoading();
        // Marked loaded as soon as the request starts; showEmptyState sets it back to false when
        // the request fails.
        super.setLoaded(true);

        presenter.loadData();
    }

    @Override
    public void showEmptyState() {
        super.setLoaded(false);
        super.showRetry();
    }

    @Override
    public void showResults(List<Object> itemList) {
        // isAdded() guards against results arriving after the fragment has been detached.
        if (super.isAdded()) {
            // A new adapter is built for every result set, so any header and footer from an
            // earlier load are dropped with the old adapter.
            adapter = new AppListAdapter(super.getHostActivity(), null);
            adapter.setItems(itemList);
            recyclerView.setAdapter(adapter);
            super.hideLoading();
        }
    }

    @Override
    public void showBanners(final List<BannerImageData> bannerList, final BannerImageData headerBanner) {
        // The adapter set by showResults is required; the presenter always calls showResults
        // before showBanners.
        if (super.isAdded() && adapter != null) {

            adapter.addHeader(new RecyclerViewPlus.RecyclerAdapter.ViewCreator() {
                @Override
                protected View createView(ViewGroup parent) {
                    if (headerView == null) {
                        headerView = LayoutInflater.from(getHostActivity()).inflate(R.layout.recommend_list_header, parent, false);
                        // The array holds banner width, shared height and featured item width, in
                        // that order.
                        int[] bannerWidths = calculateBannerSize();
                        initBanner(headerView, bannerList, bannerWidths[0], bannerWidths[1]);
                        bindBannerItem(headerView, headerBanner, bannerWidths[2], bannerWidths[1]);
                    }
                    return headerView;
                }
            });

            // The footer is a blank spacer whose height comes from R.dimen.recommend_bottom.
            final View footerView = new View(super.getHostActivity());
            footerView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, super.getResources().getDimensionPixelSize(R.dimen.recommend_bottom)));
            adapter.addFooter(new RecyclerViewPlus.RecyclerAdapter.ViewCreator() {
                @Override
                protected View createView(ViewGroup parent) {
                    return footerView;
                }
            });
        }
    }

    // Splits the usable screen width between the banner and the single recommended item
    private int[] calculateBannerSize() {
        // Example: a 1080 px screen at density 3 loses 90 px, giving 990; the banner is 990 * 2.2
        // / 3.2 = 680.625 wide and 680.625 / 3.66 ≈ 185.96 high, and the item gets 990 - 680.625 =
        // 309.375, truncated to 680, 185 and 309.
        final int screenWidth = DeviceInfo.getScreenWidth() - DensityUtils.dpToPx(AppContext.getContext(), 30.0f);
        final Float bannerWidth = screenWidth * 2.2f / 3.2f;
        final Float bannerHeight = bannerWidth / 3.66f;
        final Float imageWidth = screenWidth - bannerWidth;

        return new int[]{bannerWidth.intValue(), bannerHeight.intValue(), imageWidth.intValue()};
    }

    private void bindBannerItem(View headerView, final BannerImageData banner, int width, int height) {
        final View itemView = headerView.findViewById(R.id.recommend_area);
        final SimpleDraweeView imageView = (SimpleDraweeView) headerView.findViewById(R.id.recommend_preview);
        final SimpleDraweeView icon = (SimpleDraweeView) headerView.findViewById(R.id.icon);

        final ViewGroup.LayoutParams itemLayoutParams = itemView.getLayoutParams();
        itemLayoutParams.width = width;
        itemLayoutParams.height = height;
        itemView.setLayoutParams(itemLayoutParams);

        final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        imageView.setLayoutParams(layoutParams);

        final TextView title = (TextView) headerView.findViewById(R.id.title);
        final TextView userVolume = (TextView) headerView.findViewById(R.id.user_volume);
        // The field is set even when the banner has no app, so refreshDownloadButton relies on its
        // tag check.
        this.downloadButton = (DownloadStatusBtn) headerView.findViewById(R.id.download_btn);

        // When the icon is empty, the preview image is left unset.
        if (!TextUtils.isEmpty(banner.icon)) {
            imageView.setImageURI(Uri.parse(banner.icon));
        }

        // Without app info, the featured area shows no title, count or download state and does not
        // respond to clicks.
        if (banner.appInfo != null) {
            if (!TextUtils.isEmpty(banner.appInfo.icon)) {
                icon.setImageURI(Uri.parse(banner.appInfo.icon));
            }
            title.setText(banner.appInfo.title);
            // The download total is turned into a string by concatenation before formatCount
            // formats it.
            userVolume.setText(ApplicationUtils.formatCount(banner.appInfo.totalDown + ""));
            AppListAdapter.bindDownloadButton(this.downloadButton, banner.appInfo, getHostActivity(), 3);
            this.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadController.getInstance().handleViewClick(v);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailDialogFragment.show(getHostActivity(), banner.appInfo);
                    StatisticsAgent.recordEvent(AppContext.getContext(), "Jrtj");
                }
            });
        }
    }

    private void initBanner(View headerView, List<BannerImageData> bannerList, int imageWidth, int height) {
        bannerPager = (AutoScrollViewPager) headerView.findViewById(R.id.banner);
        View preBtn = headerView.findViewById(R.id.pre_btn);
        View nextBtn = headerView.findViewById(R.id.next_btn);
        final LinearLayout tabs = (LinearLayout) headerView.findViewById(R.id.tab_strip);
        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        final ViewPagerItems.Creator bannerItemAdapter = ViewPagerItems.with(getHostActivity());
        final ArrayMap<String, App> appMap = new ArrayMap<>();
        for (int i = 0; i < bannerList.size(); i++) {
            BannerImageData bannerItem = bannerList.get(i);
            if (bannerItem != null) {
                // The key doubles as the image URI that BannerPagerAdapter loads. Banners with the
                // same icon share one map entry, so the later banner's app wins, and null entries
                // are skipped while keeping their index, so keys can skip numbers.
                String key = TextUtils.isEmpty(bannerItem.icon) ? String.valueOf(i) : bannerItem.icon;
                bannerItemAdapter.add(key, R.layout.recommend_banner_item);
                appMap.put(key, bannerItem.appInfo);
            }
        }
        ViewPagerItems bannerItems = bannerItemAdapter.create();
        // One tab per created page, so skipped null banners get no tab.
        addTabs(tabs, bannerItems.size());

        // The mask takes the banner height
        final SimpleDraweeView maskImage = (SimpleDraweeView) headerView.findViewById(R.id.mask);
        final ViewGroup.LayoutParams layoutParams = maskImage.getLayoutParams();
        layoutParams.height = height;
        maskImage.setLayoutParams(layoutParams);

        // The host activity must be a FragmentActivity, or this cast throws.
        bannerAdapter = new BannerPagerAdapter((FragmentActivity) getHostActivity(), bannerItems, appMap, imageWidth);
        bannerPager.setAdapter(bannerAdapter);
        // Pages advance automatically every 4000 ms once auto-scroll is started.
        bannerPager.setInterval(4000);
        bannerPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                final int realPosition = bannerAdapter.getRealPosition(position);
                final int childCount = tabs.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    // Exactly one tab is marked selected, the one whose index equals the real
                    // page; with 3 pages, pager position 30002 selects tab 2.
                    boolean isSelected = realPosition == i;
                    tabs.getChildAt(i).setSelected(isSelected);
                }
            }
        });
        // Start far from the first page so the banner can also be scrolled backwards
        bannerPager.setCurrentItem(bannerItems.size() * 10000);
        bannerPager.setScrollDuration(1000);
        // If the fragment is hidden now, auto-scroll starts later through setUserVisibleHint.
        if (getUserVisibleHint()) {
            bannerPager.startAutoScroll();
        }
    }

    private void addTabs(LinearLayout tabs, int size) {
        // A single page (or none) gets no indicator tabs.
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                tabs.addView(LayoutInflater.from(getHostActivity()).inflate(R.layout.banner_tap_layout, tabs, false));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pre_btn) {
            int currentItem = bannerPager.getCurrentItem();
            // Since the adapter reports Integer.MAX_VALUE pages, Integer.MAX_VALUE - 1 is its last
            // index, so stepping back from 0 wraps there.
            int prePosition = currentItem != 0 ? currentItem - 1 : Integer.MAX_VALUE - 1;
            bannerPager.setCurrentItem(prePosition);
        } else if (id == R.id.next_btn) {
            int currentItem = bannerPager.getCurrentItem();
            // Stepping forward from the last index wraps back to 0, mirroring the previous button.
            int nextPosition = currentItem == Integer.MAX_VALUE - 1 ? 0 : currentItem + 1;
            bannerPager.setCurrentItem(nextPosition);
        }
    }

    private void refreshDownloadButton() {
        final DownloadStatusBtn downloadStatusBtn = this.downloadButton;
        if (downloadStatusBtn != null) {
            // Rebinding only happens when the button carries an App tag under R.id.download_item;
            // otherwise it is left as is.
            Object tag = downloadStatusBtn.getTag(R.id.download_item);
            if (tag instanceof App) {
                AppListAdapter.bindDownloadButton(this.downloadButton, (App) tag, getHostActivity(), 3);
            }
        }
    }

    @Override
    public void onChanged(AppEvent event, Object arg) {
        if (adapter != null) {
            if (arg instanceof String) {
                // A new download refreshes both the featured button, which lives in the header
                // rather than in the adapter's items, and the whole list, and is not passed on to
                // super.
                if ("pref.add.new.download".equals(arg)) {
                    refreshDownloadButton();
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
            // All other events, and new-download events without an adapter, go to the base class
            // handling.
            super.onChanged(event, arg);
        }
    }
}
