/*
 * Static helpers that test whether a character lies in CJK or related punctuation and full-width
 * blocks, read the name, package and version of an uninstalled APK into an AppInfo, and turn byte
 * counts into short size strings.
 */
package com.solravia.library.b;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solravia.library.AppInfo;

import java.lang.Character.UnicodeBlock;
import java.util.Locale;

public class AppUtils {

	public static boolean isChineseChar(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		// A character counts as Chinese if its Unicode block is a CJK ideograph block or one of
		// the punctuation or full-width blocks. So ASCII letters return false, while '，' or '“'
		// return true.
		return ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS 
				|| ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS 
				|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A 
				|| ub == UnicodeBlock.GENERAL_PUNCTUATION 
				|| ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION 
				|| ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}

    /**
     * 获得未安装程序的信息
     * @param context 上下文
     * @param path APK的路径
     * @return  APK信息实体
     */
    public static AppInfo getApkInfo(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        AppInfo app = null;
        if (pm != null) {
            // Parses the archive without installing it; the result stays null if the package
            // manager is missing or the file cannot be parsed.
            PackageInfo info = pm.getPackageArchiveInfo(path,
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                // Both paths point at the archive so that loadLabel can read the label from the
                // archive's own resources.
                appInfo.sourceDir = path;
                appInfo.publicSourceDir = path;
                app = new AppInfo();
                app.setAppName(appInfo.loadLabel(pm).toString());
                app.setPackageName(info.packageName);
                app.setVersionName(info.versionName);
                app.setCurVersionCode(info.versionCode);
                app.setApkLocUrl(path);
            }
        }
        return app;
    }


    /**
     * 格式化SIZE
     * @param fileS 以B(字节)为单位
     * @return size pattern=0.00
     */
    public static String formatSize(long fileS) {
        String fileSizeString = "";
        // Traced thresholds: 0 gives "0KB", 1 to 1024 bytes give "1KB", and 500000 gives "488KB"
        // by integer division. Values stay in KB up to 800 KB, in MB with two decimals up to 800
        // MB, then in GB up to 800 GB, and TB beyond that.
        if (fileS == 0) {
            fileSizeString = "0KB";
        } else if (fileS <= 1024) {
            fileSizeString = "1KB";
        } else if (fileS <= 800 * 1024) {
            fileSizeString = (fileS / 1024) + "KB";
        } else if (fileS <= 800 * 1024 * 1024) {
            // Locale.CHINA fixes '.' as the decimal separator on any device; for example, 1572864
            // bytes gives "1.50MB".
            fileSizeString = String.format(Locale.CHINA, "%.2f", (fileS / (1024 * 1024.0f))) + "MB";
        } else {
            float gigabytes = (fileS / (1024 * 1024 * 1024.0f));
            if (gigabytes <= 800) {
                fileSizeString = String.format(Locale.CHINA, "%.2f", (double) gigabytes) + "GB";
            } else {
                fileSizeString = String.format(Locale.CHINA, "%.2f", (double) (gigabytes / 1024)) + "TB";
            }
        }
        return fileSizeString;
    }

    /**
     * 格式化SIZE
     * @param fileS 以B(字节)为单位
     * @param pattern pattern格式
     * @return size pattern=0.00
     */
    public static String formatSizeWithPattern(long fileS, String pattern) {
        // Uses the same thresholds as formatSize, but pattern is the format string, applied with
        // the default locale, so it needs one floating-point conversion such as "%.1f".
        String fileSizeString = "";
        if (fileS == 0) {
            fileSizeString = "0KB";
        } else if (fileS <= 1024) {
            fileSizeString = "1KB";
        } else if (fileS <= 800 * 1024) {
            fileSizeString = (fileS / 1024) + "KB";
        } else if (fileS <= 800 * 1024 * 1024) {
            fileSizeString = String.format(pattern, (fileS / (1024 * 1024.0f))) + "MB";
        } else {
            float gigabytes = (fileS / (1024 * 1024 * 1024.0f));
            if (gigabytes <= 800) {
                fileSizeString = String.format(pattern, (double) gigabytes) + "GB";
            } else {
                fileSizeString = String.format(pattern, (double) (gigabytes / 1024)) + "TB";
            }
        }
        return fileSizeString;
    }
}
