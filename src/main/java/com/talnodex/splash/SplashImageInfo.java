/*
 * Holds the splash image's url, version, force flag and local path as plain fields.
 */
package com.talnodex.splash;

/**
 * 启动页图片的信息：地址、版本、是否强制更新、本地路径
 */
public class SplashImageInfo {
	private String url;
	private String version;
	/**
	 * Boxed, so it stays null when no value was set.
	 */
	private Integer force;
	private String path;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Integer getForce() {
		return force;
	}

	public void setForce(Integer force) {
		this.force = force;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
