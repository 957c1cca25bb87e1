package com.drakeet.multitype

/** The name the content-store list gives multitype's item delegate. */
typealias c<T, VH> = ItemViewDelegate<T, VH>
