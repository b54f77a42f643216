// STAND-IN for WeChat Pay's merchant service: the unified order that gives a prepay id, and the
// payment that the WeChat app makes with it. WeChat Pay is a billing service and is not rebuilt
// here: a pay answers NOT PAID (errCode -1) and moves no money.
//
// Only test code may set paidForTests. A pay then does what the service does on a paid order: it
// POSTs the order's notify_url (out_trade_no, total_fee in fen, result_code=SUCCESS) and answers
// errCode 0 (-1 if the notify could not be delivered). No start, setting or app class sets it.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WXPayService {

	/** Set by test code only. */
	public static volatile boolean paidForTests = false;

	/** prepay id -> {out_trade_no, total_fee, notify_url} */
	private static final Map<String, String[]> orders = new ConcurrentHashMap<String, String[]>();

	/** The unified order: registers the merchant's order and answers its prepay id. */
	public static String unifiedOrder(String appId, String mchId, String outTradeNo, String body,
			String totalFee, String notifyUrl) {
		String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
		orders.put(prepayId, new String[] { outTradeNo, totalFee, notifyUrl });
		return prepayId;
	}

	/** What the WeChat app does with a PayReq. Blocking; answers the PayResp errCode. */
	public static int pay(PayReq req) {
		String[] order = req.prepayId == null ? null : orders.get(req.prepayId);
		if (order == null || !paidForTests) {
			return BaseResp.ErrCode.ERR_COMM;
		}
		try {
			String form = "out_trade_no=" + URLEncoder.encode(order[0], "UTF-8")
					+ "&total_fee=" + URLEncoder.encode(order[1], "UTF-8")
					+ "&result_code=SUCCESS";
			HttpURLConnection conn = (HttpURLConnection) new URL(order[2]).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			conn.disconnect();
			return status / 100 == 2 ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM;
		} catch (Exception e) {
			return BaseResp.ErrCode.ERR_COMM;
		}
	}
}
