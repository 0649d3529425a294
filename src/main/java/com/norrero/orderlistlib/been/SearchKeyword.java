package com.norrero.orderlistlib.been;

import com.lidroid.xutils2.db.annotation.Column;
import com.lidroid.xutils2.db.annotation.Id;
import com.lidroid.xutils2.db.annotation.Table;

import java.io.Serializable;

/**
 * 搜索历史关键字
 * One row per context (the screen's class name) and keywordId; inputTime is the time of the last
 * search in milliseconds. The history dialog shows the keyword text through toString.
 */
@Table(name = "searchKeyword")
public class SearchKeyword implements Serializable {
	@Id
	private int id;
	@Column(column = "keywordId")
	private String keywordId;
	@Column(column = "keyword")
	private String keyword;
	@Column(column = "context")
	private String context;
	@Column(column = "inputTime")
	private long inputTime;

	public String getKeywordId() {
		return keywordId;
	}

	public void setKeywordId(String keywordId) {
		this.keywordId = keywordId;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public long getInputTime() {
		return inputTime;
	}

	public void setInputTime(long inputTime) {
		this.inputTime = inputTime;
	}

	@Override
	public String toString() {
		return keyword;
	}
}
