/*
 * Home screen that shows the account name, the balance, a new-message dot and four tiles that each
 * open a check screen. onCreate registers one receiver for balance and read-message broadcasts,
 * binds the views, fills them from stored preferences, then posts a version check and a
 * message-list request. Both requests answer later through response handlers that write back to
 * the views and preferences, so the views are bound before either request is sent. The receiver
 * keeps the balance and dot in step with broadcasts from other screens, such as MineActivity after
 * a recharge. Pressing back twice within two seconds finishes every tracked activity and kills the
 * process.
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
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.base.MainApplication;
import com.jalmetro.entity.MyMessageEntity;
import com.jalmetro.entity.VersionInfo;
import com.jalmetro.utils.CommonUtil;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.MyPreference;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.UpdateManagerUtil;
import com.jalmetro.utils.UrlData;
import com.jalmetro.widget.DialogBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout llCheckRepair,llCheckInsurance,llCheckEvaluate,llCheckInspectionCar;
	private ImageView ivPoint,ivMyBalance,ivMyAccount,ivMyMessage;
	private TextView tvUsername,tvBalance;
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always gives a difference above 2000 ms and shows the toast.
	 */
	private long mExitTime;
	private DialogBuilder dialogBuilder;

    	
    //监听信息中心是否有新消息的广播接收者
    private  MyBrodCastReceiver receiver;
    /**
     * Redraws the balance and the dot when another screen broadcasts. The balance is read from
     * preferences, not from the intent, so a sender must save the new balance before broadcasting,
     * as MineActivity.getBalance does.
     */
    class MyBrodCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent intent) {
			if(intent.getAction().equals(MyPreference.balanceReceiver)){
				tvBalance.setText("余额:"+pref.getBalance()+"元");
			}
			// The "read" extra "gone" hides the dot and clears the stored new-message flag. Any
			// other value shows the dot but leaves the stored flag as it is.
			if(intent.getAction().equals(MyPreference.readMessageReceiver)){
				commonLog.d("小红点："+intent.getStringExtra("read"));
				if(intent.getStringExtra("read").equals("gone")){
					ivPoint.setVisibility(View.GONE);
					pref.saveHasNewMsg(false);
				}else{
					ivPoint.setVisibility(View.VISIBLE);
				}
			}
		}
    	
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// onReceive runs on the main thread, so it cannot fire before getView has bound tvBalance
		// and ivPoint later in this same onCreate.
		regReceiver();
		getView();
		
		// The two requests run at the same time. getData can only turn the dot on, so a dot
		// restored from preferences in setView stays visible even if the list has no unread
		// message.
		updateVersion();
		
		getData();
	}
	
    private void getView(){
     ivPoint=(ImageView) getView(R.id.image_point);
     ivMyBalance=(ImageView) getView(R.id.imageView_myBalance);
     ivMyAccount=(ImageView) getView(R.id.imageView_myAccount);
     ivMyMessage=(ImageView) getView(R.id.imageView_myMessage);
     
     tvUsername=(TextView) getView(R.id.textView_username);
     tvBalance=(TextView) getView(R.id.textView_balance);
     
     llCheckRepair=(LinearLayout) getView(R.id.ll1);
     llCheckInsurance=(LinearLayout) getView(R.id.ll2);
     llCheckEvaluate=(LinearLayout) getView(R.id.ll3);
     llCheckInspectionCar=(LinearLayout) getView(R.id.ll4);
     // setView reads the fields assigned above, so it must run after them.
     setView();
    }
    
    private void setView(){
    	// The dot first reflects the stored flag. The message-list response may turn it on later,
    	// and the read-message broadcast may turn it off.
    	if(pref.getHasNewMsg()){
    		ivPoint.setVisibility(View.VISIBLE);
    	}else{
    		ivPoint.setVisibility(View.GONE);
    	}
    	tvUsername.setText("账号:"+pref.getUserName());
    	tvBalance.setText("余额:￥"+pref.getBalance()+"元");
    	
    	tvUsername.setOnClickListener(this);
        ivMyBalance.setOnClickListener(this);
        ivMyAccount.setOnClickListener(this);
        ivMyMessage.setOnClickListener(this);
        
        llCheckRepair.setOnClickListener(this);
        llCheckInsurance.setOnClickListener(this);
        llCheckEvaluate.setOnClickListener(this);
        llCheckInspectionCar.setOnClickListener(this);
    }

	private void updateVersion(){
			
		// The server receives appVersion and appType.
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
			}
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				commonLog.d(arg0);
				
				VersionInfo versionInfo=GsonUtil.fromJson(arg0, VersionInfo.class);
				
				// A null parse result skips both branches, so the stored update flag is unchanged.
				if(versionInfo!=null){
					if(versionInfo.getNeedUpdate().equalsIgnoreCase("true")){
						// The stored flag is read by MineActivity to show its update marker. It is
						// saved before the dialog is built, so it stays true even if showing the
						// dialog throws.
						pref.saveUpdateVersion(true);
						try{
							new UpdateManagerUtil(MainActivity.this).showUpdateDialog(versionInfo);
						}catch(Exception e){
					
						}		
					}else{
						pref.saveUpdateVersion(false);
					}
				}
			}
		});
	}
	
	private void regReceiver() {
		receiver=new MyBrodCastReceiver();
		// Both actions share one filter and one receiver. onReceive tells them apart by action.
		IntentFilter filter=new IntentFilter();
		//充值成功的广播接收者
		filter.addAction(MyPreference.balanceReceiver);
		//点击后小红点消失的广播
		filter.addAction(MyPreference.readMessageReceiver);
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is assigned in onCreate, so it is normally registered by the time the
		// activity is destroyed.
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: with mExitTime 0, a press at 10000 ms gives 10000 > 2000, so it toasts and sets
		// mExitTime to 10000. A press at 11500 gives 1500, so the app exits. A press at 13000
		// instead gives 3000, so it toasts again and restarts the window.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(System.currentTimeMillis() - mExitTime > 2000){
                ToastUtil.showMessage(this, R.string.tip_exit_app);   
                mExitTime = System.currentTimeMillis();
            }else{
                ExitApp();
            }
			// Consuming back means the default handling never finishes this screen. Other keys
			// return false and are reported unhandled.
			return true;
		}
		return false;
	}
	
	private void ExitApp(){
		//在主界面退出的时候，注意结束友盟的后台session
		MobclickAgent.onKillProcess(this);
		
		// This activity is removed from the shared list so the loop finishes only the others.
		ArrayList<Activity> activities =((MainApplication) getApplication()).getActivities(); 
	     activities.remove(this);
		for(Activity activity :activities){
			activity.finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid()); //杀掉以当前 进程ID为标记的那个进程 
		finish();
	}
	
	
	private void getData(){
		RequestParams params=new RequestParams();
		// The stored token identifies the user for the message list.
		params.put("token", pref.getToken());
		
		HttpUtils_2.post(this, UrlData.MESSAGE_LIST_URL, params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				ToastUtil.showMessage(MainActivity.this, getResources().getString(R.string.get_data_failure));
			}
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				commonLog.d(arg0);
				MyMessageEntity entity=GsonUtil.fromJson(arg0, MyMessageEntity.class);
				// Only code "0" with a non-null data list is examined. Any other response leaves
				// the dot unchanged.
				if(entity!=null&&entity.getCode().equals("0")){
					if(entity.getData()!=null){
						for(MyMessageEntity.MessageEntity mEntity:entity.getData()){
							// A message with no read time counts as unread and shows the dot. The
							// stored new-message flag is not written here.
							if(mEntity.getReadTime()==null){
								ivPoint.setVisibility(View.VISIBLE);
							}
						}
					}	
				}
			}
		});
	}
	
    @Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageView_myBalance:
			startActivity(new Intent(this,MyBalanceActivity.class));
			break;
		case R.id.imageView_myAccount:
			startActivity(new Intent(this,MineActivity.class));
			break;
		case R.id.imageView_myMessage:
			startActivity(new Intent(this,MyMessageActivity.class));
			break;
		case R.id.textView_username:
			startActivity(new Intent(this,MineActivity.class));
			break;
		case R.id.ll1:
			// The stored tag is true once the user ticks the dialog's checkbox, and then the
			// repair screen opens directly.
			if(pref.getDialogShowTag()){				
				startActivity(new Intent(this,CheckRepairActivity.class));
			}else{
				dialogBuilder=new DialogBuilder(this);
				dialogBuilder.setCheckBox("不再提醒");
				final CheckBox cb=(CheckBox) dialogBuilder.getView(R.id.cb);
				// The preference is written on every toggle, independent of the button, so the
				// tick counts even if the dialog is left another way.
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						if(cb.isChecked()){
							pref.saveDialogShowTag(true);
						}else{
							pref.saveDialogShowTag(false);	
						}
					}
				});
				
				dialogBuilder.setTitle(R.string.return_title);
				
				String message = null;
				CommonUtil commonUtil = new CommonUtil();//获取当前系统时间的小时数
				int curHour = commonUtil.getCurrentHour();
				commonLog.d(""+curHour);
				// Hours 9 to 16 pick result_info. For example, hour 8 or 17 fails the strict
				// comparisons and picks result_info2.
				if (curHour > 8 && curHour < 17){
					message = getResources().getString(R.string.result_info);
				}else{
					message = getResources().getString(R.string.result_info2);
				}
				
				dialogBuilder.setMessage(message);
				// The repair screen opens only through this button.
				dialogBuilder.setOneButton(getResources().getString(R.string.I_know), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						startActivity(new Intent(MainActivity.this,CheckRepairActivity.class));
						
					}
				});				
				dialogBuilder.create().show();
			}		
			break;
		case R.id.ll2:			
			startActivity(new Intent(this,CheckInsuranceActivity.class));
			break;
		case R.id.ll3:		
			startActivity(new Intent(this,CheckEvaluateActivity.class));
			break;
		case R.id.ll4:			
			startActivity(new Intent(this,CheckInspectionCarActivity.class));
			break;
		default:
			break;
		}
	}

    @Override
    public void onResume() {
    	super.onResume();
    	// Resume and pause are paired so the analytics agent can time each visit.
    	MobclickAgent.onResume(this);
    }
    
    @Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
