package com.torbedor.iReader.app;

import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.vellelor.iReader.ui.activity.PrivacyHelper;

/** Starts the SDKs the launch needs once the user has consented: push first. */
public class SdkInitHelper {

    public void init() {
        if (PrivacyHelper.isPrivacyAccepted()) {
            PushManager.getInstance().register(APP.getAppContext());
        }
    }
}
