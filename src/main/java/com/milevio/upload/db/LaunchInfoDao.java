/*
 * Stores one row per finished app session in a SQLite table and reads the rows back for upload.
 * StatsDbHelper calls createTable and dropAndRecreateTable when the database is created or
 * upgraded. Each of the three synchronized methods gets the shared StatsDbHelper, opens a
 * database, runs one operation and closes it. Rows are written with replace, keyed on the unique
 * session column. When read back, invalid rows are skipped and each duration is checked against
 * the start and end stamps.
 */
package com.milevio.upload.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.b.e.TjLog;
import com.milevio.upload.model.LaunchInfo;

import java.util.ArrayList;
import java.util.List;

public class LaunchInfoDao {
	public static final String TABLE_NAME = "TJLaunchInfoColumns";
	public static final String KEY_ID = "_id";
	public static final String KEY_SESSION = "tj_session";
	public static final String KEY_START_TIME = "tj_start";
	public static final String KEY_START_SENDED = "tj_start_sended";
	public static final String KEY_END_TIME = "tj_end";
	public static final String KEY_TOTAL_TIME = "tj_total_time";

	public static void createTable(SQLiteDatabase sqLiteDatabase) {
		// The session column is NOT NULL UNIQUE, so insertLaunchInfo's replace overwrites any
		// earlier row for the same session; the other columns default to 0, which queryLaunchInfos
		// treats as missing.
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
				+ KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_START_TIME
				+ " text default 0, " + KEY_START_SENDED + " text default 0, "
				+ KEY_END_TIME + " text default 0, " + KEY_SESSION
				+ " text NOT NULL UNIQUE, " + KEY_TOTAL_TIME
				+ " text default 0)");
	}

	/**
	 * 当数据库版本升级的时候删除表格并创建新的表格
	 */
	public static void dropAndRecreateTable(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		createTable(sqLiteDatabase);
	}

	// 列出所有数据
	public static synchronized List<LaunchInfo> queryLaunchInfos(Context context) {
		StatsDbHelper dbHelper = StatsDbHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		List<LaunchInfo> infos = null;
		// Returns null rather than an empty list when the cursor is null or the table is empty, so
		// callers must check for null.
		if (cursor != null && cursor.getCount() > 0) {
			int sessionIndex = cursor.getColumnIndex(KEY_SESSION);
			int startIndex = cursor.getColumnIndex(KEY_START_TIME);
			int endIndex = cursor.getColumnIndex(KEY_END_TIME);
			int durationIndex = cursor.getColumnIndex(KEY_TOTAL_TIME);
			int statusIndex = cursor.getColumnIndex(KEY_START_SENDED);
			infos = new ArrayList<LaunchInfo>();
			while (cursor.moveToNext()) {
				String session = cursor.getString(sessionIndex);
				long start = cursor.getLong(startIndex);
				long end = cursor.getLong(endIndex);
				int duration = cursor.getInt(durationIndex);
				int startSended = cursor.getInt(statusIndex);
				TjLog.debug("TjDebug","session:"+session+"--start:"+start+"--end:"+end);
				// session和开启时间都不能为null
				if (TextUtils.isEmpty(session) || start <= 0
						|| end <= 0 || end<=start || duration <= 0) {
					// Rows with no end stamp, with an end not after the start, or with a
					// non-positive recorded duration are also left out of the result.
					continue;
				}

				// 与记录时长相差小于3个小时时取结束减开始，否则取两者中较小的值
				if (Math.abs(end - start - duration) < 3 * 3600 * 1000) {
					// 3 * 3600 * 1000 is three hours in ms (10,800,000). Example: start 1,000,000,
					// end 1,600,000 and a stored 500,000 differ by 100,000, so the duration
					// becomes 600,000.
					duration = (int) (end - start);
				} else {
					// Example: an end - start of 20,000,000 and a stored 5,000,000 differ by
					// 15,000,000, so the smaller value, 5,000,000, is kept.
					duration = (int) Math.min((end - start), duration);
				}

				
				LaunchInfo launchInfo = new LaunchInfo();
				launchInfo.sessionId = session;
				launchInfo.duration = duration;
				launchInfo.startTime = start;
				launchInfo.endTime = end;
				launchInfo.startSended = startSended;
				
				
				infos.add(launchInfo);
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return infos;
	}
	
	/**
	 * Synchronized like query and insert, so its close cannot cut off theirs on the shared helper.
	 */
	public static synchronized int deleteAllLaunchInfo(Context context) {
		StatsDbHelper dbHelper = StatsDbHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = db.delete(TABLE_NAME, null, null);
		db.close();
		TjLog.error("TjLaunchInfoDbHelper", "deleteAllData删除所有数据：" + result);
		return result;
	}

	// 添加一条数据
	public static synchronized long insertLaunchInfo(Context context,
			ContentValues values) {
		SQLiteDatabase db = null;
		long rowId = -1;
		try {
			StatsDbHelper dbHelper = StatsDbHelper.getInstance(context);
			db = dbHelper.getWritableDatabase();
			// replace deletes any row whose session matches the new values and then inserts them,
			// returning the new row id, or -1 on failure.
			rowId = db.replace(TABLE_NAME, null, values);
			TjLog.error("TjLaunchInfoDbHelper", "insertLaunchInfo新增数据id：" + rowId);
		} catch (Exception e) {
			rowId = -1;
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return rowId;
	}



}
