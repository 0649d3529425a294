/*
 * Holds one news item about a customer as five plain strings with getters and setters; nothing is
 * parsed or checked, so the date and time stay in whatever text form the caller sets.
 */
package com.talnodex.dao;

/**
 * 客户相关新闻：标题、来源、摘要、链接与时间。
 */
public class News {
	private String title;
	private String from;
	private String content;
	private String url;
	private String dateTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
