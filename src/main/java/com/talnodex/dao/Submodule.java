/*
 * Describes one submodule entry under a visit module, linked to its parent through parentId; all
 * five fields are strings set by whoever builds the entries.
 */
package com.talnodex.dao;

/**
 * 拜访模块下的子模块(modules.xml)。
 */
public class Submodule {
	private String id;
	private String type;
	private String text;
	private String title;
	/**
	 * Holds the id of the enclosing module; nothing here checks that such an entry exists.
	 */
	private String parentId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
