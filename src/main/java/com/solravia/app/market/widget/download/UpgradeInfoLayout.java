/*
 * Container whose visibility is driven only by the boolean passed to setVisible. Task info,
 * progress, title, size and remaining-time updates have no effect on it.
 */
package com.solravia.app.market.widget.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solravia.library.downloads.DownloadTask;
import com.solravia.library.downloads.interfaces.DownloadItemView;

public class UpgradeInfoLayout extends LinearLayout implements DownloadItemView {

    public UpgradeInfoLayout(Context context) {
        super(context);
    }

    public UpgradeInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public UpgradeInfoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setProgress(float progress) {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setTaskInfo(DownloadTask info) {

    }

    @Override
    public void setSizeText(String sizeText) {

    }

    @Override
    public void setVisible(boolean visible) {
        // Uses the view's own setVisibility with GONE or VISIBLE, so in the GONE state it also
        // takes no space in the parent's layout.
        if (visible) {
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void setLeftTime(String time) {

    }
}
