/*
 * Keeps one row per type and book id in read_count.db, holding a read count and a progress value,
 * and reads either back as a map for a batch of ids. The constructor opens the database through
 * init(), and DbHandleBase.open() calls init() again whenever the handle has been closed.
 */
package com.torbedor.iReader.DB;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.List;

/** Per book and type: how often it was read and how far (percent). */
public class ReadCountDb extends DbHandleBase {
    private static volatile ReadCountDb sInstance;

    public static ReadCountDb getInstance() {
        if (sInstance == null) {
            synchronized (ReadCountDb.class) {
                if (sInstance == null) {
                    sInstance = new ReadCountDb();
                }
            }
        }
        return sInstance;
    }

    private ReadCountDb() {
        init();
    }

    @Override
    public void init() {
        mDB = new SQLiteOpenHelper(APP.getAppContext(), "read_count.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The composite key allows one row per type and book; bookId is text, so ids are
                // matched as strings.
                db.execSQL("create table read_count (type integer, bookId text, count integer, progress integer,"
                        + " primary key (type, bookId))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public HashMap<String, Integer> queryCountMap(int type, List<String> bookIds) {
        return queryMap("count", type, bookIds);
    }

    public HashMap<String, Integer> queryProgress(int type, List<String> bookIds) {
        return queryMap("progress", type, bookIds);
    }

    private HashMap<String, Integer> queryMap(String column, int type, List<String> bookIds) {
        HashMap<String, Integer> map = new HashMap<>();
        StringBuilder in = new StringBuilder();
        // Slot 0 holds the type, then one slot and one placeholder per id: type 2 with ids a and b
        // gives args [2, a, b] and in (?,?).
        String[] args = new String[bookIds.size() + 1];
        args[0] = String.valueOf(type);
        for (int i = 0; i < bookIds.size(); i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i + 1] = bookIds.get(i);
        }
        Cursor cursor = null;
        try {
            // Only queryCountMap and queryProgress reach here, passing the fixed column names
            // count and progress; ids with no row are absent from the map.
            cursor = rawQuery("select bookId, " + column + " from read_count where type=? and bookId in (" + in + ")", args);
            while (cursor.moveToNext()) {
                map.put(cursor.getString(0), cursor.getInt(1));
            }
        } finally {
            Util.close(cursor);
        }
        return map;
    }
}
