/*
 * Receives JPush broadcasts, saves and announces any registration ID, parses the push's extra JSON
 * into instance fields, and then acts on the broadcast's action. onReceive first stores the
 * context. getData then fills userId, type and the optional fields, and only after that does
 * handlingNotificationOpen read those fields to choose an activity to start. Because getData runs
 * before the action branches, a JSON failure there skips every branch, including registration and
 * connection logging. An arriving notification triggers a read-message broadcast, and a tapped
 * notification sets the new-message flag and opens a screen.
 */
package com.jalmetro.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.frame.foreign.Logs;
import com.jalmetro.activity.CheckRepairSerchFailureActivity;
import com.jalmetro.activity.CheckRepairSerchSuccessCJDActivity;
import com.jalmetro.activity.MyBalanceActivity;
import com.jalmetro.activity.MyMessageActivity;
import com.jalmetro.utils.LogFactory;
import com.jalmetro.utils.MyPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles JPush broadcasts. Optional fields are cleared for each push and set from its keys.
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Kept from the latest onReceive so that handlingNotificationOpen can build intents and start
	 * activities.
	 */
	public Context context;
	public String regId = null;
	public String userId;
	/**
	 * Holds the required tdsType key; handlingNotificationOpen branches on the values "1", "2" and
	 * "3".
	 */
	public String type;
	public String brandName;
	public String url;
	public String orderNo;
	public String objectId;
	/**
	 * Checked for "-1", "4" or "5" only when type is "2".
	 */
	public String orderStatus;
	public  String cjdId;
	@Override
	public void onReceive(Context context, Intent intent) {

		this.context= context;
		Bundle bundle = intent.getExtras();
		Logs.logD(TAG, "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));
		// Read for every action, not only ACTION_REGISTRATION_ID, so any broadcast carrying this
		// extra updates the saved ID.
		regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		if (regId!= null) {
			MyPreference.getInstance(context).saveRegId(regId);
		}
		LogFactory.createLog().d("Registration Id: "+regId);
		if (regId!= null){
			// Tells receivers listening on the regidReceiver action that a registration ID is now
			// stored.
			Intent intents = new  Intent (MyPreference.regidReceiver);
			context.sendBroadcast(intents);

		}
		
		
		try{


			// Runs before the action check. A missing or non-JSON extra, or a missing userId or
			// tdsType, throws here, and the outer catch then skips all branches.
			getData(bundle);

			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
				regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
				Logs.logD(TAG, "[MyReceiver] 接收Registration Id : " + regId);

			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
					.getAction())) {
				Logs.logD(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
				JSONObject object;
				try {
					// The extra is parsed here only for logging; a parse failure is caught locally
					// and does not stop the receiver.
					object = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					LogFactory.createLog().d("object:"+object.toString());
				
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
				Logs.logD(TAG, "[MyReceiver] 接收到推送下来的通知");
				int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
				Logs.logD(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
				// Signals listeners on readMessageReceiver, with "read" set to "visible", that a
				// notification arrived.
				Intent intents = new Intent(MyPreference.readMessageReceiver);
				intents.putExtra("read", "visible");
				context.sendBroadcast(intents);
			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				Logs.logD(TAG, "[MyReceiver] 用户点击打开了通知");
				// The flag is saved before routing, so it is set even when no screen matches the
				// push type.
				MyPreference.getInstance(context).saveHasNewMsg(true);
				handlingNotificationOpen();
			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
				Logs.logD(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

			} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
				boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
				Logs.logW(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
			} else {
				Logs.logD(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	// 获取通知数据
	private void getData(Bundle bundle) throws JSONException {
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		JSONObject object = new JSONObject(extras);
		LogFactory.createLog().d("extras11======" + extras);
		// Reset first, so a key absent from this push leaves null rather than a value from an
		// earlier push handled by this instance.
		url = orderNo = brandName = objectId = orderStatus = cjdId = null;
		// getString throws JSONException when userId or tdsType is missing, which ends parsing
		// before the optional keys are read.
		userId = object.getString("userId");
		type = object.getString("tdsType");
		// 以下字段可能不存在
		if (object.has("url")) {
			url = object.getString("url");
		}
		if (object.has("orderNo")) {
			orderNo = object.getString("orderNo");
		}
		
		if (object.has("brandName")) {
			brandName = object.getString("brandName");
		}
		if (object.has("objectId")) {
			objectId = object.getString("objectId");
		}
		
		if (object.has("orderStatus")) {
			orderStatus = object.getString("orderStatus");
		}
		if (object.has("cjdId")) {
			cjdId = object.getString("cjdId");
		}
	}
	
	//点击处理
	private void  handlingNotificationOpen() throws JSONException{
		LogFactory.createLog().d("1============"+orderStatus+"  "+type);
		
		// Routing: "1" opens the balance screen. "2" opens the failure screen for status "-1" and
		// the CJD screen for "4" or "5". "3" opens the url page, or the message list when there is
		// no url. Any other type or status starts nothing.
		if (type.equals("1")) {
			Intent in = new Intent(context, MyBalanceActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an Activity.
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);
		}else if (type.equals("2")) {
			if(orderStatus.equals("-1")){
				LogFactory.createLog().d("2============"+orderStatus+"  "+type);
				Intent inten = new Intent(context, CheckRepairSerchFailureActivity.class);
				inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// brandName becomes the screen title; either extra may be null if its key was
				// absent from the push.
				inten.putExtra("orderNo", orderNo);
				inten.putExtra("titleName", brandName);
				context.startActivity(inten);
			}else if(orderStatus.equals("4")||orderStatus.equals("5")){
					// The CJD screen opens only for a real id; null, an empty string or the
					// literal text "null" start nothing.
					if(cjdId!=null&&!cjdId.equals("")&&!cjdId.equals("null")){
					Intent in = new Intent(context, CheckRepairSerchSuccessCJDActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					in.putExtra("id", cjdId);
					in.putExtra("key_type", "value_webview_cjd");
					context.startActivity(in);
				}
			}
		}else if (type.equals("3")) {
			//推送活动详情页
			if (url!=null) {
				// Uses the same activity as the CJD case, but passes url and key_type
				// "value_message" instead of id and "value_webview_cjd".
				Intent intent = new Intent(context,CheckRepairSerchSuccessCJDActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("url", url);
				intent.putExtra("key_type", "value_message");
				context.startActivity(intent);
			}else {
				Intent intent = new Intent(context,MyMessageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}


		}
	}
	
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification ID is an int and the connection flag a boolean; reading them with
			// getString would show null instead of their values.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	
}
