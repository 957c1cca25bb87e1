/* Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): image media object (a path or content Uri). */
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
