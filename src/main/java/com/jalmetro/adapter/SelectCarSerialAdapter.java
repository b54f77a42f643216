package com.jalmetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmetro.R;
import com.jalmetro.entity.CarSerialEntity;

import java.util.List;

/**
 * 车系列表，每行一个车系名称
 */
public class SelectCarSerialAdapter extends BaseAdapter {

	private Context context;
	private List<CarSerialEntity.CarSerialData> list;

	public SelectCarSerialAdapter(Context context, List<CarSerialEntity.CarSerialData> list) {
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
