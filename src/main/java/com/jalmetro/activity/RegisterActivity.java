/*
 * Registration screen that checks a phone number, password and SMS code, then posts them with
 * device details to the register URL. Tapping get-code posts the phone with type "1" and, on
 * success, starts a 120-second countdown in TimeHandler that disables the get-code button. A
 * receiver for MyPreference.regidReceiver can resubmit registration while the loading dialog is
 * showing. After a successful registration, the phone and password are saved in pref and
 * LoginActivity is opened.
 */
package com.jalmetro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.jalmetro.utils.CheckNetworkConnection;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.MyPreference;
import com.jalmetro.utils.RegularExpressionUtil;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.UrlData;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout ivBack, llGetCode;
	private EditText etPhone, etPwd ,etCode;
	private TextView tvTitle, tvLogin,tvGetCode;
	private Button btnSubmit;
	private MyBrodCastReceiver receiver;
	TimeHandler timeHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the forget-password layout; setView then replaces the title and button texts for
		// registration.
		setContentView(R.layout.activity_forget_password);
		timeHandler = new TimeHandler();
		// The receiver is registered here and unregistered in onDestroy, so a broadcast can
		// trigger a resubmit only while this screen exists.
		regReceiver();
		getView();
		setView();
	}

	/**
	 * 注册广播
	 */
	private void regReceiver(){
        receiver = new MyBrodCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyPreference.regidReceiver);
        registerReceiver(receiver, filter);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Drops any pending countdown tick so the handler does not update views after the screen
        // is gone.
        timeHandler.removeMessages(0); // 倒计时随页面结束
    }
	
	/**
	 * 获取控件
	 */
	private void getView() {
		// 手机号
		etPhone = (EditText) getView(R.id.et_phone);
		// 密码
		etPwd = (EditText) getView(R.id.et_pwd);
		// 验证码
		etCode= (EditText) getView(R.id.et_code);
		// 返回
		ivBack = (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
		// title
		tvTitle = (TextView) getView(R.id.public_top_bar_title);
		// 登陆
		tvLogin = (TextView) getView(R.id.public_top_bar_right_tv);
		// 获取验证码层
		llGetCode = (LinearLayout) getView(R.id.ll_getcode);
		// 获取验证码
		tvGetCode = (TextView) getView(R.id.tv_getcode);
		// 注册
		btnSubmit = (Button) getView(R.id.btn_submit);
		
	}

	/**
	 * 设置参数
	 */
	private void setView() {
		tvTitle.setText(R.string.customer_register);
		tvLogin.setVisibility(View.VISIBLE);
		tvLogin.setText(R.string.login);
		btnSubmit.setText(R.string.immediately_regist);
		
		ivBack.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		tvGetCode.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (verifyIsNull()) {
				// 点击注册，向服务器提交用户数据
				submitInfo();
			}
			break;
		case R.id.tv_getcode:
			if (verifyCodeIsNull()) {
				getCode();
			}
			break;
		case R.id.public_top_bar_left_ll_iv:
			finish();
			break;
		case R.id.public_top_bar_right_tv:
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing LoginActivity in the task and removes the
			// screens above it, this one included.
			startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		default:
			break;
		}
	}

	/**
	 * 验证电话号码是否为空
	 * 
	 * @return
	 */
	private boolean verifyCodeIsNull() {
		// Checks only the phone number, since that is all the code request needs.
		boolean ret = false;
		if (etPhone.getText().toString().equals("") ) {
			ToastUtil.showMessage(RegisterActivity.this, "手机号不能空！");
		} else {
			// 验证是否是手机号码
			RegularExpressionUtil regular = new RegularExpressionUtil();
			if (!regular.CheckPhone(etPhone.getText().toString())) {
				ToastUtil.showMessage(RegisterActivity.this, "请输入11位手机号！");
			} else {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * 验证输入信息
	 * 
	 * @return
	 */
	private boolean verifyIsNull() {
		// Checks run in order and only the first failure is shown. Example: a valid phone with
		// password "abc12" stops at the six-character rule. The code must have at least four
		// characters.
		boolean ret = false;
		if (etPhone.getText().toString().equals("") ) {
			ToastUtil.showMessage(RegisterActivity.this, "手机号不能空！");
		} else {
			// 验证是否是手机号码
			RegularExpressionUtil regular = new RegularExpressionUtil();
			if (!regular.CheckPhone(etPhone.getText().toString())) {
				ToastUtil.showMessage(RegisterActivity.this, "请输入11位手机号！");
			} else if(etPwd.getText().toString().equals("")){
				ToastUtil.showMessage(RegisterActivity.this, "密码不能为空！");
			} else if(etPwd.getText().toString().length()<6){
				ToastUtil.showMessage(RegisterActivity.this, "请输入6位以上密码！");
			}else if(etCode.getText().toString().equals("")){
				ToastUtil.showMessage(RegisterActivity.this, "验证码不能为空！");
			}else if(etCode.getText().toString().length()<4){
				ToastUtil.showMessage(RegisterActivity.this, "请输入四位验证码！");
			}else {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 提交用户数据
	 */
	private void submitInfo() {
		// With no network the request is never sent, so neither the loading dialog nor the
		// callbacks run.
		if (!CheckNetworkConnection.isNetworkAvailable(this)) {
			ToastUtil.showMessage(this, R.string.network_is_disabled);
		} else {
			RequestParams params = new RequestParams();
			params.put("appVersion", Build.VERSION.RELEASE);
			params.put("appType", "android");
			params.put("appModel", Build.MODEL);
			// regId is sent only when pref holds one; otherwise the request omits it.
			if (pref.getRegId()!=null) {
				params.put("regId", pref.getRegId());
			}
			params.put("phoneNo", etPhone.getText().toString());
			params.put("password", etPwd.getText().toString());
			// The server reads the code under the key "capctha" as spelled here.
			params.put("capctha", etCode.getText().toString());
			HttpUtils_2.post(this, UrlData.REGISTER_URL, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error,String msg) {
					super.onFailure(error, msg);
					ToastUtil.showMessage(RegisterActivity.this, R.string.get_data_failure);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (LoadDialog!=null) {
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
				public void onSuccess(String paramT) {
					super.onSuccess(paramT);
					try {
						commonLog.d(paramT);
						CodeEntity entity=GsonUtil.fromJson(paramT, CodeEntity.class);
						if (entity==null) {
							ToastUtil.showMessage(RegisterActivity.this,getResources().getString(R.string.get_data_failure));
						}else if (entity.getCode().equals("0")) {
							ToastUtil.showMessage(RegisterActivity.this,getResources().getString(R.string.regist_success));
							// The credentials are stored so the login screen opened next can use
							// them.
							pref.saveUserName(etPhone.getText().toString());
							pref.savePassWord(etPwd.getText().toString());
							startActivity(new Intent(RegisterActivity.this, LoginActivity.class) .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}else {
							ToastUtil.showMessage(RegisterActivity.this,entity.getMsg());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		RequestParams params = new RequestParams();
		params.put("phoneNo", etPhone.getText().toString());
		// Type "1" is the code type this screen sends with the registration code request.
		params.put("type","1");
		HttpUtils_2.post(this, UrlData.GETCODE_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error,String msg) {
				super.onFailure(error, msg);
				ToastUtil.showMessage(RegisterActivity.this, R.string.get_data_failure);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (LoadDialog!=null) {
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
			public void onSuccess(String paramT) {
				super.onSuccess(paramT);
				try {
					commonLog.d(paramT);
					CodeEntity entity=GsonUtil.fromJson(paramT, CodeEntity.class);
					if (entity==null) {
						ToastUtil.showMessage(RegisterActivity.this,getResources().getString(R.string.get_data_failure));
					}else if (entity.getCode().equals("0")) {
						ToastUtil.showMessage(RegisterActivity.this,getResources().getString(R.string.get_code_success));
						commonLog.d("获取成功"+entity.getData());
						// The countdown starts only after the server confirms the code was sent,
						// not when the button is tapped.
						timeHandler.start(120);
					}else {
						ToastUtil.showMessage(RegisterActivity.this,entity.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 接收返回的广播,并作相应处理
	 */
	class MyBrodCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			commonLog.d(LoadDialog.create().isShowing()+"");
			// Resubmits only while LoadDialog.create() reports it is showing and the form still
			// passes verifyIsNull.
			if (LoadDialog.create().isShowing()) {
				if (intent.getAction().equals(MyPreference.regidReceiver) && verifyIsNull()) {
					submitInfo();
				}
			}
		}
	}
	/**
	 * 倒计时
	 */
	class TimeHandler extends Handler {
		/**
		 * Seconds remaining; zero means the button is, or is about to be, re-enabled.
		 */
		public int altime = 0;
		/**
		 * When false, ticks stop being rescheduled, so the countdown freezes at its current value.
		 */
		private boolean timeFlag=true;

		@Override
		public void handleMessage(Message msg) {
			// Example for start(120): the first tick, one second later, shows 119. The tick at 120
			// s shows 0, and the tick at 121 s finds zero and restores the clickable button.
			if (altime == 0) {
				llGetCode.setBackgroundResource(R.color.yellow_public);
				tvGetCode.setText(R.string.send_code);
				tvGetCode.setTextColor(getResources().getColor(R.color.white));
				tvGetCode.setClickable(true);
			} else {
				altime--;
				tvGetCode.setText(Html.fromHtml("剩余"+ altime +"<font color='#FF5B29'>s</font>"));
				llGetCode.setBackgroundResource(R.color.gray_code);
				tvGetCode.setTextColor(getResources().getColor(
						R.color.blue_item2));
				tvGetCode.setClickable(false);
				if (timeFlag) {
					sleep(1000);
				}
			}
		}
		/**
		 * Shows the full count immediately and schedules the first tick one second later; setting
		 * timeFlag back to true lets a countdown stopped by end() run again.
		 */
		public void start(int t) {
			timeFlag=true;
			altime = t;
			sleep(1000);
			tvGetCode.setText(Html.fromHtml("剩余"+ altime +"<font color='#FF5B29'>s</font>"));
			llGetCode.setBackgroundResource(R.color.gray_code);
			tvGetCode.setTextColor(getResources().getColor(R.color.blue_item2));
			tvGetCode.setClickable(false);
		}
		public void end() {
			timeFlag=false;
		}

		public void sleep(long delayMillis) {
			// Removing the pending message first keeps at most one tick queued, so calling start
			// twice does not double the speed.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
