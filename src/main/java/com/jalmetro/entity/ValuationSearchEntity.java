/*
 * The valuation result response. The four prices are strings as sent, and the same data class also
 * serves as a history row.
 */
package com.jalmetro.entity;

import java.io.Serializable;

/**
 * 查估结果
 */
public class ValuationSearchEntity extends PublicEntity implements Serializable {
	private ValuationSearchData data;

	public ValuationSearchData getData() {
		return data;
	}

	/**
	 * Serializable, so a result or history row can be put into an Intent.
	 */
	public static class ValuationSearchData implements Serializable {
		private String id;// 查估Id
		private String createTime;// 查估时间
		private String title;// 车型名称
		private String cityName;// 城市
		private String mileage;// 行驶里程（万公里）
		private String regDate;// 上牌时间
		private String dealerBuyPrice;// 车商收购价
		private String goodPrice;// 个人交易价
		private String dealerPrice;// 车商零售价
		private String price;// 新车价
		/**
		 * Not transient, so it goes along when the row is serialized, and Gson reads it if the
		 * JSON has isSelect.
		 */
		private boolean isSelect;// 是否选中删除（仅本地）

		public String getId() {
			return id;
		}

		public String getCreateTime() {
			return createTime;
		}

		public String getTitle() {
			return title;
		}

		public String getCityName() {
			return cityName;
		}

		public String getMileage() {
			return mileage;
		}

		public String getRegDate() {
			return regDate;
		}

		public String getDealerBuyPrice() {
			return dealerBuyPrice;
		}

		public String getGoodPrice() {
			return goodPrice;
		}

		public String getDealerPrice() {
			return dealerPrice;
		}

		public String getPrice() {
			return price;
		}

		public boolean isSelect() {
			return isSelect;
		}

		public void setSelect(boolean isSelect) {
			this.isSelect = isSelect;
		}
	}
}
