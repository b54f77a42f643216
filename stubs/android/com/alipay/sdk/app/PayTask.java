// Stand-in for Alipay's pay call (billing, not rebuilt): it answers unpaid; see the class comment.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for Alipay's pay call (the client SDK's PayTask). Alipay is a billing service and is not
 * rebuilt here: pay() answers NOT PAID (resultStatus 4000) and moves no money.
 *
 * Only test code may set {@link #paidForTests}. A pay then does what the payment service does on
 * a paid order: it POSTs the order's notify_url (out_trade_no, total_amount in yuan, trade_status) and answers
 * resultStatus 9000 (6002 if the notify could not be delivered). No start, setting or app class
 * sets it.
 */
public class PayTask {

	/** Set by test code only. */
	public static volatile boolean paidForTests = false;

	public PayTask(Activity activity) {
	}

	/**
	 * Blocking, like the SDK's: call it off the main thread.
	 * @param orderInfo key="value" pairs joined by '&', as the app builds them
	 * @return "resultStatus={code};memo={text};result={...}"
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (!paidForTests) {
			return "resultStatus={4000};memo={支付宝支付服务未接入，订单未支付};result={}";
		}
		Map<String, String> order = parse(orderInfo);
		try {
			String form = "out_trade_no=" + URLEncoder.encode(order.get("out_trade_no"), "UTF-8")
					+ "&total_amount=" + URLEncoder.encode(order.get("total_fee"), "UTF-8")
					+ "&trade_status=TRADE_SUCCESS";
			HttpURLConnection conn = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			conn.disconnect();
			if (status / 100 != 2) {
				return "resultStatus={6002};memo={notify answered " + status + "};result={}";
			}
		} catch (Exception e) {
			return "resultStatus={6002};memo={" + e + "};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	private static Map<String, String> parse(String orderInfo) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : orderInfo.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1).replace("\"", ""));
			}
		}
		return map;
	}
}
