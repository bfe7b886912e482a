/*
 * Waits until the app has spent a set number of one-second ticks in the foreground, then hands a
 * launch or activate report to StatisticsUploader. Each tick reads StatisticsAgent.started, so the
 * wait pauses while the app is in the background. The thread gives up without sending after more
 * than 60 background seconds in a row. A stored unsent message skips the wait entirely.
 */
package com.milevio.upload;

import android.content.Context;
import android.text.TextUtils;

import com.b.e.TjLog;

/**
 * 统计上报线程
 */
public class DelayedSendThread extends Thread {
    /**
     * 调度时长
     */
    private int maxAttempts;
    /**
     * 尝试时长
     */
    private int attempts = 0;
    /**
     * 运行标志
     * running is static, so cancel() stops every instance. Constructing a new thread sets it back
     * to true.
     */
    private static volatile boolean running = true;
    /**
     * 发送的动作：0 启动，1 激活
     */
    private int action;
    private Context context;
    private int respCode;
    /**
     * 程序处于idle状态的时间
     */
    private int idleSeconds = 0;

    /**
     * 构造
     *
     * @param context
     * @param duration    调度时长
     * @param action      0 启动，1 激活
     * @param respCode    服务端确认后记录的码
     */
    public DelayedSendThread(Context context, int duration, int action, int respCode) {
        this.maxAttempts = duration;
        this.context = context;
        this.action = action;
        this.respCode = respCode;
        attempts = 0;
        idleSeconds = 0;
        running = true;
    }

    /**
     * 取消线程
     */
    public static void cancel() {
        running = false;
    }


    @Override
    public void run() {
        boolean keepRun = true;
        String oldMsg = PayloadBuilder.getUnsentStartMessage(context);
        if (!TextUtils.isEmpty(oldMsg)) {
            // Pushing attempts past the limit makes the loop condition false at once, so a pending
            // message is resent with no delay.
            attempts = maxAttempts + 1;
            TjLog.debug("TJHttpRequestUtil", "上次新增激活信息未发送成功，本次直接发送。。。");
        }
        while (running && attempts < maxAttempts && keepRun) {
            try {
                // An interrupt is only logged, and the pass still counts as one tick.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (StatisticsAgent.started) {
                attempts++;
                idleSeconds = 0;
            } else {
                idleSeconds++;
                // Example: 61 background ticks in a row end the loop here, and the report is not
                // sent.
                if (idleSeconds > 60) {
                    keepRun = false;
                    attempts = 0;
                }
            }

            TjLog.debug("TJHttpRequestUtil", "准备发送 start or activate data::" + attempts + "flag:===" + running
                    + "duration==" + maxAttempts + "intervalTime== " + idleSeconds);

        }
        // Sends only if cancel was not called and the idle limit was not reached. oldMsg is passed
        // along and is empty when nothing was stored.
        if (running && keepRun) {
            StatisticsUploader.sendStartOrActivate(context, action, respCode, oldMsg);
        }
    }
}
