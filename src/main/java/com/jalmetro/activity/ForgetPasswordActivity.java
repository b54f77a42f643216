/*
 * Resets a password in two steps: first a verification code is requested for a phone number, then
 * the phone, new password and code are submitted. Each step first checks the fields and toasts the
 * first problem it finds, then posts to the server while a loading dialog is shown. A successful
 * code request starts a 120-second countdown in TimeHandler, which greys out and disables the
 * "send code" control until it ends. A successful reset stores the phone and password through pref
 * and returns to LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.jalmetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.entity.CodeEntity;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.RegularExpressionUtil;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.UrlData;

/**
 * 忘记密码Activity
 */

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText etPhone;
	private EditText etPwd;
	private EditText etCode;
	private LinearLayout ivBack;
	private TextView tvTitle;
	private TextView tvLogin;
	private LinearLayout llGetCode;
	private TextView tvGetCode;
	private Button btnSubmit;
	/**
	 * Created in onCreate before any click can start a countdown; onDestroy clears its pending
	 * tick.
	 */
	TimeHandler timeHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		timeHandler = new TimeHandler();
		getView();
		setView();
	}

	private void getView() {
		etPhone = (EditText) getView(R.id.et_phone);
		etPwd = (EditText) getView(R.id.et_pwd);
		etCode = (EditText) getView(R.id.et_code);
		ivBack = (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
		tvTitle = (TextView) getView(R.id.public_top_bar_title);
		tvLogin = (TextView) getView(R.id.public_top_bar_right_tv);
		llGetCode = (LinearLayout) getView(R.id.ll_getcode);
		tvGetCode = (TextView) getView(R.id.tv_getcode);
		btnSubmit = (Button) getView(R.id.btn_submit);
	}

	private void setView() {
		tvTitle.setText(R.string.pwd_forget);
		tvLogin.setVisibility(View.VISIBLE);
		tvLogin.setText(R.string.login);
		ivBack.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		tvGetCode.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.public_top_bar_left_ll_iv:
			ForgetPasswordActivity.this.finish();
			break;
		case R.id.public_top_bar_right_tv:
			startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		case R.id.tv_getcode:
			// A code is requested only for a non-empty phone that passes CheckPhone.
			if (verifyCodeIsNull()) {
				getCode();
			}
			break;
		case R.id.btn_submit:
			// Submits only after every field passes its check.
			if (verifyIsNull()) {
				submitInfo();
			}

			break;
		}

	}

	/**
	 * 获取验证码时验证非空
	 * 
	 */
	private boolean verifyCodeIsNull() {
		// Checks run in order and stop at the first failure, so only one toast is shown: an empty
		// phone, then a phone that CheckPhone rejects.
		boolean flag = false;
		if (etPhone.getText().toString().equals("")) {
			ToastUtil.showMessage(ForgetPasswordActivity.this, "手机号不能空！");
		} else {
			RegularExpressionUtil regular = new RegularExpressionUtil();
			if (!regular.CheckPhone(etPhone.getText().toString())) {
				ToastUtil.showMessage(ForgetPasswordActivity.this, "请输入11位手机号！");
				return flag = false;
			} else {
				flag = true;
			}

		}
		return flag;
	}

	/**
	 * 提交前验证非空
	 * 
	 */
	private boolean verifyIsNull() {

		// Checks run in order, with one toast each: phone empty, phone invalid, password empty,
		// password shorter than 6, code empty, code shorter than 4. For example "abc12" fails on
		// length 5, and "123" fails as a code while "1234" or longer passes.
		boolean flag = false;
		if (etPhone.getText().toString().equals("")) {
			ToastUtil.showMessage(ForgetPasswordActivity.this, "手机号不能空！");
		} else {
			RegularExpressionUtil regular = new RegularExpressionUtil();
			if (!regular.CheckPhone(etPhone.getText().toString())) {
				ToastUtil.showMessage(ForgetPasswordActivity.this, "请输入11位手机号！");
				return flag = false;
			} else if (etPwd.getText().toString().equals("")) {
				ToastUtil.showMessage(ForgetPasswordActivity.this, "密码不能为空！");
				return flag = false;
			} else if (etPwd.getText().toString().length() < 6) {
				ToastUtil.showMessage(ForgetPasswordActivity.this, "请输入6位以上密码！");
				return flag = false;
			} else if (etCode.getText().toString().equals("")) {
				ToastUtil.showMessage(ForgetPasswordActivity.this, "验证码不能为空！");
				return flag = false;
			} else if (etCode.getText().toString().length() < 4) {
				ToastUtil.showMessage(ForgetPasswordActivity.this, "请输入四位验证码！");
				return flag = false;
			} else {
				flag = true;
			}

		}
		return flag;
	}

	private void submitInfo() {
		RequestParams params = new RequestParams();
		params.put("phoneNo", etPhone.getText().toString());// 手机号
		params.put("password", etPwd.getText().toString());// 密码
		// The same typed password is sent under both "password" and "newPassword".
		params.put("newPassword", etPwd.getText().toString());// 密码
		params.put("capctha", etCode.getText().toString());// 验证码
		HttpUtils_2.post(this, UrlData.FORGET_PASSWORD_URL, params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						ToastUtil.showMessage(ForgetPasswordActivity.this, R.string.get_data_failure);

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
						LoadDialog.setTitle(getResources().getString(R.string.on_submit));
						LoadDialog.create().show();
					}

					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						// Any exception thrown while handling the reply is printed and dropped, so
						// the page stays as it is with no toast.
						try {
							commonLog.d(arg0);
							CodeEntity entity = GsonUtil.fromJson(arg0, CodeEntity.class);
							if (entity==null) {
								ToastUtil.showMessage(ForgetPasswordActivity.this, getResources().getString(R.string.get_data_failure));
							}else if (entity.getCode().equals("0")) {
								ToastUtil.showMessage(ForgetPasswordActivity.this, "设置成功");
								// The stored phone and password are the values still in the fields
								// when the reply arrives.
								pref.saveUserName(etPhone.getText().toString());
								pref.savePassWord(etPwd.getText().toString());
								startActivity(new Intent(ForgetPasswordActivity.this,LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
							} else {
								ToastUtil.showMessage(ForgetPasswordActivity.this, entity.getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获取验证码
	 * 
	 */
	private void getCode() {

		RequestParams params = new RequestParams();
		params.put("phoneNo", etPhone.getText().toString());
		params.put("type", "2");// 2-忘记密码的
		HttpUtils_2.post(this, UrlData.GETCODE_URL, params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						ToastUtil.showMessage(ForgetPasswordActivity.this, R.string.get_data_failure);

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
						LoadDialog.setTitle(getResources().getString(R.string.on_give));
						LoadDialog.create().show();
					}

					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							commonLog.d(arg0);
							CodeEntity entity = GsonUtil.fromJson(arg0, CodeEntity.class);
							if (entity==null) {
								ToastUtil.showMessage(ForgetPasswordActivity.this, getResources().getString(R.string.get_data_failure));
							}else if (entity.getCode().equals("0")) {
								ToastUtil.showMessage(ForgetPasswordActivity.this, getResources().getString(R.string.get_code_success));
								commonLog.d("获取成功" + entity.getData());
								// Begins the 120-second lockout on the send-code control only
								// after the server accepts the request.
								timeHandler.start(120);
							} else {
								ToastUtil.showMessage(ForgetPasswordActivity.this, entity.getMsg());// 通用错误处理
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing message 0 stops any pending tick, so no countdown update touches this page's
		// views after it is destroyed.
		timeHandler.removeMessages(0); // 倒计时随页面结束
	}

	/**
	 * Countdown driven by message 0, which is posted once per second. Each tick lowers altime and
	 * redraws the control, until a tick finds altime at 0 and restores it.
	 */
	class TimeHandler extends Handler {
		/**
		 * Seconds left. start(120) shows 120, then ticks show 119 down to 0, and the tick after
		 * that makes the control clickable again.
		 */
		public int altime = 0;// 倒计时处理
		/**
		 * When false, a tick still lowers and shows altime but posts no next tick, so the
		 * countdown stops at that value.
		 */
		private boolean timeFlag = true;

		@Override
		public void handleMessage(Message msg) {
			if (altime == 0) {
				llGetCode.setBackgroundResource(R.color.yellow_public);
				tvGetCode.setText(R.string.send_code);
				tvGetCode.setTextColor(getResources().getColor(R.color.white));
				tvGetCode.setClickable(true);
			} else {
				altime--;
				tvGetCode.setText(Html.fromHtml("剩余" + altime + "<font color='#FF5B29'>s</font>"));
				llGetCode.setBackgroundResource(R.color.gray_code);
				tvGetCode.setTextColor(getResources().getColor(R.color.blue_item2));
				tvGetCode.setClickable(false);
				// Only schedules the next tick while timeFlag is true; end() clears it.
				if (timeFlag) {
					sleep(1000);
				}
			}
		}

		public void start(int altimes) {
			this.timeFlag = true;
			altime = altimes;
			// Posts the first tick before redrawing, and the control is drawn disabled at once, so
			// a second tap cannot start a second request.
			sleep(1000);
			tvGetCode.setText(Html.fromHtml("剩余" + altime + "<font color='#FF5B29'>s</font>"));
			llGetCode.setBackgroundResource(R.color.gray_code);
			tvGetCode.setTextColor(getResources().getColor(R.color.blue_item2));
			tvGetCode.setClickable(false);
		}

		/**
		 * Takes effect at the next tick, which still counts down once more but schedules no more
		 * ticks.
		 */
		public void end() {
			timeFlag = false;
		}

		public void sleep(long delayMillis) {
			// Drops any queued tick before posting, so at most one message 0 is ever pending and
			// restarting never makes the count run twice as fast.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
}
