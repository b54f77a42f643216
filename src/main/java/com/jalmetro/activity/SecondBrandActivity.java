/*
 * Shows the sub-brands of one brand, chosen by the "id" extra, in an A–Z indexed pull-to-refresh
 * list and returns the tapped one to the caller. onCreate binds the views, wires the listeners and
 * then starts the fetch. Each pull repeats the same GET, and its success callback wraps the parsed
 * list held in brands in a fresh MyLetterAdapter. brands is read by the tap handler and the
 * adapter by the letter listener, and both shift by one row for the refresh header. Touching a
 * letter scrolls to that letter's rows and flashes it in an overlay, which a Handler hides after a
 * delay.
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

public class SecondBrandActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView tvTitle;
    private LinearLayout ivBack;
    private ListView lv;
    private MyLetterListView letterListView;// A-Z listview
    private TextView overlay;// display the letter in the center of screen
    private MyLetterAdapter adapter;
    private OverlayThread overlayThread;
    private Handler handler;// show the letter which is in the center of screen
    /**
     * Brand id from the launching Intent, sent as brandId; getStringExtra gives null when the
     * extra is absent.
     */
    private String id;
    /**
     * Rows of the latest response that parsed; rebuilt on each such response and indexed by tap
     * position minus one.
     */
    private List<BrandEntity> brands;
    private PullToRefreshListView pullToRefreshListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstbrand);
        id = getIntent().getStringExtra("id");
        // getView must run before setView and before the request, because both use the fields it
        // fills.
        getView();
        setView();
        getSecondBrandData();
    }

    private void getView() {
        tvTitle = (TextView) getView(R.id.public_top_bar_title);
        ivBack = (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
        pullToRefreshListView = (PullToRefreshListView) getView(R.id.lv_data);
        pullToRefreshListView.setEmptyView(getView(R.id.empty_view));// 设置空列表，根据后台传过来的list数据大小给予不同的显示
        pullToRefreshListView.setOnRefreshListener(onRefreshListener);
        // The inner ListView holds the pull header at position 0, which is why taps and letter
        // jumps are shifted by one.
        lv = pullToRefreshListView.getRefreshableView();
        letterListView = (MyLetterListView) getView(R.id.letterListView);
        // Inflated with no parent, since it is only a floating letter badge that setView passes to
        // CommonUtil.initOverlay.
        overlay = (TextView) LayoutInflater.from(this).inflate(
                R.layout.choice_data_overlay, null);
    }

    private void setView() {
        tvTitle.setText(getResources().getString(R.string.select_second_brand));
        ivBack.setOnClickListener(this);
        lv.setOnItemClickListener(this);
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        handler = new Handler();
        // One Runnable instance is reused so that removeCallbacks can cancel the pending hide
        // before a new one is posted.
        overlayThread = new OverlayThread();
        // adapter is still null at this point, so the list shows no rows until the first response
        // arrives.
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
     * Fetches the sub-brands of id with the saved token; onCreate calls it once and each pull
     * calls it again.
     */
    private void getSecondBrandData() {
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        params.put("brandId", id);
        HttpUtils_2.get(this, UrlData.CARSERIALGROUP, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The base class's shared LoadDialog is titled and shown for as long as the
                // request runs.
                LoadDialog.setTitle(getResources().getString(R.string.on_load));
                LoadDialog.create().show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (LoadDialog != null)
                    LoadDialog.remove();
                // onFinish follows both success and failure, so the dialog closes and the pull
                // indicator stops in either case.
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                super.onFailure(throwable, content);
                // On a network failure brands and the adapter keep their old values, so rows from
                // an earlier load stay on screen.
                ToastUtil.showMessage(SecondBrandActivity.this,
                        getResources().getString(R.string.get_data_failure));
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                commonLog.d(content);
                BrandListEntity entity = GsonUtil.fromJson(content, BrandListEntity.class);
                // A null parse result gets the same toast as a network failure, and the list is
                // left unchanged.
                if (entity == null)
                    ToastUtil.showMessage(SecondBrandActivity.this,
                            getResources().getString(R.string.get_data_failure));
                else {
                    // brands is replaced before the code is checked. A non-zero code therefore
                    // leaves it empty, and the list then shows no rows.
                    brands = new ArrayList<>();
                    if (entity != null && entity.getCode().equals("0")) {
                        if (entity.getData() != null) {
                            brands.addAll(entity.getData());
                        }
                    } else {
                        // Any code other than "0" passes the server message to
                        // TokenUtil.tokenResponse.
                        new TokenUtil().tokenResponse(SecondBrandActivity.this, entity.getMsg());
                    }
                    // The shown rows always follow brands, an empty list too.
                    setAdapter(brands);
                }
            }
        });

    }

    /**
     * A new adapter is built for each load, so getAlphaIndexer and getSections in the letter
     * listener come from the latest list.
     */
    private void setAdapter(List<BrandEntity> list) {
        adapter = new MyLetterAdapter(this, list);
        lv.setAdapter(adapter);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position p maps to brands.get(p - 1) because the header is at 0. Tapping position 3
        // returns the third brand, at index 2, while position 0 and any position past the last
        // brand are ignored.
        if (position - 1 >= 0 && position - 1 < brands.size() && brands.size() + 1 != position) {
            Intent intent = new Intent();
            intent.putExtra("entity", brands.get(position - 1));
            // Result code 0 has the same value as Activity.RESULT_CANCELED, so the caller tells a
            // pick from a back press by the non-null Intent that carries "entity".
            setResult(0, intent);
            finish();
        }
    }

    PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Reuses the initial load, which replaces brands and the adapter when it succeeds.
            getSecondBrandData();
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so that Umeng analytics can time the page session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(final String s) {
            // the adapter exists only once the data has been loaded
            if (adapter != null && adapter.getAlphaIndexer().get(s) != null) {
                // The indexer value serves both as a row index, shifted past the header, and as an
                // index into getSections. For example, a value of 4 selects list position 5 and
                // shows getSections()[4].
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
}
