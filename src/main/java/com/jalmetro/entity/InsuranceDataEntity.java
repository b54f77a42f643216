/*
 * Serializable holder for one insurance query result: ids, plate, a mark and several lists of
 * InsuranceBaseInfoEntity rows. The single lists hold flat rows, while the nested lists hold
 * groups, each inner list being one group of rows. Getters return the stored lists themselves and
 * setters keep the caller's list, so changes on either side are shared.
 */
package com.jalmetro.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 保险数据
 */
public class InsuranceDataEntity implements Serializable {
	private String queryId;	//查询Id
	private String carNo;// 车牌号
	private String insuranceId;// 保险Id
	private String queryMark;
	// 承保单位列表信息
	private List<InsuranceBaseInfoEntity> baseInfo;
	// 保险公司险种表
	private List<List<InsuranceBaseInfoEntity>> insuranceItems;
	// 保险金额
	private List<InsuranceBaseInfoEntity> insuranceMoney;
	// 保单修改信息
	private List<List<InsuranceBaseInfoEntity>> insuranceModifys;
	/**
	 * Same nested shape as insuranceModifys: an outer list of groups, each group an inner list of
	 * rows.
	 */
	private List<List<InsuranceBaseInfoEntity>> accidents;

	/**
	 * Returns null, not an empty list, when nothing was set, so callers must check before
	 * iterating.
	 */
	public List<List<InsuranceBaseInfoEntity>> getInsuranceModifys() {
		return insuranceModifys;
	}

	public void setInsuranceModifys(List<List<InsuranceBaseInfoEntity>> insuranceModifys) {
		this.insuranceModifys = insuranceModifys;
	}

	public List<InsuranceBaseInfoEntity> getBaseInfo() {
		return baseInfo;
	}

	public void setBaseInfo(List<InsuranceBaseInfoEntity> baseInfo) {
		this.baseInfo = baseInfo;
	}

	public List<List<InsuranceBaseInfoEntity>> getInsuranceItems() {
		return insuranceItems;
	}

	public void setInsuranceItems(List<List<InsuranceBaseInfoEntity>> insuranceItems) {
		this.insuranceItems = insuranceItems;
	}

	/**
	 * A flat list, unlike insuranceItems, which nests one inner list per group.
	 */
	public List<InsuranceBaseInfoEntity> getInsuranceMoney() {
		return insuranceMoney;
	}

	public void setInsuranceMoney(List<InsuranceBaseInfoEntity> insuranceMoney) {
		this.insuranceMoney = insuranceMoney;
	}

	public String getQueryMark() {
		return queryMark;
	}

	public void setQueryMark(String queryMark) {
		this.queryMark = queryMark;
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public String getInsuranceId() {
		return insuranceId;
	}

	public void setInsuranceId(String insuranceId) {
		this.insuranceId = insuranceId;
	}

	public List<List<InsuranceBaseInfoEntity>> getAccidents() {
		return accidents;
	}

	public void setAccidents(List<List<InsuranceBaseInfoEntity>> accidents) {
		this.accidents = accidents;
	}

	public String getQueryId() {
		return queryId;
	}

	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}
}
