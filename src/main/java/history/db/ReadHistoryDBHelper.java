/*
 * Defines the read history SQLite schema and its migrations for ReadHistoryDBAdapter. A new
 * database gets the full table, a trigger that keeps the table at MAX_RECORD_COUNT rows, and the
 * kocValue column. Existing version 1 or 2 databases gain the columns added in later versions when
 * opened at DB_VERSION 3.
 */
package history.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReadHistoryDBHelper extends SQLiteOpenHelper {

	public ReadHistoryDBHelper(Context context) {
		// Database file name and version come from the adapter's constants, so raising DB_VERSION
		// there triggers onUpgrade here.
		super(context, ReadHistoryDBAdapter.DB_FILE_NAME, null , ReadHistoryDBAdapter.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Table and trigger are created in one transaction. Any exception is swallowed, and the
		// transaction then ends without being marked successful, so it is rolled back.
		database.beginTransaction();
		try {
			// The schema already includes playId and extTxt6 to extTxt11, the columns that
			// upgradeToVersion3 adds to older databases.
			database.execSQL("CREATE TABLE IF NOT EXISTS "+ ReadHistoryDBAdapter.TABLE_NAME + " ( "
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ ReadHistoryDBAdapter.UNIQUE_ID_COLUMN +" VARCHAR UNIQUE, "
					+ ReadHistoryDBAdapter.BOOK_ID_COLUMN +" VARCHAR, "
					+ ReadHistoryDBAdapter.USER_ID_COLUMN +" VARCHAR, "
					+ ReadHistoryDBAdapter.NAME_COLUMN +" VARCHAR, "
					+ ReadHistoryDBAdapter.PINYIN_COLUMN +" VARCHAR, "
					+ ReadHistoryDBAdapter.PINYIN_ALL_COLUMN +" VARCHAR, "
					+ ReadHistoryDBAdapter.PATH_COLUMN +" VARCHAR, "
					+ ReadHistoryDBAdapter.AUTHOR_COLUMN +" VARCHAR, "
					+ ReadHistoryDBAdapter.TYPE_COLUMN +" INTEGER, "
					+ ReadHistoryDBAdapter.UPDATE_TIME_COLUMN +" INTEGER, "
					+ "extTxt1" +" VARCHAR, "
					+ "extTxt2" +" VARCHAR, "
					+ "extTxt3" +" VARCHAR, "
					+ "extTxt4" +" VARCHAR, "
					+ "extTxt5" +" VARCHAR, "
					+ ReadHistoryDBAdapter.PLAY_ID_COLUMN +" INTEGER, "
					+ "extTxt6" +" VARCHAR, "
					+ "extTxt7" +" VARCHAR, "
					+ "extTxt8" +" VARCHAR, "
					+ "extTxt9" +" VARCHAR, "
					+ "extTxt10" +" VARCHAR, "
					+ "extTxt11" +" VARCHAR"
					+ " );");

			//创建触发器
			String sql = "CREATE TRIGGER "+ ReadHistoryDBAdapter.TRIGGER_NAME + " "
					+ "AFTER INSERT ON " + ReadHistoryDBAdapter.TABLE_NAME + " "
					+ "BEGIN "
					+ "delete from " + ReadHistoryDBAdapter.TABLE_NAME + " "
					+ "WHERE ( SELECT COUNT( _id) FROM "
					+ ReadHistoryDBAdapter.TABLE_NAME + ") >" + ReadHistoryDBAdapter.MAX_RECORD_COUNT + " AND _id IN "
					+ "( SELECT _id FROM " + ReadHistoryDBAdapter.TABLE_NAME + " "
					+ "ORDER BY " + ReadHistoryDBAdapter.UPDATE_TIME_COLUMN + " DESC LIMIT "
					+ "(SELECT COUNT( _id ) FROM " +ReadHistoryDBAdapter.TABLE_NAME + " ) OFFSET "
					+ ReadHistoryDBAdapter.MAX_RECORD_COUNT + " ); "
					+ "END;";
			// After each insert, if the table holds more than MAX_RECORD_COUNT rows, every row
			// past the newest MAX_RECORD_COUNT by updateTime is deleted. Example: at 20001 rows
			// the oldest one is removed.
			database.execSQL(sql);
			database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			database.endTransaction();
		}

		// Runs outside the transaction above, adding kocValue, which is the one column not in the
		// CREATE TABLE statement.
		upgradeToVersion2(database);

	}

	private void upgradeToVersion2(SQLiteDatabase database) {

		String alterSql = "alter table " + ReadHistoryDBAdapter.TABLE_NAME + " add column " + "kocValue" + " text";
		database.execSQL(alterSql);
	}

	private void upgradeToVersion3(SQLiteDatabase database) {
		String sql = "alter table " + ReadHistoryDBAdapter.TABLE_NAME + " add column " + ReadHistoryDBAdapter.PLAY_ID_COLUMN + " INTEGER";
		database.execSQL(sql);
		String sql6 = "alter table " + ReadHistoryDBAdapter.TABLE_NAME + " add column " + "extTxt6" + " VARCHAR";
		database.execSQL(sql6);
		String sql7 = "alter table " + ReadHistoryDBAdapter.TABLE_NAME + " add column " + "extTxt7" + " VARCHAR";
		database.execSQL(sql7);
		String sql8 = "alter table " + ReadHistoryDBAdapter.TABLE_NAME + " add column " + "extTxt8" + " VARCHAR";
		database.execSQL(sql8);
		String sql9 = "alter table " + ReadHistoryDBAdapter.TABLE_NAME + " add column " + "extTxt9" + " VARCHAR";
		database.execSQL(sql9);
		String sql10 = "alter table " + ReadHistoryDBAdapter.TABLE_NAME + " add column " + "extTxt10" + " VARCHAR";
		database.execSQL(sql10);
		String sql11 = "alter table " + ReadHistoryDBAdapter.TABLE_NAME + " add column " + "extTxt11" + " VARCHAR";
		database.execSQL(sql11);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Migrates only when moving up to exactly DB_VERSION. From version 1 the kocValue column
		// is added first; from 1 or 2, the version 3 columns are then added.
		if(newVersion > oldVersion && newVersion == ReadHistoryDBAdapter.DB_VERSION) {
			if (oldVersion == 1) {
				upgradeToVersion2(db);
			}
			upgradeToVersion3(db);

		}
	}

}
