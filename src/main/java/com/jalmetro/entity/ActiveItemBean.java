/*
 * Serializable holder for one activity entry: id, title, description, page link, image link, a
 * share flag and a number, each set and read through plain accessors.
 */
package com.jalmetro.entity;

import java.io.Serializable;

/**
 * 活动实体类
 */
public class ActiveItemBean implements Serializable {
	/**
	 * The accessors rename the fields: advertId is read as activeId, name as title, url as
	 * activeUrl and src as imageUrl. Java serialization still writes the field names.
	 */
	private String advertId;
	private String name;
	private String desc;
	private String url;
	private String src;
	private boolean isShare;
	private int number;

	public String getActiveId() {
		return advertId;
	}

	public void setActiveId(String activeId) {
		this.advertId = activeId;
	}

	public String getTitle() {
		return name;
	}

	public void setTitle(String title) {
		this.name = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getActiveUrl() {
		return url;
	}

	public void setActiveUrl(String activeUrl) {
		this.url = activeUrl;
	}

	public String getImageUrl() {
		return src;
	}

	public void setImageUrl(String imageUrl) {
		this.src = imageUrl;
	}

	public boolean isShare() {
		return isShare;
	}

	public void setShare(boolean share) {
		isShare = share;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
