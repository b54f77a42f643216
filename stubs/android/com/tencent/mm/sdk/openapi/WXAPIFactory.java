// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the WeChat app and its SDK are a host program
// that is not rebuilt here. WeChat counts as installed only when the package com.tencent.mm is on
// the device (here it is not). The stand-in has no channel to a WeChat app, so sendReq delivers
// nothing and answers false, except a PayReq while WeChat counts as installed: that goes to
// modelpay.WXPayService (the payment service stand-in, which answers NOT PAID), and its answer comes
// back as WeChat sends it, by starting the app's <package>.wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.modelpay.WXPayService;

public class WXAPIFactory {
	public static final String WX_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return isWXAppInstalled();
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq) || !isWXAppInstalled()) {
					return false;
				}
				final PayReq pay = (PayReq) req;
				final Handler main = new Handler(Looper.getMainLooper());
				new Thread(new Runnable() {
					@Override
					public void run() {
						final int errCode = WXPayService.pay(pay);
						main.post(new Runnable() {
							@Override
							public void run() {
								String pkg = context.getPackageName();
								Intent intent = new Intent();
								intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
								intent.putExtra("_wxapi_command_type", pay.getType());
								intent.putExtra("_wxapi_baseresp_errcode", errCode);
								intent.putExtra("_wxapi_payresp_prepayid", pay.prepayId);
								intent.putExtra("_wxapi_payresp_extdata", pay.extData);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
						});
					}
				}).start();
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != PayReq.COMMAND_PAY_BY_WX) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_COMM);
				resp.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
				resp.extData = intent.getStringExtra("_wxapi_payresp_extdata");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
