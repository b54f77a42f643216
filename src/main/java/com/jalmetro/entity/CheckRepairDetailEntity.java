/*
 * The repair-record detail response. All values are kept as strings as sent, counts and mileage
 * included, so callers parse them when they need numbers.
 */
package com.jalmetro.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 维修记录查询详情（失败原因，或维修次数、最后进店、里程、说明和图片）
 */
public class CheckRepairDetailEntity extends PublicEntity {
	private DetailData data;

	public DetailData getData() {
		return data;
	}

	/**
	 * Serializable, so the whole detail can be put into an Intent or Bundle.
	 */
	public static class DetailData implements Serializable {
		private String invalidReason;// 失败原因
		private String invalidMark;// 失败说明
		private String maintenanceNum;// 维修次数
		private String lastInTime;// 最后进店时间
		private String lastMile;// 最后里程（公里）
		private String serviceMark;// 维修说明
		/**
		 * May be null or empty. Each entry pairs a thumbnail path with its full-size path.
		 */
		private List<ImageEntity> images;

		public String getInvalidReason() {
			return invalidReason;
		}

		public String getInvalidMark() {
			return invalidMark;
		}

		public String getMaintenanceNum() {
			return maintenanceNum;
		}

		public String getLastInTime() {
			return lastInTime;
		}

		public String getLastMile() {
			return lastMile;
		}

		public String getServiceMark() {
			return serviceMark;
		}

		public List<ImageEntity> getImages() {
			return images;
		}
	}

	/**
	 * Serializable, so an image list can be passed on for full-size viewing.
	 */
	public static class ImageEntity implements Serializable {
		private String path;// 缩略图
		private String pathOrig;// 原图

		public String getPath() {
			return path;
		}

		public String getPathOrig() {
			return pathOrig;
		}
	}
}
