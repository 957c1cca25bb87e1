package com.torbedor.iReader.app;

import android.net.Uri;
import com.torbedor.iReader.DB.SPHelper;

public class AppConfig {

    /** Launch time of a launch that came from an ad click, 0 when it did not. */
    public static long launchTimeNew;
    public static boolean fromRta;
    public static String txtAB;

    /** While true the launch screen holds its jump to the main screen. */
    public static boolean pauseLaunch;
    private static AppConfig sInstance;

    public static AppConfig getInstance() {
        return sInstance;
    }

    public static void init() {
        sInstance = new AppConfig();
    }

    /** Keeps the RTA link's book, which the main screen opens. */
    public void handleRtaUri(Uri uri) {
        if (uri != null && uri.getQueryParameter("bookId") != null) {
            SPHelper.getInstance().setString("rta_book_id", String.valueOf(uri.getQueryParameter("bookId")));
        }
    }

    /** The main screen has been resumed in this process. */
    public static boolean shelfResumed;
    /** The ad SDKs still wait for the main screen to start them. */
    public static boolean needInitAdSdk;
    private static ResumeListener sResumeListener;

    public interface ResumeListener {
        void onShelfResume();
    }

    public static ResumeListener getResumeListener() {
        return sResumeListener;
    }
}
