/*
 * Holds what a share request carries (target, content type, book, title, text, position, message
 * type, an extra-attribute JSON string) and turns the reporting fields into a sorted parameter
 * map.
 */
package com.torbedor.iReader.Platform.Share;

import com.torbedor.iReader.tools.MathUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class MessageReq {
    public ShareEnum mEnum;
    public UIShareCard.ShareContentType mShareType;

    public String mBookId;
    public String mTitle;
    public String mContent;

    public String mPos;
    public String mMsgType;

    public String mAttract;// json

    public String mSummary;

    public boolean isHideEdit;
    public String mSpeaker;
    public String mbookType;

    /**
     * Sets isHideEdit to true; the no-argument constructor leaves it false and every string null.
     */
    public MessageReq(String title, String content, String summary, String pos,
                      String msgType) {
        this.mPos = pos;
        this.mMsgType = msgType;
        this.mContent = content;
        this.mSummary = summary;
        this.isHideEdit = true;
        this.mTitle = title;
    }

    public MessageReq() {

    }

    /**
     * Replaces any earlier value rather than appending to it.
     */
    public void add(String attract) {
        this.mAttract = attract;
    }

    /**
     * TreeMap keeps the keys in alphabetical order. An empty type or position becomes an empty
     * string, an empty mAttract becomes "{}", and an unset mEnum becomes "null" once converted to
     * text.
     */
    public Map<String, String> getAttractMap(String uniqueId, String openUId) {
        Map<String, String> postMap = new TreeMap<String, String>();
        try {
            String type = mMsgType;
            String pos = mPos;
            postMap.put("user_name", uniqueId);
            postMap.put("open_uid", openUId);
            postMap.put("type", MathUtil.isEmpty(type) ? "" : type);
            postMap.put("pos", MathUtil.isEmpty(pos) ? "" : pos);
            postMap.put("way", (mEnum + "").toLowerCase());
            postMap.put("attr",
                    MathUtil.isEmpty(mAttract) ? new JSONObject().toString() : mAttract);

        } catch (Exception e) {
        }
        return postMap;
    }

    public void setBookId(String id) {
        mBookId = id;
    }

    public void setTitle(String str) {
        mTitle = str;
    }
}
