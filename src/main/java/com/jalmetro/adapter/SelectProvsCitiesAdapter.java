/*
 * Fills the shared one-name-per-row pick list with provinces or cities, each row showing the
 * entry's name.
 */
package com.jalmetro.adapter;

import android.content.Context;

import com.jalmetro.entity.ProvsCitiesEntity;

import java.util.List;

/**
 * 省份或城市列表，每行一个名称
 */
public class SelectProvsCitiesAdapter extends SelectNameAdapter<ProvsCitiesEntity.ProvsCitiesData> {

	public SelectProvsCitiesAdapter(Context context, List<ProvsCitiesEntity.ProvsCitiesData> list) {
		super(context, list);
	}

	@Override
	protected String getName(ProvsCitiesEntity.ProvsCitiesData item) {
		return item.getName();
	}
}
