/*
 * Fetches the list of insurance companies for the current token, shows it with pull-to-refresh,
 * and returns the tapped company to the caller. No input extras are read; getData sends only the
 * token. A successful response replaces both the adapter and entities, and the click handler then
 * reads entities by row index. A tap returns the company object under "entity" with result code 0
 * and finishes. The back button finishes without setting any result.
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
import com.jalmetro.adapter.SelectInsuranceCompanyAdapter;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.entity.InsuranceCompanyEntity;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SelectInsuranceCompanyActivity extends BaseActivity {

	private LinearLayout ivBank;
	private TextView tvTitle;
	private ListView lvSelectCompany;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Last successfully loaded companies, in the same order as the adapter, so a row index selects
	 * the matching company; null until the first success.
	 */
	private List<InsuranceCompanyEntity.InsuranceCompanyListEntity> entities;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_insurance_company);
		
		ivBank = (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
		ivBank.setVisibility(View.VISIBLE);
		tvTitle = (TextView) getView(R.id.public_top_bar_title);
		// The layout is shared with the other selection screens; only the title text differs.
		tvTitle.setText(getResources().getString(R.string.select_insurance_company));
		pullToRefreshListView = (PullToRefreshListView) getView(R.id.lv_selectCompany);
		pullToRefreshListView.setEmptyView(getView(R.id.empty_view));
		pullToRefreshListView.setOnRefreshListener(onRefreshListener);
		lvSelectCompany = pullToRefreshListView.getRefreshableView();
		
		// The request runs asynchronously, so rows appear after setListener has attached the click
		// handler.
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
						// The whole company object is returned, so the caller can read its fields
						// without a second request.
						intent.putExtra("entity", entities.get(position - 1));
						// Result code 0 with the "entity" extra is what the caller receives for a
						// completed choice.
						setResult(0, intent);
						finish();
					}
					
				}
			}
		});
		
		ivBank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with no data.
				finish();
			}
		});
	
	}
	
	
	
	// 刷新
	PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull sends the same token-only request and replaces the list on success.
			getData();
		}
	};

	// 获取保险公司的列表
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("token", pref.getToken());
		// Only the token is posted; the server decides which companies to return.
		HttpUtils_2.post(SelectInsuranceCompanyActivity.this, UrlData.SELECT_INSURANCE_COMPANY_LIST_URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
				ToastUtil.showMessage(SelectInsuranceCompanyActivity.this, getResources().getString(R.string.get_data_failure));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (LoadDialog != null) {
					LoadDialog.remove();
				}
				// onFinish runs after both success and failure, so the dialog and the refresh
				// spinner are cleared on every path.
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
				InsuranceCompanyEntity entitys = GsonUtil.fromJson(content, InsuranceCompanyEntity.class);

				if (entitys == null) {
					// A null parse result is reported with the same toast as a network failure.
					ToastUtil.showMessage(SelectInsuranceCompanyActivity.this, getResources().getString(R.string.get_data_failure));
				} else if (entitys != null && entitys.getCode().equals("0")) {
					// Code "0" is success; the new list and the new adapter come from the same
					// response data, so positions line up.
					entities = new ArrayList<InsuranceCompanyEntity.InsuranceCompanyListEntity>();
					entities.addAll(entitys.getData());
					lvSelectCompany.setAdapter(new SelectInsuranceCompanyAdapter(SelectInsuranceCompanyActivity.this, entitys.getData()));
					
				} else {
					// Any other code passes the server message to TokenUtil and leaves the rows
					// from the previous load untouched.
					new TokenUtil().tokenResponse(SelectInsuranceCompanyActivity.this, entitys.getMsg());
				}
			}

		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session start, paired with the call in onPause.
		MobclickAgent.onResume(SelectInsuranceCompanyActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(SelectInsuranceCompanyActivity.this);
	}
}
