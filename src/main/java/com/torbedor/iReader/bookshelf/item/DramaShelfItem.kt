/*
 * Describes one short drama on the bookshelf, built either by setting its fields directly or
 * through the chained Builder. Through fastjson, only the name, cover, order, count, id and play
 * id fields are written out, while status, type and update time stay local. Note that `order` is
 * the episode being watched and `currentCount` is the total episode count, as the label and the
 * manager's column mapping both show.
 */
package com.torbedor.iReader.bookshelf.item

import android.os.SystemClock
import com.alibaba.fastjson.annotation.JSONField

// 统一实现 ShelfItem
class DramaShelfItem : ShelfItem {
    @JSONField(name = "short_play_name")
    var shortPlayName = ""

    @JSONField(name = "cover_url")
    var coverUrl = ""

    @JSONField(name = "order")
    var order = 1

    @JSONField(name = "current_count")
    var currentCount = 0

    @JSONField(name = "id")
    var dramaId: Long = 0L

    @JSONField(name = "play_id")
    var playId: Int = 0

    /**
     * Kept out of fastjson serialization, so it is not written to JSON output.
     */
    @JSONField(serialize = false)
    var status = "完结"

    @JSONField(serialize = false)
    var dramaType = 31

    /**
     * Set from elapsed time since boot, not wall-clock time, so values are only comparable within
     * one device boot.
     */
    @JSONField(serialize = false)
    var updateTime = SystemClock.elapsedRealtime()

    constructor() : super()

    /**
     * Copies every Builder field, including the three non-serialized ones, so Builder defaults
     * apply to anything not set.
     */
    constructor(builder: Builder) {
        this.dramaId = builder.dramaId
        this.playId = builder.playId
        this.shortPlayName = builder.shortPlayName
        this.coverUrl = builder.coverUrl
        this.currentCount = builder.currentCount
        this.order = builder.order
        this.status = builder.status
        this.dramaType = builder.type
        this.updateTime = builder.updateTime
    }

    // 短剧名称
    override fun getName(): String {
        return this.shortPlayName
    }

    // 标签展示"当前集/总集数 状态"
    override fun getLabel(): String {
        // Watched episode comes first, then the total: order 3, currentCount 80 and status "完结"
        // give "3集/80集 完结".
        return "${order}集/${currentCount}集 $status"
    }

    // 条目类型
    override fun getType(): Int {
        return dramaType
    }

    override fun getId(): Long {
        return this.dramaId
    }

    override fun getShelfPlayId(): Int {
        return this.playId
    }

    override fun getShelfOrder(): Int {
        return this.order
    }

    override fun hasValidId(): Boolean {
        // The default id of 0 and any negative id count as invalid.
        return this.dramaId > 0
    }

    class Builder {
        var dramaId: Long = 0L
        var playId: Int = 0
        var shortPlayName = ""
        var coverUrl = ""
        var currentCount = 0
        var order: Int = 1
        var status: String = "完结"
        /**
         * Captured when the Builder is created, not when build() runs, unless withUpdateTime
         * overrides it.
         */
        var updateTime = SystemClock.elapsedRealtime()
        var type = 31

        fun withDramaId(dramaId: Long): Builder {
            this.dramaId = dramaId
            return this
        }

        fun withPlayId(playId: Int): Builder {
            this.playId = playId
            return this
        }

        fun withShortPlayName(dramaName: String): Builder {
            this.shortPlayName = dramaName
            return this
        }

        fun withCoverUrl(url: String): Builder {
            this.coverUrl = url
            return this
        }

        fun withCurrentCount(currentCount: Int): Builder {
            this.currentCount = currentCount
            return this
        }

        fun withOrder(order: Int): Builder {
            this.order = order
            return this
        }

        fun withStatus(status: String): Builder {
            this.status = status
            return this
        }

        fun withUpdateTime(updateTime: Long): Builder {
            this.updateTime = updateTime
            return this
        }

        fun withType(type: Int): Builder {
            this.type = type
            return this
        }

        fun build(): DramaShelfItem {
            return DramaShelfItem(this)
        }
    }
}
