/*
 * IntentService that runs background jobs. Each static helper builds an intent with one action,
 * plus the package name when it is non-empty, and starts the service. onHandleIntent then
 * dispatches on the action on the IntentService worker thread, one intent at a time. A job can
 * queue further jobs: the installed-apps fetch queues download loading and a full upgrade check,
 * which run after it. fetchGameRecommend stores a pending source id, and handleInstalledPackage
 * saves it as handled, so that id is not requested again.
 */
package com.solravia.app.market;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.download.logreport.DownloadLogReporter;
import com.solravia.app.market.http.HttpProxyFactory;
import com.solravia.app.market.http.bean.Response;
import com.solravia.app.market.http.request.AppApiFactory;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppManager;
import com.solravia.app.market.upgrade.AppUpgradeHelper;
import com.solravia.app.market.util.AppInfo;
import com.solravia.app.market.util.AppInstaller;
import com.solravia.app.market.util.AppPrefs;
import com.solravia.app.market.util.SystemUtils;
import com.solravia.library.downloads.dao.DownloadInfo;

import org.greenrobot.greendao.query.LazyList;

public class TaskService extends IntentService {
    private static final String ACTION_FETCH_INSTALLED_APP = "com.solravia.app.market.action.fetch.installed.app";

    private static final String ACTION_FETCH_UPGRADE_APP = "com.solravia.app.market.action.fetch.upgrade.app";

    private static final String ACTION_FETCH_INITIALIZE_DOWNLOADS = "com.solravia.app.market.action.fetch.initialize.downloads";

    private static final String ACTION_LOG_REPORT = "com.solravia.app.market.action.report.logs";

    private static final String ACTION_CHECK_UPGRADE_INFO = "com.solravia.app.market.action.check.upgrade.info";

    private static final String ACTION_APP_INSTALL = "com.solravia.app.market.action.app.install";

    private static final String ACTION_APP_UNINSTALL = "com.solravia.app.market.action.app.uninstall";

    private static final String ACTION_FETCH_RECOMMEND_APP = "com.solravia.app.market.action.fetch.recommend.app";

    /**
     * The helpers leave this extra out when the package name is empty, so the handlers then read
     * null.
     */
    private static final String EXTRA_PACKAGE_NAME = "com.solravia.app.market.extra.PackageName";

    private static final String ACTION_PREFETCH_CHANNEL = "com.solravia.app.action.prefetch.channel";

    public static void fetchInstalledApps(Context context) {
        Intent intent = new Intent(context, TaskService.class);
        intent.setAction(ACTION_FETCH_INSTALLED_APP);
        context.startService(intent);
    }

    public static void fetchUpgradeApp(Context context, String packageName) {
        Intent intent = new Intent(context, TaskService.class);
        intent.setAction(ACTION_FETCH_UPGRADE_APP);
        if (!TextUtils.isEmpty(packageName)) {
            intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        }
        context.startService(intent);
    }

    public static void initializeDownloads(Context context) {
        Intent intent = new Intent(context, TaskService.class);
        intent.setAction(ACTION_FETCH_INITIALIZE_DOWNLOADS);
        context.startService(intent);
    }

    public static void reportLogs(Context context) {
        Intent intent = new Intent(context, TaskService.class);
        intent.setAction(ACTION_LOG_REPORT);
        context.startService(intent);
    }

    public static void checkUpgradeInfo(Context context) {
        Intent intent = new Intent(context, TaskService.class);
        intent.setAction(ACTION_CHECK_UPGRADE_INFO);
        context.startService(intent);
    }

    public static void installApp(Context context, String packageName) {
        Intent intent = new Intent(context, TaskService.class);
        intent.setAction(ACTION_APP_INSTALL);
        if (!TextUtils.isEmpty(packageName)) {
            intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        }
        context.startService(intent);
    }

    public static void uninstallApp(Context context, String packageName) {
        Intent intent = new Intent(context, TaskService.class);
        intent.setAction(ACTION_APP_UNINSTALL);
        if (!TextUtils.isEmpty(packageName)) {
            intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        }
        context.startService(intent);
    }

    public static void fetchRecommendApp(Context context) {
        Intent intent = new Intent(context, TaskService.class);
        intent.setAction(ACTION_FETCH_RECOMMEND_APP);
        context.startService(intent);
    }

    public static void prefetchChannel(Context context) {
        Intent intent = new Intent(context, TaskService.class);
        intent.setAction(ACTION_PREFETCH_CHANNEL);
        context.startService(intent);
    }

    public TaskService() {
        super("TaskService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an unknown action does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_FETCH_INSTALLED_APP.equals(action)) {
                refreshInstalledApps();
            } else if (ACTION_FETCH_UPGRADE_APP.equals(action)) {
                // Null here, when no name was sent, makes handleUpgradeInfo check every app.
                final String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
                handleUpgradeInfo(packageName);
            } else if (ACTION_FETCH_INITIALIZE_DOWNLOADS.equals(action)) {
                loadDownloads();
            } else if (ACTION_LOG_REPORT.equals(action)) {
                DownloadLogReporter.scheduleReport();
            } else if (ACTION_CHECK_UPGRADE_INFO.equals(action)) {
                AppUpgradeHelper.checkSelfUpgrade();
            } else if (ACTION_APP_INSTALL.equals(action)) {
                final String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
                handleInstalledPackage(packageName);
            } else if (ACTION_APP_UNINSTALL.equals(action)) {
                final String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
                removeDownloads(packageName);
            } else if (ACTION_FETCH_RECOMMEND_APP.equals(action)) {
                fetchGameRecommend();
            } else if (ACTION_PREFETCH_CHANNEL.equals(action)) {
                saveChannelId();
            }
        }
    }

    private void saveChannelId() {
        // Runs getprop through a shell helper and stores its output unchanged as the channel, with
        // no trimming or empty check.
        final String channel = SystemUtils.execCommand("getprop ro.lybox.channel_id");
        AppInfo.setChannel(channel);
    }


    // Reads the preset game id from the system properties and queues that app for download
    private void fetchGameRecommend() {
        // Integer.MIN_VALUE means no id; it serves both as the stored default and as the value
        // returned when nothing was handled.
        final int currSid = AppInfo.getSourceType();
        final int lastHandledSid = AppPrefs.getHandledAppSid(this, Integer.MIN_VALUE);
        // Returns early when the current id was already handled, e.g. current 1234 with handled
        // 1234. A current value of MIN_VALUE never returns here.
        if (currSid == lastHandledSid && currSid != Integer.MIN_VALUE) {
            return;
        }
        try {
            final String propSid = SystemUtils.execCommand("getprop ro.lybox.game_ids");
            if (!TextUtils.isEmpty(propSid)) {
                // Trimmed before parsing, so output such as "1234\n" gives 1234; non-numeric
                // output throws and is caught below.
                final int sid = Integer.parseInt(propSid.trim());
                // An id equal to the last handled one is not requested again.
                if (sid != lastHandledSid) {
                    // Stored before the request so that handleInstalledPackage can later match the
                    // finished download's softId against it.
                    AppInfo.setSourceType(sid);
                    // The request runs synchronously on the service's worker thread.
                    Response<App> response = AppApiFactory.getInstance().getApi().getAppDetail(sid).execute();
                    if (HttpProxyFactory.isSuccess(response)) {
                        App app = response.getData();
                        // The app is queued only when details came back, its package is not
                        // already in AppManager's store and it has a download url.
                        if (app != null &&
                                !AppManager.getInstance(AppContext.getContext()).getStore().containsPackage(app.packageName) &&
                                !TextUtils.isEmpty(app.url)) {
                            // launch main activity
                            Intent intent = new Intent(this, MainActivity.class);
                            // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK;
                            // the GO_MANAGE action makes MainActivity select its last page.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("com.solravia.app.action.GO_MANAGE");
                            startActivity(intent);
                            DownloadController.getInstance().downloadApps(new App[]{app});
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure, in the shell call, the parse or the request, is printed and the job
            // ends, possibly after the source id was already stored.
            t.printStackTrace();
        }
    }


    private void removeDownloads(final String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            // The lazy list is closed in finally, so its cursor is released even when marking
            // throws.
            LazyList<DownloadInfo> plans = DownloadController.getInstance().queryEntities(packageName);
            try {
                DownloadController.getInstance().markRetryTasks(plans);
            } finally {
                if (plans != null) {
                    plans.close();
                }
            }
        }
    }

    private void handleInstalledPackage(final String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            LazyList<DownloadInfo> plans = DownloadController.getInstance().queryEntities(packageName);
            try {
                // Every download record for the package is marked ready for install before the
                // source id is checked.
                DownloadController.getInstance().markReadyForInstall(plans);
                // When the first matching download's softId equals the pending source id, the id
                // is recorded as handled and the app is launched once.
                if (plans != null && plans.size() > 0) {
                    final int currSid = AppInfo.getSourceType();
                    if (currSid != Integer.MIN_VALUE &&
                            String.valueOf(currSid).equals(plans.get(0).getSoftId())) {
                        AppPrefs.setHandledAppSid(this, currSid);
                        AppInstaller.launchApp(this, packageName);
                    }
                }
            } finally {
                if (plans != null) {
                    plans.close();
                }
            }
        }
    }

    private void loadDownloads() {
        // The returned controller is unused; only the effects of getInstance matter here.
        DownloadController.getInstance();
    }


    private void refreshInstalledApps() {
        // The result is discarded. The two follow-up intents are queued behind this one and run
        // after it returns.
        AppManager.getInstance(AppContext.getContext()).getPreinstalledApps();
        initializeDownloads(AppContext.getContext());
        fetchUpgradeApp(AppContext.getContext(), null);
    }

    private void handleUpgradeInfo(final String packageName) {
        // An empty or null name checks all apps; otherwise only the AppManager entry for that
        // package is checked.
        if (TextUtils.isEmpty(packageName)) {
            AppUpgradeHelper.checkUpgrade();
        } else {
            AppUpgradeHelper.fetchUpgradeFor(AppManager.getInstance(AppContext.getContext())
                    .getApp(packageName));
        }
    }

}
