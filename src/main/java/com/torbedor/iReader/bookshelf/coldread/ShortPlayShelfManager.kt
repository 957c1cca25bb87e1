package com.torbedor.iReader.bookshelf.coldread

import com.torbedor.iReader.DB.DBAdapter

/** The short dramas on the shelf (the dramaitem table). */
object ShortPlayShelfManager {

    fun isInBookshelf(dramaId: String?): Boolean {
        DBAdapter.getInstance().rawQuery("select 1 from dramaitem where drama_id = ?", arrayOf(dramaId.orEmpty())).use {
            return it.moveToFirst()
        }
    }
}
