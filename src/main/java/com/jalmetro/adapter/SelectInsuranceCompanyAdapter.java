/*
 * Fills the shared one-name-per-row pick list with insurance companies; each row shows the text
 * that getFullName returns for that company.
 */
package com.jalmetro.adapter;

import android.content.Context;

import com.jalmetro.entity.InsuranceCompanyEntity;

import java.util.List;

/**
 * 保险公司列表，每行一个公司全称
 */
public class SelectInsuranceCompanyAdapter extends SelectNameAdapter<InsuranceCompanyEntity.InsuranceCompanyListEntity> {

	public SelectInsuranceCompanyAdapter(Context context, List<InsuranceCompanyEntity.InsuranceCompanyListEntity> list) {
		super(context, list);
	}

	@Override
	protected String getName(InsuranceCompanyEntity.InsuranceCompanyListEntity item) {
		return item.getFullName();
	}
}
