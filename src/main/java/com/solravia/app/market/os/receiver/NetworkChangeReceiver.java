/*
 * Reacts to connectivity broadcasts. A connected Wi-Fi network leads to resetWaitingTasks, and no
 * active or connected network leads to resumeWifiTasks. A connected network of any other type
 * triggers nothing, and other actions are ignored.
 */
package com.solravia.app.market.os.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.util.NetworkUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo activeNetworkInfo = NetworkUtils.getActiveNetworkInfo(context);
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                if (ConnectivityManager.TYPE_WIFI == activeNetworkInfo.getType()) {
                    DownloadController.getInstance().resetWaitingTasks();
                }
            } else {
                DownloadController.getInstance().resumeWifiTasks();
            }
        }
    }
}
