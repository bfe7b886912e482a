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
        // A fresh row on every call; this app's fields are only copied into it.
        DownloadInfo entity = new DownloadInfo();
        entity.setUri(url);
        entity.setAppName(title);
        entity.setPackageName(packageName);
        entity.setVersionCode(versionCode);
        entity.setVersionName(version);
        entity.setIconUrl(icon);
        // DownloadInfo keeps softId as text, for example 42 becomes "42".
        entity.setSoftId(String.valueOf(softId));
        entity.setMinSdkVersion(minSdk);
        // The note also carries minSdk as text, alongside setMinSdkVersion.
        entity.setNote(String.valueOf(minSdk));
        entity.setCertMd5(certMd5);
        entity.setTypeId(typeId);
        entity.setCateId(cateId);
        entity.setCateTitle(cateTitle);
        entity.setPlatform(platform);
        entity.setSourceFrom(sourceFrom);
        entity.setExtraInfo(extraInfo);
        return entity;
    }
}
