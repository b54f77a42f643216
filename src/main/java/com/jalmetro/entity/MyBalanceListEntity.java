/*
 * One balance change. money is signed text for display, so a credit and a debit differ by the sign
 * of the text and by type.
 */
package com.jalmetro.entity;

/**
 * 余额变动记录的一行
 * type: 1 微信充值, 2 支付宝充值, 3 查询扣费
 */
public class MyBalanceListEntity {
	private String type;
	private String money;// 金额（元），带符号，如 +100.00、-30.00
	private String mark;// 说明，如“支付宝充值”
	private String createTime;

	public String getType() {
		return type;
	}

	public String getMoney() {
		return money;
	}

	public String getMark() {
		return mark;
	}

	public String getCreateTime() {
		return createTime;
	}
}
