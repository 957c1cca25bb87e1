package datasource

import androidx.lifecycle.LiveData
import model.CardInfo

/** One channel's cards for the content-store list: loadPage answers through [contentLiveData]. */
interface ContentDataSource {
    fun firstPage(): Int
    fun contentLiveData(channelId: String): LiveData<List<CardInfo>>
    fun noMoreLiveData(channelId: String): LiveData<Boolean>?
    fun loadPage(channelId: String, page: Int)
}
