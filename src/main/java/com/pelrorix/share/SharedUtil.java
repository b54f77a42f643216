/*
 * Sends a MediaMessage to WeChat as a chat or Moments share through the WeChat open SDK.
 * shareMediaMessage picks the path from shareTarget, marking Moments shares through
 * isShareToFriendCircle, and hands off to shareMediaMsgToWX. That method lazily builds one static
 * IWXAPI shared by all instances and stops with a toast when WeChat is not installed. Otherwise it
 * fills a WXMediaMessage according to shareType, stamps a transaction id, picks the scene and
 * sends.
 */
package com.pelrorix.share;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class SharedUtil {

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static final String SMessage = "showmsg_message";
    public static final String STitle = "showmsg_title";
    public static final String BAThumbData = "showmsg_thumb_data";

    public static final String APP_ID = "YOUR_WX_APP_ID";

    public static final String SHAREWAY_WECHAT = "wechat";

    /**
     * Created on the first share and then reused by every instance, so it keeps the context that
     * the first share passed in.
     */
    private static IWXAPI api;

    private Context mContext;

    /**
     * Any context will do: the WeChat path uses it for the API, the toast and resources.
     */
    public SharedUtil(Context context) {
        mContext = context;
    }

    /**
     * Appends the current time in milliseconds to the type, so a clock reading of 12345 with type
     * "text" gives "text12345"; a null type yields just the digits.
     */
    public static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System
                .currentTimeMillis();
    }

    /**
     * 分享.
     * @param media 分享信息
     */
    public void shareMediaMessage(MediaMessage media) {
        if (media != null) {
            // Only the two WeChat targets reach the send path. Other values, including the default
            // -1, send nothing.
            switch (media.shareTarget) {
                case MediaMessage.SHARE_TARGET_WX:
                    shareMediaMsgToWX(media);
                    break;
                case MediaMessage.SHARE_TARGET_WX_CIRCLE:
                    // Sets the flag on the caller's object and nothing here clears it, so the same
                    // object goes to Moments if it is shared again.
                    media.isShareToFriendCircle = true;
                    shareMediaMsgToWX(media);
                    break;
            }
        }
    }

    /**
     * share to wx.
     * @param media media
     */
    private void shareMediaMsgToWX(MediaMessage media) {
        if (media != null) {
            initShareWXAPI(mContext);
            // Checked before any message is built, so without WeChat nothing is sent and only the
            // toast appears.
            if (!api.isWXAppInstalled()) {
                Toast.makeText(mContext, "分享失败，你未安装微信客户端", Toast.LENGTH_SHORT).show();
                return;
            }

            WXMediaMessage msg = new WXMediaMessage();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Any other shareType, including the default -1, falls to default, and the request is
            // still sent with no media object, title or description.
            switch (media.shareType) {
                /**
                 *  文字类型分享
                 */
                case MediaMessage.SHARE_TYPE_TEXT:
                    msg.mediaObject = getWXmediaTextObj(media);
                    msg.title = media.shareTitle;
                    msg.description = MediaMessage.getContentWithUrl(media);
                    break;
                /**
                 *  网址类型分享
                 */
                case MediaMessage.SHARE_TYPE_URL:
                    msg.mediaObject = getWxmediaWebpageObj(media);
                    msg.title = media.shareTitle;
                    msg.description = MediaMessage.getContentWithUrl(media);
                    try {
                        // A zero shareIcon means no icon was set; decoding and conversion failures
                        // are caught so the share still goes out without a thumbnail.
                        if (media.shareIcon != 0) {
                            msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(
                                    mContext.getResources(), media.shareIcon), true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

            // Every request is tagged "text" plus the time, whatever the share type.
            req.transaction = buildTransaction("text");
            req.message = msg;
            // The scene comes from isShareToFriendCircle, which the Moments target sets.
            if (media.isShareToFriendCircle) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            // 调用api接口发送数据到微信
            boolean bo = api.sendReq(req);
            // Logs only whether the SDK accepted the request; the outcome of the share itself is
            // not seen here.
            Log.e("Jalmetro", "bo=" + bo);
        }
    }

    /**
     * 利用text封装分享的内容.
     * @param media media
     * @return 分享的实体
     */
    private WXTextObject getWXmediaTextObj(MediaMessage media) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = MediaMessage.getContentWithUrl(media);
        return textObj;
    }

    /**
     * 利用网址封装分享的内容.
     * @param media media
     * @return 分享的实体.
     */
    private WXWebpageObject getWxmediaWebpageObj(MediaMessage media) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = media.shareUrl;
        return webpage;
    }

    /**
     * 获取实例.
     * @param context context
     */
    private void initShareWXAPI(Context context) {
        // Only the first call creates and registers the client; later calls reuse it even when
        // given a different context.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
            api.registerApp(WX_APP_ID);
        }
    }

}
