/*
 * Carries one application's descriptive data (name, package, size text, version name and codes,
 * download and local paths, icon, description and two flags) and moves it between Android
 * components as a Parcelable. writeToParcel writes the fields in a fixed order, and the CREATOR's
 * readFromParcel reads them back in exactly that order to fill a fresh instance through the
 * setters. Because of this, any field added or reordered must be changed on both sides together.
 */
package com.solravia.library;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用信息实体
 */
public class AppInfo implements Parcelable {

    public String appName; // 应用程序名称
    public String packageName;// 应用程序包名
    public String appSize; // 应用程序大小
    public String versionName; // 应用程序版本名称

    /**
     * Both version codes stay 0 until set; AppUtils.getApkInfo fills only curVersionCode, from the
     * archive's versionCode.
     */
    public int lastestVersionCode;// 最新版本号
    public int curVersionCode;// 当前版本号

    public String apkUrl;// apk下载地址
    /**
     * AppUtils.getApkInfo stores here the path of the archive it parsed.
     */
    public String apkLocUrl;// apk本地保存地址
    public String appIconUrl;// 应用程序的图标链接
    public String description; // 应用的描述
    /**
     * Parcelled last, after the two flag arrays, through writeParcelable.
     */
    public Bitmap appIcon; // 应用程序的图标

    public boolean isUnionSoftware;// 是否是联盟软件
    public boolean isDown;// 是否正在下载

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setLastestVersionCode(int lastestVersionCode) {
        this.lastestVersionCode = lastestVersionCode;
    }

    public int getCurVersionCode() {
        return curVersionCode;
    }

    public void setCurVersionCode(int curVersionCode) {
        this.curVersionCode = curVersionCode;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setApkLocUrl(String apkLocUrl) {
        this.apkLocUrl = apkLocUrl;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAppIcon(Bitmap appIcon) {
        this.appIcon = appIcon;
    }

    public void setUnionSoftware(boolean isUnionSoftware) {
        this.isUnionSoftware = isUnionSoftware;
    }

    public void setDown(boolean isDown) {
        this.isDown = isDown;
    }

    @Override
    public String toString() {
        // Lists every field, including the Bitmap's own toString, so the output shows the bitmap's
        // object string, not its pixels.
        return "AppInfo [appName=" + appName + ", packageName=" + packageName
                + ", appSize=" + appSize + ", versionName=" + versionName
                + ", lastestVersionCode=" + lastestVersionCode
                + ", curVersionCode=" + curVersionCode + ", apkUrl=" + apkUrl
                + ", apkLocUrl=" + apkLocUrl + ", appIconUrl=" + appIconUrl
                + ", description=" + description + ", appIcon=" + appIcon
                + ", isUnionSoftware=" + isUnionSoftware + ", isDown=" + isDown
                + "]";
    }

    //--------------------------------parcelable---------------------------------

    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {

        @Override
        public AppInfo createFromParcel(Parcel source) {
            // Delegates to readFromParcel, which builds a new instance field by field.
            return readFromParcel(source);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return createArray(size);
        }

        // Reads values in the sequence writeToParcel wrote them: four strings, two ints (latest,
        // then current version code), four strings, two one-element boolean arrays, then the icon.
        // Reading out of order would shift every later value into the wrong field.
        public AppInfo readFromParcel(Parcel source) {
            AppInfo appInfo = new AppInfo();
            appInfo.setAppName(source.readString());
            appInfo.setPackageName(source.readString());
            appInfo.setAppSize(source.readString());
            appInfo.setVersionName(source.readString());
            appInfo.setLastestVersionCode(source.readInt());
            appInfo.setCurVersionCode(source.readInt());
            appInfo.setApkUrl(source.readString());
            appInfo.setApkLocUrl(source.readString());
            appInfo.setAppIconUrl(source.readString());
            appInfo.setDescription(source.readString());

            boolean[] flags;

            // Each flag was written as its own one-element array, so each read needs a fresh array
            // of length 1; readBooleanArray compares the stored length with the array passed in.
            flags = new boolean[1];
            source.readBooleanArray(flags);
            appInfo.setUnionSoftware(flags[0]);

            flags = new boolean[1];
            source.readBooleanArray(flags);
            appInfo.setDown(flags[0]);

            // The Bitmap class loader is passed so that the parcelled icon can be re-created on
            // this side.
            appInfo.setAppIcon(source
                    .<Bitmap>readParcelable(Bitmap.class.getClassLoader()));
            return appInfo;
        }

        public AppInfo[] createArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0, so no special content flags are reported for this object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // When dest is null, nothing is written and the call simply returns.
        if (dest != null) {
            dest.writeString(appName);
            dest.writeString(packageName);
            dest.writeString(appSize);
            dest.writeString(versionName);
            dest.writeInt(lastestVersionCode);
            dest.writeInt(curVersionCode);
            dest.writeString(apkUrl);
            dest.writeString(apkLocUrl);
            dest.writeString(appIconUrl);
            dest.writeString(description);
            // Booleans go out as one-element arrays, matching the readBooleanArray calls on the
            // read side.
            dest.writeBooleanArray(new boolean[]{isUnionSoftware});
            dest.writeBooleanArray(new boolean[]{isDown});
            // The caller's flags are passed through to the bitmap's own parcelling.
            dest.writeParcelable(appIcon, flags);
        }
    }
}
