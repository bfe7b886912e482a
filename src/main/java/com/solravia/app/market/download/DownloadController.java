/*
 * Connects the UI to the download library: it sets up the shared DownloadManager, rebuilds
 * in-memory tasks from stored rows at startup, and turns clicks on download buttons into pause,
 * resume, start, install or launch actions. A click runs handleViewClick, then handleAction, then
 * performAction. A new download runs startDownload, checkSdkVersion, checkUpdateVersion,
 * startIfCompatible, enqueueTask, enqueueEntities and startEntity, and any dialog on the way can
 * end or continue that chain. All state lives in DownloadInfo rows saved through DownloadManager,
 * and the status, appType and allowedNetworks codes written in one method are read back by others,
 * so they must stay consistent. Row work runs on the library's DAO thread or a worker thread,
 * while dialogs, the animation callback and MessageHandler run on the main thread.
 */
package com.solravia.app.market.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.solravia.app.market.R;
import com.solravia.app.market.ThreadUtils;
import com.solravia.app.market.download.logreport.DownloadLogReporter;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppManager;
import com.solravia.app.market.util.AppInfo;
import com.solravia.app.market.util.AppInstaller;
import com.solravia.app.market.util.AppPrefs;
import com.solravia.app.market.util.NetworkUtils;
import com.solravia.app.market.util.ViewTagger;
import com.solravia.app.market.widget.RoundRectButton;
import com.solravia.library.TransferState;
import com.solravia.library.downloads.DownloadManager;
import com.solravia.library.downloads.DownloadTask;
import com.solravia.library.downloads.StorageChecker;
import com.solravia.library.downloads.interfaces.AppResolver;
import com.solravia.library.downloads.dao.DownloadInfo;
import com.solravia.library.downloads.dao.DownloadsDao;

import org.greenrobot.greendao.query.LazyList;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements AppResolver so the download library can ask for installed-app state through
 * resolveApp. The one instance is built by InstanceHolder, and its constructor registers it with
 * the manager.
 */
public final class DownloadController implements AppResolver {

    private final Context context;
    private final StorageChecker storageChecker;
    /**
     * Static, and assigned in the static initializer below, so it already exists when the
     * constructor's configure() calls init on it.
     */
    private static final DownloadManager downloadManager;

    /**
     * Set by handleViewClick from a view tag and used up by enqueueEntities. It is a weak
     * reference, so this long-lived singleton does not keep the callback's owner, such as a view
     * or activity, reachable.
     */
    private WeakReference<AnimationCallback> animCallbackRef;

    /**
     * Holder-class idiom: INSTANCE is created when InstanceHolder is first loaded, which is the
     * first call here. JVM class initialization runs it once, even when threads call this method
     * at the same time.
     */
    public static DownloadController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static {
        downloadManager = DownloadManager.getInstance();
    }

    /**
     * The order matters. The context must be set before configure() passes it to init, and
     * configure() must finish before restoreDownloads() queries the manager.
     */
    private DownloadController() {
        context = AppContext.getContext();
        storageChecker = new StorageChecker();
        configure();
        restoreDownloads();
    }

    private void configure() {
        // Routes the library's messages to a main-looper MessageHandler tied to this controller,
        // registers this object as the app resolver, turns debug output off and attaches a
        // DownloadLogger.
        downloadManager.init(context)
                .setHandler(new MessageHandler(this))
                .setAppResolver(this)
                .setDebugEnabled(false)
                .setLogListener(new DownloadLogger());
    }

    /**
     * Startup pass on a worker thread. It reads every stored row ordered by lastModified,
     * normalizes each one through handleTaskStatus (which also rebuilds the in-memory tasks),
     * tells AppManager's handler with message 17, and then resets rows in status 194.
     */
    private void restoreDownloads() {
        ThreadUtils.runOnWorker(new Runnable() {
            @Override
            public void run() {
                LazyList<DownloadInfo> downloaded = null;
                try {
                    downloaded = downloadManager.queryDownloads(DownloadsDao.Properties.lastModified);
                    if (downloaded != null) {
                        for (int i = 0; i < downloaded.size(); i++) {
                            DownloadInfo entity = downloaded.get(i);
                            handleTaskStatus(entity);
                        }
                        Handler mainHandler = AppManager.getInstance(context).getHandler();
                        // Message 17 is sent only when the query returned a list.
                        // resetWaitingItems below runs either way.
                        mainHandler.sendEmptyMessage(17);
                    }
                } finally {
                    if (downloaded != null) {
                        // A LazyList keeps a database cursor open until it is closed. The finally
                        // block closes it even if handleTaskStatus throws partway through the
                        // loop.
                        downloaded.close();
                    }
                }
                // Called after the list is closed, so the status-194 reset works from rows that
                // handleTaskStatus has already normalized. It schedules its own work on the DAO
                // thread.
                resetWaitingItems();
            }
        });
    }

    /**
     * Checks free space first and either posts the insufficient-space message or queues the reset
     * on the DAO thread. It never does both.
     */
    private void resetWaitingItems() {
        if (!downloadManager.hasEnoughSpace()) {
            downloadManager.sendDaoMessage(R.string.show_insufficient_space_error);
        } else {
            downloadManager.runOnDaoThread(new Runnable() {
                @Override
                public void run() {
                    LazyList<DownloadInfo> entities = null;
                    try {
                        // Rows in status 194 become pending (190) with allowedNetworks 1. This is the
                        // same state requeueTask writes when forWifi is false. Nothing is reset
                        // when storage is short; only the space error is shown.
                        entities = downloadManager.queryByStatus(194);
                        if (entities != null) {
                            for (int i = 0; i < entities.size(); i++) {
                                DownloadInfo entity = entities.get(i);
                                if (entity != null) {
                                    entity.setStatus(190);
                                    entity.setStatusText(getText(R.string.item_pending));
                                    entity.setAllowedNetworks(1);
                                    entity.setSpeed(0);
                                    downloadManager.saveDownload(entity);
                                }
                            }
                        }
                    } finally {
                        if (entities != null) {
                            entities.close();
                        }
                    }
                }
            });
        }
    }

    /**
     * Entry point for download buttons. The view must carry a tag under R.id.download_item that is
     * either an App or a DownloadTask. Any other tag type does nothing, although an animation
     * callback found on the view is still stored. The activity tag may be null: the dialog methods
     * and startDownload then return early.
     */
    public void handleViewClick(View view) {
        Object tag = view.getTag(R.id.download_item);
        if (tag == null) {
            // Fails fast so a button that was not set up cannot be clicked without anyone
            // noticing.
            throw new RuntimeException("the view must setTag and use R.id.download_item as the key");
        }

        Activity activity = (Activity) ViewTagger.getTag(view, R.id.hold_activity);

        Object flag = view.getTag(R.id.initial_flag);
        final int initialFlag;
        if (flag instanceof Integer) {
            initialFlag = (Integer) flag;
        } else {
            // A missing or non-Integer flag falls back to 1, which selects the start-download
            // branch in performAction.
            initialFlag = 1;
        }

        Object callback = view.getTag(R.id.download_anim_callback);
        if (callback instanceof AnimationCallback) {
            // Replaced only when the view carries a callback. Otherwise a callback stored by an
            // earlier click stays in place until enqueueEntities uses it.
            animCallbackRef = new WeakReference<AnimationCallback>((AnimationCallback) callback);
        }

        if (tag instanceof App) {
            // Tasks are looked up by the App's url. The result is null when no task exists for
            // that url, which sends handleAction down its no-task path.
            final DownloadTask task = downloadManager.getAllTasks().get(((App) tag).url);
            handleAction(task, (App) tag, initialFlag, activity);
        } else if (tag instanceof DownloadTask) {
            final DownloadTask task = (DownloadTask) tag;
            handleAction(task, null, initialFlag, activity);
        }
    }

    /**
     * Without a task, performAction gets a fresh entity built from the App. With a task, its
     * status picks the action: 0, 190, 192 and 197 pause; 193 and 196 resume; 194, 200, 602 and
     * 603 go to performAction. Any other status does nothing.
     */
    private void handleAction(DownloadTask task, App app, int initialFlag,
            Activity activity) {
        if (task == null) {
            // When both the task and the App are null, the entity is null too. startDownload then
            // still runs its network check, but the compatibility and SDK checks return on the
            // null entity, so nothing is queued.
            performAction(null, activity, initialFlag, app == null ? null : app.toEntity());
        } else {
            final int status = task.status;
            final long id = task.id;
            switch (status) {
                case 0:
                case 190:
                case 192:
                case 197:
                    pauseTask(id);

                    // wake up a task that is waiting for wifi
                    if (task.status == 197) {
                        // notifyAll must be called while holding the task's monitor, or Java
                        // throws IllegalMonitorStateException. This wakes any thread waiting on
                        // that task object.
                        synchronized (task) {
                            task.notifyAll();
                        }
                    }
                    break;
                case 193:
                case 196:
                    resumeTask(id);
                    break;
                case 194:
                case 200:
                case 602:
                case 603:
                    performAction(task, activity, initialFlag, app == null ? null : app.toEntity());
                    break;
            }
        }
    }

    /**
     * The flag bits are tested in a fixed order: 4, then 1 or 2, then 8, then 0x10. The first bit
     * that is set wins and returns. For example, flag 6 (4|2) only resumes the task, and flag 9
     * (8|1) starts a download and never reaches the install branch.
     */
    @SuppressLint("NULL_DEREFERENCE")
    private void performAction(DownloadTask task, Activity activity, int initialFlag,
            DownloadInfo fresh) {
        if ((initialFlag & 4) != 0) {
            if (task != null) {
                resumeTask(task.id);
            }
            return;
        }

        if ((initialFlag & 1) != 0 || (initialFlag & 2) != 0) {
            // An existing task with no fresh entity is restarted from scratch. Its row and
            // in-memory task are removed first, then its own entity is queued again with isUpdate
            // false, even when bit 2 is set.
            if (fresh == null && task != null) {
                finishTask(task);
                startDownload(activity, task.getEntity(), false);
            } else {
                // Bit 2 is what marks the fresh entity as an update. For flag 1 alone, isUpdate is
                // false.
                startDownload(activity, fresh, (initialFlag & 2) != 0);
            }
            return;
        }

        if ((initialFlag & 8) != 0) {
            if (task != null) {
                // A signatureError of 2 blocks the install. The dialog text is formatted with
                // task.appName.
                if (task.signatureError == 2) {
                    showSignatureMismatchDialog(activity, task.appName);
                } else if (!TextUtils.isEmpty(task.filePath)) {// 文件安装
                    File file = new File(task.filePath);
                    // The file must exist, be a regular file and be non-empty. Otherwise the user
                    // is offered a fresh download through the file-missing dialog.
                    if (file.exists() && file.isFile() && file.length() > 0) {
                        AppInstaller.startDownloadInstall(context, task.getEntity());
                    } else {
                        showFileMissingDialog(activity, task);
                    }
                }
            }
            return;
        }

        // Launches by package name, using the task's package when there is a task and the fresh
        // entity's package otherwise.
        if ((initialFlag & 0x10) != 0) {
            if (task != null) {
                AppInstaller.launchApp(context, task.packageName);
            } else if (fresh != null) {
                AppInstaller.launchApp(context, fresh.getPackageName());
            }
        }
    }

    /**
     * Re-reads the row by id on the DAO thread, so the pause applies to the stored status rather
     * than the status seen at click time. Rows in any other status, including 0, are left
     * unchanged.
     */
    private void pauseTask(final long taskId) {
        downloadManager.postOnDaoThread(new Runnable() {
            @Override
            public void run() {
                DownloadInfo entity = downloadManager.findById(taskId);
                if (entity == null) {
                    return;
                }

                int status = DownloadManager.intOrZero(entity.getStatus());
                if (status == 190
                        || status == 192
                        || status == 197) {
                    entity.setStatus(193);
                    // appType 2 keeps the app marker that requeueTask and enqueueEntities read back
                    // later.
                    entity.setAppType(2);
                    entity.setSpeed(0);
                    entity.setStatusText(getText(R.string.item_paused));
                    downloadManager.saveDownload(entity);
                }
            }
        });
    }

    /**
     * Does the same pause as pauseTask for every id, in one DAO-thread run. Ids with no stored row
     * are skipped. The list is read later on that thread, so the caller must not change it after
     * passing it in.
     */
    public void pauseTasks(final List<Long> ids) {
        downloadManager.runOnDaoThread(new Runnable() {
            @Override
            public void run() {
                for (long taskId : ids) {
                    DownloadInfo entity = downloadManager.findById(taskId);
                    if (entity != null) {
                        int status = DownloadManager.intOrZero(entity.getStatus());
                        if (status == 190
                                || status == 192
                                || status == 197) {
                            entity.setStatus(193);
                            entity.setAppType(2);
                            entity.setSpeed(0);
                            entity.setStatusText(getText(R.string.item_paused));
                            downloadManager.saveDownload(entity);
                        }
                    }
                }
            }
        });
    }

    /**
     * Retry removes the old task and row through finishTask and then restarts the download from
     * the task's own entity. Close and cancel only dismiss the dialog.
     */
    private void showFileMissingDialog(Activity activity, final DownloadTask task) {
        if (activity == null || task == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogView = LayoutInflater.from(builder.getContext()).inflate(
                R.layout.common_dialog, null);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.title);
        View btnClose = dialogView.findViewById(R.id.close);
        TextView tvContent = (TextView) dialogView.findViewById(R.id.content);
        RoundRectButton positive_btn = (RoundRectButton) dialogView
                .findViewById(R.id.positive_btn);
        final RoundRectButton negative_btn = (RoundRectButton) dialogView
                .findViewById(R.id.negative_btn);
        tv_title.setText(R.string.tips);
        tvContent.setText(R.string.apk_file_not_found);
        positive_btn.setText(R.string.retry_download);
        negative_btn.setText(R.string.cancel);
        // The custom layout is set after show(), so it replaces the default content that
        // AlertDialog installs when it is first shown. The window gets the dimen width and wraps
        // its content height.
        final AlertDialog dialog = builder.create();
        // Tapping outside does not dismiss the dialog. Only the buttons close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(activity.getResources().getDimensionPixelSize(R.dimen.dialog_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setContentView(dialogView);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        positive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // finishTask runs first so the old row deletion and task removal are issued before
                // startDownload queues the same entity again.
                finishTask(task);
                startDownload(activity, task.getEntity(), false);
            }
        });
        negative_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Information-only dialog that ends the install attempt. The negative button is hidden, and
     * the text is built from the string passed in as packageName.
     */
    private void showSignatureMismatchDialog(Activity activity, String packageName) {
        if (activity == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogView = LayoutInflater.from(builder.getContext()).inflate(
                R.layout.common_dialog, null);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.title);
        View btnClose = dialogView.findViewById(R.id.close);
        TextView tvContent = (TextView) dialogView.findViewById(R.id.content);
        RoundRectButton positive_btn = (RoundRectButton) dialogView
                .findViewById(R.id.positive_btn);
        View negative_btn = dialogView
                .findViewById(R.id.negative_btn);
        negative_btn.setVisibility(View.GONE);
        tv_title.setText(R.string.tips);
        tvContent.setText(activity.getString(R.string.check_app_signatures_install,
                packageName));
        positive_btn.setText(R.string.got_it);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(activity.getResources().getDimensionPixelSize(R.dimen.dialog_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setContentView(dialogView);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        positive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shown when the download's minSdkVersion is above the device SDK level. The HTML text is
     * filled with the app name, the entity's note and the device release string. "Still download"
     * continues with checkUpdateVersion, skipping the SDK check, and cancel ends the chain.
     */
    private void showSdkVersionDialog(Activity activity, final DownloadInfo entity) {
        if (activity == null || entity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogView = LayoutInflater.from(builder.getContext()).inflate(
                R.layout.common_dialog, null);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.title);
        View btnClose = dialogView.findViewById(R.id.close);
        TextView tvContent = (TextView) dialogView.findViewById(R.id.content);
        RoundRectButton positive_btn = (RoundRectButton) dialogView
                .findViewById(R.id.positive_btn);
        final RoundRectButton negative_btn = (RoundRectButton) dialogView
                .findViewById(R.id.negative_btn);
        tv_title.setText(R.string.tips);
        tvContent.setText(Html.fromHtml(String.format(activity.getString(R.string.check_sdk_version),
                entity.getAppName(), entity.getNote(), Build.VERSION.RELEASE)));
        positive_btn.setText(R.string.still_download);
        negative_btn.setText(R.string.cancel);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(activity.getResources().getDimensionPixelSize(R.dimen.dialog_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setContentView(dialogView);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        positive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkUpdateVersion(activity, entity);
            }
        });
        negative_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Information-only dialog shown when the download's versionCode is below the installed one. It
     * ends the chain, and nothing is queued.
     */
    private void showHistoryInstallDialog(Activity activity, String appName) {
        if (activity == null || TextUtils.isEmpty(appName)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogView = LayoutInflater.from(builder.getContext()).inflate(
                R.layout.common_dialog, null);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.title);
        View btnClose = dialogView.findViewById(R.id.close);
        TextView tvContent = (TextView) dialogView.findViewById(R.id.content);
        RoundRectButton positive_btn = (RoundRectButton) dialogView
                .findViewById(R.id.positive_btn);
        View negative_btn = dialogView
                .findViewById(R.id.negative_btn);
        negative_btn.setVisibility(View.GONE);
        tv_title.setText(R.string.tips);
        tvContent.setText(Html.fromHtml(String.format(activity.getString(R.string.check_app_history_install),
                appName)));
        positive_btn.setText(R.string.got_it);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(activity.getResources().getDimensionPixelSize(R.dimen.dialog_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setContentView(dialogView);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        positive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shown when the download's certMd5 is not among the installed app's signatures. If the user
     * confirms and checkSdk is true, the entity is marked checked and sent back through
     * checkSdkVersion. Otherwise it is queued directly.
     */
    private void showUpdateDialog(Activity activity, final DownloadInfo entity, final boolean checkSdk) {
        if (activity == null || entity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogView = LayoutInflater.from(builder.getContext()).inflate(
                R.layout.common_dialog, null);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.title);
        View btnClose = dialogView.findViewById(R.id.close);
        TextView tvContent = (TextView) dialogView.findViewById(R.id.content);
        RoundRectButton positive_btn = (RoundRectButton) dialogView
                .findViewById(R.id.positive_btn);
        final RoundRectButton negative_btn = (RoundRectButton) dialogView
                .findViewById(R.id.negative_btn);
        tv_title.setText(R.string.tips);
        tvContent.setText(Html.fromHtml(String.format(activity.getString(R.string.check_app_signatures_update),
                entity.getAppName())));
        positive_btn.setText(R.string.continue_update);
        negative_btn.setText(R.string.cancel);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(activity.getResources().getDimensionPixelSize(R.dimen.dialog_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setContentView(dialogView);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        positive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (checkSdk) {
                    entity.setChecked(true);
                    checkSdkVersion(activity, entity);
                } else {
                    enqueueTask(entity);
                }
            }
        });
        negative_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns silently when activity is null, without even the no-network message. A non-update
     * goes SDK check, version check, signature check, then enqueue. An update goes signature check
     * first and then the same chain.
     */
    public void startDownload(Activity activity, DownloadInfo entity, boolean isUpdate) {
        if (activity == null) {
            return;
        }
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        if (info != null && info.isConnected()) {
            if (isUpdate) {
                // The signature check runs here with checkSdk true. It may run a second time after
                // checkUpdateVersion; the checked flag set by showUpdateDialog keeps that second
                // pass from showing the dialog again.
                startIfCompatible(activity, entity, true);
            } else {
                checkSdkVersion(activity, entity);
            }
        } else {
            downloadManager.sendDaoMessage(R.string.no_network);
        }
    }

    /**
     * Only used when AppManager knows the package. When getApp returns null, nothing happens on
     * this path. checkUpdateVersion queues uninstalled apps itself, without calling this method.
     */
    private void startIfCompatible(Activity activity, DownloadInfo entity, boolean checkSdk) {
        if (entity == null) {
            return;
        }
        TransferState app = AppManager.getInstance(activity).getApp(entity.getPackageName());
        if (app != null) {
            // Three cases skip the dialog: an empty certMd5, a certMd5 already in the app's
            // signatureMd5s, or an entity flagged as an update. showUpdateDialog sets that
            // update flag before calling back into checkSdkVersion, so the dialog is not shown a
            // second time.
            if (TextUtils.isEmpty(entity.getCertMd5()) || app.signatureMd5s.contains(entity
                    .getCertMd5()) || entity.getChecked()) {
                if (checkSdk) {
                    checkSdkVersion(activity, entity);
                } else {
                    enqueueTask(entity);
                }
            } else {
                showUpdateDialog(activity, entity, checkSdk);
            }
        }
    }

    /**
     * Passes the entity on to checkUpdateVersion, unless the device SDK level is too low, in which
     * case the SDK dialog asks the user first.
     */
    private void checkSdkVersion(Activity activity, DownloadInfo entity) {
        if (entity == null) {
            return;
        }
        int minSdkVersion = DownloadManager.intOrZero(entity.getMinSdkVersion());
        // minSdkVersion is compared against the device SDK_INT. A null value reads as 0, so it
        // never triggers the dialog.
        if (minSdkVersion > Build.VERSION.SDK_INT) {
            showSdkVersionDialog(activity, entity);
        } else {
            checkUpdateVersion(activity, entity);
        }
    }

    /**
     * A package AppManager does not know is queued at once, because there is no installed version
     * or signature to compare against.
     */
    private void checkUpdateVersion(Activity activity, DownloadInfo entity) {
        if (entity == null) {
            return;
        }
        TransferState app = AppManager.getInstance(activity).getApp(entity.getPackageName());
        if (app != null) {
            // The install is blocked with a dialog when the download's versionCode is lower than
            // the installed app's. Equal values fall through to startIfCompatible
            // with checkSdk false, which prevents the SDK check from looping back here.
            if (DownloadManager.intOrZero(entity.getVersionCode()) < app.versionCode) {
                showHistoryInstallDialog(activity, entity.getAppName());
            } else {
                startIfCompatible(activity, entity, false);
            }
        } else {
            enqueueTask(entity);
        }
    }

    /**
     * Wraps a single entity for enqueueEntities and fixes its appType and allowedNetworks before
     * it is queued.
     */
    private void enqueueTask(DownloadInfo entity) {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        if (info != null && info.isConnected()) {
            // Entities that reach this point are always queued as app downloads (appType 2) and
            // not for wifi (allowedNetworks 1). Network state is checked again because a dialog may have
            // sat open in between.
            entity.setAppType(2);
            entity.setAllowedNetworks(1);
            enqueueEntities(entity);
        } else {
            downloadManager.sendDaoMessage(R.string.no_network);
        }
    }

    /**
     * Returns the map from the manager's getAllTasks as is, keyed by download url as
     * handleViewClick expects.
     */
    public Map<String, DownloadTask> getTasks() {
        return downloadManager.getAllTasks();
    }

    /**
     * Hands one id to markDownloads on a worker thread. isDelete is passed through unchanged.
     */
    public void removeTask(final boolean isDelete, final long id) {
        ThreadUtils.runOnWorker(new Runnable() {
            @Override
            public void run() {
                downloadManager.markDownloads(isDelete, new long[]{id});
            }
        });
    }

    /**
     * Copies the ids into a primitive array on the worker thread. Unboxing means the list must not
     * contain null, and it must not be changed after the call.
     */
    public void removeTasks(final boolean isDelete, final List<Long> ids) {
        ThreadUtils.runOnWorker(new Runnable() {
            @Override
            public void run() {
                long[] ints = new long[ids.size()];
                for (int i = 0; i < ids.size(); i++) {
                    ints[i] = ids.get(i);
                }
                downloadManager.markDownloads(isDelete, ints);
            }
        });
    }

    /**
     * Removes a task in three steps: async deletion of its stored row, removal of the in-memory
     * task, and message 111 to AppManager's handler. A null task is ignored.
     */
    private void finishTask(DownloadTask task) {
        if (task != null) {
            downloadManager.deleteByIdAsync(task.id);
            downloadManager.removeTask(task);
            AppManager.getInstance(context).getHandler().obtainMessage(
                    111).sendToTarget();
        }
    }

    /**
     * Queues apps as app downloads (appType 2) that are not for wifi (allowedNetworks 1).
     */
    public void downloadApps(App... apps) {
        downloadAppsWith(false, apps);
    }

    /**
     * The boolean named isUpdate reaches enqueueApps as forWifi.
     */
    private void downloadAppsWith(boolean isUpdate, App... apps) {
        enqueueApps(isUpdate, true, apps);
    }

    /**
     * Returns at once for a null or empty array, and skips null elements. For example, forWifi
     * true with isApp false gives an entity with appType 1 and allowedNetworks 2.
     */
    public void enqueueApps(boolean forWifi, boolean isApp, App... apps) {
        if (apps == null || apps.length == 0) {
            return;
        }
        List<DownloadInfo> entities = new ArrayList<DownloadInfo>();
        for (App app : apps) {
            if (app != null) {
                DownloadInfo entity = app.toEntity();
                // Both flags are stored on the entity. enqueueEntities and requeueTask read back
                // appType 2 as app and allowedNetworks 2 as wifi.
                entity.setAppType(isApp ? 2 : 1);
                entity.setAllowedNetworks(forWifi ? 2 : 1);
                entities.add(entity);
            }
        }
        // The array is sized to the list, so skipped null apps leave no gaps.
        enqueueEntities(entities.toArray(new DownloadInfo[entities.size()]));
    }

    /**
     * The whole batch is refused when space is short. Otherwise, on a worker thread, each entity's
     * url is checked against stored rows. With no stored row, the entity is started fresh.
     * Otherwise each earlier row decides: 200 or 603 with a local path may install or restart, 602
     * restarts, and 193, 194 or 196 requeue the earlier row. Any other status does nothing.
     */
    public void enqueueEntities(final DownloadInfo... entities) {
        if (!downloadManager.hasEnoughSpace()) {
            downloadManager.sendDaoMessage(R.string.show_insufficient_space_error);
        } else {
            ThreadUtils.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    for (DownloadInfo entity : entities) {
                        if (entity == null || TextUtils.isEmpty(entity.getUri())) {
                            break;
                        }
                        // The animation callback is cleared at once and fired once, on the main
                        // thread. A later entity in the same batch finds the reference empty and
                        // does not fire it again.
                        if (animCallbackRef != null) {
                            final AnimationCallback callback = animCallbackRef.get();
                            animCallbackRef.clear();
                            if (callback != null) {
                                ThreadUtils.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onDismissed();
                                    }
                                });
                            }
                        }

                        // Every stored row with the same url is returned, and each one is checked
                        // in the loop below.
                        LazyList<DownloadInfo> downloaded = downloadManager.findByKey(
                                entity.getUri());
                        try {
                            if (downloaded != null && downloaded.size() > 0) {
                                for (DownloadInfo previous : downloaded) {
                                    int status = DownloadManager.intOrZero(
                                            previous.getStatus());
                                    if ((status == 200
                                            || status == 603)
                                            && !TextUtils.isEmpty(previous.getLocalPath())) {
                                        // Install is reused only when the earlier file at its
                                        // local path still exists and the versionCodes match
                                        // exactly. A null versionCode on the new entity always
                                        // falls through to a fresh start.
                                        if (new File(previous.getLocalPath()).exists() && entity.getVersionCode() != null && entity.getVersionCode().equals(previous.getVersionCode())) {
                                            // The name initialFlag is reused here for the new
                                            // entity's appType, not for a bit flag.
                                            int initialFlag = DownloadManager.intOrZero(
                                                    entity.getAppType());
                                            // appType 2 is written for apps and 1 otherwise by
                                            // enqueueApps and requeueTask, so only app downloads
                                            // install straight away.
                                            if (initialFlag == 2) {
                                                AppInstaller.startDownloadInstall(context,
                                                        previous);
                                            }
                                        } else {
                                            startEntity(entity);
                                        }
                                    } else if (status == 602) {
                                        startEntity(entity);
                                    } else {
                                        if (status == 193
                                                || status == 194
                                                || status == 196) {
                                            // allowedNetworks and appType carry the forWifi and isApp
                                            // choices made at enqueue time. They are read back
                                            // here so a paused row (193, 194 or 196) is requeued
                                            // in the same mode it was first queued with.
                                            int initialFlag = DownloadManager.intOrZero(
                                                    entity.getAllowedNetworks());
                                            // The local named isUpdate is passed as requeueTask's
                                            // forWifi argument. For example, allowedNetworks 2 and
                                            // appType 1 requeue the earlier row into 196 with
                                            // appType 1.
                                            boolean isUpdate = initialFlag == 2;
                                            initialFlag = DownloadManager.intOrZero(
                                                    entity.getAppType());
                                            boolean isApp = initialFlag == 2;
                                            // The earlier row is requeued by its own id, so no new
                                            // row is created for this url.
                                            requeueTask(isUpdate, isApp,
                                                    previous.get_id());
                                        }
                                    }
                                }
                            } else {
                                // With no stored row for this url, the entity is started as a new
                                // download.
                                startEntity(entity);
                            }
                        } finally {
                            if (downloaded != null) {
                                downloaded.close();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Prepares the row and hands it to the library through DownloadTaskHolder on the DAO thread. A
     * null entity does nothing.
     */
    private void startEntity(DownloadInfo entity) {
        if (entity != null) {
            prepareEntity(entity);
            downloadManager.runOnDaoThread(new DownloadManager.DownloadTaskHolder(entity));
        }
    }

    /**
     * Overwrites any progress carried over on the entity: byte count 0, notification visibility 0,
     * validateFailures 1, a fresh timestamp, status 190 and a fixed platform string. This lets an
     * entity from an earlier row start over.
     */
    private void prepareEntity(DownloadInfo entity) {
        TransferState app = AppManager.getInstance(context).getApp(entity.getPackageName());
        // isUpdate is set to 1 only when an installed app is found and its versionCode is below
        // this entity's. For example, installed 10 with 12 gives 1, and installed 12 with 12 gives
        // 0.
        int flag = (app != null && app.versionCode < DownloadManager.intOrZero(entity
                .getVersionCode())) ? 1 : 0;
        entity.setIsUpdate(flag);
        entity.setCurrentBytes(0L);
        entity.setNotificationVisibility(0);
        entity.setValidateFailures(1);
        entity.setLastModifiedTime(System.currentTimeMillis());
        // deleteFile starts at 1 here, markReadyForInstall sets it to 2, and deleteDownloadedFile
        // removes the file only when it is 2.
        entity.setDeleteFile(1);
        entity.setStatus(190);
        entity.setPlatform("third_channel");
    }

    /**
     * Calls resumeTaskWifi(true, id), which leads to resumeTaskIfPaused(false, true, true, id).
     * The task resumes as an app download, not for wifi, and only from status 193, 194 or 196.
     * This chain does not switch threads itself.
     */
    public void resumeTask(long id) {
        resumeTaskWifi(true, id);
    }

    private void resumeTaskWifi(boolean isApp, long id) {
        resumeTaskById(false, isApp, id);
    }

    public void resumeTaskById(boolean forWifi, boolean isApp, long id) {
        resumeTaskIfPaused(forWifi, isApp, true, id);
    }

    /**
     * With checkStatus true, only rows in 193, 194 or 196 are requeued, and other statuses and
     * missing rows do nothing. The only caller, resumeTaskById, passes true.
     */
    private void resumeTaskIfPaused(boolean forWifi, boolean isApp, boolean checkStatus, long id) {
        if (checkStatus) {
            DownloadInfo entity = downloadManager.findById(id);
            if (entity != null) {
                switch (entity.getStatus()) {
                    case 193:
                    case 194:
                    case 196:
                        requeueTask(forWifi, isApp, id);
                        break;
                }
            }
        } else {
            requeueTask(forWifi, isApp, id);
        }
    }

    /**
     * For example, forWifi false with isApp true saves status 190, the pending text, appType 2,
     * allowedNetworks 1 and speed 0. A missing id does nothing.
     */
    private void requeueTask(boolean forWifi, boolean isApp, long id) {
        DownloadInfo entity = downloadManager.findById(id);
        if (entity != null) {
            final int initialFlag;
            // Wifi requeues go to 196 with allowedNetworks 2; all others go to 190 with 1.
            // These match the values enqueueApps writes.
            if (forWifi) {
                entity.setStatus(196);
                entity.setStatusText(getText(R.string.item_queued_for_wifi));
                initialFlag = 2;
            } else {
                entity.setStatus(190);
                entity.setStatusText(getText(R.string.item_pending));
                initialFlag = 1;
            }
            if (isApp) {
                entity.setAppType(2);
            } else {
                entity.setAppType(1);
            }
            entity.setAllowedNetworks(initialFlag);
            entity.setSpeed(0);
            downloadManager.saveDownload(entity);
        }
    }

    /**
     * Strings come from the application context, so callers on any thread can use this without an
     * activity.
     */
    private String getText(int resId) {
        return context.getString(resId);
    }

    /**
     * Runs once per stored row at startup. Every row except those in status 0 or 490 gets a
     * DownloadTask built and added to the manager before the status rewrite below. Rows in 0 or
     * 490 are deleted along with their file when deleteFile allows it. Statuses not listed in the
     * switch are left as stored.
     */
    private void handleTaskStatus(DownloadInfo entity) {
        if (entity != null) {
            // intOrZero turns a missing status into 0, so rows with no status take the delete
            // branch.
            Integer status = DownloadManager.intOrZero(entity.getStatus());
            if (status != 0 && status != 490) {
                DownloadTask task = new DownloadTask.Builder(entity, downloadManager).build(
                        context, storageChecker, true);
                downloadManager.addTask(task);
            }
            switch (status) {
                case 0:
                case 490:
                    downloadManager.deleteById(entity.get_id());
                    deleteDownloadedFile(entity);
                    break;
                case 190:
                case 192:
                case 197:
                    // 190, 192 and 197 all collapse to 190 with the paused-already text and zero
                    // speed. No row keeps 192 or 197 after a restart.
                    entity.setStatus(190);
                    entity.setSpeed(0);
                    entity.setStatusText(getText(R.string.paused_already));
                    downloadManager.saveDownload(entity);
                    break;
                case 200: {
                    TransferState app = AppManager.getInstance(context).getApp(entity.getPackageName());
                    // A finished row moves to 602 only once an installed app exists whose
                    // versionCode is at least the download's. For example, installed 12 with 12
                    // moves to 602, while installed 11 keeps 200.
                    if (app != null && app.versionCode >= DownloadManager.intOrZero(entity.getVersionCode())) {
                        entity.setStatus(602);
                        downloadManager.saveDownload(entity);
                    }
                    break;
                }
                case 600:
                case 601:
                    // 600 and 601 both go back to 200. The next restart can then move them to 602
                    // through the case below.
                    entity.setStatus(200);
                    downloadManager.saveDownload(entity);
                    break;
                case 602:
                    final String packageName = entity.getPackageName();
                    // A row marked 602 whose package is no longer installed moves to 603, which
                    // enqueueEntities and performAction treat like 200.
                    if (!AppManager.getInstance(context).isInstalled(packageName)) {
                        entity.setStatus(603);
                        downloadManager.saveDownload(entity);
                    }
                    break;
            }
        }
    }

    /**
     * Does nothing when the row has no local path.
     */
    private void deleteDownloadedFile(DownloadInfo entity) {
        if (!TextUtils.isEmpty(entity.getLocalPath())) {
            File file = new File(entity.getLocalPath());
            int flag = DownloadManager.intOrZero(entity.getDeleteFile());
            // Only files whose deleteFile flag is 2, as set by markReadyForInstall, are deleted. A
            // failed delete is ignored.
            if (flag == 2 && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Public entry to the same status-194 reset that the startup pass runs.
     */
    public void resetWaitingTasks() {
        resetWaitingItems();
    }

    /**
     * Wakes the in-memory task for each row in status 197 by notifying on that task object, found
     * by url. Rows with no in-memory task are skipped. Stored statuses are not changed.
     */
    public void resumeWifiTasks() {
        downloadManager.runOnDaoThread(new Runnable() {
            @Override
            public void run() {
                LazyList<DownloadInfo> downloaded = null;
                try {
                    downloaded = downloadManager.queryByStatus(197);
                    if (downloaded != null) {
                        for (DownloadInfo dl : downloaded) {
                            DownloadTask task = downloadManager.getTask(
                                    dl.getUri());
                            if (task != null)
                                synchronized (task) {
                                    task.notifyAll();
                                }
                        }
                    }
                } finally {
                    if (downloaded != null) {
                        downloaded.close();
                    }
                }
            }
        });
    }

    /**
     * hasPendingInstall is checked on the calling thread, and only then is the DAO-thread rewrite
     * of 601 rows queued.
     */
    public void startQueuedTasks() {
        if (hasPendingInstall()) {
            downloadManager.runOnDaoThread(new Runnable() {
                @Override
                public void run() {
                    LazyList<DownloadInfo> downloaded = null;
                    try {
                        // Rows in status 601 go back to 200 with an empty status text. This runs
                        // only when some queued task is still in memory with status 601.
                        downloaded = downloadManager.queryByStatus(601);
                        if (downloaded != null) {
                            for (DownloadInfo dl : downloaded) {
                                dl.setStatus(200);
                                dl.setStatusText("");
                                updateEntity(dl);
                            }
                        }
                    } finally {
                        if (downloaded != null) {
                            downloaded.close();
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs synchronously on the calling thread. A row is marked 602 with deleteFile 2 when the
     * installed versionCode is at least the download's. For example, installed 12 with download 11
     * is marked, while installed 10 with download 11 is left as it is.
     */
    public void markReadyForInstall(List<DownloadInfo> entities) {
        if (entities != null) {
            for (DownloadInfo entity : entities) {
                if (entity != null) {
                    AppManager appManager = AppManager.getInstance(context);
                    TransferState app = appManager.findApp(entity.getPackageName(), true);
                    if (app.versionCode >= DownloadManager.intOrZero(entity.getVersionCode())) {
                        entity.setDeleteFile(2);
                        entity.setStatus(602);
                        downloadManager.saveDownload(entity);
                    }
                }
            }
        }
    }

    /**
     * A 602 row becomes 603 with appType 2 and validateFailures 1. A 200 row is saved only when
     * validateFailures is 2, and it is reset to 1. For example, a 200 row with 3 failures is
     * skipped. Rows in other statuses are untouched.
     */
    public void markRetryTasks(List<DownloadInfo> entities) {
        if (entities != null) {
            for (DownloadInfo entity : entities) {
                if (entity != null) {
                    int status = DownloadManager.intOrZero(entity.getStatus());
                    if (status == 602) {
                        entity.setStatus(603);
                        entity.setAppType(2);
                        entity.setValidateFailures(1);
                        downloadManager.saveDownload(entity);
                    } else if (status == 200) {
                        int retries = DownloadManager.intOrZero(entity.getValidateFailures());
                        if (retries != 2) {
                            continue;
                        }
                        entity.setValidateFailures(1);
                        downloadManager.saveDownload(entity);
                    }
                }
            }
        }
    }

    /**
     * Saves on the calling thread. Callers inside DAO-thread runnables, such as startQueuedTasks,
     * save on that thread.
     */
    public void updateEntity(DownloadInfo entity) {
        downloadManager.saveDownload(entity);
    }

    public DownloadInfo findEntity(Long id) {
        return downloadManager.findById(id);
    }

    /**
     * Returns an open LazyList, so the caller owns it and must close it, as the other queries in
     * this class do.
     */
    public LazyList<DownloadInfo> queryEntities(final String filter) {
        return downloadManager.queryByPath(filter);
    }

    public DownloadTask findTask(final String uri) {
        return downloadManager.getTask(uri);
    }

    public int getActiveCount() {
        return downloadManager.getVersion();
    }

    /**
     * The returned list is a new ArrayList holding queued tasks first and then paused ones.
     * Changing it does not change the manager's maps.
     */
    public List<DownloadTask> getAllTasks() {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        tasks.addAll(downloadManager.getQueuedTasks().values());
        tasks.addAll(downloadManager.getPausedTasks().values());
        return tasks;
    }

    public int countTasks() {
        return downloadManager.getQueuedTasks().size() + downloadManager.getPausedTasks().size();
    }

    /**
     * Also true when AppManager reports at least one installed app, even when no download task
     * exists.
     */
    public boolean hasTasks() {
        return !downloadManager.getQueuedTasks().isEmpty()
                || !downloadManager.getPausedTasks().isEmpty()
                || AppManager.getInstance(context).getInstalledCount() > 0;
    }

    /**
     * Looks only at queued tasks, iterating over a copy of their values, and returns on the first
     * one in status 601.
     */
    public boolean hasPendingInstall() {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>(downloadManager.getQueuedTasks().values());
        for (final DownloadTask task : tasks) {
            if (task.status == 601) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by the download library. A null or empty package name returns null without asking
     * AppManager.
     */
    @Override
    public TransferState resolveApp(final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        return AppManager.getInstance(context).getApp(packageName);
    }

    /**
     * Triggered by message 114 from MessageHandler. On a worker thread it reloads the row, logs
     * the install with the app name when one is set, and starts the install. A missing row does
     * nothing.
     */
    private void installTask(final long id) {
        ThreadUtils.runOnWorker(new Runnable() {
            @Override
            public void run() {
                DownloadInfo entity = downloadManager.findById(id);
                if (entity != null) {
                    if (!TextUtils.isEmpty(entity.getAppName())) {
                        downloadManager.logMessage(
                                context.getString(R.string.install_app, entity.getAppName()));
                    }

                    AppInstaller.startDownloadInstall(context, entity);

                    // When the downloaded package is this app itself, the APK's local path is stored
                    // for the upgrade flow.
                    if (AppInfo.getAppPackage().equals(entity.getPackageName())) {
                        AppPrefs.setUpgradeApkLocation(AppContext.getContext(),
                                entity.getLocalPath());
                    }
                }
            }
        });
    }

    /**
     * The looper recycles an incoming Message after handleMessage returns, so it cannot be sent
     * again. copyFrom copies what, the args, obj and data into a new Message from AppManager's
     * handler.
     */
    private void forwardMessage(Message msg) {
        Message outgoing = AppManager.getInstance(context).getHandler().obtainMessage(msg.what);
        outgoing.copyFrom(msg);
        outgoing.sendToTarget();
    }

    /**
     * Fired on the main thread by enqueueEntities, at most once for each callback stored by
     * handleViewClick.
     */
    public interface AnimationCallback {
        void onDismissed();
    }

    /**
     * Lazy-holder class for the singleton: INSTANCE is built when getInstance first touches this
     * class.
     */
    private static class InstanceHolder {
        private static DownloadController INSTANCE = new DownloadController();
    }

    /**
     * Receives the library's messages on the main looper. Codes 112, 113 and 115 report to
     * DownloadLogReporter with 1, 2 and 4 and the id, and 114 starts an install. Any other code is
     * forwarded to AppManager's handler. For these four codes, a payload that is not a Long is
     * dropped and not forwarded.
     */
    private static class MessageHandler extends Handler {

        /**
         * A weak reference, so the handler does not keep the controller reachable on its own.
         */
        private WeakReference<DownloadController> controllerRef;

        private MessageHandler(DownloadController controller) {
            // Bound to the main looper, so messages are handled on the main thread whatever thread
            // the library posts from.
            super(Looper.getMainLooper());
            controllerRef = new WeakReference<DownloadController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadController controller = controllerRef.get();
            if (controller == null) {
                // With the controller gone, the message gets Handler's default handling, which
                // does nothing.
                super.handleMessage(msg);
            } else {
                if (msg.what == 112) {
                    if (msg.obj instanceof Long) {
                        DownloadLogReporter.report(1,
                                (Long) msg.obj);
                    }
                } else if (msg.what == 113) {
                    if (msg.obj instanceof Long) {
                        DownloadLogReporter.report(2,
                                (Long) msg.obj);
                    }
                } else if (msg.what == 114) {
                    if (msg.obj instanceof Long) {
                        controller.installTask((Long) msg.obj);
                    }
                } else if (msg.what == 115) {
                    if (msg.obj instanceof Long) {
                        DownloadLogReporter.report(4,
                                (Long) msg.obj);
                    }
                } else {
                    controller.forwardMessage(msg);
                }
            }
        }
    }
}
