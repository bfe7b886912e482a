/*
 * Text view whose text comes only from setTitle and which hides itself while a task reports status
 * 197. Every other status makes it VISIBLE again, a null task leaves its visibility as it was, and
 * the remaining DownloadItemView updates are ignored.
 */
package com.solravia.app.market.widget.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solravia.library.downloads.DownloadTask;
import com.solravia.library.downloads.interfaces.DownloadItemView;

@SuppressLint("AppCompatCustomView")
public class SizeView extends TextView implements DownloadItemView {

    public SizeView(Context context) {
        super(context);
    }

    public SizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void setProgress(float progress) {

    }

    @Override
    public void setTitle(String title) {
        // setTitle is the only method that changes the text; setSizeText leaves it alone.
        super.setText(title);
    }

    @Override
    public void setTaskInfo(DownloadTask task) {
        if (task == null) return;
        switch (task.status) {
            case 197:
                // Status 197 is the only one that hides it, and GONE also frees its layout space.
                super.setVisibility(GONE);
                break;

            default:
                super.setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    public void setSizeText(String sizeText) {

    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public void setLeftTime(String time) {

    }
}
