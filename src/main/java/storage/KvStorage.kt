/*
 * Static helpers over private SharedPreferences files of the app context. edit returns a new
 * editor on each call, so the changes must go to save with that same editor, which writes
 * asynchronously through apply.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import com.torbedor.utils.AppContextHolder

/** Named key-value files (kept as SharedPreferences of the app context). */
open class KvStorage {
    companion object {
        fun getPreferences(name: String): SharedPreferences =
            AppContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE)

        fun edit(name: String): SharedPreferences.Editor = getPreferences(name).edit()

        fun save(editor: SharedPreferences.Editor) = editor.apply()

        fun allKeys(name: String): Set<String>? = getPreferences(name).all.keys
    }
}
