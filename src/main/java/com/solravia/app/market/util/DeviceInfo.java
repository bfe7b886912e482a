/*
 * Caches device facts in static fields. Identifiers come from the DeviceIds helper and a second
 * DeviceInfo helper, brand and model come from Build, and each is loaded on first request. When
 * the MAC address is still empty, loadMacAddress reads the eth1 address on a background thread and
 * stores it with the colons removed, so callers may see an empty value until that read finishes.
 * Screen width, network type and cache path are worked out fresh on every call. Each getter reads
 * AppContext.getContext() only when its cache is empty.
 */
package com.solravia.app.market.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.b.e.DeviceIds;
import com.solravia.app.market.ThreadUtils;
import com.solravia.app.market.os.AppContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * 设备信息
 */
public class DeviceInfo {

    // 设备的IMEI
    private static String imei;

    // 设备的macAddress
    private static String macAddress;

    // 设备标识
    private static String deviceKey;

    // 设备SIM卡ID
    private static String simId;

    // 设备唯一标识
    private static String uniqueId;

    // 设备品牌
    private static String brand;

    // 设备型号
    private static String model;

    /**
     * 获取设备的IMEI
     */
    public static String getImei() {
        // This getter and the ones below, except getMacAddress, retry only when the cache is null.
        // An empty string returned by the helper is cached and never fetched again.
        if (imei == null) {
            imei = DeviceIds.getImei(AppContext.getContext());
        }
        return imei;
    }


    /**
     * 获取设备的macAddress
     */
    public static String getMacAddress() {
        // Uses an isEmpty check, so an empty MAC is fetched again on every call.
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = DeviceIds.getWifiMac(AppContext.getContext());
        }
        return macAddress;
    }

    /**
     * 异步读取box mac地址
     */
    public static void loadMacAddress() {
        // Calling getMacAddress first tries the helper. The shell read starts only if that still
        // leaves the address empty, and this method returns before the read finishes.
        if (TextUtils.isEmpty(getMacAddress())) {
            // 异步读取box的mac地址
            ThreadUtils.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            Process process;
                            try {
                                process = Runtime.getRuntime().exec("cat /sys/class/net/eth1/address");
                                InputStreamReader in = new InputStreamReader(process.getInputStream());
                                LineNumberReader input = new LineNumberReader(in);
                                String result = "";
                                String strMacAddress = "";
                                // Stops at the first line or at the end of the output. With no
                                // output, result stays empty, so the next getMacAddress call tries
                                // the helper again.
                                while (strMacAddress != null) {
                                    strMacAddress = input.readLine();
                                    if (strMacAddress != null) {
                                        result = strMacAddress.trim();// 去空格
                                        break;
                                    }
                                }
                                // Removes the separators, so "aa:bb:cc" becomes "aabbcc".
                                macAddress = result.replaceAll(":", "");
                                input.close();
                                process.destroy();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        }
    }


    /**
     * 获取设备标识
     *
     * @return String
     */
    public static String getDeviceKey() {
        if (deviceKey == null) {
            deviceKey = com.b.e.DeviceInfo.getImsi(AppContext.getContext());
        }
        return deviceKey;
    }


    /**
     * 获取SIM卡的序列号
     *
     * @return String
     */
    public static String getSimId() {
        if (simId == null) {
            simId = DeviceIds.getIccid(AppContext.getContext());
        }
        return simId;
    }

    /**
     * 获取设备唯一标识
     *
     * @return String
     */
    public static String getUniqueId() {
        if (uniqueId == null) {
            uniqueId = DeviceIds.getUid(AppContext.getContext());
        }
        return uniqueId;
    }


    /**
     * 获取设备品牌
     */
    public static String getBrand() {
        if (brand == null) {
            // BRAND is a fixed Build constant, so caching it only skips repeated field reads.
            brand = android.os.Build.BRAND;
        }
        return brand;
    }

    /**
     * 获取设备型号
     */
    public static String getModel() {
        if (model == null) {
            model = android.os.Build.MODEL;
        }
        return model;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        // Not cached, so it follows the current display metrics.
        return AppContext.getContext().getResources().getDisplayMetrics().widthPixels;
    }


    /**
     * 获取当前网络连接方式
     *
     * @return 未连接时为 null
     */
    public static String getNetworkType() {
        // Returns null when the connectivity service is missing, there is no active network, or it
        // is not connected. Wi-Fi has one label. Mobile subtypes fall into three groups, each with
        // its own label, and any other subtype gives UNKNOWN. Other connection types, such as
        // Ethernet, leave the result null.
        String netWorkType = null;
        ConnectivityManager connectivity = (ConnectivityManager) AppContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        if (info != null && info.isConnected()) {
            int type = info.getType();
            switch (type) {
                case ConnectivityManager.TYPE_MOBILE:
                    int subType = info.getSubtype();
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            netWorkType = "";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            netWorkType = "";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netWorkType = "";
                            break;
                        default:
                            // Covers every subtype not listed above, including any added to the
                            // platform later.
                            netWorkType = "UNKNOWN";
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    netWorkType = "";
                    break;
            }
        }
        return netWorkType;
    }

    /**
     * 获取缓存目录
     *
     * @param context 上下文
     * @return 缓存目录
     */
    public static String getCachePath(Context context) {
        String cachePath = null;
        // Prefers external cache when storage is mounted or not removable. getExternalCacheDir can
        // still return null, and then internal cache is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null) {
                cachePath = cacheDir.getPath();
            } else {
                cachePath = context.getCacheDir().getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

}
