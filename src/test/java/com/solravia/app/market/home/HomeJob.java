package com.solravia.app.market.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.solravia.app.market.MainActivity;
import com.solravia.app.market.R;
import com.solravia.app.market.http.request.AppApiFactory;
import com.solravia.app.market.http.request.model.App;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubs.device.Device;

/**
 * A home-screen job's test: MainActivity started as the launcher starts it, and what a user
 * sees and taps on its pages. Each job runs in a JVM of its own (the app's singletons).
 */
public abstract class HomeJob {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * The controller is kept so tests can deliver new intents to the running screen and recreate
     * it.
     */
    protected MainActivity open(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(action);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Makes this market the newest, so that no self-upgrade adds a task. */
    protected static void newestMarket() {
        String self = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(self).versionCode = 99;
    }

    protected ViewPager pager() {
        return activity.findViewById(R.id.pager);
    }

    protected Fragment fragment(int tab) {
        return ((FragmentPagerItemAdapter) pager().getAdapter()).getPage(tab);
    }

    protected View page(int tab) {
        return fragment(tab).getView();
    }

    protected View tab(int position) {
        return ((SmartTabLayout) activity.findViewById(R.id.tab_container)).getTabAt(position);
    }

    /** Taps the tab and waits until its page has scrolled in and loaded. */
    protected View select(int position) {
        tab(position).performClick();
        // The page loads only once shown, so the scroll must end before waiting for the load.
        settle();
        Device.runUntil(() -> loaded(page(position)));
        return page(position);
    }

    /** Lets a second pass and draws a frame, as the screen would, so page scrolls end. */
    protected void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw(activity.getWindow().getDecorView());
        // A dialog has its own window, outside the activity's decor view, so it is drawn
        // separately.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            draw(dialog.getWindow().getDecorView());
        }
        // Runs what the draw posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The bitmap takes the view's size; a view with zero width or height makes createBitmap throw,
     * so only laid-out views can be drawn.
     */
    private static void draw(View screen) {
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The views on screen under root that match, in layout order. */
    protected static List<View> find(View root, Predicate<View> test) {
        List<View> found = new ArrayList<>();
        // Hidden or off-screen views and all their children are skipped, so the pager's other
        // pages never match. A null root gives an empty list.
        if (root != null && root.isShown() && root.getGlobalVisibleRect(new Rect())) {
            if (test.test(root)) {
                found.add(root);
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    found.addAll(find(((ViewGroup) root).getChildAt(i), test));
                }
            }
        }
        return found;
    }

    protected static List<View> byId(View root, int id) {
        return find(root, view -> view.getId() == id);
    }

    protected static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : byId(root, id)) {
            // Every view with the id must be a TextView, or the cast throws.
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    protected static TextView text(View root, String text) {
        List<View> found = find(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
        // The first match in layout order, or null when nothing on screen shows that text.
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    /** The page shows neither its loading overlay nor its retry view (a list's footer aside). */
    protected static boolean loaded(View page) {
        // A list's footer also holds a loading view; only one whose parent also holds a retry view
        // counts as the page's overlay. A null page is never loaded.
        return page != null && find(page, view -> view.getId() == R.id.retry_container
                || view.getId() == R.id.loading_container && ((View) view.getParent()).findViewById(R.id.retry_container) != null).isEmpty();
    }

    /** Scrolls the page's list to its last item. */
    protected static void scrollToEnd(View page) {
        RecyclerView list = (RecyclerView) byId(page, R.id.list_view).get(0);
        // The list must hold at least one item; with none the position would be -1.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    /** The rows of apps on screen. */
    protected static int rows(View page) {
        // One first_app per row, so this counts rows, not apps.
        return byId(page, R.id.first_app).size();
    }

    /** The items the page's list holds, its footer included. */
    protected static int items(View page) {
        // Counts adapter items through findViewById, off-screen ones included, unlike rows.
        return ((RecyclerView) page.findViewById(R.id.list_view)).getAdapter().getItemCount();
    }

    /** The app as the market serves it. */
    protected static App app(int softId) throws Exception {
        // A synchronous call on the calling thread; a transport failure throws.
        return AppApiFactory.getInstance().getApi().getAppDetail(softId).execute().getData();
    }
}
