package com.dj.api.component.ui

import android.graphics.Color

/** The component library's colour roles: the primary (brand) colour and the background shades. */
class ConstraintColor {

    class Primary(val color: Int)

    class Background(val soft: Int)

    companion object {
        @JvmStatic
        val primary = Primary(Color.parseColor("#FF5A3C"))

        @JvmStatic
        val background = Background(Color.parseColor("#F5F5F5"))
    }
}
