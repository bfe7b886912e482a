/*
 * Builds the Notification objects for downloads: a general one, one for a given task, and the
 * progress, completed and failed ones.
 */
package com.solravia.library.downloads.interfaces;

import android.app.Notification;

import com.solravia.library.downloads.DownloadTask;

public interface NotificationBuilder {
    Notification createNotification();
    Notification createNotificationFor(DownloadTask downloadTask);
    Notification createProgressNotification();
    Notification createCompletedNotification();
    Notification createFailedNotification();
}
