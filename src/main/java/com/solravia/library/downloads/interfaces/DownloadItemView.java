/*
 * Callbacks a download list row implements so a task's progress, size, remaining time, title and
 * visibility can be pushed into it.
 */
package com.solravia.library.downloads.interfaces;

import com.solravia.library.downloads.DownloadTask;

public interface DownloadItemView {
    void setTaskInfo(DownloadTask downloadInfo);
    void setProgress(float progress);
    void setSizeText(String s);
    void setLeftTime(String s);
    void setTitle(String s);
    void setVisible(boolean b);
    Object getTag(int index);
}
