/*
 * Shows the repair history query records. Each record's status string picks the status text, color
 * and icon, and decides whether the pay button and the delete checkbox can appear. The adapter
 * itself handles clicks on every row's pay button. A click reads the row's entity from the button
 * tag and stores it in hEntity. It then compares the stored balance with the record's money and
 * opens a confirm dialog or an insufficient-balance dialog. Confirming posts a payment for
 * hEntity's order number and refreshes the record list on success. Choosing to recharge opens the
 * recharge screen with the shortfall and the entity.
 */
package com.jalmetro.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.activity.MainFrameActivity;
import com.jalmetro.activity.RechargeActivity;
import com.jalmetro.activity.fragment.RecordFragment;
import com.jalmetro.entity.CodeEntity;
import com.jalmetro.entity.RepairHistoryListEntity;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.MyPreference;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.jalmetro.widget.DialogBuilder;

import java.math.BigDecimal;
import java.util.List;

/**
 * Serves as the click listener for every row's pay button; the row is told apart by the entity set
 * as the button's tag.
 */
public class CheckRepairHistoryListAdapter extends BaseAdapter implements View.OnClickListener{
	
	private Activity activity;
	private  List<RepairHistoryListEntity> list;
	/**
	 * Replaced with a new builder each time a dialog opens.
	 */
	DialogBuilder dialogBuilder;
	private boolean llDelete;
	private MyPreference pref;
	/**
	 * The entity of the last tapped pay button; getPay and the recharge dialog read it after the
	 * user answers, so both act on that row.
	 */
	RepairHistoryListEntity hEntity;

	/**
	 * isDelete sets the starting delete mode, unlike the insurance adapter, which ignores it.
	 */
	public CheckRepairHistoryListAdapter(Activity activity,List<RepairHistoryListEntity> list, boolean isDelete, MyPreference pref) {
		this.activity = activity;
		this.list = list;
		this.llDelete = isDelete;
		this.pref = pref;
	}
	/**
	 * Replaces the list and redraws; a null list gives zero rows.
	 */
	public void setNotifiyChange(List<RepairHistoryListEntity> list){
		this.list = list;
		notifyDataSetChanged();
	}
	/**
	 * The new mode shows up only after the caller redraws the list.
	 */
	public void setllDelete(boolean llDetele){
		this.llDelete = llDetele;
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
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
			viewHolder.textViewVIN = (TextView) convertView
					.findViewById(R.id.tv_VIN);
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
		// The item at the position supplies all row content, and getStatus must not return null,
		// because equals is called on it.
		RepairHistoryListEntity entity = list.get(position);
		viewHolder.textViewTime.setText(entity.getQueryTime());

		// The checkbox is restored from the item on every bind, and its listener is replaced so
		// the captured position matches the row now shown.
		viewHolder.checkBox.setChecked(entity.isSelect());
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.get(position).setSelect(((CheckBox) v).isChecked());
			}
		});
		// Only statuses -1, 0 and 4 can show the checkbox in delete mode; 1, 2, 3 and 5 always
		// hide it. Any other value skips every branch, so the row keeps the status view, icon, pay
		// button and checkbox state from the recycled view.
		if(entity.getStatus().equals("-1")){
			if(llDelete){
				viewHolder.llCheckbox.setVisibility(View.VISIBLE);
			}else{
				viewHolder.llCheckbox.setVisibility(View.GONE);
			}
			viewHolder.textViewStatus.setText(activity.getResources().getString(R.string.status_onserch_failure));
			viewHolder.textViewStatus.setTextColor(activity.getResources().getColor(R.color.red_pay));
			Drawable drawable= activity.getResources().getDrawable(R.drawable.search_failes);
			// setCompoundDrawables draws with the drawable's existing bounds, so they are set to
			// its minimum size first; without bounds the icon would not appear.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHolder.textViewStatus.setCompoundDrawables(drawable, null, null, null);
			viewHolder.ivIcon.setVisibility(View.VISIBLE);
			viewHolder.btnPay.setVisibility(View.GONE);
		}else if(entity.getStatus().equals("0")){
			if(llDelete){
				viewHolder.llCheckbox.setVisibility(View.VISIBLE);
			}else{
				viewHolder.llCheckbox.setVisibility(View.GONE);
			}
			viewHolder.textViewStatus.setText(activity.getResources().getString(R.string.wait_pay));
			viewHolder.textViewStatus.setTextColor(activity.getResources().getColor(R.color.yellow_pay));
			Drawable drawable= activity.getResources().getDrawable(R.drawable.search_wait_pay);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHolder.textViewStatus.setCompoundDrawables(drawable, null, null, null);
			viewHolder.ivIcon.setVisibility(View.GONE);
			viewHolder.btnPay.setVisibility(View.VISIBLE);
		}else if(entity.getStatus().equals("1")||entity.getStatus().equals("2")||entity.getStatus().equals("3")){
			viewHolder.llCheckbox.setVisibility(View.GONE);
			viewHolder.textViewStatus.setText(activity.getResources().getString(R.string.status_onserch));
			viewHolder.textViewStatus.setTextColor(activity.getResources().getColor(R.color.yellow_pay));
			Drawable drawable= activity.getResources().getDrawable(R.drawable.search_wait_pay);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHolder.textViewStatus.setCompoundDrawables(drawable, null, null, null);
			viewHolder.ivIcon.setVisibility(View.GONE);
			viewHolder.btnPay.setVisibility(View.GONE);
		}else if(entity.getStatus().equals("4")){
			if(llDelete){
				viewHolder.llCheckbox.setVisibility(View.VISIBLE);
			}else{
				viewHolder.llCheckbox.setVisibility(View.GONE);
			}
			viewHolder.textViewStatus.setText(activity.getResources().getString(R.string.status_onserch_success));
			viewHolder.textViewStatus.setTextColor(activity.getResources().getColor(R.color.green_pay));
			Drawable drawable= activity.getResources().getDrawable(R.drawable.search_success);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHolder.textViewStatus.setCompoundDrawables(drawable, null, null, null);
			viewHolder.ivIcon.setVisibility(View.VISIBLE);
			viewHolder.btnPay.setVisibility(View.GONE);
		}else if(entity.getStatus().equals("5")){
			viewHolder.llCheckbox.setVisibility(View.GONE);
			viewHolder.textViewStatus.setText(activity.getResources().getString(R.string.status_onserch_no));
			viewHolder.textViewStatus.setTextColor(activity.getResources().getColor(R.color.gray_pay));
			Drawable drawable= activity.getResources().getDrawable(R.drawable.search_not_data);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHolder.textViewStatus.setCompoundDrawables(drawable, null, null, null);
			viewHolder.ivIcon.setVisibility(View.VISIBLE);
			viewHolder.btnPay.setVisibility(View.GONE);
		}
		// The listener and tag are set on every bind even while the button is hidden, so a
		// recycled button always carries the entity of the row it now shows.
		viewHolder.btnPay.setOnClickListener(this);
		viewHolder.btnPay.setTag(entity);
		// The mark, VIN and query mark lines appear only for non-null, non-empty values and are
		// hidden otherwise, so recycled rows drop old text.
		if(entity.getMark() != null && !entity.getMark().equals("")){
			viewHolder.textViewMark.setText("备注:"+entity.getMark());
			viewHolder.textViewMark.setVisibility(View.VISIBLE);
		}else{
			viewHolder.textViewMark.setVisibility(View.GONE);
		}
		if(entity.getVin() != null && !entity.getVin().equals("")){
			viewHolder.textViewVIN.setText("VIN:"+entity.getVin());
			viewHolder.textViewVIN.setVisibility(View.VISIBLE);
		}else{
			viewHolder.textViewVIN.setVisibility(View.GONE);
		}
		viewHolder.textViewBrandName.setText("车型:"+entity.getBrandName());
		// The money string is shown as is, after the "合计:￥" prefix.
		viewHolder.textViewMoney.setText("合计:￥"+entity.getMoney());
		if (entity.getQueryMark() != null && !entity.getQueryMark().equals("")) {
			viewHolder.textViewQueryMark.setText(entity.getQueryMark());
			viewHolder.textViewQueryMark.setVisibility(View.VISIBLE);
		} else {
			viewHolder.textViewQueryMark.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView textViewTime;
		TextView textViewStatus;
		TextView textViewBrandName;
		TextView textViewVIN;
		TextView textViewMark;
		TextView textViewMoney;
		TextView textViewQueryMark;
		ImageView ivIcon;
		Button btnPay;
		LinearLayout llCheckbox;
		CheckBox checkBox;
	}

	/**
	 * Both values are parsed as doubles, so a null or non-numeric balance or money throws here.
	 * With a balance of "3.20" and money of "10.50", the insufficient-balance dialog opens; with a
	 * balance of "20" the confirm dialog shows the amount.
	 */
	@Override
	public void onClick(View v) {
		RepairHistoryListEntity entity = (RepairHistoryListEntity)v.getTag();
		hEntity = entity;
		switch (v.getId()) {
		case R.id.btn_pay:
			if(Double.parseDouble(pref.getBalance()) < Double.parseDouble(entity.getMoney())){
				balanceInsufficient();
			}else{
				dialogBuilder = new DialogBuilder(activity);
				dialogBuilder.setTitle(R.string.title_info);
				dialogBuilder.setMessage("确定支付本次查询费用" + entity.getMoney() + "元？");
				dialogBuilder.setButtons(activity.getResources().getString(R.string.ok), activity.getResources().getString(R.string.quxiao),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Payment starts only when the dialog reports 1; any other value
								// does nothing.
								if (which == 1) {
									getPay();
								}
							}
						});
				dialogBuilder.create().show();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Posts the token and hEntity's order number, so hEntity must already be set by onClick.
	 */
	private void getPay(){
		RequestParams params = new RequestParams();
		params.put("token", pref.getToken());
		params.put("orderNo", hEntity.getOrderNo());
		HttpUtils_2.post(activity, UrlData.CHECKRAPAIR_PAY_URL, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("Jalmetro", "立即支付：" + s);
				CodeEntity entity = GsonUtil.fromJson(s, CodeEntity.class);
				// On code "0" it casts the activity to MainFrameActivity and the fragment at index
				// 2 to RecordFragment, so both must hold, and then reloads the records. Any other
				// code passes the message to TokenUtil.
				if(entity.getCode().equals("0")){
					((RecordFragment)((MainFrameActivity)activity).mFragments.get(2)).refreshData();
					notifyDataSetChanged();
				}else{
					new TokenUtil().tokenResponse(activity,entity.getMsg());
				}
			}
		});
	}

	/**
	 * Shows the current balance and offers recharging; the shortfall is worked out only when that
	 * option is chosen.
	 */
	private void balanceInsufficient() {
		dialogBuilder = new DialogBuilder(activity);
		dialogBuilder.setTitle(R.string.return_yuer);
		dialogBuilder.setMessage("很抱歉！当前余额为"+pref.getBalance()+"元，不足以支付本次查询，请充值");
		dialogBuilder.setButtons(activity.getResources().getString(R.string.quxiao), activity.getResources().getString(R.string.liji_chongzhi),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only a value of 2 opens the recharge screen.
						if (which == 2) {
							// For money "10.50" and balance "3.20" the difference is about 7.3 as
							// a double; BigDecimal keeps that binary value, and setScale(2,
							// HALF_UP) turns it into "7.30".
							double totalMoney = Double.parseDouble(hEntity.getMoney())-Double.parseDouble(pref.getBalance());
							BigDecimal big = new BigDecimal(totalMoney);
							String strTotalMoney = big.setScale(2, BigDecimal.ROUND_HALF_UP)+"";
							Log.d("Jalmetro","余额不足需要充值的最低金额："+strTotalMoney);
							// The request code is 0, and the entity travels as an extra, which the
							// Intent API accepts only for Parcelable or Serializable types.
							activity.startActivityForResult(new Intent(activity, RechargeActivity.class).putExtra(
									"key_type", "value_repair_history").putExtra("totalMoney",strTotalMoney).putExtra("entity",hEntity), 0);
						}
					}
				});
		dialogBuilder.create().show();
	}
}
