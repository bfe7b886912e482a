package com.solravia.app.market.upgrade;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.http.Call;
import com.solravia.app.market.http.Callback;
import com.solravia.app.market.http.HttpProxyFactory;
import com.solravia.app.market.http.bean.Response;
import com.solravia.app.market.http.request.AppApiFactory;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppManager;
import com.solravia.app.market.util.AppInfo;
import com.solravia.library.TransferState;

import java.util.List;

/**
 * Asks the market server which installed apps, and which version of the market itself, have
 * upgrades. The requests run in the background.
 */
public class AppUpgradeHelper {
    private static final int STATUS_CHECKING = 0;
    private static final int STATUS_FAILED = -1;

    /**
     * Sends every installed package and version; the apps the server answers become the upgrade
     * list, which fires pref.upgrade.num. A failed check leaves the status -1, so the upgrade page
     * asks again.
     */
    public static void checkUpgrade() {
        final AppManager manager = AppManager.getInstance(AppContext.getContext());
        // Status 0 marks a check in progress; it becomes -1 when the request fails or brings no
        // data.
        manager.setStatus(STATUS_CHECKING);
        AppApiFactory.getInstance().getApi().checkUpgrade(manager.toJson()).enqueue(new Callback<Response<List<App>>>() {
            @Override
            public void onSuccess(Call<Response<List<App>>> call, Response<List<App>> response) {
                // A successful response with null data still counts as a failed check.
                if (HttpProxyFactory.isSuccess(response) && response.getData() != null) {
                    manager.addApps(response.getData());
                } else {
                    manager.setStatus(STATUS_FAILED);
                }
            }

            @Override
            public void onFailure(Call<Response<List<App>>> call, Throwable t) {
                manager.setStatus(STATUS_FAILED);
            }
        });
    }

    /**
     * The same check for one installed package; an upgrade found joins the upgrade list.
     */
    public static void fetchUpgradeFor(TransferState installed) {
        // Nothing is sent for a missing package name.
        if (installed == null || TextUtils.isEmpty(installed.packageName)) {
            return;
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("pn", installed.packageName);
        entry.addProperty("vc", installed.versionCode);
        JsonArray apps = new JsonArray();
        apps.add(entry);
        JsonObject posted = new JsonObject();
        // The body holds one entry under "user" or "sys", chosen by userApp == 1. For example,
        // package a.b at version 5 as a user app is sent as {"user":[{"pn":"a.b","vc":5}]}.
        posted.add(installed.userApp == 1 ? "user" : "sys", apps);
        final AppManager manager = AppManager.getInstance(AppContext.getContext());
        AppApiFactory.getInstance().getApi().checkUpgrade(posted.toString()).enqueue(new Callback<Response<List<App>>>() {
            @Override
            public void onSuccess(Call<Response<List<App>>> call, Response<List<App>> response) {
                // Unlike checkUpgrade, this leaves the status alone, and a failure is ignored.
                if (HttpProxyFactory.isSuccess(response) && response.getData() != null) {
                    for (App app : response.getData()) {
                        // Each app is put in the store on its own; addApps is not called.
                        manager.getStore().putApp(app);
                    }
                }
            }

            @Override
            public void onFailure(Call<Response<List<App>>> call, Throwable t) {
            }
        });
    }

    /**
     * Asks for a newer version of the market and downloads it; once downloaded, its APK's location
     * is kept in AppPrefs for the upgrade.
     */
    public static void checkSelfUpgrade() {
        // The installed version is sent, and the server decides whether a newer one exists.
        int versionCode = AppInfo.getVersionCode(AppContext.getContext());
        AppApiFactory.getInstance().getApi().checkSelfUpgrade(versionCode).enqueue(new Callback<Response<App>>() {
            @Override
            public void onSuccess(Call<Response<App>> call, Response<App> response) {
                App app = HttpProxyFactory.isSuccess(response) ? response.getData() : null;
                // A download starts only with a URL and only when the answer names this market's
                // own package.
                if (app != null && !TextUtils.isEmpty(app.url) && AppInfo.getAppPackage().equals(app.packageName)) {
                    DownloadController.getInstance().downloadApps(app);
                }
            }

            @Override
            public void onFailure(Call<Response<App>> call, Throwable t) {
            }
        });
    }
}
