/*
 * Checks that a download started with too little free storage stops at status 194 and shows the
 * space-error text. After the stats for / report ample space, a click with argument 4 brings the
 * download to 601.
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

import org.robolectric.shadows.ShadowStatFs;

@RunWith(DeviceRunner.class)
@Config(application = Application.class)
public class OutOfSpaceRetryTest extends DownloadJob {

    @Test
    public void aDownloadOutOfSpaceFailsAndIsRetried() throws Exception {
        App app = app(103);
        // Just over the 10 MiB the downloads keep free: enough to start, not for the file.
        ShadowStatFs.registerStats("/", 5000, 2561, 2561);
        click(app, 1);
        Device.runUntil(() -> status(app) == 194);
        assertEquals(activity.getString(R.string.item_space_error), row(app).getStatusText());

        // At the same block size, 2,000,000 available blocks are about 7.6 GiB, so the retry does
        // not run short of space.
        ShadowStatFs.registerStats("/", 4000000, 2000000, 2000000);
        click(app, 4);
        Device.runUntil(() -> status(app) == 601);
    }
}
