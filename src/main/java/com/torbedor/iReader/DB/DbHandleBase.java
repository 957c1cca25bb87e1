/*
 * Base for databases that a subclass opens in init(): each query, update and exec call first runs
 * open(), which calls init() again when the handle is missing or closed, so a call after close()
 * reopens the database. open and close are synchronized on the instance; the other methods are
 * not.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.tools.LOG;

/** A database a subclass opens in init(); its calls do nothing while none is open. */
public abstract class DbHandleBase {
    protected SQLiteDatabase mDB;

    public abstract void init();

    public synchronized void open() {
        if (mDB == null || !mDB.isOpen()) {
            init();
        }
    }

    public synchronized void close() {
        if (mDB != null) {
            mDB.close();
        }
    }

    public void beginTransaction() {
        open();
        mDB.beginTransaction();
    }

    public void setTransactionSuccessful() {
        // These two skip open(), so they rely on beginTransaction having opened the handle.
        mDB.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDB.endTransaction();
    }

    /**
     * Any exception, including one from init(), is logged and turned into false instead of being
     * thrown.
     */
    public boolean execSQL(String sql) {
        try {
            open();
            mDB.execSQL(sql);
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    public Cursor rawQuery(String sql, String[] args) {
        open();
        return mDB.rawQuery(sql, args);
    }

    public Cursor execRawQuery(String sql) {
        return rawQuery(sql, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] args, String groupBy, String having, String orderBy) {
        open();
        return mDB.query(table, columns, selection, args, groupBy, having, orderBy);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        open();
        return mDB.update(table, values, where, args);
    }
}
