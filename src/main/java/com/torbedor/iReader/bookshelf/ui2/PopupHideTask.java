/*
 * Finishes the popup animation by sending message 920046 again with arguments 1 and 0. When
 * hiding, the popup view stays attached but invisible for reuse. Otherwise it is detached, and the
 * fragment's view and holder references are cleared.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;

class PopupHideTask implements Runnable {

    final PopupAnimationListener listener;

    PopupHideTask(PopupAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        APP.removeMessage(920046);
        APP.sendMessage(920046, 1, 0);

        if (listener.hide) {
            listener.fragment.popupView.setVisibility(View.INVISIBLE);
        } else {
            BookSHUtil.removeView(listener.fragment.popupView);

            listener.fragment.popupView = null;
            listener.fragment.popupHolder = null;
        }
    }
}
