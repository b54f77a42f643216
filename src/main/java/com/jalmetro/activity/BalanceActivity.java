/*
 * Displays the account balance and keeps it current. onCreate registers a receiver for the
 * MyPreference.wxReceiver action. The no-argument getView then binds the views, shows the balance
 * cached in pref and asks the server for a fresh value through getBalance. getBalance runs again
 * after a successful recharge result and whenever a wxReceiver broadcast arrives. Each successful
 * reply updates the label and the cached value and sends a balanceReceiver broadcast, and
 * onDestroy releases the receiver.
 */
package com.jalmetro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.adapter.MyBalanceListAdapter;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.MyPreference;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BalanceActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ivBack ;
	private TextView tvTitle ;
	private TextView tvRecharge ;
	private TextView tvBalance;
	private Button btnRecharge;
	MyBalanceListAdapter adapter;
	private MyBrodCastReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);
		regReceiver();
		getView();
		
	}
	
	/**
	 * Called in onCreate before any request is made, so wxReceiver broadcasts are caught for the
	 * whole life of the activity until onDestroy unregisters the receiver.
	 */
	public void regReceiver(){
  	  receiver=new MyBrodCastReceiver();
  	  IntentFilter filter = new IntentFilter();
  	  filter.addAction(MyPreference.wxReceiver);
  	  registerReceiver(receiver, filter);
  }
	private void getView(){
		ivBack= (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
		tvTitle = (TextView) getView(R.id.public_top_bar_title);
		tvRecharge = (TextView) getView(R.id.public_top_bar_right_tv);
		tvBalance= (TextView) getView(R.id.tv_balance);
		btnRecharge=(Button) getView(R.id.btn_recharge);
		setView();
		getBalance();
	}
	private void setView(){
		tvRecharge.setVisibility(View.VISIBLE);
		tvRecharge.setText(getResources().getString(R.string.change_details));
		tvTitle.setText(getResources().getString(R.string.balance));
		// Shows the last stored balance at once; getBalance replaces it when the server answers.
		tvBalance.setText(pref.getBalance());
		ivBack.setOnClickListener(this);
		tvRecharge.setOnClickListener(this);
		btnRecharge.setOnClickListener(this);
	}
	/**
	 * Posts only the stored token to LOGINBYTOKEN_URL and reads the balance from that reply. A
	 * code of "0" means success, and data.remainMoney becomes both the shown and the cached
	 * balance. Any other code passes msg to TokenUtil.tokenResponse. A body that is not JSON, or
	 * that lacks these keys, ends in the catch block, which only prints the stack trace.
	 */
	private void getBalance(){
		RequestParams params = new RequestParams();
		params.put("token", pref.getToken());
		commonLog.d(params.toString());
		HttpUtils_2.post(this, UrlData.LOGINBYTOKEN_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						commonLog.d(s);
						try {
							JSONObject object= new JSONObject(s);
							if(object.getString("code").equals("0")){
								JSONObject obj = object.getJSONObject("data");
								obj.getString("totalMoney");
								String remainMoney = obj.getString("remainMoney");
								tvBalance.setText(remainMoney);
			    				pref.saveBalance(remainMoney);
			    				 // Announces the new balance with the balanceReceiver action,
			    				 // after pref has been updated.
			    				 Intent intents = new Intent(MyPreference.balanceReceiver);
					    		    sendBroadcast(intents);
							}else{
								new TokenUtil().tokenResponse(BalanceActivity.this, object.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_recharge:
			// Uses request code 0; the recharge outcome is handled in onActivityResult.
			startActivityForResult(new Intent(BalanceActivity.this,RechargeActivity.class).putExtra("key_type", "value_balance"), 0);
			break;
		case R.id.public_top_bar_left_ll_iv:
			finish();
			break;
		case R.id.public_top_bar_right_tv:
			startActivity(new Intent(BalanceActivity.this,MyBalanceActivity.class));
			break;
		default:
			break;
		}
		
	}
	@Override
	 public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	  super.onActivityResult(requestCode, resultCode, intent);
	  // Only result codes 0 and 1 are examined. Only a pay_result extra of true triggers the
	  // success toast and a balance refresh; a missing intent or a false flag leaves the screen
	  // unchanged.
	  if(resultCode == 0||resultCode==1) {
	   if (intent != null) {
	    boolean result = intent.getBooleanExtra("pay_result", false);
	    if (result) {
	     ToastUtil.showMessage(BalanceActivity.this, "支付成功");
	    getBalance();
	    }
	   }
	  } 
	 }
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver!=null){
			unregisterReceiver( receiver );
		}
	}
	 class MyBrodCastReceiver extends BroadcastReceiver {

		    @Override
		    public void onReceive(Context context, Intent intent) {
		        // Refreshes the balance on the same action that regReceiver put in the filter.
		        if (intent.getAction().equals(MyPreference.wxReceiver)) {
		            commonLog.d("BalaceAcivity--------------");
		            getBalance();
		        }
		    }
		}
}
