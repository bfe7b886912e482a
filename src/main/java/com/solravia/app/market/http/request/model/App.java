package com.solravia.app.market.http.request.model;

import java.io.Serializable;

/**
 * An app as the market server describes it. Field names are the JSON keys.
 */
public class App implements Serializable {
    public int softId;
    public String title;
    public String icon;
    /** The APK's download URL; it also keys the download task and is shown as a QR code. */
    public String url;
    public String packageName;
    public String version;
    public int versionCode;
    /** The display size, for example "12.5MB". */
    public String fileLength;
    public int totalDown;
    public String summary;
    /** Screenshot URLs, separated by commas. */
    public String smallImg;
    public int commentTotal;
}
