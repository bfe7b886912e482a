/*
 * Runs each screen's presenter through the HTTP layer against MarketServer. Recording views and
 * callbacks collect what they are shown and log a tag for each callback into calls. Because
 * responses arrive asynchronously, every test blocks in Device.runUntil on a condition over calls
 * or the collected data before asserting counts and contents. AppContext is initialised before
 * each test, and the server's failing flag is cleared after each one, so an error test cannot leak
 * into the next.
 */
package com.solravia.app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Html;
import android.util.SparseArray;

import com.solravia.app.market.applist.presenter.ListPresenterImpl;
import com.solravia.app.market.applist.view.ListView;
import com.solravia.app.market.comment.presenter.CommentPresenterImpl;
import com.solravia.app.market.comment.presenter.DetailPresenterImpl;
import com.solravia.app.market.comment.view.CommentView;
import com.solravia.app.market.comment.view.DetailView;
import com.solravia.app.market.game.presenter.CategoryPresenterImpl;
import com.solravia.app.market.game.presenter.GameListPresenterImpl;
import com.solravia.app.market.game.view.GameCategoryView;
import com.solravia.app.market.game.view.GameListView;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.http.request.model.BannerImageData;
import com.solravia.app.market.http.request.model.GameCategoryData;
import com.solravia.app.market.http.request.model.UserInfo;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.rank.presenter.RankLoaderImpl;
import com.solravia.app.market.rank.view.RankView;
import com.solravia.app.market.recommend.presenter.RecommendPresenterImpl;
import com.solravia.app.market.search.callback.SearchCallback;
import com.solravia.app.market.search.presenter.SearchPresenterImpl;
import com.solravia.app.market.search.view.SearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.device.Device;
import stubs.device.DeviceRunner;
import stubs.market.MarketServer;

/**
 * Each screen's presenter against the stand-in market server, through the real HTTP layer.
 */
@RunWith(DeviceRunner.class)
@Config(application = Application.class)
public class PresentersTest {

    /**
     * Every recording view is an inner class and appends here, and the runUntil conditions poll
     * this list. JUnit builds a fresh instance per test, so it starts empty each time.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Cleared even if serverErrorsReachEachPresentersErrorCallback fails midway, so later
        // tests in the JVM get answers.
        MarketServer.shared().setFailing(false);
    }

    /**
     * Counts only AppRow entries and sums their apps; other items, such as the header text of
     * search results, add nothing.
     */
    private static int appCount(List<?> items) {
        int count = 0;
        for (Object item : items) {
            if (item instanceof AppRow) {
                count += ((AppRow) item).apps.size();
            }
        }
        return count;
    }

    /**
     * Page callbacks accumulate into rows, and replacePage swaps the whole list. The load start
     * and finish hooks are logged as footerRetry and noMore.
     */
    private class RecordingListView implements ListView {
        final List<AppRow> rows = new ArrayList<>();

        @Override public void showEmpty() { calls.add("empty"); }
        @Override public void showPage(List<AppRow> page) { rows.addAll(page); calls.add("page"); }
        @Override public void appendPage(List<AppRow> page) { rows.addAll(page); calls.add("append"); }
        @Override public void replacePage(List<AppRow> all) { rows.clear(); rows.addAll(all); calls.add("replace"); }
        @Override public void onLoadStarted() { calls.add("footerRetry"); }
        @Override public void onLoadFinished() { calls.add("noMore"); }
    }

    @Test
    public void softListPagesUntilNoMore() {
        RecordingListView view = new RecordingListView();
        ListPresenterImpl presenter = new ListPresenterImpl(view);

        // The first page arrives as 5 rows holding 45 apps between them.
        presenter.load();
        Device.runUntil(() -> calls.contains("page"));
        assertEquals(45, appCount(view.rows));
        assertEquals(5, view.rows.size());

        // The second load brings the last 10 apps, 55 in all, and the finish callback. Row 5 is
        // the first row of that page, which is why its first app is checked.
        presenter.load();
        Device.runUntil(() -> calls.contains("noMore"));
        assertEquals(55, appCount(view.rows));
        assertEquals(146, view.rows.get(5).apps.get(0).softId);
    }

    @Test
    public void recommendGivesSectionsBannersAndFeaturedApp() {
        List<Object> items = new ArrayList<>();
        List<BannerImageData> banners = new ArrayList<>();
        BannerImageData[] featured = new BannerImageData[1];
        new RecommendPresenterImpl(new SearchCallback() {
            @Override public void showResults(List<Object> results) { items.addAll(results); }
            @Override public void showBanners(List<BannerImageData> left, BannerImageData right) { banners.addAll(left); featured[0] = right; }
            @Override public void showEmptyState() { calls.add("empty"); }
        }).loadData();
        // Only the banner callback is awaited, yet items are asserted too, so the results must
        // have been delivered by the time the banners are.
        Device.runUntil(() -> featured[0] != null);

        assertEquals("热门应用", items.get(0));
        // The three String entries are the section headers between the app rows.
        assertEquals(3, items.stream().filter(i -> i instanceof String).count());
        // The left list holds 4 banners; the featured one comes separately.
        assertEquals(4, banners.size());
        assertNotNull(banners.get(0).appInfo.url);
        assertTrue(featured[0].icon.endsWith(".png"));
    }

    @Test
    public void rankRowsHoldTheThreeOrderedColumns() {
        List<SparseArray<App>> rows = new ArrayList<>();
        new RankLoaderImpl(new RankView() {
            @Override public void showRanks(List<SparseArray<App>> result) { rows.addAll(result); calls.add("ranks"); }
            @Override public void showError() { calls.add("error"); }
        }).load();
        // Waits for either callback, then requires that the first one was the success.
        Device.runUntil(() -> !calls.isEmpty());

        assertEquals("ranks", calls.get(0));
        // Each of the 30 rows maps column keys 0, 1 and 2 to an App. The next line compares column
        // 1 across the first two rows.
        assertEquals(30, rows.size());
        // Centre column: by downloads, highest first.
        assertTrue(rows.get(0).get(1).totalDown >= rows.get(1).get(1).totalDown);
        assertNotNull(rows.get(29).get(0));
    }

    @Test
    public void gameCategoriesAndAPagedCategory() {
        List<GameCategoryData.GameTitleInfo> categories = new ArrayList<>();
        new CategoryPresenterImpl(new GameCategoryView() {
            @Override public void showLoadError() { calls.add("error"); }
            @Override public void showCategories(ArrayList<GameCategoryData.GameTitleInfo> list) { categories.addAll(list); }
        }).loadCategories();
        Device.runUntil(() -> !categories.isEmpty());
        assertEquals(3, categories.size());

        List<AppRow> rows = new ArrayList<>();
        GameListPresenterImpl games = new GameListPresenterImpl(new GameListView() {
            @Override public void showApps(List<AppRow> apps) { rows.addAll(apps); calls.add("apps"); }
            @Override public void appendApps(List<AppRow> apps) { rows.addAll(apps); calls.add("append"); }
            @Override public void refreshApps(List<AppRow> apps) { calls.add("refresh"); }
            // Left empty, so paging happens only through the explicit loadApps calls below.
            @Override public void loadNextPage() { }
            @Override public void onLoadFailed() { calls.add("footerRetry"); }
            @Override public void onLoadFinished() { calls.add("noMore"); }
            @Override public void showErrorState() { calls.add("error"); }
        });
        games.loadApps(categories.get(0).cateId);
        Device.runUntil(() -> calls.contains("apps"));
        // A second load of the same category appends the remainder and signals the end, which
        // gives 46 apps over the two pages.
        games.loadApps(categories.get(0).cateId);
        Device.runUntil(() -> calls.contains("noMore"));
        assertEquals(46, appCount(rows));
        assertTrue(calls.contains("append"));
    }

    /**
     * Hot apps from loadApps go to their own list under the tag hot. Search results, including
     * their leading header, go to items.
     */
    private class RecordingSearchView implements SearchView {
        final List<Object> items = new ArrayList<>();
        final List<App> hot = new ArrayList<>();

        @Override public void showItems(List<?> list) { items.addAll(list); calls.add("items"); }
        @Override public void showEmpty() { calls.add("empty"); }
        @Override public void appendItems(List<AppRow> rows) { items.addAll(rows); calls.add("append"); }
        @Override public void replaceItems(List<?> results) { items.clear(); items.addAll(results); calls.add("replace"); }
        @Override public void showLoadError() { calls.add("error"); }
        @Override public void showApps(List<App> apps) { hot.addAll(apps); calls.add("hot"); }
        @Override public void onLoadStarted() { calls.add("footerRetry"); }
        @Override public void onLoadFinished() { calls.add("noMore"); }
    }

    @Test
    public void searchShowsHotWordsThenMatchesWithTheirCount() {
        RecordingSearchView view = new RecordingSearchView();
        SearchPresenterImpl presenter = new SearchPresenterImpl(view);
        presenter.loadApps();
        Device.runUntil(() -> calls.contains("hot"));
        assertEquals(10, view.hot.size());

        presenter.search("助手");
        Device.runUntil(() -> calls.contains("items"));
        int matches = appCount(view.items);
        assertTrue(matches > 0);
        // The first item is the search_result string filled with the match count. It is passed
        // through Html.fromHtml so that both sides compare as plain text.
        assertEquals(Html.fromHtml(RuntimeEnvironment.getApplication().getString(R.string.search_result, matches)).toString(),
                view.items.get(0).toString());
        // Every entry after the header is an AppRow, and every app in it must contain the query in
        // its title.
        for (Object row : view.items.subList(1, view.items.size())) {
            for (App app : ((AppRow) row).apps) {
                assertTrue(app.title.contains("助手"));
            }
        }
    }

    @Test
    public void searchWithoutMatchShowsNoResultAndSuggestions() {
        RecordingSearchView view = new RecordingSearchView();
        new SearchPresenterImpl(view).search("zzz-none");
        Device.runUntil(() -> calls.contains("items"));
        // With no match, the no_result text leads and suggested app rows still follow, which the
        // next line requires.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_result), view.items.get(0).toString());
        assertTrue(appCount(view.items) > 0);
    }

    @Test
    public void detailLoadsTheAppBySoftId() {
        App[] shown = new App[1];
        new DetailPresenterImpl(new DetailView() {
            @Override public void showApp(App app) { shown[0] = app; }
            @Override public void showQrImage(String uri) { }
            @Override public void showLoadError() { calls.add("error"); }
        }).loadAppDetail(101);
        Device.runUntil(() -> shown[0] != null);
        assertEquals(101, shown[0].softId);
        assertTrue(shown[0].url.endsWith("/apk/101.apk"));
        assertEquals(26, shown[0].commentTotal);
    }

    /**
     * showUsers clears before adding, so users always holds just the list last shown for the
     * active filter. stats records the five showCommentStats arguments in call order.
     */
    private class RecordingCommentView implements CommentView {
        final List<UserInfo> users = new ArrayList<>();
        final List<Object> stats = new ArrayList<>();

        @Override public void showUsers(List<UserInfo> list) { users.clear(); users.addAll(list); calls.add("users"); }
        @Override public void showCommentStats(String ratio, int total, int pro, int expert, int best) {
            stats.add(ratio); stats.add(total); stats.add(pro); stats.add(expert); stats.add(best);
        }
        @Override public void showErrorView() { calls.add("error"); }
        @Override public void showEmptyView() { calls.add("empty"); }
        @Override public void onLoadStarted() { calls.add("footerRetry"); }
        @Override public void onLoadFinished() { calls.add("noMore"); }
    }

    @Test
    public void commentsPageThroughWithCountsFromTheFirstPage() {
        RecordingCommentView view = new RecordingCommentView();
        CommentPresenterImpl presenter = new CommentPresenterImpl(view);
        presenter.loadPage(101);
        Device.runUntil(() -> calls.contains("users"));
        assertEquals(5, view.stats.size());
        // Pages hold 10 comments: 10 after the first load, then 20, then 26 with noMore.
        presenter.showAllUsers();
        assertEquals(10, view.users.size());

        presenter.loadPage(101);
        Device.runUntil(() -> view.users.size() == 20);
        presenter.loadPage(101);
        Device.runUntil(() -> calls.contains("noMore"));
        assertEquals(26, view.users.size());
        // Each page brings new comments, not the first page again.
        assertEquals(26, view.users.stream().map(u -> u.date + u.comment + u.name).distinct().count());
    }

    @Test
    public void commentCountsGiveTheSupportRateAndEachTypeItsList() {
        RecordingCommentView view = new RecordingCommentView();
        CommentPresenterImpl presenter = new CommentPresenterImpl(view);
        presenter.loadPage(101);
        Device.runUntil(() -> calls.contains("users"));
        // Ratings and comments make 42 positive, 70 neutral and 20 negative: 84.8% support.
        assertEquals(Arrays.asList("84.8%", 132, 13, 6, 7), view.stats);
        // Loads pages 2 and 3 so the type filters see all 26 comments. The loop variable is copied
        // to shown because the lambda can only capture an effectively final local.
        for (int page = 2; page <= 3; page++) {
            long shown = page;
            presenter.loadPage(101);
            Device.runUntil(() -> calls.stream().filter("users"::equals).count() == shown);
        }

        presenter.showNeutralUsers();
        assertEquals(6, view.users.size());
        // The first neutral comment is the one marked top.
        assertTrue(view.users.get(0).isTop());
        presenter.showNegativeUsers();
        assertEquals(7, view.users.size());
        for (UserInfo user : view.users) {
            assertEquals(3, user.type);
        }
    }

    @Test
    public void anAppWithoutCommentsIsEmpty() {
        RecordingCommentView view = new RecordingCommentView();
        // softId 150 has no comments, so the first callback logged is the empty view.
        new CommentPresenterImpl(view).loadPage(150);
        Device.runUntil(() -> !calls.isEmpty());
        assertEquals("empty", calls.get(0));
    }

    @Test
    public void serverErrorsReachEachPresentersErrorCallback() {
        // All five presenters start before the wait. The wait needs five callbacks, and the
        // containsAll check needs only four distinct tags, because several recording views share
        // the tags empty and error.
        MarketServer.shared().setFailing(true);
        new ListPresenterImpl(new RecordingListView()).load();
        new RankLoaderImpl(new RankView() {
            @Override public void showRanks(List<SparseArray<App>> result) { calls.add("ranks"); }
            @Override public void showError() { calls.add("rankError"); }
        }).load();
        new RecommendPresenterImpl(new SearchCallback() {
            @Override public void showResults(List<Object> results) { }
            @Override public void showBanners(List<BannerImageData> left, BannerImageData right) { }
            @Override public void showEmptyState() { calls.add("recommendError"); }
        }).loadData();
        new SearchPresenterImpl(new RecordingSearchView()).loadApps();
        new CommentPresenterImpl(new RecordingCommentView()).loadPage(101);
        Device.runUntil(() -> calls.size() == 5);
        assertTrue(calls.containsAll(List.of("empty", "rankError", "recommendError", "error")));
        assertFalse(calls.contains("ranks"));
    }
}
