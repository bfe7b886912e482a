package com.solravia.library;

import java.util.HashSet;

/**
 * An installed package as the market sees it: a plain mutable holder; fields with defaults start
 * empty or zero, while sourceDir, signatureMd5s and uid start as null or zero.
 */
public class TransferState {
    public String packageName = "";
    public String sourceDir;
    public String versionName = "";
    public String label = "";
    public String sizeText = "";
    public long size = 0L;
    public long lastUpdateTime = 0L;
    public int versionCode;

    public HashSet<String> signatureMd5s;

    public int uid;
    public int installLocation = 1;
    public boolean loadedSingly = false;
    public boolean enabled = true;
    public int flags = 0;
    public int userApp, externalLocation;
}
