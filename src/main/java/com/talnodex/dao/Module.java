/*
 * Holds one visit module read from modules.xml, together with its submodules. The submodule list
 * is the same ArrayList the setter received and is null until set. type and title can only be
 * written here.
 */
package com.talnodex.dao;

import java.util.ArrayList;

/**
 * 拜访模块(modules.xml)及其子模块。
 */
public class Module {
	private String id;
	private String type;
	private String text;
	private String title;
	private ArrayList<Submodule> subModuleList;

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

	public ArrayList<Submodule> getSubModuleList() {
		return subModuleList;
	}

	public void setSubModuleList(ArrayList<Submodule> subModuleList) {
		this.subModuleList = subModuleList;
	}
}
