/*
 * Forwards the finished gender choice from Select2Fragment as a Handler message. It uses the
 * fragment's own handler when it has one and the app's current handler otherwise. Nothing is sent
 * when the view is detached or neither handler exists.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class GenderPreferencePresenter extends FragmentPresenter<Select2Fragment> {

    public GenderPreferencePresenter(Select2Fragment view) {
        super(view);
    }

    /**
     * Posts message code 920020 with the preference boxed as obj. The receiver must unbox an
     * Integer.
     */
    public void sendPreferenceComplete(int preference) {
        LOG.E("common_reyun_Select", "选男女结束了");
        if (isViewAttached()) {
            LOG.E("common_reyun_Select", "getHandler to sendMessage");
            Handler handler = this.mView.getHandler();
            // Falls back to APP.getCurrHandler() only when the fragment returns no handler.
            if (handler == null) {
                handler = APP.getCurrHandler();
            }
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = 920020;
                msg.obj = preference;
                LOG.E("common_reyun_Select", "sendMessage MSG_NEW_USER_PREFERENCE_COMPLETE");
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
