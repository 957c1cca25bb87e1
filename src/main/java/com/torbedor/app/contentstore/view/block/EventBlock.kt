/*
 * Turns item click, collect and exposure events from the block bus into overridable hooks. Clicks
 * and exposures call onItemClick and onItemExposure, which do nothing by default. Collect clicks
 * and collect-status queries both answer with an ON_GET_ITEM_COLLECT_STATUS_RESULT event whose
 * payload comes from a map function that by default returns the item unchanged.
 */
package com.torbedor.app.contentstore.view.block

import android.annotation.SuppressLint
import com.torbedor.app.view.block.Block
import model.SectionInfo

open class EventBlock : Block() {

    open fun mapCollectClickItem(shortPlay: SectionInfo): SectionInfo = shortPlay

    open fun onItemExposure(shortPlay: SectionInfo) {

    }

    open fun mapCollectStatusItem(shortPlay: SectionInfo): SectionInfo = shortPlay

    open fun onItemClick(shortPlay: SectionInfo) {

    }

    private fun dispatchItemClick(shortPlay: SectionInfo) {
        onItemClick(shortPlay)
    }

    /**
     * Both collect paths post the same result event, so a listener can't tell a click from a
     * status query by the event name.
     */
    private fun dispatchItemCollectClick(shortPlay: SectionInfo) {
        postEvent(
            "ON_GET_ITEM_COLLECT_STATUS_RESULT",
            mapCollectClickItem(shortPlay)
        )
    }

    private fun dispatchCollectStatus(item: SectionInfo) {
        postEvent("ON_GET_ITEM_COLLECT_STATUS_RESULT", mapCollectStatusItem(item))
    }

    private fun dispatchItemExposure(item: SectionInfo) {
        onItemExposure(item)
    }

    @SuppressLint("CheckResult")
    override fun onCreate() {
        super.onCreate()
        observeEvent("ON_ITEM_CLICK", SectionInfo::class.java).subscribe {
            dispatchItemClick(it)
        }

        observeEvent("ON_ITEM_COLLECT_CLICK", SectionInfo::class.java).subscribe {
            dispatchItemCollectClick(it)
        }

        observeEvent("ON_GET_ITEM_COLLECT_STATUS", SectionInfo::class.java).subscribe {
            dispatchCollectStatus(it)
        }


        observeEvent("ON_EXPOSURE_ITEM", SectionInfo::class.java).subscribe {
            dispatchItemExposure(it)
        }
    }

}
