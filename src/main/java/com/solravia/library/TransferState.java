package com.solravia.library;

import java.util.HashSet;

/**
 * Plain mutable holder; fields with defaults start empty or zero, while savePath, pendingUrls and
 * status start as null or zero.
 */
public class TransferState {
    public String fileName = "";
    public String savePath;
    public String url = "";
    public String tag = "";
    public String cookie = "";
    public long startTime = 0L;
    public long endTime = 0L;
    public int errorCode;

    public HashSet<String> pendingUrls;

    public int status;
    public int priority = 1;
    public boolean paused = false;
    public boolean enabled = true;
    public int counter = 0;
    public int threadCount, maxRetries;
}
