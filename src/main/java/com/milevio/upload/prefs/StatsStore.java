/*
 * Keeps statistics state in private SharedPreferences files. One file holds the current session
 * id, its start, end and accumulated-time stamps, and a start-sent flag; separate files hold
 * per-name counters for events, background events, other items and error messages. updateAppStamp
 * runs on each launch, rolls the stamps over when the session id changes, and hands the previous
 * session to SendDataThread, which later calls markStartSent. The build methods turn the counter
 * files into JSON, and the clear methods empty those files.
 */
package com.milevio.upload.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.b.e.DateUtil;
import com.b.e.DeviceInfo;
import com.b.e.TjLog;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsStore {
	
	
	private static SharedPreferences prefs;
	
	private synchronized static SharedPreferences getAppPrefs(Context context)
	{
		prefs = context.getSharedPreferences("tongji2345_app_use", Context.MODE_PRIVATE);
		return prefs;
	}
	
	private synchronized static SharedPreferences getPrefsByName(Context context,String name)
	{
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	/**
	 * 每次启动的时候更新
	 * @param context
	 * @param newSessionId 新的当前sessionId
	 */
	public static void updateAppStamp(Context context,String newSessionId,boolean delayedSend)
	{
		if(context ==null || TextUtils.isEmpty(newSessionId))
		{
			return;
		}
		
		boolean needSendData = false;
		
		SharedPreferences prefs = StatsStore.getAppPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		String oldSessionid = prefs.getString("app_session_id", null);
		
		TjLog.error("TJStatistics", "updateAppStamp:"+oldSessionid);
		
		
		String sessionId = oldSessionid;
		long oldStart = 0;
		long oldEnd = 0;
		long duration = 0;
		int startSended = 0;
		
		// With no stored session, the file is wiped and a send is requested, but sessionId stays
		// null and oldStart 0, so SendDataThread stores no row and only uploads.
		if(TextUtils.isEmpty(oldSessionid))
		{
			editor.clear().commit();
			
			needSendData = true;
			
		}
		else if(!newSessionId.equals(oldSessionid))
		{
			TjLog.debug("TJStatistics", "!sessionId.equals(oldSession)");
			
			 // A different session id means the previous session ended; its stamps must be read
			 // before the clear below erases them.
			 oldStart = prefs.getLong("app_start_stamp", 0);
			 oldEnd = prefs.getLong("app_end_stamp", 0);
			 duration = prefs.getLong("app_total_stamp", 0);
			 startSended = prefs.getInt("TJ_IS_START_SENDED", 0);
			
			//清空数据
			editor.clear().commit();
			
			TjLog.debug("TJStatistics", "oldstart:"+oldStart+"\t oldend:"+oldEnd);
			
			// Example: start 5,000 with end 4,000 is not forwarded, while start 5,000 with end
			// 9,000 is.
			if(oldStart <=0 || oldEnd <oldStart)
			{
				needSendData =false;
			}
			else
			{
				needSendData = true;
			}
				
		}
		
		long nowStamp = System.currentTimeMillis();
		
		editor.putString("app_session_id", newSessionId);
		// Because the file was committed empty above, a new session reads 0 here and gets now as
		// its start; a repeated session id keeps its first start.
		long stamp = prefs.getLong("app_start_stamp", 0);
		if(stamp==0 && nowStamp>0)
		{
			editor.putLong("app_start_stamp", nowStamp);
		}
		// The default of now makes the first call add 0 to the total. Example: end 1,000, now
		// 4,000 and total 500 give total 3,500 and end 4,000; if now is before the stored end,
		// neither value changes.
		long lastEndStamp = prefs.getLong("app_end_stamp", nowStamp);
		
		if(nowStamp>=lastEndStamp)
		{
			editor.putLong("app_total_stamp", nowStamp- lastEndStamp+prefs.getLong("app_total_stamp", 0));
			editor.putLong("app_end_stamp", nowStamp);
		}
		
		// Committed before the thread starts, so the thread's markStartSent finds the new session
		// id stored.
		editor.commit();
		
		if(needSendData)
		{
			// Passes the old session's values together with the new id, which SendDataThread uses
			// for the upload and for markStartSent.
			SendDataThread sdt = new SendDataThread(context, sessionId, oldStart, oldEnd, duration, startSended, newSessionId,delayedSend);
			
			//保存到数据库中
			sdt.start();
		}
	}
	
	public static long getAppStartStamp(Context context,String currentSessionId)
	{
		SharedPreferences prefs =StatsStore.getAppPrefs(context);
		String oldSessionid = prefs.getString("app_session_id", null);
		
		// Gives the start only for the session currently stored; any other id, or none stored,
		// returns 0.
		if(oldSessionid!=null && oldSessionid.equals(currentSessionId))
		{
			return prefs.getLong("app_start_stamp", 0);
		}
		
		return 0;
	}
	
	
	public static int getStartSended(Context context,String currentSessionId)
	{
		SharedPreferences prefs =StatsStore.getAppPrefs(context);
		return prefs.getInt("TJ_IS_START_SENDED", 0);
	}
	
	public static void markStartSent(Context context, String currentSessionId){
		SharedPreferences prefs =StatsStore.getAppPrefs(context);
		String oldSessionid = prefs.getString("app_session_id", null);
		// Does nothing once the stored session has moved on, so a late result for an older session
		// cannot flag the new one.
		if(oldSessionid!=null && oldSessionid.equals(currentSessionId))
		{
			prefs.edit().putInt("TJ_IS_START_SENDED", 1).commit();
			TjLog.error("TJStatistics", "启动数据发送成功后,将TJ_IS_START_SENDED设置为1");
		}
	}
	
	public static long getLastActiveStamp(Context context){
		SharedPreferences prefs =StatsStore.getAppPrefs(context);
		long result = 0;
		// Returns 0 when no end stamp exists; a stored end of 0 falls back to the start stamp.
		if(prefs.contains("app_end_stamp")){
			result = prefs.getLong("app_end_stamp", 0);
			if(result == 0){
				result = prefs.getLong("app_start_stamp", 0);
			}
		}
		return result;
	}

	@Deprecated
	public static void recordEvent(Context context,String eventId)
	{
		recordEventScoped(context,eventId,false);
	}

	/**
	 * 记录事件
	 *
	 * @param context
	 * @param eventId
	 */
	public static void recordEventScoped(Context context,String eventId,boolean maybeInBg)
	{
		if(!TextUtils.isEmpty(eventId))
		{
			String prefsName = "tj2345_event";
			// Background events are counted in their own file, which buildEventsArray and
			// clearEventsScoped select with the same flag.
			if(maybeInBg){
				prefsName = "tj2345_event_background";
			}
			SharedPreferences prefs = getPrefsByName(context, prefsName);
			
			String version = DeviceInfo.getVersionName(context);
			if(TextUtils.isEmpty(version))
			{
				version = "empty";
			}
			// Counts are kept per event and app version: with version v, "click" is stored as
			// click!@#$!v, and a missing version is stored as empty.
			eventId +="!@#$!"+version;
			
			SharedPreferences.Editor editor = prefs.edit();
			// Example: the first call for an id and version writes 1, and the next call writes 2.
			if(prefs.contains(eventId))
			{
				int count;
				
				count = prefs.getInt(eventId, 0);
				
				editor.putInt(eventId, ++count);
			}
			else
			{
				editor.putInt(eventId, 1);
			}
			editor.commit();
		}
	}


	@Deprecated
	public static JSONArray getEventsJson(Context context){
		return buildEventsArray(context,false);
	}
	
	/**
	 * 获取记录的事件
	 * @param context
	 * @return
	 */
	public static JSONArray buildEventsArray(Context context,boolean maybeInBg){
		JSONArray array =null;
		// Returns null, not an empty array, when context is null or the file has no entries.
		if(context!=null){
			String prefsName = "tj2345_event";
			if(maybeInBg){
				prefsName = "tj2345_event_background";
			}
			SharedPreferences prefs = getPrefsByName(context, prefsName);
			Map<String, ?> map = prefs.getAll();
			if(map!=null && map.size()>0){
				array = new JSONArray();
				Set<? extends Map.Entry<String, ?>> set = map.entrySet();
				for (Map.Entry<String, ?> entry : set) {
					JSONObject obj = new JSONObject();
					String name = "";
					String version = "";
					try {
						if(!TextUtils.isEmpty(entry.getKey())){

							// Values are read as Integer, and counts of 1,000,000 or more are left
							// out of the array.
							if((Integer)entry.getValue()<1000000) {
								try {
									String nameString = entry.getKey();
									// The $ is escaped for the regex; a split into exactly two
									// parts gives the name and the version, and an empty version
									// is omitted.
									String temp[] = entry.getKey().split("!@#\\$!");
									if (temp.length == 2) {
										nameString = temp[0];
										if (!"empty".equals(temp[1])) {
											version = temp[1];
										}
									}
									name = nameString;
								} catch (Exception e) {
									name = entry.getKey();
									e.printStackTrace();
								}


								if (!TextUtils.isEmpty(version)) {
									obj.put("version", version);
								}
								if (!TextUtils.isEmpty(name)) {
									// The name still contains the separator when the key split
									// into more than two parts, so it is cut at the first
									// occurrence.
									if (name.contains("!@#$!")) {
										name = name.substring(0, name.indexOf("!@#$!"));
									}
									obj.put("actionID", name);
								}
								obj.put("count", entry.getValue());
								array.put(obj);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}


				}
			}
		}
		
		return array;
	}



	public static JSONObject buildOtherJson(Context context){
		JSONObject jsonObject =null;
		if(context!=null){
			SharedPreferences prefs = getPrefsByName(context, "tj2345_other");
			Map<String, ?> map = prefs.getAll();
			if(map!=null && map.size()>0){
				jsonObject = new JSONObject();
				Set<? extends Map.Entry<String, ?>> set = map.entrySet();
				for (Map.Entry<String, ?> entry : set) {
					JSONArray jsonArray = new JSONArray();

					JSONObject obj = new JSONObject();
					String name = "";
					String version = "";
					try {
						name = entry.getKey();
						// A zero count still adds an entry, holding an empty array under the full
						// key.
						int count = (Integer)entry.getValue();
						if(!TextUtils.isEmpty(name) && count !=0 ){
							try {
								String temp[] = entry.getKey().split("!@#\\$!");
								if(temp.length==2){
									obj.put(temp[0], count);
									if(!"empty".equals(temp[1])){
										obj.put("version", temp[1]);
									}
									name = temp[0];
								}else{
									obj.put(name, count);
								}
							} catch (Exception e) {
								obj.put(name, count);
								e.printStackTrace();
							}
							
							// The date is the time the JSON is built, not the time the count was
							// recorded.
							obj.put("date", DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
							
							jsonArray.put(obj);
						}
						
						// Keys with the same base name but different versions map to the same
						// name, so the later entry replaces the earlier one.
						jsonObject.put(name, jsonArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}


				}
			}
		}
		
		return jsonObject;
	}


	public static JSONArray buildErrorArray(Context context){
		JSONArray jsonArray =null;
		if(context!=null){
			SharedPreferences prefs = getPrefsByName(context, "tj2345_error");
			Map<String, ?> map = prefs.getAll();
			if(map!=null && map.size()>0){
				jsonArray = new JSONArray();
				Set<? extends Map.Entry<String, ?>> set = map.entrySet();
				for (Map.Entry<String, ?> entry : set) {
					
					try {
						String key = entry.getKey();
						// Error values are strings split into message, tag and version; any other
						// shape is sent whole as msg, and the key is sent as msgMD5.
						String value = (String) entry.getValue();
						if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
							JSONObject obj = new JSONObject();
							
							// Date and time are taken when the JSON is built, so all entries from
							// one call share nearly the same stamp.
							obj.put("date", DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"));
							obj.put("time", DateUtil.formatTime(System.currentTimeMillis(), "HH:mm:ss"));
							
							String temp[] = value.split("!@#\\$!");
							if(temp.length==3){
								
								if(!TextUtils.isEmpty(temp[0])){
									obj.put("msg", temp[0]);
								}
								if(!TextUtils.isEmpty(temp[1]) && !"empty".equals(temp[1])){
									obj.put("tag", temp[1]);
								}
								if(!TextUtils.isEmpty(temp[2]) && !"empty".equals(temp[2])){
									obj.put("version", temp[2]);
								}
							}else{
								obj.put("msg", value);
							}
							obj.put("msgMD5", key);
							
							jsonArray.put(obj);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
		
		return jsonArray;
	}

	@Deprecated
	public static void clearEvents(Context context)
	{
		clearEventsScoped(context,false);
	}

	public static void clearEventsScoped(Context context,boolean maybeInBg)
	{
		if(context!=null)
		{
			String prefsName = "tj2345_event";
			if(maybeInBg){
				prefsName = "tj2345_event_background";
			}
			SharedPreferences prefs = getPrefsByName(context, prefsName);
			prefs.edit().clear().commit();
		}
	}

	public static void clearOtherEvents(Context context)
	{
			if(context!=null)
			{
				SharedPreferences prefs = getPrefsByName(context, "tj2345_other");
				prefs.edit().clear().commit();
			}
	}


	public static void clearErrors(Context context)
	{
		if(context!=null)
		{
			SharedPreferences prefs = getPrefsByName(context, "tj2345_error");
			prefs.edit().clear().commit();
		}
	}
	
	public static String getAppSessionId(Context context)
	{
		SharedPreferences prefs = StatsStore.getAppPrefs(context);
		return prefs.getString("app_session_id", null);
	}

	
}
