package com.jalmetro.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 保险公司列表
 */
public class InsuranceCompanyEntity extends PublicEntity {
	private List<InsuranceCompanyListEntity> data;

	public List<InsuranceCompanyListEntity> getData() {
		return data;
	}

	/**
	 * One insurer; it travels back to the query form as an Intent extra.
	 */
	public static class InsuranceCompanyListEntity implements Serializable {
		private String id;// 保险公司Id
		private String fullName;// 保险公司全称

		public String getId() {
			return id;
		}

		public String getFullName() {
			return fullName;
		}
	}
}
