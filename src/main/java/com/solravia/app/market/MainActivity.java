/*
 * Home screen holding a five-page tab pager whose last page is ManageFragment; that tab shows a
 * tips marker while the download controller has tasks. AppManager events refresh the marker, two
 * intent actions open search or select the last page, and tab clicks go to StatisticsAgent. As an
 * ImageLoader it flies a fading, shrinking copy of an app image from its place to the last tab.
 * All animation points share one frame, with y measured from ancestorLayout's top on screen.
 */
package com.solravia.app.market;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.download.animation.BezierEvaluator;
import com.solravia.app.market.download.animation.ImageLoader;
import com.solravia.app.market.game.view.GameCategoryFragment;
import com.solravia.app.market.manage.ManageFragment;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppEvent;
import com.solravia.app.market.os.AppManager;
import com.solravia.app.market.os.EventListener;
import com.solravia.app.market.rank.RankFragment;
import com.solravia.app.market.recommend.RecommendFragment;
import com.solravia.app.market.applist.AppListFragment;
import com.solravia.app.market.util.NetworkUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.milevio.upload.StatisticsAgent;

public class MainActivity extends BaseActivity implements View.OnClickListener, ImageLoader, EventListener {
    /**
     * Hosts the flying image copies; its screen top is the origin for the animation's y
     * coordinates.
     */
    private RelativeLayout ancestorLayout;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerItemAdapter pagerAdapter;
    private TextView searchContentView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered before setupTabs runs, which is why refreshTabTips checks pagerAdapter for
        // null; onDestroy removes the listener again.
        AppManager.getInstance(AppContext.getContext()).addListener((EventListener) this);
        ancestorLayout = (RelativeLayout) findViewById(R.id.ancestor);
        tabLayout = (SmartTabLayout) findViewById(R.id.tab_container);
        searchContentView = (TextView) findViewById(R.id.search_content);
        ImageView searchBtn = (ImageView) findViewById(R.id.search_btn);
        viewPager = (ViewPager) findViewById(R.id.pager);
        searchContentView.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        // Must come before handleIntent, which reads pagerAdapter to pick the last page.
        setupTabs();
        // A screen recreated from saved state has handled its intent already.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running instance are handled the same way as the first one.
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance(AppContext.getContext()).removeListener(this);
    }

    private void setupTabs() {
        pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add(R.string.title_recommend, RecommendFragment.class)
                        .add(R.string.title_game, GameCategoryFragment.class)
                        .add(R.string.title_soft, AppListFragment.class)
                        .add(R.string.title_rank, RankFragment.class)
                        .add(R.string.title_manage, ManageFragment.class)
                        .create()
        );
        viewPager.setAdapter(pagerAdapter);
        // A limit of count - 1, which is 4 for five pages, keeps every page's fragment alive while
        // swiping, so none is rebuilt.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        final LayoutInflater inflater = LayoutInflater.from(this);
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View tabView = inflater.inflate(R.layout.top_tab, container, false);
                TextView titleView = (TextView) tabView.findViewById(R.id.tab_title);
                titleView.setText(adapter.getPageTitle(position));
                // Only the last tab, position 4, gets its tips marker set, shown exactly when the
                // download controller has tasks.
                if (position == pagerAdapter.getCount() - 1) {
                    tabView.findViewById(R.id.tips).setVisibility(
                            DownloadController.getInstance().hasTasks() ? View.VISIBLE : View.GONE);
                }
                return tabView;
            }
        });
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                // Positions 0 to 4 each map to a fixed event name; any other position leaves event
                // null, so nothing is recorded.
                String event = null;
                if (position == 0) {
                    event = "Sctj";
                } else if (position == 1) {
                    event = "Scyx";
                } else if (position == 2) {
                    event = "Scyy";
                } else if (position == 3) {
                    event = "Scph";
                } else if (position == 4) {
                    event = "Scgl";
                }
                if (event != null) {
                    StatisticsAgent.recordEvent(AppContext.getContext(), event);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.search_btn:
            case R.id.search_content:
                ContainerActivity.launchSearch(this);
                break;

        }
    }

    /**
     * A null intent is ignored. The search action forwards to ContainerActivity, and the GO_MANAGE
     * action, which TaskService sends after queuing a download, selects the last page. Any other
     * action does nothing.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if ("com.solravia.app.market.SEARCH".equals(intent.getAction())) {
            ContainerActivity.launchSearch(this);
        } else if ("com.solravia.app.action.GO_MANAGE".equals(intent.getAction())) {
            viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
        }
    }

    @Override
    public void onChanged(AppEvent event, Object extra) {
        // Two payload shapes trigger a refresh: a Pair whose first element is one of three keys,
        // or a String equal to the new-download key. The Pair cast is unchecked and only first is
        // read; every other event is ignored.
        if (extra instanceof Pair) {
            Pair<String, Object> pair = (Pair<String, Object>) extra;
            if ("pref.upgrade.num".equals(pair.first) ||
                    "pref.app.remove".equals(pair.first) ||
                    "pref.download.status.change".equals(pair.first)) {
                refreshTabTips();
            }
        } else if (extra instanceof String) {
            if ("pref.add.new.download".equals(extra)) {
                refreshTabTips();
            }
        }

    }

    private void refreshTabTips() {
        // The tab view is null-checked as well before its marker is touched.
        if (pagerAdapter != null && pagerAdapter.getCount() >= 1) {
            View manageTab = tabLayout.getTabAt(pagerAdapter.getCount() - 1);
            if (manageTab != null) {
                manageTab.findViewById(R.id.tips).setVisibility(
                        DownloadController.getInstance().hasTasks() ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void animateImageToTab(final ImageView src, final String url) {
        // Nothing is animated when no network is available, when src is null or when url is empty.
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            return;
        }
        if (src == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Both points are centres: the start is src's centre and the end is the last tab's centre.
        PointF startPoint = getCenterOnScreen(src);
        PointF endPoint = getCenterOnScreen(tabLayout.getTabAt(pagerAdapter.getCount() - 1));
        final ImageView flyingImage = createFlyingImage(src, url);
        // BezierEvaluator, built from src's size, gives the point for each frame between start and
        // end; the curve's shape is decided there.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(src.getWidth(), src.getHeight()), startPoint, endPoint);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                // The curve runs between centres; the copy is placed by its top-left corner.
                flyingImage.setX(point.x - src.getWidth() / 2f);
                flyingImage.setY(point.y - src.getHeight() / 2f);
                // Across the 1000 ms run, alpha falls from 1 to 0 and scale from 1 to 0.3; at
                // fraction 0.5 the copy is half transparent at scale 0.65.
                float fraction = animation.getAnimatedFraction();
                flyingImage.setAlpha(1.0f - fraction);
                float scale = 1.0f - 0.7f * fraction;
                flyingImage.setScaleX(scale);
                flyingImage.setScaleY(scale);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also calls onAnimationEnd after a cancel, so the copy is removed
                // from ancestorLayout either way.
                flyingImage.clearAnimation();
                ancestorLayout.removeView(flyingImage);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(1000);
        valueAnimator.start();
    }

    @SuppressLint("NULL_DEREFERENCE")
    @TargetApi(11)
    private ImageView createFlyingImage(ImageView src, String url) {
        // Builds a view the same size as src, stretches the image to fill it and rounds its
        // corners by the dp_12 dimension. It is placed at src's top-left, so the copy starts
        // exactly over the original.
        SimpleDraweeView flyingImage;
        flyingImage = new SimpleDraweeView(this);
        flyingImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        RoundingParams roundedParams = RoundingParams.fromCornersRadius(
                (float)getResources().getDimensionPixelSize(R.dimen.dp_12));
        flyingImage.getHierarchy().setRoundingParams(roundedParams);
        flyingImage.setImageURI(Uri.parse(url));
        PointF startPoint = getLocationInRoot(src);
        flyingImage.setX(startPoint.x);
        flyingImage.setY(startPoint.y);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(src.getWidth(),
                src.getHeight());
        // Added last to ancestorLayout, so it draws over that layout's earlier children.
        ancestorLayout.addView(flyingImage, params);
        return flyingImage;
    }

    /**
     * Returns null for a null view; otherwise it adds half the size to the top-left from
     * getLocationInRoot, e.g. an 80x40 view at (100, 300) gives (140, 320).
     */
    private PointF getCenterOnScreen(View view) {
        PointF point = null;
        if (view != null) {
            PointF locationOnScreen = getLocationInRoot(view);
            point = new PointF(locationOnScreen.x + view.getWidth() / 2f,
                    locationOnScreen.y + view.getHeight() / 2f);
        }
        return point;
    }

    private PointF getLocationInRoot(View view) {
        PointF point = null;
        if (view != null) {
            // The array is reused: first for ancestorLayout's screen position, of which only y is
            // kept, then for the view's.
            int[] loc = new int[2];
            ancestorLayout.getLocationOnScreen(loc);
            int rootY = loc[1];
            view.getLocationOnScreen(loc);
            // Only y is made relative: with the root at screen y 72 and the view at screen (40,
            // 500), the result is (40, 428); x stays a screen coordinate.
            point = new PointF(loc[0], loc[1] - rootY);
        }
        return point;
    }
}
