/*
 * Download button for a management list that maps a task's status to a style, a label, an enabled
 * flag and an R.id.initial_flag tag, with no progress drawing. setTaskInfo follows the same
 * decision tree as DownloadStatusBtn for finished, installing and paused tasks: it asks
 * AppManager's store and installed list and checks the downloaded file. A running task, though,
 * shows a fixed "暂停" label instead of a percentage. The fallback label is always "安装", and the
 * style in effect at the first call is kept for the branches that fall back.
 */
package com.solravia.app.market.widget.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.solravia.app.market.R;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.os.AppManager;
import com.solravia.app.market.widget.RoundRectButton;
import com.solravia.library.TransferState;
import com.solravia.library.downloads.DownloadTask;
import com.solravia.library.downloads.interfaces.DownloadItemView;

import java.io.File;

public class ManageDownloadBtn extends RoundRectButton implements DownloadItemView {

    /**
     * Sentinel for the first setTaskInfo call, which replaces it with baseStyle; later calls reuse
     * that value in the fallback branches.
     */
    private int defaultStyle = Integer.MIN_VALUE;

    public ManageDownloadBtn(Context context) {
        this(context, null);
    }

    public ManageDownloadBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ManageDownloadBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTaskInfo(DownloadTask task) {
        int targetStyle;
        CharSequence labelItem;
        boolean enabled = true;
        if (defaultStyle == Integer.MIN_VALUE) {
            defaultStyle = baseStyle;
        }
        targetStyle = baseStyle;
        labelItem = "安装";

        // The tag is reset to 1 on each call, before the null check, and branches may set 2, 4, 8
        // or 16.
        super.setTag(R.id.initial_flag, 1);

        // A null task shows "安装" in baseStyle and enables the button.
        if (task == null) {
            super.setStyle(targetStyle);
            super.setText(labelItem);
            super.setEnabled(enabled);
            return;
        }

        switch (task.status) {
            // Waiting statuses use style 1 rather than the first-call style.
            case 0:
            case 190:
                enabled = true;
                targetStyle = 1;
                labelItem = "等待中";
                break;

            case 600:
                targetStyle = baseStyle;
                labelItem = "检测中";
                enabled = false;
                break;

            case 200:
            case 603:
                App app = AppManager.getInstance(getContext()).getStore().getApp(task.packageName);
                // A store version higher than the task's gives upgrade with tag 2, before any
                // install check.
                if (app != null && app.versionCode > task.versionCode) {
                    targetStyle = 5;
                    labelItem = "升级";
                    super.setTag(R.id.initial_flag, 2);
                }else {
                    // No installed state: a file on disk gives install with tag 8, otherwise
                    // install in the first-call style with the tag left at 1. Installed version
                    // older than the task: install if the file exists, else upgrade. Same or
                    // newer: open with tag 16.
                    TransferState state = AppManager.getInstance(getContext()).getApp(task.packageName);
                    if (state == null) {
                        if (!TextUtils.isEmpty(task.filePath) && new File(task.filePath).exists()) {
                            labelItem = "安装";
                            super.setTag(R.id.initial_flag, 8);
                            targetStyle = 5;
                        } else {
                            labelItem = "安装";
                            targetStyle = defaultStyle;
                        }
                    } else {
                        if (task.versionCode > state.versionCode) {
                            if (!TextUtils.isEmpty(task.filePath) && new File(task.filePath).exists()) {
                                labelItem = "安装";
                                super.setTag(R.id.initial_flag, 8);
                                targetStyle = 5;
                            } else {
                                labelItem = "升级";
                                super.setTag(R.id.initial_flag, 2);
                                targetStyle = 5;
                            }
                        } else {
                            labelItem = "打开";
                            super.setTag(R.id.initial_flag, 16);
                            targetStyle = 5;
                        }
                    }
                }
                break;

            case 601:
                targetStyle = 1;
                labelItem = "安装中";
                // The 600 and 601 branches are the only ones that disable the button.
                enabled = false;
                break;

            case 192:
            case 197:
                // Running statuses show the fixed "暂停" label in style 1, not a percentage.
                String progressText = "暂停";
                labelItem = progressText;
                targetStyle = 1;
                labelItem = progressText;
                break;

            case 193:
                targetStyle = 5;
                labelItem = "继续";
                break;

            case 194:
                targetStyle = baseStyle;
                labelItem = "重试";
                super.setTag(R.id.initial_flag, 4);
                break;

            case 196:
                targetStyle = baseStyle;
                labelItem = "直接下载";
                break;

            case 602:
                // A store entry gives upgrade; otherwise an installed app gives open, and no
                // installed app gives install in the first-call style.
                if (AppManager.getInstance(getContext()).getStore().containsApp(task.packageName)) {
                    targetStyle = 5;
                    labelItem = "升级";
                    enabled = true;
                    super.setTag(R.id.initial_flag, 2);
                }else {
                    if (AppManager.getInstance(getContext()).getApp(task.packageName) == null) {
                        labelItem = "安装";
                        targetStyle = defaultStyle;

                    }else {
                        labelItem = "打开";
                        super.setTag(R.id.initial_flag, 16);
                        targetStyle = 5;
                    }
                }
                enabled = true;
                break;

            // Returns before the style, label and enabled state are applied, so only the tag reset
            // to 1 takes effect.
            case 490:
                return;

            // Unknown statuses fall back to "安装" in baseStyle, enabled.
            default:
                targetStyle = baseStyle;
                labelItem = "安装";
                enabled = true;
                break;
        }

        super.setStyle(targetStyle);
        super.setText(labelItem);
        super.setEnabled(enabled);
    }

    @Override
    public void setProgress(float progress) {

    }

    @Override
    public void setTitle(String title) {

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
