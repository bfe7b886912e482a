/*
 * Builds the JSON body of statistics reports from device properties, app version, channel data and
 * identifiers. Also keeps the SDK's persistent counters and timestamps in the preferences returned
 * by PrefsUtil. buildPayloadForProject reads several of those counters (local day count, activate
 * count, stored response code) and static fields of StatisticsAgent such as extendInfo, the origin
 * version fields and the battery level. Values written through the setters here therefore show up
 * in the next payload. The other methods are getter and setter pairs over fixed preference keys,
 * and every write commits synchronously.
 */
package com.milevio.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.b.e.ChannelUtil;
import com.b.e.DeviceIds;
import com.b.e.DeviceInfo;
import com.b.e.PrefsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 构建上报数据负载类
 */
public class PayloadBuilder {

    /**
     * 以默认项目名构建上报数据
     *
     * @param context
     * @return
     */
    public static JSONObject buildPayload(Context context) {
        // An empty name makes buildPayloadForProject fall back to the stored project_name and then
        // to the package name.
        return buildPayloadForProject(context, "");
    }

    /**
     * 以指定项目名构建上报数据，为空时依次取存储值和包名
     *
     * @param context
     * @param project_name
     * @return
     */
    public static JSONObject buildPayloadForProject(Context context, String project_name) {

        String model = Build.MODEL;// 手机型号
        String os = "Android";
        String osVersion = Build.VERSION.RELEASE;
        String resolution = DeviceIds.getResolution(context);
        String access = DeviceInfo.getAccessType(context);
        String pkg = context.getPackageName();
        // local_day is the number of distinct calendar days counted by recordLocalDay, sent as a
        // string.
        String local_day = String.valueOf(getLocalDayCount(context));

        String channel = "";
        String mainchannel = "";
        String appVersion = "";
        String versionCode = "";
        // Any exception here leaves both fields empty: appVersion is reset in the catch, and
        // versionCode is only assigned by the last call.
        try {
            appVersion = DeviceInfo.getVersionName(context);
            versionCode = DeviceInfo.getVersionCode(context);
        } catch (Exception e) {
            appVersion = "";
        }
        channel = ChannelUtil.getChannelFromApk(context);
        mainchannel = ChannelUtil.getMainChannel(context);

        // The channel falls back to the UMENG_CHANNEL value from getStoredValue, which checks the
        // tj2345_common preferences first and then DeviceInfo.getMetaValue.
        if (TextUtils.isEmpty(channel)) {
            channel = StatisticsAgent.getStoredValue(context, "UMENG_CHANNEL");
        }
        // projectName
        if (TextUtils.isEmpty(project_name)) {
            project_name = StatisticsAgent.getStoredValue(context, "project_name");
        }
        // This second fallback also covers a null result from getStoredValue, so the project name
        // ends up as the package name when nothing else is set.
        if (TextUtils.isEmpty(project_name)) {
            project_name = context.getPackageName(); // 使用包名
        }
        // 上报JSON
        JSONObject payloadJSON = new JSONObject();
        // Every put sits in one try block, so an exception stops filling at that key and the
        // partly filled object is still returned.
        try {
            payloadJSON.put("device_model", model);
            payloadJSON.put("os", os);
            payloadJSON.put("os_version", osVersion);
            payloadJSON.put("resolution", resolution);
            payloadJSON.put("access", access);
            payloadJSON.put("package", pkg);
            payloadJSON.put("app_version", appVersion);
            payloadJSON.put("version_code", versionCode);
            payloadJSON.put("origin_version_name", TextUtils.isEmpty(StatisticsAgent.originVersionName) ? ""
                    : StatisticsAgent.originVersionName);
            payloadJSON.put("origin_version_code", TextUtils.isEmpty(StatisticsAgent.originVersionCode) ? ""
                    : StatisticsAgent.originVersionCode);
            payloadJSON.put("channel", channel);
            payloadJSON.put("mainchannel", mainchannel);
            payloadJSON.put("local_day", local_day);
            payloadJSON.put("sdk_version", "3.3.1");
            payloadJSON.put("project_name", project_name);
            // Both counters come from preferences and default to 0. The stored response code is
            // sent under the key "start".
            int activation = getActivateCount(context);
            int start = getRespCode(context);
            payloadJSON.put("activate", activation);
            payloadJSON.put("start", start);

            payloadJSON.put("sys_can_uninstall", DeviceIds.getSysCanUninstall(context));

            // Hardware and SIM identifiers go into a nested local_id object rather than at the top
            // level.
            JSONObject localid = new JSONObject();
            String imei = DeviceIds.getImei(context);
            localid.put("imei", imei);
            String wmac = DeviceIds.getWifiMac(context);
            localid.put("wmac", wmac);

            String iccid = "";
            String imsi = "";
            iccid = DeviceIds.getIccid(context);
            imsi = DeviceInfo.getImsi(context);
            // iccid
            localid.put("iccid", iccid);

            // imsi 传imsi码
            localid.put("imsi", imsi);
            payloadJSON.put("local_id", localid);

            // uid
            String uid = DeviceIds.getUid(context);
            payloadJSON.put("uid", uid);
            // uuid
            String uuid = DeviceIds.getUuid(context);
            payloadJSON.put("uuid", uuid);

            String androidId = DeviceIds.getAndroidId(context);
            payloadJSON.put("android_id", androidId);

            String brand = Build.BRAND;
            payloadJSON.put("brand", brand);
            // Build.TIME is in milliseconds, so dividing by 1000 sends build_date in seconds.
            long buildTime = Build.TIME / 1000L;
            payloadJSON.put("build_date", buildTime);

            // 电池电量，设备启动时间
            payloadJSON.put("battery", StatisticsAgent.BatteryReceiver.batteryLevel);
            long system_time = SystemClock.elapsedRealtime();
            // elapsedRealtime counts milliseconds since boot, including deep sleep, so total_time
            // is uptime in whole seconds.
            payloadJSON.put("total_time", (system_time / 1000));

            // incremental
            String incremental = Build.VERSION.INCREMENTAL;
            payloadJSON.put("incremental", incremental);

            // manufacturer
            String manufacturer = Build.MANUFACTURER;
            payloadJSON.put("manufacturer", manufacturer);

            // serial 仅在SDK_INT > 10时读取
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                String serialno = Build.SERIAL;
                payloadJSON.put("serial", serialno);
            } else {
                payloadJSON.put("serial", "未知");
            }

            // When extendInfo is unset, the key is left out rather than sent empty.
            if (!TextUtils.isEmpty(StatisticsAgent.extendInfo)) { // 扩展字段不为空
                payloadJSON.put("extend", StatisticsAgent.extendInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return payloadJSON;
    }

    /**
     * 设置目前新增逻辑采用的start消息
     *
     * @param context
     * @param strMsg
     */
    public static void setUnsentStartMessage(Context context, String strMsg) {
        // A null message is ignored and leaves any earlier message stored. An empty string is
        // stored and reads back as nothing pending.
        if (strMsg != null)
            PrefsUtil.getPreferences(context).edit().putString("unsend_start_active_msg", strMsg).commit();
    }

    /**
     * 获取未发送的start消息
     *
     * @param context
     * @return
     */
    public static String getUnsentStartMessage(Context context) {
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        // An empty result means no message is pending. DelayedSendThread checks this to decide
        // whether to skip its wait.
        return preferences.getString("unsend_start_active_msg", "");
    }

    /**
     * 获取激活次数
     *
     * @param context
     * @return activition
     */
    public static int getActivateCount(Context context) {
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        return preferences.getInt("PARAM_ACTIVATE", 0);
    }

    /**
     * 存储激活次数
     *
     * @param context
     * @param activate 激活信息
     */
    public static void setActivateCount(Context context, int activate) {
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        preferences.edit().putInt("PARAM_ACTIVATE", activate).commit();
    }

    /**
     * 获取服务器是否端响应码， 默认为0
     *
     * @param context
     * @return
     */
    public static int getRespCode(Context context) {
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        return preferences.getInt("PARAM_RESPCODE", 0);
    }

    /**
     * 设置服务器端响应码
     *
     * @param context
     * @param respCode
     */
    public static void setRespCode(Context context, int respCode) {
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        preferences.edit().putInt("PARAM_RESPCODE", respCode).commit();
    }

    /**
     * 设置新增的时间戳
     *
     * @param context
     * @param addTimestamp
     */
    public static void setNewAddTimestamp(Context context, long addTimestamp) {
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        preferences.edit().putLong("app_new_add_timestamp", addTimestamp).commit();
    }

    /**
     * 获取新增时间戳
     *
     * @param context
     * @return
     */
    public static long getNewAddTimestamp(Context context) {
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        return preferences.getLong("app_new_add_timestamp", 0L);
    }

    /**
     * 保存激活时间戳
     *
     * @param context
     * @param activeTimestamp
     */
    public static void setNewActivateTimestamp(Context context, long activeTimestamp) {
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        preferences.edit().putLong("app_new_activate_timestamp", activeTimestamp).commit();
    }

    /**
     * 获取激活时间戳
     *
     * @param context
     * @return
     */
    public static long getNewActivateTimestamp(Context context) {
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        return preferences.getLong("app_new_activate_timestamp", 0L);
    }


    /**
     * 活跃区间
     *
     * @param context
     * @param value
     * @param type    1: day ；其他： seconds
     */
    public static void setActiveWindow(Context context, int value, int type) {
        // Example: value 2 with type 1 becomes 2*24*60*60 = 172800 seconds. Any other type stores
        // the value unchanged as seconds. Day counts must stay below 24856 for the product to fit
        // in an int.
        if (type == 1) {
            value = value * 24 * 60 * 60;
        }

        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        preferences.edit().putInt("act", value).commit();
    }

    /**
     * 获取活跃区间
     *
     * @param context
     * @return
     */
    public static int getActiveWindow(Context context) {
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        // The default of 172800 seconds is two days, the same as setActiveWindow(context, 2, 1).
        return preferences.getInt("act", 172800);
    }

    /**
     * 获取本地天数
     *
     * @param context
     * @return
     */
    public static int getLocalDayCount(Context context) {
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        return preferences.getInt("local_day_count", 0);
    }

    /**
     * 记录本地天数
     *
     * @param context
     */
    public static void recordLocalDay(Context context) {

        Date date = new Date();
        // The formatter uses the device's default time zone, so the day boundary follows the local
        // clock.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        String day = simpleDateFormat.format(date);
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        String lastRecord = preferences.getString("local_last_day", "");
        // Because the formatted dates are compared, the count rises at most once per calendar day
        // however often this runs. On the first call the stored day is empty, so the count goes
        // from 0 to 1.
        if (!lastRecord.equals(day)) {
            SharedPreferences.Editor edit = preferences.edit();

            int dayCount = preferences.getInt("local_day_count", 0);
            edit.putInt("local_day_count", dayCount + 1);
            edit.putString("local_last_day", day);
            // The new count and the new date go out in a single commit so they stay in step.
            edit.commit();
        }
    }
}
