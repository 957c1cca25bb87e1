/*
 * Turns left and right fling gestures from the read menu into next and previous page turns on the
 * fragment's layoutCore. Both handlers do nothing while layoutCore is null.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.ui.window.Listener_Flying;

class FlyingPageListener implements Listener_Flying {
    final ShowReadMenuTask task;

    FlyingPageListener(ShowReadMenuTask t) {
        this.task = t;
    }

    @Override
    public void onFlyingLeft() {
        UICore cmgr = task.fragment.layoutCore;
        if (cmgr != null) {
            cmgr.onNextPage(0, 0);
        }
    }

    @Override
    public void onFlyingRight() {
        UICore cmgr = task.fragment.layoutCore;
        if (cmgr != null) {
            cmgr.onPrevPage(0, 0);
        }
    }
}
