/*
 * Lists the cities of one province with pull-to-refresh and returns the tapped city to the caller.
 * onCreate reads the province id from the "id" extra and calls getData, which posts the token and
 * province id. A successful response fills both the adapter and entities, and the click handler
 * then picks from entities by row index. A tap puts that city object under "entity" with result
 * code 0 and finishes. SelectProvsActivity checks for exactly that code and key before passing the
 * city further up.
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

public class SelectCitiesActivity extends BaseActivity {

	private LinearLayout ivBank;
	private TextView tvTitle;
	private ListView lvSelectCompany;
	private String id;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Copy of the last successful response list, in adapter order, used to turn a tapped row into
	 * a city; null until the first success.
	 */
	private List<ProvsCitiesEntity.ProvsCitiesData> entities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_insurance_company);
		try {
			// Sent as provId with every request; an absent extra leaves it null.
			id = getIntent().getStringExtra("id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ivBank = (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
		ivBank.setVisibility(View.VISIBLE);
		tvTitle = (TextView) getView(R.id.public_top_bar_title);
		tvTitle.setText(getResources().getString(R.string.select_city));
		pullToRefreshListView = (PullToRefreshListView) getView(R.id.lv_selectCompany);
		pullToRefreshListView.setEmptyView(getView(R.id.empty_view));
		pullToRefreshListView.setOnRefreshListener(onRefreshListener);
		lvSelectCompany = pullToRefreshListView.getRefreshableView();
		// The request is asynchronous, so the click listener below is in place before any rows are
		// shown.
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
						Intent intent = new Intent();
						// The city object itself is the result, read back by the caller with
						// getSerializableExtra under the same key.
						intent.putExtra("entity", entities.get(position - 1));
						// Result code 0 is the value SelectProvsActivity requires before
						// forwarding the city.
						setResult(0, intent);
						finish();
					}

				}
			}
		});

		ivBank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without setResult, so the caller receives no data and forwards nothing.
				finish();
			}
		});

	}

	// 刷新
	PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull repeats the request for the same province and replaces the list on success.
			getData();
		}
	};

	// 获取城市列表
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("token", pref.getToken());
		params.put("provId", id);
		HttpUtils_2.post(SelectCitiesActivity.this, UrlData.CHECK_EVALUATE_GET_CITIES_URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
				ToastUtil.showMessage(SelectCitiesActivity.this, getResources().getString(R.string.get_data_failure));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (LoadDialog != null) {
					LoadDialog.remove();
				}
				// onFinish follows both success and failure, so the dialog and the refresh spinner
				// are cleared either way.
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
					ToastUtil.showMessage(SelectCitiesActivity.this, getResources().getString(R.string.get_data_failure));
				} else if (entitys != null && entitys.getCode().equals("0")) {
					// Code "0" is success; a fresh list keeps indexes aligned with the adapter
					// built from the same response data.
					entities = new ArrayList<ProvsCitiesEntity.ProvsCitiesData>();
					entities.addAll(entitys.getData());
					lvSelectCompany.setAdapter(new SelectProvsCitiesAdapter(SelectCitiesActivity.this, entitys.getData()));

				} else {
					// Any other code passes the server message to TokenUtil and keeps the
					// previously shown rows.
					new TokenUtil().tokenResponse(SelectCitiesActivity.this, entitys.getMsg());
				}
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session start, matched by onPause.
		MobclickAgent.onResume(SelectCitiesActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(SelectCitiesActivity.this);
	}

}
