/*
 * Holds the data for one calendar cell: its date, an int display state, several boolean flags, and
 * optional lists of customer strings and CalendarEvent entries. Everything is set and read through
 * plain accessors.
 */
package com.talnodex.dao;

import java.util.Date;
import java.util.List;

public class CalendarItem {
	private Date mDate;
	/**
	 * Meant to hold STATE_SHOW or STATE_EMPTY, but setState stores any int as given. The default
	 * of 0 equals STATE_SHOW.
	 */
	private int mState;
	public static final int STATE_SHOW = 0;
	public static final int STATE_EMPTY = 1;
	private boolean isToday;
	private boolean isAddEvent;
	private boolean isSelect;
	/**
	 * Both lists stay null until their setters run, so callers must check for null before
	 * iterating.
	 */
	private List<String> cusList;
	private List<CalendarEvent> eventList;
	/**
	 * Kept separately from eventList. Nothing here ties this flag to whether that list is empty or
	 * null.
	 */
	private boolean hasEvent = false;
	private boolean isRestDay;// 是否休息日
	private String code;

	public Date getDate() {
		return mDate;
	}

	public void setDate(Date mDate) {
		this.mDate = mDate;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		this.mState = state;
	}

	public List<CalendarEvent> getEventList() {
		return eventList;
	}

	public void setEventList(List<CalendarEvent> eventList) {
		this.eventList = eventList;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isToday() {
		return isToday;
	}

	public void setToday(boolean isToday) {
		this.isToday = isToday;
	}

	public boolean isAddEvent() {
		return isAddEvent;
	}

	public void setAddEvent(boolean isAddEvent) {
		this.isAddEvent = isAddEvent;
	}

	public List<String> getCusList() {
		return cusList;
	}

	public void setCusList(List<String> cusList) {
		this.cusList = cusList;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean isHasEvent() {
		return hasEvent;
	}

	public void setHasEvent(boolean hasEvent) {
		this.hasEvent = hasEvent;
	}

	public boolean isRestDay() {
		return isRestDay;
	}

	public void setRestDay(boolean isRestDay) {
		this.isRestDay = isRestDay;
	}
}
