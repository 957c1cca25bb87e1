/*
 * Returns the BlockManager that initBlock stored as a view's tag, or null otherwise.
 */
package com.torbedor.app.view.block

import android.view.View

fun View.getBlockManager(): BlockManager? {
    return this.tag as? BlockManager
}
