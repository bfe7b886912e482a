/*
 * Base screen for MainActivity and ContainerActivity: each resume starts a StatisticsAgent
 * session, registers error reporting and starts queued download tasks, and each pause stops the
 * session and unregisters error reporting again.
 */
package com.solravia.app.market;

import android.support.v4.app.FragmentActivity;

import com.solravia.app.market.download.DownloadController;
import com.error.report.ErrorReporter;
import com.milevio.upload.StatisticsAgent;

public class BaseActivity extends FragmentActivity {
    @Override
    protected void onResume() {
        StatisticsAgent.onStart(this);
        super.onResume();
        ErrorReporter.register(this);
        DownloadController.getInstance().startQueuedTasks();
    }

    @Override
    protected void onPause() {
        StatisticsAgent.onStop(this);
        super.onPause();
        ErrorReporter.unregister(this);
    }
}
