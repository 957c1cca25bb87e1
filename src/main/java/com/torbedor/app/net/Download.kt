/*
 * Writes an HTTP response body to a file, resuming a partial file when the server answers 206. It
 * also swaps a finished file into place.
 */
package com.torbedor.app.net

import com.torbedor.app.net.api.HttpResponse
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** Writes the body to [file]: appended for a 206 (resumed) reply, else from the start. */
internal fun writeResponse(response: HttpResponse, file: File, progress: (Long, Long) -> Unit) {
    // Appends only when a 206 reply meets an existing file. For example, a 400-byte file plus a
    // 600-byte body starts current at 400 and reports total 1000.
    val append = response.code == 206 && file.exists()
    var current = if (append) file.length() else 0L
    val length = response.body.contentLength()
    // An unknown body length (-1) makes total -1 in every progress call.
    val total = if (length >= 0) current + length else -1L
    val input = response.body.inputStream() ?: throw IOException("no body")
    file.parentFile?.mkdirs()
    input.use { ins ->
        FileOutputStream(file, append).use { out ->
            val buffer = ByteArray(8192)
            while (true) {
                val n = ins.read(buffer)
                if (n < 0) break
                out.write(buffer, 0, n)
                current += n
                progress(current, total)
            }
        }
    }
}

internal fun replaceFile(from: File, to: File) {
    if (to.exists() && !to.delete()) throw IOException("cannot delete $to")
    if (!from.renameTo(to)) throw IOException("cannot move $from to $to")
}
