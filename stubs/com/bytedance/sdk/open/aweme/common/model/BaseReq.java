// Stand-in for the Douyin open SDK's request model (closed login SDK, not served).
package com.bytedance.sdk.open.aweme.common.model;

public class BaseReq {
}
