/*
 * Runs two throttled downloads through the controller's batch operations. It pauses both with
 * pauseTasks, resumes them with enqueueEntities, removes one with removeTask and the other with
 * removeTasks. Between steps it waits on status codes read back through the DownloadJob helpers.
 * It checks that removing one task leaves the other at 192, keeps the removed entity at 490 and
 * deletes its file.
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

import static org.junit.Assert.assertNull;

import com.solravia.library.downloads.DownloadTask;

import java.util.Arrays;
import java.util.List;

@RunWith(DeviceRunner.class)
@Config(application = Application.class)
public class PauseAllDeleteTest extends DownloadJob {

    @Test
    public void pauseAllContinueAllDeleteOneAndDeleteAll() throws Exception {
        App first = app(107);
        App second = app(108);
        // The throttle keeps both transfers under way long enough for the pause and resume steps
        // to reach them before they finish.
        MarketServer.shared().setThrottle(32 * 1024);
        controller.downloadApps(first, second);
        Device.runUntil(() -> status(first) == 192 && status(second) == 192);
        // The ids are taken while both tasks still exist, since task returns null once a task has
        // been removed.
        List<Long> ids = Arrays.asList(task(first).id, task(second).id);

        controller.pauseTasks(ids);
        Device.runUntil(() -> status(first) == 193 && status(second) == 193);

        controller.enqueueEntities(task(first).getEntity(), task(second).getEntity());
        Device.runUntil(() -> status(first) == 192 && status(second) == 192);

        // The task is held before removal so that its id and filePath can still be read after
        // task(first) turns null.
        DownloadTask deleted = task(first);
        controller.removeTask(true, deleted.id);
        Device.runUntil(() -> task(first) == null);
        // The removed task's stored entity can still be found by its id, and it has status 490.
        assertEquals(490, (int) controller.findEntity(deleted.id).getStatus());
        Device.runUntil(() -> !new File(deleted.filePath).exists());
        assertEquals(192, status(second));

        controller.removeTasks(true, Arrays.asList(task(second).id));
        Device.runUntil(() -> task(second) == null);
        // The first task stays gone after the second removal.
        assertNull(task(first));
    }
}
