/*
 * Opens the home screen, sets the box's game_ids property to app 205 and runs
 * TaskService.fetchRecommendApp. It waits for the app to start a GO_MANAGE intent, delivers that
 * intent to the open activity, and checks that the pager moves to item 4. The downloads list must
 * then show the preset game and nothing else.
 */
package com.solravia.app.market.manage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solravia.app.market.TaskService;
import com.solravia.app.market.http.request.model.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubs.device.Device;
import stubs.device.DeviceRunner;

/**
 * The box's preset game is queued, and the home screen it brings back shows it on the Manage
 * tab.
 */
@RunWith(DeviceRunner.class)
public class GoManageTest extends ManageJob {

    @Test
    public void thePresetDownloadLandsOnManage() throws Exception {
        newestMarket();
        open(Intent.ACTION_MAIN);
        App game = app(205);
        // The property names only id 205, the same app the test loads, so exactly one download is
        // expected.
        Device.setProperty("ro.lybox.game_ids", "205");
        TaskService.fetchRecommendApp(activity);
        Intent[] home = new Intent[1];
        Device.runUntil(() -> {
            // Each call takes the next started activity off the queue, so intents with other
            // actions are skipped until GO_MANAGE turns up; the one-slot array lets the lambda
            // hand the intent out.
            home[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return home[0] != null && "com.solravia.app.action.GO_MANAGE".equals(home[0].getAction());
        });

        // The intent goes to the already-running activity through newIntent, not through a fresh
        // launch.
        controller.newIntent(home[0]);
        assertEquals(4, pager().getCurrentItem());
        settle();
        // list(0) can be null until the Manage pages are built, so it is checked before reading
        // titles.
        Device.runUntil(() -> list(0) != null && titles(list(0)).contains(game.title));
        assertEquals(Arrays.asList(game.title), titles(list(0)));
    }
}
