/*
 * Container that shows or hides itself from a download task's status and ignores every other
 * DownloadItemView update. setTaskInfo is the only method with an effect: statuses 200, 602 and
 * 603 hide it with GONE, every other status makes it VISIBLE, and a null task leaves the current
 * visibility unchanged.
 */
package com.solravia.app.market.widget.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solravia.library.downloads.DownloadTask;
import com.solravia.library.downloads.interfaces.DownloadItemView;

public class DownloadLayout extends LinearLayout implements DownloadItemView {

    public DownloadLayout(Context context) {
        super(context);
    }

    public DownloadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DownloadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setProgress(float progress) {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setTaskInfo(DownloadTask task) {
        // With a null task nothing changes, so the layout keeps whatever visibility the last
        // non-null task gave it.
        if (task == null) return;
        switch (task.status) {
            case 200:
            case 602:
            case 603:
                // GONE rather than INVISIBLE, so the layout also gives up its space in the parent.
                super.setVisibility(GONE);
                break;

            default:
                super.setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    public void setSizeText(String size) {

    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public void setLeftTime(String time) {

    }
}
