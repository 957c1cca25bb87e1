/*
 * Formats counts for display: whole numbers below 10,000, then 万 or 亿 with at most one decimal,
 * truncated rather than rounded.
 */
package com.torbedor.app.contentstore.utils

/** Counts as shown on cards: 9999, 1.2万, 3亿. */
object CountFormatter {
    @JvmStatic
    fun formatCount(count: Int): String = when {
        count < 10_000 -> count.toString()
        count < 100_000_000 -> short(count / 10_000.0) + "万"
        else -> short(count / 100_000_000.0) + "亿"
    }

    /**
     * Floors to one decimal and drops a trailing ".0". For example, 15,678 becomes 1.5678, which
     * floors to 1.5, giving 1.5万; 30,000 becomes 3.0, which is shown as 3万.
     */
    private fun short(v: Double): String = String.format(java.util.Locale.US, "%.1f", Math.floor(v * 10) / 10).removeSuffix(".0")
}
