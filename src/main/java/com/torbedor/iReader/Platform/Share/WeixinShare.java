/*
 * Sends a share to WeChat chat or Moments through the WeChat OpenSDK. share() first checks the
 * network, free space and the WeChat API support level, then buildMessage picks the scene and
 * fills the message according to the request type. Each fill method sets the transaction id and
 * the media object. Returning false stops the send, and most fill methods also report status 6.
 * Thumbnails are scaled to a fixed square before being turned into bytes.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.dj.sevenRead.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.task.ShareTaskHelper;
import com.torbedor.iReader.thirdAuthor.WeixinHelper;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.ImageUtil;
import com.torbedor.iReader.tools.MathUtil;

import java.io.File;

public class WeixinShare extends ShareHandler {

    /**
     * Edge length in pixels of every thumbnail. Bitmaps are scaled to 106x106 without keeping
     * their aspect ratio.
     */
    private static final int THUMBNAIL_SIZE = 106;

    public WeixinShare(Context context, MessageReq req) {
        super(context, req);
    }

    /**
     * 获取微信的唯一性
     */
    private String buildTransaction(final String type) {
        // The id is the type followed by the current milliseconds, for example "img" at 12345
        // gives "img12345". A null type gives only the milliseconds.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public boolean isFileProviderSupported() {//支持的版本是否已经升级需要支持fileProvider的版本
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public boolean isFileSharingSupported(IWXAPI api) {//微信版本是否达到可以文件分享标准
        return api.getWXAppSupportAPI() >= 654314752;
    }

    /**
     * 返回分享所需要的Uri
     *
     * @return uri or filePath
     */
    private String getShareFileUri(final Context context, IWXAPI api, final String filePath) {
        // A content URI with read permission granted to the WeChat package is used only when both
        // WeChat and Android support it. Otherwise the raw file path is returned.
        if (isFileSharingSupported(api) && isFileProviderSupported()) {
            Uri uri = FileProvider.getUriForFile(context, APP.getPackageName()+".fileprovider", new File(filePath));
            context.grantUriPermission("com.tencent.mm", uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri.toString();
        } else {
            return filePath;
        }
    }

    private boolean buildMessage(IWXAPI api, final SendMessageToWX.Req req) {
        WXMediaMessage msg = new WXMediaMessage();
        req.message = msg;
        // WEIXIN_FRIEND maps to the Moments timeline; every other enum value maps to a chat
        // session.
        req.scene = Req.WXSceneSession;
        if (mMessageReq.mEnum == ShareEnum.WEIXIN_FRIEND) {
            req.scene = Req.WXSceneTimeline;
        }
        msg.title = mMessageReq.mTitle;
        msg.description = mMessageReq.mContent;

        if (mMessageReq instanceof MessageReqBook) {
            return fillBookMessage(req, msg);
        } else if (mMessageReq instanceof MessageReqLink) {
            return fillLinkMessage(req, msg);
        } else if (mMessageReq instanceof MessageReqNote) {
            return fillImagePathMessage(req, msg);
        } else if (mMessageReq instanceof MessageReqImage) {
            // An image request with message type "wx_txt" goes out as plain text, but only for the
            // WEIXIN target.
            if ("wx_txt".equals(mMessageReq.mMsgType) && mMessageReq.mEnum == ShareEnum.WEIXIN) {
                return fillTextMessage(req, msg);
            }
            return fillLocalImageMessage(api, req, msg);
        } else {
            return fillTextMessage(req, msg);
        }
    }

    /**
     * 分享书籍：无封面时使用默认封面；有文件且无链接时以文件形式分享，否则以网页形式分享
     */
    private boolean fillBookMessage(Req req, WXMediaMessage msg) {
        try {
            MessageReqBook reqBook = (MessageReqBook) mMessageReq;

            Bitmap bitmap = reqBook.getImage();
            if (ImageUtil.isRecycled(bitmap)) { // 如果图片获取不到，获取默认的图片
                bitmap = VolleyLoader.getInstance().get(ShareUtil.getDefaultCoverPath(), 0, 0);
            }

            // The scaled copy replaces the original reference, and only the copy is recycled
            // further down.
            bitmap = Bitmap.createScaledBitmap(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE, true);

            // For Moments a book file without a link gets the default share URL, so it goes out as
            // a webpage below.
            if (reqBook.hasFile() && MathUtil.isEmptyNull(reqBook.mLinkURL)) {
                if (mMessageReq.mEnum == ShareEnum.WEIXIN_FRIEND) {
                    reqBook.mLinkURL = ShareUtil.getDefaultShareURL();
                }
            }

            // A file is sent as app data only for chat shares whose book has no link. Files over
            // 10 * 1024 * 1024 = 10485760 bytes report status 5 and stop the send.
            if (reqBook.hasFile() && MathUtil.isEmptyNull(reqBook.mLinkURL) && mMessageReq.mEnum == ShareEnum.WEIXIN) {
                long fileSize = FILE.getSize(reqBook.mFilePath);
                if (fileSize > 10 * 1024 * 1024) {// 文件超过10M
                    mListener.onShareStatus(mMessageReq, 5, "");
                    return false;
                }

                WXAppExtendObject appData = new WXAppExtendObject();
                req.transaction = buildTransaction("appdata");
                appData.filePath = reqBook.mFilePath;
                appData.extInfo = FILE.getName(reqBook.mFilePath);
                msg.setThumbImage(bitmap);
                msg.mediaObject = appData;
            } else {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = reqBook.mLinkURL;
                req.transaction = buildTransaction("webpage");
                msg.thumbData = ImageUtil.bmpToByteArray(bitmap, true);
                // The thumbnail is recycled only after bmpToByteArray has turned it into bytes.
                bitmap.recycle();
                msg.mediaObject = webpage;
                msg.title = mMessageReq.mTitle;
            }
        } catch (Exception e) {
            // Any exception reports a failure status and makes share() skip sendReq.
            notifyStatus(6, mContext.getString(R.string.share_fail));
            return false;
        }
        return true;
    }

    @Override
    public void authorize() {

    }

    @Override
    public boolean isAuthorized() {
        return true;
    }

    @Override
    public void share() {
        // A net type of -1 stops the share with status 6 before any WeChat API is created.
        if(Device.getNetType() == -1) {
            notifyStatus(6, mContext.getString(R.string.share_fail));
            return;
        }

        IWXAPI api = WeixinHelper.createApi(mContext);
        boolean isWXFriendSupport = WeixinHelper.isFriendSupported(mContext, api);
        boolean isWXSuport = WeixinHelper.isSupported(mContext, api);
        boolean isHasSpace = WeixinHelper.hasSpace(mContext, api);

        // The checks run in order: free space first, then general API support, then Moments
        // support for WEIXIN_FRIEND. The first one that fails reports its own message.
        if(!isHasSpace) {
            notifyStatus(6, mContext.getString(R.string.WXAppInstalled_noSpace));
            return;
        }

        if (!isWXSuport) {
            notifyStatus(6, mContext.getString(R.string.WXAppInstalled_api_low_friend_fail));
            return;
        } else if (isWXSuport && mMessageReq.mEnum == ShareEnum.WEIXIN_FRIEND && !isWXFriendSupport) {
            notifyStatus(6, mContext.getString(R.string.WXAppInstalled_api_low_friend_fail));
            return;
        }

        Req req = new Req();
        // Nothing is sent if buildMessage fails. prepareFriendShare runs before sendReq, and the
        // book share is counted after the request is handed to WeChat.
        if (buildMessage(api, req)) {
            if (mMessageReq.mEnum == ShareEnum.WEIXIN_FRIEND) {
                prepareFriendShare();
            }
            api.sendReq(req);
            if(mMessageReq instanceof MessageReqBook) {
                ShareTaskHelper.onShareBook();
            }
        }
    }

    /**
     * 分享图片，本地图片按需转换为 FileProvider 的 Uri
     */
    public boolean fillLocalImageMessage(IWXAPI api, Req req, WXMediaMessage msg) {

        try {
            WXImageObject imageData = new WXImageObject();
            MessageReqImage reqImage = (MessageReqImage) mMessageReq;
            Bitmap bitmap = reqImage.getImage();
            if (ImageUtil.isRecycled(bitmap)) {
                bitmap = VolleyLoader.getInstance().get(ShareUtil.getDefaultCoverPath(), 0, 0);
            }

            bitmap = Bitmap.createScaledBitmap(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE, true);
            // Only local images get an image path. A network image is sent with just its thumbnail
            // data.
            if(reqImage.isLocal()){
                imageData.setImagePath(getShareFileUri(mContext, api, reqImage.mImageURL));
            }
            msg.thumbData = ImageUtil.bmpToByteArray(bitmap, true);
            req.transaction = buildTransaction("img");
            ImageUtil.recycle(bitmap);
            msg.mediaObject = imageData;
        } catch (Exception e) {
            notifyStatus(6, mContext.getString(R.string.share_fail));
            return false;
        }
        return true;
    }

    /**
     * 分享链接：transaction=webpage, mediaObject=WXWebpageObject
     */
    public boolean fillLinkMessage(Req req, WXMediaMessage msg) {
        try {
            MessageReqLink reqLink = (MessageReqLink) mMessageReq;

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = reqLink.mLinkURL;
            req.transaction = buildTransaction("webpage");

            Bitmap bitmap = reqLink.getImage();
            // A link keeps the thumbnail only when the image is still available. A failure here
            // returns false without reporting a status.
            if (!ImageUtil.isRecycled(bitmap)) {
                bitmap = Bitmap.createScaledBitmap(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE, true);
                msg.thumbData = ImageUtil.bmpToByteArray(bitmap, true);
            }
            ImageUtil.recycle(bitmap);
            msg.mediaObject = webpage;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 按图片路径分享：transaction=img, mediaObject=WXImageObject，无图片时使用默认封面作缩略图
     */
    public boolean fillImagePathMessage(Req req, WXMediaMessage msg) {
        try {
            WXImageObject imageData = new WXImageObject();
            MessageReqImage reqImage = (MessageReqImage) mMessageReq;
            Bitmap bitmap = reqImage.getImage();
            if (ImageUtil.isRecycled(bitmap)) { // 如果图片获取不到，获取默认的图片
                bitmap = VolleyLoader.getInstance().get(ShareUtil.getDefaultCoverPath(), 0, 0);
            }
            // The thumbnail falls back to the default cover, but the image path is always the
            // request's own mImageURL.
            bitmap = Bitmap.createScaledBitmap(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE, true);
            imageData.setImagePath(reqImage.mImageURL);
            msg.thumbData = ImageUtil.bmpToByteArray(bitmap, true);
            req.transaction = buildTransaction("img");
            ImageUtil.recycle(bitmap);
            msg.mediaObject = imageData;
        } catch (Exception e) {
            notifyStatus(6, mContext.getString(R.string.share_fail));
            return false;
        }
        return true;
    }

    /**
     * 分享纯文本：transaction=text, mediaObject=WXTextObject
     */
    public boolean fillTextMessage(Req req, WXMediaMessage msg) {
        WXTextObject textData = new WXTextObject();
        textData.text = mMessageReq.mContent;
        req.transaction = buildTransaction("text");
        // The description is replaced by the summary, and this method cannot fail.
        msg.description = mMessageReq.mSummary;
        msg.mediaObject = textData;
        return true;
    }

}
