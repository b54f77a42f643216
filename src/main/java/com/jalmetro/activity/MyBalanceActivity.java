/*
 * Lists the user's balance records. getData fetches page 1 and replaces the adapter, while
 * scrolling to the list's footer calls loadMore to append the page held in page. The isNoMore flag
 * gates loadMore. It is set while a request is in flight and after an empty or rejected page, and
 * cleared when a page arrives with rows, when a loadMore request fails, or when getData succeeds.
 * Scroll callbacks keep the first visible row and its top offset so an append can restore the
 * view. The recharge button opens RechargeActivity for a result, and a reported successful payment
 * reloads page 1.
 */
package com.jalmetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.adapter.MyBalanceListAdapter;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.entity.MyBalanceEntity;
import com.jalmetro.entity.MyBalanceListEntity;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.umeng.analytics.MobclickAgent;

public class MyBalanceActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private LinearLayout ivBack;
    private TextView tvTitle;
    private TextView tvRecharge;
    private PullToRefreshListView pullToRefreshListView;
    private ListView lv;
    /**
     * Replaced by each successful getData; loadMore appends rows to whichever instance is current.
     */
    MyBalanceListAdapter adapter;
    /**
     * Next page loadMore will request. getData sets it to 2 after loading page 1, and each
     * non-empty appended page adds 1.
     */
    private int page = 1;
    private View view;
    private ProgressBar loadMorePb;
    /**
     * When true, reaching the footer does not call loadMore.
     */
    private boolean isNoMore;
    /**
     * First visible row, updated on every scroll callback. It is used with offsetY to restore the
     * view after an append.
     */
    private int listPos;
    /**
     * Top of the first child in pixels when scrolling stopped. It is zero or negative once that
     * row slides above the list top.
     */
    private int offsetY;

    /**
     * Pull-down refresh reloads from page 1 through getData, replacing the list rather than adding
     * to it.
     */
    PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            getData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybalance);
        getView();
    }

    private void getView() {
        ivBack = (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
        tvTitle = (TextView) getView(R.id.public_top_bar_title);
        tvRecharge = (TextView) getView(R.id.public_top_bar_right_tv);
        pullToRefreshListView = (PullToRefreshListView) getView(R.id.pullToRefreshListView_mybalance);
        pullToRefreshListView.setEmptyView(getView(R.id.empty_view));
        pullToRefreshListView.setOnRefreshListener(onRefreshListener);
        lv = pullToRefreshListView.getRefreshableView();
        // Footer row with its text hidden, leaving only the progress bar that loadMore toggles. It
        // counts toward getCount, which the scroll check relies on.
        view = LayoutInflater.from(this).inflate(R.layout.footer_loading_layout, null);
        ((TextView) view.findViewById(R.id.tv_load)).setVisibility(View.GONE);
        loadMorePb = (ProgressBar) view.findViewById(R.id.footer_load_pb);
        // The footer is added before any adapter is set, which ListView requires on older Android
        // versions. getData sets the adapter later, when its reply arrives.
        lv.addFooterView(view);
        // The first load starts here, before setView attaches the scroll and click listeners.
        getData();
        setView();
    }

    private void setView() {
        tvRecharge.setVisibility(View.VISIBLE);
        tvRecharge.setText(getResources().getString(R.string.recharge));
        tvTitle.setText(getResources().getString(R.string.change_pay));
        lv.setOnScrollListener(this);
        ivBack.setOnClickListener(this);
        tvRecharge.setOnClickListener(this);
    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        // Always page 1, whatever page holds.
        params.put("page", "1");
        HttpUtils_2.post(this, UrlData.MYBALANCE_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtil.showMessage(MyBalanceActivity.this, R.string.get_data_failure);
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, closing both the loading dialog and any
                // pull-to-refresh spinner.
                super.onFinish();
                if (LoadDialog != null)
                    LoadDialog.remove();
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadDialog.setTitle(getResources().getString(R.string.on_load));
                if (LoadDialog != null)
                    LoadDialog.create().show();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    commonLog.d(content);
                    MyBalanceEntity entity = GsonUtil.fromJson(content, MyBalanceEntity.class);
                    if (entity == null) {
                        ToastUtil.showMessage(MyBalanceActivity.this, getResources().getString(R.string.get_data_failure));
                    } else if (entity.getCode().equals("0")) {
                        commonLog.d("" + entity.getData().getList());
                        // A fresh adapter replaces the list, so a refresh never duplicates rows.
                        // Paging then restarts at page 2 with loadMore allowed again.
                        adapter = new MyBalanceListAdapter(MyBalanceActivity.this, entity.getData().getList());
                        lv.setAdapter(adapter);
                        isNoMore = false;
                        page = 2;
                    } else {
                        new TokenUtil().tokenResponse(MyBalanceActivity.this, entity.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures, including a reply without a data object, end in this toast
                    // and leave the list unchanged.
                    ToastUtil.showMessage(MyBalanceActivity.this, R.string.getdata_exception);
                }
            }
        });
    }

    private void loadMore() {
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        params.put("page", "" + page);
        HttpUtils_2.post(this, UrlData.MYBALANCE_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtil.showMessage(MyBalanceActivity.this, R.string.get_data_failure);
                // A failed page may be asked for again; an empty one stays the end.
                isNoMore = false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshListView.onRefreshComplete();
                // INVISIBLE keeps the footer's height, so the row count and footer position stay
                // the same.
                loadMorePb.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStart() {
                super.onStart();
                loadMorePb.setVisibility(View.VISIBLE);
                // Set while the request runs so later scroll stops cannot start a second loadMore
                // for the same page. The reply decides the final value.
                isNoMore = true;
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    Gson gson = new Gson();
                    JsonParser jsonParser = new JsonParser();
                    // The reply is parsed once as a tree: the code is read through MyBalanceEntity
                    // and the rows are taken one by one from data.list. A reply that is not a JSON
                    // object fails this cast and is caught below.
                    JsonObject jsonObject = (JsonObject) jsonParser.parse(content);
                    //code  判断
                    MyBalanceEntity codeEntry = gson.fromJson(jsonObject, MyBalanceEntity.class);
                    if (codeEntry.getCode().equals("0")) {
                        JsonArray array = jsonObject.getAsJsonObject("data").getAsJsonArray("list");
                        commonLog.d("" + array.size());
                        if (array != null && array.size() > 0) {
                            for (int i = 0; i < array.size(); i++) {
                                MyBalanceListEntity entity = gson.fromJson(array.get(i), MyBalanceListEntity.class);
                                adapter.addData(entity);
                            }
//                            列表刷新后回到上次浏览的位置
                            lv.setSelectionFromTop(listPos, offsetY);
                            adapter.notifyDataSetChanged();
                            isNoMore = false;
                            // Example: after getData, page is 2. A non-empty page 2 makes it 3,
                            // and an empty reply leaves it at 2 with isNoMore true.
                            page = page + 1;
                        } else {
                            // An empty list marks the end. isNoMore stays true until getData
                            // succeeds again, for instance after a pull-down refresh.
                            isNoMore = true;
                            ToastUtil.showMessage(MyBalanceActivity.this, getResources().getString(R.string.no_more));
                        }
                    } else {
                        isNoMore = true;
                        new TokenUtil().tokenResponse(MyBalanceActivity.this, codeEntry.getMsg());
                    }
                } catch (Exception e) {
                    // An exception here leaves isNoMore true from onStart, so paging stops until
                    // getData succeeds again.
                    e.printStackTrace();
                    ToastUtil.showMessage(MyBalanceActivity.this, R.string.getdata_exception);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_top_bar_left_ll_iv:
                finish();
                break;
            case R.id.public_top_bar_right_tv:
                // Request code 0. onActivityResult does not check the request code, only
                // resultCode and the pay_result extra.
                startActivityForResult(new Intent(MyBalanceActivity.this, RechargeActivity.class)
                        .putExtra("key_type", "value_balance"), 0);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Logging sits in its own try, so a null data intent only prints a stack trace.
            commonLog.d("resultCode" + resultCode + "-------------result:" + data.getBooleanExtra("pay_result", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Result codes 0 (RESULT_CANCELED) and 1 (RESULT_FIRST_USER) qualify, but RESULT_OK (-1)
        // does not. A true pay_result then reloads page 1 to show the new balance.
        if (resultCode == 0 || resultCode == 1) {
            if (data != null && data.getBooleanExtra("pay_result", false)) {
                ToastUtil.showMessage(MyBalanceActivity.this, "支付成功");
                getData();
            }
        }
    }

    /**
     * 底部加载更多效果
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Only the top offset is recorded here; the row index comes from onScroll.
            ViewGroup first = (ViewGroup) lv.getChildAt(0);
            if (first != null) {
                offsetY = first.getTop();
            }
            // getCount includes footer views, so this holds once the footer is on screen. For
            // example, with 10 records and this footer as the only extra row, count is 11 and
            // position 10 must be visible.
            if (absListView.getLastVisiblePosition() == absListView.getCount() - 1 && !isNoMore) {
                loadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem counts header rows too, matching the positions setSelectionFromTop
        // takes.
        listPos = firstVisibleItem;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics library can time this screen's session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
