/*
 * Runs the work triggered when a new app session begins, on its own thread. It first saves the
 * previous session's stamps into the launch-info table through LaunchInfoDao. It then asks
 * StatisticsUploader to send launch data for the new session and, if that returns true, marks the
 * start as sent in StatsStore. In test mode it also sends app-use data while the app_use_info_send
 * preference is "0".
 */
package com.milevio.upload.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.milevio.net.StatsClient;
import com.milevio.config.DebugFlags;
import com.b.e.PrefsUtil;
import com.b.e.ServerUrls;
import com.b.e.TjLog;
import com.milevio.upload.StatisticsUploader;
import com.milevio.upload.db.LaunchInfoDao;

public class SendDataThread extends Thread {
	private String sessionId;
	private long startTime ;
	private long endTime ;
	private long totalTime ;
	private int startSended = 0;
	private Context context;
	private String appSessionId;
	private boolean delayedSend;

	public SendDataThread(Context context, String sessionId, long startTime,
			long endTime, long totalTime, int startSended,String appSessionId,boolean delayedSend) {

		this.sessionId = sessionId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.totalTime = totalTime;
		this.startSended = startSended;
		this.context = context;
		this.appSessionId = appSessionId;
		this.delayedSend = delayedSend;
	}

	@Override
	public void run() {
		// Skipped when there is no previous session or it has no start stamp; the upload below
		// runs either way.
		if (!TextUtils.isEmpty(sessionId) && startTime > 0) {
			ContentValues values = new ContentValues();
			// These keys are LaunchInfoDao's column names written out and must match that table.
			values.put("tj_session", sessionId);
			
			
			values.put("tj_start", startTime);
			values.put("tj_end", endTime);
			values.put("tj_total_time", totalTime);
			values.put("tj_start_sended", startSended);
			
			long id = LaunchInfoDao.insertLaunchInfo(
					context, values);
			TjLog.error("TJStatistics", "保存到数据中id：" + id);
		}

		TjLog.debug("tj", "send data thread 发送数据");
		
		
		// 调用项目模块发送统计请求
		boolean sendSuccess = StatisticsUploader.sendLaunchData(context,
				appSessionId,delayedSend);
		
		if (sendSuccess) {
			// 成功之后记录标识
			StatsStore.markStartSent(context, appSessionId);
		}
		
		// 测试模式发送用
		if (DebugFlags.testMode) {
			SharedPreferences pres = PrefsUtil
					.getPreferences(context);
			String isSended = pres.getString(
					"app_use_info_send", "0");
			if ("0".equals(isSended)) {
				try {
					StatsClient.getInstance().sendData(
							ServerUrls.appUseUrl, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
