/*
 * The version-check response; the update decision comes only from needUpdate.
 */
package com.jalmetro.entity;

/**
 * 版本检查的返回：needUpdate 为 "true"/"false"
 */
public class VersionInfo {

	private String needUpdate;
	private String appVersion;
	private String mark;
	private String url;

	public String getNeedUpdate() {
		return needUpdate;
	}

	/**
	 * Case-insensitive, so "TRUE" counts. Null or any other text gives false.
	 */
	public boolean isNeedUpdate() {
		return "true".equalsIgnoreCase(needUpdate);
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getMark() {
		return mark;
	}

	public String getUrl() {
		return url;
	}
}
