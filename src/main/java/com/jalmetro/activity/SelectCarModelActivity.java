/*
 * Lists the car models of one car serial, fetched by POST with the "id" extra sent as serialId,
 * and returns the tapped model to the caller. onCreate binds the pull-to-refresh list, starts the
 * first request and then wires the tap and back listeners. Each pull repeats the same request. A
 * successful response fills entities and sets a SelectCarModelAdapter over the same data, so a tap
 * position, less one for the header, indexes entities directly.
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
import com.jalmetro.adapter.SelectCarModelAdapter;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.entity.CarModelEntity;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于选择车型
 */

public class SelectCarModelActivity extends BaseActivity {
    private LinearLayout ivBank;
    private TextView tvTitle;
    private ListView lvSelectCompany;
    /**
     * Models from the latest response with code "0". It is null until the first such response and
     * is set to a new list on each one.
     */
    private List<CarModelEntity.CarModelData> entities;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * serialId for the request; null when the extra is absent.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_insurance_company);

        // If reading the extra throws, the trace is printed and id stays null.
        try {
            id = getIntent().getStringExtra("id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ivBank = (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
        ivBank.setVisibility(View.VISIBLE);
        tvTitle = (TextView) getView(R.id.public_top_bar_title);
        tvTitle.setText(getResources().getString(R.string.select_car_model));
        pullToRefreshListView = (PullToRefreshListView) getView(R.id.lv_selectCompany);
        pullToRefreshListView.setEmptyView(getView(R.id.empty_view));// 设置空列表，根据后台传过来的list数据大小给予不同的显示
        pullToRefreshListView.setOnRefreshListener(onRefreshListener);
        // The inner ListView holds the pull header at position 0, which is why tap positions are
        // shifted by one.
        lvSelectCompany = pullToRefreshListView.getRefreshableView();
        // The listeners are set after the request starts, but the response callbacks run on this
        // thread only after onCreate returns.
        getData();
        setListener();
    }

    private void setListener() {
        lvSelectCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the pull-to-refresh header; code 1 is what CheckEvaluateActivity reads
                if (position - 1 >= 0 && position - 1 < entities.size()) {
                    // Tapping position 1 returns entities.get(0). Position 0 and positions past
                    // the list are ignored.
                    setResult(1, new Intent().putExtra("entity", entities.get(position - 1)));
                    finish();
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

    private void getData() {
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        params.put("serialId", id);
        // POST rather than GET, with token and serialId sent as form parameters.
        HttpUtils_2.post(this, UrlData.CHECK_EVALUATE_CAR_MODEL_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The base class's shared LoadDialog is titled and shown while the request runs.
                LoadDialog.setTitle(getResources().getString(R.string.on_load));
                LoadDialog.create().show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (LoadDialog != null)
                    LoadDialog.remove();
                // onFinish follows both success and failure, so the pull indicator stops in either
                // case.
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                super.onFailure(throwable, content);
                // A network failure leaves entities and the adapter as they were.
                ToastUtil.showMessage(SelectCarModelActivity.this,
                        getResources().getString(R.string.get_data_failure));
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                commonLog.d(content);
                CarModelEntity entitys = GsonUtil.fromJson(content, CarModelEntity.class);
                if (entitys == null) {
                    ToastUtil.showMessage(SelectCarModelActivity.this,
                            getResources().getString(R.string.get_data_failure));
                } else {
                    if (entitys != null && entitys.getCode().equals("0")) {
                        // entities is reset only on code "0", so an error response keeps the
                        // previous entities along with the rows they back.
                        entities = new ArrayList<>();
                        // A missing or empty list leaves the previous adapter in place.
                        if (entitys.getData() != null && entitys.getData().size() >= 1) {
                            entities.addAll(entitys.getData());
                            lvSelectCompany.setAdapter(new SelectCarModelAdapter(SelectCarModelActivity.this,
                                    entitys.getData()));
                        }
                    } else {
                        // Any code other than "0" passes the server message to
                        // TokenUtil.tokenResponse.
                        new TokenUtil().tokenResponse(SelectCarModelActivity.this, entitys.getMsg());
                    }
                }
            }

        });
    }

    PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new
            PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Re-runs the same POST with the same id.
                    getData();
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
}
