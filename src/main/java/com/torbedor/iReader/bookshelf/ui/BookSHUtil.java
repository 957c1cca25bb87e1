package com.torbedor.iReader.bookshelf.ui;

import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.DB.SPHelper;

public class BookSHUtil {

    /** Shelf sort mode 3 (the default) orders by last reading time; the others by name. */
    public static boolean isTimeSort() {
        return SPHelper.getInstance().getInt("bookShelfSortMode", 3) == 3;
    }

    public static void removeView(View view) {
        removeFromParent(view);
    }

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
