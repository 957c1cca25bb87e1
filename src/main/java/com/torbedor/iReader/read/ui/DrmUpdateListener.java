/*
 * Receives the result of the DRM request started by DrmFooterListener's buy path, and hides its
 * progress dialog first. On success, a reader not in auto-order mode just refreshes. In auto-order
 * mode it handles the DRM token for the loaded book; with no book loaded, it records a DRM error
 * tip, reports the chapter download as failed, and refreshes the fee page. On failure, auto-scroll
 * stops and the layout core is told the chapter download failed.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;

import observer.ObservableSource;
import observer.ObserverListener;

class DrmUpdateListener implements ObserverListener {
    final DrmFooterListener footerListener;

    DrmUpdateListener(DrmFooterListener footerListener) {
        this.footerListener = footerListener;
    }

    @Override
    public void update(ObservableSource observable, boolean nCode, Object object) {
        APP.hideProgressDialog();
        if (nCode) {
            if (!this.footerListener.fragment.autoOrder) {
                this.footerListener.fragment.requestRefresh();
            } else {

                if (this.footerListener.fragment.book == null || this.footerListener.fragment.book.getBook() == null) {

                    this.footerListener.fragment.drmErrorTip = "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder";
                    this.footerListener.fragment.onDownloadChapterFinished(this.footerListener.drmInfo.bookId, this.footerListener.drmInfo.chapterId, false);
                    this.footerListener.fragment.refreshFeeHtml(this.footerListener.drmInfo.chapterId);
                } else {
                    this.footerListener.fragment.handleDrmToken(this.footerListener.fragment.book.getBook().mBookID, this.footerListener.drmInfo.chapterId, true);

                }
            }

        } else {
            this.footerListener.fragment.layoutCore.onStopAutoScroll();
            this.footerListener.fragment.layoutCore.notifyDownLoadChapFinish(false);
        }
    }
}
