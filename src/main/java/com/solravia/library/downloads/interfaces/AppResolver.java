package com.solravia.library.downloads.interfaces;

import com.solravia.library.TransferState;

/**
 * Maps a package name to the installed package, or null.
 */
public interface AppResolver {
    TransferState resolveApp(String packageName);
}
