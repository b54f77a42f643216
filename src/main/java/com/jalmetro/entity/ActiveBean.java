/*
 * The home-page ad response: the common code and message, plus data.list holding ActiveItemBean
 * entries.
 */
package com.jalmetro.entity;

import java.util.List;

/**
 * 首页广告列表
 */
public class ActiveBean extends PublicEntity {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<ActiveItemBean> list;

		public List<ActiveItemBean> getList() {
			return list;
		}
	}
}
