/*
 * A started service that, on creation, registers runtime receivers for connectivity changes and
 * for package installs and removals, then calls DeviceInfo.loadMacAddress. Each later start that
 * carries the self-upgrade action hands the work to TaskService.checkUpgradeInfo. The static start
 * method builds exactly that intent, so it is the usual entry point.
 */
package com.solravia.app.market.os;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.solravia.app.market.TaskService;
import com.solravia.app.market.os.receiver.PackageChangeReceiver;
import com.solravia.app.market.os.receiver.NetworkChangeReceiver;
import com.solravia.app.market.util.DeviceInfo;

/**
 * AppContext Core Service
 *
 */
public class CoreService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        registerReceivers();
        DeviceInfo.loadMacAddress();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service has to be used through startService, as start
        // does.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A null intent is passed on to the default Service handling, and no action is
            // checked.
            return super.onStartCommand(null, flags, startId);
        }
        String action = intent.getAction();
        if ("com.solravia.app.market.action.check.self.upgrade".equals(action)) {
            TaskService.checkUpgradeInfo(CoreService.this);
        }

        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        return START_NOT_STICKY;
    }

    /**
     * Register Intent Receiver
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        //network category
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
        this.registerReceiver(networkChangeReceiver, filter);
        //package category
        filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry a package: URI as their data, so without this scheme the filter
        // would match none of them.
        filter.addDataScheme("package");
        PackageChangeReceiver packageChangeReceiver = new PackageChangeReceiver();
        this.registerReceiver(packageChangeReceiver, filter);
    }

    public static void start(Context context){
        Intent intent = new Intent(context, CoreService.class);
        intent.setAction("com.solravia.app.market.action.check.self.upgrade");
        context.startService(intent);
    }
}
