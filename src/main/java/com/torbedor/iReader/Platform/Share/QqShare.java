/*
 * Sends a share request to QQ or QQ Zone through the Tencent QQ SDK. The work depends on the
 * request type: books, notes and images each have their own method, and links and any other
 * request use a generic bundle in share(). If the user is not signed in yet, authorize() starts a
 * QQ login and loginCallback carries on with share() or the edit screen. Outcomes from the SDK
 * come back through qqListener. The host must pass activity results to onActivityResult() so the
 * SDK can deliver them. isAuthorized() also sets isTablet, which the share methods read
 * afterwards, so it must be called before share() for the tablet checks to apply.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import com.dj.sevenRead.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.torbedor.iReader.account.AccountConfig;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.LoginCallback;
import com.torbedor.iReader.account.LoginHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.task.ShareTaskHelper;
import com.torbedor.iReader.thirdAuthor.ThirdAuthorHelper;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.ImageUtil;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.MathUtil;

import java.util.ArrayList;

public class QqShare extends ShareHandler {
    private Tencent tencent;
    /**
     * Set only inside isAuthorized() and false until then; shareBook, shareImage and shareNote
     * branch on it.
     */
    private boolean isTablet;
    /**
     * A single listener passed to every tencent share and publish call and to
     * onActivityResultData. Cancel releases the shared Share instance, and errors report status 2
     * with the SDK's message or a fallback text.
     */
    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onCancel() {
            Share.getInstance().recycle();
        }

        @Override
        public void onComplete(Object response) {
            onShareSuccess();
        }

        @Override
        public void onError(UiError error) {
            notifyStatus(2, error != null ? error.errorMessage : "QQ分享有问题");
        }

        @Override
        public void onWarning(int code) {
        }
    };

    private LoginCallback loginCallback = new LoginCallback() {

        @Override
        public void onLoginResult(boolean result, int type, String msg) {
            // Three outcomes: still unauthorized with a failed login shows a toast and stops;
            // authorized goes on to share; still unauthorized even though login reported success
            // reports status 2.
            if (!isAuthorized() && !result) {
                APP.showToast(R.string.authorize_failure);
                return;
            }

            if (isAuthorized()) {
                // When isHideEdit is set the edit screen is skipped and the share is sent at once.
                if (mMessageReq.isHideEdit) {
                    share();
                } else {
                    showEdit();
                }
            } else {
                notifyStatus(2, mContext.getString(R.string.authorize_failure));
            }

        }

        @Override
        public void onLoginBegin() {
        }

        @Override
        public void onLoginCancel() {
            Share.getInstance().recycle();
        }
    };

    /**
     * 判断之前登录的账号是否跟当前要登录的账号一致如果一致就不需要更新本地保存的用户数据
     */
    public IAccountChangeCallback accountChangeCallback = new IAccountChangeCallback() {
        @Override
        public boolean onAfterAccountChange(String oldAccount, String newAccount) {
            return true;
        }

        @Override
        public boolean onBeforeAccountChange(String oldAccount, String newAccount) {
            // Allows the change only when no earlier account is stored or the new one equals it.
            // Example: old "" gives true, "a" to "a" gives true, "a" to "b" gives false.
            return MathUtil.isEmpty(oldAccount) || (!MathUtil.isEmpty(oldAccount) && oldAccount.equals(newAccount));
        }
    };

    public QqShare(Context context, MessageReq req) {
        super(context, req);
        // The app id is looked up under the "qq" key, and the file provider authority is the
        // package name plus ".fileprovider".
        tencent = Tencent.createInstance(ThirdAuthorHelper.getAppId(APP.getAppContext(), "qq"), context, APP.getPackageName() + ".fileprovider");

    }

    private void shareBook(MessageReqBook book) {
        // Only tablets sharing a local book get their image URL rewritten here; otherwise the book
        // keeps its own image.
        if (isTablet && book.isLocal()) {
            // No book id uses the default cover store. An id builds a cover URL, e.g. id 123
            // gives URL_COVER_DOWNLOAD + "123".
            if (MathUtil.isEmpty(book.mBookId)) {
                String fileName = ShareUtil.getDefualtCoverStore();
                book.mImageURL = fileName;
            } else {
                book.mImageURL = URL.URL_COVER_DOWNLOAD + book.mBookId;
            }
        }
        final Bundle bundle = new Bundle();
        bundle.putString("appName", mContext.getString(com.qq.e.R.string.app_name));
        // The summary falls back to the request content when the summary is null or empty. The
        // other share paths use the same rule.
        bundle.putString("summary", MathUtil.isEmptyNull(mMessageReq.mSummary) ? mMessageReq.mContent : mMessageReq.mSummary);
        bundle.putString("title", mMessageReq.mTitle);
        String shareURL = MathUtil.isEmptyNull(book.mLinkURL) ? ShareUtil.getDefaultShareURL() : book.mLinkURL;
        // 以 .html 结尾时用 ? 追加 uique 参数，否则用 &
        String shareUrl = shareURL + (shareURL.endsWith(".html") ? ("?uique=" + hashCode()) : ("&uique=" + hashCode()));
        if (mMessageReq.mEnum == ShareEnum.QQ_ZONE) {
            if (!book.hasImage()) {
                // QZone always gets an image: the default cover path fills in when the book has
                // none.
                book.mImageURL = ShareUtil.getDefaultCoverPath();
            }

            if (book.isLocal()) {//将本地图片存缓存目录
                // A local image is loaded through VolleyLoader, saved under the cache directory
                // with a name made from the MD5 of its URL, and then recycled. The book's URL is
                // then pointed at the saved file.
                String path = PATH.getCacheDir() + MD5.getMD5(book.mImageURL);
                Bitmap bitmap = VolleyLoader.getInstance().get(book.mImageURL, 0, 0);
                ImageUtil.saveBitmap(bitmap, path);
                ImageUtil.recycle(bitmap);
                book.mImageURL = path;
            }

            final ArrayList<String> imgs = new ArrayList<String>();
            // Network images go in by URL, otherwise mImageURLTmp goes in if it is set. If neither
            // holds, the list is empty and the SDK gets no image.
            if (book.isNet()) {
                imgs.add(book.mImageURL);
            } else if (!MathUtil.isEmptyNull(book.mImageURLTmp)) {
                imgs.add(book.mImageURLTmp);
            }

            bundle.putStringArrayList("imageUrl", imgs);
            bundle.putString("targetUrl", shareUrl);
            bundle.putInt("req_type", 1);
            tencent.shareToQzone((Activity) mContext, bundle, qqListener);
        } else {
            if (!book.hasImage()) {
                if (Build.VERSION.SDK_INT >= 23) {
                    book.mImageURLTmp = ShareUtil.getDefaultCoverPath();
                } else {
                    book.mImageURL = ShareUtil.getDefaultCoverPath();
                }
            }
            bundle.putString("imageUrl", Build.VERSION.SDK_INT >= 23 ? book.mImageURLTmp : book.mImageURL);
            bundle.putString("targetUrl", shareUrl);
            bundle.putInt("req_type", 1);
            bundle.putInt("cflag", 2);
            tencent.shareToQQ((Activity) mContext, bundle, qqListener);
        }

        // Counted as soon as the request is handed to the SDK, before qqListener reports any
        // outcome.
        ShareTaskHelper.onShareBook();
    }

    private void shareImage(MessageReqImage image) {
        // Tablets cannot share local images to QQ; this reports status 2 and sends nothing.
        if (isTablet && image.isLocal()) {
            notifyStatus(2, mContext.getString(R.string.share_qq_wap_fail));
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("appName", mContext.getString(com.qq.e.R.string.app_name));
        bundle.putString("summary", MathUtil.isEmptyNull(mMessageReq.mSummary) ? mMessageReq.mContent : mMessageReq.mSummary);
        bundle.putString("title", mMessageReq.mTitle);
        String url = image.mLinkUrl;
        if (MathUtil.isEmpty(url)) {
            url = ShareUtil.getDefaultShareURL();
        }
        // QZone uses publishToQzone with req_type 3 and an extMap bundle, and the URL goes under
        // imageLocalUrl.
        if (mMessageReq.mEnum == ShareEnum.QQ_ZONE) {
            ArrayList<String> imgs = new ArrayList<String>();
            if (!MathUtil.isEmptyNull(image.mImageURL))
                imgs.add(image.mImageURL);
            bundle.putInt("req_type", 3);
            bundle.putStringArrayList("imageUrl", imgs);
            bundle.putString("imageLocalUrl", url);
            Bundle bundleExt = new Bundle();
            bundleExt.putString("hulian_extra_scene", "分享场景");
            bundleExt.putString("hulian_call_back", "回调信息");
            bundle.putBundle("extMap", bundleExt);
            tencent.publishToQzone((Activity) mContext, bundle, qqListener);

        } else {
            // Local images go in as imageLocalUrl and network images as imageUrl, both with
            // req_type 5. If the image is neither, the bundle is sent with no image and no
            // req_type.
            if (image.isLocal()) {
                bundle.putString("imageLocalUrl", image.mImageURL);
                bundle.putInt("req_type", 5);
            } else if (image.isNet()) {
                bundle.putString("imageUrl", image.mImageURL);
                bundle.putInt("req_type", 5);
            }
            tencent.shareToQQ((Activity) mContext, bundle, qqListener);
        }
    }

    private void shareNote(MessageReqNote note) {
        if (isTablet && note.isLocal()) {
            notifyStatus(2, mContext.getString(R.string.share_qq_wap_fail));
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("appName", mContext.getString(com.qq.e.R.string.app_name));
        bundle.putString("summary", MathUtil.isEmptyNull(mMessageReq.mSummary) ? mMessageReq.mContent : mMessageReq.mSummary);
        bundle.putString("title", mMessageReq.mTitle);
        String url = note.mBookUrl;
        if (MathUtil.isEmpty(url)) {
            url = ShareUtil.getDefaultShareURL();
        }
        if (mMessageReq.mEnum == ShareEnum.QQ_ZONE) {
            ArrayList<String> imgs = new ArrayList<String>();
            if (!MathUtil.isEmptyNull(note.mImageURL))
                imgs.add(note.mImageURL);
            bundle.putInt("req_type", 3);
            bundle.putStringArrayList("imageUrl", imgs);
            bundle.putString("imageLocalUrl", url);
            Bundle bundleExt = new Bundle();
            bundleExt.putString("hulian_extra_scene", "分享场景");
            bundleExt.putString("hulian_call_back", "回调信息");
            bundle.putBundle("extMap", bundleExt);
            tencent.publishToQzone((Activity) mContext, bundle, qqListener);

        } else {
            // Unlike shareImage, the QQ branch always passes the note image as a local path,
            // whatever its source.
            bundle.putString("imageLocalUrl", note.mImageURL);
            bundle.putInt("req_type", 5);
            tencent.shareToQQ((Activity) mContext, bundle, qqListener);
        }
    }

    @Override
    public void authorize() {
        AccountConfig accountConfig = new AccountConfig();
        accountConfig.setLoginCallback(loginCallback);
        accountConfig.setAccountChangeCallback(accountChangeCallback);
        // The result comes back asynchronously through loginCallback. The account change check
        // goes through accountChangeCallback.
        new LoginHelper(accountConfig).login(mContext, "qq");
    }

    @Override
    public boolean isAuthorized() {
        int format = Device.getDeviceType(mContext);
        // Device types 2 and 4 count as tablet here.
        isTablet = format == 2 || format == 4;
        return ThirdAuthorHelper.isAuthorized(mContext, "qq");
    }

    @Override
    public void share() {
        // Books, notes and images go to their own methods and return. Only MessageReqLink and
        // other request types reach the generic bundle below; for those other types link and
        // imgUrl stay empty.
        if (mMessageReq instanceof MessageReqBook) {
            MessageReqBook book = (MessageReqBook) mMessageReq;
            String link = book.mLinkURL;
            String imgUrl = book.mImageURL;
            shareBook(book);
        } else {
            String link = "";
            String imgUrl = "";
            if (mMessageReq instanceof MessageReqLink) {
                link = ((MessageReqLink) mMessageReq).mLinkURL;
                imgUrl = ((MessageReqLink) mMessageReq).mImageURL;
            } else if (mMessageReq instanceof MessageReqNote) {
                MessageReqNote note = (MessageReqNote) mMessageReq;
                link = note.mBookUrl;
                imgUrl = note.mImageURL;
                shareNote(note);
                return;
            } else if (mMessageReq instanceof MessageReqImage) {
                MessageReqImage image = (MessageReqImage) mMessageReq;
                link = "";
                imgUrl = image.mImageURL;
                shareImage(image);
                return;
            }

            final Bundle bundle = new Bundle();
            bundle.putString("appName", mContext.getString(com.qq.e.R.string.app_name));
            bundle.putString("summary", MathUtil.isEmptyNull(mMessageReq.mSummary) ? mMessageReq.mContent : mMessageReq.mSummary);
            bundle.putString("title", mMessageReq.mTitle);

            // On QZone an empty link is replaced by the default share URL before the bundle is
            // filled.
            if (mMessageReq.mEnum == ShareEnum.QQ_ZONE && MathUtil.isEmpty(link)) {
                link = ShareUtil.getDefaultShareURL();
            }

            if (mMessageReq.mEnum == ShareEnum.QQ_ZONE) {
                ArrayList<String> imgs = new ArrayList<String>();
                if (!MathUtil.isEmptyNull(imgUrl))
                    imgs.add(imgUrl);

                bundle.putStringArrayList("imageUrl", imgs);
                bundle.putString("targetUrl", link);
                bundle.putInt("req_type", 1);
                tencent.shareToQzone((Activity) mContext, bundle, qqListener);

            } else {
                if (!MathUtil.isEmptyNull(imgUrl)) {
                    // imageUrl is set only for values starting with "http" (checked
                    // case-insensitively) or for an existing file path. Anything else is left out
                    // instead of being passed to QQ.
                    if (imgUrl.toLowerCase().startsWith("http")) {
                        bundle.putString("imageUrl", imgUrl);
                    } else if (FILE.isExist(imgUrl)) {
                        bundle.putString("imageUrl", imgUrl);
                    }
                }
                // The QQ target URL also falls back to the default share URL when it is null or
                // empty.
                bundle.putString("targetUrl", MathUtil.isEmptyNull(link) ? ShareUtil.getDefaultShareURL() : link);
                bundle.putInt("req_type", 1);
                bundle.putInt("cflag", 2);
                tencent.shareToQQ((Activity) mContext, bundle, qqListener);
            }

        }

    }

    private boolean canHandleResult = true;

    /**
     * Makes the next onActivityResult skip delivery to the SDK. Only that one call is skipped.
     */
    public void ignoreNextResult() {
        canHandleResult = false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach qqListener only when the flag allows it. The flag is then reset so that
        // the following results are delivered again.
        if (tencent != null && canHandleResult) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        if (!canHandleResult) {
            canHandleResult = true;
        }
    }
}
