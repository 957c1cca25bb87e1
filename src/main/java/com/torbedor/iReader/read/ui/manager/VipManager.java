package com.torbedor.iReader.read.ui.manager;

import control.TtsFreeDurationManager;

/** The user's VIP state, as the privileges from the server give it. */
public class VipManager {

    private static final VipManager sInstance = new VipManager();

    public static VipManager getInstance() {
        return sInstance;
    }

    public boolean isVip() {
        return TtsFreeDurationManager.getInstance().isPrivilegedUser(false);
    }
}
