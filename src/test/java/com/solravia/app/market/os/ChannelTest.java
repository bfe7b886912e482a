/*
 * Sets the box's channel property to BOX01, runs TaskService.prefetchChannel and waits until
 * AppInfo reports that channel.
 */
package com.solravia.app.market.os;

import static org.junit.Assert.assertEquals;

import com.solravia.app.market.TaskService;
import com.solravia.app.market.util.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.device.Device;
import stubs.device.DeviceRunner;

/**
 * The channel a box carries (ro.lybox.channel_id) becomes the market's.
 */
@RunWith(DeviceRunner.class)
public class ChannelTest {

    @Test
    public void theBoxChannelIsSaved() {
        Device.setProperty("ro.lybox.channel_id", "BOX01");
        // The channel may be saved later than this call, so the check is a wait, not an immediate
        // assert.
        TaskService.prefetchChannel(RuntimeEnvironment.getApplication());
        Device.runUntil(() -> "BOX01".equals(AppInfo.getChannel()));
    }
}
