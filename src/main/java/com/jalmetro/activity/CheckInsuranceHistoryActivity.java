/*
 * Shows the user's insurance query history as a paged list fetched from the server, with
 * pull-to-refresh, a search by mark, and a delete mode where ticked rows are removed in one
 * request. getData always asks for page 1 and rebuilds the list and adapter, while loadMore
 * appends the page held in page when scrolling stops at the footer. The fields isNoMore, page,
 * listPos and offsetY are shared between the scroll callbacks and loadMore, and isDelete reaches
 * the adapter through show. Deleting runs getDeleteID, a confirm dialog, deleteData, then update
 * and a fresh getData.
 */
package com.jalmetro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.adapter.CheckInsuranceHistoryListAdapter;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.entity.DeleteCodeEntity;
import com.jalmetro.entity.InsuranceHistoryEntity;
import com.jalmetro.utils.CommonUtil;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.jalmetro.widget.DialogBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CheckInsuranceHistoryActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private PullToRefreshListView cIHPRLV;
	private ListView cIHLV;
	private View cIHFooter;
	private ProgressBar cIHFooterPB;
	TextView cIHFooterTV;
	List<InsuranceHistoryEntity.InsuranceHistoryListEntity> list;
	CheckInsuranceHistoryListAdapter adapter;
	private ImageView cIHBack;
	private TextView rightText;
	/**
	 * True while a load-more request runs or after the server returned an empty page; getData
	 * resets it to false so paging can start again.
	 */
	private boolean isNoMore;
	private LinearLayout ll_delete;
	private Button btn_delete;
	private DialogBuilder dialogBuilder;
	/**
	 * The pixel top of the first visible child, captured when scrolling goes idle; loadMore uses
	 * it with listPos to restore the view after appending rows.
	 */
	private int offsetY;
	private int listPos;
	/**
	 * IDs of ticked rows from the last getDeleteID, used by update to remove them locally after
	 * the server confirms.
	 */
	public ArrayList<String> deleteStrID;
	public boolean isDelete = false;
	/**
	 * Comma-joined IDs sent as the ids parameter; deleteData's onFinish empties it after every
	 * request.
	 */
	public String strID = "";
	/**
	 * Next page number for loadMore: getData sets it to 2 after loading page 1, and each non-empty
	 * extra page adds one.
	 */
	private int page = 1;
	RelativeLayout rl_mark;
	RelativeLayout rl_mark_serch;
	public EditText etMarkSerch;
	public LinearLayout rela_shwo_seach;
	private ImageView iv_mark_serch;
	private TextView etMark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_insurance_history);
		
		// getView must run before setView and getData, since both use the views it binds,
		// including etMarkSerch whose text is sent as the mark parameter.
		getView();
		setView();
		getData();
	}

	private void setView() {
		etMarkSerch.setHint(getResources().getString(R.string.mark_hint));
		etMark.setHint(getResources().getString(R.string.mark_hint));
		cIHBack.setOnClickListener(this);
		rightText.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		rela_shwo_seach.setOnClickListener(this);
		iv_mark_serch.setOnClickListener(this);

		cIHLV.setOnItemClickListener(this);
		cIHLV.setOnScrollListener(this);
		
		etMarkSerch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// Only the search action is consumed; returning false for other actions leaves
				// them to the default handling.
				if (actionId==EditorInfo.IME_ACTION_SEARCH) {
					 //隐藏软键盘
	                new CommonUtil().hideSoftInput(CheckInsuranceHistoryActivity.this);
	                // Reloads from page 1, filtered by the typed mark.
	                getData();
	                flag = true;
	            }
	            return flag;
			}
		});

	}

	private void getView() {
		cIHPRLV = (PullToRefreshListView) this.getView(R.id.pullToRefreshListView_history);
		//设置未找到数据时的提示
		cIHPRLV.setEmptyView(this.getView(R.id.empty_view));
		cIHPRLV.setOnRefreshListener(onRefreshListener);
		cIHLV = cIHPRLV.getRefreshableView();

		cIHFooter = LayoutInflater.from(this).inflate(R.layout.footer_loading_layout, null);
		cIHFooterPB = (ProgressBar) cIHFooter.findViewById(R.id.footer_load_pb);
		cIHFooterTV = (TextView) cIHFooter.findViewById(R.id.tv_load);
		cIHFooterTV.setVisibility(View.VISIBLE);
		// The footer counts in the list's item count, so once it is on screen the last-visible
		// check in onScrollStateChanged starts loading the next page.
		cIHLV.addFooterView(cIHFooter);
		cIHBack = (ImageView) this.getView(R.id.iv_back);
		rightText = (TextView) this.getView(R.id.tv_delete);
		// The delete toggle stays hidden until getData or loadMore returns at least one row.
		rightText.setClickable(false);
		rightText.setVisibility(View.GONE);
		rela_shwo_seach = (LinearLayout) this.getView(R.id.rela_shwo_seach);
		etMarkSerch = (EditText) this.getView(R.id.et_mark_serch);
		iv_mark_serch = (ImageView) this.getView(R.id.iv_mark_serch);
		etMark = (TextView) this.getView(R.id.et_mark);

		ll_delete = (LinearLayout) this.getView(R.id.ll_delete);
		btn_delete = (Button) this.getView(R.id.btn_delete);

		rl_mark = (RelativeLayout) this.getView(R.id.rl_mark);
		rl_mark_serch = (RelativeLayout) this.getView(R.id.rl_mark_serch);
	}

	//Pull刷新回调接口
	PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener=new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull always reloads page 1 rather than appending.
			getData();
		}
	};
	
	/** 获取数据 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("token", pref.getToken());
		params.put("mark",etMarkSerch.getText().toString());
		// Always page 1; later pages come only from loadMore.
		params.put("pageNo", "1");
		HttpUtils_2.post(this, UrlData.CHECK_INSURANCE_HISTORY_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				LoadDialog.setTitle(getResources().getString(R.string.on_load));
				if (LoadDialog != null) {
					LoadDialog.create().show();
				}
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				commonLog.d(content);
				InsuranceHistoryEntity insuranceHistoryEntity = GsonUtil.fromJson(content, InsuranceHistoryEntity.class);
				if (insuranceHistoryEntity == null) {
					ToastUtil.showMessage(CheckInsuranceHistoryActivity.this,getResources().getString(R.string.get_data_failure));
				} else if (insuranceHistoryEntity.getCode().equals("0")) {// 接口请求成功
					// A fresh list replaces the old one, so rows from an earlier search or page
					// are dropped and setAdapter builds a new adapter over it.
					list = new ArrayList<>();
					list.addAll(insuranceHistoryEntity.getData().getList());
					
					if (list.size() > 0) {
						rightText.setVisibility(View.VISIBLE);
						setAdapter();
					} else {
						// With no rows the adapter is detached, so no stale rows remain and the
						// empty view from getView can show.
						cIHLV.setAdapter(null);
						rightText.setVisibility(View.GONE);
					}
					// Paging restarts: the next loadMore asks for page 2.
					isNoMore = false;
					page = 2;
				} else {
					// Any non-zero code is passed with its message to TokenUtil.
					new TokenUtil().tokenResponse(CheckInsuranceHistoryActivity.this, insuranceHistoryEntity.getMsg());
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ToastUtil.showMessage(CheckInsuranceHistoryActivity.this, R.string.get_data_failure);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (LoadDialog != null) {
					LoadDialog.remove();
				}
				cIHPRLV.onRefreshComplete();
				// A reload always leaves delete mode. The delete bar is hidden, the icon restored
				// and the rows lose their tick boxes on success or failure.
				hideRightText();
				isDelete = false;
				show();
			}
		});
	}

	/** 加载更多 */
	private void loadMore() {
		RequestParams params = new RequestParams();
		params.put("token", pref.getToken());
		params.put("mark",etMarkSerch.getText().toString());
		// Sends the stored page number, e.g. 2 right after getData, 3 after one more non-empty
		// page.
		params.put("pageNo", "" + page);
		commonLog.d(params.toString());
		HttpUtils_2.post(this, UrlData.CHECK_INSURANCE_HISTORY_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				cIHFooterPB.setVisibility(View.VISIBLE);
				// Blocks onScrollStateChanged from starting a second request while this one runs.
				// A page with rows or a failure clears it; an empty page keeps it as the end.
				isNoMore = true;
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				commonLog.d(content);
				InsuranceHistoryEntity insuranceHistoryEntity = GsonUtil.fromJson(content, InsuranceHistoryEntity.class);
				if (insuranceHistoryEntity == null) {
					ToastUtil.showMessage(CheckInsuranceHistoryActivity.this,getResources().getString(R.string.get_data_failure));
				} else if (insuranceHistoryEntity.getCode().equals("0")) {// 接口请求成功
					if (insuranceHistoryEntity.getData() != null) {
						if(insuranceHistoryEntity.getData().getList()!=null &&insuranceHistoryEntity.getData().getList().size()>0){
							rightText.setVisibility(View.VISIBLE);
							for (int i = 0; i < insuranceHistoryEntity.getData().getList().size(); i++) {
								adapter.addData(insuranceHistoryEntity.getData().getList().get(i));
							}
							// Keeps the rows the user was viewing in place after the append, using
							// listPos and offsetY from the scroll callbacks.
							cIHLV.setSelectionFromTop(listPos, offsetY);
							adapter.notifyDataSetChanged();
							isNoMore = false;
							page++;
						}else{
							// An empty page marks the end, so further scrolling to the footer
							// sends nothing until getData resets the flag.
							isNoMore = true;
							ToastUtil.showMessage(CheckInsuranceHistoryActivity.this, getResources().getString(R.string.no_more));
						}
					}
					
				} else {
					// A non-zero code also stops paging.
					isNoMore = true;
					new TokenUtil().tokenResponse(CheckInsuranceHistoryActivity.this, insuranceHistoryEntity.getMsg());
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ToastUtil.showMessage(CheckInsuranceHistoryActivity.this, R.string.get_data_failure);
				// A network failure re-enables paging, so the next idle scroll at the footer
				// retries the same page.
				isNoMore = false;
			}

			@Override
			public void onFinish() {
				super.onFinish();
				cIHPRLV.onRefreshComplete();
				cIHFooterPB.setVisibility(View.INVISIBLE);
			}
		});
	}

	public void setAdapter() {
		// Creates a new adapter over the shared list, passing the current delete mode so rows draw
		// with or without tick boxes.
		adapter = new CheckInsuranceHistoryListAdapter(this, list, isDelete,pref);
		cIHLV.setAdapter(adapter);
	}

	public void show() {
		if (adapter != null && this != null) {
			// Pushes isDelete into the adapter and redraws; called after every change of delete
			// mode.
			adapter.setllDelete(isDelete);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			delete();
			break;
		case R.id.rela_shwo_seach:
			// Swaps the plain mark row for the search row; bank reverses this.
			rl_mark_serch.setVisibility(View.VISIBLE);
			rl_mark.setVisibility(View.GONE);
			break;
		case R.id.tv_delete:
			if (ll_delete.getVisibility() == View.VISIBLE) {// 代表删除已存在
				// 原来已显示删除按钮，隐藏
				hideRightText();
				isDelete = false;

			} else if (ll_delete.getVisibility() == View.GONE) {
				// Entering delete mode shows the delete bar and replaces the icon with the cancel
				// text.
				showRightText();
				isDelete = true;
			}
			show();
			break;
		case R.id.iv_back:
			bank();
			break;
		case R.id.iv_mark_serch:
			// The search icon reloads page 1 with the typed mark, like the keyboard search action.
			getData();
			break;
		default:
			break;
		}
	}

	private void bank() {
		// Back first closes an open search row, clearing the mark and refocusing the field; only
		// when it is closed does back leave the activity. The list is not reloaded here, so it
		// stays filtered by the old mark until the next getData.
		if (rl_mark_serch.getVisibility() == View.VISIBLE) {
			rl_mark_serch.setVisibility(View.GONE);
			rl_mark.setVisibility(View.VISIBLE);
			etMarkSerch.setText("");
			etMarkSerch.setFocusable(true);
			etMarkSerch.setFocusableInTouchMode(true);
			etMarkSerch.requestFocus();
			etMarkSerch.findFocus();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key goes through bank, so it behaves like the header back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			bank();
			flag = true;
		}
		return flag;
	}

	/** 删除数据 */
	private void delete() {
		// Nothing happens before the first successful getData, since list is still null.
		if (list != null) {
			getDeleteID();
			if (strID.length() > 0) {
				// Drops the trailing comma, e.g. "12,15," becomes "12,15".
				strID = strID.substring(0, strID.length() - 1);
				commonLog.d("截取后：id=" + strID.substring(0, strID.length() - 1));
				dialogBuilder = new DialogBuilder(this);
				dialogBuilder.setTitle(R.string.title_info);
				dialogBuilder.setMessage(getResources().getString(R.string.confirm_delete));
				dialogBuilder.setButtons(getResources().getString(R.string.ok),getResources().getString(R.string.quxiao),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the button reported as 1 sends the delete request; any other button
						// sends nothing.
						if (which == 1) {
							deleteData();
						}
					}
				});
				dialogBuilder.create().show();
			} else {
				// With no ticked row a message is shown and no dialog opens.
				ToastUtil.showMessage(this, "请先选择要删除的数据");
			}
		}
	}

	/**
	 * Rebuilds both deleteStrID and strID from the rows whose select flag is set, in list order;
	 * each ID is followed by a comma that delete trims.
	 */
	public void getDeleteID() {
		deleteStrID = new ArrayList<>();
		strID = "";
		for (InsuranceHistoryEntity.InsuranceHistoryListEntity his : list) {
			if (his.isSelect()) {
				deleteStrID.add(his.getId());
				strID = strID + his.getId() + ",";
			}
		}
	}

	private void deleteData() {
		RequestParams params = new RequestParams();
		params.put("token", pref.getToken());
		// strID was already trimmed by delete, e.g. "12,15".
		params.put("ids", strID);
		HttpUtils_2.post(this, UrlData.CHECK_INSURANCE_HISTORY_DELETE_URL, params,new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				LoadDialog.setTitle(getResources().getString(R.string.on_delete));
				if (LoadDialog != null) {
					LoadDialog.create().show();
				}

			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				commonLog.d(content);
				DeleteCodeEntity dEntity = GsonUtil.fromJson(content,DeleteCodeEntity.class);
				if (dEntity == null) {
					ToastUtil.showMessage(CheckInsuranceHistoryActivity.this,getResources().getString(R.string.get_data_failure));
				} else if (dEntity.getCode().equals("0")) {// 接口请求成功
					
					adapter.notifyDataSetChanged();
					ToastUtil.showMessage(CheckInsuranceHistoryActivity.this,getResources().getString(R.string.delete_success));
					// Rows are removed locally, then the first page is loaded again: the server's
					// later pages have moved up by the deleted rows.
					update(deleteStrID);
					getData();
				} else {
					strID = "";
					new TokenUtil().tokenResponse(CheckInsuranceHistoryActivity.this, dEntity.getMsg());
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ToastUtil.showMessage(CheckInsuranceHistoryActivity.this,getResources().getString(R.string.get_data_failure));
				strID="";
			}
			@Override
			public void onFinish() {
				super.onFinish();
				if (LoadDialog != null) {
					LoadDialog.remove();
				}
				// strID is cleared after every outcome, so each delete needs a fresh getDeleteID
				// through delete.
				strID="";
				cIHPRLV.onRefreshComplete();
			}
		});

	}

	/** 删除后更新UI */
	public void update(List<String> strID) {
		// Walks backwards so removing index i does not shift rows still to be checked; e.g. list
		// [A,B,C] with IDs [B,C] removes C at 2, then B at 1, leaving [A]. The parameter shadows
		// the field strID, so here it is the ID list.
		for (int i = list.size() - 1; i >= 0; i--) {
			for (String id : strID) {
				if (list.get(i).getId().equals(id)) {
					list.remove(i);
					break;
				}
			}
		}
		commonLog.d(adapter + "   " + list.size());
		// When nothing is left the delete bar and toggle are hidden and the adapter is detached.
		if (list.size() == 0) {
			ll_delete.setVisibility(View.GONE);
			rightText.setVisibility(View.GONE);
			cIHLV.setAdapter(null);
		}
		// The trimmed list is handed to the adapter even when it is empty.
		adapter.setNotifiyChange(list);
	}

	private void hideRightText() {
		ll_delete.setVisibility(View.GONE);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first or the icon would have no size.
		Drawable drawableGray = getResources().getDrawable(R.drawable.icon_delete);
		drawableGray.setBounds(0, 0,drawableGray.getMinimumWidth(),drawableGray.getMinimumHeight());// 设置边界
		rightText.setCompoundDrawables(drawableGray, null, null, null);
		rightText.setText("");
	}

	private void showRightText() {
		// Delete mode shows the cancel text in place of the icon; hideRightText restores the icon.
		rightText.setText(getResources().getString(R.string.quxiao));
		rightText.setCompoundDrawables(null, null, null, null);
		ll_delete.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Only the top offset of the first visible child is saved here; listPos comes from
			// onScroll.
			ViewGroup itemView = (ViewGroup) cIHLV.getChildAt(0);
			if (itemView != null) {
				offsetY = itemView.getTop();
			}
			// getCount includes the header and footer, so this holds once the footer is on screen;
			// e.g. three rows give count 5 with the footer at position 4.
			if (view.getLastVisiblePosition() == (view.getCount() - 1) && !isNoMore) {
				loadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Updated on every scroll so loadMore can restore the first visible row.
		listPos = firstVisibleItem;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// 跳过列表头部和底部加载视图
		if (position-1 >= 0 && position-1 < list.size() && list.size()+1 != position) {
			InsuranceHistoryEntity.InsuranceHistoryListEntity history = list.get(position-1);
			// Opens the detail screen with the row's ID as queryId.
			startActivity(new Intent(this, InsuranceInfoActivity.class).putExtra("queryId", history.getId()));
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs the onResume and onPause calls paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
