/*
 * Response holder that adds a BrandEntity under data to whatever PublicEntity carries, for the
 * brand found from a VIN.
 */
package com.jalmetro.entity;

import java.io.Serializable;

/**
 * 根据VIN获取品牌
 */
public class BrandWithVinEntity extends PublicEntity implements Serializable {
	private BrandEntity data;

	public BrandEntity getData() {
		return data;
	}

	public void setData(BrandEntity data) {
		this.data = data;
	}

}
