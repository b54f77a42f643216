package com.jalmetro.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 省份或城市列表
 */
public class ProvsCitiesEntity extends PublicEntity {
	private List<ProvsCitiesData> data;

	public List<ProvsCitiesData> getData() {
		return data;
	}

	/**
	 * One province or city; a city travels back to the valuation form as an Intent extra.
	 */
	public static class ProvsCitiesData implements Serializable {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
