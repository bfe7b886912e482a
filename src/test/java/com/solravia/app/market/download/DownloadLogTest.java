/*
 * Drives one app's download to status 601 with the helpers this class gets from DownloadJob, then
 * checks both ends of the log-report path. Report rows queried with type 0 are counted as
 * unreported. Calling scheduleReport and idling the main looper sends those rows, and the stub
 * MarketServer records what it received. One helper reads each side: the server's logs for one
 * app, and the store's unreported count.
 */
package com.solravia.app.market.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solravia.app.market.download.logreport.DownloadLogReporter;
import com.solravia.app.market.download.logreport.dao.DownloadReport;
import com.solravia.app.market.download.logreport.dao.DownloadReportManager;
import com.solravia.app.market.http.request.model.App;

import org.greenrobot.greendao.query.LazyList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import stubs.device.Device;
import stubs.device.DeviceRunner;
import stubs.market.MarketServer;

/**
 * A download's log reports are stored, then sent by the resend pass and marked reported.
 */
@RunWith(DeviceRunner.class)
@Config(application = Application.class)
public class DownloadLogTest extends DownloadJob {

    /**
     * Collects the type values of the received logs whose softId string equals the app's softId,
     * skipping logs for other apps. Because the result is a set, a type sent twice counts once.
     */
    private static Set<String> sentTypes(App app) {
        Set<String> types = new HashSet<>();
        for (Map<String, String> log : MarketServer.shared().getDownloadLogs()) {
            if (String.valueOf(app.softId).equals(log.get("softId"))) {
                types.add(log.get("type"));
            }
        }
        return types;
    }

    /**
     * Counts the report rows returned by the type-0 query. The finally block closes the LazyList
     * even if size throws, because a LazyList keeps its cursor open until it is closed.
     */
    private static int unreported() {
        LazyList<DownloadReport> rows = DownloadReportManager.getInstance().queryByType(0);
        try {
            return rows.size();
        } finally {
            rows.close();
        }
    }

    @Test
    public void reportsAreStoredThenSentAndMarkedReported() throws Exception {
        App app = app(109);
        click(app, 1);
        Device.runUntil(() -> status(app) == 601);
        // Download started, downloaded and install started.
        Device.runUntil(() -> unreported() == 3);

        DownloadLogReporter.scheduleReport();
        // Runs the main-looper tasks due within the next five seconds, so the pass that
        // scheduleReport queued can start before the wait below.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Device.runUntil(() -> unreported() == 0);
        // The three types sent match the three rows that were unreported before the pass.
        assertEquals(Set.of("1", "2", "3"), sentTypes(app));
        Map<String, String> downloaded = MarketServer.shared().getDownloadLogs().stream()
                .filter(log -> "2".equals(log.get("type"))).findFirst().get();
        assertEquals(app.packageName, downloaded.get("packageName"));
        assertEquals(String.valueOf(app.versionCode), downloaded.get("softVercode"));
        assertTrue(downloaded.get("fileMd5").matches("[0-9a-f]{32}"));
    }
}
