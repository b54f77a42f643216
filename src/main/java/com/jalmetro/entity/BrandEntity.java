/*
 * One brand or serial row decoded from the server. Every field is a string, including the flags,
 * which hold "true" or "false" text that callers compare themselves. It is Serializable, so a row
 * can go into an Intent or Bundle. A key the JSON lacks leaves its getter returning null.
 */
package com.jalmetro.entity;

import java.io.Serializable;

/**
 * 品牌/车系（一级品牌只有id、name、letter；二级车系另带查询费用和支持的查询类型）
 */
public class BrandEntity implements Serializable {
	private String id;
	private String name;
	private String letter;// 首字母，用于字母索引
	private String serviceMoney;// 查询费用
	private String isNeedDriveLicense;// 是否需要行驶证 "true"/"false"
	private String isSupportBaoxiu;// 是否支持保修记录
	private String isSupportBaoyang;// 是否支持保养记录
	private String isSupportShigu;// 是否支持事故记录
	private String isSupportCjd;// 是否支持车鉴定报告

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLetter() {
		return letter;
	}

	public String getServiceMoney() {
		return serviceMoney;
	}

	public String getIsNeedDriveLicense() {
		return isNeedDriveLicense;
	}

	public String getIsSupportBaoxiu() {
		return isSupportBaoxiu;
	}

	public String getIsSupportBaoyang() {
		return isSupportBaoyang;
	}

	public String getIsSupportShigu() {
		return isSupportShigu;
	}

	public String getIsSupportCjd() {
		return isSupportCjd;
	}
}
