package com.torbedor.iReader.bookshelf.manager

import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely

/** The chapter-end book recommendations: the server's list is loaded at start and kept. */
object EndChapterRecommendedManager {

    fun load() {
        PluginRely.getUrlString(false, URL.appendURLParam(URL.URL_CHAPTER_END_RECOMMEND), { event, data, _ ->
            if (event == 5 && data is String) {
                SPHelper.getInstance().setString("end_chapter_recommend", data)
            }
        }, null)
    }
}
