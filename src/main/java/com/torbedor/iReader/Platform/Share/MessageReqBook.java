/*
 * A book share request that adds a book name, an author and an optional local file path to a link
 * share.
 */
package com.torbedor.iReader.Platform.Share;

import android.graphics.Bitmap;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MathUtil;

/**
 * 图书
 */
public class MessageReqBook extends MessageReqLink {
    public String mBookName;
    public String mAuthor;
    public String mFilePath;

    /**
     * True only when a path is set and a file exists at that path.
     */
    public boolean hasFile() {
        return !MathUtil.isEmpty(mFilePath) && FILE.isExist(mFilePath);
    }

    public MessageReqBook(String title, String content, String summary, String pos, String msgType, String url, String imageUrl, String filePath) {
        super(title, content, summary, pos, msgType, url, imageUrl);
        this.mFilePath = filePath;
    }

    @Override
    public Bitmap getImage() {
        return super.getImage();
    }
}
