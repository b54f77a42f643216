package com.jalmetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmetro.R;
import com.jalmetro.entity.CarModelEntity;

import java.util.List;

/**
 * 车型列表，每行一个车型名称
 */
public class SelectCarModelAdapter extends BaseAdapter {

	private Context context;
	private List<CarModelEntity.CarModelData> list;

	public SelectCarModelAdapter(Context context, List<CarModelEntity.CarModelData> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_name, parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		tvName.setText(list.get(position).getName());
		return convertView;
	}
}
