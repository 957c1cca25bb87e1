package refresh

/** The refresh layout as the content-store list names it: the served SmartRefreshLayout's API. */
typealias RefreshLayout = com.scwang.smart.refresh.layout.api.RefreshLayout
