package com.torbedor.iReader.Platform.Share;

/** A note: its image and the link of its book. */
public class MessageReqNote extends MessageReqImage {
    public String mBookUrl;

    public MessageReqNote(String title, String content, String summary, String pos, String msgType, String bookUrl, String imageUrl) {
        super(title, content, summary, pos, msgType, imageUrl);
        mBookUrl = bookUrl;
    }
}
