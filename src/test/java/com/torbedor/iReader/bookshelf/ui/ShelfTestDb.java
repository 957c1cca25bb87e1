package com.torbedor.iReader.bookshelf.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Test shelf: a fresh database, no mode or picks left from before, and helpers to fill and read it. */
public class ShelfTestDb {

    public static void reset() throws Exception {
        Field f = DBAdapter.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        ShelfModeManager.getInstance().reset();
        ShelfManager.getInstance().getSelectedItems().clear();
    }

    /** A book in the booklist, its row id returned (booklist type 1 unless given). */
    public static long book(String name, int bookId, int type) {
        BookItem b = new BookItem();
        b.mName = name;
        b.mBookID = bookId;
        b.mType = type;
        DBAdapter.getInstance().insertBook(b);
        return b.mID;
    }

    /** The visible texts of a cell, in view order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
