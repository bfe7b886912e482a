/*
 * Builds statistics payloads from stored launch records, session preferences and queued events,
 * XOR-encodes them with the stored app key, and posts them through the shared StatsClient.
 * sendLaunchData is the main path: it gathers launch and terminate entries plus header, action,
 * other and error sections. When the reply has a true "status", it applies the server's intervals
 * and activation window, may schedule a delayed start or activation send, and then clears the
 * local queues. sendStartOrActivate posts a single start (action 0) or activation (action 1)
 * record and stores the server's acknowledgement according to respCode, while sendActivateData
 * chooses which of these to schedule on a DelayedSendThread from the send mode.
 * startFirstSendAsync posts a one-time first-launch record on a background thread until the server
 * answers code 200.
 */
package com.milevio.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.milevio.net.StatsClient;
import com.b.e.ChannelUtil;
import com.b.e.DateUtil;
import com.b.e.DeviceInfo;
import com.b.e.PrefsUtil;
import com.b.e.ServerUrls;
import com.b.e.SignCodec;
import com.b.e.TjLog;
import com.milevio.upload.db.LaunchInfoDao;
import com.milevio.upload.model.LaunchInfo;
import com.milevio.upload.prefs.StatsStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles uploading of statistics data to the server.
 * Prepares JSON payloads and manages the send flow.
 */
public class StatisticsUploader {

    /**
     * Static slot shared by all callers, holding the most recently scheduled delayed send;
     * sendActivateData overwrites it on every schedule and, in most branches, calls
     * DelayedSendThread.cancel() first.
     */
    private static DelayedSendThread delayedSendThread;

    /**
     * Send session launch information to the server.
     *
     * @param context     application context
     * @param sessionId   the session identifier
     * @param delayedSend whether to schedule a delayed activation send
     * @return true if the data was sent successfully
     */
    public static boolean sendLaunchData(Context context, String sessionId, boolean delayedSend) {
        // Without a context or network nothing is read or sent, so the queued records stay stored
        // and are picked up by a later call.
        if (context == null || !DeviceInfo.isNetworkAvailable(context)) {
            return false;
        }
        try {
            List<LaunchInfo> launchInfoList = LaunchInfoDao.queryLaunchInfos(context);
            JSONArray launchArray = new JSONArray();
            JSONArray terminateArray = new JSONArray();

            // The current session comes from preferences rather than the database, keyed by
            // sessionId.
            long sessionStartTime = StatsStore.getAppStartStamp(context, sessionId);
            int startSent = StatsStore.getStartSended(context, sessionId);

            // The session is added only when its start stamp is positive and its start-sent flag
            // is still 0; a stamp of 0 means no recorded start, so no launch entry is built for
            // it.
            if (sessionStartTime > 0 && startSent == 0) {
                JSONObject launchObject = new JSONObject();
                launchObject.put("session_id", sessionId);
                String dateStr = DateUtil.formatTime(sessionStartTime, "yyyy-MM-dd");
                launchObject.put("date", dateStr);
                String timeStr = DateUtil.formatTime(sessionStartTime, "HH:mm:ss");
                launchObject.put("time", timeStr);
                launchArray.put(launchObject);
                TjLog.debug("TJStatistics", "将preference中的session添加到要发送的数据中");
            }

            if (launchInfoList != null && launchInfoList.size() > 0) {
                for (int i = 0; i < launchInfoList.size(); i++) {
                    LaunchInfo launchInfo = launchInfoList.get(i);
                    if (launchInfo != null) {
                        // Records whose startSended is nonzero get no launch entry but still
                        // produce a terminate entry below if their duration reaches one second.
                        if (launchInfo.startSended == 0) {
                            TjLog.error("TJStatistics", "baseModel.start_sended == 0要发送这次启动");
                            JSONObject launchObject = new JSONObject();
                            launchObject.put("session_id", launchInfo.sessionId);
                            String dateStr = DateUtil.formatTime(launchInfo.startTime, "yyyy-MM-dd");
                            launchObject.put("date", dateStr);
                            String timeStr = DateUtil.formatTime(launchInfo.startTime, "HH:mm:ss");
                            launchObject.put("time", timeStr);
                            launchArray.put(launchObject);
                        } else {
                            TjLog.debug("TJStatistics", "baseModel.start_sended == " + launchInfo.startSended + "不发送这次启动");
                        }

                        // Duration is stored in milliseconds and integer-divided into whole
                        // seconds, e.g. 1999 gives 1 and 999 gives 0, so sessions shorter than one
                        // second never produce a terminate entry.
                        int durationSeconds = launchInfo.duration / 1000;
                        if (durationSeconds > 0) {
                            JSONObject terminateObject = new JSONObject();
                            terminateObject.put("session_id", launchInfo.sessionId);
                            String dateStr = DateUtil.formatTime(launchInfo.endTime, "yyyy-MM-dd");
                            terminateObject.put("date", dateStr);
                            String timeStr = DateUtil.formatTime(launchInfo.endTime, "HH:mm:ss");
                            terminateObject.put("time", timeStr);
                            terminateObject.put("duration", durationSeconds);

                            TjLog.debug("TJStatistics", "duration=" + durationSeconds);
                            terminateArray.put(terminateObject);
                        }
                    }
                }
            }

            JSONObject payloadObject = new JSONObject();
            JSONObject bodyObject = new JSONObject();

            // Empty arrays are left out, so "body" can be an empty object; the request is still
            // sent because the action, other and error sections may carry data.
            if (terminateArray != null && terminateArray.length() > 0) {
                bodyObject.put("terminate", terminateArray);
            }
            if (launchArray != null && launchArray.length() > 0) {
                bodyObject.put("launch", launchArray);
            }

            // Action, other and error data are read here but cleared only after a successful reply
            // further down, so a failed send resends them next time.
            JSONObject headerObject = PayloadBuilder.buildPayload(context);
            JSONArray actionArray = StatsStore.getEventsJson(context);
            JSONObject otherObject = StatsStore.buildOtherJson(context);
            JSONArray errorArray = StatsStore.buildErrorArray(context);

            if (otherObject != null) {
                payloadObject.put("other", otherObject);
            }
            if (actionArray != null && actionArray.length() > 0) {
                payloadObject.put("action", actionArray);
            }
            if (errorArray != null && errorArray.length() > 0) {
                payloadObject.put("error", errorArray);
            }
            payloadObject.put("header", headerObject);
            payloadObject.put("body", bodyObject);

            String appKey = StatisticsAgent.getStoredValue(context, "app_key");
            String projectName = StatisticsAgent.getStoredValue(context, "project_name");
            // The project name is appended to the serialized JSON before encoding, so the posted
            // text is the JSON followed by that name; a null name is appended as the text "null".
            String jsonString = payloadObject.toString() + projectName;
            TjLog.debug("TJStatistics", "发送启动的数据：" + jsonString);

            if (jsonString != null) {
                List<NameValuePair> formParams = new ArrayList<NameValuePair>();
                formParams.add(new BasicNameValuePair("project", projectName));
                // XOR encoding with the app key replaces jsonString, and this encoded string is
                // what postData receives.
                jsonString = SignCodec.xorEncode(appKey, jsonString);
                formParams.add(new BasicNameValuePair("data", jsonString));

                String postRespStr = StatsClient.getInstance().postData(ServerUrls.sessionUrl, ServerUrls.sendDataUrl, jsonString, context);
                // A null or non-JSON response throws here, and the outer catch turns that into a
                // false return with nothing cleared.
                JSONObject resultObject = new JSONObject(postRespStr);
                TjLog.debug("TJLogDataService", "obj:" + resultObject.toString());

                // Success requires an explicit true "status"; a missing or false status falls
                // through to return false and keeps every queue.
                if (resultObject.has("status") && resultObject.getBoolean("status")) {
                    int naiValue;
                    // naiValue starts from the top-level "act", or 2 when it is absent, and a
                    // "nai" field inside "data" overrides it below.
                    if (resultObject.has("act")) {
                        naiValue = resultObject.getInt("act");
                    } else {
                        naiValue = 2;
                    }

                    JSONObject navObject;
                    if (resultObject.has("data")) {
                        navObject = resultObject.getJSONObject("data");
                    } else {
                        navObject = null;
                    }

                    // Defaults used when "data" is missing or lacks a field: nai_type 1, nd 10, ad
                    // 30. The intervals are stored only when "data" exists, so a reply without it
                    // keeps the previously stored intervals.
                    int nai_type = 1;
                    int nd = 10;
                    int ad = 30;

                    if (navObject != null) {
                        if (navObject.has("nai")) {
                            naiValue = navObject.getInt("nai");
                        }
                        if (navObject.has("nai_type")) {
                            nai_type = navObject.getInt("nai_type");
                        }
                        if (navObject.has("nd")) {
                            nd = navObject.getInt("nd");
                        }
                        if (navObject.has("ad")) {
                            ad = navObject.getInt("ad");
                        }

                        StatisticsAgent.setStartInterval(context, nd);
                        StatisticsAgent.setActivateInterval(context, ad);
                        TjLog.info("aaaa", "server nai = " + naiValue + " , nai_type = " + nai_type + " ,nd = " + nd + " ,ad = " + ad);
                    }

                    // The activation time and window are refreshed unless the activation count is
                    // exactly 1; getInt("st") throws when "st" is missing, which aborts before the
                    // queues are cleared and returns false.
                    if (PayloadBuilder.getActivateCount(context) != 1) {
                        TjLog.debug("TJStatistics", "更新 激活时间：");
                        DateUtil.saveNewActivateTime(context, resultObject.getInt("st"), nai_type);
                        PayloadBuilder.setActiveWindow(context, naiValue, nai_type);
                    }

                    // In send mode 3 with delivery state 0 the same update is applied, so with a
                    // count other than 1 it runs twice with identical values.
                    if (DeviceInfo.getDeliveryState(context) == 0 &&
                            DeviceInfo.getSendMode(context) == 3) {
                        DateUtil.saveNewActivateTime(context, resultObject.getInt("st"), nai_type);
                        PayloadBuilder.setActiveWindow(context, naiValue, nai_type);
                    }

                    // The delayed start or activation send is scheduled only when the caller asked
                    // for it, before the local records are deleted.
                    if (context != null && delayedSend) {
                        sendActivateData(context);
                    }

                    // Local records are deleted only after every step above succeeded; an
                    // exception anywhere earlier leaves them to be resent on the next call.
                    LaunchInfoDao.deleteAllLaunchInfo(context);
                    StatsStore.clearEvents(context);
                    StatsStore.clearOtherEvents(context);
                    StatsStore.clearErrors(context);
                    TjLog.error("TJStatistics", "发送成功");
                    return true;
                }
            }
        } catch (Exception e) {
            TjLog.error("TJStatistics", "发送失败");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Send app start or activation data to the server.
     */
    public static void sendStartOrActivate(Context context, int action, int respCode, String overrideData) {
        // Action 0 is a start, 1 an activation; respCode selects which acknowledgement is stored
        // on success, and a non-empty overrideData is sent as the body instead of a generated one.
        JSONObject headerJson = PayloadBuilder.buildPayload(context);
        long timestampMillis = System.currentTimeMillis();
        String dateStr = DateUtil.formatTime(timestampMillis, "yyyy-MM-dd");
        String timeStr = DateUtil.formatTime(timestampMillis, "HH:mm:ss");
        // The resulting duration is 60 for action 1 and 30 for action 0 or any other value.
        int duration = 30;

        if (action != 0) {
            if (action == 1) {
                duration = 60;
            } else {
                duration = 30;
            }
        }

        JSONObject dataObject = null;
        JSONObject bodyObj = new JSONObject();
        try {
            // A non-empty overrideData is parsed as the body; if it isn't valid JSON, the
            // exception is printed, bodyObj ends up with neither header nor body, and the send
            // below still goes ahead.
            if (!TextUtils.isEmpty(overrideData)) {
                dataObject = new JSONObject(overrideData);
            } else {
                dataObject = new JSONObject();
                dataObject.put("date", dateStr);
                dataObject.put("time", timeStr);
                dataObject.put("duration", duration);
            }
            bodyObj.put("header", headerJson);
            bodyObj.put("body", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String projectName = StatisticsAgent.getStoredValue(context, "project_name");
        String jsonString = bodyObj.toString() + projectName;

        if (action == 0) {
            TjLog.debug("TJLogDataService", "send  app start string :" + jsonString);
        } else if (action == 1) {
            TjLog.debug("TJLogDataService", "send  app activate  string :" + jsonString);
        }

        if (jsonString != null) {
            try {
                String appKey = StatisticsAgent.getStoredValue(context, "app_key");
                jsonString = SignCodec.xorEncode(appKey, jsonString);
                String response = StatsClient.getInstance().postData(ServerUrls.sessionUrl, ServerUrls.sendDataUrl, jsonString, context);

                // On a null or empty response only a generated body (no override) is saved as the
                // unsent start message, so an override body is not stored again.
                if (response != null && !"".equals(response)) {
                    TjLog.info("send app start response:", response);
                    JSONObject respJson = new JSONObject(response);
                    // getBoolean throws when "status" is absent, which leads to the catch below
                    // rather than the retry branch.
                    if (respJson.getBoolean("status")) {
                        // Four action/respCode pairs are handled: (0,1) stores start code 1 and
                        // the activate day from "st"; (1,11) sets the activation count to 1;
                        // (0,20) marks the start acknowledged; (1,22) marks activation
                        // acknowledged and sets the count to 1. Any other pair stores nothing.
                        if (action == 0 && respCode == 1) {
                            PayloadBuilder.setRespCode(context, 1);
                            DateUtil.saveActivateDay(context, respJson.getInt("st"));
                            DeviceInfo.markSent(context);
                            TjLog.debug("TJLogDataService", "start code :" + PayloadBuilder.getRespCode(context) + "服务端 新增时间：" + PayloadBuilder.getNewAddTimestamp(context));
                        } else if (action == 1 && respCode == 11) {
                            PayloadBuilder.setActivateCount(context, 1);
                            DeviceInfo.markSent(context);
                            TjLog.debug("send activate", "frist sim activate code:" + PayloadBuilder.getActivateCount(context));
                        } else if (action == 0 && respCode == 20) {
                            DeviceInfo.markStartAcked(context);
                            DateUtil.saveActivateDay(context, respJson.getInt("st"));
                        } else if (action == 1 && respCode == 22) {
                            DeviceInfo.markActivateAcked(context);
                            DeviceInfo.markSent(context);
                            PayloadBuilder.setActivateCount(context, 1);
                        }
                        // Any true status clears the stored unsent start message, even for a pair
                        // that matched no branch.
                        PayloadBuilder.setUnsentStartMessage(context, "");
                    } else if (dataObject != null && TextUtils.isEmpty(overrideData)) {
                        PayloadBuilder.setUnsentStartMessage(context, dataObject.toString());
                    }
                } else if (dataObject != null && TextUtils.isEmpty(overrideData)) {
                    PayloadBuilder.setUnsentStartMessage(context, dataObject.toString());
                }
            } catch (Exception e) {
                // On any exception the state for this action is reset to 0 so that
                // sendActivateData schedules it again, and a generated body is saved for a later
                // retry.
                if (action == 1) {
                    PayloadBuilder.setActivateCount(context, 0);
                } else if (action == 0) {
                    PayloadBuilder.setRespCode(context, 0);
                }
                if (dataObject != null && TextUtils.isEmpty(overrideData)) {
                    PayloadBuilder.setUnsentStartMessage(context, dataObject.toString());
                }
            }
        }
    }

    /**
     * Chooses the next delayed send from the send mode: modes 1 and 2 use respCode and
     * activateCount with codes 1 and 11, mode 3 uses the app-start and delivery states with codes
     * 20 and 22, and any other mode schedules nothing.
     */
    private static void sendActivateData(Context context) {
        int respCode = PayloadBuilder.getRespCode(context);
        int activateCount = PayloadBuilder.getActivateCount(context);
        TjLog.error("TJStatistics", "sendActivateData app_start:" + respCode + "activate:" + activateCount);

        if (DeviceInfo.getSendMode(context) == 1) {
            // respCode 0 means the start has not been acknowledged, so any pending send is
            // cancelled and a start (action 0, code 1) is scheduled after the stored start
            // interval.
            if (respCode == 0) {
                if (delayedSendThread != null) {
                    DelayedSendThread.cancel();
                }
                int interval = StatisticsAgent.getStartInterval(context);
                delayedSendThread = new DelayedSendThread(context, interval, 0, 1);
                delayedSendThread.start();
            } else if (respCode == 1) {
                TjLog.debug("TJStatistics", "新增已发送");
                TjLog.debug("TJStatistics", "时间间隔：code = 1" +
                        DeviceInfo.isIntervalElapsed(PayloadBuilder.getNewAddTimestamp(context),
                                PayloadBuilder.getNewActivateTimestamp(context),
                                PayloadBuilder.getActiveWindow(context)));
                // Activation is scheduled only after the start has been acknowledged, while the
                // count is still 0 and isIntervalElapsed reports that the add time, activate time
                // and active window allow it; this branch does not cancel a pending send first.
                if (activateCount == 0 && DeviceInfo.isIntervalElapsed(
                        PayloadBuilder.getNewAddTimestamp(context),
                        PayloadBuilder.getNewActivateTimestamp(context),
                        PayloadBuilder.getActiveWindow(context))) {
                    int activateInterval = StatisticsAgent.getActivateInterval(context);
                    delayedSendThread = new DelayedSendThread(context, activateInterval, 1, 11);
                    delayedSendThread.start();
                } else {
                    TjLog.debug("TJLogDataService", "激活已发送");
                }
            }
        } else if (DeviceInfo.getSendMode(context) == 3) {
            // In mode 3, app-start state 0 schedules a start with code 20 after the start
            // interval, replacing any pending send.
            if (DeviceInfo.getAppStartState(context) == 0) {
                if (delayedSendThread != null) {
                    DelayedSendThread.cancel();
                }
                int interval = StatisticsAgent.getStartInterval(context);
                delayedSendThread = new DelayedSendThread(context, interval, 0, 20);
                delayedSendThread.start();
            } else if (1 == DeviceInfo.getAppStartState(context)) {
                TjLog.debug("TJStatistics", "时间间隔 code = 3 ：" +
                        DeviceInfo.isIntervalElapsed(PayloadBuilder.getNewAddTimestamp(context),
                                PayloadBuilder.getNewActivateTimestamp(context),
                                PayloadBuilder.getActiveWindow(context)));
                // With the start done, delivery state 0 and the interval elapsed, any pending send
                // is cancelled and an activation with code 22 is scheduled after the activate
                // interval.
                if (DeviceInfo.getDeliveryState(context) == 0 &&
                        DeviceInfo.isIntervalElapsed(PayloadBuilder.getNewAddTimestamp(context),
                                PayloadBuilder.getNewActivateTimestamp(context),
                                PayloadBuilder.getActiveWindow(context))) {
                    if (delayedSendThread != null) {
                        DelayedSendThread.cancel();
                    }
                    int activateInterval = StatisticsAgent.getActivateInterval(context);
                    delayedSendThread = new DelayedSendThread(context, activateInterval, 1, 22);
                    delayedSendThread.start();
                }
            }
        } else if (DeviceInfo.getSendMode(context) == 2) {
            // Mode 2 follows the same rules as mode 1; only the log text differs.
            if (respCode == 0) {
                if (delayedSendThread != null) {
                    DelayedSendThread.cancel();
                }
                int interval = StatisticsAgent.getStartInterval(context);
                TjLog.debug("TJLogDataService", "begin send app start , code == 2");
                delayedSendThread = new DelayedSendThread(context, interval, 0, 1);
                delayedSendThread.start();
            } else if (respCode == 1) {
                TjLog.debug("TJStatistics", "新增已发送");
                TjLog.debug("TJStatistics", "时间间隔 code = 2 ：" +
                        DeviceInfo.isIntervalElapsed(PayloadBuilder.getNewAddTimestamp(context),
                                PayloadBuilder.getNewActivateTimestamp(context),
                                PayloadBuilder.getActiveWindow(context)));
                if (activateCount == 0 && DeviceInfo.isIntervalElapsed(
                        PayloadBuilder.getNewAddTimestamp(context),
                        PayloadBuilder.getNewActivateTimestamp(context),
                        PayloadBuilder.getActiveWindow(context))) {
                    int activateInterval = StatisticsAgent.getActivateInterval(context);
                    delayedSendThread = new DelayedSendThread(context, activateInterval, 1, 11);
                    delayedSendThread.start();
                } else {
                    TjLog.debug("TJLogDataService", "激活已发送");
                }
            }
        }
    }

    /**
     * Send first-launch data asynchronously.
     */
    public static void startFirstSendAsync(final Context context, final long startTimestampMillis) {
        // Returns without touching the flag when there is no context or network, so a later call
        // still treats the launch as first.
        if (context == null || !DeviceInfo.isNetworkAvailable(context)) {
            return;
        }
        SharedPreferences prefs = PrefsUtil.getPreferences(context);
        // The flag defaults to true on a fresh install and becomes false only after the server
        // answers code 200.
        boolean isFirstStart = prefs.getBoolean("is_first_start", true);

        // Both statistics being enabled and the first-start flag are required; the request then
        // runs on a new thread so the caller is not blocked by the network.
        if (StatisticsAgent.isEnabled() && isFirstStart) {
            Thread sendThread = new Thread() {
                @Override
                public void run() {
                    StatisticsUploader.sendFirstStart(context, startTimestampMillis);
                }
            };
            sendThread.start();
        }
    }

    /**
     * Collects version, channel and APK digest, posts them to the APK-digest URLs, and clears the
     * first-start flag on code 200.
     */
    private static void sendFirstStart(Context context, long startTimestampMillis) {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        String appVersion = "";
        String versionCode = "";
        String channel;
        String apkMd5 = "";

        // If the package lookup fails, both version fields stay empty strings, because versionCode
        // is assigned after versionName.
        try {
            appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode + "";
        } catch (Exception ex) {
            appVersion = "";
        }

        // Channel is read from the APK first, then from the stored value under the "UMENG_CHANNEL"
        // key, and an empty string is sent when neither has one.
        channel = ChannelUtil.getChannelFromApk(context);
        if (TextUtils.isEmpty(channel)) {
            channel = StatisticsAgent.getStoredValue(context, "UMENG_CHANNEL");
        }
        if (TextUtils.isEmpty(channel)) {
            channel = "";
        }

        try {
            // The digest is taken from the installed APK at sourceDir; a missing package leaves
            // apkMd5 as an empty string.
            String apkPath = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES).sourceDir;
            apkMd5 = DeviceInfo.getApkMd5(apkPath);
            if (TextUtils.isEmpty(apkMd5)) {
                apkMd5 = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        JSONObject dataObject = new JSONObject();
        try {
            // The start stamp is sent in whole seconds, e.g. 1500 ms becomes 1.
            dataObject.put("start_stamp", startTimestampMillis / 1000L);
            dataObject.put("channel", channel);
            dataObject.put("app_version", appVersion);
            dataObject.put("version_code", versionCode);
            dataObject.put("app_md5", apkMd5);

            String appKey = StatisticsAgent.getStoredValue(context, "app_key");
            String jsonString = dataObject.toString();
            TjLog.debug("TJStatistics", "第一次启动发送md5：" + jsonString);

            if (jsonString != null) {
                // Unlike the other two sends, no project name is appended before encoding, and the
                // APK-digest session and data URLs are used.
                jsonString = SignCodec.xorEncode(appKey, jsonString);
                String postRespStr = StatsClient.getInstance().postData(ServerUrls.apkMd5SessionUrl, ServerUrls.apkMd5SendDataUrl, jsonString, context);
                JSONObject resultObject = new JSONObject(postRespStr);
                TjLog.debug("TJLogDataService", "obj:" + resultObject.toString());
                // getInt("code") throws when "code" is absent; any result other than 200 leaves
                // the flag true so the next startFirstSendAsync sends again.
                if (resultObject.getInt("code") == 200) {
                    SharedPreferences prefs = PrefsUtil.getPreferences(context);
                    prefs.edit().putBoolean("is_first_start", false).commit();
                }
            }
        } catch (Exception e) {
            TjLog.error("TJStatistics", "发送失败");
            e.printStackTrace();
        }
    }
}
