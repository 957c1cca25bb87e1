// Stand-in for the Douyin open SDK's response model (closed login SDK, not served).
package com.bytedance.sdk.open.aweme.common.model;

public class BaseResp {
    public int errorCode;
}
