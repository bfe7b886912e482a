/*
 * Plain holder for one session row as returned by LaunchInfoDao.
 */
package com.milevio.upload.model;

public class LaunchInfo {
	public String sessionId;
	public int duration;
	public long startTime;
	public long endTime;
	public int startSended;
}
