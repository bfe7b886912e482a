/*
 * Plain data holder for one download: its URL, file name and path, md5, status, source path and
 * the app's name, package and version.
 */
package com.solravia.app.market.download;

public class DownloadInfo {

    public String url;
    public String name;
    public String path;
    public String md5;
    public int status;
    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;
    public String sourcePath;

}
