package com.b.d;

/**
 * Crashes within 60 s of the previous one never reach this callback.
 */
public interface ErrorCallback {
    /**
     * 捕获到异常后执行的函数
     *
     * @param errorMsg    异常信息
     */
    void onCrashReport(String errorMsg);
}
