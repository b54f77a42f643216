/*
 * Builds a WeChat PayReq and hands it to the installed WeChat app. It checks that the app is
 * installed, registers the app id, gets a prepay id from WXPayService.unifiedOrder, fills in the
 * nonce and timestamp, and sends the request. A failure before the app opens shows a toast.
 */
package com.jalmetro.weixin;

import android.app.Activity;

import com.jalmetro.entity.RepairHistoryListEntity;
import com.jalmetro.utils.ToastUtil;
import com.pelrorix.share.SharedUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.WXPayService;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 微信支付：下单得到预支付id，交给微信支付。支付结果由微信送到 wxapi.WXPayEntryActivity，
 * 成功时它以 status=ok 回到 RechargeActivity（RechargeActivity 自己持有 entity 并发广播）
 */
public class WeixinpayUtil {
	public static final String APP_ID = SharedUtil.WX_APP_ID;
	/** 商户号（待填） */
	private static final String MCH_ID = "YOUR_WX_MCH_ID";

	private Activity activity;

	public WeixinpayUtil(RepairHistoryListEntity hEntity, Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param orderNo 服务器生成的订单号
	 * @param notifyUrl 微信支付异步通知服务器的地址
	 * @param totalFee 金额（分）
	 */
	public void pay(String orderNo, String notifyUrl, String body, String totalFee) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
		// Stops early with a toast, so no order is placed when WeChat is absent.
		if (!api.isWXAppInstalled()) {
			ToastUtil.showMessage(activity, "未安装微信，无法微信支付，未支付");
			return;
		}
		api.registerApp(APP_ID);
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = MCH_ID;
		req.prepayId = WXPayService.unifiedOrder(APP_ID, MCH_ID, orderNo, body, totalFee, notifyUrl);
		req.packageValue = "Sign=WXPay";
		// 32 hex characters: a random UUID with its dashes removed.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		// Seconds since the epoch, not milliseconds.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// extData carries orderNo back with the pay response.
		req.extData = orderNo;
		// False means the request was not handed to WeChat, so nothing was paid.
		if (!api.sendReq(req)) {
			ToastUtil.showMessage(activity, "微信支付失败，未支付");
		}
	}
}
