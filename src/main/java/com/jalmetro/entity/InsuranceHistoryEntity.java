/*
 * One page of policy-query history. data.list holds the rows; each row has string fields from the
 * server plus a selection flag that starts false.
 */
package com.jalmetro.entity;

import java.util.List;

/**
 * 保单查询历史（一页）
 */
public class InsuranceHistoryEntity extends PublicEntity {
	private InsuranceHistoryData data;

	public InsuranceHistoryData getData() {
		return data;
	}

	public static class InsuranceHistoryData {
		/**
		 * Null when the page lacks the key, so check it before iterating.
		 */
		private List<InsuranceHistoryListEntity> list;

		public List<InsuranceHistoryListEntity> getList() {
			return list;
		}
	}

	public static class InsuranceHistoryListEntity {
		private String id;// 查询Id
		private String companyName;// 保险公司
		private String accidentNum;// 理赔次数
		private String createTime;// 查询时间
		private String identification;// 证件号
		private String carNo;// 车牌号
		private String mark;// 备注
		/**
		 * Not transient, so Gson would fill it if the JSON carried isSelect.
		 */
		private boolean isSelect;// 是否选中删除（仅本地）

		public String getId() {
			return id;
		}

		public String getCompanyName() {
			return companyName;
		}

		public String getAccidentNum() {
			return accidentNum;
		}

		public String getCreateTime() {
			return createTime;
		}

		public String getIdentification() {
			return identification;
		}

		public String getCarNo() {
			return carNo;
		}

		public String getMark() {
			return mark;
		}

		public boolean isSelect() {
			return isSelect;
		}

		/**
		 * Only toggled on the client; it changes nothing on the server by itself.
		 */
		public void setSelect(boolean isSelect) {
			this.isSelect = isSelect;
		}
	}
}
