/*
 * Exposes SPStore's files by name; commit writes synchronously and returns whether it succeeded,
 * unlike SPStore.save's apply.
 */
package prefs

import android.content.SharedPreferences
import storage.SPStore

open class PreferenceHelper : SPStore() {
    fun sharedPrefs(name: String): SharedPreferences = getSP(name)

    fun editorOf(name: String): SharedPreferences.Editor = getEditor(name)

    fun commit(editor: SharedPreferences.Editor) = editor.commit()
}
