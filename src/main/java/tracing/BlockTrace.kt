package tracing

import android.os.Trace

/** Marks block set-up steps as systrace sections. */
class BlockTrace private constructor() {
    fun begin(owner: Any, name: String) = Trace.beginSection("$name:${owner.javaClass.simpleName}".take(127))

    fun end() = Trace.endSection()

    companion object {
        val instance = BlockTrace()
    }
}
