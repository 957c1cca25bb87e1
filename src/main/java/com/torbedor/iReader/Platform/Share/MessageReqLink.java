/*
 * A share request that adds a link address to the title, texts, position, type and image it passes
 * to MessageReqImage.
 */
package com.torbedor.iReader.Platform.Share;

/** A link with an optional image. */
public class MessageReqLink extends MessageReqImage {
    public String mLinkURL;

    public MessageReqLink(String title, String content, String summary, String pos, String msgType, String url, String imageUrl) {
        super(title, content, summary, pos, msgType, imageUrl);
        mLinkURL = url;
    }
}
