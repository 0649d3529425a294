/*
 * Describes one photo type and category, and keeps a list of paths to the photos taken for it; the
 * list is created with the object and has no setter, so it is never null.
 */
package com.talnodex.dao.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍照配置：一类照片(类型名称、类别)及已拍照片的路径。
 */
public class PhotoConfig {
	private String typeName;
	private String category;
	private List<String> pathList = new ArrayList<String>();

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers show up here.
	 */
	public List<String> getPathList() {
		return pathList;
	}

	public void addPath(String path) {
		pathList.add(path);
	}

	/**
	 * Removes by position; an index outside the list throws IndexOutOfBoundsException.
	 */
	public void removePath(int index) {
		pathList.remove(index);
	}

	public void clearPath() {
		pathList.clear();
	}
}
