/* Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): a request's transaction id. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
