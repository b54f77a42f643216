/*
 * Account screen that shows the user name, balance and app version, and links to the password,
 * recharge, balance, history, dial, about and version-check actions. The balance is refreshed from
 * the server in two cases: when a recharge screen returns a successful result, or when a broadcast
 * of the wxReceiver action arrives. getBalance saves the new value and then broadcasts the balance
 * action, so MainActivity can redraw from preferences. Logging out clears preferences, finishes
 * every other tracked activity, and opens the login screen. The version check repeats
 * MainActivity's request, but reports failures and up-to-date results to the user.
 */
package com.jalmetro.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.base.MainApplication;
import com.jalmetro.entity.VersionInfo;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.MyPreference;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UpdateManagerUtil;
import com.jalmetro.utils.UrlData;
import com.jalmetro.widget.DialogBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class MineActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Views are bound in getView and given listeners in setView, so setView must run second.
	 */
	private LinearLayout ivBack,llUsername,llRepair,llInsurance,llEvaluate,llPhone,
	llAbout,llVersion,llUpdatePop;
	private TextView tvTitle,tvUsername,tvChongzhi,tvBalance,tvKefuPhone,tvVersion;
	private Button btnExitAccount;
	
	
	private MyBrodCastReceiver receiver;
	/**
	 * A broadcast of the wxReceiver action triggers a fresh balance request rather than reading a
	 * value from the intent.
	 */
	class MyBrodCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent intent) {
			if(intent.getAction().equals(MyPreference.wxReceiver)){
				getBalance();
			}
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		regReceiver();
		getView();
		setView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}
	
	private void regReceiver() {
		receiver=new MyBrodCastReceiver();
		IntentFilter filter=new IntentFilter();
		//充值成功
		filter.addAction(MyPreference.wxReceiver);		
		registerReceiver(receiver, filter);
	}

	private void getView(){
		ivBack=(LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
		tvTitle=(TextView) getView(R.id.public_top_bar_title);
		tvUsername=(TextView) getView(R.id.tv_username);
		tvChongzhi=(TextView) getView(R.id.tv_chongzhi);
		tvBalance=(TextView) getView(R.id.tv_balance);
		tvKefuPhone=(TextView) getView(R.id.tv_kefuPhone);
		tvVersion=(TextView) getView(R.id.tv_versionUpdate);
		btnExitAccount=(Button) getView(R.id.btn_exitAccount);
		llUsername=(LinearLayout) getView(R.id.ll_username);
		llRepair=(LinearLayout) getView(R.id.ll_repair);
		llInsurance=(LinearLayout) getView(R.id.ll_insurance);
		llEvaluate=(LinearLayout) getView(R.id.ll_evaluate);
		llPhone=(LinearLayout) getView(R.id.ll_phone);
		llAbout=(LinearLayout) getView(R.id.ll_about);
		llVersion=(LinearLayout) getView(R.id.ll_version);
		llUpdatePop=(LinearLayout) getView(R.id.ll_update_pop);
		// The stored flag is written by MainActivity's version check. It is read only here, so a
		// later change shows only when this screen is created again.
		if(pref.getUpdateVersion()){
			llUpdatePop.setVisibility(View.VISIBLE);
		}else{
			llUpdatePop.setVisibility(View.GONE);
		}
	}
	
	private void setView(){
		tvUsername.setText(pref.getUserName());
		tvBalance.setText("余额："+"￥"+pref.getBalance()+"元");
		PackageManager packageManager=getPackageManager();
		try {
			PackageInfo packageInfo=packageManager.getPackageInfo(getPackageName(), 0);
			tvVersion.setText("版本："+packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		tvTitle.setText(R.string.myAccount);
		
		ivBack.setOnClickListener(this);
		btnExitAccount.setOnClickListener(this);
		
		llUsername.setOnClickListener(this);
		tvChongzhi.setOnClickListener(this);
		tvBalance.setOnClickListener(this);
		
		llRepair.setOnClickListener(this);
		llInsurance.setOnClickListener(this);
		llEvaluate.setOnClickListener(this);
		llPhone.setOnClickListener(this);
		llAbout.setOnClickListener(this);
		llVersion.setOnClickListener(this);
	}
	
	
	private DialogBuilder dialogBuilder;
	
	/**
	 * This activity removes itself from the shared list first, so only the others are finished
	 * here and it finishes itself in the logout handler.
	 */
	private void clearActivityTask(){
	     ArrayList<Activity> activities =((MainApplication) getApplication()).getActivities(); 
	     activities.remove(this);
		for(Activity activity :activities){
			activity.finish();
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_username:
			startActivity(new Intent(this,UpdatePasswordActivity.class));
			break;
		case R.id.tv_chongzhi:
			// The result comes back to onActivityResult, which does not check request code 0.
			startActivityForResult(new Intent(this,RechargeActivity.class).putExtra("key_type", "我的"),0);
			break;
		case R.id.tv_balance:
			startActivity(new Intent(this,MyBalanceActivity.class));
			break;
		case R.id.ll_repair:
			// With CLEAR_TOP, an existing MainFrameActivity in the task is brought forward and the
			// activities above it are closed.
			startActivity(new Intent(this,MainFrameActivity.class).putExtra("key_type", "value_record").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		case R.id.ll_insurance:
			startActivity(new Intent(this,CheckInsuranceHistoryActivity.class));
			break;
		case R.id.ll_evaluate:
			startActivity(new Intent(this,CheckEvaluateHistoryActivity.class));
			break;
		case R.id.ll_phone:
			// ACTION_DIAL only opens the dialer with the number filled in. No call is placed.
			Intent phoneIntent = new Intent(Intent.ACTION_DIAL,  
					 Uri.parse("tel:" + "4000000000"));   
					
					phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					   
					startActivity(phoneIntent);
			break;
		case R.id.ll_about:
			startActivity(new Intent(this,AboutMineActivity.class));
			break;
		case R.id.ll_version:
			updateVersion();
			break;
		case R.id.btn_exitAccount:
			dialogBuilder=new DialogBuilder(this);
			dialogBuilder.setTitle(R.string.exitCurrentAccount);
			dialogBuilder.setMessage("确定退出？");
			// The same listener receives both buttons, so the argument decides whether to log out.
			dialogBuilder.setButtons(getResources().getString(R.string.quxiao),getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// DialogBuilder reports its confirm button as 2
					if(arg1==2){
						// Order: stored values are cleared first, then the other activities are
						// finished, then login starts and this screen finishes. This leaves no
						// earlier screen behind the login screen.
						pref.removeAll();
						clearActivityTask();
						startActivity(new Intent(MineActivity.this,LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						finish();
					}
				}
			});
			dialogBuilder.create().show();
			break;
		case R.id.public_top_bar_left_ll_iv:
			finish();
			break;
		default:
			break;
		}
	}

	
	private void updateVersion(){
		
		RequestParams params=new RequestParams();
		
		//应用版本
		PackageManager packageManager=getPackageManager();
		
		try {
			PackageInfo packageInfo=packageManager.getPackageInfo(getPackageName(), 0);
			params.put("appVersion", ""+packageInfo.versionName);	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		params.put("appType", "android");
		
		HttpUtils_2.post(this, UrlData.UPDATE_VERSION_URL, params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				
				// Unlike MainActivity, a failed check is reported here, because the user started
				// it.
				ToastUtil.showMessage(MineActivity.this, getResources().getString(R.string.get_data_failure));
			}
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				commonLog.d(arg0);
				
				VersionInfo versionInfo=GsonUtil.fromJson(arg0, VersionInfo.class);
				
				// The stored update flag is not written here, so the marker in getView still
				// depends on MainActivity's check.
				if(versionInfo!=null){
					if(versionInfo.getNeedUpdate().equalsIgnoreCase("true")){
						try{
							new UpdateManagerUtil(MineActivity.this).showUpdateDialog(versionInfo);
						}catch(Exception e){
							// Any exception while showing the update dialog becomes a toast
							// instead of escaping the handler.
							ToastUtil.showMessage(MineActivity.this, "检查更新失败");
						}
					}else{
						DialogBuilder dialogBuilder=new DialogBuilder(MineActivity.this);
						dialogBuilder.setTitle(R.string.prompt);
						dialogBuilder.setMessage("已经是最新版本了");
						// The button's listener does nothing further.
						dialogBuilder.setOneButton(getResources().getString(R.string.I_know), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {						
								
							}
						});				
						dialogBuilder.create().show();
					}
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result codes 0 and 1 are considered, and then only if the intent carries pay_result
		// true. A null intent or a missing extra shows nothing.
		if(resultCode==0||resultCode==1){
			if(data!=null&&data.getBooleanExtra("pay_result", false)){
				ToastUtil.showMessage(this, "充值成功");
				//充值成功了,查询余额
				getBalance();
			}
		}
	}
	
	private void getBalance(){

		RequestParams params=new RequestParams();
		params.put("token", pref.getToken());
		
		// The token request returns the account data. No onFailure is overridden, so a failed
		// request leaves the balance as it was.
		HttpUtils_2.post(this, UrlData.LOGINBYTOKEN_URL, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				commonLog.d(arg0);
				try{
					JSONObject jsonObject=new JSONObject(arg0);
					if(jsonObject.getString("code").equals("0")){
						JSONObject dataObject=jsonObject.getJSONObject("data");
						String totalMoney=dataObject.getString("totalMoney");
						String remainMoney=dataObject.getString("remainMoney");
						//保存余额
						pref.saveBalance(remainMoney);
						tvBalance.setText("余额："+"￥"+pref.getBalance()+"元");
						Intent intents = new Intent(MyPreference.balanceReceiver);
						sendBroadcast(intents);
					}else{
						// A non-zero code passes the server message to TokenUtil.
						new TokenUtil().tokenResponse(MineActivity.this,jsonObject.getString("msg"));
					}
				}catch(Exception e){
					e.printStackTrace();
				}	
			}
		});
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
}
