/*
 * Recharge screen that takes an amount and a payment choice (WeChat Pay or Alipay), asks the
 * server for a prepay order, and hands the returned data to WeixinpayUtil or AlipayUtil. The
 * opening intent supplies a preset amount, a RepairHistoryListEntity, and a "key_type" stored
 * through pref. When an intent arrives with status "ok", dealWithNewIntent reads that stored type
 * to choose which broadcast to send, then closes the screen. The two checkboxes act as one
 * exclusive pair; getPayType turns their state into the "type" field of the order request.
 */
package com.jalmetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.alipay.AlipayUtil;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.entity.CodeEntity;
import com.jalmetro.entity.RepairHistoryListEntity;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.MyPreference;
import com.jalmetro.utils.RegularExpressionUtil;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.jalmetro.weixin.WeixinpayUtil;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;

/**
 *@Title：充值费用
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

	private CheckBox checkBoxWX;
	private CheckBox checkBoxZFB;
	private LinearLayout ivBack;
	private TextView textViewTitle;
	private Button btnOk;
	private EditText editTextRechargePrice;
	private String totalMoney;
	private RepairHistoryListEntity hEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		
		// Runs before the extras below are read, so at this point hEntity still holds whatever the
		// field had, not the extra from this intent.
		dealWithNewIntent(getIntent());
		
		try {
			totalMoney=getIntent().getStringExtra("totalMoney");
			hEntity=(RepairHistoryListEntity) getIntent().getSerializableExtra("entity");
			// Stores the payment source so that a later status intent, delivered through
			// onNewIntent, can tell which receiver to notify.
			pref.saveWXpayType(getIntent().getStringExtra("key_type"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		getView();
	}
	private void getView() {
		// 返回
        ivBack = (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
        // title
        textViewTitle = (TextView) getView(R.id.public_top_bar_title);
        //确认充值
        btnOk = (Button) getView(R.id.btn_ok);
        //充值金额
        editTextRechargePrice= (EditText) getView(R.id.et_rechargePrice);
        checkBoxWX = (CheckBox) getView(R.id.checkBox_wx);
        checkBoxZFB = (CheckBox) getView(R.id.checkBox_zfb);
		setView();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent rather than the one that first
		// started the screen.
		setIntent(intent);
		dealWithNewIntent(intent);
	}
	private void dealWithNewIntent(Intent intent) {
		commonLog.d(intent+"------------");
		if (intent != null) {  
			String str=intent.getStringExtra("status");
			// Only an intent carrying status "ok" does anything; any other intent is logged and
			// ignored.
			if (str!=null&&str.equals("ok")) {
				commonLog.d(intent+"------------str:"+str);
				//根据支付来源发送对应的广播
				if (pref.getWXpayType().equals("value_repair_history")) {
					Intent intents= new Intent(MyPreference.wxHistoryReceiver);
					if (hEntity!=null) {
						intents.putExtra("entity", hEntity);
					}
					sendBroadcast(intents);
				}else {
					Intent intents= new Intent(MyPreference.wxReceiver);
					if (hEntity!=null) {
						intents.putExtra("entity", hEntity);
					}
					sendBroadcast(intents);
				}
				finish();
			}
	      }
	}


	private void setView() {
		if (totalMoney!=null) {
			editTextRechargePrice.setText(""+totalMoney);
		}
		textViewTitle.setText(getResources().getString(R.string.recharge_center));
		// Alipay is the default, so one box is checked before the user touches anything.
		checkBoxZFB.setChecked(true);
		checkBoxWX.setOnCheckedChangeListener(onCheckedChangeListener);
		checkBoxZFB.setOnCheckedChangeListener(onCheckedChangeListener);
		ivBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}
	/**
	  * 设置支付方式
	  * @param type 1：微信   2:支付宝
	  */
	 public void setPayType(int type){
		 if (type==1) {
			 checkBoxZFB.setChecked(false);
			 checkBoxWX.setChecked(true);
		}else if (type==2) {
			checkBoxWX.setChecked(false);
			checkBoxZFB.setChecked(true);
		}
	 }
	 /**
	  * 获得支付方式
	  * @return  1：微信   2:支付宝
	  */
	 public int getPayType(){
		 // Alipay is tested first and so wins if both boxes are somehow checked; -1 is returned
		 // only when neither is checked.
		 int type=-1;
		 if (checkBoxZFB.isChecked()) {
			 type=2;
		 }else if (checkBoxWX.isChecked()) {
			type=1;
		 }
		return type; 
	 }
	 
	/**
	 * Calls back into setPayType; the nested setChecked calls stop because CompoundButton notifies
	 * only on a real state change. Example: checking WX calls setPayType(1), which unchecks ZFB;
	 * that fires the listener with ZFB false and calls setPayType(1) again, which now changes
	 * nothing.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			if (buttonView==checkBoxWX) {
				if (isChecked) {
					setPayType(1);
				}else {
					setPayType(2);
				}
			}else if (buttonView==checkBoxZFB) {
				if (isChecked) {
					setPayType(2);
				}else {
					setPayType(1);
				}
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The order is created only after verifyIsNull accepts the amount.
			if (verifyIsNull()) {
				createOrder();
			}
			break;
		case R.id.public_top_bar_left_ll_iv:
			finish();
			break;
		default:
			break;
		}
	}
	private void createOrder() {
		RequestParams params = new RequestParams();
		params.put("token",pref.getToken());
		double price=Double.parseDouble(editTextRechargePrice.getText().toString());
		// The amount is sent as a double's string form, so "50" goes out as "50.0".
		params.put("money", price+"");
		params.put("type",getPayType()+"");
		params.put("mark","");
		HttpUtils_2.post(this,  UrlData.PREPAY_URL,params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error,String msg) {
						super.onFailure(error, msg);
						ToastUtil.showMessage(RechargeActivity.this,
								getResources().getString(R.string.get_data_failure));
					}

					@Override
					public void onStart() {
						super.onStart();
						LoadDialog.setTitle(getResources().getString(R.string.on_load));
						LoadDialog.create().show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (LoadDialog!=null) {
							LoadDialog.remove();
						}
					}

					@Override
					public void onSuccess(String paramT) {
						super.onSuccess(paramT);
						commonLog.d(paramT);
						CodeEntity entity = GsonUtil.fromJson(paramT, CodeEntity.class);
						if (entity==null) {
							ToastUtil.showMessage(RechargeActivity.this,
									getResources().getString(R.string.get_data_failure));
						}else if (entity.getCode().equals("0")) {
							// WeChat Pay needs the amount in whole fen. Example: "50" becomes
							// 5000.
							if (getPayType()==1) {
								if (RegularExpressionUtil.isInteger(editTextRechargePrice.getText().toString())) {
									int price=Integer.parseInt(editTextRechargePrice.getText().toString());
									price=price*100;
									commonLog.d("微信金额:price="+price);
									WeixinpayUtil weixinpayUtil=new WeixinpayUtil(hEntity, RechargeActivity.this);
									weixinpayUtil.pay(entity.getData(),UrlData.wxCallbackUrl,getResources().getString(R.string.jalmetro),price+"");
								}else if (RegularExpressionUtil.isDouble(editTextRechargePrice.getText().toString())) {
									int point=editTextRechargePrice.getText().toString().indexOf(".");
									// Takes the digits after the decimal point. Example: "12.5"
									// gives "5", which has length 1 and is accepted, while "1.234"
									// has three digits and is rejected with a toast.
									String str1=editTextRechargePrice.getText().toString().substring(point+1, editTextRechargePrice.getText().toString().length());
									if (str1.length()<=2) {
										double price=Double.parseDouble(editTextRechargePrice.getText().toString())*100;
										// Example: "12.5" gives 1250.0, which rounds half-up to
										// the string "1250". The rounding absorbs binary error
										// such as 1229.9999 for "12.30".
										String str=""+new BigDecimal(price).setScale(0, BigDecimal.ROUND_HALF_UP);
										commonLog.d("微信金额:str="+str);
										WeixinpayUtil weixinpayUtil=new WeixinpayUtil(hEntity, RechargeActivity.this);
										weixinpayUtil.pay(entity.getData(),UrlData.wxCallbackUrl,getResources().getString(R.string.jalmetro),str);
									}else {
										ToastUtil.showMessage(RechargeActivity.this, "金额不正确");
									}
								}
							}else {
								AlipayUtil alipayUtil=new AlipayUtil(hEntity, RechargeActivity.this);
								// Alipay receives the raw text the user typed, not a fen value.
								alipayUtil.pay(entity.getData(),getResources().getString(R.string.jalmetro),null,editTextRechargePrice.getText().toString(),UrlData.alipayCallbackUrl);
							}
						} else {
							// A non-zero code, with its message, is handed to TokenUtil.
							new TokenUtil().tokenResponse(RechargeActivity.this, entity.getMsg());
						}
					}
				});
	}
	/**
	 * 验证输入信息
	 * 
	 * @return
	 */
	private boolean verifyIsNull() {
		// Checks run in order: empty text, then not numeric, then zero or negative. Each failure
		// shows the same toast and returns false.
		boolean ret = false;
		if (!editTextRechargePrice.getText().toString().equals("")) {
			if (RegularExpressionUtil.isNumber(editTextRechargePrice.getText().toString())) {
				if (RegularExpressionUtil.isNumber(editTextRechargePrice.getText().toString())&&Double.parseDouble(editTextRechargePrice.getText().toString())<=0) {
					ToastUtil.showMessage(RechargeActivity.this, "充值金额不正确!");
				} else {
					ret = true;
				}
			} else {
				ToastUtil.showMessage(RechargeActivity.this, "充值金额不正确!");
			}
		} else {
			ToastUtil.showMessage(RechargeActivity.this, "充值金额不正确!");
		}
		return ret;
	}
	@Override
    public void onResume() {
        super.onResume();
        // Each resumed and paused screen is reported to the Umeng analytics session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
