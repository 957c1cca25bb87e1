package com.torbedor.app.contentstore.view.adpter

import com.drakeet.multitype.MultiTypeAdapter

/** multitype's adapter under the name the content-store list uses. */
class ContentStoreAdapter : MultiTypeAdapter()
