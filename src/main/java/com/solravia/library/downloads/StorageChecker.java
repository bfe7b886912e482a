package com.solravia.library.downloads;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

/**
 * Decides where a download fits and stops it when the storage runs out (status 198).
 */
public class StorageChecker {
    /** Space that is always left free on a volume, as the downloads check before they start. */
    private static final long RESERVED_BYTES = 10485760L;

    /**
     * The bytes available on the volume that holds path; a path that does not exist yet is
     * measured at its nearest existing parent.
     */
    public long getAvailableBytes(String path) {
        // StatFs needs a path that exists, so this climbs to the nearest existing parent. A
        // relative path with no existing ancestor ends at null and counts as 0 bytes.
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? 0 : new StatFs(file.getPath()).getAvailableBytes();
    }

    /**
     * Before bytes are written to path: stops the download when they would eat into the reserve.
     */
    public void reserveSpace(Context context, String path, int bytes) throws StopRequestException {
        // The reserve is 10 MiB. With 50 MiB free, a 45 MiB write would leave 5 MiB, so the
        // download stops.
        if (getAvailableBytes(path) - bytes < RESERVED_BYTES) {
            throw new StopRequestException(198, "insufficient space on " + path);
        }
    }

    /**
     * After a failed write in dir: a full volume stops the download, anything else may be retried.
     */
    public void handleWriteFailure(Context context, String dir, int bytes) throws StopRequestException {
        // This measures the volume again and returns normally when the bytes still fit.
        reserveSpace(context, dir, bytes);
    }

    /**
     * The folder a download of length bytes is saved in: dir when it fits, else the app's own
     * "apk" folder.
     */
    public String selectDirectory(Context context, String dir, long length) throws StopRequestException {
        if (getAvailableBytes(dir) - length >= RESERVED_BYTES) {
            return dir;
        }
        File inner = new File(context.getFilesDir(), "apk");
        // The fallback is measured before it is created, so the folder is only made when the
        // download fits. A failed mkdirs rules the fallback out.
        if (getAvailableBytes(inner.getPath()) - length >= RESERVED_BYTES && (inner.exists() || inner.mkdirs())) {
            return inner.getPath();
        }
        throw new StopRequestException(198, "no room for " + length + " bytes");
    }
}
