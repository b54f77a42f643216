/*
 * The response whose data array decodes to BrandEntity rows; data is null when absent.
 */
package com.jalmetro.entity;

import java.util.List;

/**
 * 品牌/车系列表
 */
public class BrandListEntity extends PublicEntity {
	private List<BrandEntity> data;

	public List<BrandEntity> getData() {
		return data;
	}
}
