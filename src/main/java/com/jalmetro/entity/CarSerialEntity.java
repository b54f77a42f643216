/*
 * The serial list response. Each CarSerialData has only an id and a name, and is not Serializable,
 * so it cannot travel as an Intent extra on its own.
 */
package com.jalmetro.entity;

import java.util.List;

/**
 * 车系列表
 */
public class CarSerialEntity extends PublicEntity {
	private List<CarSerialData> data;

	public List<CarSerialData> getData() {
		return data;
	}

	public static class CarSerialData {
		private String id;// 车系Id
		private String name;// 车系名称

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
