/*
 * Plain holder for one photo grid cell; state is an int with no range check, so values other than
 * 0 and 1 are stored as given.
 */
package com.talnodex.dao;

/**
 * 照片格子：照片路径与状态(1 照片，0 添加按钮)。
 */
public class PicInfo {
	private String path;
	private int state;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
