// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the WeChat app and its SDK are a host program
// that is not rebuilt here. The message shared: title, description, thumbnail and its media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public interface IMediaObject {
	}
}
