/*
 * A single-method callback that receives one value of type T and returns nothing.
 */
package com.torbedor.app.view.block

fun interface ValueConsumer<T> {
    fun accept(value: T)
}
