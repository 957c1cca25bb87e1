/*
 * Listens to the HTTP reply for one chapter's auto-buy request and branches on the JSON code. Code
 * 0 may enable temporary inserts and then posts FeeOrderCheckTask, which downloads the chapter.
 * Code 50000 starts login on the UI thread. Any other code hides the dialog and calls
 * onAutoBuyRefused; an unparsable or non-string body only hides the dialog.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

class HttpEventHandler implements HttpEventListener {
    final BookBrowserFragment fragment;
    final int     chapterIndex;
    /**
     * When true, a successful reply turns on the fragment's temporary insert mode before the
     * chapter is fetched.
     */
    final boolean enableTmpInsert;

    HttpEventHandler(BookBrowserFragment bookBrowserFragment, boolean showInsert, int chapterIndex) {
        this.fragment = bookBrowserFragment;
        this.enableTmpInsert = showInsert;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onHttpEvent(HttpEvent event, int msgType, Object obj) {
        switch (msgType) {
            // Message type 0 only hides the progress dialog; every type other than 0 and 5 is
            // ignored.
            case 0:
                APP.hideProgressDialog();
                break;
            case 5:
                if (obj != null && (obj instanceof String)) {
                    try {
                        // optInt gives 0 when the body has no code field, so such a reply takes
                        // the success path.
                        int nCode = new JSONObject((String) obj).optInt("code");
                        if (nCode == 0) {
                            if (this.enableTmpInsert) {
                                this.fragment.setTmpInsertEnabled(true);
                            }
                            // No dialog is hidden on this path; the follow-up work is posted to
                            // the application handler.
                            IreaderApplication.getInstance().getHandler().post(new FeeOrderCheckTask(this));
                        } else if (nCode == 50000) {
                            this.fragment.getActivity().runOnUiThread(new LoginTask(this));
                            APP.hideProgressDialog();
                        } else {
                            APP.hideProgressDialog();
                            // A refused auto-buy leaves the chapter to the unlock panel.
                            PluginRely.runOnUiThread(() -> this.fragment.onAutoBuyRefused(this.chapterIndex));
                            break;
                        }
                    } catch (Exception e) {
                        APP.hideProgressDialog();
                        break;
                    }
                } else {
                    APP.hideProgressDialog();
                    break;
                }
                break;

        }
    }
}
