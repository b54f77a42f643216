/*
 * Shows a list of valuation search records and lets the user tick rows for deletion. Each row is
 * bound from the list item at its position, and a checkbox click writes the ticked state back into
 * that item, so the caller can read the selection from the same list later. The caller toggles
 * delete mode with setllDelete, which shows or hides every checkbox, and must then redraw the list
 * itself because the setter does not.
 */
package com.jalmetro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmetro.R;
import com.jalmetro.entity.ValuationSearchEntity;

import java.util.List;

public class CheckEvaluateHistoryListAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Rows read straight from this list, and checkbox clicks write into its items, so the caller
	 * keeps seeing the user's selection through its own reference.
	 */
	private List<ValuationSearchEntity.ValuationSearchData> list;
	
	/**
	 * Read on every getView call; while false every row hides its checkbox container.
	 */
	private boolean llDelete;

	public CheckEvaluateHistoryListAdapter(Activity activity,List<ValuationSearchEntity.ValuationSearchData > list) {
		this.activity = activity;
		this.list = list;
	}
	/**
	 * Swaps in a new list reference and redraws; a null list makes getCount return 0.
	 */
	public void setNotifiyChange(List<ValuationSearchEntity.ValuationSearchData > list){
		this.list = list;
		notifyDataSetChanged();
	}
	/**
	 * Does not call notifyDataSetChanged, so rows already on screen keep their old checkbox
	 * visibility until the list is redrawn.
	 */
	public void setllDelete(boolean llDetele){
		this.llDelete = llDetele;
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
	/**
	 * Appends to the current list, so a list must have been set first; adding to null throws
	 * NullPointerException.
	 */
	public void addData(ValuationSearchEntity.ValuationSearchData listEntity){
		list.add(listEntity);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items are inserted or removed ahead
		// of a row.
		return list == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Inflates and looks up the child views only for a new row; a recycled row gets its cached
		// holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_check_evaluate_record, null);	
			viewHolder.tvCreateTime = (TextView) convertView
					.findViewById(R.id.tv_createTime);
			viewHolder.tvTitle =  (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tvCityMileage =  (TextView) convertView
					.findViewById(R.id.tv_city_mileage);
			viewHolder.tvRegDate =  (TextView) convertView
					.findViewById(R.id.tv_regDate);
			viewHolder.tvDealerBuyPrice = (TextView) convertView
					.findViewById(R.id.tv_dealerBuyPrice);
			viewHolder.tvGoodPrice = (TextView) convertView
					.findViewById(R.id.tv_goodPrice);
			viewHolder.tvDealerPrice =  (TextView) convertView
					.findViewById(R.id.tv_dealerPrice);
			viewHolder. tvPrice = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.rlCheckbox = (RelativeLayout)convertView.findViewById(R.id.rl_checkBox);
			viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ValuationSearchEntity.ValuationSearchData entity = list.get(position);
		viewHolder.tvCreateTime.setText(entity.getCreateTime());
		viewHolder.tvTitle.setText(entity.getTitle());
		// City and mileage are joined by two spaces and the mileage is followed by the 万公里 unit.
		viewHolder.tvCityMileage.setText(entity.getCityName()+"  "+entity.getMileage()+"万公里");
		if (entity.getRegDate() != null){
			// A date such as "2016-03-15" becomes "2016年03月 上牌"; the value needs at least one "-",
			// or str[1] throws ArrayIndexOutOfBoundsException.
			String[] str = entity.getRegDate().split("-");
			viewHolder.tvRegDate.setText(str[0]+"年"+str[1]+"月"+" 上牌");
		} else {
			// a recycled row must not keep the date of the row it showed before
			viewHolder.tvRegDate.setText("");
		}
		viewHolder.tvDealerBuyPrice.setText(entity.getDealerBuyPrice());
		viewHolder.tvGoodPrice.setText(entity.getGoodPrice());
		viewHolder.tvDealerPrice.setText(entity.getDealerPrice());
		viewHolder.tvPrice.setText(entity.getPrice());
		// The checked state is restored from the item on every bind, because a recycled checkbox
		// still shows the state of its previous row.
		viewHolder.checkBox.setChecked(entity.isSelect());
		// A new listener is set on every bind so that the position it captures is the row now
		// shown, not the row this view showed before.
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.get(position).setSelect(((CheckBox) v).isChecked());
			}
		});
		// Visibility is set on every bind in both branches, so a recycled row never keeps the
		// state from earlier in delete mode.
		if(llDelete){
			viewHolder.rlCheckbox.setVisibility(View.VISIBLE);
		}else if(!llDelete){
			viewHolder.rlCheckbox.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvCreateTime;
		TextView tvTitle;
		TextView tvCityMileage;
		TextView tvRegDate;
		TextView tvDealerBuyPrice;
		TextView tvGoodPrice;
		TextView tvDealerPrice;
		TextView tvPrice;
		RelativeLayout rlCheckbox;
		CheckBox checkBox;
	}

}
