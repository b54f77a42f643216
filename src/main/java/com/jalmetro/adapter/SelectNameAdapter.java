/*
 * Base for pick lists that show one line of text per item. It handles counting, row reuse and
 * inflation, and each subclass only supplies getName to turn its item type into the shown text. A
 * null list gives an empty list.
 */
package com.jalmetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmetro.R;

import java.util.List;

/**
 * 选择列表（保险公司、省份、城市、车系、车型），每行一个名称
 */
public abstract class SelectNameAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> list;

	public SelectNameAdapter(Context context, List<T> list) {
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
		tvName.setText(getName(list.get(position)));
		return convertView;
	}

	/**
	 * Called once per bind with that row's item; the returned text goes into tv_name unchanged.
	 */
	protected abstract String getName(T item);
}
