/*
 * Tracks foreground sessions from Activity onStart and onStop calls. Session state is held in
 * static fields shared with DelayedSendThread and PayloadBuilder. onStart marks the app as started
 * and counts the local day. When more than 60 seconds have passed since the stored active stamp,
 * it also opens a new session, registers a battery receiver and starts the first upload. onStop
 * clears the started flag, stores the stamp and unregisters the receiver. Calls should come in
 * pairs from the same screen, since the receiver is unregistered from the context passed to
 * onStop. Interval settings live in preferences.
 */
package com.milevio.upload;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.milevio.config.DebugFlags;
import com.b.e.CrashHandler;
import com.b.e.DeviceIds;
import com.b.e.DeviceInfo;
import com.b.e.PrefsUtil;
import com.b.e.TjLog;
import com.milevio.upload.prefs.StatsStore;

import java.lang.ref.WeakReference;

/**
 * 统计分析代理类
 */
public class StatisticsAgent {
    /**
     * 是否已启动
     */
    public static boolean started = false;
    /**
     * 上报开关标识
     */
    private static boolean collectEnabled = true;
    /**
     * 开关标识
     */
    private static boolean enabled = true;
    /**
     * 产品名称
     */
    public static String appProjectName;
    private static String sessionId = "";
    private static int activateIntervalSeconds = 30;
    /**
     * 电池广播接收
     */
    private static BatteryReceiver batteryReceiver;
    /**
     * 电池接收注册状态
     */
    private static boolean receiverRegistered = false;

    /**
     * 扩展字段参数
     */
    public static String extendInfo;

    /**
     * 上报sourceChannel
     */
    public static String sourceChannel;
    /**
     * 原始版本对应的code 与 name
     */
    public static String originVersionCode;
    public static String originVersionName;

    /**
     * 初始化统计代理
     *
     * @param context
     */
    public static void initialize(Context context) {
        // The crash handler is not installed while DebugFlags.debugMode is true, so setDebugMode
        // only has this effect if it is called before initialize.
        if (!DebugFlags.debugMode) {
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(context);
        }
    }

    /**
     * start appStart新增逻辑：在执行Activity onStart方法时掉用，保存Activity对象
     *
     * @param context
     */
    public static void onStart(Context context) {
        if (context == null || !collectEnabled)
            return;
        Context appContext = context;
        // An Activity is swapped for the application context for storage and uploads. The original
        // context is still used to register the battery receiver.
        if (context instanceof Activity) {
            appContext = context.getApplicationContext();
            if (appContext == null)
                return;
        }

        started = true;
        // 电池广播注册在调用方传入的对象上
        WeakReference<Context> contextRef = new WeakReference<Context>(context);

        PayloadBuilder.recordLocalDay(appContext);

        long curSystemTime = System.currentTimeMillis();
        long last = StatsStore.getLastActiveStamp(appContext);
        TjLog.debug("TJStatistics", "cur:" + curSystemTime + "\t last+" + last);

        boolean firstSent = false;
        // Example: a last stamp 45000 ms old keeps the current session id, while one 61000 ms old
        // opens a new session and triggers the first upload.
        if (curSystemTime - last > 60000) {
            sessionId = DeviceIds.newSessionId();
            TjLog.error("TJStatistics", "新的SessionId:" + sessionId);
            TjLog.debug("TJStatistics", "要发送老的数据+本次启动数据给服务器");


            // A receiver still registered on an earlier screen is kept, so that screen's onStop
            // unregisters it. The flag is set before registering, so onStop will try to
            // unregister even if registration did not happen.
            if (!receiverRegistered) {
                receiverRegistered = true;
                batteryReceiver = new BatteryReceiver();

                if (contextRef.get() != null)
                    contextRef.get().registerReceiver(batteryReceiver, new IntentFilter(
                            Intent.ACTION_BATTERY_CHANGED));
            }

            StatisticsUploader.startFirstSendAsync(appContext, curSystemTime);
            firstSent = true;
        } else {
            TjLog.debug("TJStatistics", "sessionid != null &&  间隔<1 mint");
        }

        // firstSent is true only when this call opened a new session.
        StatsStore.updateAppStamp(appContext, sessionId, firstSent);
    }

    /**
     * stop appEnd逻辑：在Activity的onStop方法执行时调用，结合start方法来推演活跃的先关数据逻辑
     *
     * @param context
     */
    public static void onStop(Context context) {
        if (context == null || !collectEnabled)
            return;

        Context appContext = context;
        if (context instanceof Activity) {
            appContext = context.getApplicationContext();
            if (appContext == null)
                return;
        }
        started = false;
        PayloadBuilder.recordLocalDay(appContext);
        // After a process restart the static id is empty, so the stored session id is reloaded
        // before stamping.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = StatsStore.getAppSessionId(appContext);
        }
        StatsStore.updateAppStamp(appContext, sessionId, false);

        // The flag is cleared only when unregistering succeeds. If it throws, the flag stays true,
        // and the next onStart does not register another receiver.
        if (receiverRegistered) {
            try {
                context.unregisterReceiver(batteryReceiver);
                receiverRegistered = false;
                batteryReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 记录点击事件
     *
     * @param context
     * @param eventId
     */
    public static void recordEvent(Context context, String eventId) {
        // A null context or an empty event id is dropped without a trace.
        if (context == null || TextUtils.isEmpty(eventId))
            return;
        StatsStore.recordEvent(context, eventId);
    }

    private static int startIntervalSeconds = 10;

    /**
     * 获取心跳间隔
     *
     * @param context
     * @return
     */
    public static int getStartInterval(Context context) {
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        // A stored value wins. The field default of 10 seconds applies only when nothing has been
        // stored, and setStartInterval updates both.
        return preferences.getInt("appStartInterval", startIntervalSeconds);
    }

    /**
     * 设置心跳间隔
     *
     * @param context
     * @param intervalSeconds
     */
    public static void setStartInterval(Context context, int intervalSeconds) {
        // Zero or negative intervals are ignored, so the previous setting stays in force.
        if (context == null || intervalSeconds <= 0)
            return;
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        startIntervalSeconds = intervalSeconds;
        preferences.edit().putInt("appStartInterval", intervalSeconds).commit();
    }

    /**
     * 获取活跃间隔
     *
     * @param context
     * @return
     */
    public static int getActivateInterval(Context context) {
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        // Defaults to 30 seconds until setActivateInterval stores a value.
        return preferences.getInt("appActivateInterval", activateIntervalSeconds);
    }

    /**
     * 设置活跃间隔
     *
     * @param context
     * @param intervalSeconds
     */
    public static void setActivateInterval(Context context, int intervalSeconds) {
        if (context == null || intervalSeconds <= 0)
            return;
        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        preferences.edit().putInt("appActivateInterval", intervalSeconds).commit();
    }

    /**
     * 设置调试模式
     *
     * @param debugMode
     */
    public static void setDebugMode(boolean debugMode) {
        DebugFlags.debugMode = debugMode;
    }

    /**
     * 获取属性值
     *
     * @param context
     * @param key
     * @return
     */
    public static String getStoredValue(Context context, String key) {
        // Returns null for a null context or empty key. Otherwise it checks the tj2345_common
        // preferences first and falls back to getMetaValue only when the stored value is empty.
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        SharedPreferences sharedPreferences = PrefsUtil.getNamedPreferences(
                context, "tj2345_common");
        String value = sharedPreferences.getString(key, "");
        if (TextUtils.isEmpty(value)) {
            value = DeviceInfo.getMetaValue(context, key);
        }
        return value;
    }


    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 电池广播接收
     *
     */
    public static class BatteryReceiver extends BroadcastReceiver {
        public static int batteryLevel = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Example: level 45 with scale 50 gives 4500 / 50 = 90 percent. Multiplying before
            // dividing keeps integer division from truncating to 0. The scale defaults to 100 when
            // the extra is missing.
            int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int level = intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL);
            int realLevel = level * 100;
            batteryLevel = realLevel / total;
        }
    }
}
