package com.torbedor.iReader.thirdAuthor;

import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.torbedor.iReader.tools.LOG;

/** Receives the result of a Douyin authorisation; null means the intent could not be read. */
public class ThirdAuthResultHandler {
    public static void onAuthResult(BaseResp resp) {
        LOG.I("ThirdAuth", resp == null ? "douyin auth: bad intent" : "douyin auth code " + resp.errorCode);
    }
}
