/*
 * Groups int constants under two nested holders. IdResources has a single id constant, and
 * DownloadStrings has constants named for download states, errors and delete prompts. All are
 * plain compile-time constants with no behavior.
 */
package com.solravia.library.downloads;

public final class MessageCodes {
    /**
     * Static final int fields with constant initializers are inlined into callers at compile time,
     * so changing a value requires recompiling code that uses it.
     */
    public static final class IdResources {
        public static final int download_url = 2131230797;
    }

    //messages
    public static final class DownloadStrings {
        /**
         * The item_ entries are named for list-item states such as pending, retry or space errors,
         * and the show_ entries for failure reasons such as md5 mismatches or retry limits.
         */
        public static final int download_deleting = 2131492922;
        public static final int item_pending = 2131492933;
        public static final int item_queued_for_wifi = 2131492934;
        public static final int item_redirect_error = 2131492935;
        public static final int item_retry = 2131492936;
        public static final int item_space_error = 2131492937;
        public static final int left_time = 2131492939;
        public static final int item_net_error = 2131492931;
        public static final int item_file_error = 2131492930;
        public static final int database_exception = 2131492914;
        public static final int show_status_file_deleted = 2131492971;
        public static final int show_status_file_error = 2131492972;
        public static final int show_status_not_found = 2131492973;
        public static final int show_status_too_many_retires = 2131492975;
        public static final int show_status_too_many_redirects = 2131492974;
        public static final int show_can_not_resume = 2131492965;
        public static final int show_first_md5_error = 2131492966;
        public static final int show_second_md5_error = 2131492970;
        public static final int show_precondition_failed = 2131492968;
        public static final int show_insufficient_space_error = 2131492967;
        public static final int delete_apk_tips = 2131492919;
        public static final int delete_apk_failure = 2131492918;

    }
}
