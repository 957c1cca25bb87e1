/*
 * A single-method source that returns one value of type T when called, with no arguments.
 */
package com.torbedor.app.view.block

fun interface ValueSupplier<T> {
    fun call(): T
}
