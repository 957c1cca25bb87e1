package com.torbedor.iReader.bookshelf.search;

import java.util.Locale;

/** Sort and search keys for local books. */
public class SearchLocalBookUtil {

    /** The text's sort key; no pinyin table is on the class path, so it keeps its own characters. */
    public static String getPinYin(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT);
    }
}
