/*
 * Instance helpers over SharedPreferences files of the app context; getSP and getEditor use
 * private mode, and save writes asynchronously with apply.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import com.torbedor.utils.AppContextHolder

/** SharedPreferences files of the app context, by name. */
open class SPStore {
    fun obtainSP(name: String, mode: Int): SharedPreferences =
        AppContextHolder.getContext().getSharedPreferences(name, mode)

    fun getSP(name: String): SharedPreferences = obtainSP(name, Context.MODE_PRIVATE)

    fun getEditor(name: String): SharedPreferences.Editor = getSP(name).edit()

    fun save(editor: SharedPreferences.Editor) = editor.apply()
}
