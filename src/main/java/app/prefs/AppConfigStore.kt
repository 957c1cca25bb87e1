/*
 * Wraps SPStore to read and write typed values, mostly in the common_config preference file, with
 * a few methods that take another file name instead. Each setter makes its edit on the editor from
 * getEditor and passes it to save in the same call, so every value is written on its own. Getters
 * read straight from getSP with the caller's default. The @JvmStatic marks let Java code call
 * these as static methods.
 */
package app.prefs

import android.content.SharedPreferences
import com.torbedor.utils.LOG
import storage.SPStore

object AppConfigStore : SPStore() {

    const val KEY_PRIVACY_REJECT_TIME = "key_privacy_reject_time"

    // 通用配置
    private const val COMMON_CONFIG_NAME = "common_config"

    const val PLUGIN_PAGE_CONFIG = "plugin_page_config"

    const val KEY_DELIVERY_DATA = "key_delivery_data"

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        save(
            getEditor(COMMON_CONFIG_NAME).putBoolean(key, value)
        )
    }

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return getSP(COMMON_CONFIG_NAME).getBoolean(key, defaultValue)
    }

    @JvmStatic
    fun getString(key: String, defaultValue: String?): String? {
        return getSP(COMMON_CONFIG_NAME).getString(key, defaultValue)
    }

    /**
     * Reads from the named file instead of common_config; putStringIn is the matching write.
     */
    @JvmStatic
    fun getStringFrom(configName: String, key: String, defaultValue: String?): String? {
        return getSP(configName).getString(key, defaultValue)
    }

    @JvmStatic
    fun putString(key: String, value: String) {
        save(
            getEditor(COMMON_CONFIG_NAME).putString(key, value)
        )
    }

    @JvmStatic
    fun putFloat(key: String, value: Float) {
        save(
            getEditor(COMMON_CONFIG_NAME).putFloat(key, value)
        )
    }

    @JvmStatic
    fun getFloat(key: String, defaultValue: Float): Float {
        return getSP(COMMON_CONFIG_NAME).getFloat(key, defaultValue)
    }

    @JvmStatic
    fun putInt(key: String, value: Int) {
        save(
            getEditor(COMMON_CONFIG_NAME).putInt(key, value)
        )
    }

    @JvmStatic
    fun getInt(key: String, defaultValue: Int): Int {
        return getSP(COMMON_CONFIG_NAME).getInt(key, defaultValue)
    }

    @JvmStatic
    fun putLong(key: String, value: Long) {
        save(
            getEditor(COMMON_CONFIG_NAME).putLong(key, value)
        )
    }

    @JvmStatic
    fun getLong(key: String, defaultValue: Long): Long {
        return getSP(COMMON_CONFIG_NAME).getLong(key, defaultValue)
    }

    /**
     * Takes the key from the caller rather than using KEY_PRIVACY_REJECT_TIME, and logs the value
     * before saving it.
     */
    @JvmStatic
    fun setPrivacyRejectTime(key: String, value: Long) {
        LOG.logMessage("setPrivacyRejectTime $value")
        save(
            getEditor(COMMON_CONFIG_NAME).putLong(key, value)
        )
    }

    @JvmStatic
    fun getPrivacyRejectTime(key: String, defaultValue: Long = 0L): Long {
        // Reads the preference twice, once for the log line and once for the return value; a
        // missing key gives 0 unless another default is passed.
        LOG.logMessage("getPrivacyRejectTime " + getSP(COMMON_CONFIG_NAME).getLong(key, defaultValue))
        return getSP(COMMON_CONFIG_NAME).getLong(key, defaultValue)
    }

    @JvmStatic
    fun removeValue(key: String) {
        save(
            getEditor(COMMON_CONFIG_NAME).remove(key)
        )
    }

    /**
     * Passing null for value makes the Android editor remove the key, the same as removeValue.
     */
    @JvmStatic
    fun putNullableString(key: String, value: String?) {
        save(
            getEditor(COMMON_CONFIG_NAME).putString(key, value)
        )
    }

    @JvmStatic
    fun getStringWithDefault(key: String, defaultValue: String = ""): String? {
        return getSP(COMMON_CONFIG_NAME).getString(key, defaultValue)
    }

    @JvmStatic
    fun putStringIn(configName: String, key: String, value: String?) {
        save(
            getEditor(configName).putString(key, value)
        )
    }

    fun obtainPreferences(name: String, mode: Int): SharedPreferences {
        return obtainSP(name, mode)
    }
}
