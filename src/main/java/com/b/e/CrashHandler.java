/*
 * Installs itself as the process-wide uncaught-exception handler. On a crash it builds a report
 * (top activity plus stack trace), hands it to the callback and stores it in shared preferences.
 * It then passes the exception to the previously installed handler and kills the process. init
 * must run first, because it sets the context and captures the earlier handler. A crash within 60
 * seconds of the previous one skips the report.
 */
package com.b.e;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.TextUtils;

import com.b.d.ErrorCallback;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = null;

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private ErrorCallback errorCallback;

    private CrashHandler() {
    }

    /**
     * 添加同步锁：保证用单例初始化CrashHandler同步
     *
     * @return CrashHandler
     */
    public synchronized static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    // 初始化
    public void init(Context context) {
        this.context = context;
        // Keeps the earlier default handler so that its crash handling still runs after this one.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 复写uncaughtException
     *
     * @param thread thread
     * @param ex     错误信息
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        long currentTime = System.currentTimeMillis();

        SharedPreferences preferences = PrefsUtil.getPreferences(context);
        long preStamp = preferences.getLong("preErrorStamp", 0);

        // The stamp is rewritten in both branches, so a run of crashes each under 60 s apart stays
        // suppressed. For crashes at 0 s, 30 s and 80 s, only the first is reported; a crash at
        // 150 s is reported again.
        if (preStamp != 0 && (currentTime - preStamp < 60 * 1000)) { // 小于60s
            TjLog.error("TJStatistics", "< 60s");
            // commit() writes synchronously, which matters because the process is killed right
            // afterwards.
            preferences.edit().putLong("preErrorStamp", currentTime).commit();
            if (defaultHandler != null) {
                try {
                    defaultHandler.uncaughtException(thread, ex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Kills the process even if the earlier handler returned instead of ending it.
            Process.killProcess(android.os.Process.myPid());
        } else {
            preferences.edit().putLong("preErrorStamp", currentTime).commit();

            // The activity name ends with a newline, so the trace starts on its own line.
            String exceptionInfo = getTopActivityName() + stackTraceToString(ex);
            if (errorCallback != null) {
                errorCallback.onCrashReport(exceptionInfo);
            }
            saveError(exceptionInfo);
            if (defaultHandler != null) {
                try {
                    defaultHandler.uncaughtException(thread, ex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Process.killProcess(Process.myPid());
        }
    }

    public String getTopActivityName() {
        String topActivity = "";
        if (context == null) {
            return topActivity;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
            if (runningTaskInfos != null && runningTaskInfos.size() > 0 && runningTaskInfos.get(0) != null
                    && runningTaskInfos.get(0).topActivity != null) {
                topActivity = runningTaskInfos.get(0).topActivity.toString() + '\n';
            } else {
                topActivity = "no activity\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
            topActivity = "api error\n";
        }
        return topActivity;
    }

    /**
     * 将异常堆栈转换为字符串
     *
     * @param thrown 错误信息
     */
    private String stackTraceToString(Throwable thrown) {

        if (thrown == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        thrown.printStackTrace(printWriter);
        // Closing the PrintWriter flushes it, so the StringWriter holds the whole trace before it
        // is logged and returned.
        printWriter.close();
        TjLog.error("TJStatistics", writer.toString());

        return writer.toString();
    }

    /**
     * 将错误信息保存起来
     *
     * @param msg msg
     */
    private void saveError(String msg) {
        final String version = DeviceInfo.getVersionName(context);
        if (!TextUtils.isEmpty(msg)) {
            // The MD5 of the report is its key, so an identical crash is saved only once and later
            // copies are skipped.
            String md5str = SignCodec.md5(msg);
            SharedPreferences sharedPreferences = PrefsUtil.getNamedPreferences(context, "tj2345_error");
            if (!sharedPreferences.contains(md5str)) {
                // The stored value is the report, a fixed separator, the literal "empty", the
                // separator again, and then the version name, or "empty" when the version name is
                // missing.
                String info = msg + "!@#$!empty!@#$!" + (TextUtils.isEmpty(version) ? "empty" : version);
                sharedPreferences.edit().putString(md5str, info).commit();
            }
        }
        try {
            // Pauses 300 ms on every call, even when nothing was saved. An interrupt just ends the
            // pause early.
            Thread.sleep(300);
        } catch (Exception e) {
        }
    }
}
