/*
 * Text view that shows whatever string arrives through setSizeText. It ignores every other
 * DownloadItemView update, including the task itself, so no status ever changes its visibility.
 */
package com.solravia.app.market.widget.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solravia.library.downloads.DownloadTask;
import com.solravia.library.downloads.interfaces.DownloadItemView;

@SuppressLint("AppCompatCustomView")
public class SpeedView extends TextView implements DownloadItemView {

    public SpeedView(Context context) {
        super(context);
    }

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedView(Context context, AttributeSet attrs, int defStyle) {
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
        // The string is shown as given, with no formatting and no status check.
        super.setText(sizeText);
    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public void setLeftTime(String time) {

    }
}
