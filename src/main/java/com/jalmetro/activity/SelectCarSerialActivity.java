/*
 * Shows the car series of one brand in a pull-to-refresh list and passes a model chosen further
 * down back to its own caller. onCreate reads the brand id from the "id" extra and calls getData,
 * which posts the token and brand id. A successful response fills both the adapter and the
 * entities list. Tapping a row opens SelectCarModelActivity for that series with request code 1.
 * When that screen returns result code 1 with data, onActivityResult passes its "entity" extra up
 * with the same code and closes this screen too.
 */
package com.jalmetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.adapter.SelectCarSerialAdapter;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.entity.CarSerialEntity;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SelectCarSerialActivity extends BaseActivity {

	private LinearLayout ivBank;
	private TextView tvTitle;
	private ListView lvSelectCompany;
	private String id;
	private String title;
	private TextView tvTitleName;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Rows from the latest successful load, in the same order as the adapter's list, so a tapped
	 * row index maps straight to an entry; null until the first success.
	 */
	private List<CarSerialEntity.CarSerialData> entities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_insurance_company);
		try {
			// Sent as brandId with every request; an absent extra leaves it null.
			id = getIntent().getStringExtra("id");
			title = getIntent().getStringExtra("title");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ivBank = (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
		ivBank.setVisibility(View.VISIBLE);
		tvTitle = (TextView) getView(R.id.public_top_bar_title);
		tvTitle.setText(getResources().getString(R.string.select_car_serial));
		pullToRefreshListView = (PullToRefreshListView) getView(R.id.lv_selectCompany);
		pullToRefreshListView.setEmptyView(getView(R.id.empty_view));
		pullToRefreshListView.setOnRefreshListener(onRefreshListener);
		lvSelectCompany = pullToRefreshListView.getRefreshableView();
		tvTitleName = (TextView) getView(R.id.tv_titleName);
		// getData only starts an asynchronous request, so rows arrive after the click listener
		// below has been attached.
		getData();
		setListener();
	}

	private void setListener() {

		lvSelectCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the pull-to-refresh header
				if (position - 1 >= 0 && position - 1 < entities.size()) {
					// Sends the tapped series' id on to the model screen; its answer comes back
					// through onActivityResult under request code 1.
					startActivityForResult(new Intent(SelectCarSerialActivity.this, SelectCarModelActivity.class).putExtra("id", entities.get(position - 1).getId()), 1);
				}
			}
		});

		ivBank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	// 刷新
	PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull re-runs the same request, and a successful response replaces the whole list.
			getData();
		}
	};

	// 获取车系列表
	private void getData() {
		RequestParams params = new RequestParams();
		// The token comes from the inherited preferences and goes with every list request.
		params.put("token", pref.getToken());
		params.put("brandId", id);
		HttpUtils_2.post(SelectCarSerialActivity.this, UrlData.CHECK_EVALUATE_CAR_SERIAL_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable throwable, String content) {
						super.onFailure(throwable, content);
						ToastUtil.showMessage(SelectCarSerialActivity.this, getResources().getString(R.string.get_data_failure));
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (LoadDialog != null) {
							LoadDialog.remove();
						}
						// The client library calls onFinish after either success or failure, so
						// the loading dialog and the pull-to-refresh spinner are cleared on both
						// paths.
						pullToRefreshListView.onRefreshComplete();
					}

					@Override
					public void onStart() {
						super.onStart();
						LoadDialog.setTitle(getResources().getString(R.string.on_load));
						LoadDialog.create().show();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						commonLog.d(content);
						CarSerialEntity entitys = GsonUtil.fromJson(content, CarSerialEntity.class);

						if (entitys == null) {
							// A null parse result gets the same failure toast as a network error.
							ToastUtil.showMessage(SelectCarSerialActivity.this, getResources().getString(R.string.get_data_failure));
						} else if (entitys != null && entitys.getCode().equals("0")) {
							// Code "0" marks success; the list is rebuilt from scratch so its
							// indexes match the new adapter, which receives the response list
							// itself.
							entities = new ArrayList<CarSerialEntity.CarSerialData>();
							entities.addAll(entitys.getData());
							lvSelectCompany.setAdapter(new SelectCarSerialAdapter(SelectCarSerialActivity.this, entitys.getData()));

						} else {
							// Any other code hands the server message to TokenUtil and leaves the
							// rows from the previous load in place.
							new TokenUtil().tokenResponse(SelectCarSerialActivity.this, entitys.getMsg());
						}
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A return with another code or without data leaves this screen open, so the user can pick
		// another series.
		if (resultCode == 1 && data != null) {
			Intent intents = new Intent();
			// The model screen's "entity" extra is passed up unchanged under the same key and
			// result code 1, and then this screen closes as well.
			intents.putExtra("entity", data.getSerializableExtra("entity"));
			setResult(1, intents);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(SelectCarSerialActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(SelectCarSerialActivity.this);
	}
}
