/*
 * Unlike most responses it does not extend PublicEntity; it declares its own code and msg, and it
 * is not Serializable.
 */
package com.jalmetro.entity;

import java.util.List;

/**
 * 余额变动记录（一页）
 */
public class MyBalanceEntity {
	private String code;
	private String msg;
	private Data data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<MyBalanceListEntity> list;

		public List<MyBalanceListEntity> getList() {
			return list;
		}
	}
}
