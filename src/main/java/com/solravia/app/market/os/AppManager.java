/*
 * Singleton hub that turns app and download events into listener notifications on the main thread.
 * Other code, including the InstalledAppManager built here with the same handler, posts Message
 * codes to the handler. Its switch maps each code to a string key and passes either the key alone
 * or a Pair of key and payload (msg.obj, msg.arg1 or the Message itself) to the inherited
 * notifyListeners. The remaining methods hand installed-app queries and updates to that store, and
 * toJson serialises its system and user maps.
 */
package com.solravia.app.market.os;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.widget.Toast;

import com.solravia.app.market.http.request.model.App;
import com.solravia.library.TransferState;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AppManager extends AppEvent {
    private static final String TAG = AppManager.class.getSimpleName();

    public static final int STATUS_LOADED = 2;

    /**
     * Starts at STATUS_LOADED (2) until setStatus changes it.
     */
    private int status = STATUS_LOADED;
    public int getStatus() {
        return status;
    }
    /**
     * Posts a message instead of notifying directly, so listeners run on the main thread even when
     * this is called from a worker. The event carries no value, so listeners read getStatus when
     * it is handled; two quick calls can both report the later value.
     */
    public void setStatus(int status) {
        this.status = status;
        handler.sendEmptyMessage(EVENT_UPDATE_STATUS_CHANGE);
    }

    /**
     * The handler switches on these codes, so each must be distinct and must not collide with the
     * literal 14 handled below.
     */
    public static final int EVENT_UPGRADE_NUM_CHANGE = 4;
    public static final int EVENT_IGNORE_NUM_CHANGE = 5;
    public static final int EVENT_DELETE_CONFIRM = 20;

    public static final int EVENT_ADD_NEW_DOWNLOAD = 111;
    public static final int EVENT_DOWNLOAD_STATUS_CHANGE = 110;
    public static final int EVENT_DOWNLOADING_COUNT_CHANGED = 8;
    public static final int EVENT_DOWNLOAD_FILE_STATUS_CHANGE = 23;
    public static final int EVENT_DOWNLOAD_LOAD_COMPLETED = 17;
    public static final int EVENT_APP_INSTALL = 9;
    public static final int EVENT_APP_REMOVE = 10;
    public static final int EVENT_INSTALLED_REMOVE_FILE = 18;
    public static final int EVENT_DOWNLOAD_NOTIFY_URI_CHANGED = 19;

    public static final int EVENT_UPDATE_STATUS_CHANGE = 22;
    public static final int EVENT_MD5_VERIFY_END = 21;

    private InstalledAppManager store;
    private Context context;

    private static volatile AppManager instance;

    /**
     * Bound to the main looper, so every branch and every listener call runs on the UI thread,
     * whatever thread sent the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Pair<String, ?> o;
            switch (msg.what) {
                case EVENT_DOWNLOAD_LOAD_COMPLETED:
                    notifyListeners("pref.download.load.completed");
                    break;
                case EVENT_ADD_NEW_DOWNLOAD:
                    notifyListeners("pref.add.new.download");
                    break;
                case EVENT_DOWNLOAD_NOTIFY_URI_CHANGED:
                    o = new Pair<>("pref.download.notify.uri", msg.obj);
                    notifyListeners(o);
                    break;
                case EVENT_DOWNLOADING_COUNT_CHANGED:
                    o = new Pair<>("pref.downloading.count", msg.arg1);
                    notifyListeners(o);
                    break;
                case EVENT_APP_INSTALL:
                    o = new Pair<>("pref.app.install", msg.obj);
                    notifyListeners(o);
                    break;
                case EVENT_APP_REMOVE:
                    o = new Pair<>("pref.app.remove", msg.obj);
                    notifyListeners(o);
                    break;
                case EVENT_DOWNLOAD_FILE_STATUS_CHANGE:
                    o = new Pair<>("pref.download.file.status.change", msg.obj);
                    notifyListeners(o);
                    break;
                case EVENT_DELETE_CONFIRM:
                    o = new Pair<>("pref.show.del.dialog", msg.obj);
                    notifyListeners(o);
                    break;
                case EVENT_MD5_VERIFY_END:
                    notifyListeners("pref.varify.md5.end");
                    break;
                case EVENT_UPDATE_STATUS_CHANGE:
                    notifyListeners("update_status_change");
                    break;
                case EVENT_UPGRADE_NUM_CHANGE:
                    o = new Pair<>("pref.upgrade.num", msg.arg1);
                    notifyListeners(o);
                    break;
                case EVENT_IGNORE_NUM_CHANGE:
                    o = new Pair<>("pref.ignore.num", msg.arg1);
                    notifyListeners(o);
                    break;
                // The whole Message is passed, not msg.obj. Android recycles a Message once
                // handleMessage returns, so listeners must read what, arg1 and obj before
                // returning and must not keep it.
                case EVENT_DOWNLOAD_STATUS_CHANGE:
                    o = new Pair<>("pref.download.status.change", msg);
                    notifyListeners(o);
                    break;
                case EVENT_INSTALLED_REMOVE_FILE:
                    notifyListeners("pref.installed.remove.file");
                    break;
                // Code 14 has no named constant; it shows a short toast with a fixed message,
                // using the stored application context.
                case 14:
                    Toast.makeText(context,
                            "\u5b89\u88c5\u5305\u4e0b\u8f7d\u5730\u5740\u6709\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5",
                            Toast.LENGTH_SHORT).show();
                    break;
                // Codes not listed here are dropped silently.
                default:
                    break;
            }
        }
    };

    private int pendingCount = 0;
    private boolean updating = false;
    private boolean loaded = false;

    /**
     * Only the application context is kept, so the singleton never holds an Activity. The store
     * gets this handler, so its events pass through the switch above.
     */
    private AppManager(Context context) {
        this.context = context.getApplicationContext();
        store = new InstalledAppManager(this.context, handler);
    }

    /**
     * Double-checked locking on the volatile instance. The context is used only by the first call
     * that creates the instance; later calls ignore their argument.
     */
    public static AppManager getInstance(Context context) {
        if(instance == null) {
            synchronized (AppManager.class) {
                if(instance == null) instance = new AppManager(context);
            }
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    public InstalledAppManager getStore() {
        return store;
    }

    public int getInstalledCount() {
        return store.getCount();
    }

    @SuppressLint("NULL_DEREFERENCE")
    public ConcurrentHashMap<String, TransferState> getPreinstalledApps() {
        return store.getAllApps();
    }

    @SuppressLint("NULL_DEREFERENCE")
    public ConcurrentHashMap<String, TransferState> getSystemApps() {
        return store.getSystemApps();
    }

    @SuppressLint("NULL_DEREFERENCE")
    public ConcurrentHashMap<String, TransferState> getUserApps() {
        return store.getUserApps();
    }

    /**
     * Serialises system and user apps as {"sys":[...],"user":[...]}, with each entry written as pn
     * = packageName and vc = versionCode. Iterating the concurrent maps tolerates changes made while
     * serialising.
     */
    public String toJson() {
        ConcurrentHashMap<String, TransferState> sysMap = getSystemApps();
        JsonArray sysArr = new JsonArray();
        for (TransferState v : sysMap.values()) {
            JsonObject data = new JsonObject();
            data.addProperty("pn", v.packageName);
            data.addProperty("vc", v.versionCode);
            sysArr.add(data);
        }

        ConcurrentHashMap<String, TransferState> map = getUserApps();
        JsonArray array = new JsonArray();
        for (TransferState v : map.values()) {
            JsonObject data = new JsonObject();
            data.addProperty("pn", v.packageName);
            data.addProperty("vc", v.versionCode);
            array.add(data);
        }
        // Both keys are always present, even when a map is empty; for example, no user apps gives
        // "user":[].
        JsonObject result = new JsonObject();
        result.add("sys", sysArr);
        result.add("user", array);
        return result.toString();
    }

    /**
     * True exactly when the one-argument store lookup returns a non-null entry.
     */
    public boolean isInstalled(String packageName) {
        return getApp(packageName) != null;
    }

    public TransferState getApp(String packageName) {
        return store.getAppInfo(packageName);
    }

    public TransferState findApp(String packageName, boolean forceLoad) {
        return store.getAppInfo(packageName, forceLoad);
    }

    /**
     * Looks the app up, from the package manager when needAdd is set, then stores the result under
     * the package name.
     */
    public void updateApp(String packageName, boolean needAdd) {
        // The lookup result is passed to addPackage as is, whether or not it is null.
        TransferState app = store.getAppInfo(packageName, needAdd);
        store.addPackage(packageName, app);
    }

    public void removeApp(String packageName) {
        store.removePackage(packageName);
    }

    public HashMap<String, App> getAllApps() {
        return store.copyApps();
    }

    public void addApps(List<App> apps) {
        store.setApps(apps);
    }

    /**
     * Uses store.removeApp, a different store method from the removePackage used by removeApp.
     * PackageChangeReceiver calls both on a full uninstall.
     */
    public void clearUpgrade(String packageName) {
        store.removeApp(packageName);
    }
}
