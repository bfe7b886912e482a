/*
 * Holds one download row as a plain mutable object that greenDAO loads and stores through
 * DownloadsDao, which DownloadsDaoSession registers for this class. DownloadDbManager reads _id,
 * uri, status, flag, packageName and appName from it to query, timestamp, log and dispatch
 * downloads. flag starts at 1 and travels with the id to DownloadService, while checked and note
 * are set only through their setters.
 */
package com.solravia.library.downloads.dao;

public class DownloadInfo {

    /**
     * Primary key: null until greenDAO inserts the row and writes the key back. DownloadDbManager
     * unboxes it, so it must be set before update or dispatch.
     */
    private Long _id;
    /**
     * Matched by queryByUri; inserting a row first passes every older row with the same uri to
     * markDownloads.
     */
    private String uri;
    private String mimeType;
    private Integer speed;
    private Integer deleteFile;
    private Long totalBytes;
    private String fileName;
    private String etag;
    private Integer currentSize;
    private Integer allowedNetworks;
    private Integer versionCode;
    /**
     * Null or not, it steers DownloadDbManager: 200 or 602 stamps lastModifiedTime and is
     * forwarded to the manager's handler, and null makes update message the service instead of
     * restarting it.
     */
    private Integer status;
    private Integer typeId;
    private String cateId;
    /**
     * Set by DownloadDbManager from System.currentTimeMillis, so milliseconds since the epoch.
     */
    private Long lastModifiedTime;
    private String localPath;
    private Long currentBytes;
    private Long startTime;
    private String redirectUri;
    /**
     * Written with packageName into the error logs of update and insert.
     */
    private String appName;
    private String iconUrl;
    /**
     * Matched by queryByPkgName.
     */
    private String packageName;
    private String statusText;
    private String filePath;
    private String extraInfo;
    private Integer sourceFrom;
    private String patchUrl;
    private Integer notificationVisibility;
    private String softId;
    private Integer validateFailures;
    private String certMd5;
    private String platform;
    private String cookie;
    private String versionName;
    private Integer minSdkVersion;
    private Integer appType;
    /**
     * Also written by setSignatureFlag, so the two setters share this value.
     */
    private Integer signatureError;
    private Integer deleted;
    private String cateTitle;
    private Integer isUpdate;
    private String contentDisposition;
    private String comment;
    private Integer zsSoft;
    /**
     * Starts at 1 and the full constructor leaves it alone, so rows built either way hold 1 until
     * setFlag. DownloadDbManager unboxes it as the "downloads.flag" extra or msg.arg1, so it must
     * not become null.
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

    /**
     * Leaves every field null except flag, which keeps its initial 1.
     */
    public DownloadInfo() {
    }

    /**
     * Assigns each parameter to the field of the same name; flag, checked and note are not
     * parameters and keep their initial values.
     */
    public DownloadInfo(Long _id, String uri, String mimeType, Integer speed, Integer deleteFile, Long totalBytes, String fileName, String etag, Integer currentSize, Integer allowedNetworks, Integer versionCode, Integer status, Integer typeId, String cateId, Long lastModifiedTime, String localPath, Long currentBytes, Long startTime, String redirectUri, String appName, String iconUrl, String packageName, String statusText, String filePath, String extraInfo, Integer sourceFrom, String patchUrl, Integer notificationVisibility, String softId, Integer validateFailures, String certMd5, String platform, String cookie, String versionName, Integer minSdkVersion, Integer appType, Integer signatureError, Integer deleted, String cateTitle, Integer isUpdate, String contentDisposition, String comment, Integer zsSoft) {
        this._id = _id;
        this.uri = uri;
        this.mimeType = mimeType;
        this.speed = speed;
        this.deleteFile = deleteFile;
        this.totalBytes = totalBytes;
        this.fileName = fileName;
        this.etag = etag;
        this.currentSize = currentSize;
        this.allowedNetworks = allowedNetworks;
        this.versionCode = versionCode;
        this.status = status;
        this.typeId = typeId;
        this.cateId = cateId;
        this.lastModifiedTime = lastModifiedTime;
        this.localPath = localPath;
        this.currentBytes = currentBytes;
        this.startTime = startTime;
        this.redirectUri = redirectUri;
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.packageName = packageName;
        this.statusText = statusText;
        this.filePath = filePath;
        this.extraInfo = extraInfo;
        this.sourceFrom = sourceFrom;
        this.patchUrl = patchUrl;
        this.notificationVisibility = notificationVisibility;
        this.softId = softId;
        this.validateFailures = validateFailures;
        this.certMd5 = certMd5;
        this.platform = platform;
        this.cookie = cookie;
        this.versionName = versionName;
        this.minSdkVersion = minSdkVersion;
        this.appType = appType;
        this.signatureError = signatureError;
        this.deleted = deleted;
        this.cateTitle = cateTitle;
        this.isUpdate = isUpdate;
        this.contentDisposition = contentDisposition;
        this.comment = comment;
        this.zsSoft = zsSoft;
    }

    /**
     * Null before the first insert.
     */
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

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public Integer getDeleteFile() {
        return deleteFile;
    }

    public void setDeleteFile(Integer deleteFile) {
        this.deleteFile = deleteFile;
    }

    public Long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(Long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public Integer getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(Integer currentSize) {
        this.currentSize = currentSize;
    }

    public Integer getAllowedNetworks() {
        return allowedNetworks;
    }

    public void setAllowedNetworks(Integer allowedNetworks) {
        this.allowedNetworks = allowedNetworks;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Setting null here changes how DownloadDbManager.update dispatches.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public Long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(Long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public Long getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(Long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Integer getSourceFrom() {
        return sourceFrom;
    }

    public void setSourceFrom(Integer sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public void setPatchUrl(String patchUrl) {
        this.patchUrl = patchUrl;
    }

    public Integer getNotificationVisibility() {
        return notificationVisibility;
    }

    public void setNotificationVisibility(Integer notificationVisibility) {
        this.notificationVisibility = notificationVisibility;
    }

    public String getSoftId() {
        return softId;
    }

    public void setSoftId(String softId) {
        this.softId = softId;
    }

    public Integer getValidateFailures() {
        return validateFailures;
    }

    public void setValidateFailures(Integer validateFailures) {
        this.validateFailures = validateFailures;
    }

    public String getCertMd5() {
        return certMd5;
    }

    public void setCertMd5(String certMd5) {
        this.certMd5 = certMd5;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Integer getMinSdkVersion() {
        return minSdkVersion;
    }

    public void setMinSdkVersion(Integer minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public Integer getAppType() {
        return appType;
    }

    public void setAppType(Integer appType) {
        this.appType = appType;
    }

    public Integer getSignatureError() {
        return signatureError;
    }

    public void setSignatureError(Integer signatureError) {
        this.signatureError = signatureError;
    }

    public Integer getDeleted() {
        return deleted;
    }

    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }

    public String getCateTitle() {
        return cateTitle;
    }

    public void setCateTitle(String cateTitle) {
        this.cateTitle = cateTitle;
    }

    public Integer getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(Integer isUpdate) {
        this.isUpdate = isUpdate;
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

    public Integer getZsSoft() {
        return zsSoft;
    }

    public void setZsSoft(Integer zsSoft) {
        this.zsSoft = zsSoft;
    }

    /**
     * Returns null only after setFlag(null), which DownloadDbManager cannot unbox.
     */
    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    /**
     * Records the signature check: 2 when the APK is not signed like the installed app, so it is
     * not installed automatically. Kept in signatureError.
     */
    public void setSignatureFlag(int flag) {
        // Same field as setSignatureError, so whichever runs last wins.
        this.signatureError = flag;
    }

    /**
     * Null until setNote is called.
     */
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * False until setChecked(true).
     */
    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
