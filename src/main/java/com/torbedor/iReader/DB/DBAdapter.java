/*
 * Holds one SQLite database, bookshelf.db, opened once behind a lazily created singleton. Books in
 * booklist link to shelf cells in shelfitem through booklist.id = shelfItemId, while folder cells
 * (type 2) are found by shelfItemClass, so methods that reach a book's cell by id leave type 2
 * out. Cloud-shelf changes flow through recordlist: afterMergeServerAndLocalBookList and
 * deleteBookByBookId write rows, queryNeedUploadRecord packs them as JSON, and patchDeleteRecord
 * removes the rows that were sent. Shelf order grows toward smaller numbers, since a new top cell
 * takes the current minimum minus one.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookShelfDataManager;
import com.torbedor.iReader.read.Book.BookItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The app's SQLite store: the shelf's books (booklist), the shelf's cells (shelfitem: loose books
 * type 1, folders 2, books in a folder 3), short dramas (dramaitem) and the cloud-shelf changes
 * not yet uploaded (recordlist, one row per book: type 1 add or update, 2 delete).
 */
public class DBAdapter {
    /**
     * The if-not-exists clause lets onCreate and createShelfItem share this statement, and lets
     * createShelfItem run without failing on a database that already has the table.
     */
    private static final String CREATE_SHELFITEM = "create table if not exists shelfitem (shelfItemId integer,"
            + " shelfItemType integer, shelfItemOrder integer, shelfItemOrderInFolder integer, shelfItemClass text,"
            + " item_ext_txt1 text, item_ext_txt2 text, item_ext_txt3 text, item_ext_int1 integer,"
            + " item_ext_int2 integer, item_ext_int3 integer, item_ext_long1 integer)";
    private static volatile DBAdapter sInstance;
    private final SQLiteDatabase mDB;

    private DBAdapter() {
        // getWritableDatabase runs onCreate only when the file does not yet exist, and throws if
        // the database cannot be opened.
        mDB = new SQLiteOpenHelper(APP.getAppContext(), "bookshelf.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // id is the row id that shelfitem.shelfItemId and the recordlist selects refer to;
                // bookid is the server book id, 0 or less for a local file, hence the bookid > 0
                // tests in getBookShelfIdSet and creatHolder. Queries must spell tatalChapCount as
                // it is here.
                db.execSQL("create table booklist (id integer primary key autoincrement, bookid integer, name text,"
                        + " path text, author text, curChapName text, curChapIndex integer, readposition text,"
                        + " readpercent real, type integer, downtotalsize integer, tatalChapCount integer,"
                        + " bookstatus integer, readlasttime integer, ext_txt3 text, class text, ext_int1 integer)");
                db.execSQL(CREATE_SHELFITEM);
                db.execSQL("create table dramaitem (id integer primary key autoincrement, drama_id integer,"
                        + " play_id integer, short_play_name text, current_count integer, total_count integer, url text,"
                        + " drama_status text, drama_update_time integer, drama_type integer, shelfItemType integer,"
                        + " shelfItemOrder integer)");
                // queryNeedUploadRecord uses these column names as the JSON keys of each record,
                // so renaming a column changes what is uploaded.
                db.execSQL("create table recordlist (id integer primary key autoincrement, bookId integer, bookName text,"
                        + " type integer, readChapter integer, readPosition text, readPercent real, updateTime integer,"
                        + " bookFileType integer, bookType integer, chapterCnt integer, completeState text)");
                db.execSQL("create table catalog (id integer primary key autoincrement, bookid integer,"
                        + " resource_type integer, resource_name text, resource_id integer, resource_version integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static DBAdapter getInstance() {
        if (sInstance == null) {
            synchronized (DBAdapter.class) {
                if (sInstance == null) {
                    sInstance = new DBAdapter();
                }
            }
        }
        return sInstance;
    }

    /**
     * Callers run beginTransaction, their writes, setTransactionSuccessful, then endTransaction in
     * a finally; endTransaction without the success call rolls back every write since begin.
     */
    public void beginTransaction() {
        mDB.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDB.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDB.endTransaction();
    }

    public SQLiteStatement compileStatement(String sql) {
        return mDB.compileStatement(sql);
    }

    public Cursor execRawQuery(String sql) {
        return mDB.rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] args) {
        return mDB.rawQuery(sql, args);
    }

    public ArrayList<BookItem> queryALLBook() {
        return queryBooks("select * from booklist", null);
    }

    public BookItem queryBookID(int bookId) {
        return queryBookID2String(String.valueOf(bookId));
    }

    /**
     * With no match the result is null; with several rows of the same bookid only the first one
     * read is returned.
     */
    public BookItem queryBookID2String(String bookId) {
        ArrayList<BookItem> books = queryBooks("select * from booklist where bookid = ?", new String[]{bookId});
        return books.isEmpty() ? null : books.get(0);
    }

    /**
     * Reads each field by column name, so sql must return all of these columns, as select * does;
     * a missing one gives index -1 and the read fails. Unread columns such as class leave those
     * BookItem fields at their defaults.
     */
    private ArrayList<BookItem> queryBooks(String sql, String[] args) {
        ArrayList<BookItem> books = new ArrayList<>();
        Cursor c = mDB.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                BookItem b = new BookItem();
                b.mID = c.getLong(c.getColumnIndex("id"));
                b.mBookID = c.getInt(c.getColumnIndex("bookid"));
                b.mName = c.getString(c.getColumnIndex("name"));
                b.mFile = c.getString(c.getColumnIndex("path"));
                b.mAuthor = c.getString(c.getColumnIndex("author"));
                b.mCurChapName = c.getString(c.getColumnIndex("curChapName"));
                b.mCurChapIndex = c.getInt(c.getColumnIndex("curChapIndex"));
                b.mReadPosition = c.getString(c.getColumnIndex("readposition"));
                b.mReadPercent = c.getFloat(c.getColumnIndex("readpercent"));
                b.mType = c.getInt(c.getColumnIndex("type"));
                b.mTotalChapCount = c.getInt(c.getColumnIndex("tatalChapCount"));
                b.mBookOverStatus = c.getInt(c.getColumnIndex("bookstatus"));
                b.mReadTime = c.getLong(c.getColumnIndex("readlasttime"));
                b.mPinYinAll = c.getString(c.getColumnIndex("ext_txt3"));
                books.add(b);
            }
        } finally {
            c.close();
        }
        return books;
    }

    /** Puts a book on the shelf; its row id is kept in mID. */
    public void insertBook(BookItem b) {
        // Only these columns are written; readpercent, tatalChapCount, bookstatus and class stay
        // NULL until later updates.
        ContentValues v = new ContentValues();
        v.put("bookid", b.mBookID);
        v.put("name", b.mName);
        v.put("path", b.mFile);
        v.put("author", b.mAuthor);
        v.put("curChapIndex", b.mCurChapIndex);
        v.put("readposition", b.mReadPosition);
        v.put("type", b.mType);
        v.put("readlasttime", System.currentTimeMillis());
        // insert returns the new row id, or -1 when it fails, so mID is -1 in that case.
        b.mID = mDB.insert("booklist", null, v);
    }

    public void updateReadPosition(int bookId, int chapIndex, String position) {
        ContentValues v = new ContentValues();
        v.put("curChapIndex", chapIndex);
        v.put("readposition", position);
        v.put("readlasttime", System.currentTimeMillis());
        // Matched by server bookid, not row id, so every row with that bookid gets the new
        // chapter, position and time.
        mDB.update("booklist", v, "bookid = ?", new String[]{String.valueOf(bookId)});
    }

    public HashSet<Integer> getBookShelfIdSet() {
        HashSet<Integer> ids = new HashSet<>();
        // bookid > 0 leaves local files out, and the set drops repeats when two rows share a
        // bookid.
        Cursor c = mDB.rawQuery("select bookid from booklist where bookid > 0", null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /** Takes the server's reading state for the book's row. */
    public void updateBookItemByServer(BookItem item) {
        ContentValues v = new ContentValues();
        v.put("readlasttime", item.mReadTime);
        v.put("readposition", item.mReadPosition);
        v.put("readpercent", item.mReadPercent);
        v.put("bookstatus", item.mBookOverStatus);
        v.put("tatalChapCount", item.mTotalChapCount);
        v.put("curChapIndex", item.mCurChapIndex);
        // Matched by row id; readlasttime comes from the server rather than now, and name, path
        // and author are left alone.
        mDB.update("booklist", v, "id = ?", new String[]{String.valueOf(item.mID)});
    }

    /** Removes the book and its shelf cell; with record, a delete record waits for upload. */
    public void deleteBookByBookId(int bookId, boolean record) {
        String[] arg = {String.valueOf(bookId)};
        // Old records go first so the book keeps at most one; the delete record is copied from the
        // booklist row, so this must run before that row is removed. With no booklist row, the old
        // records still go but none is added.
        if (record) {
            mDB.delete("recordlist", "bookId = ?", arg);
            mDB.execSQL("insert into recordlist (bookId, bookName, type, updateTime) select bookid, name, 2, ?"
                    + " from booklist where bookid = ?", new Object[]{System.currentTimeMillis(), bookId});
        }
        // Runs before the booklist delete because its subquery finds the cell through booklist.id;
        // type 2 is skipped since folder cells carry a shelfItemId such as -1 that is no book row.
        mDB.execSQL("delete from shelfitem where shelfItemType <> 2 and shelfItemId in"
                + " (select id from booklist where bookid = ?)", arg);
        mDB.delete("booklist", "bookid = ?", arg);
    }

    public void updateShelfOrderById(int id, int order) {
        // Only loose cells (type 1) move; a book inside a folder keeps its order there.
        mDB.execSQL("update shelfitem set shelfItemOrder = ? where shelfItemType = 1 and shelfItemId = ?",
                new Object[]{order, id});
    }

    public void updateShelfOrderByClass(String className, int order) {
        mDB.execSQL("update shelfitem set shelfItemOrder = ? where shelfItemType = 2 and shelfItemClass = ?",
                new Object[]{order, className});
    }

    /** The books' current state becomes their add records (one per book), to be uploaded. */
    public void afterMergeServerAndLocalBookList(ArrayList<BookItem> books) {
        if (books == null) {
            return;
        }
        for (BookItem b : books) {
            // Local books (bookid 0 or less) get no record from here.
            if (b.mBookID <= 0) {
                continue;
            }
            mDB.delete("recordlist", "bookId = ?", new String[]{String.valueOf(b.mBookID)});
            // Built from the stored row found by mID: type 1, readlasttime as updateTime, bookType
            // 2 when downtotalsize is 4369 and 1 otherwise, completeState Y only when bookstatus
            // is 1. If mID matches no row, the old record is still gone and none is added.
            mDB.execSQL("insert into recordlist (bookId, bookName, type, readChapter, readPosition, readPercent,"
                    + " updateTime, bookFileType, bookType, chapterCnt, completeState) select bookid, name, 1,"
                    + " curChapIndex, readposition, readpercent, readlasttime, type,"
                    + " case when downtotalsize = 4369 then 2 else 1 end, tatalChapCount,"
                    + " case when bookstatus = 1 then 'Y' else 'N' end from booklist where id = ?",
                    new Object[]{b.mID});
        }
    }

    public boolean hasDeleteRecord() {
        return intOf("select count(*) from recordlist where type = 2") > 0;
    }

    /**
     * The waiting records as {"primary_keyId": "row ids, comma separated", "post_data": [record]},
     * each record keyed by its column names; null when none waits.
     */
    public JSONObject queryNeedUploadRecord() {
        // Each row's id goes into the comma list, not its object, and NULL columns are left out;
        // rows 3 and 7 give primary_keyId "3,7" and two objects in post_data.
        Cursor c = mDB.rawQuery("select * from recordlist", null);
        try {
            JSONArray data = new JSONArray();
            StringBuilder ids = new StringBuilder();
            while (c.moveToNext()) {
                JSONObject o = new JSONObject();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    String col = c.getColumnName(i);
                    if ("id".equals(col)) {
                        ids.append(ids.length() > 0 ? "," : "").append(c.getLong(i));
                    } else if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        o.put(col, c.getLong(i));
                    } else if (c.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
                        o.put(col, c.getDouble(i));
                    } else if (c.getType(i) == Cursor.FIELD_TYPE_STRING) {
                        o.put(col, c.getString(i));
                    }
                }
                data.put(o);
            }
            // An empty recordlist leaves ids empty, which gives null.
            return ids.length() == 0 ? null : new JSONObject().put("primary_keyId", ids.toString()).put("post_data", data);
        } catch (JSONException e) {
            // JSONObject.put throws for a NaN or infinite double, such as a bad readPercent, and
            // then the whole batch is null.
            return null;
        } finally {
            c.close();
        }
    }

    /** Deletes the uploaded records, given as comma-separated row ids. */
    public void patchDeleteRecord(String ids) {
        // One placeholder per id: "3,7" gives id in (?,?) with args 3 and 7; an empty string gives
        // one empty argument, which matches no row.
        String[] args = ids.split(",");
        mDB.delete("recordlist", "id in (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")", args);
    }

    public void patchDeleteRecordByBookId(int bookId) {
        mDB.delete("recordlist", "bookId = ?", new String[]{String.valueOf(bookId)});
    }

    public boolean queryShelfItemTableExist() {
        return intOf("select count(*) from sqlite_master where type = 'table' and name = 'shelfitem'") > 0;
    }

    public boolean createShelfItem() {
        try {
            mDB.execSQL(CREATE_SHELFITEM);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean queryShelfItemIsExistById(int id) {
        return intOf("select count(*) from shelfitem where shelfItemType <> 2 and shelfItemId = ?", id) > 0;
    }

    public void insertShelfItem(int id, int type, int order, int orderInFolder, String className) {
        // No check for an existing cell, so inserting the same id twice leaves two cells.
        mDB.execSQL("insert into shelfitem (shelfItemId, shelfItemType, shelfItemOrder, shelfItemOrderInFolder,"
                + " shelfItemClass) values (?, ?, ?, ?, ?)", new Object[]{id, type, order, orderInFolder, className});
    }

    /** The shelf's own class (a book not in any folder). */
    public static boolean isFolderTypeBookShelf(String className) {
        // Null, empty, "0" and the two listed names all count as the shelf itself, so
        // clearInvalidClass never treats them as folders.
        return TextUtils.isEmpty(className) || "书架".equals(className) || "全部图书".equals(className)
                || "0".equals(className);
    }

    public int queryFirstOrder() {
        // Type 3 is left out since it is ordered inside its folder. On an empty shelf min is NULL
        // and intOf gives 0, so the next top cell gets -1.
        return intOf("select min(shelfItemOrder) from shelfitem where shelfItemType in (1, 2)");
    }

    public int queryFirstInFolderOrder(String className) {
        // Same rule inside one folder, over the shelfItemOrderInFolder of its type 3 cells.
        return intOf("select min(shelfItemOrderInFolder) from shelfitem where shelfItemType = 3 and shelfItemClass = ?",
                className);
    }

    public int queryDramaFirstOrder() {
        return intOf("select min(shelfItemOrder) from dramaitem");
    }

    /** A drama on the shelf: current_count holds the episode reached (order), total_count its episodes. */
    public void insertDrama(com.torbedor.iReader.bookshelf.item.DramaShelfItem d, int order, int shelfItemType) {
        mDB.execSQL("insert into dramaitem (drama_id, play_id, short_play_name, current_count, total_count, url,"
                + " drama_status, drama_update_time, drama_type, shelfItemType, shelfItemOrder)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{d.getDramaId(), d.getPlayId(),
                d.getShortPlayName(), d.getOrder(), d.getCurrentCount(), d.getCoverUrl(), d.getStatus(),
                d.getUpdateTime(), d.getDramaType(), shelfItemType, order});
    }

    public String queryShelfItemClassById(long id) {
        Cursor c = mDB.rawQuery("select shelfItemClass from shelfitem where shelfItemType <> 2 and shelfItemId = ?",
                new String[]{String.valueOf(id)});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public void updateBookClass(long id, String className) {
        // Changes booklist.class only; the shelf cell keeps its own shelfItemClass, set through
        // updateShelfItemAll.
        mDB.execSQL("update booklist set class = ? where id = ?", new Object[]{className, id});
    }

    public void updateShelfItemAll(long id, String className, int orderInFolder, int order, int type) {
        // Can also change the type, e.g. 1 to 3 to put a loose book into a folder; folder cells
        // are never matched.
        mDB.execSQL("update shelfitem set shelfItemClass = ?, shelfItemOrderInFolder = ?, shelfItemOrder = ?,"
                + " shelfItemType = ? where shelfItemType <> 2 and shelfItemId = ?",
                new Object[]{className, orderInFolder, order, type, id});
    }

    /** Removes the folders of these classes that no book is left in. */
    public void clearInvalidClass(List<String> classNames) {
        for (String name : classNames) {
            // Shelf-level names have no folder cell. A folder goes only when no type 3 cell has
            // its class: with one book left in class A, A stays.
            if (!isFolderTypeBookShelf(name)) {
                mDB.execSQL("delete from shelfitem where shelfItemType = 2 and shelfItemClass = ? and not exists"
                        + " (select 1 from shelfitem where shelfItemType = 3 and shelfItemClass = ?)",
                        new Object[]{name, name});
            }
        }
    }

    /** The folder goes before every shelf cell; a folder not yet on the shelf is put there. */
    public void pushFolderToFirstOrder(String className) {
        // One below the current top: with a minimum of 5 the folder gets 4.
        int order = queryFirstOrder() - 1;
        SQLiteStatement st = mDB.compileStatement(
                "update shelfitem set shelfItemOrder = ? where shelfItemType = 2 and shelfItemClass = ?");
        try {
            st.bindLong(1, order);
            st.bindString(2, className);
            // No folder cell was updated, so the folder is new and is inserted with shelfItemId
            // and orderInFolder -1.
            if (st.executeUpdateDelete() == 0) {
                insertShelfItem(-1, 2, order, -1, className);
            }
        } finally {
            st.close();
        }
    }

    private int intOf(String sql, Object... args) {
        // Every argument is bound as text; SQLite's column affinity still lets "5" match an
        // integer column.
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            a[i] = String.valueOf(args[i]);
        }
        Cursor c = mDB.rawQuery(sql, a);
        try {
            // No row, or a NULL result such as min over an empty table, gives 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** A shelf item from a booklist row; its cover is the saved cover of the book or of its file. */
    public ShelfItem creatHolder(Cursor c) {
        // c must sit on a row with booklist's columns, as the two shelf queries below return;
        // server books take their cover by type and bookId, local ones by file path.
        ShelfItem item = new ShelfItem();
        item.id = c.getLong(c.getColumnIndex("id"));
        item.bookId = c.getInt(c.getColumnIndex("bookid"));
        item.bookName = c.getString(c.getColumnIndex("name"));
        item.filePath = c.getString(c.getColumnIndex("path"));
        item.type = c.getInt(c.getColumnIndex("type"));
        item.shelfClass = c.getString(c.getColumnIndex("class"));
        item.readPosition = c.getString(c.getColumnIndex("readposition"));
        item.coverPath = item.bookId > 0 ? BookShelfDataManager.getBookCoverPath(item.type, item.bookId)
                : PATH.getBookCoverPath(item.filePath);
        return item;
    }

    /** The books of a folder, first in folder order first (orderBy/limit: null for all, in that order). */
    public Cursor queryShelfItemBooks(String className, String orderBy, String limit) {
        // orderBy defaults to folder order; limit is bound as an argument, so limit "4" returns
        // the first four books.
        return mDB.rawQuery("select b.* from shelfitem s join booklist b on s.shelfItemId = b.id where s.shelfItemType = 3"
                + " and s.shelfItemClass = ? order by " + (orderBy == null ? "s.shelfItemOrderInFolder" : orderBy)
                + (limit == null ? "" : " limit ?"), limit == null ? new String[]{className} : new String[]{className, limit});
    }

    /** The books on the shelf outside any folder, in shelf order. */
    public Cursor queryAllBookWithoutCategory() {
        // The inner join drops books with no type 1 cell, so books in folders do not appear.
        return mDB.rawQuery("select b.* from shelfitem s join booklist b on s.shelfItemId = b.id where s.shelfItemType = 1"
                + " order by s.shelfItemOrder", null);
    }

    public Cursor queryCatalogItemById(int bookId) {
        return mDB.rawQuery("select * from catalog where bookid = ?", new String[]{String.valueOf(bookId)});
    }

    /** Gives every book that has no shelf cell one, at the top of the shelf. */
    public void fixIsExistInBookShelf() {
        // One insert gives every missing book the same order, the top minus one, so they tie at
        // the top as loose cells with their booklist class.
        mDB.execSQL("insert into shelfitem (shelfItemId, shelfItemType, shelfItemOrder, shelfItemOrderInFolder, shelfItemClass)"
                + " select id, 1, ?, -1, class from booklist where id not in"
                + " (select shelfItemId from shelfitem where shelfItemType <> 2)", new Object[]{queryFirstOrder() - 1});
    }

    /** Removes the book (by its row id) and its shelf cell. */
    public void deleteBook(long id) {
        String[] arg = {String.valueOf(id)};
        // Removes the cell, then the row, by row id; unlike deleteBookByBookId it writes no upload
        // record.
        mDB.delete("shelfitem", "shelfItemType <> 2 and shelfItemId = ?", arg);
        mDB.delete("booklist", "id = ?", arg);
    }
}
