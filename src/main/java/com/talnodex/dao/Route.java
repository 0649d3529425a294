/*
 * Bundles a route's code, name, customer codes, calendar events and an edit-time selection flag;
 * it is a mutable holder with no logic of its own.
 */
package com.talnodex.dao;

import java.util.List;

/**
 * 线路：编码、名称、线路上的客户编码(逗号分隔)与日程。state 为编辑时的选中状态。
 */
public class Route {
	private String code;
	private String name;
	/**
	 * Not split or validated here; callers handle the separator themselves.
	 */
	private String customeCode;
	/**
	 * May be null until set, as no list is created by default.
	 */
	private List<CalendarEvent> eventList;
	private boolean state;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCustomeCode() {
		return customeCode;
	}

	public void setCustomeCode(String customeCode) {
		this.customeCode = customeCode;
	}

	public List<CalendarEvent> getEventList() {
		return eventList;
	}

	public void setEventList(List<CalendarEvent> eventList) {
		this.eventList = eventList;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
}
