/*
 * The base of most responses. code and msg are null when the body lacks them, so compare with
 * "0".equals(code).
 */
package com.jalmetro.entity;

import java.io.Serializable;

/**
 * 接口返回的公共部分：code 为 "0" 表示成功，否则 msg 为提示
 */
public class PublicEntity implements Serializable {

	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
