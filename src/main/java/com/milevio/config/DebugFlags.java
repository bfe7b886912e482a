package com.milevio.config;

/**
 * 调试标志类
 */
public class DebugFlags {
    /**
     * 是否调试模式
     */
    public static boolean debugMode = false;
    /**
     * 是否测试模式
     */
    public static boolean testMode = false;
}
