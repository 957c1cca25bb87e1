/*
 * Seeds a fixed list of built-in dramas into the drama table once per install, and reads drama
 * shelf rows back as shelf positions. The insert path is gated by a boolean in SPHelper and writes
 * all rows inside one database transaction. The read path opens a transaction, walks a cursor
 * sorted by shelf order, and builds a ShelfItemInfo plus a DramaShelfItem for each row. Both paths
 * catch and log every Throwable instead of propagating it, so callers never see database errors.
 */
package com.torbedor.iReader.bookshelf.manager

import android.database.Cursor
import android.os.SystemClock
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.bookshelf.item.DramaShelfItem
import com.torbedor.iReader.bookshelf.ui.ShelfItemInfo
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 管理短剧入架
 */
object DramaShelfManager {

    // 内置剧单
    private val BUILTIN_DRAMA_TITLES = mapOf(
        54000885 to "一人之下：修仙归来",
        54000497 to "团宠千金的马甲又被扒了",
        54000790 to "丑妻逆袭，颜值惊艳全球",
        54000779 to "途经你的盛放",
        54000594 to "相亲失败后，我拉着总裁闪婚了",
        54000405 to "极品保镖之神域龙尊"
    )

    // 内置短剧依次对应的总集数
    private val presetOrders = arrayOf(175, 132, 117, 145, 145, 140)

    // key 存个布尔值
    private const val INTERNAL_DRAMA_KEY = "internal_drama"

    /**
     * 添加本地内置短剧
     */
    @Synchronized
    fun insertInternalDramas() {
        // Runs only while the preference flag is false; the flag is written after the transaction
        // ends whether or not the inserts committed, so later calls skip this block either way.
        if (!SPHelper.getInstance().getBoolean(INTERNAL_DRAMA_KEY, false)) {
            DBAdapter.getInstance().beginTransaction()
            try {
                // Each built-in gets a shelf order strictly below firstOrder; with firstOrder 10
                // the six entries get 9, 8, 7, 6, 5 and 4.
                val firstOrder = DBAdapter.getInstance().queryDramaFirstOrder()
                // mapOf keeps insertion order, which lets the index pair each title with the same
                // position in presetOrders.
                for ((index, entry) in BUILTIN_DRAMA_TITLES.iterator().withIndex()) {
                    val item = DramaShelfItem()
                    item.dramaId = entry.key.toLong()
                    item.shortPlayName = entry.value
                    item.order = 1
                    // Holds the total episode count, matching the label format "watched/total".
                    item.currentCount = presetOrders[index]
                    item.status = "完结"
                    item.updateTime = SystemClock.elapsedRealtime()
                    item.dramaType = 31
                    // Inserted with shelf item type 7, one of the two types that
                    // getDramaShelfItems selects.
                    DBAdapter.getInstance().insertDrama(item, firstOrder - index - 1, 7)
                }
                // Without this call, endTransaction rolls back every insert from the loop.
                DBAdapter.getInstance().setTransactionSuccessful()
            } catch (e: Throwable) {
                LOG.e(e)
            } finally {
                DBAdapter.getInstance().endTransaction()
            }
            SPHelper.getInstance().setBoolean(INTERNAL_DRAMA_KEY, true)
        }
    }

    // 查询书架上的短剧条目
    fun getDramaShelfItems(): CopyOnWriteArrayList<BookShelfDataManager.ShelfPosition> {
        val books = CopyOnWriteArrayList<BookShelfDataManager.ShelfPosition>()
        var cursor: Cursor? = null

        // Ascending shelfItemOrder means the lowest orders come first, so rows inserted by
        // insertInternalDramas sort ahead of the first order they were computed from.
        DBAdapter.getInstance().beginTransaction()
        try {
            cursor = DBAdapter.getInstance()
                .rawQuery("select * from dramaitem where shelfItemType == 7 or shelfItemType == 5 order by shelfItemOrder", null)
            if (cursor != null) {
                var shelfItemTypeColumn = -1
                var shelfItemOrderColumn = -1
                var dramaIdColumn = -1
                var playIdColumn = -1
                var idColumn = -1
                var shortPlayNameColumn = -1
                var totalCountColumn = -1
                var currentCountColumn = -1
                var dramaStatusColumn = -1
                var urlColumn = -1
                var dramaUpdateTimeColumn = -1
                var dramaTypeColumn = -1

                while (cursor.moveToNext()) {
                    val shelfPosition = BookShelfDataManager.ShelfPosition()
                    val itemInfo = ShelfItemInfo()

                    // Column indexes are looked up on the first row and then reused for every
                    // later row.
                    if (shelfItemTypeColumn == -1) {
                        shelfItemTypeColumn = cursor.getColumnIndex("shelfItemType")
                    }
                    if (shelfItemOrderColumn == -1) {
                        shelfItemOrderColumn = cursor.getColumnIndex("shelfItemOrder")
                    }
                    itemInfo.type = cursor.getInt(shelfItemTypeColumn)
                    itemInfo.shelfItemOrder = cursor.getInt(shelfItemOrderColumn)
                    shelfPosition.info = itemInfo

                    val item = DramaShelfItem()
                    if (dramaIdColumn == -1) {
                        idColumn = cursor.getColumnIndex("id")
                        dramaIdColumn = cursor.getColumnIndex("drama_id")
                        playIdColumn = cursor.getColumnIndex("play_id")
                        shortPlayNameColumn = cursor.getColumnIndex("short_play_name")
                        currentCountColumn = cursor.getColumnIndex("current_count")
                        totalCountColumn = cursor.getColumnIndex("total_count")
                        urlColumn = cursor.getColumnIndex("url")
                        dramaStatusColumn = cursor.getColumnIndex("drama_status")
                        dramaUpdateTimeColumn = cursor.getColumnIndex("drama_update_time")
                        dramaTypeColumn = cursor.getColumnIndex("drama_type")
                    }

                    // rowId is not declared in DramaShelfItem, so it is set on the supertype.
                    item.rowId = cursor.getLong(idColumn)
                    item.dramaId = cursor.getLong(dramaIdColumn)
                    item.playId = cursor.getInt(playIdColumn)
                    item.shortPlayName = cursor.getString(shortPlayNameColumn)
                    // The stored current_count becomes order and total_count becomes currentCount,
                    // and both are clamped to at least 1, so a stored 0 reads back as 1.
                    item.order = cursor.getInt(currentCountColumn).let { if (it >= 1) it else 1 }
                    item.currentCount = cursor.getInt(totalCountColumn).let { if (it >= 1) it else 1 }
                    item.coverUrl = cursor.getString(urlColumn)
                    item.status = cursor.getString(dramaStatusColumn)
                    item.updateTime = cursor.getLong(dramaUpdateTimeColumn)
                    item.dramaType = cursor.getInt(dramaTypeColumn)

                    shelfPosition.item = item
                    books.add(shelfPosition)
                }
            }
            DBAdapter.getInstance().setTransactionSuccessful()
        } catch (e: Throwable) {
            LOG.e(e)
        } finally {
            // The cursor is closed before the transaction ends.
            Util.close(cursor)
            DBAdapter.getInstance().endTransaction()
        }
        return books
    }
}
