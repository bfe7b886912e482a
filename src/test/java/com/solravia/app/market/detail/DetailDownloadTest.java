/*
 * Opens the detail dialog from the first app on the home page. It then checks the QR code and the
 * download button. The QR image is written to the cache directory under the URL's hashCode and
 * shown over the dialog, and a tap on it closes it. The download button registers a task for the
 * app's URL that carries its package name. Closing the dialog removes the QR file.
 */
package com.solravia.app.market.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.solravia.app.market.R;
import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.util.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

import stubs.device.Device;
import stubs.device.DeviceRunner;

/**
 * The dialog's download button starts the app's download, and its QR code of the download
 * address opens over the dialog and closes at a tap.
 */
@RunWith(DeviceRunner.class)
public class DetailDownloadTest extends DetailJob {

    @Test
    public void theButtonDownloadsAndTheQrCodeOpensAndCloses() {
        open(Intent.ACTION_MAIN);
        Device.runUntil(() -> loaded(page(0)) && rows(page(0)) > 0);
        View dialog = openDetail(byId(page(0), R.id.first_app).get(0));
        // Taken from the button's own tag, so the URL and package checked below belong to the same
        // App the button hands to the controller.
        App app = (App) dialog.findViewById(R.id.download_btn).getTag(R.id.download_item);

        dialog.findViewById(R.id.show_qr_code).performClick();
        File qr = new File(DeviceInfo.getCachePath(activity), app.url.hashCode() + ".jpg");
        // First waits for the image file to be written, then for its view to appear.
        Device.runUntil(() -> qr.length() > 0);
        Device.runUntil(() -> !byId(dialog, R.id.qr_code).isEmpty());
        dialog.findViewById(R.id.qr_dialog).performClick();
        assertTrue(byId(dialog, R.id.qr_dialog).isEmpty());

        dialog.findViewById(R.id.download_btn).performClick();
        Device.runUntil(() -> DownloadController.getInstance().findTask(app.url) != null);
        close(dialog);
        // Closing the dialog deletes the cached QR image, while the download task stays
        // registered.
        assertFalse(qr.exists());
        assertEquals(app.packageName, DownloadController.getInstance().findTask(app.url).packageName);
    }
}
