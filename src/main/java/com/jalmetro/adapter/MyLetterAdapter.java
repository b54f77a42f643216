/*
 * Shows brands grouped by first letter, with a letter heading only on the first row of each group.
 * The constructor scans the list once and compares each row's letter with the previous row's. It
 * records each group start in alphaIndexer and in sections, and getView reads sections to decide
 * whether to show the heading. Only neighbouring rows are compared, so the list must already be
 * sorted by letter. The list is kept by reference and is not re-indexed later.
 */
package com.jalmetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmetro.R;
import com.jalmetro.entity.BrandEntity;

import java.util.HashMap;
import java.util.List;

/**
 * 按首字母分组的品牌列表（列表需已按字母排序），每组第一行显示字母标题
 */
public class MyLetterAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<BrandEntity> list;
	private HashMap<String, Integer> alphaIndexer;// 字母 -> 该组第一行的下标
	private String[] sections;// sections[i]：从第i行开始的组的字母

	public MyLetterAdapter(Context context, List<BrandEntity> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.alphaIndexer = new HashMap<String, Integer>();
		this.sections = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			String letter = getLetter(i);
			// getLetter never returns a space, so row 0 always starts a group. For example,
			// letters A, A, B give sections {"A", null, "B"} and alphaIndexer {A:0, B:2}.
			String previous = i > 0 ? getLetter(i - 1) : " ";
			if (!previous.equals(letter)) {
				alphaIndexer.put(letter, i);
				sections[i] = letter;
			}
		}
	}

	private String getLetter(int position) {
		String letter = list.get(position).getLetter();
		if (letter == null || letter.trim().length() == 0) {
			// Null or blank letters fall under "#". Otherwise the first character of the trimmed
			// letter is taken and uppercased, so " b" gives "B".
			return "#";
		}
		return letter.trim().substring(0, 1).toUpperCase();
	}

	public HashMap<String, Integer> getAlphaIndexer() {
		return alphaIndexer;
	}

	public String[] getSections() {
		return sections;
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_letter_brand, null);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.tv_alpha);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).getName());
		if (sections[position] != null) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(sections[position]);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView alpha;
		TextView name;
	}
}
