/*
 * Shows why a repair-record lookup for one order failed. The order number and title come from the
 * launching intent, and the views are bound. Two independent POST requests are then sent: one for
 * the order detail, whose invalid reason and mark fill the failure texts, and one for a company
 * phone number that makes the phone text dialable. The phone field is shared between the
 * company-info callback and the phone click handler. The info row opens the balance screen and the
 * top-bar left button closes this screen.
 */
package com.jalmetro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.entity.CheckRepairDetailEntity;
import com.jalmetro.entity.CompanyEntity;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.umeng.analytics.MobclickAgent;

public class CheckRepairSerchFailureActivity extends BaseActivity{
	private LinearLayout llInfo, ivBank;
	private TextView tvTitle, tvPhone, tvFailureInfo, tvFailure;
    private String orderNo, titleName, phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_repair_failure_details);
        // A missing extra leaves orderNo or titleName null instead of stopping the screen; a null
        // orderNo later makes getData send no request at all.
        try {
            orderNo = getIntent().getStringExtra("orderNo");
            titleName = getIntent().getStringExtra("titleName");
        } catch (Exception e) {
            e.printStackTrace();
        }
		// getView must run first, because setView and both request callbacks dereference the view
		// fields it assigns.
		getView();
		setView();
        getData();
        getCompanyInfo();
	}

	/**
	 * Binds each view through the inherited getView(int) id lookup; the casts assume the layout's
	 * ids hold these widget types.
	 */
	private void getView(){
        llInfo = (LinearLayout) getView(R.id.ll_info);
		tvTitle = (TextView) getView(R.id.public_top_bar_title);
		ivBank = (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
        tvFailureInfo = (TextView) getView(R.id.tv_failure_info);
        tvPhone = (TextView) getView(R.id.tv_phone);
        tvFailure = (TextView) getView(R.id.tv_failure);
	}

	private void setView(){
        tvTitle.setText(titleName);

		llInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(CheckRepairSerchFailureActivity.this, MyBalanceActivity.class));
			}
		});

		ivBank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

        //拨打电话
        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // phone stays null until getCompanyInfo succeeds with a phone number, so taps
                // before that, or after a failed request, do nothing.
                if (phone != null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + phone));
                    // The dial intent only opens the dialer with the number filled in; it does not
                    // place the call itself.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
	}

    /**
     * 获取公司信息
     */
    public void getCompanyInfo(){
        // Sends no parameters; on failure nothing is shown, so phone stays null and tvPhone keeps
        // its layout text.
        HttpUtils_2.post(this, UrlData.COMPANY_INFO_URL, new AsyncHttpResponseHandler(){

            @Override
            public void onFailure(Throwable throwable, String content) {
                super.onFailure(throwable, content);

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                CompanyEntity entity = GsonUtil.fromJson(str, CompanyEntity.class);
                // Each link of the chain is checked, so a reply without data or without a phone
                // number leaves the old state untouched.
                if(entity != null && entity.getData() != null && entity.getData().getPhoneNo() != null) {
                    phone = entity.getData().getPhoneNo();
                    tvPhone.setText("如有疑问请询问：" + phone);
                }
            }
        });
    }

    /**
     * The token is always added, but the request is only sent when an order number arrived with
     * the intent.
     */
    private void getData(){
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());

        if(orderNo != null) {
            params.put("orderNo", orderNo);
            HttpUtils_2.post(this, UrlData.CHECKRAPAIR_HISTORY_DETAIL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                    ToastUtil.showMessage(CheckRepairSerchFailureActivity.this, R.string.get_data_failure);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (LoadDialog != null) {
                        LoadDialog.remove();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    LoadDialog.setTitle(getResources().getString(R.string.on_load));
                    LoadDialog.create().show();
                }

                @Override
                public void onSuccess(String str) {
                    super.onSuccess(str);
                    commonLog.d(str);
                    CheckRepairDetailEntity entity = GsonUtil.fromJson(str, CheckRepairDetailEntity.class);
                    if (entity == null) {
                        ToastUtil.showMessage(CheckRepairSerchFailureActivity.this,
                                getResources().getString(R.string.get_data_failure));
                    } else {
                        // Code "0" marks success; any other code passes the server message to
                        // TokenUtil for handling.
                        if (entity.getCode().equals("0")) {
                            if(entity.getData() != null){
                                // The reason goes to tvFailure and the longer remark to
                                // tvFailureInfo.
                                tvFailure.setText(entity.getData().getInvalidReason());
                                tvFailureInfo.setText(entity.getData().getInvalidMark());
                            }
                        } else {
                            new TokenUtil().tokenResponse(CheckRepairSerchFailureActivity.this,entity.getMsg());
                        }
                    }
                }

            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics onResume and onPause calls must stay paired with the lifecycle so session
        // timing is recorded.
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
