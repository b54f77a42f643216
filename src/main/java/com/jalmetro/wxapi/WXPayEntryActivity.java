/*
 * Receives payment results from the WeChat SDK. Intents arriving in onCreate or onNewIntent go to
 * IWXAPI.handleIntent, which calls back onResp. onResp reacts only to pay responses and then
 * finishes this activity.
 */
package com.jalmetro.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalmetro.activity.RechargeActivity;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.weixin.WeixinpayUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果（微信按约定启动 包名.wxapi.WXPayEntryActivity）：
 * 成功则以 status=ok 回到已打开的 RechargeActivity（onNewIntent），否则提示后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WeixinpayUtil.APP_ID, true);
		// An intent the SDK does not handle produces no onResp call, so the activity closes at
		// once.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent returning the latest intent after a reuse.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == PayReq.COMMAND_PAY_BY_WX) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				// CLEAR_TOP with SINGLE_TOP closes the activities above an existing
				// RechargeActivity and delivers the intent to it.
				startActivity(new Intent(this, RechargeActivity.class).putExtra("status", "ok")
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				ToastUtil.showMessage(this, "支付已取消");
			} else {
				ToastUtil.showMessage(this, "支付失败，未支付");
			}
		}
		// Every response finishes, including types other than pay.
		finish();
	}
}
