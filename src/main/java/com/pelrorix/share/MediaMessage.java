package com.pelrorix.share;

/**
 * Plain holder for one share request. shareTarget starts at -1, which matches no constant, so
 * SharedUtil.shareMediaMessage shares nothing unless a target is set.
 */
public class MediaMessage {
	/**
	 * 文字类型分享
	 */
	public static final int SHARE_TYPE_TEXT = 1;

	/**
	 * 链接和文字类型分享
	 */
	public static final int SHARE_TYPE_URL = 2;

	/**
	 * 分享是否是从web页面分享的
	 */
	public static final int SHARE_FROM_WEB = 0;

	/**
	 * 分享是否是从其他方式分享的
	 */
	public static final int SHARE_OTHER_LINKURL = 1;

	/**
	 * 分享是否是从其他方式分享的
	 */
	public static final int SHARE_OTHER_FACETOFACE = 2;

	/**
	 * 分享是否是从引导页分享的
	 */
	public static final int SHARE_OTHER_OPEN = 3;

	/**
	 * 微信分享
	 */
	public static final int SHARE_TARGET_WX = 1;

	/**
	 * 微信分享朋友圈
	 */
	public static final int SHARE_TARGET_WX_CIRCLE = 2;

	/**
	 * 分享的类型.如果值是链接和文字类型的话,那么请自行设置分享的图标:shareIcon
	 */
	public int shareType = -1;

	/**
	 * 分享到第三方的方式,<ul>
	 * <li>SHARE_FROM_WEB=0;</li>
	 * <li>SHARE_OTHER_LINKURL=1;</li>
	 * <li>SHARE_OTHER_FACETOFACE=2;</li>
	 * <li>SHARE_OTHER_OPEN=3;</li>
	 * </ul>
	 */
	public int share_from;

	/**
	 * 分享的目标.
	 * <ul>
	 * <li>SHARE_TARGET_WX = 1;</li>
	 * <li>SHARE_TARGET_WX_CIRCLE = 2;</li>
	 * </ul>
	 */
	public int shareTarget = -1;

	/**
	 * 是否分享到朋友圈
	 * <ul><li>TRUE:朋友圈</li><li>FALSE:微信</li></ul>
	 */
	public boolean isShareToFriendCircle;

	/**
	 * 分享网址的时候的图标,当分享类型为:SHARE_TYPE_URL时,此参数才用
	 */
	public int shareIcon;

	/**
	 * 分享的内容:具体内容
	 */
	public String shareContent;

	/**
	 * 分享的链接地址:当分享类型为:SHARE_TYPE_URL时,此参数才用
	 */
	public String shareUrl;

	/**
	 * 需要分享的图片url地址<br/>
	 * Share image URL address
	 */
	public String sharePhotoUrl;

	/**
	 * 分享的标题内容.
	 */
	public String shareTitle;

	/**
	 * QQ or WX Share thumb img(array byte)
	 * 分享内容缩图的指定数据<br/>
	 */
	public byte[] thumbData;

	public MediaMessage() {

	}

	/**
	 * 获取分享内容
	 * @param mediaMessage mediaMessage
	 * @return 分享内容,没有时为null
	 */
	public static String getContentWithUrl(MediaMessage mediaMessage) {
		// Returns shareContent as it is, without appending shareUrl. A null message and null
		// content both give null.
		return mediaMessage != null && mediaMessage.shareContent != null ? mediaMessage.shareContent
				: null;
	}

}
