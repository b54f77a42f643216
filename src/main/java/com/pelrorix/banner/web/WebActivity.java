/*
 * Displays a web page described by an ActiveItemBean passed in the intent under "activeItem". The
 * page has a title bar, a back button, and a share button that appears only when the bean asks for
 * it. The activity copies the bean into fields, configures a ProgressWebView and loads the URL. A
 * chrome client drives the progress bar, and a view client keeps link navigation inside the view.
 * On destroy it clears cookies and WebView databases and tears the view down.
 */
package com.pelrorix.banner.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorix.banner.R;
import com.pelrorix.banner.bean.ActiveItemBean;
import com.pelrorix.share.MediaMessage;
import com.pelrorix.share.ShareDialog;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends FragmentActivity implements View.OnClickListener {

	private TextView mTitleView, mRightText;

	private String mUrl, mTitleText, mShareText;

	private ProgressWebView mWebView;
	private LinearLayout mIvTopBack;

	private ShareDialog mShareOtherDialog = null;
	/**
	 * Stays false when no bean arrives, which keeps the share button hidden.
	 */
	private boolean isShare = false;
	private ActiveItemBean activeBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);
		initIntentBundle();
		mUrl = initUrl(mUrl);
		initViewVs();
		// mWebView is only assigned inside initViewVs, so the load has to come after that call.
		mWebView.loadUrl(mUrl);
	}

	private void initIntentBundle() {
		// Without extras or a bean, mUrl, mTitleText and mShareText all stay null.
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle.getSerializable("activeItem") != null) {
				activeBean = (ActiveItemBean) bundle
						.getSerializable("activeItem");
			}
			if (activeBean != null) {
				mUrl = activeBean.getActiveUrl();
				mTitleText = activeBean.getTitle();
				isShare = activeBean.isShare();
				mShareText = activeBean.getDesc();
				// Sharing falls back to the page URL when the bean has no description.
				if (TextUtils.isEmpty(mShareText)) {
					mShareText = mUrl;
				}
			}
		}
	}

	private String initUrl(String url) {
		// 没有协议头的地址补上 http://
		if (!TextUtils.isEmpty(url) && (url.startsWith("www."))) {
			url = "http://" + url;
		}
		return url;
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Forwarding the activity's resume and pause lets the WebView resume and pause its own
		// work along with it.
		mWebView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	private void initViewVs() {
		mTitleView = (TextView) findViewById(R.id.public_top_bar_title);
		mRightText = (TextView) findViewById(R.id.public_top_bar_right_tv);
		mIvTopBack = (LinearLayout) findViewById(R.id.public_top_bar_left_ll_iv);
		mIvTopBack.setOnClickListener(this);
		// isShare comes from the bean, so initIntentBundle must have run before this method.
		mRightText.setVisibility(isShare ? View.VISIBLE : View.GONE);
		mRightText.setText("分享");
		mRightText.setOnClickListener(this);
		mTitleView.setText(mTitleText);
		mWebView = (ProgressWebView) findViewById(R.id.progressWebview);
		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setPluginState(WebSettings.PluginState.ON);
		ws.setDefaultTextEncodingName("UTF-8");
		ws.setUseWideViewPort(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// A cached copy is used whenever one exists, even if expired; the network is only used on
		// a cache miss.
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		ws.setLoadWithOverviewMode(true);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setDomStorageEnabled(true);
		ws.setDisplayZoomControls(false);
		ws.setAllowFileAccess(false);
		mWebView.setWebViewClient(wvc);
		mWebView.setWebChromeClient(wcc);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// createInstance has to precede CookieSyncManager.getInstance, which fails if no instance
		// was created. The cookie store is shared by the app's WebViews, so every cookie is
		// removed, not only this page's.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
		if (mWebView != null) {
			// Any exception during teardown is printed and ignored, so onDestroy still completes.
			try {
				mWebView.setWebChromeClient(null);
				mWebView.setWebViewClient(null);
				mWebView.getSettings().setJavaScriptEnabled(false);
				mWebView.clearCache(true);
				mWebView.clearHistory();
				mWebView.freeMemory();
				mWebView.removeAllViews();
				mWebView.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.gc();
		System.gc();
	}

	private WebChromeClient wcc = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			// At 100 the bar hides. Any lower value re-shows a hidden bar first, so a later load
			// after a finished one shows progress again.
			if (newProgress == 100) {
				mWebView.getProgressBar().setVisibility(View.GONE);
			} else {
				if (mWebView.getProgressBar().getVisibility() == View.GONE)
					mWebView.getProgressBar().setVisibility(View.VISIBLE);
				mWebView.getProgressBar().setProgress(newProgress);
			}
		}
	};

	private WebViewClient wvc = new WebViewClient() {
		// Set by onReceivedError and cleared when the page finishes loading.
		private boolean mIsErrorReceived = false;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		private void restErrorStatus() {
			mIsErrorReceived = false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (mIsErrorReceived) {
				restErrorStatus();
			}
			mWebView.invalidate();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			mIsErrorReceived = true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every link itself, inside this activity.
			return false;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling stops the load on any certificate error, so such pages are not shown.
			handler.cancel();
		}
	};

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		if (resId == R.id.public_top_bar_left_ll_iv) {
			// Avoids calling finish again while the activity is already finishing.
			if (!isFinishing()) {
				finish();
			}
		} else if (resId == R.id.public_top_bar_right_tv) {
			// The dialog is created on the first share tap and reused after that. The message is
			// rebuilt on each tap from the current title, URL and share text.
			if (mShareOtherDialog == null) {
				mShareOtherDialog = new ShareDialog(this);
			}
			MediaMessage media = new MediaMessage();
			media.shareType = MediaMessage.SHARE_TYPE_URL;
			media.shareTitle = mTitleText;
			media.shareUrl = mUrl;
			media.shareContent = mShareText;
			mShareOtherDialog.initShareDetails(media);
		}
	}
}
