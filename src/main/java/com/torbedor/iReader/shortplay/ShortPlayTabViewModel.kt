/*
 * Fetches short-play navigation channels and paged feed sections over HTTP on the IO dispatcher
 * and converts the nullable server models into local items with default values. The results are
 * published through two LiveData fields: loadTabData fills channelsLiveData, and loadPageData
 * fills feedsLiveData. Page loads keep cursor info for each channel key in pageInfoMap and the
 * next-page flag in hasMore. Each new page load cancels the previous one through loadJob, and a
 * failed request posts an empty list instead of throwing. detachObservers removes an activity's
 * observers and resets both lists and hasMore.
 */
package com.torbedor.iReader.shortplay

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbedor.app.net.api.ErrorResponses
import com.torbedor.app.net.api.GenericResult
import com.torbedor.app.net.api.HttpParseException
import com.torbedor.app.net.api.HttpResponseException
import com.torbedor.app.net.api.http
import com.torbedor.app.net.api.httpClient
import com.torbedor.app.net.api.baseUrl
import com.torbedor.app.net.api.params
import com.torbedor.app.net.api.url
import com.torbedor.iReader.tools.LOG
import feed.mapper.PagedList
import app.dj.model.DjChannelModel
import app.dj.model.DjContentStore
import app.dj.model.DjLocalChannelItem
import app.dj.model.DjLocalSection
import app.dj.model.DjLocalShortPlay
import app.dj.model.LocalTag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ShortPlayTabViewModel : ViewModel() {
    /**
     * Null means no result yet or a reset by detachObservers. An empty list follows a failed load
     * or a response with no usable channels.
     */
    val channelsLiveData = MutableLiveData<List<DjLocalChannelItem>?>()
    /**
     * Each page load posts a new list holding only that page's sections. Null has the same meaning
     * as for channelsLiveData.
     */
    val feedsLiveData = MutableLiveData<List<DjLocalSection>?>()
    /**
     * Keyed by channel key. Loading the first page stores null for the key. Later pages read their
     * cursors from here and send 0 when the entry is missing or null.
     */
    val pageInfoMap = mutableMapOf<String, PagedList.PageInfo?>()
    /**
     * Taken from the last parsed page's hasNextPageOrNull, and false when that flag is absent. A
     * failed load leaves it unchanged, and detachObservers resets it.
     */
    var hasMore = false
    /** Whether the last channel request failed (its empty list is then an error, not "no channels"). */
    var channelsFailed = false

    /**
     * Only page loads are stored here, so cancelLoad affects page loads and never the channel
     * request.
     */
    var loadJob: Job? = null

    /**
     * Sent as the "from" parameter of the channel request.
     */
    var navSource: String = "nav_shatplay_zy4248"

    companion object {
        private const val FIRST_PAGE_INDEX = 1
    }

    /**
     * loadPageData compares the requested page against this value to decide whether to clear the
     * stored cursors or send them.
     */
    fun getFirstPageIndex() : Int {
        return FIRST_PAGE_INDEX
    }

    /**
     * Missing fields become "", -1 or false. Null entries in the short play list are skipped, so
     * the section can hold fewer plays than the server sent.
     */
    private fun toFeedItem(section: DjContentStore.Section): DjLocalSection {
        val sp = mutableListOf<DjLocalShortPlay>()
        section.shortPlayList?.let {
            for (item in it) {
                if (item != null) {
                    sp.add(toEpisode(item))
                }
            }
        }
        return DjLocalSection(
            section.sectionId ?: "", section.resourceType ?: "", section.componentType ?: "",
            section.contentType ?: -1, section.title ?: "", section.desc ?: "", section.showMore ?: false,
            section.moreUrl ?: "", section.moreTitle ?: "", section.isHistoryShow ?: false,
            section.showInfo ?: "", sp
        )
    }

    /**
     * In both tag lists, null tags and tags with null or empty text are dropped. Counts and status
     * fields default to 0, but id defaults to -1.
     */
    private fun toEpisode(shortPlay: DjContentStore.ShortPlay): DjLocalShortPlay {
        val contentTagList = mutableListOf<LocalTag>()
        shortPlay.contentTag?.let {
            for (tag in it) {
                tag?.tagValueText?.let {
                    if (it.isNotEmpty()) contentTagList.add(LocalTag(it))
                }
            }
        }
        val categoryTagList = mutableListOf<LocalTag>()
        shortPlay.categoryTag?.let {
            for (tag in it) {
                tag?.tagValueText?.let {
                    if (it.isNotEmpty()) categoryTagList.add(LocalTag(it))
                }
            }
        }
        return DjLocalShortPlay(
            shortPlay.id ?: -1, shortPlay.shortPlayName ?: "", shortPlay.currentCount ?: 0,
            shortPlay.targetCount ?: 0, shortPlay.coverUrl ?: "", shortPlay.completeStatus ?: 0,
            shortPlay.movieClipsCover ?: "", shortPlay.movieClipsUrlH264 ?: "",
            shortPlay.movieClipsUrlH265 ?: "", shortPlay.firstChapterUrl ?: "",
            shortPlay.collectCount ?: 0, shortPlay.favorCount ?: 0, shortPlay.favored ?: false,
            shortPlay.collected ?: false, shortPlay.introduce ?: "", contentTagList,
            categoryTagList, shortPlay.externalId ?: ""
        )
    }

    fun cancelLoad() {
        // Only a running job is cancelled. A null or finished job is left as it is.
        loadJob?.apply {
            if (isActive) {
                cancel()
            }
        }
    }

    /**
     * Observers are removed before the values are nulled, so the removed observers do not receive
     * the nulls. Setting value directly requires the main thread, unlike the postValue calls the
     * loaders make.
     */
    fun detachObservers(requireActivity: FragmentActivity) {
        channelsLiveData.removeObservers(requireActivity)
        feedsLiveData.removeObservers(requireActivity)
        channelsLiveData.value = null
        feedsLiveData.value = null
        hasMore = false
    }

    /**
     * Null fields become "", except sourceValue, which is passed through unchanged.
     */
    fun copyChannel(channelItemModel: DjLocalChannelItem): DjLocalChannelItem {
        return DjLocalChannelItem(
            channelItemModel.keyValue ?: "", channelItemModel.titleValue ?: "",
            channelItemModel.urlValue ?: "", channelItemModel.iconValue ?: "",
            channelItemModel.cateIdsValue ?: "", channelItemModel.sourceValue,
            channelItemModel.arithmeticIdValue ?: ""
        )
    }

    /**
     * A null model or a null alias list gives an empty list. Null items are skipped.
     */
    fun toChannelList(channelModel: DjChannelModel?): List<DjLocalChannelItem> {
        val channels = mutableListOf<DjLocalChannelItem>()
        channelModel?.listAlias?.let {
            for (item in it) {
                if (item != null) {
                    channels.add(copyChannel(item))
                }
            }
        }
        return channels
    }

    /**
     * Null sections and sections whose short play list is null or empty are dropped. For example,
     * a billboard section with three plays, one of them null, yields two sections that share its
     * id and title, each holding one play. Any other section becomes one entry through toFeedItem.
     */
    fun toFeedList(store: DjContentStore?): List<DjLocalSection> {
        val sections = mutableListOf<DjLocalSection>()
        store?.sections?.let {
            for (item in it) {
                if (item != null && item.shortPlayList.isNullOrEmpty().not()) {
                    // each short play of a billboard feed becomes a section of its own
                    if ("billboard_one_feed" == item.componentType) {
                        item.shortPlayList?.let {
                            for (shortPlay in it) {
                                if (shortPlay != null) {
                                    sections.add(
                                        DjLocalSection(
                                            item.sectionId ?: "", item.resourceType ?: "", item.componentType ?: "",
                                            item.contentType ?: -1, item.title ?: "", item.desc ?: "",
                                            item.showMore ?: false, item.moreUrl ?: "", item.moreTitle ?: "",
                                            item.isHistoryShow ?: false, item.showInfo ?: "", listOf(toEpisode(shortPlay))
                                        )
                                    )
                                }
                            }
                        }
                    } else {
                        sections.add(toFeedItem(item))
                    }
                }
            }
        }
        return sections
    }

    fun loadPageData(key: String, source: String, arithmeticId: String, pageIndex: Int) {
        // The older page request is cancelled before the new job replaces it in loadJob. The catch
        // block checks isActive, so a cancelled request does not post an empty list over the newer
        // result.
        cancelLoad()
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val url = "${http().baseUrl()}/bookstore/local/visual/channel/list/v2"
                val params = mutableMapOf("key" to key, "page" to pageIndex.toString(), "source" to source, "arithmetic_id" to arithmeticId)
                // Example: page 1 clears the key's cursors and sends none. Page 2 sends
                // start_cursor and current_cursor from the stored page info, or 0 for each when
                // nothing is stored.
                if (pageIndex == getFirstPageIndex()) {
                    pageInfoMap[key] = null
                } else {
                    val startCursor = pageInfoMap[key]?.startCursorOrNull ?: 0
                    params["start_cursor"] = startCursor.toString()
                    val currentCursor = pageInfoMap[key]?.currentCursorOrNull ?: 0
                    params["current_cursor"] = currentCursor.toString()
                }
                val response = httpClient().fetch {
                    this.url(url)
                    this.params(params)
                }
                // Status codes of 400 and above are thrown as an exception, so the catch block
                // posts an empty feed list.
                if (response.code >= 400) {
                    throw ErrorResponses.wrapResponseError(HttpResponseException(response.code, "http code == ${response.code}"), response)
                }
                response.body.string?.let { bodyStr ->
                    val result = GenericResult(bodyStr, DjContentStore::class.java)
                    val res = result.parseData()
                    val resCopy = res?.copy()
                    // For example, a page with hasNextPageOrNull of true sets hasMore to true. A
                    // false or missing flag, or a null parse result, sets it to false.
                    if (resCopy?.pageInfo?.hasNextPageOrNull == true) {
                        hasMore = true
                    } else {
                        hasMore = false
                    }
                    ShortPlayTabFragment.log("pageInfo==- ${resCopy?.pageInfo}")
                    ShortPlayTabFragment.log("res--- $resCopy")
                    // The cursors are stored before the sections are posted, so a next-page
                    // request made when an observer sees the new list reads the updated cursors.
                    pageInfoMap[key] = resCopy?.pageInfo
                    val sections = mutableListOf<DjLocalSection>()
                    sections.addAll(toFeedList(resCopy))
                    feedsLiveData.postValue(sections)
                } ?: throw ErrorResponses.wrapParseError(HttpParseException(-1, "HttpResponse 解析结果为null"), response)
            } catch (e: Exception) {
                LOG.D("ShortPlayTab_fragment", "list error $e")
                // If the job was cancelled by a newer page load, nothing is posted. This keeps an
                // empty list from replacing the newer load's result.
                if (isActive) {
                    feedsLiveData.postValue(emptyList())
                }
            }
        }
    }

    fun loadTabData() {
        // This job is not stored anywhere, so several channel loads can run at once, and the last
        // one to finish decides the posted list.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val url = "${http().baseUrl()}/bookstore/local/visual/standard/nav/v2"
                val response = httpClient().fetch {
                    this.url(url)
                    this.params(mutableMapOf("from" to navSource))
                }
                if (response.code >= 400) {
                    throw ErrorResponses.wrapResponseError(HttpResponseException(response.code, "http code == ${response.code}"), response)
                }
                response.body.string?.let { bodyStr ->
                    val result = GenericResult(bodyStr, DjChannelModel::class.java)
                    val parse: DjChannelModel? = result.parse()
                    ShortPlayTabFragment.log("tab res= $parse")
                    // The flag is cleared before posting, so an observer that reads channelsFailed
                    // when the new list arrives sees false.
                    channelsFailed = false
                    channelsLiveData.postValue(toChannelList(parse))
                } ?: throw ErrorResponses.wrapParseError(HttpParseException(-1, "HttpResponse 解析结果为null"), response)
            } catch (e: Exception) {
                LOG.D("ShortPlayTab_fragment", "tab error $e")
                // Unlike the page load, this job is not tracked or cancelled, so any failure
                // clears the tabs with an empty list, marked as failed.
                channelsFailed = true
                channelsLiveData.postValue(emptyList())
            }
        }
    }
}
