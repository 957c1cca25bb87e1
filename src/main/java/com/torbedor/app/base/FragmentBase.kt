package com.torbedor.app.base

import androidx.fragment.app.Fragment

/** A page fragment that names its page type and page for tracking. */
open class FragmentBase : Fragment() {
    protected var mPageType: String? = null
    protected var mPage: String? = null
}
