/*
 * A WebView screen whose content depends on the "key_type" intent extra. For the report and
 * agreement types, the page URL is fetched from the server by getUrlData. For the record-report
 * type, getData fetches a URL for the "id" extra. The message, no-data and "4" types load the
 * "url" extra directly. setView configures the WebView and top bar before any loading starts. mUrl
 * is shared with the share button, which acts only when mUrl is non-empty.
 */
package com.jalmetro.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrorix.share.MediaMessage;
import com.pelrorix.share.ShareDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.entity.CodeEntity;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;

public class CheckRepairSerchSuccessCJDActivity extends BaseActivity {

	WebView wv;
	LinearLayout ivBank;
    TextView tvTitle, mRightText;
    private ProgressBar pBar;
    /**
     * mUrl starts as the "url" extra and is replaced by the report URL from getData; cjdId is the
     * "id" extra sent to the report endpoint.
     */
    private String mUrl, cjdId, mKeyType;
    /**
     * Created on the first share tap and reused afterwards.
     */
    private ShareDialog mShareOtherDialog=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_repair_cjd);
        try {

            mUrl = getIntent().getStringExtra("url");
            cjdId = getIntent().getStringExtra("id");
            mKeyType = getIntent().getStringExtra("key_type");

        } catch (Exception e) {
            e.printStackTrace();
        }

		pBar = (ProgressBar) findViewById(R.id.pbar);
		wv = (WebView) getView(R.id.wv_cjd);
        tvTitle = (TextView) getView(R.id.public_top_bar_title);
        ivBank = (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
        mRightText = (TextView) getView(R.id.public_top_bar_right_tv);
        // setView must run before any loadUrl so JavaScript, the clients and the share handler
        // apply to the first page.
        setView();

        //判断界面
        if(mKeyType != null) {
            // The report type uses flag 0, which selects the user report URL in getUrlData; the
            // agreement type below uses flag 1.
            if (mKeyType.equals("value_webview_report")) {
                tvTitle.setText(getResources().getString(R.string.wv_report));
                getUrlData(0);
            } else if (mKeyType.equals("value_webview_xy")) {
                tvTitle.setText(getResources().getString(R.string.wv_xy));
                getUrlData(1);
            }else if(mKeyType.equals("value_webview_cjd")){
                tvTitle.setText(getResources().getString(R.string.record_report));
                getData();
            }else if (mKeyType.equals("value_message")) {
                tvTitle.setText(getResources().getString(R.string.message));
                // Without a URL nothing is loaded, and the share text is not made visible.
                if(mUrl != null) {
                    mRightText.setVisibility(View.VISIBLE);
                    wv.loadUrl(mUrl);
                }
            } else if (mKeyType.equals("value_webview_not_data")) {
                tvTitle.setText(getResources().getString(R.string.search_not_data));
                if(mUrl != null) {
                    mRightText.setVisibility(View.VISIBLE);
                    wv.loadUrl(mUrl);
                }
            }else if (mKeyType.equals("4")) {
                tvTitle.setText(getResources().getString(R.string.status_onserch_success));
                if(mUrl != null) {
                    mRightText.setVisibility(View.VISIBLE);
                    wv.loadUrl(mUrl);
                }
            }
        }

    }

	@SuppressLint("SetJavaScriptEnabled")
	private void setView() {
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.getSettings().setDefaultTextEncodingName("utf-8");
		// Returning false keeps link navigation inside this WebView instead of handing the URL to
		// another app.
		wv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

		wv.setWebChromeClient(new WebChromeClient() {
			@Override
            public void onProgressChanged(WebView view, int progress) {
                // Shown on every progress update and hidden once loading reaches 100, so each new
                // page load brings it back.
                pBar.setVisibility(View.VISIBLE);
                pBar.setProgress(progress);
                if(progress == 100){
                    pBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, progress);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The report pages need no location, so no page is given it
                callback.invoke(origin, false, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
		
		ivBank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

        mRightText.setText("分享");
        mRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(mUrl)) {
                    // The dialog is built once and reused; each tap loads it with the current
                    // title and URL.
                    if (mShareOtherDialog == null) {
                        mShareOtherDialog = new ShareDialog(CheckRepairSerchSuccessCJDActivity.this);
                    }
                    final MediaMessage media = new MediaMessage();
                    media.shareType = MediaMessage.SHARE_TYPE_URL;
                    // The share title is whatever the top bar currently shows, so it follows the
                    // key_type chosen in onCreate.
                    media.shareTitle = tvTitle.getText().toString();
                    media.shareUrl = mUrl;
                    media.shareContent = "淘车大师分享";
                    mShareOtherDialog.initShareDetails(media);
                }
            }
        });
	}

    /**
     * 获取报告数据
     */
    private void getData(){
        // cjdId is sent as received; the reply's data field carries the report page URL.
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        params.put("cjdId", cjdId);
        HttpUtils_2.post(this, UrlData.CJD_URL, params, new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(Throwable throwable, String content) {
                super.onFailure(throwable, content);
                ToastUtil.showMessage(CheckRepairSerchSuccessCJDActivity.this,
                        getResources().getString(R.string.get_data_failure));
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                commonLog.d(str);
                CodeEntity entity = GsonUtil.fromJson(str, CodeEntity.class);
                if (entity == null) {
                    ToastUtil.showMessage(CheckRepairSerchSuccessCJDActivity.this,
                            getResources().getString(R.string.get_data_failure));
                } else {
                    if (entity.getCode().equals("0")) {
                        // Storing the URL in mUrl is what lets the share button share the loaded
                        // report.
                        mUrl = entity.getData();
                        wv.loadUrl(entity.getData());
                        mRightText.setVisibility(View.VISIBLE);
                    } else{
                        // Any code other than "0" hands the server message to TokenUtil.
                        new TokenUtil().tokenResponse(CheckRepairSerchSuccessCJDActivity.this, entity.getMsg());
                    }
                }
            }
        });
    }

    /**
     * flag 0 selects the user report URL and any other value the agreement URL, e.g. flag 1 posts
     * to USER_AGREEMENT_URL.
     */
    private void getUrlData(final int flag){
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        String url = null;
        if(flag == 0){
            url = UrlData.USER_REPORT_URL;
        }else{
            url = UrlData.USER_AGREEMENT_URL;
        }
        HttpUtils_2.post(this, url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(Throwable throwable, String content) {
                super.onFailure(throwable, content);
                ToastUtil.showMessage(CheckRepairSerchSuccessCJDActivity.this,
                        getResources().getString(R.string.get_data_failure));
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                commonLog.d(str);
                CodeEntity entity = GsonUtil.fromJson(str, CodeEntity.class);
                if (entity == null) {
                    ToastUtil.showMessage(CheckRepairSerchSuccessCJDActivity.this,
                            getResources().getString(R.string.get_data_failure));
                } else {
                    if (entity.getCode().equals("0")) {
                        // This reply's URL comes from getUrl and is not stored in mUrl, so sharing
                        // stays inactive on these pages unless a URL extra was passed.
                        wv.loadUrl(entity.getUrl());
                    } else{
                        new TokenUtil().tokenResponse(CheckRepairSerchSuccessCJDActivity.this, entity.getMsg());
                    }
                }
            }
        });
    }
}
