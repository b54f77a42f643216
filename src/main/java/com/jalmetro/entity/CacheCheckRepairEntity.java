/*
 * Draft of a vehicle check or repair request kept between screens. It holds the plate, engine and
 * VIN numbers, flags for whether those are filled, terms agreement, an image path, brand details
 * and an in-memory Bitmap. getInstance rebuilds the draft from JSON. The transient Bitmap is left
 * out of Java serialization and of Gson's default handling, so only imagePath carries the
 * picture's location.
 */
package com.jalmetro.entity;

import android.graphics.Bitmap;

import com.jalmetro.utils.GsonUtil;

import java.io.Serializable;

/**
 * 缓存车况检测和上损修确定缓存
 */
public class CacheCheckRepairEntity implements Serializable {
	private String carNo;// 车牌号
	private String engineNo;// 发动机号
	private boolean isBrandByVin;// 车架号是否可以查询车型
	/**
	 * Each flag pairs with a String field but is set separately. setCarNo and setEngineNo are
	 * overloaded, and the boolean form changes only the flag, never the text.
	 */
	private boolean isCarNo;// 车牌号是否有值
	private boolean isEngineNo;// 发动机号是否有值
	private String imagePath;// 图片的存储路径
	private boolean isArgumeent;// 是否同意服务条款
	private String vin;// 车架号
	private transient Bitmap bitmap;// transient: Gson cannot write a Bitmap into the JSON draft
	private String brandName;	//品牌名称
	private String brandPrice;	//品牌价格
	private String mark;
	private String brandId;

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public String getEngineNo() {
		return engineNo;
	}

	public void setEngineNo(String engineNo) {
		this.engineNo = engineNo;
	}

	public boolean isCarNo() {
		return isCarNo;
	}

	public void setCarNo(boolean isCarNo) {
		this.isCarNo = isCarNo;
	}

	public boolean isEngineNo() {
		return isEngineNo;
	}

	public void setEngineNo(boolean isEngineNo) {
		this.isEngineNo = isEngineNo;
	}

	public boolean isBrandByVin() {
		return isBrandByVin;
	}

	public void setBrandByVin(boolean isBrandByVin) {
		this.isBrandByVin = isBrandByVin;
	}

	/**
	 * Rebuilds a cached entity from JSON through GsonUtil.
	 */
	public static CacheCheckRepairEntity getInstance(String json) {
		// Returns whatever GsonUtil builds. Fields absent from the JSON keep Java defaults, so
		// booleans come back false and bitmap null.
		return GsonUtil.fromJson(json, CacheCheckRepairEntity.class);
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isArgumeent() {
		return isArgumeent;
	}

	public void setArgumeent(boolean isArgumeent) {
		this.isArgumeent = isArgumeent;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	/**
	 * Null after getInstance or deserialization until setBitmap is called again.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandPrice() {
		return brandPrice;
	}

	public void setBrandPrice(String brandPrice) {
		this.brandPrice = brandPrice;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}
}
