package com.torbedor.iReader.bookshelf.item;

import java.util.List;

/** One reply of the price service: its message and books. */
public class PriceRemindList {
    public String msg;
    public List<PriceRemindBook> bookLists;
}
