package com.b.e;

public class ServerUrls {
    private static String protocol = "http://";
    // 统一使用 HTTPS
    static {
        protocol = "https://";
    }
    /** The statistics server: the system property stats.base.url, which runs and tests point at the stand-in. */
    private static final String base = System.getProperty("stats.base.url", protocol + "stats.example");
    public static final String sessionUrl = base + "/index.php?action=session";
    public static String sendDataUrl = base + "/index.php?action=sendData";
    public static String appUseUrl = base + "/app_use/index.php";
    public static final  String apkMd5SessionUrl = base + "/apk_md5/?_c=log&action=session";
    public static String apkMd5SendDataUrl = base + "/apk_md5/?_c=log&action=sendData";
}
