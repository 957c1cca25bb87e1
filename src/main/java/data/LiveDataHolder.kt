package data

import androidx.lifecycle.LiveData

/** The episode list a page view observes; [T] names the holder's item kind. */
class LiveDataHolder<T>(val dataSource: LiveData<List<ShortVideoItem>>)
