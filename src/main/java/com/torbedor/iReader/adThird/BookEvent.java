/*
 * Mutable holder for the fields of a tracking event about a shown item. It is filled through
 * setters and read back through getters with no validation, so any field stays null, or 0 for the
 * numeric ones, until set. It implements PositionProvider, but getPosition ignores every field and
 * returns an empty string.
 */
package com.torbedor.iReader.adThird;

import tracking.PositionProvider;

public class BookEvent implements PositionProvider {

    /**
     * Defaults to 0 until setPosNumber is called; getPosition does not use it.
     */
    private int posNumber;
    private String request_id;
    /**
     * The three timestamps are plain longs with no unit or order enforced here. An unset one reads
     * as 0, so a caller computing detached minus attached time must check for that first.
     */
    private long attachToWindowTime;
    private long lastExposeTime;
    private long detachedFromWindowTime;

    private String content;
    private String contentStyle;
    private String event_type;
    private String resId;
    private String resStyle;
    private String searchWord;
    private String searchWordType;
    private String showLocation;

    /**
     * Kept as an int, unlike the string fields, and reads 0 when never set.
     */
    private int bookSource;
    private String barTab;

    /**
     * itemType and itemId are independent of resId and resStyle; no method here links or compares
     * them.
     */
    private String itemType;
    private String itemId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    /**
     * Always the empty string, whatever showLocation or posNumber hold, so anything reading
     * positions through PositionProvider sees no position for this event.
     */
    @Override
    public String getPosition() {
        return "";
    }

    public int getPosNumber() {
        return posNumber;
    }

    public void setPosNumber(int posNumber) {
        this.posNumber = posNumber;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public long getAttachToWindowTime() {
        return attachToWindowTime;
    }

    public void setAttachToWindowTime(long attachToWindowTime) {
        this.attachToWindowTime = attachToWindowTime;
    }

    public long getLastExposeTime() {
        return lastExposeTime;
    }

    public void setLastExposeTime(long lastExposeTime) {
        this.lastExposeTime = lastExposeTime;
    }

    public long getDetachedFromWindowTime() {
        return detachedFromWindowTime;
    }

    public void setDetachedFromWindowTime(long detachedFromWindowTime) {
        this.detachedFromWindowTime = detachedFromWindowTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentStyle() {
        return contentStyle;
    }

    public void setContentStyle(String contentStyle) {
        this.contentStyle = contentStyle;
    }

    public String getEvent_type() {
        return event_type;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getResStyle() {
        return resStyle;
    }

    public void setResStyle(String resStyle) {
        this.resStyle = resStyle;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public String getSearchWordType() {
        return searchWordType;
    }

    public void setSearchWordType(String searchWordType) {
        this.searchWordType = searchWordType;
    }

    public String getShowLocation() {
        return showLocation;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    public int getBookSource() {
        return bookSource;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public String getBarTab() {
        return barTab;
    }

    public void setBarTab(String barTab) {
        this.barTab = barTab;
    }

    /**
     * Not referenced by any member here; setEvent_type accepts any string, this one included.
     */
    public static final String EVENT_HISTORY_SHORTPLAY_EXPOSE = "event_history_shortplay_expose";

}
