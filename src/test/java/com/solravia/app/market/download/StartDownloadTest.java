/*
 * Follows one download from the click to the installer. The throttle keeps the transfer slow, so
 * status 192 and the pref.add.new.download event can both be seen, and lifting it lets the
 * download finish at 601. The test then checks that the file is named packageName_version.apk,
 * that its length matches totalBytes, that an installer intent exists for its path, and that a
 * status-change event arrived as a Pair.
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

import android.util.Pair;


@RunWith(DeviceRunner.class)
@Config(application = Application.class)
public class StartDownloadTest extends DownloadJob {

    @Test
    public void aDownloadRunsToTheEndAndIsHandedToTheInstaller() throws Exception {
        App app = app(101);
        // The 200 KiB throttle keeps the transfer running long enough for 192 and the add event to
        // be observed before it ends.
        MarketServer.shared().setThrottle(200 * 1024);
        click(app, 1);
        Device.runUntil(() -> status(app) == 192);
        Device.runUntil(() -> events.contains("pref.add.new.download"));
        MarketServer.shared().setThrottle(0);
        Device.runUntil(() -> status(app) == 601);

        File file = new File(task(app).filePath);
        // For example, packageName a.b at version 2.1 gives the name a.b_2.1.apk.
        assertEquals(app.packageName + "_" + app.version + ".apk", file.getName());
        assertEquals(task(app).totalBytes, file.length());
        // The installer is started for the file just after the row says so.
        Device.runUntil(() -> installerIntent(file.getPath()) != null);
        // The instanceof check skips events of other kinds before the cast reads the Pair's first
        // value.
        assertTrue(events.stream().anyMatch(e -> e instanceof Pair
                && "pref.download.status.change".equals(((Pair<?, ?>) e).first)));
    }
}
