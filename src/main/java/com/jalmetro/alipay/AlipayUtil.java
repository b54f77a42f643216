/*
 * Runs an Alipay payment from an activity and reports back to it. pay builds the order string and
 * runs the blocking SDK call on a new thread, which posts the raw result to a main-looper Handler.
 * The handler extracts resultStatus and either finishes the activity with result code 1 and
 * pay_result true, or shows a toast. The entity passed in, if not null, is returned as the
 * "entity" extra.
 */
package com.jalmetro.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.jalmetro.entity.RepairHistoryListEntity;
import com.jalmetro.utils.ToastUtil;

/**
 * 支付宝支付：把订单交给支付宝，支付成功后带 pay_result（及 entity）返回调用页面
 */
public class AlipayUtil {
	private static final int SDK_PAY_FLAG = 1;

	private RepairHistoryListEntity hEntity;
	private Activity activity;

	/**
	 * Bound to the main looper, so the toast and finish run on the UI thread whichever thread
	 * posts the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != SDK_PAY_FLAG) {
				return;
			}
			String resultStatus = getResultStatus((String) msg.obj);
			if ("9000".equals(resultStatus)) {
				Intent intent = new Intent();
				intent.putExtra("pay_result", true);
				if (hEntity != null) {
					intent.putExtra("entity", hEntity);
				}
				activity.setResult(1, intent);
				activity.finish();
			} else if ("8000".equals(resultStatus)) {
				ToastUtil.showMessage(activity, "支付结果确认中");
			} else {
				ToastUtil.showMessage(activity, "支付失败，未支付");
			}
		}
	};

	public AlipayUtil(RepairHistoryListEntity hEntity, Activity activity) {
		this.hEntity = hEntity;
		this.activity = activity;
	}

	/**
	 * @param orderNo 服务器生成的订单号
	 * @param price 金额（元）
	 * @param notifyUrl 支付宝异步通知服务器的地址
	 */
	public void pay(String orderNo, String subject, String body, String price, String notifyUrl) {
		// A null body falls back to the subject, so the order string never carries body="null".
		final String orderInfo = getOrderInfo(orderNo, subject, body == null ? subject : body, price, notifyUrl);
		// PayTask.pay blocks until Alipay answers, so it runs off the main thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	private String getOrderInfo(String orderNo, String subject, String body, String price, String notifyUrl) {
		return "service=\"mobile.securitypay.pay\""
				+ "&out_trade_no=\"" + orderNo + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&notify_url=\"" + notifyUrl + "\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
	}

	/** resultStatus={9000};memo={...};result={...} */
	private static String getResultStatus(String result) {
		if (result == null) {
			return null;
		}
		// For "resultStatus={9000};memo={}", start moves past the brace and end stops at the next
		// "}", giving "9000". A missing marker or closing brace gives null, which the handler
		// handles as a failed payment.
		int start = result.indexOf("resultStatus={");
		if (start < 0) {
			return null;
		}
		start += "resultStatus={".length();
		int end = result.indexOf("}", start);
		return end < 0 ? null : result.substring(start, end);
	}
}
