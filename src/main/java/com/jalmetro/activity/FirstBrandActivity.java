/*
 * Shows the first-level car brand list with a letter index bar, and passes the brand picked on the
 * second-level page back to whoever opened this one. onCreate finds the views, wires listeners,
 * then calls getFirstBrandData, which is also called again on each pull-to-refresh. Each reply
 * replaces firstBrands and rebuilds the adapter. A row tap opens SecondBrandActivity for a result.
 * When that page answers, its "entity" extra is forwarded to this activity's caller and this page
 * closes. Touching a letter jumps the list to that letter's section and shows an overlay that a
 * Handler hides after a delay.
 */
package com.jalmetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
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
import com.jalmetro.adapter.MyLetterAdapter;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.entity.BrandEntity;
import com.jalmetro.entity.BrandListEntity;
import com.jalmetro.utils.CommonUtil;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.jalmetro.widget.MyLetterListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择品牌
 */

public class FirstBrandActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private MyLetterListView letterListView;// 字母index
	private Handler handler;
	/**
	 * Runnable that hides the overlay; one instance is kept so the letter listener can cancel it
	 * with removeCallbacks before posting it again.
	 */
	private OverlayThread overlayThread;
	private TextView overlay;
	private MyLetterAdapter adapter;// 字母适配器
	private PullToRefreshListView pullToRefreshListView;
	private TextView tvTitle;
	private LinearLayout ivBack;
	private ListView lv;
	/**
	 * Backing list for the adapter and for row taps; it stays null until the first reply arrives.
	 */
	private List<BrandEntity> firstBrands;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstbrand);
		// getView must run before setView, because setView uses the views it finds.
		getView();
		setView();
		getFirstBrandData();// 获取品牌数据
	}

	/**
	 * 获取品牌数据
	 */
	private void getFirstBrandData() {
		RequestParams params = new RequestParams();
		params.put("token", pref.getToken());// 用户Token
		// The loading dialog is shown in onStart. onFinish removes it and ends the pull-to-refresh
		// animation, so neither is left running after a success or a failure.
		HttpUtils_2.get(this, UrlData.CARBRAND_URL, params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						ToastUtil.showMessage(FirstBrandActivity.this, getResources().getString(R.string.get_data_failure));
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (LoadDialog != null) {
							LoadDialog.remove();
						}
						pullToRefreshListView.onRefreshComplete();
					}

					@Override
					public void onStart() {
						super.onStart();
						LoadDialog.setTitle(getResources().getString(R.string.on_load));
						LoadDialog.create().show();
					}

					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						commonLog.d(arg0);
						BrandListEntity entity = GsonUtil.fromJson(arg0, BrandListEntity.class);
						// A new list is created on every response, and the adapter is rebuilt over
						// it, so an empty or failed answer shows no rows.
						firstBrands=new ArrayList<BrandEntity>();
						// A reply that cannot be parsed gives null here; it is reported like a
						// network failure and leaves the list empty.
						if (entity==null) {
							ToastUtil.showMessage(FirstBrandActivity.this, getResources().getString(R.string.get_data_failure));
						}else if (entity.getCode().equals("0")) {
							if(entity.getData()!=null){
								firstBrands.addAll(entity.getData());
							}
						} else {
							new TokenUtil().tokenResponse(FirstBrandActivity.this, entity.getMsg());// token过期统一提示
						}
						// Runs on every branch, so the list always reflects the latest reply, even
						// when that reply is empty.
						setAdapter();
					}
				});

	}

	private void getView() {
		tvTitle = (TextView) getView(R.id.public_top_bar_title);
		ivBack = (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
		pullToRefreshListView = (PullToRefreshListView) getView(R.id.lv_data);
		// 下拉刷新
		pullToRefreshListView.setEmptyView(getView(R.id.empty_view));
		pullToRefreshListView.setOnRefreshListener(onRefreshListener);
		lv = pullToRefreshListView.getRefreshableView();
		letterListView = (MyLetterListView) getView(R.id.letterListView);
		// Inflated with no parent view; setView hands it to CommonUtil.initOverlay before any
		// letter touch can show it.
		overlay = (TextView) LayoutInflater.from(FirstBrandActivity.this).inflate(R.layout.choice_data_overlay, null);
	}

	private void setView() {

		tvTitle.setText(getResources().getString(R.string.select_brand));
		ivBack.setOnClickListener(this);
		lv.setOnItemClickListener(this);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		handler = new Handler();
		overlayThread = new OverlayThread();
		lv.setAdapter(adapter);
		new CommonUtil().initOverlay(overlay, FirstBrandActivity.this);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.public_top_bar_left_ll_iv:
			FirstBrandActivity.this.finish();
			break;
		}
	}

	/**
	 * 设置adapter
	 * 
	 */
	private void setAdapter() {
		// A new adapter is built over the current firstBrands each time, so its letter index
		// matches the rows on screen.
		adapter = new MyLetterAdapter(FirstBrandActivity.this, firstBrands);
		lv.setAdapter(adapter);
	}

	/**
	 * ListView的点击触发事件
	 */

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// List positions are one ahead of list indices, so only positions 1 to size map to a
		// brand. With 3 brands, positions 1, 2 and 3 open indices 0, 1 and 2, while positions 0
		// and 4 do nothing.
		if (arg2 - 1 >= 0 && arg2 - 1 < firstBrands.size() && ((firstBrands.size() + 1) != arg2)) {
			Intent intent = new Intent(FirstBrandActivity.this,SecondBrandActivity.class);
		    intent.putExtra("id", firstBrands.get(arg2-1).getId());
		    // Request code 0; onActivityResult acts only on the result code and whether data is
		    // present.
		    startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 将二级页面选中的结果返回上一页
		if (resultCode == 0 && data != null) {
			// Given result code 0 with data, the chosen "entity" is passed on unchanged with the
			// same code, and this page finishes, so the caller gets the brand in one step.
			Intent intents = new Intent();
			intents.putExtra("entity", data.getSerializableExtra("entity"));
			setResult(0, intents);
			finish();
		}
	}

	PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull on the list reloads the brand data with the same request as the first load.
			getFirstBrandData();
		}
	};

	/**
	 * 字母导航
	 * 
	 * 
	 */
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			// Letters that have no brands are absent from the alpha indexer and are ignored, as
			// are all touches made before the first reply.
			if (adapter != null && adapter.getAlphaIndexer().get(s) != null) {
				int position = adapter.getAlphaIndexer().get(s);
				// Adds one to match the same one-row offset used in onItemClick.
				lv.setSelection(position + 1);
				overlay.setText(adapter.getSections()[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide first means quick letter changes keep the overlay
				// visible until 1.5 s after the last one.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	/**
	 * 设置overlay不可见
	 * 
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Umeng统计
	 */
	 @Override
	  public void onResume() {
	     super.onResume();
	     MobclickAgent.onResume(this);
	  }
	  @Override
	  public void onPause() {
	     super.onPause();
	     MobclickAgent.onPause(this);
	  }
}
