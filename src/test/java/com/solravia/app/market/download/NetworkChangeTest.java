/*
 * Checks that a download enqueued with no network stops at status 194 and shows the net-error
 * text. It then checks that switching to Wi-Fi and delivering a connectivity broadcast to
 * NetworkChangeReceiver makes the download run on to 601.
 */
package com.solravia.app.market.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solravia.app.market.R;
import com.solravia.app.market.http.request.model.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;

import stubs.device.Device;
import stubs.device.DeviceRunner;
import stubs.market.MarketServer;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.solravia.app.market.os.receiver.NetworkChangeReceiver;

@RunWith(DeviceRunner.class)
@Config(application = Application.class)
public class NetworkChangeTest extends DownloadJob {

    @Test
    public void aDownloadWithoutNetworkWaitsAndWifiRestartsIt() throws Exception {
        App app = app(106);
        // The network is set with -1 before the app is enqueued, and the test then expects the
        // download to stop on the net-error status.
        network(-1);
        controller.enqueueApps(false, true, app);
        Device.runUntil(() -> status(app) == 194);
        assertEquals(activity.getString(R.string.item_net_error), row(app).getStatusText());

        network(ConnectivityManager.TYPE_WIFI);
        // Delivers the connectivity broadcast by hand, calling onReceive on a new receiver with
        // the activity as context, only after the network has been switched.
        new NetworkChangeReceiver().onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.runUntil(() -> status(app) == 601);
    }
}
