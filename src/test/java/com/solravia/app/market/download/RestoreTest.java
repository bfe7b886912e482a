/*
 * Sets up AppContext and DownloadManager by hand instead of using a job base class. It then
 * inserts four rows straight into the downloads DAO, with statuses 193, 490, 600 and 192. Next it
 * fetches the DownloadController singleton and waits for the load-completed event from an
 * AppManager listener. The checks are: the 193 row comes back as a task at 193; the 490 row with
 * deleteFile 2 is dropped from both tasks and store, and its file is removed; the 600 row reaches
 * 200; and the 192 row first shows the paused-already text, then runs to 601.
 */
package com.solravia.app.market.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solravia.app.market.R;
import com.solravia.app.market.http.request.AppApiFactory;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppManager;
import com.solravia.library.downloads.DownloadManager;
import com.solravia.library.downloads.dao.DownloadDbManager;
import com.solravia.library.downloads.dao.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.device.Device;
import stubs.device.DeviceRunner;

/**
 * The rows a previous run left behind become tasks again when the controller starts.
 */
@RunWith(DeviceRunner.class)
@Config(application = Application.class)
public class RestoreTest {

    /**
     * Builds a row from the app detail fetched through the market API, sets the given status and
     * deleteFile 1, and inserts it. The insert assigns the row's key, which later update and
     * findEntity calls rely on.
     */
    private static DownloadInfo store(int softId, int status) throws Exception {
        App app = AppApiFactory.getInstance().getApi().getAppDetail(softId).execute().getData();
        DownloadInfo row = app.toEntity();
        row.setStatus(status);
        row.setDeleteFile(1);
        DownloadDbManager.getInstance().getDownloadsDao().insert(row);
        return row;
    }

    @Test
    public void storedRowsAreRestoredOrPurged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        // Both singletons are initialised with the application before any row is stored and before
        // the controller is fetched.
        DownloadManager.getInstance().init(app);
        DownloadInfo paused = store(111, 193);
        DownloadInfo cancelled = store(112, 490);
        File leftover = new File(app.getFilesDir(), "cancelled.apk");
        // A real file is created so that the purge can be checked by the file's absence
        // afterwards.
        assertTrue(leftover.createNewFile());
        cancelled.setLocalPath(leftover.getPath());
        // Marked for deletion with its file, as a delete does.
        cancelled.setDeleteFile(2);
        // Writes the local path and deleteFile 2 back onto the row that was already inserted.
        DownloadDbManager.getInstance().getDownloadsDao().update(cancelled);
        DownloadInfo checking = store(113, 600);
        DownloadInfo interrupted = store(114, 192);
        List<Object> events = new ArrayList<>();
        // Records each event's args. The load-completed event is recognised by its args equalling
        // that string.
        AppManager.getInstance(app).addListener((event, args) -> events.add(args));

        // The controller is fetched only after all four rows are stored, and no task is read
        // before the load-completed event arrives.
        DownloadController controller = DownloadController.getInstance();
        Device.runUntil(() -> events.contains("pref.download.load.completed"));

        assertEquals(193, controller.findTask(paused.getUri()).status);
        assertNull(controller.findTask(cancelled.getUri()));
        assertNull(controller.findEntity(cancelled.get_id()));
        assertFalse(leftover.exists());
        // The 600 row is waited on instead of asserted at once, because it reaches 200 some time
        // after loading.
        Device.runUntil(() -> controller.findTask(checking.getUri()).status == 200);
        // An interrupted download is pending again, and starts.
        assertEquals(app.getString(R.string.paused_already), controller.findEntity(interrupted.get_id()).getStatusText());
        Device.runUntil(() -> controller.findTask(interrupted.getUri()).status == 601);
    }
}
