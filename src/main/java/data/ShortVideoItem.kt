package data

/** An item of the short-drama player list. */
typealias ShortVideoItem = app.base.BaseItem
