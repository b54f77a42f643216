// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the WeChat app and its SDK are a host program
// that is not rebuilt here. A text to share.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
