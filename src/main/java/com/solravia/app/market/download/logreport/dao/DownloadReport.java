/*
 * Holds one row of the DOWNLOAD_REPORT table as a mutable bean. DownloadReportDao fills it from a
 * cursor and binds it back into insert and update statements. Every field uses a wrapper type, so
 * null stands for a SQL NULL column: the DAO skips binding nulls and reads NULL columns back as
 * null rather than 0 or an empty string. The id stays null until the row is inserted, when the DAO
 * writes the generated row id back through setId.
 */
package com.solravia.app.market.download.logreport.dao;

 /**
 * Entity mapped to table "DOWNLOAD_REPORT".
 */
public class DownloadReport {

    /**
     * Primary key, stored in column _id. Null means the row is not yet inserted, which is what
     * DownloadReportDao.hasKey checks, and it lets SQLite assign the next AUTOINCREMENT value.
     */
    private Long id;
    /**
     * Together with type, this forms the unique index download_report_unique, so at most one row
     * per (downloadId, type) pair is stored. DownloadReportManager looks rows up by this pair.
     */
    private String downloadId;
    private String softId;
    private String platform;
    private String extraInfo;
    private String softName;
    private Integer sourceFrom;
    private Integer isUpdate;
    private Integer type;
    /**
     * Column REPORTED; DownloadReportManager.queryByType compares its argument against this field,
     * not against type.
     */
    private Integer reported;
    private String fileMd5;
    private Integer softVercode;
    private String packageName;
    private Integer appVercode;
    private String appVersion;
    private Integer typeId;
    private String cateId;
    private String cateTitle;
    private Integer isMd5Changed;

    public DownloadReport() {
    }

    /**
     * Argument order follows the column order 0 to 18 declared in DownloadReportDao.Properties.
     * readEntity passes cursor values by position, so swapping two parameters of the same type,
     * such as downloadId and softId, would silently put values into the wrong fields.
     */
    public DownloadReport(Long id, String downloadId, String softId, String platform, String extraInfo, String softName, Integer sourceFrom, Integer isUpdate, Integer type, Integer reported, String fileMd5, Integer softVercode, String packageName, Integer appVercode, String appVersion, Integer typeId, String cateId, String cateTitle, Integer isMd5Changed) {
        this.id = id;
        this.downloadId = downloadId;
        this.softId = softId;
        this.platform = platform;
        this.extraInfo = extraInfo;
        this.softName = softName;
        this.sourceFrom = sourceFrom;
        this.isUpdate = isUpdate;
        this.type = type;
        this.reported = reported;
        this.fileMd5 = fileMd5;
        this.softVercode = softVercode;
        this.packageName = packageName;
        this.appVercode = appVercode;
        this.appVersion = appVersion;
        this.typeId = typeId;
        this.cateId = cateId;
        this.cateTitle = cateTitle;
        this.isMd5Changed = isMd5Changed;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getSoftId() {
        return softId;
    }

    public void setSoftId(String softId) {
        this.softId = softId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getSoftName() {
        return softName;
    }

    public void setSoftName(String softName) {
        this.softName = softName;
    }

    public Integer getSourceFrom() {
        return sourceFrom;
    }

    public void setSourceFrom(Integer sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public Integer getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(Integer isUpdate) {
        this.isUpdate = isUpdate;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getReported() {
        return reported;
    }

    public void setReported(Integer reported) {
        this.reported = reported;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public Integer getSoftVercode() {
        return softVercode;
    }

    public void setSoftVercode(Integer softVercode) {
        this.softVercode = softVercode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Integer getAppVercode() {
        return appVercode;
    }

    public void setAppVercode(Integer appVercode) {
        this.appVercode = appVercode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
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

    public String getCateTitle() {
        return cateTitle;
    }

    public void setCateTitle(String cateTitle) {
        this.cateTitle = cateTitle;
    }

    public Integer getIsMd5Changed() {
        return isMd5Changed;
    }

    public void setIsMd5Changed(Integer isMd5Changed) {
        this.isMd5Changed = isMd5Changed;
    }

}
