/*
 * Tells comics apart by category 3, parses a saved read position, and opens the comic page through
 * a URL built from book id, chapter and page.
 */
package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

/** Comics on the shelf (category 3): opened in the comic page at "chapter,page". */
public class CartoonHelper {

    public static boolean isCartoon(int category) {
        return category == 3;
    }

    /** "chapter,page" as {chapter, page}; anything else is {0, 0}. */
    public static int[] parseReadPosition(String position) {
        int[] pos = {0, 0};
        if (position != null) {
            String[] parts = position.split(",");
            try {
                pos[0] = Integer.parseInt(parts[0].trim());
                pos[1] = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
            } catch (NumberFormatException e) {
                pos[0] = 0;
                pos[1] = 0;
            }
        }
        return pos;
    }

    public static void openCartoon(int bookId, int chapter, int page, int requestCode) {
        // Started for a result from whichever activity is current, so that activity later gets
        // requestCode back.
        PluginRely.startActivityOrFragmentForResult(APP.getCurrActivity(),
                URL.URL_CARTOON + "bookId=" + bookId + "&chapter=" + chapter + "&page=" + page, null, requestCode, true);
    }
}
