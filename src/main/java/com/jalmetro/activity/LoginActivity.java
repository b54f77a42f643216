/*
 * Launch screen that signs the user in, either automatically with a stored token or with a phone
 * number and password. Both paths post through HttpUtils_2 with a LoginHandler subclass. The
 * handler manages the loading dialog, checks the JSON code and passes the "data" object to onData
 * only when the code is "0". A successful login stores the balance in pref (and, for password
 * login, also the token, credentials and login flag), then opens MainFrameActivity and finishes
 * this screen.
 */
package com.jalmetro.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.RegularExpressionUtil;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.UrlData;

import org.json.JSONObject;

/**
 * 登录页面（启动页）：已登录过的用户凭token自动进入主框架
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText etPhone, etPwd;
	private Button btnLogin;
	private TextView tvRegister, tvForget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Screen width, height and density go into pref on every creation, before the views are
		// set up.
		saveDisplay();
		getView();
		setView();
		// tokenResponse=no: token已失效，停留在登录表单
		if (!"no".equals(getIntent().getStringExtra("tokenResponse"))
				&& pref.getIsLogin() && !TextUtils.isEmpty(pref.getToken())) {
			// Auto login also needs the saved login flag and a non-empty token; the form, already
			// filled from pref, stays on screen while this request runs.
			loginByToken();
		}
	}

	/**
	 * 保存屏幕宽高和密度
	 */
	private void saveDisplay() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		pref.saveDisplayWidth(dm.widthPixels);
		pref.saveDisplayHeight(dm.heightPixels);
		pref.saveDisplayDensity(dm.density);
	}

	private void getView() {
		etPhone = (EditText) getView(R.id.et_phone);
		etPwd = (EditText) getView(R.id.et_pwd);
		btnLogin = (Button) getView(R.id.btn_login);
		tvRegister = (TextView) getView(R.id.tv_register);
		tvForget = (TextView) getView(R.id.tv_forget);
	}

	private void setView() {
		((TextView) getView(R.id.public_top_bar_title)).setText(R.string.login);
		// The top-bar back area is hidden; it still takes up space because INVISIBLE keeps its
		// layout.
		getView(R.id.public_top_bar_left_ll_iv).setVisibility(View.INVISIBLE);
		// Pre-fills the last credentials saved by a successful password login.
		etPhone.setText(pref.getUserName());
		etPwd.setText(pref.getPassWord());
		btnLogin.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		tvForget.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			if (verifyIsNull()) {
				login();
			}
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.tv_forget:
			startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * The checks run in order and only the first problem is toasted; true is returned only for a
	 * non-empty phone that passes CheckPhone plus a non-empty password.
	 */
	private boolean verifyIsNull() {
		String phone = etPhone.getText().toString();
		if (phone.equals("")) {
			ToastUtil.showMessage(this, "手机号不能空！");
		} else if (!new RegularExpressionUtil().CheckPhone(phone)) {
			ToastUtil.showMessage(this, "请输入11位手机号！");
		} else if (etPwd.getText().toString().equals("")) {
			ToastUtil.showMessage(this, "密码不能为空！");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 手机号+密码登录
	 */
	private void login() {
		final String phone = etPhone.getText().toString();
		final String pwd = etPwd.getText().toString();
		RequestParams params = new RequestParams();
		params.put("phoneNo", phone);
		params.put("password", pwd);
		// If the package lookup fails, appVersion is left out and the login still goes ahead.
		try {
			params.put("appVersion", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		params.put("appType", "android");
		params.put("appModel", Build.MODEL);
		// regId is sent only when one has been stored.
		if (pref.getRegId() != null) {
			params.put("regId", pref.getRegId());
		}
		HttpUtils_2.post(this, UrlData.LOGIN_URL, params, new LoginHandler() {
			@Override
			void onData(JSONObject data) throws Exception {
				// A missing key makes getString throw; LoginHandler.onSuccess catches it, shows
				// the load-failure toast and goMain is not reached.
				pref.saveToken(data.getString("token"));
				pref.saveUserName(phone);
				pref.savePassWord(pwd);
				pref.saveBalance(data.getString("remainMoney"));
				// This flag, together with the token, is what onCreate checks to log in
				// automatically next time.
				pref.saveIsLogin(true);
				goMain();
			}
		});
	}

	/**
	 * 凭保存的token登录，并刷新余额
	 */
	private void loginByToken() {
		RequestParams params = new RequestParams();
		params.put("token", pref.getToken());
		HttpUtils_2.post(this, UrlData.LOGINBYTOKEN_URL, params, new LoginHandler() {
			@Override
			void onData(JSONObject data) throws Exception {
				// Only the balance is refreshed; the stored token is kept as is.
				pref.saveBalance(data.getString("remainMoney"));
				goMain();
			}
		});
	}

	private void goMain() {
		startActivity(new Intent(this, MainFrameActivity.class));
		// Finishing removes the login screen from the back stack, so Back from the main frame does
		// not return here.
		finish();
	}

	/**
	 * 两种登录共用：显示加载框，code为"0"时交给onData，否则提示服务器的msg
	 */
	abstract class LoginHandler extends AsyncHttpResponseHandler {

		/**
		 * Called only for code "0"; any exception it throws is caught in onSuccess and reported as
		 * a load failure.
		 */
		abstract void onData(JSONObject data) throws Exception;

		@Override
		public void onStart() {
			super.onStart();
			LoadDialog.setTitle(getResources().getString(R.string.on_login));
			LoadDialog.create().show();
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			commonLog.d(content);
			try {
				JSONObject json = new JSONObject(content);
				// A missing "code" or "data" key throws JSONException, which is handled by the
				// catch below.
				if (json.getString("code").equals("0")) {
					onData(json.getJSONObject("data"));
				} else {
					// For any non-zero code, the server's msg text is shown as is.
					ToastUtil.showMessage(LoginActivity.this, json.getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(LoginActivity.this, R.string.get_data_failure);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			ToastUtil.showMessage(LoginActivity.this, R.string.get_data_failure);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// onFinish follows both success and failure, so the dialog opened in onStart is always
			// removed.
			LoadDialog.remove();
		}
	}
}
