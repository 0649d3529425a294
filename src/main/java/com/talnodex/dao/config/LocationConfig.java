/*
 * Holds a set of location tracking parameters: an activation flag, a begin and end time, switches
 * and offsets for GPS and network, an interval, a period string, a repeat count and a strategy
 * number. It only stores values, so every field stays false, 0 or null until its setter runs.
 */
package com.talnodex.dao.config;

/**
 * 定位配置：服务端下发的一组定位参数。
 */
public class LocationConfig {
	private boolean activate;
	/**
	 * Begin and end times are text, so the window is neither parsed nor checked for order here.
	 */
	private String beginTime;
	private String endTime;
	private int locDuration;
	private int gpsoffset;
	private boolean gpsSwitch;
	private int locInterval;
	private int netoffset;
	private boolean netSwitch;
	private String locPeriod;
	/**
	 * Stored without bounds; zero or negative values are accepted as given.
	 */
	private int locRepeat;
	private int strategy;

	public boolean isActivate() {
		return activate;
	}

	public void setActivate(boolean activate) {
		this.activate = activate;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setLocDuration(int locDuration) {
		this.locDuration = locDuration;
	}

	public void setGpsoffset(int gpsoffset) {
		this.gpsoffset = gpsoffset;
	}

	public void setGpsSwitch(boolean gpsSwitch) {
		this.gpsSwitch = gpsSwitch;
	}

	public int getLocInterval() {
		return locInterval;
	}

	public void setLocInterval(int locInterval) {
		this.locInterval = locInterval;
	}

	public void setNetoffset(int netoffset) {
		this.netoffset = netoffset;
	}

	public void setNetSwitch(boolean netSwitch) {
		this.netSwitch = netSwitch;
	}

	public String getLocPeriod() {
		return locPeriod;
	}

	public void setLocPeriod(String locPeriod) {
		this.locPeriod = locPeriod;
	}

	public void setLocRepeat(int locRepeat) {
		this.locRepeat = locRepeat;
	}

	public void setStrategy(int strategy) {
		this.strategy = strategy;
	}
}
