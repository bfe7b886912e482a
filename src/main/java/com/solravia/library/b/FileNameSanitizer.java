package com.solravia.library.b;

import android.text.TextUtils;

import java.nio.charset.Charset;

public class FileNameSanitizer {

    /**
     * Sanitizes the given filename so that it is safe to use on the file system.  Control
     * characters and characters reserved by file systems are replaced.  This method should be
     * applied to the file name only, not the full path to ensure that invalid filesystem
     * separators are not stripped.
     *
     * @param filename the filename to sanitize
     * @return a sanitized name
     */
    public static String sanitize(String filename) {
        // Empty, "." and ".." are not allowed
        if (TextUtils.isEmpty(filename) || ".".equals(filename) || "..".equals(filename)) {
            return "(invalid)";
        }
        // Each unsafe char is replaced one for one, so the length stays the same before
        // truncation.
        StringBuilder sb = new StringBuilder(filename.length());
        for (int i = 0; i < filename.length(); i++) {
            char c = filename.charAt(i);
            if (isSafeChar(c)) {
                sb.append(c);
            } else {
                // replace with underscore
                sb.append('_');
            }
        }

        // truncate length to 255
        truncate(sb, 255);

        return sb.toString();
    }

    private static boolean isSafeChar(char c) {
        switch (c) {
            case 0:
            case ':':
            case '/':
            case '\\':
            case '?':
            case '<':
            case '>':
            case '"':
            case '|':
            case '*':
            case 0x7F:
                return false;
            default:
                break;
        }
        // Covers the remaining control characters 0x01 to 0x1F; 0 and 0x7F are handled in the
        // switch.
        if (c <= 0x1F) {
            return false;
        }
        return true;
    }

    private static void truncate(StringBuilder filename, int maxSafeLength) {
        byte[] bytes = filename.toString().getBytes(Charset.forName("UTF-8"));
        // Three bytes are reserved so that the inserted "..." keeps the result within the limit.
        int maxLength = maxSafeLength - 3;//because of "..."
        if (bytes.length > maxSafeLength) {
            while (bytes.length > maxLength) {
                // Characters are removed from the middle so that both the start and the extension
                // survive, e.g. a 300-byte ASCII name drops to 252 bytes, then "..." gives 255.
                filename.deleteCharAt(filename.length() / 2);
                bytes = filename.toString().getBytes(Charset.forName("UTF-8"));
            }
            filename.insert(filename.length() / 2, "...");
        }
    }

}
