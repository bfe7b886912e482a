package com.solravia.app.market.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.solravia.app.market.R;
import com.solravia.app.market.http.request.AppApiFactory;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppManager;
import com.solravia.app.market.util.ViewTagger;
import com.solravia.library.downloads.DownloadManager;
import com.solravia.library.downloads.DownloadTask;
import com.solravia.library.downloads.dao.DownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import stubs.market.MarketServer;

/**
 * A download job's test: the controller as the buttons use it, and the device around it. The
 * controller is a process singleton, so each job runs in a JVM of its own, one test per class.
 */
public abstract class DownloadJob {
    protected Activity activity;
    protected DownloadController controller;
    /**
     * Only each event's args are kept, strings or Pairs, as the tests check them.
     */
    protected final List<Object> events = new ArrayList<>();

    @Before
    public void setUpDevice() {
        // The app context is set before the controller is first fetched.
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        controller = DownloadController.getInstance();
        // A plain activity, there only to hold the button taps.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppManager.getInstance(activity).addListener((event, args) -> events.add(args));
        // Mobile data by default, so a wifi-only download waits until tapped.
        network(ConnectivityManager.TYPE_MOBILE);
    }

    @After
    public void resetServer() {
        // The server is shared, so throttle and failing go back to normal for the next test.
        MarketServer.shared().setThrottle(0);
        MarketServer.shared().setFailing(false);
    }

    /** The network the device is on; -1 for none. */
    protected static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) DownloadManager.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network. Any other type becomes a connected, available
        // network of that type.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected static App app(int softId) throws Exception {
        // A blocking call to the stub server through the app's own API.
        return AppApiFactory.getInstance().getApi().getAppDetail(softId).execute().getData();
    }

    /** A tap on the app's download button, showing the action flag. */
    protected void click(App app, int flag) {
        // A bare view with the same tags as a row's download button: the app, the action flag and
        // the holding activity.
        View view = new View(activity);
        view.setTag(R.id.download_item, app);
        view.setTag(R.id.initial_flag, flag);
        ViewTagger.setTag(view, R.id.hold_activity, activity);
        controller.handleViewClick(view);
    }

    protected DownloadTask task(App app) {
        return controller.findTask(app.url);
    }

    protected int status(App app) {
        DownloadTask task = task(app);
        // -1 when there is no task, which no status waited for equals.
        return task == null ? -1 : task.status;
    }

    protected DownloadInfo row(App app) {
        DownloadTask task = task(app);
        return task == null ? null : controller.findEntity(task.id);
    }

    /**
     * The installer intent the app started for this file, skipping the others started since.
     */
    protected static Intent installerIntent(String path) {
        Intent intent;
        // Each call consumes started intents, so the ones skipped here are gone for later calls.
        // Null once none is left.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && ("file://" + path).equals(intent.getDataString())) {
                return intent;
            }
        }
        return null;
    }

    /** A package as it stands installed on the device, without an APK of its own. */
    public static PackageInfo installedPackage(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // Version code 7 gives the name "0.7"; no file exists at the source path.
        info.versionName = "0." + versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        return info;
    }

    /** Bytes saved in the row so far. */
    protected long saved(App app) {
        DownloadInfo row = row(app);
        // A missing row and a missing byte count both count as 0.
        return row == null || row.getCurrentBytes() == null ? 0 : row.getCurrentBytes();
    }
}
