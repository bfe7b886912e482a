/*
 * Static helpers for showing and checking market data. They format download counts and file sizes,
 * parse size strings, group app lists into rows of nine for AppRow, XOR and Base64 encode text
 * with a key taken from a hex digest, hash strings and files into lowercase hex, and read the
 * label, package and version of an APK file into a DownloadInfo. The hash helpers share
 * bytesToHex, xorEncode takes its key from hashHex, and hashOfPath hands its file to hashOfFile.
 * The hashing, size-parsing and APK helpers catch their own exceptions and return an empty string,
 * -1 or null.
 */
package com.solravia.app.market.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.solravia.app.market.AppRow;
import com.solravia.app.market.download.DownloadInfo;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.log.Logger;
import com.solravia.app.market.os.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * description : tool utils
 */
public class ApplicationUtils {

    /**
     * 下载量格式转换
     */
    public static CharSequence formatCount(String num) {
        String strValue;
        if (TextUtils.isEmpty(num)) {
            strValue = "";
        } else {
            // The branch is chosen by character count, not by numeric value, so leading zeros or a
            // sign count toward the length. Inputs shorter than five characters pass through
            // unchanged.
            int len = num.length();
            if (len == 5) {
                float value = Float.parseFloat(num);
                strValue = String.format(Locale.CHINA, "", value / 10000) + "";
            } else if (4 < len && len < 9) {
                // Only lengths six to eight reach this branch, because length five is caught
                // above. Integer division truncates: "123456" gives 12.
                int value = Integer.parseInt(num);
                strValue = value / 10000 + "";
            } else if (len == 9) {
                // Keeps the first two digits with a dot between them: "123456789" gives "1.2".
                strValue = num.charAt(0) + "." + num.charAt(1) + "";
            } else if (len >= 10) {
                // Drops the last eight digits: "1234567890" gives "12".
                strValue = num.substring(0, len - 8) + "";
            } else {
                strValue = num + "";
            }
        }
        return strValue;
    }

    public static String formatFileSize(long size) {
        String result;
        // Each unit switches over at 1000 of the smaller unit, not at 1024. For example, 1023
        // bytes takes the KB branch as 1023/1024, formatted "1.00". Sizes of zero or less take the
        // first branch.
        DecimalFormat fpercent = new DecimalFormat("#0.00");
        if (size <= 0) {
            result = ("");
        } else if (size < 1000L) {
            result = (fpercent.format((double) size) + "");
        } else if (size < 1024 * 1000L) {
            result = (fpercent.format(size / 1024.0) + "");
        } else if (size < 1024 * 1024 * 1000L) {
            result = (fpercent.format(size / (1024.0 * 1024.0)) + "");
        } else {
            result = (fpercent.format(size / (1024.0 * 1024.0 * 1024.0)) + "");
        }
        return result;
    }


    /**
     * @param fileSizeStr 文件包大小字符串，末两位为单位
     * @return long 字节数，无法解析时为 -1
     */
    public static long parseFileSize(String fileSizeStr) {
        // The last two characters are the unit and the rest is the number. An English NumberFormat
        // reads '.' as the decimal point and ',' as grouping. It parses the leading number and
        // ignores trailing text. Input shorter than two characters makes substring throw, which is
        // logged and gives -1.
        if (!TextUtils.isEmpty(fileSizeStr)) {
            try {
                String unit = fileSizeStr.substring(fileSizeStr.length() - 2, fileSizeStr.length());
                String num = fileSizeStr.substring(0, fileSizeStr.length() - 2);
                float val = NumberFormat.getInstance(Locale.ENGLISH).parse(num).floatValue();
                if ("".equalsIgnoreCase(unit)) {
                    // The value is multiplied as a float by 1024, 1024² or 1024³ depending on the
                    // branch. longValue then drops the two kept decimals, so the rounding mode
                    // does not change the result: 1.5 × 1024 gives 1536.
                    return new BigDecimal(val * 1024 * 1024).setScale(2, BigDecimal.ROUND_HALF_DOWN).longValue();
                } else if ("".equalsIgnoreCase(unit)) {
                    return new BigDecimal(val * 1024).setScale(2, BigDecimal.ROUND_HALF_DOWN).longValue();
                } else if ("".equalsIgnoreCase(unit)) {
                    return new BigDecimal(val * 1024 * 1024 * 1024).setScale(2, BigDecimal.ROUND_HALF_DOWN).longValue();
                }
            } catch (Exception e) {
                Logger.error("ApplicationUtils", e);
            }
        }
        return -1;
    }

    public static List<AppRow> paginate(List<App> apps) {

        List<AppRow> rows = new ArrayList<>();

        // Builds full rows of nine and then one row for the rest. With 20 apps this gives [0,9),
        // [9,18) and [18,20). With fewer than nine apps, including none, the list itself becomes
        // one row, so an empty input still returns one row. Rows hold subList views backed by
        // apps, so structural changes to apps afterwards make them invalid.
        int remainder = apps.size() % 9;
        int pageCount = apps.size() / 9;
        if (pageCount == 0) {
            final AppRow row = new AppRow();
            row.apps = apps;
            rows.add(row);
        } else {
            int start = 0;
            int end = 9;
            for (int i = 0; i < pageCount; i++) {
                if (end <= apps.size()) {
                    final AppRow row = new AppRow();
                    row.apps = apps.subList(start, end);
                    rows.add(row);
                    start = end;
                    end += 9;
                }
            }
            if (remainder != 0) {
                final int fromIndex = pageCount * 9;
                final int toIndex = apps.size();
                if (fromIndex < toIndex) {
                    final AppRow row = new AppRow();
                    row.apps = apps.subList(fromIndex, toIndex);
                    rows.add(row);
                }
            }
        }
        return rows;
    }


    public static String xorEncode(String rawText) {
        if (rawText == null) {
            return "";
        }
        final String key = hashHex("");
        // hashHex yields null when its input is empty or the digest is unavailable; this turns
        // that into an empty result.
        if (key == null) {
            return "";
        }
        final int keyLen = key.length();
        byte[] src = rawText.getBytes();
        int len = src.length;
        byte[] dst = new byte[src.length];

        for (int i = 0; i < len; i++) {
            final int j = i % keyLen;
            // Byte i is XORed with key character i % keyLen, and the cast keeps the low eight
            // bits. Running the decoded bytes through the same key restores the original bytes.
            dst[i] = (byte) (src[i] ^ key.charAt(j));
        }

        try {
            // Base64.DEFAULT wraps lines at 76 characters and ends with a newline. The output is
            // ASCII, so decoding it as UTF-8 loses nothing.
            return new String(Base64.encode(dst, Base64.DEFAULT), "utf-8");
        } catch (final UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static String hashString(String rawText) {
        if (rawText == null) {
            return "";
        }
        try {
            // Uses UTF-8 explicitly, while hashHex uses the default charset and returns null, not
            // an empty string, for empty input.
            byte[] rawBytes = rawText.getBytes("utf8");

            MessageDigest digest = MessageDigest.getInstance("");
            digest.update(rawBytes, 0, rawBytes.length);

            byte[] encryptedBytes = digest.digest();
            return bytesToHex(encryptedBytes);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String hashOfPath(final String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        final File f = new File(path);
        // Directories and missing paths are rejected before any hashing.
        if (!f.isFile()) {
            return "";
        }
        return hashOfFile(f);
    }


    public static String hashOfFile(final File f) {
        if (f == null || !f.exists()) {
            return "";
        }

        // Reads in 1 KB chunks, so memory use does not grow with file size. Any failure, whether
        // the digest is unavailable or a read goes wrong, yields an empty string.
        final int bufferSize = 1024;
        FileInputStream fis = null;
        final byte[] bytes = new byte[bufferSize];
        try {
            final MessageDigest digest = MessageDigest.getInstance("");
            fis = new FileInputStream(f);
            int length;
            while ((length = fis.read(bytes, 0, bufferSize)) != -1) {
                digest.update(bytes, 0, length);
            }
            return bytesToHex(digest.digest());
        } catch (final Exception ex) {
            ex.printStackTrace();
        } finally {
            // fis is still null when opening failed, so closing has to tolerate null.
            IoUtils.closeQuietly(fis);
        }
        return "";
    }

    private static String bytesToHex(byte[] bytes) {
        if (bytes == null) return "";

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // On a byte, >>> first widens it to a sign-extended int, so the mask is required. For
            // byte 0xAB (-85), 0xFFFFFFAB >>> 4 is 0x0FFFFFFA, and masking gives 0xA, which
            // becomes 'a'.
            int byteValue = (bytes[i] >>> 4) & 0x0F;
            for (int j = 0; j < 2; j++) {
                char curChar;
                if (0 <= byteValue && byteValue <= 9) {
                    curChar = (char) (byteValue + '0');
                } else {
                    curChar = (char) (byteValue - 10 + 'a');
                }
                builder.append(curChar);
                // The second pass uses the low nibble, so 0xAB becomes "ab". Every byte gives
                // exactly two characters.
                byteValue = bytes[i] & 0x0F;
            }
        }

        return builder.toString();
    }


    /// 摘要转小写十六进制，输入为空时返回 null
    public static String hashHex(String msg) {
        String result = null;
        if (!TextUtils.isEmpty(msg)) {
            try {
                MessageDigest md = MessageDigest.getInstance("");
                md.update(msg.getBytes());
                byte[] bytes = md.digest();
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < bytes.length; i++) {
                    // For example, byte -6 becomes 250, which gives "fa", and byte 7 is padded to
                    // "07".
                    int c = bytes[i];
                    if (c < 0)
                        c += 256;  //两位16进制表示的字节高位不能表示1
                    if (c < 16)
                        sb.append("0");   //两位应能表示所有的字节
                    sb.append(Integer.toHexString(c));
                }
                result = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return result;
    }


    public static DownloadInfo getApkInfo(String apkFilePath) {
        DownloadInfo downloadInfo = null;
        PackageManager packageManager = AppContext.getContext().getPackageManager();
        if (packageManager == null || TextUtils.isEmpty(apkFilePath))
            return downloadInfo;

        // Reads the package from the archive file; the app does not have to be installed. The
        // result is null when the path is empty, the package manager is missing, or the archive
        // cannot be parsed.
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // The archive's resources can only be found through these paths, and loadLabel needs
            // them set to resolve the app name.
            appInfo.sourceDir = apkFilePath;
            appInfo.publicSourceDir = apkFilePath;
            downloadInfo = new DownloadInfo();
            downloadInfo.appName = appInfo.loadLabel(packageManager).toString();
            downloadInfo.packageName = packageInfo.packageName;
            downloadInfo.versionName = packageInfo.versionName;
            downloadInfo.versionCode = packageInfo.versionCode;
            downloadInfo.sourcePath = apkFilePath;
        }
        return downloadInfo;
    }
}
