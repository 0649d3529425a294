/*
 * Holds one My Work module read from modules.xml: id, type, text and an int icon. icon can be set
 * but not read back through this class.
 */
package com.talnodex.dao;

/**
 * 我的工作中的一个功能模块(modules.xml)。
 */
public class Modules {
	private String id;
	private String type;
	private String text;
	private int icon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
