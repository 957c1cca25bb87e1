package app.base

/** The base of the items a short-drama list shows. */
open class BaseItem
