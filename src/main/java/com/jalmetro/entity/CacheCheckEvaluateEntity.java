/*
 * Draft of the valuation form, rebuilt from JSON by getInstance. Every field is a nullable string,
 * so a partly filled form keeps just the values that were set.
 */
package com.jalmetro.entity;

import com.jalmetro.utils.GsonUtil;

import java.io.Serializable;

/**
 * 缓存查估页面已填写的信息
 */
public class CacheCheckEvaluateEntity implements Serializable {
	private String carModel;// 车型名称
	private String area;// 区域名称
	private String time;// 上牌时间
	private String mileage;// 行驶里程
	private String year;// 车型年份
	private String brandId;// 车型Id
	private String cityId;// 城市Id

	/**
	 * Rebuilds the draft from JSON; an empty or unreadable string gives null.
	 */
	public static CacheCheckEvaluateEntity getInstance(String json) {
		// Callers must check for null. A JSON object missing some keys still gives an instance,
		// with those fields null.
		return GsonUtil.fromJson(json, CacheCheckEvaluateEntity.class);
	}

	public String getCarModel() {
		return carModel;
	}

	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
}
