package com.torbedor.iReader.thirdAuthor;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;

/** A third-party login (WeChat, QQ) answered while the app was away: its result is told once. */
public class ThirdAuthorHelper {

    public static void checkResult() {
        String result = SPHelper.getInstance().getString("third_author_result", "");
        if (!result.isEmpty()) {
            SPHelper.getInstance().setString("third_author_result", "");
            APP.showToast(result);
        }
    }
}
