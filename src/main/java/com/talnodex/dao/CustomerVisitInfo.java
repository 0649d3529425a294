/*
 * Holds the visit count and last visit time of one customer. exist is a separate flag that a
 * caller sets after looking the row up. It starts false, so a new object counts as not yet stored.
 */
package com.talnodex.dao;

/**
 * 客户拜访统计：v30_visit_info 的一行(拜访次数、最近拜访时间)。exist 表示库中已有该行。
 */
public class CustomerVisitInfo {
	private String code;
	private int visitCount;
	/**
	 * recentlyVisitTime is text whose format this class does not fix, and visitCount starts at 0.
	 */
	private String recentlyVisitTime;
	private boolean exist;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public String getRecentlyVisitTime() {
		return recentlyVisitTime;
	}

	public void setRecentlyVisitTime(String recentlyVisitTime) {
		this.recentlyVisitTime = recentlyVisitTime;
	}

	public boolean isExist() {
		return exist;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}
}
