/*
 * Holds one title and data text pair, set by the caller and read by CustomerManagerAdapter for
 * each row.
 */
package com.norrero.orderlistlib.been;

import java.io.Serializable;

/**
 * 客户管理页面的一行：标题和数据
 */
public class CustomerManager implements Serializable {
	private String title;
	private String data;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
