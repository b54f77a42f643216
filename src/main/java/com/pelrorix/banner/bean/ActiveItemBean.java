package com.pelrorix.banner.bean;

import java.io.Serializable;

/**
 * Serializable so it can be passed as the "activeItem" intent extra. Getter and setter names
 * differ from the fields: ActiveId maps to advertId, Title to name, ActiveUrl to url and ImageUrl
 * to src.
 */
public class ActiveItemBean implements Serializable {
	private String advertId;
	private String name;
	private String src;
	private String url;
	private String desc;
	private boolean isShare;
	private int number;

	/**
	 * @return the activeId
	 */
	public String getActiveId() {
		return advertId;
	}

	/**
	 * @param activeId
	 *            the activeId to set
	 */
	public void setActiveId(String activeId) {
		this.advertId = activeId;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return name;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.name = title;
	}

	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @param desc
	 *            the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * @return the activeUrl
	 */
	public String getActiveUrl() {
		return url;
	}

	/**
	 * @param activeUrl
	 *            the activeUrl to set
	 */
	public void setActiveUrl(String activeUrl) {
		this.url = activeUrl;
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return src;
	}

	/**
	 * @param imageUrl
	 *            the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.src = imageUrl;
	}


	/**
	 * @return the isShare
	 */
	public boolean isShare() {
		return isShare;
	}

	/**
	 * @param isShare
	 *            the isShare to set
	 */
	public void setShare(boolean isShare) {
		this.isShare = isShare;
	}

	/**
	 * @return the number
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * @param number
	 *            the number to set
	 */
	public void setNumber(int number) {
		this.number = number;
	}

}
