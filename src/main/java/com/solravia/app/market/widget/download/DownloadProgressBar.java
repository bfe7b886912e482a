/*
 * Progress bar that shows a download task as an integer level in thousandths of its progress
 * fraction, and swaps its drawable between a running look and a paused look. setTaskInfo picks the
 * drawable from the status and then passes task.progress to applyProgress, which only ever raises
 * the shown level. setProgressFraction uses the same rounding but applies any change. Both methods
 * share lastProgress, so a level set by one is the baseline for the other.
 */
package com.solravia.app.market.widget.download;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.solravia.app.market.R;
import com.solravia.library.downloads.DownloadTask;
import com.solravia.library.downloads.interfaces.DownloadItemView;

public class DownloadProgressBar extends ProgressBar implements DownloadItemView {
    // 记录上次的进度值
    private int lastProgress;
    /**
     * True once the pause drawable has been applied, so a drawable is swapped only when the state
     * changes and not on every update. It starts false, so the drawable from the layout stays
     * until a non-running status arrives.
     */
    private boolean paused;

    public DownloadProgressBar(Context context) {
        this(context, null);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setProgress(float progress) {
        applyProgress(progress);
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setTaskInfo(DownloadTask task) {
        if (task == null) return;

        // Statuses 190, 192, 197 and 601 use the download drawable; every other status uses the
        // pause drawable.
        switch (task.status) {
            case 190:
            case 192:
            case 197:
            case 601:
                if (paused) super.setProgressDrawable(ContextCompat.getDrawable(super.getContext(), R.drawable.download_progress_drawable));
                paused = false;
                break;

            default:
                if (!paused) super.setProgressDrawable(ContextCompat.getDrawable(super.getContext(), R.drawable.pause_progress_drawable));
                paused = true;
                break;
        }

        // Because applyProgress never lowers the level, a task whose progress drops keeps showing
        // the higher level.
        applyProgress(task.progress);
    }

    private void applyProgress(float progress) {
        // 一些奇奇怪怪的精度调整
        int calProg = 0;
        // Scales the fraction to thousandths: 0.1234 becomes 123.4 and truncates to 123. A value
        // from 0.0005 to just under 0.001 gives 0.5 <= pp < 1 and is lifted to 1 rather than
        // truncated to 0.
        float pp = progress * 1000;
        if (pp >= 0.5f && pp < 1 ) {
            calProg = 1;
        }else {
            calProg = Float.valueOf(pp).intValue();
        }
        // Only increases are shown: with lastProgress at 123, a new value of 120 leaves the bar at
        // 123 until a higher value arrives.
        if (calProg > lastProgress) {
            lastProgress = calProg;
            super.setProgress(lastProgress);
        }
    }

    public void setProgressFraction(float progress) {
        // Written as !(progress >= 0) so that NaN, which fails every comparison, is rejected along
        // with negative values.
        if (!(progress >= 0)) return;
        int calProg = 0;
        float pp = progress * 1000;
        if (pp >= 0.5f && pp < 1 ) {
            calProg = 1;
        }else {
            calProg = Float.valueOf(pp).intValue();
        }
        // Unlike applyProgress, any different level is applied here, so this path can move the bar
        // back down.
        if (calProg != lastProgress) {
            lastProgress = calProg;
            super.setProgress(lastProgress);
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
