/*
 * Each row reuses ValuationSearchEntity.ValuationSearchData, so history rows have the same fields
 * and Serializable form as a fresh result.
 */
package com.jalmetro.entity;

import java.util.List;

/**
 * 查估历史（一页）
 */
public class ValuationHistoryEntity extends PublicEntity {
	private ValuationHistoryData data;

	public ValuationHistoryData getData() {
		return data;
	}

	public static class ValuationHistoryData {
		private List<ValuationSearchEntity.ValuationSearchData> list;

		public List<ValuationSearchEntity.ValuationSearchData> getList() {
			return list;
		}
	}
}
