/*
 * Draft of the policy-check form, rebuilt from JSON by getInstance. Every field is a nullable
 * string, so a partly filled form keeps only what was set.
 */
package com.jalmetro.entity;

import com.jalmetro.utils.GsonUtil;

import java.io.Serializable;

/**
 * 缓存验证保单页面已填写的信息
 */
public class CacheCheckInsuranceEntity implements Serializable {
	private String companyId;// 保险公司Id
	private String company;// 保险公司名称
	private String companyNo;// 保单号
	private String identity;// 证件号
	private String mark;// 备注

	/**
	 * Rebuilds the draft from JSON; an empty or unreadable string gives null.
	 */
	public static CacheCheckInsuranceEntity getInstance(String json) {
		// Callers must check for null. Missing keys leave their fields null rather than failing.
		return GsonUtil.fromJson(json, CacheCheckInsuranceEntity.class);
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCompanyNo() {
		return companyNo;
	}

	public void setCompanyNo(String companyNo) {
		this.companyNo = companyNo;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}
}
