/*
 * Shows the first SectionInfo of a CardInfo in an inflated layout and reports its clicks as
 * events. onCreateView must run first: until it does, every view field is null and binding changes
 * nothing. On the bind event the block fills the views, then asks for the collect status of the
 * same section. A status result redraws only the collect button and hot tag.
 */
package com.torbedor.app.contentstore.view.delegate.single

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible

import com.torbedor.app.contentstore.R
import com.torbedor.app.image.api.loadImage
import com.torbedor.app.view.block.Block

import model.CardInfo
import model.SectionInfo

internal open class SingleItemBlock(private val layoutId: Int = R.layout.content_item_single) : Block() {

    var itemView: View? = null
    var cover: ImageView? = null
    var episodesView: TextView? = null
    var titleView: TextView? = null
    var tagHotView: TextView? = null
    var tagLikeView: TextView? = null
    var tagsView: TextView? = null
    var introduceView: TextView? = null
    var collectButton: TextView? = null

    @SuppressLint("CheckResult")
    override fun subscribeEvents() {
        super.subscribeEvents()
        // The Boolean payload is ignored, and the data is read when the event arrives, so each
        // bind shows whatever CardInfo was last set.
        observeEvent("VIEW_HOLDER_BIND_EVENT", Boolean::class.java).subscribe {
            bindData()
            // ask for the current collect state of the first item
            getData(CardInfo::class.java)?.sections()?.firstOrNull()?.let { data ->
                postEvent("ON_GET_ITEM_COLLECT_STATUS", data)
            }
        }
        // The returned SectionInfo is drawn as received, so it should be the section that was
        // asked about.
        observeEvent("ON_GET_ITEM_COLLECT_STATUS_RESULT", SectionInfo::class.java).subscribe {
            bindCollectState(it)
        }
    }

    @SuppressLint("SetTextI18n")
    open fun bindCollectState(shortPlay: SectionInfo) {
        if (shortPlay.isCollected()) {
            collectButton?.text = "已追剧"
            collectButton?.setTextColor(Color.parseColor("#4D333333"))
            collectButton?.setBackgroundResource(R.drawable.content_shape_bg_select_btn)
        } else {
            collectButton?.text = "追剧"
            collectButton?.setTextColor(Color.parseColor("#222222"))
            collectButton?.setBackgroundResource(R.drawable.content_shape_bg_btn)
        }
        // The hot tag is set here as well as in bindData, so a status result also refreshes it.
        tagHotView?.text = shortPlay.hotTag()
        tagHotView?.isVisible = shortPlay.hideHotTag().not()
    }

    @SuppressLint("SetTextI18n")
    open fun bindData() {
        // With no data or an empty section list, nothing is written, so a recycled view keeps the
        // previous item's content.
        getData(CardInfo::class.java)?.sections()?.firstOrNull()?.let { shortPlay ->
            cover?.let { imageView -> imageView.loadImage(shortPlay.coverUrl()) }
            episodesView?.text = shortPlay.episodesText()
            titleView?.text = shortPlay.title()
            tagHotView?.text = shortPlay.hotTag()
            tagHotView?.isVisible = shortPlay.hideHotTag().not()
            tagLikeView?.text = shortPlay.likeTag()
            tagLikeView?.isVisible = shortPlay.hideLikeTag().not()
            introduceView?.text = shortPlay.introduce()
            tagsView?.text = shortPlay.tags()

            bindCollectState(shortPlay)

            // The listeners are replaced on every bind and capture this shortPlay, so a click
            // reports the item currently shown.
            itemView?.setOnClickListener {
                postEvent("ON_ITEM_CLICK", shortPlay)
            }
            collectButton?.setOnClickListener {
                postEvent("ON_ITEM_COLLECT_CLICK", shortPlay)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        // The view is inflated with attachToRoot false, so the container supplies only the layout
        // params. A null inflater leaves all views null.
        itemView = inflater?.inflate(layoutId, container, false)
        cover = itemView?.findViewById(R.id.iv_cover)
        episodesView = itemView?.findViewById(R.id.tv_episodes)
        titleView = itemView?.findViewById(R.id.tv_title)
        tagHotView = itemView?.findViewById(R.id.tv_tag_hot)
        tagLikeView = itemView?.findViewById(R.id.tv_tag_like)
        tagsView = itemView?.findViewById(R.id.tv_tags)
        introduceView = itemView?.findViewById(R.id.tv_introduce)
        collectButton = itemView?.findViewById(R.id.tv_collect)

        return itemView
    }

}
