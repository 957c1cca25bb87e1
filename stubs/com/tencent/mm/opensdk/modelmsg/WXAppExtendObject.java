/* Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): app data (a file) media object. */
package com.tencent.mm.opensdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String filePath;
    public String extInfo;
}
