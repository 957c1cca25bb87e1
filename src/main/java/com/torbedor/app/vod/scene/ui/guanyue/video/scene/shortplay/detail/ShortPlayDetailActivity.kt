package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail

import android.os.Bundle
import com.torbedor.iReader.app.ui.ActivityBase

/** The short-drama page's own screen, so the page's 返回 closes only the page. Extras: the page's arguments. */
class ShortPlayDetailActivity : ActivityBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, ShortPlayDetailFragment().apply { arguments = intent.extras }, ShortPlayDetailFragment.TAG)
                .commitNow()
        }
    }
}
