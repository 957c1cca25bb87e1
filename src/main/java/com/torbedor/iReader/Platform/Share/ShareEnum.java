package com.torbedor.iReader.Platform.Share;

/** Where a share goes. */
public enum ShareEnum {
    QQ, QQ_ZONE, WEIXIN, WEIXIN_FRIEND, SAVE_IMAGE
}
