/*
 * Shows a list of insurance history records, with a checkbox on each row for picking records to
 * delete. It inflates the same item_checkrepair_history layout that the repair history adapter
 * uses. Because of that, each bind forces the views that adapter changes (colors, icon, pay
 * button, status drawable) into one fixed state and fills them with insurance fields instead.
 * Checkbox clicks write the ticked state back into the list items. Delete mode starts off and is
 * switched on only through setllDelete.
 */
package com.jalmetro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmetro.R;
import com.jalmetro.entity.InsuranceHistoryEntity;
import com.jalmetro.utils.MyPreference;
import com.jalmetro.widget.DialogBuilder;

import java.util.List;

public class CheckInsuranceHistoryListAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Items are read at bind time and receive the checkbox state, so the caller sees the selection
	 * through this same list.
	 */
	private List<InsuranceHistoryEntity.InsuranceHistoryListEntity> list;
	DialogBuilder dialogBuilder;
	/**
	 * Starts false because the constructor does not store its isDelete argument; only setllDelete
	 * changes it.
	 */
	private boolean llDelete;
	private MyPreference pref;

	public CheckInsuranceHistoryListAdapter(Activity activity,List<InsuranceHistoryEntity.InsuranceHistoryListEntity> list, boolean isDelete, MyPreference pref) {
		this.activity = activity;
		this.list = list;
		this.pref = pref;
	}
	/**
	 * Replaces the list reference and redraws; with null, getCount reports 0 rows.
	 */
	public void setNotifiyChange(List<InsuranceHistoryEntity.InsuranceHistoryListEntity> list){
		this.list = list;
		notifyDataSetChanged();
	}
	/**
	 * No redraw happens here, so the caller must refresh the list for the new checkbox visibility
	 * to appear.
	 */
	public void setllDelete(boolean llDetele){
		this.llDelete = llDetele;
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
	/**
	 * Needs a non-null list, since it calls add on the current reference.
	 */
	public void addData(InsuranceHistoryEntity.InsuranceHistoryListEntity listEntity){
		list.add(listEntity);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable across insertions.
		return list == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and view lookups run only for a fresh row; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_checkrepair_history, null);	
			viewHolder.textViewTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.textViewStatus = (TextView) convertView
					.findViewById(R.id.tv_status);
			viewHolder.textViewBrandName = (TextView) convertView
					.findViewById(R.id.tv_brandName);
			viewHolder.textViewMark = (TextView) convertView
					.findViewById(R.id.tv_mark);
			viewHolder.textViewMoney = (TextView) convertView
					.findViewById(R.id.tv_money);
			viewHolder.textViewQueryMark = (TextView) convertView
					.findViewById(R.id.tv_queryMark);
			viewHolder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			viewHolder.btnPay = (Button) convertView
					.findViewById(R.id.btn_pay);
			viewHolder.llCheckbox = (LinearLayout)convertView.findViewById(R.id.ll_checkbox);
			viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		InsuranceHistoryEntity.InsuranceHistoryListEntity entity = list.get(position);
		// The checked state comes from the item each time, since the recycled checkbox may still
		// show another row's state.
		viewHolder.checkBox.setChecked(entity.isSelect());
		// The listener is replaced on every bind so its captured position is the current row.
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.get(position).setSelect(((CheckBox) v).isChecked());
			}
		});

		// The shared layout's views can be left colored, resized or hidden by other use, so text
		// color, icon visibility, pay button, status drawable and query mark size are all reset on
		// each bind.
		viewHolder.textViewTime.setTextColor(activity.getResources().getColor(R.color.black));
		// The fields are mapped onto differently named views: the time view shows the company
		// name, the brand view shows the creation time, the mark view the identification and the
		// money view the plate number.
		viewHolder.textViewTime.setText(entity.getCompanyName());
		viewHolder.ivIcon.setVisibility(View.VISIBLE);
		viewHolder.btnPay.setVisibility(View.GONE);
		viewHolder.textViewQueryMark.setTextSize(17.0f);
		viewHolder.textViewQueryMark.setTextColor(activity.getResources().getColor(R.color.black));
		viewHolder.textViewStatus.setCompoundDrawables(null, null, null, null);
		// With an accident count of 2 the status reads "理赔2次", drawn in red.
		viewHolder.textViewStatus.setText("理赔"+entity.getAccidentNum()+"次");
		viewHolder.textViewStatus.setTextColor(activity.getResources().getColor(R.color.red));
		viewHolder.textViewBrandName.setText("时间："+entity.getCreateTime());
		viewHolder.textViewMark.setText("证件："+entity.getIdentification());
		viewHolder.textViewMoney.setText("车牌："+entity.getCarNo());
		// The remark line shows only for a non-null, non-empty mark; otherwise it is hidden, so a
		// recycled row never shows the previous row's remark.
		if(entity.getMark() != null && !entity.getMark().equals("")){
			viewHolder.textViewQueryMark.setVisibility(View.VISIBLE);
			viewHolder.textViewQueryMark.setText("备注："+entity.getMark());
		}else{
			viewHolder.textViewQueryMark.setVisibility(View.GONE);
		}
		// Set in both cases on every bind because the view may be recycled from a row bound in the
		// other mode.
		if(llDelete){
			viewHolder.llCheckbox.setVisibility(View.VISIBLE);
		}else if(!llDelete){
			viewHolder.llCheckbox.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView textViewTime;
		TextView textViewStatus;
		TextView textViewBrandName;
		TextView textViewMark;
		TextView textViewMoney;
		TextView textViewQueryMark;
		ImageView ivIcon;
		Button btnPay;
		LinearLayout llCheckbox;
		CheckBox checkBox;
	}

}
