/*
 * Installs version 1 of an app with a signature of its own and offers an upgrade whose certMd5
 * does not match it, then taps the app's button. A dialog must show with no task created; only
 * tapping its positive button starts the download, seen as the row reaching status 601.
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

import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.solravia.app.market.R;

import org.robolectric.shadows.ShadowDialog;

/**
 * An upgrade signed otherwise than the installed app is not downloaded without the user's
 * consent.
 */
@RunWith(DeviceRunner.class)
public class SignatureTest extends DownloadJob {

    @Test
    public void anUpgradeSignedOtherwiseWaitsForConsent() throws Exception {
        App app = app(135);
        app.certMd5 = "0123456789abcdef0123456789abcdef";
        PackageInfo old = installedPackage(app.packageName, 1);
        old.signatures = new Signature[]{new Signature("3082010a0282010100c0ffee")};
        Device.installPackage(old);
        // The click must come after AppManager lists the package, so the upgrade is checked
        // against the installed copy.
        Device.runUntil(() -> AppManager.getInstance(activity).isInstalled(app.packageName));

        click(app, 2);
        Device.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // No task exists while the dialog is up, so no download starts before consent.
        assertNull(task(app));

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positive_btn).performClick();
        Device.runUntil(() -> status(app) == 601);
    }
}
