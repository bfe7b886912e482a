/*
 * Picks where a downloaded file goes and reserves it on disk. It also holds small helpers for MIME
 * types, header parsing and a date-named cache directory. resolveDownloadFile is the entry point:
 * it chooses a base directory and derives a name from the task's package and version, the URL or
 * the response headers. It then calls createUniqueTargetFile, which picks an extension, finds an
 * unused "(n)" name and creates the empty file under a shared lock, falling back to the app's
 * internal apk directory. getDailyCacheDirectory, normalizeMimeType and getHeaderLong stand on
 * their own.
 */
package com.solravia.library.downloads;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.solravia.library.a.Logger;
import com.solravia.library.b.FileNameSanitizer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DownloadUtils {
    /**
     * Guards the check-then-create in createUniqueTargetFile, so two threads in this process
     * cannot pick the same unused name before either file exists.
     */
    private static final Object LOCK;
    private static final byte[] EMPTY_BYTES;
    private static final String TAG = DownloadUtils.class.getSimpleName();
    /**
     * Matches only the attachment form with a double-quoted filename, e.g. attachment;
     * filename="a.pdf". An inline disposition or an unquoted name gives no match, and the caller
     * falls back to other sources.
     */
    private static final Pattern CONTENT_DISPOSITION_PATTERN;

    static {
        LOCK = new Object();
        EMPTY_BYTES = new byte[0];
        CONTENT_DISPOSITION_PATTERN = Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");
    }
    private DownloadUtils() {
    }

    /**
     * Chooses the download directory and reserves a unique target file in it.
     *
     * @return the path of the reserved file
     */
    static String resolveDownloadFile(DownloadTask task, DownloadThread.DownloadState state, StorageChecker storageChecker)
            throws StopRequestException {
        // Clamps an unknown (negative) length to 0 on the shared state object itself, so later
        // readers of state also see 0.
        if (state.contentLength < 0) {
            state.contentLength = 0;
        }
        String downloadDir;
        // A fixed shared directory is preferred when it already exists and is both readable and
        // writable; it is not created here.
        File lyDir = new File("/mnt/lyshared");
        if (lyDir.exists() && lyDir.canWrite() && lyDir.canRead()) {
            lyDir = new File(lyDir, DownloadConfig.DOWNLOAD_DIR);
            downloadDir = lyDir.getAbsolutePath();
        } else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            lyDir = new File(Environment.getExternalStorageDirectory(), DownloadConfig.DOWNLOAD_DIR);
            // If the app's download subfolder can't be made on external storage, the public
            // Downloads folder is used instead; that folder is still checked by the mkdirs below.
            if (!lyDir.exists() && !lyDir.mkdirs()) {
                lyDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
            }
            downloadDir = lyDir.getAbsolutePath();
        } else {
            lyDir = new File(DownloadManager.getContext().getFilesDir(), "apk");
            downloadDir = lyDir.getAbsolutePath();
        }
        // Applies to whichever branch was taken, so the base directory must exist before a name is
        // chosen.
        if (!lyDir.exists() && !lyDir.mkdirs()) {
            throw new StopRequestException(492,
                    "unable to create external downloads directory " + lyDir.getPath());
        }
        String filename;
        // Name priority is package_version when both are set (e.g. com.x.app and 1.2 give
        // com.x.app_1.2), then a name parsed from an .apk URL, then the header- and URL-based
        // fallback.
        if (!TextUtils.isEmpty(task.packageName)
                && !TextUtils.isEmpty(task.versionName)) {
            filename = FileNameSanitizer.sanitize(task.packageName + "_" + task.versionName);
        } else if (state.originalUrl.contains(".apk")) {
            filename = FileNameSanitizer.sanitize(fileNameFromUrl(state));
        } else {
            filename = generateFileName(state);
        }
        long length = state.contentLength;
        // The directory actually used is whatever selectDirectory returns when given downloadDir
        // and the clamped length.
        String externalDir = storageChecker.selectDirectory(
                DownloadManager.getContext(), downloadDir, length);
        return createUniqueTargetFile(externalDir,
                filename, state.mimeType, state.originalUrl);
    }

    private static String fileNameFromUrl(DownloadThread.DownloadState state) {
        String name;
        if (TextUtils.isEmpty(state.originalUrl)) {
            name = generateFileName(state);
        } else {
            URI uri;
            try {
                // URI.create throws IllegalArgumentException on a malformed string; catching it
                // here turns that into a fallback name instead of aborting the download.
                uri = URI.create(state.originalUrl);
            } catch (Exception e) {
                e.printStackTrace();
                return generateFileName(state);
            }
            name = null;
            String fragment = uri.getFragment();
            if (!TextUtils.isEmpty(fragment)) {
                name = apkNameFromUrlPart(fragment);
            }
            String query = uri.getQuery();
            if (TextUtils.isEmpty(name)
                    && !TextUtils.isEmpty(query)) {
                name = apkNameFromUrlPart(query);
            }
            String path = uri.getPath();
            if (TextUtils.isEmpty(name)
                    && !TextUtils.isEmpty(path)) {
                name = apkNameFromUrlPart(path);
            }
            if (TextUtils.isEmpty(name)) {
                name = generateFileName(state);
            }
        }
        return name;
    }

    /**
     * Returns the text before the last .apk, cut after the last / or =. For example,
     * /files/app-release.apk gives app-release, app.apk gives app, and a part without .apk gives
     * an empty string.
     */
    private static String apkNameFromUrlPart(String urlPart) {
        String name = "";
        if (!TextUtils.isEmpty(urlPart) && urlPart.contains(".apk")) {
            int holdTailPosition = urlPart.lastIndexOf(".apk");
            int beginPosition = urlPart.lastIndexOf("/");
            int beginPositionOfEqual = urlPart.lastIndexOf("=");
            int topPosition = beginPosition > beginPositionOfEqual ? beginPosition : beginPositionOfEqual;
            if (beginPosition == -1 && beginPositionOfEqual == -1) {
                name = urlPart.substring(0, holdTailPosition);
            } else {
                // When .apk is not at the end, as in id=game.apk&x=1, the part is first cut at
                // .apk to id=game and then trimmed after the last / and the last =, giving game.
                if (urlPart.endsWith(".apk")) {
                    name = urlPart.substring(topPosition + 1, holdTailPosition);
                } else {
                    String tmp = urlPart.substring(0, holdTailPosition);
                    tmp = afterLastOccurrence(tmp, "/");
                    tmp = afterLastOccurrence(tmp, "=");
                    name = tmp;
                }
            }
        }
        return name;
    }

    /**
     * Recurses past each occurrence of key, so the result is the text after the last one: a/b/c
     * with / gives c. Without key, the string is returned unchanged.
     */
    private static String afterLastOccurrence(String str, String key) {
        int occurrence = str.indexOf(key);
        String tmp;
        if (occurrence != -1) {
            tmp = str.substring(occurrence + 1);
            tmp = afterLastOccurrence(tmp, key);
        } else {
            tmp = str;
        }
        return tmp;
    }

    /**
     * Generate a file name based on the response's filename, content-location,
     * and URI.  These are tried in order, and the first available is used.
     */
    private static String generateFileName(DownloadThread.DownloadState state) {
        String filename = null;
        if (state.contentDisposition != null) {
            filename = parseContentDispositionName(state.contentDisposition);
            if (filename != null) {
                if (DownloadManager.debugEnabled) {
                    Log.v("DownloadManager", "getting filename from content-disposition");
                }
                // Keeps only the last path segment of the header name, e.g. dir/report.pdf becomes
                // report.pdf, so the name carries no directory part.
                int index = filename.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = filename.substring(index);
                }
            }
        }

        // Content-Location is used only when it does not end in / and has no query; e.g.
        // /files/doc.txt gives doc.txt.
        if (filename == null && state.contentLocation != null) {
            String decodedContentLocation = Uri.decode(state.contentLocation);
            if (decodedContentLocation != null
                    && !decodedContentLocation.endsWith("/")
                    && decodedContentLocation.indexOf('?') < 0) {
                if (DownloadManager.debugEnabled) {
                    Log.v("DownloadManager", "getting filename from content-location");
                }
                int index = decodedContentLocation.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = decodedContentLocation.substring(index);
                } else {
                    filename = decodedContentLocation;
                }
            }
        }
        if (filename == null) {
            String decodedUrl = Uri.decode(state.originalUrl);
            if (decodedUrl != null && !decodedUrl.endsWith("/") && decodedUrl.indexOf('?') < 0) {
                int index = decodedUrl.lastIndexOf('/') + 1;
                if (index > 0) {
                    if (DownloadManager.debugEnabled) {
                        Log.v("DownloadManager", "getting filename from uri");
                    }
                    filename = decodedUrl.substring(index);
                }
            }
        }
        if (filename == null) {
            if (DownloadManager.debugEnabled) {
                Log.v("DownloadManager", "using default filename");
            }
            // Last resort when no header or URL segment yielded a name.
            filename = "downloadfile";
        }
        return FileNameSanitizer.sanitize(filename);
    }

    /**
     * Parse the filename out of the Content-Disposition HTTP Header.
     */
    private static String parseContentDispositionName(String contentDisposition) {
        try {
            Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
            // find scans anywhere in the header, so text before attachment does not prevent a
            // match.
            if (m.find()) {
                return m.group(1);
            }
        } catch (IllegalStateException ex) {
        }
        return null;
    }

    /**
     * Creates a filename (where the file should be saved) from info about a download.
     * This file will be touched to reserve it.
     */
    private static String createUniqueTargetFile(final String targetDir, final String filename,
                                                 final String mimeType, String originalUrl)
            throws StopRequestException {
        String extension = null;
        final String name;
        // Any name containing .apk is cut at its first .apk and given the .apk extension, so
        // game.apk.part gives game. A name that starts with .apk becomes downloadfile.
        if (filename.contains(".apk")) {
            int index = filename.indexOf(".apk");
            if (index == 0) {
                name = "downloadfile";
            } else {
                name = filename.substring(0, index);
            }
            extension = ".apk";
        } else {
            extension = chooseFileExtension(mimeType, originalUrl);
            // Drops a query tail that can come from a URL-derived extension, e.g. .zip?x=1 becomes
            // .zip.
            if (extension.contains("?")) {
                extension = extension.substring(0, extension.indexOf("?"));
            }
            // A name that already ends with the extension does not get it twice.
            name = filename.endsWith(extension)
                    ? filename.substring(0, filename.length() - extension.length()) : filename;
        }
        String target = targetDir + File.separator + name;
        // Holding LOCK through both makeUniqueFileName and createNewFile makes the existence check
        // and the reservation one step within this process.
        synchronized (LOCK) {
            target = makeUniqueFileName(target, extension);
            File uniqueFile = new File(target);
            try {
                // createNewFile returns false when the path already exists. That case and an
                // IOException both retry in the internal apk directory, and an empty result there
                // ends the download with status 492.
                if (!uniqueFile.createNewFile()) {
                    String tmp = createInternalDownloadFile(target, name, extension);
                    if (TextUtils.isEmpty(tmp))
                        throw new StopRequestException(492, "Failed to create target file " + target);
                    else
                        return tmp;
                }
            } catch (IOException e) {
                String tmp = createInternalDownloadFile(target, name, extension);
                if (TextUtils.isEmpty(tmp))
                    throw new StopRequestException(492, "Failed to create target file " + target, e);
                else
                    return tmp;
            }
        }
        return target;
    }

    /**
     * 缓存到内部存储目录
     */
    private static String createInternalDownloadFile(String target,
                                                     String filename, String extension) throws StopRequestException {
        // Returns an empty string instead of a path when target is null, when target is already
        // under the internal apk directory (so the fallback is not repeated there), or when the
        // file cannot be created. Only a failed mkdirs throws.
        String tmp;
        if (target == null)
            return "";
        File internalDownloadDir = new File(DownloadManager.getContext().getFilesDir(), "apk");
        String dir = internalDownloadDir.getAbsolutePath();
        if (target.contains(dir))
            return "";
        tmp = dir + File.separator + filename;
        // Reuses the caller's base name and extension but picks its own (n) suffix inside the
        // internal directory.
        tmp = makeUniqueFileName(tmp, extension);
        try {
            if (!internalDownloadDir.exists() && !internalDownloadDir.mkdirs()) {
                // make sure the path is valid and directories created for
                // this file.
                throw new StopRequestException(492,
                        "unable to create inner downloads directory " + internalDownloadDir.getPath());
            }
            File file = new File(tmp);
            if (file.createNewFile()) {
                return tmp;
            }
        } catch (IOException e) {
            Logger.error(TAG, e);
        }
        return "";
    }

    /**
     * Chooses the file extension from the MIME type or the URL,
     * falling back to ".bin".
     */
    private static String chooseFileExtension(String mimeType, String originalUrl) {
        String extension = null;
        if (mimeType != null) {
            final String mimeTypeApk = getMimeTypeForApk();
            if (mimeTypeApk != null && mimeTypeApk.equalsIgnoreCase(mimeType)) {
                return ".apk";
            } else {
                extension = extensionFromMimeType(mimeType, false);
                if (extension != null) {
                    return extension;
                }
            }
        }
        extension = extensionFromFileName(originalUrl);
        if (TextUtils.isEmpty(extension)) {
            extension = extensionFromMimeType(mimeType, true);
            if (TextUtils.isEmpty(extension)) {
                extension = ".bin";
            }
        }
        return extension;
    }

    /**
     * With useDefaults false, it returns null unless MimeTypeMap knows the type or the type is
     * text/html. With true, other text/ types get .txt and everything else, including null, gets
     * .bin.
     */
    private static String extensionFromMimeType(String mimeType, boolean useDefaults) {
        String extension = null;
        if (mimeType != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (extension != null) {
                if (DownloadManager.debugEnabled) {
                    Log.v("DownloadManager", "adding extension from type");
                }
                extension = "." + extension;
            } else if (DownloadManager.debugEnabled) {
                Log.v("DownloadManager",
                        "couldn't find extension for " + mimeType);
            }
        }
        if (extension == null) {
            if (mimeType != null && mimeType.toLowerCase(Locale.getDefault()).startsWith("text/")) {
                if (mimeType.equalsIgnoreCase("text/html")) {
                    if (DownloadManager.debugEnabled) {
                        Log.v("DownloadManager", "adding default html extension");
                    }
                    extension = ".html";
                } else if (useDefaults) {
                    if (DownloadManager.debugEnabled) {
                        Log.v("DownloadManager", "adding default text extension");
                    }
                    extension = ".txt";
                }
            } else if (useDefaults) {
                if (DownloadManager.debugEnabled) {
                    Log.v("DownloadManager", "adding default binary extension");
                }
                extension = ".bin";
            }
        }
        return extension;
    }

    private static String extensionFromFileName(String url) {
        String extension = null;
        // Any .apk in the URL, in any letter case, wins even when it sits in the query.
        if (url.toLowerCase().contains(".apk")) {
            extension = ".apk";
        } else {
            int thBinaryExtension = url.lastIndexOf('.');
            if (thBinaryExtension >= 0 && thBinaryExtension >= url.lastIndexOf('/')) {
                extension = url.substring(thBinaryExtension);
            }
        }
        return extension;
    }

    private static String getMimeTypeForApk() {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        return mimeTypeMap.getMimeTypeFromExtension("apk");
    }

    private static String makeUniqueFileName(String target, String extension)
            throws StopRequestException {
        // Tries target plus extension first, then inserts (1), (2) and so on before the extension:
        // /d/app with .apk gives /d/app.apk, then /d/app(1).apk. This only checks existence; the
        // caller must create the file to reserve the name.
        String path = target + extension;
        if (!new File(path).exists()) {
            return path;
        }
        // append "(n)" to the name until an unused one is found
        int sequence = 1;
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            path = target + "(" + sequence + ")" + extension;
            if (!new File(path).exists()) {
                return path;
            }
            sequence++;
        }

        throw new StopRequestException(492,
                "failed to generate an unused filename on internal download storage");
    }

    /**
     * 获得缓存路径，缓存路径以日期为小目录存储
     */
    public static String getDailyCacheDirectory(String dir) {
        // The base folder is the app's external files dir for dir when storage is mounted and that
        // dir is returned, otherwise the internal file path for dir.
        String cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalCacheDir = DownloadManager.getContext().getExternalFilesDir(dir);
            cacheDir = externalCacheDir != null
                    ? externalCacheDir.getAbsolutePath()
                    : DownloadManager.getContext().getFileStreamPath(dir).getAbsolutePath();
        } else {
            cacheDir = DownloadManager.getContext().getFileStreamPath(dir).getAbsolutePath();
        }
        // Rebuilds the calendar at local midnight, so every call on the same day gets the same
        // millisecond value, which becomes the folder name.
        GregorianCalendar calendar = new GregorianCalendar();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.clear();
        calendar.set(year, month, day);
        long today = calendar.getTimeInMillis();
        File cacheDate = new File(cacheDir, String.valueOf(today));
        // Pruning runs only when today's folder is missing, that is, on the first call of a day.
        if (!cacheDate.exists()) {
            // 超过3天，删除之前的缓存文件夹
            File parent = cacheDate.getParentFile();
            File[] files = parent.listFiles();
            // Sibling folders whose numeric names lie more than three days before today are
            // removed. With today at T, a folder named T minus 4 days is deleted, while T minus 3
            // days stays because the test is strict.
            long threeDayAgo = today - DateUtils.DAY_IN_MILLIS * 3;
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    try {
                        // Non-numeric names throw NumberFormatException, are logged and left in
                        // place.
                        long dateMills = Long.parseLong(name);
                        if (dateMills < threeDayAgo) {
                            deleteRecursively(file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            cacheDate.mkdirs();
        }
        return cacheDate.getAbsolutePath();
    }

    private static void deleteRecursively(File file) {
        if (file == null || !file.exists())
            return;
        // Children are deleted first because File.delete fails on a non-empty directory.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File temp : files) {
                    deleteRecursively(temp);
                }
            }
        }
        file.delete();
    }

    /**
     * Normalizes a MIME type for comparison.
     *
     * @return lower case without parameters.
     */
    public static String normalizeMimeType(String type) {
        if (type == null) {
            return null;
        }
        // For example, " Text/HTML; charset=UTF-8" becomes text/html.
        type = type.trim().toLowerCase(Locale.getDefault());

        final int semicolonIndex = type.indexOf(';');
        if (semicolonIndex != -1) {
            type = type.substring(0, semicolonIndex);
        }
        return type;
    }

    public static long getHeaderLong(URLConnection conn, String field, long defaultValue) {
        try {
            // A missing header makes getHeaderField return null, and Long.parseLong(null) throws
            // NumberFormatException. So absent and non-numeric values both give defaultValue, and
            // a null connection returns it too.
            return (conn != null) ? Long.parseLong(conn.getHeaderField(field)) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
