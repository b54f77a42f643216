/*
 * CommonUtil.getCompanyInfo dials nothing unless data and phoneNo are both non-null.
 */
package com.jalmetro.entity;

/**
 * 公司信息（客服电话）
 */
public class CompanyEntity extends PublicEntity {

	private Company data;

	public Company getData() {
		return data;
	}

	public static class Company {
		private String phoneNo;

		public String getPhoneNo() {
			return phoneNo;
		}
	}
}
