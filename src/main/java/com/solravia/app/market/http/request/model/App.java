package com.solravia.app.market.http.request.model;

import com.solravia.library.downloads.dao.DownloadInfo;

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
    /** The lowest Android API level the app runs on. */
    public int minSdk;
    public int typeId;
    public String cateId;
    public String cateTitle;
    public String platform;
    public int sourceFrom;
    public String extraInfo;
    /** The MD5 of the signing certificate; an installed app signed otherwise needs consent. */
    public String certMd5;

    /**
     * A download row for this app, in the fields the downloads, the download log and the thread
     * read.
     */
    public DownloadInfo toEntity() {
        DownloadInfo entity = new DownloadInfo();
        entity.setUri(url);
        entity.setName(title);
        entity.setPackageName(packageName);
        entity.setPauseReason(versionCode);
        entity.setAppLabel(version);
        entity.setLocalPath(icon);
        entity.setCategory(String.valueOf(softId));
        entity.setRetryAfter(minSdk);
        entity.setNote(String.valueOf(minSdk));
        entity.setDescription(certMd5);
        entity.setVersion(typeId);
        entity.setDestinationDir(cateId);
        entity.setTag(cateTitle);
        entity.setContentLocation(platform);
        entity.setPriority(sourceFrom);
        entity.setMd5(extraInfo);
        return entity;
    }
}
