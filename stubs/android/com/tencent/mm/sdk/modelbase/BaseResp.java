// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the WeChat app and its SDK are a host program
// that is not rebuilt here. The WeChat app's answer to a request, handed to
// IWXAPIEventHandler.onResp; only the members the app uses.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();
}
