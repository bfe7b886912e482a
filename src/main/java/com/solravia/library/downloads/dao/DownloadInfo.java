package com.solravia.library.downloads.dao;

/**
 * Persisted row for one download, one field per column, with nullable wrappers so a missing value
 * stays null instead of zero.
 */
public class DownloadInfo {

    private Long _id;
    private String uri;
    private String referer;
    private Integer networkType;
    private Integer totalSize;
    private Long scheduledTime;
    private String cookie;
    private String userAgent;
    private Integer currentSize;
    private Integer errorCode;
    private Integer pauseReason;
    private Integer status;
    private Integer version;
    private String destinationDir;
    private Long lastModifiedTime;
    private String mimeType;
    private Long timeout;
    private Long startTime;
    private String extra;
    private String name;
    private String localPath;
    private String packageName;
    private String fileName;
    private String filePath;
    private String md5;
    private Integer priority;
    private String etag;
    private Integer notificationVisibility;
    private String category;
    private Integer retryCount;
    private String description;
    private String contentLocation;
    private String contentType;
    private String appLabel;
    private Integer retryAfter;
    private Integer numFailed;
    private Integer mediaScanned;
    private Integer deleted;
    private String tag;
    private Integer redirectCount;
    private String contentDisposition;
    private String comment;
    private Integer allowedNetworks;
    /**
     * Starts at 1 and is not set by the full constructor, so rows built from the database keep 1
     * unless set afterwards; it is sent as the flag extra when the download service is started.
     */
    private Integer flag = 1;
    /**
     * Not set by either constructor, so it is false until set; true once the user has agreed to
     * update over a signature mismatch.
     */
    private boolean checked;
    /**
     * Not set by the full constructor: the Android version the app needs, for the SDK dialog.
     */
    private String note;

    public DownloadInfo() {
    }

    /**
     * Takes every persisted column in order; flag, checked and note are left at their defaults.
     */
    public DownloadInfo(Long _id, String uri, String referer, Integer networkType, Integer totalSize, Long scheduledTime, String cookie, String userAgent, Integer currentSize, Integer errorCode, Integer pauseReason, Integer status, Integer version, String destinationDir, Long lastModifiedTime, String mimeType, Long timeout, Long startTime, String extra, String name, String localPath, String packageName, String fileName, String filePath, String md5, Integer priority, String etag, Integer notificationVisibility, String category, Integer retryCount, String description, String contentLocation, String contentType, String appLabel, Integer retryAfter, Integer numFailed, Integer mediaScanned, Integer deleted, String tag, Integer redirectCount, String contentDisposition, String comment, Integer allowedNetworks) {
        this._id = _id;
        this.uri = uri;
        this.referer = referer;
        this.networkType = networkType;
        this.totalSize = totalSize;
        this.scheduledTime = scheduledTime;
        this.cookie = cookie;
        this.userAgent = userAgent;
        this.currentSize = currentSize;
        this.errorCode = errorCode;
        this.pauseReason = pauseReason;
        this.status = status;
        this.version = version;
        this.destinationDir = destinationDir;
        this.lastModifiedTime = lastModifiedTime;
        this.mimeType = mimeType;
        this.timeout = timeout;
        this.startTime = startTime;
        this.extra = extra;
        this.name = name;
        this.localPath = localPath;
        this.packageName = packageName;
        this.fileName = fileName;
        this.filePath = filePath;
        this.md5 = md5;
        this.priority = priority;
        this.etag = etag;
        this.notificationVisibility = notificationVisibility;
        this.category = category;
        this.retryCount = retryCount;
        this.description = description;
        this.contentLocation = contentLocation;
        this.contentType = contentType;
        this.appLabel = appLabel;
        this.retryAfter = retryAfter;
        this.numFailed = numFailed;
        this.mediaScanned = mediaScanned;
        this.deleted = deleted;
        this.tag = tag;
        this.redirectCount = redirectCount;
        this.contentDisposition = contentDisposition;
        this.comment = comment;
        this.allowedNetworks = allowedNetworks;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public Integer getNetworkType() {
        return networkType;
    }

    public void setNetworkType(Integer networkType) {
        this.networkType = networkType;
    }

    public Integer getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(Integer totalSize) {
        this.totalSize = totalSize;
    }

    public Long getScheduledTime() {
        return scheduledTime;
    }

    public void setScheduledTime(Long scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public Integer getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(Integer currentSize) {
        this.currentSize = currentSize;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public Integer getPauseReason() {
        return pauseReason;
    }

    public void setPauseReason(Integer pauseReason) {
        this.pauseReason = pauseReason;
    }

    /**
     * Status 200 and 602 are treated as final states by the database manager, which stamps the
     * last modified time and notifies the manager's handler for them.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getDestinationDir() {
        return destinationDir;
    }

    public void setDestinationDir(String destinationDir) {
        this.destinationDir = destinationDir;
    }

    public Long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(Long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public Long getTimeout() {
        return timeout;
    }

    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public Integer getNotificationVisibility() {
        return notificationVisibility;
    }

    public void setNotificationVisibility(Integer notificationVisibility) {
        this.notificationVisibility = notificationVisibility;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContentLocation() {
        return contentLocation;
    }

    public void setContentLocation(String contentLocation) {
        this.contentLocation = contentLocation;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public Integer getRetryAfter() {
        return retryAfter;
    }

    public void setRetryAfter(Integer retryAfter) {
        this.retryAfter = retryAfter;
    }

    public Integer getNumFailed() {
        return numFailed;
    }

    public void setNumFailed(Integer numFailed) {
        this.numFailed = numFailed;
    }

    public Integer getMediaScanned() {
        return mediaScanned;
    }

    public void setMediaScanned(Integer mediaScanned) {
        this.mediaScanned = mediaScanned;
    }

    public Integer getDeleted() {
        return deleted;
    }

    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Integer getRedirectCount() {
        return redirectCount;
    }

    public void setRedirectCount(Integer redirectCount) {
        this.redirectCount = redirectCount;
    }

    public String getContentDisposition() {
        return contentDisposition;
    }

    public void setContentDisposition(String contentDisposition) {
        this.contentDisposition = contentDisposition;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getAllowedNetworks() {
        return allowedNetworks;
    }

    public void setAllowedNetworks(Integer allowedNetworks) {
        this.allowedNetworks = allowedNetworks;
    }

    /**
     * Unboxed by the database manager without a null check, so setting null here makes the next
     * insert or update throw.
     */
    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    /**
     * Records the signature check: 2 when the APK is not signed like the installed app, so it is
     * not installed automatically. Kept in the mediaScanned column.
     */
    public void setSignatureFlag(int flag) {
        this.mediaScanned = flag;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
