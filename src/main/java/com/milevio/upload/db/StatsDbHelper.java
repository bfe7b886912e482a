/*
 * Opens tj2345.db through one process-wide helper instance. It creates the launch-info table on
 * first use, and on an upgrade it drops and recreates that table, so stored rows do not survive a
 * DATABASE_VERSION increase.
 */
package com.milevio.upload.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatsDbHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 5;
	private static final String DATABASE_NAME = "tj2345.db";
	private static StatsDbHelper instance;

	/**
	 * Synchronized so that concurrent first calls end up sharing one instance.
	 */
	public static synchronized StatsDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new StatsDbHelper(context);
		}
		return instance;
	}

	private StatsDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LaunchInfoDao.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LaunchInfoDao.dropAndRecreateTable(db);
	}

}
