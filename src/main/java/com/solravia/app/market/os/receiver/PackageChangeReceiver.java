/*
 * Keeps AppManager and TaskService in step with package install and removal broadcasts, ignoring
 * this app's own package.
 */
package com.solravia.app.market.os.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solravia.app.market.TaskService;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppManager;
import com.solravia.app.market.util.AppInfo;
import com.solravia.library.TransferState;

public class PackageChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        // Stays null when the intent has no data URI; the own-package check then fails, and the
        // action branches run with a null name.
        String packageName = null;
        if (intent.getData() != null)
            packageName = intent.getData().getSchemeSpecificPart();
        if (AppInfo.getAppPackage().equals(packageName))
            return;
        String action = intent.getAction();
        AppManager manager = AppManager.getInstance(context.getApplicationContext());
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            TaskService.installApp(context, packageName);
            boolean replace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            // Passing true forces a fresh lookup, so the getApp call that follows sees the newly
            // installed versionCode.
            manager.updateApp(packageName, true);
            TransferState app = manager.getApp(packageName);
            if (replace) {
                App webApp = manager.getStore().getApp(packageName);
                // The upgrade entry is cleared only when the installed versionCode has
                // reached or passed the store's versionCode, e.g. installed 12 against store 12.
                if (app != null && webApp != null && app.versionCode >= webApp.versionCode) {
                    manager.clearUpgrade(packageName);
                }
            }
            Context appContext = AppContext.getContext();
            TaskService.fetchUpgradeApp(appContext, packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            boolean replace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            // For a replace, Android sends REMOVED with EXTRA_REPLACING before ADDED, so the
            // entries are kept here and the ADDED branch updates them.
            if (!replace) {
                manager.clearUpgrade(packageName);
                manager.removeApp(packageName);
                TaskService.uninstallApp(context, packageName);
            }
        }
    }
}
