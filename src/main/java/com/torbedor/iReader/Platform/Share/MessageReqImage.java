/*
 * An image share request whose image is an http-prefixed URL, downloaded directly, or a key for
 * the shared image cache; it also keeps a second copy of the URL and an optional link.
 */
package com.torbedor.iReader.Platform.Share;

import android.graphics.Bitmap;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.ImageUtil;
import com.torbedor.iReader.tools.MathUtil;

public class MessageReqImage extends MessageReq {

    public String mImageURL;
    public String mImageURLTmp;
    public String mLinkUrl;

    /**
     * mImageURLTmp starts out equal to mImageURL.
     */
    public MessageReqImage(String title, String content, String summary, String pos, String msgType, String imgUrl) {
        super(title, content, summary, pos, msgType);
        mImageURL = imgUrl;
        mImageURLTmp = imgUrl;
    }

    public MessageReqImage(String title, String content, String summary, String pos, String msgType, String imgUrl, String linkUrl) {
        super(title, content, summary, pos, msgType);
        mImageURL = imgUrl;
        mImageURLTmp = imgUrl;
        mLinkUrl = linkUrl;
    }

    public MessageReqImage() {
        super();
    }

    // 网络图片直接下载，否则从缓存加载
    public Bitmap getImage() {
        // An empty URL gives null, and any exception during loading is swallowed, which also gives
        // null.
        Bitmap bitmap = null;

        try {
            if (MathUtil.isEmpty(mImageURL)) return null;
            // The prefix test also matches https URLs.
            if (mImageURL.startsWith("http")) {
                return ImageUtil.loadBitmapFromUrl(mImageURL);
            } else {
                // Zero width and height are passed to the cache lookup.
                bitmap = VolleyLoader.getInstance().get(mImageURL, 0, 0);
            }
        } catch (Exception ex) {
        }

        return bitmap;
    }

    /** 有本地或网络图片 **/
    public boolean hasImage() {
        // True if the path names an existing file or starts with "http". A network URL counts
        // without any check that it can be fetched.
        return isLocal() || isNet();
    }

    public boolean isLocal() {
        return !MathUtil.isEmpty(mImageURL) && FILE.isExist(mImageURL);
    }

    public boolean isNet() {
        return !MathUtil.isEmpty(mImageURL) && mImageURL.startsWith("http");
    }
}
