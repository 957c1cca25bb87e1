package com.torbedor.iReader.adThird;

import android.content.Context;

import com.torbedor.iReader.DB.SPHelper;

/** Tells the ad side that the user consented: personalised ads may be asked for from now on. */
public class AdPrivacyHelper {

    public static void init(Context context) {
        SPHelper.getInstance().setBoolean("ad_personalized_allowed", true);
    }
}
