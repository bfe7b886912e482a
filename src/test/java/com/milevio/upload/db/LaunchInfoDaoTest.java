package com.milevio.upload.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;

import com.milevio.upload.model.LaunchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LaunchInfoDaoTest {

    private static ContentValues session(String id, long start, long end, long total) {
        ContentValues values = new ContentValues();
        values.put(LaunchInfoDao.KEY_SESSION, id);
        values.put(LaunchInfoDao.KEY_START_TIME, start);
        values.put(LaunchInfoDao.KEY_END_TIME, end);
        values.put(LaunchInfoDao.KEY_TOTAL_TIME, total);
        return values;
    }

    @Test
    public void storedSessionsAreReadBackWithCorrectedDurations() {
        Application app = RuntimeEnvironment.getApplication();
        // One hour in milliseconds.
        long hour = 3600 * 1000L;
        // Close to the recorded total: the duration becomes end - start.
        LaunchInfoDao.insertLaunchInfo(app, session("near", 1000, 1000 + 5000, 4000));
        // Far from the recorded total: the smaller of the two is kept.
        LaunchInfoDao.insertLaunchInfo(app, session("far", 1000, 1000 + 10 * hour, 2000));
        // Invalid rows are skipped: the end is not after the start.
        LaunchInfoDao.insertLaunchInfo(app, session("broken", 5000, 4000, 1000));
        // The same session id replaces its earlier row instead of adding one.
        LaunchInfoDao.insertLaunchInfo(app, session("near", 1000, 1000 + 6000, 6000));

        List<LaunchInfo> infos = LaunchInfoDao.queryLaunchInfos(app);

        // The broken row is skipped and near's second row replaced its first, which leaves two
        // rows.
        assertEquals(2, infos.size());
        assertEquals("far", infos.get(0).sessionId);
        // The recorded 2000 ms is kept, not the 10 hours between start and end.
        assertEquals(2000, infos.get(0).duration);
        assertEquals("near", infos.get(1).sessionId);
        // Here end - start and the recorded total agree at 6000.
        assertEquals(6000, infos.get(1).duration);

        LaunchInfoDao.deleteAllLaunchInfo(app);
        // After the delete the query gives null, not an empty list.
        assertEquals(null, LaunchInfoDao.queryLaunchInfos(app));
    }
}
