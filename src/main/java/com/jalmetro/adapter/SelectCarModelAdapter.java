/*
 * Fills the shared one-name-per-row pick list with car models, each row showing the model's name.
 */
package com.jalmetro.adapter;

import android.content.Context;

import com.jalmetro.entity.CarModelEntity;

import java.util.List;

/**
 * 车型列表，每行一个车型名称
 */
public class SelectCarModelAdapter extends SelectNameAdapter<CarModelEntity.CarModelData> {

	public SelectCarModelAdapter(Context context, List<CarModelEntity.CarModelData> list) {
		super(context, list);
	}

	@Override
	protected String getName(CarModelEntity.CarModelData item) {
		return item.getName();
	}
}
