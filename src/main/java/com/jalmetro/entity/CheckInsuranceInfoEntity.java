/*
 * Policy query response; data holds the InsuranceDataEntity result, or null when absent.
 */
package com.jalmetro.entity;

import java.io.Serializable;

/**
 * 保单查询结果
 */
public class CheckInsuranceInfoEntity extends PublicEntity implements Serializable {
	private InsuranceDataEntity data;

	public InsuranceDataEntity getData() {
		return data;
	}
}
