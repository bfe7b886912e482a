package com.b.e;

public class ServerUrls {
    private static String protocol = "http://";
    // 统一使用 HTTPS
    static {
        protocol = "https://";
    }
    public static final String sessionUrl = protocol + "stats.example/index.php?action=session";
    public static String sendDataUrl = protocol + "stats.example/index.php?action=sendData";
    public static String appUseUrl = protocol + "stats.example/app_use/index.php";
    public static final  String apkMd5SessionUrl = protocol + "stats.example/apk_md5/?_c=log&action=session";
    public static String apkMd5SendDataUrl = protocol + "stats.example/apk_md5/?_c=log&action=sendData";
}
