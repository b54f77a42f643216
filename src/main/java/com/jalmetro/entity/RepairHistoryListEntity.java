/*
 * One repair-record order as the history list shows it. status and money arrive as strings, so
 * status checks compare text such as "4" rather than numbers.
 */
package com.jalmetro.entity;

import java.io.Serializable;

/**
 * 维修记录查询订单（历史列表的一行）
 * status: -1 查询失败, 0 待支付, 1/2/3 查询中, 4 查询成功, 5 无记录
 */
public class RepairHistoryListEntity implements Serializable {
	private String orderNo;
	private String status;
	private String queryTime;
	private String brandName;
	private String vin;
	private String mark;
	private String money;
	private String queryMark;
	private String cjdId;
	/**
	 * Not transient: Gson fills it if the JSON has the key, and it is kept when the row is
	 * serialized.
	 */
	private boolean select;// 删除时是否勾选（仅客户端）

	public String getOrderNo() {
		return orderNo;
	}

	public String getStatus() {
		return status;
	}

	public String getQueryTime() {
		return queryTime;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getVin() {
		return vin;
	}

	public String getMark() {
		return mark;
	}

	public String getMoney() {
		return money;
	}

	public String getQueryMark() {
		return queryMark;
	}

	public String getCjdId() {
		return cjdId;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
