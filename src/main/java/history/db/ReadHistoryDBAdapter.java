/*
 * Keeps a per-user reading history in a local SQLite table, one row per unique id, and serves it
 * back to the app in the orders and groupings its screens need. A single shared instance opens the
 * database through ReadHistoryDBHelper. Every read and write goes through that one handle and the
 * transaction calls inherited from DbHandleBase. Writes either update a row or insert-or-replace
 * it, carrying over a stored chapter name and kocValue when the caller leaves them empty, and each
 * successful change sends a local broadcast. Reads turn each cursor row into a ReadHistoryModel
 * through readModelFromCursor, which also sets the item id and type the lists use.
 */
package history.db;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.DB.DbHandleBase;
import com.torbedor.iReader.DB.ReadCountDb;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Most queries wrap their reads in beginTransaction/setTransactionSuccessful/endTransaction, and
 * the finally blocks always commit. Because of that, a failed query still ends its transaction.
 */
public class ReadHistoryDBAdapter extends DbHandleBase {
    public static final String DB_NAME = "ReadHistory_DB";
    public static final String DB_FILE_NAME = "read_history.db";
    /**
     * Used by ReadHistoryDBHelper; onUpgrade only migrates when the new version equals this value.
     */
    public static final int DB_VERSION = 3;

    public static final String TABLE_NAME = "read_history";
    public static final String TRIGGER_NAME = "trigger_delete_top";
    /**
     * Row cap enforced by the table's AFTER INSERT trigger. Once the row count goes above it, the
     * oldest rows by updateTime are deleted.
     */
    public static final int MAX_RECORD_COUNT = 20000;

    /**
     * Declared UNIQUE in the schema. That is what lets insertOrReplace swap an existing row out
     * instead of adding a duplicate.
     */
    public static final String UNIQUE_ID_COLUMN = "_uniqueId";
    public static final String USER_ID_COLUMN = "userId";
    public static final String BOOK_ID_COLUMN = "bookId";
    public static final String NAME_COLUMN = "name";
    public static final String PINYIN_COLUMN = "pinyin";
    public static final String PINYIN_ALL_COLUMN = "pinyinAll";
    public static final String PATH_COLUMN = "path";
    public static final String AUTHOR_COLUMN = "author";
    public static final String TYPE_COLUMN = "type";
    public static final String UPDATE_TIME_COLUMN = "updateTime";
    public static final String PLAY_ID_COLUMN = "playid";

    /**
     * 已读章节title extTxt1
     */
    public static final String CHAPTER_NAME_COLUMN = "extTxt1";
    /**
     * 当前书阅读位置 #n  extTxt2
     */
    public static final String READ_POSITION_COLUMN = "extTxt2";
    /**
     * 当前章节序号  extTxt3
     */
    public static final String CHAP_INDEX_COLUMN = "extTxt3";
    /**
     * 阅读进度 extTxt4
     */
    public static final String PERCENT_COLUMN = "extTxt4";
    /**
     * 上次阅读是否为TTS状态 extTxt5
     */
    public static final String IS_LAST_READ_STATUS_TTS_COLUMN = "extTxt5";
    /**
     * 章节总数 extTxt6
     */
    public static final String TOTAL_CHAPTER_COUNT_COLUMN = "extTxt6";
    /**
     * Holds the same column name as TOTAL_CHAPTER_COUNT_COLUMN, so both constants refer to one
     * column.
     */
    public static final String EXT_TEXT_COLUMN_6 = "extTxt6";
    public static final String EXT_TEXT_COLUMN_7 = "extTxt7";
    public static final String EXT_TEXT_COLUMN_8 = "extTxt8";
    public static final String EXT_TEXT_COLUMN_9 = "extTxt9";
    public static final String EXT_TEXT_COLUMN_10 = "extTxt10";
    public static final String EXT_TEXT_COLUMN_11 = "extTxt11";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built adapter to
     * other threads.
     */
    private static volatile ReadHistoryDBAdapter instance = null;

    private ReadHistoryDBAdapter() {
        // Opens the database as soon as the single instance is built.
        init();
    }

    public static ReadHistoryDBAdapter getInstance() {
        if (instance == null) {
            synchronized (ReadHistoryDBAdapter.class) {
                if (instance == null) {
                    // Re-checked under the class lock so two threads racing past the first null
                    // check build only one adapter.
                    instance = new ReadHistoryDBAdapter();
                }
            }
        }
        return instance;
    }

    @Override
    public void init() {
        // The helper creates the schema or upgrades it to DB_VERSION when the writable database is
        // first obtained.
        SQLiteOpenHelper helper = new ReadHistoryDBHelper(IreaderApplication.getInstance());
        try {
            // If opening throws, the error is swallowed, and mDB is left as it was before this
            // call.
            mDB = helper.getWritableDatabase();
        } catch (Throwable e) {
        }
    }

	@Override
	public synchronized void open() {
		super.open();
	}
    @Override
    public synchronized void close() {
        super.close();
        // Clearing the singleton makes the next getInstance build a new adapter, which opens the
        // database again.
        instance = null;
        mDB = null;
    }

    public boolean insertOrReplace(ReadHistoryModel model) {
        boolean result = false;
        // Rows are only written for a non-empty book id other than "0"; for any other model
        // nothing is written and false is returned.
        if (model != null && !TextUtils.isEmpty(model.bookId) && !"0".equals(model.bookId)) {
            //章节名有值就优先使用传入的
            if (TextUtils.isEmpty(model.chapterName)) {
                // The chapter name is empty here, so it is replaced by the title already stored
                // under the same unique id, when such a row exists.
                String chapterTitle = model.chapterName;
                Cursor cursor = null;
                try {
                    // Looks up the previous row by the same unique id the insert will use, so the
                    // carried-over value belongs to the row being replaced.
                    cursor = query(TABLE_NAME, null, UNIQUE_ID_COLUMN + "=?", new String[]{model.makeUniqueId()}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        chapterTitle = cursor.getString(cursor.getColumnIndex(CHAPTER_NAME_COLUMN));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                model.chapterName = chapterTitle;
            }
            //kocvalue 优先用上一次的
            if (TextUtils.isEmpty(model.kocValue)) {
                String kocValue = model.kocValue;
                Cursor kocValueCursor = null;
                try {
                    kocValueCursor = query(TABLE_NAME, null, UNIQUE_ID_COLUMN + "=?", new String[]{model.makeUniqueId()}, null, null, null);
                    if (kocValueCursor != null && kocValueCursor.moveToFirst()) {
                        // Same carry-over as the chapter name: an empty kocValue takes the value
                        // stored on the existing row. Any failure here is ignored, and the model's
                        // own value stays.
                        kocValue = kocValueCursor.getString(kocValueCursor.getColumnIndex("kocValue"));
                    }
                } catch (Exception e) {
                } finally {
                    if (kocValueCursor != null) {
                        kocValueCursor.close();
                    }
                }
                model.kocValue = kocValue;
            }

            // "insert or replace" on the UNIQUE _uniqueId column deletes the old row and inserts a
            // new one. Columns not listed here, extTxt7 to extTxt11, go back to their defaults,
            // and the insert fires the size-limit trigger. All text values go through sqlString
            // for quoting. The type is appended unquoted as a number.
            String sql = "insert or replace into " + TABLE_NAME +
                    " (" + UNIQUE_ID_COLUMN
                    + " ," + USER_ID_COLUMN
                    + " ," + BOOK_ID_COLUMN
                    + " ," + NAME_COLUMN
                    + " ," + PINYIN_COLUMN
                    + " ," + PINYIN_ALL_COLUMN
                    + " ," + PATH_COLUMN
                    + " ," + AUTHOR_COLUMN
                    + " ," + TYPE_COLUMN
                    + " ," + "extTxt1"
                    + " ," + UPDATE_TIME_COLUMN
                    + " ," + "extTxt2"
                    + " ," + "extTxt3"
                    + " ," + "extTxt4"
                    + " ," + "extTxt5"
                    + " ," + "kocValue"
                    + " ," + PLAY_ID_COLUMN
                    + " ," + "extTxt6"
                    + ") VALUES ("
                    + sqlString(model.makeUniqueId())
                    + "," + sqlString(model.userId)
                    + "," + sqlString(model.bookId)
                    + "," + sqlString(model.bookName)
                    + "," + sqlString(model.bookPinYin)
                    + "," + sqlString(model.bookPinYinAll)
                    + "," + sqlString(model.bookPath)
                    + "," + sqlString(model.bookAuthor)
                    + "," + model.type
                    + "," + sqlString(model.chapterName)
                    + "," + sqlString(model.updateTime) +
				    "," + sqlString(model.readposition) +
                    "," + sqlString(model.chapIndex) +
                    "," + sqlString(model.percent) +
                    "," + sqlString(model.isLastReadStatusTTS) +
	                "," + sqlString(model.kocValue) +
	                "," + sqlString(model.playId) +
	                "," + sqlString(model.mTotalChapterCount) + ")";
            beginTransaction();
            result = execSQL(sql);
            if (result) {
                if (PluginRely.isDebuggable())
                    LOG.I("ReadHistoryDBAdapter", model.toString() + "");
                // Listeners are only told about the change when execSQL reports success.
                Intent intent = new Intent();
                intent.setAction("dj.action.read.history.change");
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            }
            // Committed even when execSQL fails, so the transaction always ends.
            setTransactionSuccessful();
            endTransaction();
        }
        return result;
    }

    private static String sqlString(Object value) {
        // sqlEscapeString wraps the text in single quotes and doubles any quote inside. A null
        // becomes an empty quoted string instead of SQL NULL.
        return DatabaseUtils.sqlEscapeString(value == null ? "" : String.valueOf(value));
    }

    public boolean deleteByUniqueId(String uniqueId) {
        String sql = "delete from  " + TABLE_NAME + " where "
                + UNIQUE_ID_COLUMN + "=" + sqlString(uniqueId);
        beginTransaction();
        boolean result = execSQL(sql);
        setTransactionSuccessful();
        endTransaction();
        return result;
    }

    public ReadHistoryModel findByBookId(String bookId) {
        ReadHistoryModel findHistoryModel = null;
        // The user is the current account, not a parameter. Only rows of that account match the
        // book id.
        String userId = Account.getInstance().getUserName();
        Cursor cursor = null;
        try {
            beginTransaction();
            cursor = rawQuery("select * from " + TABLE_NAME + " where " + USER_ID_COLUMN + "=? and " + BOOK_ID_COLUMN + "=? order by " + UPDATE_TIME_COLUMN + " DESC", new String[]{userId, bookId});
            if (cursor != null) {
                // Rows come newest first by updateTime, so taking the first row and breaking gives
                // the latest entry. Null is returned when nothing matches or the query throws.
                while (cursor.moveToNext()) {
                    findHistoryModel = readModelFromCursor(cursor);
                    break;
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return findHistoryModel;
    }
    public List<ReadHistoryModel> getRecentHistory(String id, int limit) {
        // The limit is concatenated as a number. In SQLite a negative LIMIT, such as -1, means no
        // limit.
        String sql = "select * from " + TABLE_NAME + " where " + USER_ID_COLUMN + "=? order by " + UPDATE_TIME_COLUMN + " DESC limit " + limit;
        Cursor cursor = null;
        List<ReadHistoryModel> historyModels = null;
        try {
            beginTransaction();
            cursor = rawQuery(sql, new String[]{id});
            // Returns null only if the cursor is null; a query with no matching rows gives an
            // empty list.
            if (null != cursor) {
                historyModels = new ArrayList<ReadHistoryModel>();
                while (cursor.moveToNext()) {
                    ReadHistoryModel readHistory = readModelFromCursor(cursor);
                    historyModels.add(readHistory);
                }
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return historyModels;
    }

	public List<String> getRecentBookIds() {
		// Leaves out type 28 rows and matches the current account. Ids come back newest first.
		String sql = "SELECT bookId FROM " + TABLE_NAME + " WHERE type!=28 AND userId="+ sqlString(Account.getInstance().getUserName()) + " order by " + UPDATE_TIME_COLUMN + " DESC";
		Cursor cursor = execRawQuery(sql);
    // Never null: an empty list is returned when the cursor is null or has no rows.
    ArrayList<String>  recentBookIds = new ArrayList<>();

		if (null != cursor) {
			while (cursor.moveToNext()) {
				String bookId = cursor.getString(cursor.getColumnIndex(BOOK_ID_COLUMN));
        recentBookIds.add(bookId);
			}
			cursor.close();
		}
		return recentBookIds;
	}

    /**
     * 头插入
     */
    private int addSectionHeader(List<ReadHistoryModel> toplist, int currentday, int day, String des) {
        // Builds a placeholder row marked by uiType 4, whose bookName carries the header text, and
        // appends it. The currentday argument is not read; the method returns the day passed in,
        // so callers can store it as the last day that got a header.
        ReadHistoryModel section = new ReadHistoryModel();
        section.uiType = 4;
        section.bookName = des;
        toplist.add(section);
        return day;
    }

    /**
     * 按类型查询书籍历史记录，支持查询某段范围内类型
     * 按时间分割的新分类
     */
    public List<ReadHistoryModel> getHistoryByTypeRange(String userId, int startType, int endType) {
        // Matches types in the inclusive range startType..endType, except 29 and 30, newest first.
        // Headers go in front of the today (offset 0) group and the yesterday (offset 1) group.
        // One more header goes in front of the first older row, after which no further headers are
        // added.
        List<ReadHistoryModel> list = null;
        ReadHistoryModel historyModel = null;
        Cursor cursor = null;
        try {
            beginTransaction();
            cursor = rawQuery("select * from " + TABLE_NAME + " where " + USER_ID_COLUMN + "=? and type BETWEEN ? AND ? and type != 29 and type != 30 order by " + UPDATE_TIME_COLUMN + " DESC", new String[]{userId, String.valueOf(startType), String.valueOf(endType)});
            if (null != cursor) {
                list = new ArrayList<ReadHistoryModel>();
                long currentTime = System.currentTimeMillis();
                boolean isNextDay = false;
                int currentday = -1;
                while (cursor.moveToNext()) {
                    historyModel = readModelFromCursor(cursor);
                    // Day offset between now and the row's updateTime, as computed by
                    // DATE.getOffsetDay. Only the values 0, 1 and anything else are told apart
                    // below.
                    int time = DATE.getOffsetDay(currentTime, historyModel.updateTime);
                    // Example: offsets 0,0,1,3,5 produce header,0,0,header,1,header,3,5. The 0 and
                    // 1 groups each get one header because currentday remembers the last day that
                    // got one. The first row older than that gets a header and sets isNextDay, so
                    // 5 gets none.
                    if (!isNextDay) {
                        if (time == 0) {
                            if (currentday != time) {
                                currentday = addSectionHeader(list, currentday, time, "");
                            }
                        } else if (time == 1) {
                            if (currentday != time) {
                                currentday = addSectionHeader(list, currentday, time, "");
                            }
                        } else {
                            addSectionHeader(list, currentday, time, "");
                            isNextDay = true;//之后不再插入分组头
                        }
                    }
                    // All three branches set the same empty position.
                    if (time == 0) {
                        historyModel.position = "";
                    } else if (time == 1) {
                        historyModel.position = "";
                    } else {
                        historyModel.position = "";
                    }
                    list.add(historyModel);
                }
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return list;
    }

    public List<ReadHistoryModel> getHistoryByUserLimit(String userId, int limit) {
        // Excludes type 28, like getRecentBookIds. The user id is escaped by sqlString, and the
        // limit is appended as a number.
        String sql = "select * from " + TABLE_NAME + " where " + USER_ID_COLUMN + "=" + sqlString(userId) + " AND type!=28 order by " + UPDATE_TIME_COLUMN + " DESC limit " + limit;
        Cursor cursor = null;
        List<ReadHistoryModel> list = null;
        try {
            beginTransaction();
            cursor = execRawQuery(sql);
			if (null != cursor) {
			list = new ArrayList<>();
				while (cursor.moveToNext()) {
					ReadHistoryModel historyModel = readModelFromCursor(cursor);
					list.add(historyModel);
				}
			}
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return list;
    }

    /**
     * 按关键字搜索历史记录
     */
    public List<ReadHistoryModel> searchHistory(String userId, String key) {
        List<ReadHistoryModel> list = null;
        Cursor cursor = null;
        try {
            beginTransaction();
            // In LIKE, "%%" works like a single "%", so this pattern matches the key anywhere in
            // the field.
            String temp = "%%" + key + "%%";
            // A row matches on author, name or short pinyin containing the key. It also matches
            // when the full pinyin contains the key and the short pinyin starts with the key's
            // first character. Example: key "xy" gives the pattern "%%xy%%" and the prefix "x%".
            // An empty key gives an empty prefix pattern, which only matches an empty pinyin.
            cursor = rawQuery("select * from " + TABLE_NAME + " where " + USER_ID_COLUMN + "=? and (" + AUTHOR_COLUMN + " like ? or " + NAME_COLUMN + " like ? or "
                    + PINYIN_COLUMN + " like ? or " + "(" + PINYIN_ALL_COLUMN + " like ? and " + PINYIN_COLUMN + " like ?" + ")) order by " + UPDATE_TIME_COLUMN + " DESC", new String[]{userId, temp, temp, temp, temp, key.length() != 0 ? key.charAt(0) + "%" : ""});
            if (null != cursor) {
                list = new ArrayList<ReadHistoryModel>();
                ReadHistoryModel historyModel = null;
                while (cursor.moveToNext()) {
                    historyModel = readModelFromCursor(cursor);
                    list.add(historyModel);
                }
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return list;
    }

    /**
     * Copies one cursor row into a list item. The cursor must already be on a row and must include
     * every column read here, including kocValue.
     */
    private ReadHistoryModel readModelFromCursor(Cursor cursor) {
        ReadHistoryModel historyModel = new ReadHistoryModel();
        historyModel.userId = cursor.getString(cursor.getColumnIndex(USER_ID_COLUMN));
        historyModel.bookId = cursor.getString(cursor.getColumnIndex(BOOK_ID_COLUMN));
        historyModel.bookName = cursor.getString(cursor.getColumnIndex(NAME_COLUMN));
        historyModel.bookPinYin = cursor.getString(cursor.getColumnIndex(PINYIN_COLUMN));
        historyModel.bookPinYinAll = cursor.getString(cursor.getColumnIndex(PINYIN_ALL_COLUMN));
        historyModel.bookPath = cursor.getString(cursor.getColumnIndex(PATH_COLUMN));
        historyModel.bookAuthor = cursor.getString(cursor.getColumnIndex(AUTHOR_COLUMN));
        historyModel.type = cursor.getInt(cursor.getColumnIndex(TYPE_COLUMN));
        historyModel.chapterName = cursor.getString(cursor.getColumnIndex(CHAPTER_NAME_COLUMN));
        historyModel.updateTime = cursor.getLong(cursor.getColumnIndex(UPDATE_TIME_COLUMN));
        historyModel.readposition = cursor.getString(cursor.getColumnIndex(READ_POSITION_COLUMN));
        // extTxt3, extTxt4 and extTxt6 are read back as numbers, though insertOrReplace writes
        // them as quoted text; SQLite converts the text when a number is asked for.
        historyModel.chapIndex = cursor.getInt(cursor.getColumnIndex(CHAP_INDEX_COLUMN));
        historyModel.percent = cursor.getFloat(cursor.getColumnIndex(PERCENT_COLUMN));
        historyModel.isLastReadStatusTTS = cursor.getString(cursor.getColumnIndex(IS_LAST_READ_STATUS_TTS_COLUMN));
        historyModel.kocValue = cursor.getString(cursor.getColumnIndex("kocValue"));
        historyModel.playId = cursor.getInt(cursor.getColumnIndex(PLAY_ID_COLUMN));
        // A stored literal "null" text is read as an empty kocValue.
        if("null".equals(historyModel.kocValue)){
            historyModel.kocValue = "";
        }
        historyModel.mTotalChapterCount = cursor.getInt(cursor.getColumnIndex(TOTAL_CHAPTER_COUNT_COLUMN));

        // uiType 3 marks a real history row, as opposed to the uiType 4 section headers.
        historyModel.uiType = 3;
        // Type 31 rows are identified by their play id; every other type uses the book id.
        if (historyModel.type == 31) {
            historyModel.setItemId("" + historyModel.playId);
        } else {
            historyModel.setItemId(historyModel.bookId);
        }
        historyModel.setItemType("book");
        return historyModel;
    }

    public void updateKocValue(String bookId, String kocValue) {
        ContentValues values = new ContentValues();
        values.put("kocValue", kocValue);
        try {
            // The row is found by the unique id built from the book id alone. When no row matches,
            // nothing is inserted and no broadcast goes out.
            int rowCount = update(TABLE_NAME, values, UNIQUE_ID_COLUMN + "=?", new String[]{ReadHistoryModel.makeUniqueIdByBookId(bookId)});
            if (rowCount > 0) {
                Intent intent = new Intent();
                intent.setAction("dj.action.read.history.change");
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateModel(ReadHistoryModel model) {
        // Same book id guard as insertOrReplace.
        if (model != null && !TextUtils.isEmpty(model.bookId) && !"0".equals(model.bookId))
        {
            // The user id, the unique id and kocValue are not in this set. An update therefore
            // keeps the stored kocValue and the extTxt7 to extTxt11 values.
            ContentValues values = new ContentValues();
            values.put(BOOK_ID_COLUMN, model.bookId);
            values.put(NAME_COLUMN, model.bookName);
            values.put(PINYIN_COLUMN, model.bookPinYin);
            values.put(PINYIN_ALL_COLUMN, model.bookPinYinAll);
            values.put(PATH_COLUMN, model.bookPath);
            values.put(AUTHOR_COLUMN, model.bookAuthor);
            values.put(TYPE_COLUMN, model.type);
            values.put(CHAPTER_NAME_COLUMN, model.chapterName);
            values.put(UPDATE_TIME_COLUMN, model.updateTime);
            values.put(READ_POSITION_COLUMN, model.readposition);
            values.put(CHAP_INDEX_COLUMN, model.chapIndex);
            values.put(PERCENT_COLUMN, model.percent);
            values.put(IS_LAST_READ_STATUS_TTS_COLUMN, model.isLastReadStatusTTS);
            values.put(PLAY_ID_COLUMN, model.playId);
            values.put(TOTAL_CHAPTER_COUNT_COLUMN, model.mTotalChapterCount);
            try {
                int rowCount = update(TABLE_NAME, values, UNIQUE_ID_COLUMN + "=?",
                        new String[]{model.makeUniqueId()});
                if (rowCount > 0) {
                    Intent intent = new Intent();
                    intent.setAction("dj.action.read.history.change");
                    LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
                } else {
                    // With no existing row, this falls back to a full insert-or-replace. That path
                    // also fills in the chapter name and kocValue from storage where possible.
                    insertOrReplace(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<ReadHistoryModel> getTopTwoReadingHistory(String userId) {
        List<ReadHistoryModel> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            beginTransaction();
            // Types 24 and 26 only, newest first.
            cursor = rawQuery("select * from " + TABLE_NAME + " where " + USER_ID_COLUMN + "=?"
                    + " and  ( " + "type = 26 or type = 24 ) "
                    + " order by " + UPDATE_TIME_COLUMN + " DESC", new String[]{userId});
            if (null != cursor) {
                // Stops once two models are collected, so the result has at most two entries and
                // is never null.
                while (cursor.moveToNext() && list.size() < 2) {
                    ReadHistoryModel historyModel = readModelFromCursor(cursor);
                    list.add(historyModel);
                }
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return list;
    }

    public List<ReadHistoryModel> getTopTwoMediaHistory(String userId) {
        List<ReadHistoryModel> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            beginTransaction();
            // Same as getTopTwoReadingHistory, with type 31 rows also included.
            cursor = rawQuery("select * from " + TABLE_NAME + " where " + USER_ID_COLUMN + "=?"
                    + " and  ( " + "type = 26 or type = 24 or type = 31 ) "
                    + " order by " + UPDATE_TIME_COLUMN + " DESC", new String[]{userId});
            if (null != cursor) {
                while (cursor.moveToNext() && list.size() < 2) {
                    ReadHistoryModel historyModel = readModelFromCursor(cursor);
                    list.add(historyModel);
                }
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return list;
    }

    public ReadHistoryModel getLatestReadingHistory(String userId) {
		ReadHistoryModel latestReadingHistory = null;
        Cursor cursor = null;
        try {
            beginTransaction();
            // Only the first row of the newest-first query for types 24 and 26 is read; null when
            // there is none.
            cursor = rawQuery("select * from " + TABLE_NAME + " where " + USER_ID_COLUMN + "=?"
                    + " and  ( " + "type = 26 or type = 24 ) "
                    + " order by " + UPDATE_TIME_COLUMN + " DESC", new String[]{userId});
            if (null != cursor && cursor.moveToNext()) {
					latestReadingHistory = readModelFromCursor(cursor);
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return latestReadingHistory;
    }



    public String getBookIdWithCountAbove(int  count_threshold) {
       // Recent ids of the current account, newest first, type 28 excluded.
       List<String> recentBookIds  = ReadHistoryDBAdapter.getInstance().getRecentBookIds();
	 		String newBookId = "";
       if( recentBookIds!=null&& recentBookIds.size()>0)
	   {
		   // Read counts for those ids, keyed by book id.
		   HashMap<String, Integer> readCount = ReadCountDb.getInstance().queryCountMap(3, recentBookIds);
        if(readCount!=null&&readCount.size()>0) {
			// The loop starts at index 1, so the most recent book is never returned. The count
			// must be strictly above the threshold. Example: ids [A,B,C] with counts A=9, B=2, C=7
			// and threshold 5 returns C. When nothing qualifies, the empty string set above is
			// returned.
			for (int i = 1; i< recentBookIds.size(); i++) {
			String bookId = recentBookIds.get(i);
        Integer count = readCount.get(bookId);
			if (count != null && count > count_threshold) {
				newBookId = recentBookIds.get(i);
             	break;
			}
		}
      }
	  }
       return newBookId;

    }

	/**
	 * 查询用户最新读过的一本书
	 */
	public ReadHistoryModel getLatestHistory(String userId) {
		// Unlike getLatestReadingHistory, there is no type filter: the newest row of any type for
		// this user, or null.
		ReadHistoryModel lastestHistory = null;
		Cursor cursor = null;
		try {
			beginTransaction();
			cursor = rawQuery("select * from " + TABLE_NAME + " where " + USER_ID_COLUMN + "=?" + " order by " + UPDATE_TIME_COLUMN + " DESC", new String[]{userId});
			if (null != cursor && cursor.moveToNext()) {
				lastestHistory = readModelFromCursor(cursor);
			}
		} finally {
			Util.close(cursor);
			setTransactionSuccessful();
			endTransaction();
		}
		return lastestHistory;
	}
}
