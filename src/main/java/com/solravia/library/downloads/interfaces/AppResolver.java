package com.solravia.library.downloads.interfaces;

import com.solravia.library.TransferState;

/**
 * Maps a package name to a transfer state.
 */
public interface AppResolver {
    TransferState resolveApp(String packageName);
}
