package com.torbedor.iReader.bookshelf.item;

/** A shelf book as the price service returns it; remindPrice is how much it dropped. Sorted by id. */
public class PriceRemindBook implements Comparable<PriceRemindBook> {
    public int bookId;
    public String bookName;
    public int bookType;
    public String pic;
    public boolean isAsset;
    public int feeUnit;
    public String author;
    public String buyStr;
    public String readStr;
    public float price;
    public String url;
    public float remindPrice;
    public long add2ShelfTime;

    @Override
    public int compareTo(PriceRemindBook o) {
        return Integer.compare(bookId, o.bookId);
    }
}
