// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the WeChat app and its SDK are a host program
// that is not rebuilt here. A web page link to share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
