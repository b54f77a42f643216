/*
 * First step of a two-step province-then-city choice: loads the province list and hands a tapped
 * province to SelectCitiesActivity. getData posts only the token, and a successful response fills
 * both the adapter and entities. A tap opens the city screen with the province id under "id" and
 * request code 0. When that screen returns result code 0 with data, onActivityResult re-sends its
 * "entity" extra to this screen's caller and finishes. The caller therefore receives the chosen
 * city, never a bare province.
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
import com.jalmetro.adapter.SelectProvsCitiesAdapter;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.entity.ProvsCitiesEntity;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SelectProvsActivity extends BaseActivity {

	private LinearLayout ivBank;
	private TextView tvTitle;
	private ListView lvSelectCompany;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Provinces from the last successful load, in adapter order, so a row index selects the
	 * province whose id is passed on; null until the first success.
	 */
	private List<ProvsCitiesEntity.ProvsCitiesData> entities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_insurance_company);

		ivBank = (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
		ivBank.setVisibility(View.VISIBLE);
		tvTitle = (TextView) getView(R.id.public_top_bar_title);
		tvTitle.setText(getResources().getString(R.string.select_provs));
		pullToRefreshListView = (PullToRefreshListView) getView(R.id.lv_selectCompany);
		pullToRefreshListView.setEmptyView(getView(R.id.empty_view));
		pullToRefreshListView.setOnRefreshListener(onRefreshListener);
		lvSelectCompany = pullToRefreshListView.getRefreshableView();

		// The request is asynchronous, so the click listener is attached before any province rows
		// are shown.
		getData();
		setListener();
	}

	private void setListener() {

		lvSelectCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the pull-to-refresh header
				if (position - 1 >= 0 && position - 1 < entities.size()) {
					if ((position - 1) == entities.size()) {
					} else {
						Intent intent = new Intent(SelectProvsActivity.this, SelectCitiesActivity.class);
						// SelectCitiesActivity reads this value as its provId request parameter.
						intent.putExtra("id", entities.get(position - 1).getId());
						// Request code 0; the city comes back through onActivityResult.
						startActivityForResult(intent, 0);
					}
				}
			}
		});

		ivBank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing here skips setResult, so the caller gets no province or city.
				finish();
			}
		});

	}

	// 刷新
	PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull repeats the token-only request and replaces the list on success.
			getData();
		}
	};

	// 获取省份列表
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("token", pref.getToken());
		HttpUtils_2.post(SelectProvsActivity.this, UrlData.CHECK_EVALUATE_GET_PROVS_URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
				ToastUtil.showMessage(SelectProvsActivity.this, getResources().getString(R.string.get_data_failure));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (LoadDialog != null) {
					LoadDialog.remove();
				}
				// onFinish follows both success and failure, so the dialog and the refresh spinner
				// are always cleared.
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
				ProvsCitiesEntity entitys = GsonUtil.fromJson(content, ProvsCitiesEntity.class);

				if (entitys == null) {
					// A null parse result gets the same toast as a network failure.
					ToastUtil.showMessage(SelectProvsActivity.this, getResources().getString(R.string.get_data_failure));
				} else if (entitys != null && entitys.getCode().equals("0")) {
					// Code "0" is success; rebuilding the list from the response keeps its indexes
					// aligned with the new adapter.
					entities = new ArrayList<ProvsCitiesEntity.ProvsCitiesData>();
					entities.addAll(entitys.getData());
					lvSelectCompany.setAdapter(new SelectProvsCitiesAdapter(SelectProvsActivity.this, entitys.getData()));

				} else {
					// Any other code passes the server message to TokenUtil and leaves the earlier
					// rows in place.
					new TokenUtil().tokenResponse(SelectProvsActivity.this, entitys.getMsg());
				}
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The city screen sets result code 0 with data only after a tap; its back button returns
		// no data, so this check keeps the province list open for another choice.
		if (resultCode == 0 && data != null) {
			Intent intents = new Intent();
			// The city object is forwarded under the same key and result code, so this screen's
			// caller reads it exactly as SelectCitiesActivity wrote it.
			intents.putExtra("entity", data.getSerializableExtra("entity"));
			setResult(0, intents);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session start, matched by onPause.
		MobclickAgent.onResume(SelectProvsActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(SelectProvsActivity.this);
	}

}
