/*
 * Fills the shared one-name-per-row pick list with car series, each row showing the series' name.
 */
package com.jalmetro.adapter;

import android.content.Context;

import com.jalmetro.entity.CarSerialEntity;

import java.util.List;

/**
 * 车系列表，每行一个车系名称
 */
public class SelectCarSerialAdapter extends SelectNameAdapter<CarSerialEntity.CarSerialData> {

	public SelectCarSerialAdapter(Context context, List<CarSerialEntity.CarSerialData> list) {
		super(context, list);
	}

	@Override
	protected String getName(CarSerialEntity.CarSerialData item) {
		return item.getName();
	}
}
