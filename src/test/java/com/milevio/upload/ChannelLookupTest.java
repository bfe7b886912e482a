/*
 * Builds an APK whose only entry is an empty META-INF/channel_store7, points the app's sourceDir
 * at it, and checks that the next upload's header carries store7 as channel while mainchannel
 * keeps the manifest's value.
 */
package com.milevio.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.device.DeviceRunner;

/**
 * The channel an APK was built for, from its META-INF/channel_ entry, is reported beside the main
 * channel of the manifest.
 */
@RunWith(DeviceRunner.class)
public class ChannelLookupTest extends StatsJob {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theApkChannelAndTheMainChannelAreReported() throws Exception {
        // TemporaryFolder deletes the file after the test, so each run starts from a fresh
        // archive.
        File apk = folder.newFile("market.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The entry's name alone carries the channel, so it needs no content.
            zip.putNextEntry(new ZipEntry("META-INF/channel_store7"));
            zip.closeEntry();
        }
        // The upload finds the archive through sourceDir, so this is set before sendLaunchData
        // runs.
        context().getApplicationInfo().sourceDir = apk.getPath();

        assertTrue(StatisticsUploader.sendLaunchData(context(), "", false));
        JsonObject header = lastUpload().getAsJsonObject("header");
        assertEquals("store7", header.get("channel").getAsString());
        assertEquals("FUNPLAY", header.get("mainchannel").getAsString());
    }
}
