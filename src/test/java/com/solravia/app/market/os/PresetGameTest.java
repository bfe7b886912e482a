/*
 * Sets the preset property to game id 205 and calls TaskService.fetchRecommendApp; the game's
 * download task must appear, and MainActivity must be started with the GO_MANAGE action.
 */
package com.solravia.app.market.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solravia.app.market.download.DownloadJob;
import com.solravia.app.market.http.request.model.App;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.Device;
import stubs.device.DeviceRunner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solravia.app.market.MainActivity;
import com.solravia.app.market.TaskService;

import org.robolectric.RuntimeEnvironment;

/**
 * The game a box is preset with (its ro.lybox.game_ids property) is downloaded, with the home
 * screen sent to Manage.
 */
@RunWith(DeviceRunner.class)
public class PresetGameTest extends DownloadJob {

    @Test
    public void thePresetGameIsQueuedAndManageShown() throws Exception {
        App game = app(205);
        Device.setProperty("ro.lybox.game_ids", "205");
        TaskService.fetchRecommendApp(activity);
        Device.runUntil(() -> task(game) != null);
        Intent home;
        // Each getNextStartedActivity call takes the next intent off the queue; the loop skips
        // other intents and ends on GO_MANAGE, or on null once the queue is empty, which the
        // assert below then fails on.
        do {
            home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (home != null && !"com.solravia.app.action.GO_MANAGE".equals(home.getAction()));
        assertNotNull(home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }
}
