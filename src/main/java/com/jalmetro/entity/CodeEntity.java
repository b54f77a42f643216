/*
 * Decodes either field; the one an endpoint does not send stays null.
 */
package com.jalmetro.entity;

/**
 * 只带一个字符串结果的返回：data（如订单号）或 url（页面地址）
 */
public class CodeEntity extends PublicEntity {

	private String data;
	private String url;

	public String getData() {
		return data;
	}

	public String getUrl() {
		return url;
	}
}
