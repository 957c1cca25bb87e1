/*
 * Handles button clicks on the DRM prompt's footer and picks a path from the button id, the DRM
 * status and the ad-lock flag. Every path first sends a click event with the same page fields and
 * a different cli_res_type. Button 13 reloads ad books and type-5 books, or opens the VIP page
 * when the status needs VIP. Button 11 starts a purchase, either through DialogManager.requestDrm
 * with DrmUpdateListener or by reopening the book. Any other button, and 11 on an ad-locked
 * chapter, may close the reader and always stops TTS.
 */
package com.torbedor.iReader.read.ui;

import androidx.collection.ArrayMap;

import com.dj.sevenRead.R;
import com.torbedor.iReader.Entrance.ActivityLauncher;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.read.TtsNew.TtsPlayer;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import app.autobuy.DialogManager;

import urls.VipPageUrls;
import chapfee.ChapFeeLogger;

class DrmFooterListener implements IDefaultFooterListener {
    final BookBrowserFragment fragment;
    /**
     * DRM result that raised the prompt: mStatus selects the path for button 13, msgType fills
     * cli_res_id, and bookId and chapterId drive the purchase request.
     */
    final DrmResultInfo drmInfo;

    DrmFooterListener(BookBrowserFragment bookBrowserFragment, DrmResultInfo drmResultInfo) {
        this.fragment = bookBrowserFragment;
        this.drmInfo = drmResultInfo;
    }

    @Override
    public void onEvent(int nId, Object obj) {
        // Only statuses 1 and 3 count as needing VIP; with any other status, button 13 takes the
        // reload path just below.
        boolean needVip = this.drmInfo.mStatus == 1 || this.drmInfo.mStatus == 3 ;
        if (nId == 13 && !needVip) {
            ArrayMap<String, String> eventMap = new ArrayMap<>();
            eventMap.put("page_type", "reading");
            eventMap.put("page_key", this.fragment.getBookIdString());
            eventMap.put("page_name", this.fragment.getBookName());
            eventMap.put("cli_res_type", "read");
            eventMap.put("cli_res_id", String.valueOf(this.drmInfo.msgType));
            eventMap.put("cli_res_name", "drm弹窗");
            BEvent.clickEvent(eventMap, true, null);

            // For an ad book, the position from core.createPosition(0, 0, false) is applied only
            // when it is non-null, but the refresh is requested either way.
            if (this.fragment.isAdBook()) {
                String createPosition = core.createPosition(0, 0, false);
                if (createPosition != null) {
                    this.fragment.book.setPosition(createPosition);
                }
                this.fragment.requestRefresh();
                return;
            }
            // Type-5 books are reopened by id and path through the host activity; any other non-ad
            // book gets only the click event.
            if (this.fragment.book.getBookType() == 5) {
                this.fragment.activity.openBook(this.fragment.book.getBook().mBookID, this.fragment.bookPath);
                return;
            }
            return;
        }

        if (nId == 13) {
            ArrayMap<String, String> eventMap = new ArrayMap<>();
            eventMap.put("page_type", "reading");
            eventMap.put("page_key", this.fragment.getBookIdString());
            eventMap.put("page_name", this.fragment.getBookName());
            eventMap.put("cli_res_type", "buy_vip");
            eventMap.put("cli_res_id", String.valueOf(this.drmInfo.msgType));
            eventMap.put("cli_res_name", "drm弹窗");
            BEvent.clickEvent(eventMap, true, null);

            // Before leaving for the VIP page, the window-shown flag is set and, for ad books, the
            // DRM chapter id is saved in chapterIndex.
            this.fragment.isWindowShown = true;
            if(this.fragment.isAdBook()) {
                this.fragment.chapterIndex = this.drmInfo.chapterId;
            }
            // The VIP URL first gets the app's unsigned parameters, then pk and pca tags for this
            // reading entry point.
            String s = URL.appendURLParamNoSign(VipPageUrls.MY_VIP_URL);
            String url = Util.pinUrlParam(s, "pk=CLI_my_vip&pca=reading");
            ActivityLauncher.openUrl(this.fragment.getActivity(), url, false, false);
            return;
        }

        // Button 11 buys only when the chapter is not locked by an ad; otherwise it joins the
        // dismiss path below and is logged as know.
        Boolean isBuyClick = nId == 11;
        if (isBuyClick && !this.fragment.isLockedByAd) {
            ArrayMap<String, String> eventMap = new ArrayMap<>();
            eventMap.put("page_type", "reading");
            eventMap.put("page_key", this.fragment.getBookIdString());
            eventMap.put("page_name", this.fragment.getBookName());
            eventMap.put("cli_res_type", "buy");
            eventMap.put("cli_res_id", String.valueOf(this.drmInfo.msgType));
            eventMap.put("cli_res_name", "drm弹窗");
            BEvent.clickEvent(eventMap, true, null);

            // A net type of -1 stops the purchase: applyBgColor(10) runs and the reader closes,
            // except for an ad book in auto-order mode.
            int netType = Device.getNetType();
            if (netType == -1) {
                this.fragment.applyBgColor(10);
                if (!this.fragment.isAdBook() || !this.fragment.autoOrder) {
                    this.fragment.finish();
                }
                return;
            }
            this.fragment.isNeedLogin = true;
            if(this.fragment.isAdBook()) {
                this.fragment.chapterIndex = this.drmInfo.chapterId;
                // The dialog is shown before the request so DrmUpdateListener can hide it on the
                // result; cancelling it runs DrmCancelListener.
                APP.showProgressDialog(APP.getString(R.string.loading_order), new DrmCancelListener(this), null);
                ChapFeeLogger.getInstance().log("chapFee,handleDrmErrorNeedBuy,showDialog,bookId=" + this.drmInfo.bookId + ",chapter="+this.drmInfo.chapterId);

                boolean tc = this.fragment.checkChapterFee(this.drmInfo.chapterId, this.fragment.getBookItem(), false);
                DialogManager.getInstance().requestDrm(this.drmInfo.bookId, this.drmInfo.chapterId, new DrmUpdateListener(this), this.fragment.isRewardVisible(), tc);

            } else {
                // For a non-ad book the retry flag is always set, but the reopen through
                // bookOpenHelper only runs when both book and its inner book are non-null.
                this.fragment.isRetrying = true;
                if (this.fragment.book != null && this.fragment.book.getBook() != null) {
                    String format = String.format("%s://%s?bookid=%s", new Object[]{"iReaderEpub", "book", this.fragment.book.getBook().mBookID});
                    this.fragment.bookOpenHelper.open(this.fragment.getActivity(), this.fragment.book, format);
                }
            }
        } else {
            if (isBuyClick && this.fragment.isLockedByAd) {
                // 如果是广告解锁弹窗
                ArrayMap<String, String> eventMap = new ArrayMap<>();
                eventMap.put("page_type", "reading");
                eventMap.put("page_key", this.fragment.getBookIdString());
                eventMap.put("page_name", this.fragment.getBookName());
                eventMap.put("cli_res_type", "know");
                eventMap.put("cli_res_id", String.valueOf(this.drmInfo.msgType));
                eventMap.put("cli_res_name", "drm弹窗");
                BEvent.clickEvent(eventMap, true, null);
            } else {
                ArrayMap<String, String> eventMap = new ArrayMap<>();
                eventMap.put("page_type", "reading");
                eventMap.put("page_key", this.fragment.getBookIdString());
                eventMap.put("page_name", this.fragment.getBookName());
                eventMap.put("cli_res_type", "cancel");
                eventMap.put("cli_res_id", String.valueOf(this.drmInfo.msgType));
                eventMap.put("cli_res_name", "drm弹窗");
                BEvent.clickEvent(eventMap, true, null);
            }

            // The reader stays open only for an ad book in auto-order mode; TTS is stopped in
            // either case.
            if (!fragment.isAdBook() || !fragment.autoOrder) {
                this.fragment.finish();
            }

            TtsPlayer.stop(BID.TTSStopBy.fee);

            // 如果菜单已经弹出 刷新章节状态
            if (this.fragment.readMenuBar != null && this.fragment.readMenuBar.isShown()) {
                this.fragment.readMenuBar.refreshChapUI();
            }
        }
    }
}
