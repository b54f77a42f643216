/*
 * Lists balance-change records, each row showing remark, time and amount text, with the amount
 * coloured by its sign. The adapter keeps its own list, which addData grows one record at a time.
 * The list view only redraws after notifyDataSetChanged, which addData does not call.
 */
package com.jalmetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmetro.R;
import com.jalmetro.entity.MyBalanceListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 余额变动记录：说明、时间、金额（收入绿色，支出红色）
 */
public class MyBalanceListAdapter extends BaseAdapter {

	private Context context;
	private List<MyBalanceListEntity> list;

	public MyBalanceListAdapter(Context context, List<MyBalanceListEntity> list) {
		this.context = context;
		// loadMore appends to this list, so it is kept as a list of our own
		this.list = list == null ? new ArrayList<MyBalanceListEntity>() : new ArrayList<MyBalanceListEntity>(list);
	}

	/**
	 * Appends at the end, so the new record shows as the last row; a duplicate entity becomes a
	 * second row.
	 */
	public void addData(MyBalanceListEntity entity) {
		list.add(entity);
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
		// The holder stored in the tag saves the three findViewById lookups whenever a row is
		// recycled.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_balance, parent, false);
			holder = new ViewHolder();
			holder.tvMark = (TextView) convertView.findViewById(R.id.tv_mark);
			holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_createTime);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyBalanceListEntity entity = list.get(position);
		holder.tvMark.setText(entity.getMark());
		holder.tvCreateTime.setText(entity.getCreateTime());
		holder.tvMoney.setText(entity.getMoney());
		// "-30.00" is money spent, "+100.00" money in
		boolean out = entity.getMoney() != null && entity.getMoney().startsWith("-");
		holder.tvMoney.setTextColor(context.getResources().getColor(out ? R.color.red_pay : R.color.green_pay));
		return convertView;
	}

	static class ViewHolder {
		TextView tvMark;
		TextView tvCreateTime;
		TextView tvMoney;
	}
}
