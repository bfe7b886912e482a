/*
 * Checks the download library without network traffic. One test inserts a fully filled row through
 * greenDAO's DownloadsDao, reloads it and builds a DownloadTask from it. Another moves one task
 * through statuses on the shared DownloadManager while a handler records the notification state of
 * each message. The last inserts three log reports asynchronously and counts what is stored; setUp
 * initialises AppContext and the manager with the application before each test.
 */
package com.solravia.library.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.solravia.app.market.download.logreport.dao.DownloadReport;
import com.solravia.app.market.download.logreport.dao.DownloadReportManager;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.os.AppContext;
import com.solravia.library.downloads.dao.DownloadDbManager;
import com.solravia.library.downloads.dao.DownloadInfo;
import com.solravia.library.downloads.dao.DownloadsDao;

import org.greenrobot.greendao.query.LazyList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the downloads rest on: what a stored row reads back as, where the manager files a
 * task for each status, and one log report per download and type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadLibraryTest {
    /**
     * The shared singleton; setUp initialises it, and the second test replaces its handler.
     */
    private final DownloadManager manager = DownloadManager.getInstance();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        manager.init(app);
    }

    /**
     * Every App field gets its own recognisable value, so a field copied to the wrong place on the
     * way to the task or back would fail an assert; toEntity turns the App into a DownloadInfo
     * row.
     */
    private static DownloadInfo appRow() {
        App app = new App();
        app.softId = 7;
        app.title = "天气通";
        app.url = "http://127.0.0.1:1/apk/7.apk";
        app.icon = "http://127.0.0.1:1/img/icon/7.png";
        app.packageName = "com.example.weather";
        app.version = "2.1";
        app.versionCode = 21;
        app.minSdk = 19;
        app.typeId = 1;
        app.cateId = "3";
        app.cateTitle = "工具";
        app.platform = "android";
        app.sourceFrom = 1;
        app.extraInfo = "soft";
        app.certMd5 = "abc";
        return app.toEntity();
    }

    @Test
    public void aStoredRowReadsBackAsTheTaskThatWroteIt() {
        DownloadInfo row = appRow();
        // Status 193 with 250 of 1000 bytes done, plus every other stored download field, so each
        // can be compared after the round trip.
        row.setStatus(193);
        row.setLocalPath("/data/apk/com.example.weather_2.1.apk");
        row.setEtag("\"etag-1\"");
        row.setMimeType("application/vnd.android.package-archive");
        row.setTotalBytes(1000L);
        row.setCurrentBytes(250L);
        row.setSpeed(4096);
        row.setRedirectUri("http://mirror/apk/7.apk");
        row.setCookie("session=1");
        row.setAllowedNetworks(2);
        row.setSignatureFlag(2);
        DownloadsDao dao = DownloadDbManager.getInstance().getDownloadsDao();
        dao.insert(row);
        // detachAll empties the DAO's identity scope, so load below reads the row from the
        // database instead of handing back the object just inserted.
        dao.detachAll();

        DownloadTask task = new DownloadTask.Builder(dao.load(row.get_id()), manager)
                .build(RuntimeEnvironment.getApplication(), new StorageChecker(), false);

        assertEquals((long) row.get_id(), task.id);
        assertEquals("http://127.0.0.1:1/apk/7.apk", task.url);
        assertEquals("天气通", task.title);
        assertEquals("com.example.weather", task.packageName);
        assertEquals(21, task.versionCode);
        assertEquals("2.1", task.versionName);
        assertEquals("http://127.0.0.1:1/img/icon/7.png", task.iconUrl);
        assertEquals(19, task.minSdkVersion);
        assertEquals("/data/apk/com.example.weather_2.1.apk", task.filePath);
        assertEquals("\"etag-1\"", task.etag);
        assertEquals("application/vnd.android.package-archive", task.mimeType);
        assertEquals(1000L, task.totalBytes);
        // progress is currentBytes over totalBytes: 250 / 1000 = 0.25.
        assertEquals(0.25f, task.progress, 0.001f);
        assertEquals(4096L, task.speed);
        // Two fields change name on the way: redirectUri comes back as alternateUrl and
        // signatureFlag as signatureError.
        assertEquals("http://mirror/apk/7.apk", task.alternateUrl);
        assertEquals("session=1", task.cookie);
        assertEquals(2, task.allowedNetworks);
        assertEquals(2, task.signatureError);
        assertEquals(193, task.status);
        // getEntity turns the task back into a row; the asserts below check App fields that the
        // task fields above do not cover.
        DownloadInfo back = task.getEntity();
        // softId 7, set as a number on the App, reads back as the string 7.
        assertEquals("7", back.getSoftId());
        assertEquals("abc", back.getCertMd5());
        assertEquals(Integer.valueOf(1), back.getTypeId());
        assertEquals("3", back.getCateId());
        assertEquals("工具", back.getCateTitle());
        assertEquals("soft", back.getExtraInfo());
    }

    @Test
    public void theManagerFilesEachStatusWhereTheListsFindIt() {
        List<Integer> messages = new ArrayList<>();
        // Records arg1 of each message the manager sends; the handler runs on the main looper,
        // which the test idles before comparing the list.
        manager.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                messages.add(msg.arg1);
            }
        });
        DownloadInfo row = appRow();
        // The row is never inserted here, so its id is set by hand.
        row.set_id(1L);
        row.setStatus(190);
        DownloadTask task = new DownloadTask.Builder(row, manager)
                .build(RuntimeEnvironment.getApplication(), new StorageChecker(), true);
        manager.addTask(task);
        assertTrue(manager.getQueuedTasks().containsKey(task.url));

        // 196 moves the task from the queued map to the paused one; 193 below moves it back.
        manager.updateStatus(task, 196, true);
        assertTrue(manager.getPausedTasks().containsKey(task.url));
        assertFalse(manager.getQueuedTasks().containsKey(task.url));

        manager.updateStatus(task, 193, true);
        assertTrue(manager.getQueuedTasks().containsKey(task.url));

        // Installed: the task leaves the download lists.
        manager.updateStatus(task, 602, true);
        assertFalse(manager.getQueuedTasks().containsKey(task.url));
        assertFalse(manager.getPausedTasks().containsKey(task.url));

        manager.removeTask(task);
        assertNull(manager.getTask(task.url));
        // The expected states map 190 to 0, 196 to 1, 193 to 0, 602 to 3 and the removal to 5.
        ShadowLooper.idleMainLooper();
        // Notification states: queued, wifi-paused, queued, installed, removed.
        assertEquals(List.of(0, 1, 0, 3, 5), messages);
    }

    @Test
    public void aReportIsStoredOncePerDownloadAndType() throws Exception {
        DownloadReportManager reports = DownloadReportManager.getInstance();
        // Types 1, 2 and 1 under one download id: the second type-1 report duplicates the first,
        // so two rows should be stored, not three.
        for (int type : new int[]{1, 2, 1}) {
            DownloadReport report = new DownloadReport();
            report.setDownloadId("i7v1");
            report.setType(type);
            report.setReported(0);
            reports.insertIfAbsentAsync(report);
        }
        // Polls every 20 ms, for up to 5 seconds, until two reports are stored; each LazyList is
        // closed after counting because it holds an open cursor.
        long deadline = System.currentTimeMillis() + 5000;
        int count;
        do {
            Thread.sleep(20);
            LazyList<DownloadReport> stored = reports.queryByType(0);
            count = stored.size();
            stored.close();
        } while (count < 2 && System.currentTimeMillis() < deadline);
        // Waits a further 200 ms so that a late third insert, if the duplicate were written, would
        // be counted by the final query.
        Thread.sleep(200);
        LazyList<DownloadReport> stored = reports.queryByType(0);
        assertEquals(2, stored.size());
        stored.close();
    }
}
