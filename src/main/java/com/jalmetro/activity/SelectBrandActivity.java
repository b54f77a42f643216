/*
 * Lets the user pick a car brand from an A–Z indexed pull-to-refresh list, passes the chosen brand
 * to SelectCarSerialActivity and forwards that screen's result to its own caller. onCreate binds
 * the views, wires the listeners and fetches the brand list with the saved token, and pulling the
 * list fetches it again. A response with data fills firstBrands and rebuilds a MyLetterAdapter
 * over it, and the tap handler and letter listener both read from these. The letter strip scrolls
 * to a letter's rows and flashes the letter in an overlay that a Handler hides after a delay.
 * onActivityResult closes this screen once the serial screen returns a selection.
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

import java.util.ArrayList;
import java.util.List;

/***
 * choice brand of auto,
 * and choice serial of car from this activity
 *
 */

public class SelectBrandActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView tvTitle;
    private LinearLayout ivBack;
    private ListView lv;
    private MyLetterListView letterListView;// A-Z listview
    private TextView overlay;// display the letter in the center of screen
    private MyLetterAdapter adapter;
    private OverlayThread overlayThread;
    private Handler handler;// show the letter which is in the center of screen
    /**
     * Brands from the latest successful HTTP response; a new list replaces it on each one, even
     * when the body fails to parse.
     */
    private List<BrandEntity> firstBrands;
    private PullToRefreshListView pullToRefreshListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstbrand);
        getView();
        setView();
        // The views must be bound before the request starts, because its callbacks use
        // pullToRefreshListView.
        getBrandData();
    }

    private void getBrandData() {
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        // GET with only the token; onStart and onFinish bracket it with the base class's progress
        // dialog.
        HttpUtils_2.get(this, UrlData.CHECK_EVALUATE_CAR_BRAND_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress(SelectBrandActivity.this, getResources().getString(R.string.on_load));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both success and failure, so the dialog and the pull indicator
                // close in either case.
                dismissProgress();
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                super.onFailure(throwable, content);
                // A network failure leaves firstBrands and the adapter as they were.
                ToastUtil.showMessage(SelectBrandActivity.this,
                        getResources().getString(R.string.get_data_failure));
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                commonLog.d(content);
                BrandListEntity entity = GsonUtil.fromJson(content, BrandListEntity.class);
                // It is replaced before the null check, so after any successful HTTP response
                // firstBrands no longer holds the earlier rows.
                firstBrands = new ArrayList<>();
                if (entity == null)
                    ToastUtil.showMessage(SelectBrandActivity.this,
                            getResources().getString(R.string.get_data_failure));
                else {
                    if (entity.getCode().equals("0")) {
                        if (entity.getData() != null) {
                            firstBrands.addAll(entity.getData());
                            // The adapter is replaced only when rows arrive. Otherwise the list
                            // keeps whatever adapter an earlier load set, while taps are checked
                            // against the new firstBrands.
                            if (firstBrands != null && firstBrands.size() > 0) setAdapter();
                        }
                    } else {
                        // Any code other than "0" passes the server message to
                        // TokenUtil.tokenResponse.
                        new TokenUtil().tokenResponse(SelectBrandActivity.this, entity.getMsg());
                    }
                }
            }
        });

    }

    private void getView() {
        tvTitle = (TextView) getView(R.id.public_top_bar_title);
        ivBack = (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
        pullToRefreshListView = (PullToRefreshListView) getView(R.id.lv_data);
        pullToRefreshListView.setEmptyView(getView(R.id.empty_view));// 设置空列表，根据后台传过来的list数据大小给予不同的显示
        pullToRefreshListView.setOnRefreshListener(onRefreshListener);
        // The inner ListView carries the pull header at position 0, which shifts taps and letter
        // jumps by one.
        lv = pullToRefreshListView.getRefreshableView();
        letterListView = (MyLetterListView) getView(R.id.letterListView);
        // Inflated with no parent; setView passes it to CommonUtil.initOverlay.
        overlay = (TextView) LayoutInflater.from(this).inflate(
                R.layout.choice_data_overlay, null);
    }

    private void setView() {
        tvTitle.setText(getResources().getString(R.string.select_brand));
        ivBack.setOnClickListener(this);
        lv.setOnItemClickListener(this);
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        handler = new Handler();
        // A single Runnable instance lets removeCallbacks cancel the pending hide before a new one
        // is posted.
        overlayThread = new OverlayThread();
        // adapter is still null here, so no rows show until setAdapter runs after a load.
        lv.setAdapter(adapter);
        new CommonUtil().initOverlay(overlay, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_top_bar_left_ll_iv://返回键
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * A new adapter for each load keeps getAlphaIndexer and getSections in step with the current
     * firstBrands.
     */
    private void setAdapter() {
        adapter = new MyLetterAdapter(this, firstBrands);
        lv.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position p maps to firstBrands.get(p - 1) because the header is at 0. Tapping position 1
        // opens the serials of the first brand, passing its name as the title and its id, with
        // request code 1.
        if (position - 1 >= 0 && position - 1 < firstBrands.size() && firstBrands.size() + 1 != position)
            startActivityForResult(new Intent(this, SelectCarSerialActivity.class)
                    .putExtra("title", firstBrands.get(position - 1).getName())
                    .putExtra("id", firstBrands.get(position - 1).getId()), 1);
    }

    PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Reuses the initial load; the rows change only if the new response carries data.
            getBrandData();
        }

    };

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(final String s) {
            // the adapter exists only once the data has been loaded
            if (adapter != null && adapter.getAlphaIndexer().get(s) != null) {
                // The indexer value serves both as a row index, shifted past the header, and as an
                // index into getSections. For example, a value of 2 selects list position 3 and
                // shows getSections()[2].
                int position = adapter.getAlphaIndexer().get(s);
                lv.setSelection(position + 1);
                overlay.setText(adapter.getSections()[position]);
                overlay.setVisibility(View.VISIBLE);
                // Cancelling first keeps the overlay up during fast letter changes until the delay
                // after the last change has passed.
                handler.removeCallbacks(overlayThread);
                // 延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }
        }
    }

    /**
     * delay thread
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            // The Runnable is posted to a Handler created on the main thread, so it may change the
            // view directly.
            overlay.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 has the same value as Activity.RESULT_CANCELED, so a back press in the
        // child that sets no result also lands here. It has no Intent, and the early return keeps
        // this screen open.
        if (resultCode == 0) {
            if (data == null) return;
            Intent intents = new Intent();
            // The child's "entity" extra is copied unchanged under the same result code, so the
            // caller gets whatever type the child returned.
            intents.putExtra("entity", data.getSerializableExtra("entity"));
            setResult(0, intents);
            finish();
        }
        // Code 1 is forwarded the same way. requestCode is not checked, so the result code and the
        // presence of data alone decide whether this screen closes.
        if (resultCode == 1 && data != null) {
            Intent intents = new Intent();
            intents.putExtra("entity", data.getSerializableExtra("entity"));
            setResult(1, intents);
            finish();
        }
    }
}
