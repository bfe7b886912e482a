/*
 * Keeps an in-memory catalogue of installed packages in user, system and combined maps keyed by
 * package name, plus a separate lock-guarded map of cloud App records. The three installed maps
 * are filled lazily: a getter that finds its map empty calls the synchronized loadPackages. That
 * method builds fresh maps and swaps them in, and it falls back to a pm list packages shell
 * listing when the package manager returns few results or dies. addPackage and removePackage
 * update the maps one entry at a time and post messages 9 and 10 to the handler. Cloud-app changes
 * post message 4 with the new count.
 */
package com.solravia.app.market.os;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.TransactionTooLargeException;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.util.AppInfo;
import com.solravia.library.TransferState;
import com.solravia.library.b.SignatureUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * AppContext Check User Apps Manage
 *
 */
public class InstalledAppManager {

    private static final String TAG = InstalledAppManager.class.getSimpleName();

    /**
     * Package names that the bulk load leaves out; it is filled once with this app's own package.
     */
    private final static HashSet<String> excludedPackages = new HashSet<String>();


    //exclude apppackage
    static {
        excludedPackages.add(AppInfo.getAppPackage());
    }

    /**
     * Matches the runtime error thrown when a package-list reply is too big for a binder
     * transaction. The message must match exactly and the cause must be a
     * TransactionTooLargeException.
     */
    private static boolean isPackageManagerDied(Throwable cause) {
        return cause instanceof RuntimeException
                && ("Package manager has died".equals(cause.getMessage()))
                && cause.getCause() != null
                && cause.getCause() instanceof TransactionTooLargeException;
    }

    // vars
    private Context context;
    private Handler handler;

    /**
     * These three maps are replaced wholesale by loadPackages through the setters, so a caller
     * holding an older map reference keeps the previous snapshot.
     */
    private ConcurrentHashMap<String, TransferState> allApps = new ConcurrentHashMap<String, TransferState>();

    private ConcurrentHashMap<String, TransferState> systemApps = new ConcurrentHashMap<String, TransferState>();

    private ConcurrentHashMap<String, TransferState> userApps = new ConcurrentHashMap<String, TransferState>();

    /**
     * A LinkedHashMap keeps cloud apps in insertion order, and every access to this map is made
     * inside synchronized(lock).
     */
    private HashMap<String, App> cloudApps = new LinkedHashMap<String, App>();

    /**
     * Cloud App Count
     */
    private int count = 0;

    /**
     * Cloud Apps Lock Object
     */
    private final Object lock = new Object();

    //constructor
    InstalledAppManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public ConcurrentHashMap<String, TransferState> getAllApps() {
        // An empty map triggers the load, and loadPackages returns at once when all three maps
        // already hold entries.
        if (this.allApps.isEmpty()) {
            loadPackages();
        }
        return this.allApps;
    }

    public ConcurrentHashMap<String, TransferState> getSystemApps() {
        if (this.systemApps.isEmpty()) {
            loadPackages();
        }
        return this.systemApps;
    }

    public ConcurrentHashMap<String, TransferState> getUserApps() {
        if (this.userApps.isEmpty()) {
            loadPackages();
        }
        return this.userApps;
    }

    /**
     * This is true only when all three maps hold entries. On a device with no user-installed apps
     * it stays false, so each getUserApps call rebuilds all three maps.
     */
    private boolean isLoaded() {
        return (!this.allApps.isEmpty() && !this.userApps.isEmpty() && !this.systemApps.isEmpty());
    }

    private void setAllApps(ConcurrentHashMap<String, TransferState> allApps) {
        this.allApps = allApps;
    }

    private void setSystemApps(ConcurrentHashMap<String, TransferState> systemApps) {
        this.systemApps = systemApps;
    }

    private void setUserApps(ConcurrentHashMap<String, TransferState> userApps) {
        this.userApps = userApps;
    }

    @SuppressLint("NewApi")
    private synchronized void loadPackages() {
        // The check is repeated under the method's monitor so that a thread which waited for the
        // lock sees the finished load and skips a second one.
        if (isLoaded()) {
            return;
        }

        ConcurrentHashMap<String, TransferState> allAppsTmp = new ConcurrentHashMap<String, TransferState>();
        ConcurrentHashMap<String, TransferState> systemAppsTmp = new ConcurrentHashMap<String, TransferState>();
        ConcurrentHashMap<String, TransferState> userAppsTmp = new ConcurrentHashMap<String, TransferState>();
        // Uses the application context from AppContext rather than the context field; a null
        // manager leaves the current maps untouched.
        PackageManager manager = AppContext.getContext().getPackageManager();
        if (null == manager) {
            return;
        }
        List<PackageInfo> packageInfoList = new ArrayList<PackageInfo>();
        try {
            // GET_SIGNATURES is requested so the certificate MD5s can be computed below.
            packageInfoList = manager.getInstalledPackages(PackageManager.GET_SIGNATURES);
            final int currentSize = packageInfoList.size();
            // few packages returned: try the shell listing and keep the larger result
            if (currentSize <= 10) {
                List<PackageInfo> packageInfoList2 = listPackagesViaShell(manager);
                // For example, if the manager returns 8 packages and the shell returns 120, the
                // 120 are kept; if the shell returns 8 or fewer, the manager's list stays.
                if (packageInfoList2.size() > currentSize) {
                    packageInfoList = packageInfoList2;
                }
            }
        } catch (Throwable t) {
            // On any other failure packageInfoList stays the empty list created above, so the load
            // then installs empty maps.
            t.printStackTrace();
            if (isPackageManagerDied(t)) {
                packageInfoList = listPackagesViaShell(manager);
            }
        }

        for (PackageInfo pack : packageInfoList) {
            // Null entries, entries without applicationInfo and excluded packages are skipped.
            if (null != pack && null != pack.applicationInfo
                    && isNotExcluded(pack.applicationInfo.packageName)) {
                TransferState appInfo = new TransferState();
                appInfo.uid = pack.applicationInfo.uid;
                appInfo.label = pack.applicationInfo.loadLabel(manager).toString();
                appInfo.versionName = (pack.versionName == null ? "" : pack.versionName);
                appInfo.versionCode = pack.versionCode;
                appInfo.packageName = pack.packageName;
                appInfo.flags = pack.applicationInfo.flags;
                appInfo.lastUpdateTime = pack.lastUpdateTime;//update timestamp
                appInfo.signatureMd5s = new HashSet<String>();
                if (pack.signatures != null) {
                    String md5;
                    for (int i = 0; i < pack.signatures.length; i++) {
                        md5 = SignatureUtil.certificateMd5(pack.signatures[i].toByteArray());
                        appInfo.signatureMd5s.add(md5);
                    }
                }
                String path = pack.applicationInfo.sourceDir;
                if (path != null) {
                    File f = new File(path);
                    // size and sizeText are left unset when the APK file is not found.
                    if (f.exists()) {
                        appInfo.size = f.length();
                        appInfo.sizeText = Formatter.formatFileSize(AppContext.getContext(), appInfo.size);
                    }
                    appInfo.sourceDir = path;
                    // A path containing /system/app or /data/app is marked 0. Any other path is
                    // marked 1; for example, /mnt/asec/x/pkg.apk gives 1.
                    appInfo.externalLocation = (path.contains("/system/app")
                            || path.contains("/data/app")) ? 0 : 1;
                }
                // Apps without FLAG_SYSTEM go into the user map with userApp 1, others into
                // the system map with 0.
                if ((pack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    appInfo.userApp = 1;
                    userAppsTmp.put(appInfo.packageName, appInfo);
                } else {
                    appInfo.userApp = 0;
                    systemAppsTmp.put(appInfo.packageName, appInfo);
                }

                // Every kept package also goes into the combined map, so allAppsTmp ends up as the
                // union of the other two.
                allAppsTmp.put(appInfo.packageName, appInfo);

            } // if
        } // for
        // The new maps are swapped in only after the loop, so the fields never point at a
        // half-filled map.
        setSystemApps(systemAppsTmp);
        setUserApps(userAppsTmp);
        setAllApps(allAppsTmp);
    }

    /**
     * Runs pm list packages, whose lines look like package:com.example.app. It keeps the text
     * after the first colon and looks each name up with signatures. The result may be partial or
     * empty on failure.
     */
    private List<PackageInfo> listPackagesViaShell(PackageManager manager) {
        Process process = null;
        BufferedReader reader = null;
        List<PackageInfo> result = new ArrayList<PackageInfo>();
        try {
            process = Runtime.getRuntime().exec("pm list packages");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            String packageName;
            while ((line = reader.readLine()) != null) {
                packageName = line.substring(line.indexOf(':') + 1);
                // A package that cannot be looked up is skipped and the reading goes on.
                try {
                    result.add(manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Waits for pm to exit only after its output has been fully read.
            process.waitFor();
        } catch (Throwable tt) {
            tt.printStackTrace();
        } finally {
            // The reader and the process are released even when exec or reading throws.
            try {
                if (null != reader) {
                    reader.close();
                    reader = null;
                }
            } catch (IOException ie) {
                ie.printStackTrace();
            }
            if (null != process) {
                process.destroy();
            }
        }
        return result;
    }

    private boolean isNotExcluded(String pkgName) {
        return !excludedPackages.contains(pkgName);
    }

    @SuppressLint("NewApi")
    TransferState getAppInfo(String packageName) {
        return getAppInfo(packageName, false);
    }

    @SuppressLint("NewApi")
    TransferState getAppInfo(String packageName, boolean forceLoad) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        // forceLoad skips the cached entry and always queries the package manager. The result is
        // returned but is not stored in any map.
        if (!forceLoad) {
            TransferState old = getAllApps().get(packageName);
            if (old != null) {
                return old;
            }
        }
        try {
            PackageManager pm = AppContext.getContext().getPackageManager();
            PackageInfo pack = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (null != pack && null != pack.applicationInfo) {
                TransferState appInfo = new TransferState();
                appInfo.uid = pack.applicationInfo.uid;
                appInfo.label = pack.applicationInfo.loadLabel(pm).toString();
                appInfo.versionName = (pack.versionName == null ? "" : pack.versionName);
                appInfo.versionCode = pack.versionCode;
                appInfo.packageName = pack.packageName;
                appInfo.flags = pack.applicationInfo.flags;
                appInfo.signatureMd5s = new HashSet<String>();
                if (pack.signatures != null) {
                    String md5;
                    for (int i = 0; i < pack.signatures.length; i++) {
                        md5 = SignatureUtil.certificateMd5(pack.signatures[i].toByteArray());
                        appInfo.signatureMd5s.add(md5);
                    }
                }
                int installLocation = 0;
                try {
                    // installLocation is read through reflection and stays 0 if that fails.
                    Field field = pack.getClass().getField("installLocation");
                    field.setAccessible(true);
                    installLocation = field.getInt(pack);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                appInfo.installLocation = installLocation; // installation location
                // loadedSingly is set only on entries built here, never by the bulk load.
                appInfo.loadedSingly = true;
                appInfo.lastUpdateTime = pack.lastUpdateTime;
                String path = pack.applicationInfo.sourceDir;
                if (path != null) {
                    File f = new File(path);
                    if (f.exists()) {
                        appInfo.size = f.length();
                        appInfo.sizeText = Formatter.formatFileSize(AppContext.getContext(), appInfo.size);
                    }
                    appInfo.sourceDir = path;
                    appInfo.externalLocation = (path.contains("/system/app") || path.contains("/data/app")) ? 0
                            : 1;
                }
                return appInfo;
            } // if
        } catch (PackageManager.NameNotFoundException nnfe) {
        }
        // An unknown package, or one without applicationInfo, yields null.
        return null;
    }

    /**
     * Classifies by FLAG_SYSTEM in flags as loadPackages does, then posts message 9 with the
     * package name.
     */
    void addPackage(String packageName, TransferState appInfo) {
        // A null appInfo is ignored and no message is sent. The getters may run a full load first,
        // and this entry is then put on top of it.
        if (null != appInfo) {
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                appInfo.userApp = 1;
                getUserApps().put(packageName, appInfo);
            } else {
                appInfo.userApp = 0;
                getSystemApps().put(packageName, appInfo);
            }
            getAllApps().put(packageName, appInfo);
            Message message = handler.obtainMessage(9);
            message.obj = packageName;
            message.sendToTarget();
        }
    }

    void removePackage(String packageName) {
        // Each removal works whether or not the name is present, so message 10 is posted even for
        // unknown names.
        getAllApps().remove(packageName);
        getSystemApps().remove(packageName);
        getUserApps().remove(packageName);
        Message message = handler.obtainMessage(10);
        message.obj = packageName;
        message.sendToTarget();
    }


    /**
     * Check User Package
     *
     * @param packageName packageName
     */
    public boolean containsPackage(String packageName) {
        // Null or empty names return false without triggering a load.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        } else {
            return getAllApps().containsKey(packageName);
        }
    }


    // Cloud Apps Managements
    int getCount() {
        // count mirrors cloudApps.size() after each change made under lock.
        return count;
    }

    /**
     * Remove Cloud APP
     */
    void removeApp(String packageName) {
        synchronized (lock) {
            cloudApps.remove(packageName);
            count = cloudApps.size();
            this.notifyCount(count);
        }
    }

    HashMap<String, App> copyApps() {
        synchronized (lock) {
            // A shallow clone: the map is new but the App objects are shared, which lets callers
            // iterate without holding lock.
            return (HashMap<String, App>) cloudApps.clone();
        }
    }

    void setApps(List<App> list) {
        synchronized (lock) {
            // Replaces the whole set. If list holds two Apps with the same packageName, the later
            // one wins.
            cloudApps.clear();
            for (App app : list) {
                cloudApps.put(app.packageName, app);
            }
            count = cloudApps.size();
            // AppManager status is set to 1 before the new count is announced.
            AppManager.getInstance(AppContext.getContext()).setStatus(1);
            this.notifyCount(count);
        }

    }

    private void notifyCount(int count) {
        // Message 4 carries the current count in arg1.
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = count;
        handler.sendMessage(msg);
    }

    public App getApp(String pkgName) {
        synchronized (lock) {
            return cloudApps != null ? cloudApps.get(pkgName) : null;
        }
    }

    public void putApp(App value) {
        synchronized (lock) {
            // A null value is ignored. An existing package name is overwritten, which leaves count
            // unchanged.
            if (cloudApps != null && value != null) {
                cloudApps.put(value.packageName, value);
                count = cloudApps.size();
                this.notifyCount(count);
            }
        }
    }

    public boolean containsApp(String pkgName) {
        synchronized (lock) {
            return cloudApps != null && cloudApps.containsKey(pkgName);
        }
    }
}
