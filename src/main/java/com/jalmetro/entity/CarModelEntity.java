package com.jalmetro.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 车型列表
 */
public class CarModelEntity extends PublicEntity {
	private List<CarModelData> data;

	public List<CarModelData> getData() {
		return data;
	}

	/**
	 * One model of a serial; it travels back to the valuation form as an Intent extra.
	 */
	public static class CarModelData implements Serializable {
		private String id;// 车型Id
		private String name;// 车型名称
		private String year;// 车型年份

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getYear() {
			return year;
		}
	}
}
