/*
 * One DownloadTask built from an App's entity and one DownloadStatusBtn in style 1 are shared by
 * the test. assertState sets a status on the task, rebinds the button and checks its label,
 * enabled state and initial_flag tag. Order matters: the progress, file path and installed package
 * set along the way stay in place for the later states.
 */
package com.solravia.app.market.widget.download;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.solravia.app.market.R;
import com.solravia.app.market.download.DownloadJob;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.os.AppManager;
import com.solravia.library.downloads.DownloadManager;
import com.solravia.library.downloads.DownloadTask;
import com.solravia.library.downloads.dao.DownloadInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import stubs.device.Device;
import stubs.device.DeviceRunner;

/**
 * What a download button says, whether it can be tapped, and what a tap does, for each status of
 * its task.
 */
@RunWith(DeviceRunner.class)
@Config(application = Application.class)
public class DownloadStatusBtnTest extends DownloadJob {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DownloadStatusBtn button;
    private DownloadTask task;

    private void assertState(int status, String label, boolean enabled, int flag) {
        task.status = status;
        button.setTaskInfo(task);
        assertEquals(label, button.getText().toString());
        assertEquals(enabled, button.isEnabled());
        assertEquals(flag, button.getTag(R.id.initial_flag));
    }

    @Test
    public void theButtonFollowsEachStatus() throws Exception {
        App app = app(101);
        DownloadInfo row = app.toEntity();
        row.setStatus(190);
        task = new DownloadTask.Builder(row, DownloadManager.getInstance()).build(activity, null, false);
        button = new DownloadStatusBtn(activity);
        button.setStyle(1);

        assertState(190, "等待中", true, 1);
        // 0.4567 shows with two decimals as 45.67% at status 192.
        task.progress = 0.4567f;
        assertState(192, "45.67%", true, 1);
        // 600 (检测中, checking) and 601 (安装中, installing) are the only disabled states here.
        assertState(600, "检测中", false, 1);
        assertState(193, "继续", true, 1);
        assertState(194, "重试", true, 4);
        assertState(196, "直接下载", true, 1);
        assertState(601, "安装中", false, 1);
        // A real file gives 200 the 安装 (install) label and flag 8.
        task.filePath = folder.newFile("app.apk").getPath();
        assertState(200, "安装", true, 8);
        // At 490 the button keeps the text it already holds, here 12.00%.
        button.setText("12.00%");
        assertState(490, "12.00%", true, 1);

        // Once the package is installed at the app's versionCode, 602 reads 打开 (open) with flag
        // 16.
        Device.installPackage(installedPackage(app.packageName, app.versionCode));
        Device.runUntil(() -> AppManager.getInstance(activity).isInstalled(app.packageName));
        assertState(602, "打开", true, 16);
    }
}
