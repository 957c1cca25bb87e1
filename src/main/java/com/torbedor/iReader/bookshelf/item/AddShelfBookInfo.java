/*
 * Mutable record of one book's cached price. The full constructor and update assign the same seven
 * fields, so an instance can be built once and then overwritten in place.
 */
package com.torbedor.iReader.bookshelf.item;

/** A shelf book's price as last seen (kept in the price cache): time is when it was stored. */
public class AddShelfBookInfo {
    public int bookId;
    public float price;
    public int feeUnit;
    public boolean isAsset;
    public long time;
    public float curPrice;
    public boolean isCanShowRemindTag;

    public AddShelfBookInfo() {
    }

    /**
     * Delegates to update, so building a record and reusing one assign the fields identically.
     */
    public AddShelfBookInfo(int bookId, float price, int feeUnit, boolean isAsset, long time, float curPrice, boolean isCanShowRemindTag) {
        update(bookId, price, feeUnit, isAsset, time, curPrice, isCanShowRemindTag);
    }

    /**
     * Overwrites every field, time included, so a reused record needs its store time passed again
     * on each call.
     */
    public void update(int bookId, float price, int feeUnit, boolean isAsset, long time, float curPrice, boolean isCanShowRemindTag) {
        this.bookId = bookId;
        this.price = price;
        this.feeUnit = feeUnit;
        this.isAsset = isAsset;
        this.time = time;
        this.curPrice = curPrice;
        this.isCanShowRemindTag = isCanShowRemindTag;
    }
}
