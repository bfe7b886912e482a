/*
 * Installs app 124's package on the device, clicks its button with flag 16, and drains the started
 * activities until one targets the app's package. That activity must be the package's
 * MainActivity.
 */
package com.solravia.app.market.os;

import static org.junit.Assert.assertEquals;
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

import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class LaunchTest extends DownloadJob {

    @Test
    public void anInstalledAppIsLaunchedFromItsButton() throws Exception {
        App app = app(124);
        // The package is installed at the app's own version code, so it needs no upgrade and its
        // button opens the app.
        Device.installPackage(installedPackage(app.packageName, app.versionCode));
        // The click waits until AppManager reports the package installed, as the button's action
        // depends on it.
        Device.runUntil(() -> AppManager.getInstance(activity).isInstalled(app.packageName));
        click(app, 16);
        Intent launch;
        do {
            launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (launch != null && (launch.getComponent() == null
                || !app.packageName.equals(launch.getComponent().getPackageName())));
        // A null here means no started activity targeted the app's package.
        assertNotNull(launch);
        // The activity started is the package name followed by ".MainActivity".
        assertEquals(app.packageName + ".MainActivity", launch.getComponent().getClassName());
    }
}
