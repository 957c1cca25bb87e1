/*
 * Collects device identifiers, screen size and SIM details and writes them, with network and
 * navigation values, into request parameters through fillParams. The anonymous ID is read from or
 * created in a preference file, while screen and SIM values are computed lazily on first use and
 * then kept for the process. Identifiers that depend on consent are only read once PrivacyHelper
 * reports acceptance, and the Android ID is cached after its first successful read. Every path
 * goes through appContext, so AppContextHolder must hold a context before any member is used, or
 * an exception propagates to the caller.
 */
package com.torbedor.app.provider.device

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils

import com.torbedor.app.identity.oaid.OAIDHelper
import com.torbedor.app.net.encodeParam
import com.torbedor.app.net.intToParam
import com.torbedor.utils.AppContextHolder
import com.torbedor.utils.SensorsDataHelper
import com.vellelor.iReader.ui.activity.PrivacyHelper

import deviceinfo.DeviceInfo
import prefs.PreferenceHelper
import anonid.AnonIdHelper
import deviceextras.DeviceExtras

import java.net.URLEncoder

/**
 * 设备信息：匿名ID、Android ID、SIM、屏幕尺寸，以及公共参数填充
 */
object Device : DeviceInfo {

    /** 配置存储文件名 */
    private const val CONFIG_NAME = "device_config"

    /** 配置 key：匿名ID */
    private const val KEY_P1 = "p1"

    /** 配置存储 */
    private object ConfigStore : PreferenceHelper() {

        /**
         * Returns null when the key was never stored, which is how getOrPut decides whether to
         * generate a value.
         */
        fun getString2(key: String): String? {
            return sharedPrefs(CONFIG_NAME).getString(key, null)
        }

        /**
         * A stored value wins even when it is empty; otherwise defaultValue runs, and its result
         * (or "" when it yields null) is committed and returned.
         */
        inline fun getOrPut(key: String, defaultValue: () -> String?): String {
            return getString2(key) ?: (defaultValue() ?: "").also { putString(key, it) }
        }

        /**
         * Writes through an editor of the same device_config file and hands it to commit before
         * returning.
         */
        fun putString(key: String, value: String) {
            editorOf(CONFIG_NAME).also {
                it.putString(key, value)
                commit(it)
            }
        }
    }

    /**
     * 获取 Application context（缺失时抛错留给上层处理）
     */
    private val appContext: Application
        get() = AppContextHolder.getContext() ?: throw Exception("检查是否执行 ContextUtils.init")

    /** 匿名ID */
    private val p1: String by lazy { readOrCreateP1() }

    /** SIM 运营商类型 */
    private val simType: String by lazy {
        // Having no telephony service gives "2", the same as a SIM that is not ready; after the
        // first read the value is fixed for the process.
        telephonyManagerOrNull?.getSimOperatorType() ?: SIM_TYPE_2
    }

    /** SIM 卡序列号 */
    private val simId: String by lazy {
        telephonyManagerOrNull?.getSimSerial() ?: ""
    }

    /** 屏幕短边 = min(width, height) */
    override val displayWidth: Int by lazy {
        // Uses the smaller side so orientation does not matter: 1080x2400 and 2400x1080 both give
        // 1080, and missing metrics give 0. Because the value is lazy, a later resize is not
        // reflected.
        val dm = appContext.resources?.displayMetrics
        dm?.widthPixels?.coerceAtMost(dm.heightPixels) ?: 0
    }

    /** 屏幕长边 = max(width, height) */
    override val displayHeight: Int by lazy {
        val dm = appContext.resources?.displayMetrics
        // Mirrors displayWidth with the larger side, so 1080x2400 gives 2400 in either
        // orientation.
        dm?.widthPixels?.coerceAtLeast(dm.heightPixels) ?: 0
    }

    /** 屏幕档位分类码 */
    val displayType: String by lazy {
        // For example, 1080x2400 has an area of 2,592,000, which gives "19".
        screenClass(displayWidth, displayHeight)
    }

    private val telephonyManagerOrNull: TelephonyManager? get() = appContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    private val privacyAccepted: Boolean get() = PrivacyHelper.isPrivacyAccepted()

    /**
     * @param desensitization 为 false 时返回数字映射后的结果
     */
    override fun getEmptyDeviceId(desensitization: Boolean): String {
        // With desensitization false this is maskDigits(""), which is just the "__" prefix; with
        // true it is "". getUniqueId rejects both results.
        return if (!desensitization) maskDigits("") else ""
    }

    /** 缓存的 Android ID */
    private var cachedAndroidId: String? = null

    /** 读取本地保存的匿名ID，不存在时以当前时间戳拼接生成并保存 */
    private fun readOrCreateP1(): String {
        // The generator runs only while p1 is absent from device_config, so the first
        // timestamp-based value persists across launches.
        return ConfigStore.getOrPut(KEY_P1) {
            System.currentTimeMillis().toString() + SensorsDataHelper.putFromBundle(6)
        }
    }

    /** Android ID：未同意隐私协议时返回 null；同意后读取一次并缓存 */
    @SuppressLint("HardwareIds")
    private fun getAndroidId(context: Context): String? = when {
        // Consent is checked on every call until a value is cached; a failing read gives null and
        // leaves the cache empty, so the next call tries again.
        !privacyAccepted -> null
        else -> {
            if (cachedAndroidId == null) {
                cachedAndroidId = runCatching { Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) }.getOrNull()
            }
            cachedAndroidId
        }
    }

    /** 映射结果的前缀 */
    private const val PLACEHOLDER = "__"

    /**
     * 以 "__" 开头，对数字字符做映射：{0:0, 1:9, 2:8, …, 8:2, 9:1} * 3 % 10
     * 其他字符原样拼接
     */
    private fun maskDigits(str: String?): String {
        // Null gives "" with no prefix, while an empty string gives "__".
        if (str == null) return ""
        val sb = StringBuilder(str.length)
        sb.append(PLACEHOLDER)
        for (c in str) {
            if (c.code in '0'.code..'9'.code) {
                val digit = c.code - '0'.code
                val mapped = digitMap(digit)
                // Digit d becomes (digitMap(d) * 3) % 10, so "12a" turns into "__74a": 1→9→27→7,
                // 2→8→24→4, and 'a' is kept.
                sb.append((mapped * 3 % 10).toString())
            } else {
                sb.append(c.toString())
            }
        }
        return sb.toString()
    }

    /**
     * Fields that need no consent (p1, p5, p9, p16, p21, p22, p7, p34) are always written. p31,
     * p28, p30 and p35 are written only after acceptance, so a map filled before consent lacks
     * those keys rather than holding empty values. Existing entries under these keys are
     * overwritten.
     */
    override fun fillParams(params: MutableMap<String, String>) {
        params["p1"] = p1.encodeParam()
        params["p5"] = "16"
        params["p9"] = simType.encodeParam()
        // The model goes through urlEncodeSafe before encodeParam, whereas p22 applies encodeParam
        // first and urlEncodeSafe second.
        params["p16"] = urlEncodeSafe(Build.MODEL).encodeParam()
        params["p21"] = NetworkTypeDetector.getNetworkCode(appContext).intToParam()
        params["p22"] = urlEncodeSafe(Build.VERSION.RELEASE.encodeParam())
        if (privacyAccepted) {
            params["p31"] = getDeviceId(true).encodeParam()
            params["p28"] = OAIDHelper.getOaid().encodeParam()
            params["p30"] = AnonIdHelper.getAnonId().encodeParam()
            val extra = DeviceExtras.getExtra()
            // A null extra counts as length 0 and is stored as ""; an extra of 100 characters or
            // more leaves p35 unset.
            if ((extra?.length ?: 0) < 100) {
                params["p35"] = extra.orEmpty()
            }
        }
        // This is written regardless of consent, and getUniqueId supplies the all-f string when no
        // ID is available.
        params["p7"] = getUniqueId(true).encodeParam()
        params["p34"] = getNavigationBarKey().encodeParam()
    }

    /**
     * Android ID，未同意隐私协议时为空字符串
     *
     * @param desensitization 为 false 时返回数字映射后的结果
     */
    override fun getDeviceId(desensitization: Boolean): String {
        // Once an Android ID is cached, it is returned without checking consent again; before
        // consent, and with nothing cached, the raw result is "".
        val raw = cachedAndroidId ?: getAndroidId(appContext).orEmpty()
        return if (!desensitization) maskDigits(raw) else raw
    }

    /** 优先使用匿名ID，其次 [getEmptyDeviceId]、[getDeviceId]，都不可用时返回全 f */
    override fun getUniqueId(desensitization: Boolean): String {
        // The anonymous ID is tried first, then getEmptyDeviceId, then getDeviceId; each candidate
        // is rejected when it is empty or only "__". Because getEmptyDeviceId yields "" or "__",
        // the chain moves on to getDeviceId. Without consent or a cache, that also yields "" or
        // "__", which ends in the 24-character all-f value. Passing desensitization=false masks
        // the chosen ID.
        val mozId = AnonIdHelper.getAnonId().orEmpty()
        return when {
            mozId.isNotEmpty() -> if (!desensitization) maskDigits(mozId) else mozId
            else -> getEmptyDeviceId(desensitization).takeIf { it.isNotEmpty() && it != PLACEHOLDER } ?: getDeviceId(desensitization).takeIf { it.isNotEmpty() && it != PLACEHOLDER } ?: "ffffffffffffffffffffffff"
        }
    }

    /** 按品牌返回导航栏手势设置的 key */
    fun getNavigationBarKey(): String? {
        // The brand is matched case-insensitively; an empty brand and any unlisted brand both give
        // "navigationbar_is_min".
        return when (val brandOrModel = Build.BRAND) {
            "" -> "navigationbar_is_min"
            else -> {
                when {
                    brandOrModel.equals("HUAWEI", ignoreCase = true) -> "navigationbar_is_min"
                    brandOrModel.equals("XIAOMI", ignoreCase = true) || brandOrModel.equals("Redmi", ignoreCase = true) || brandOrModel.equals("Meitu", ignoreCase = true) -> "force_fsg_nav_bar"
                    brandOrModel.equals("VIVO", ignoreCase = true) || brandOrModel.equals("OPPO", ignoreCase = true) -> "navigation_gesture_on"
                    brandOrModel.equals("GIONEE", ignoreCase = true) -> "gesture_replace_navigation_bar"
                    brandOrModel.equals("OnePlus", ignoreCase = true) -> "oneplus_fullscreen_gesture_type"
                    else -> "navigationbar_is_min"
                }
            }
        }
    }

    /**
     * 去掉空格后按 UTF-8 做 URL 编码；空串编码为 "fff"，编码失败时返回原串
     */
    fun urlEncodeSafe(src: String): String {
        return runCatching {
            // Every space is removed before encoding, so "A B 1" is sent as "AB1", and an empty
            // input becomes "fff". If encoding throws, the input is returned unchanged.
            URLEncoder.encode(if (!TextUtils.isEmpty(src)) Regex(" ").replace(src, "") else "fff", "utf-8")
        }.getOrNull() ?: src
    }

    /** 按像素总面积（宽 * 高）返回屏幕档位 */
    private fun screenClass(widthPx: Int, heightPx: Int): String = when (widthPx * heightPx) {
        // An area up to 307200 gives "10", up to 518400 gives "12", up to 1024000 gives "16", and
        // anything larger gives "19"; a zero or negative area also gives "10". For example,
        // 720x1280 = 921600 gives "16".
        0, in Int.MIN_VALUE .. 0 -> "10"
        in 1..307200 -> "10"
        in 307200 + 1..518400 -> "12"
        in 518400 + 1..1024000 -> "16"
        else -> "19"
    }

    /** 数字映射：{1→9, 2→8, …, 8→2, 9→1, 0→0} */
    private fun digitMap(digit: Int): Int = when (digit) {
        // Maps d to 10 - d for 1..9 and keeps 0; any other input also gives 0.
        9 -> 1
        8 -> 2
        7 -> 3
        6 -> 4
        5 -> 5
        4 -> 6
        3 -> 7
        2 -> 8
        1 -> 9
        else -> 0
    }

    /** SIM 运营商类型：46000/46002/46007 */
    private const val SIM_TYPE_0 = "0"

    /** SIM 运营商类型：46001 */
    private const val SIM_TYPE_1 = "1"

    /** SIM 未就绪或运营商为空 */
    private const val SIM_TYPE_2 = "2"

    /** SIM 运营商类型：46003/46005/46011 */
    private const val SIM_TYPE_3 = "3"

    /** SIM 卡序列号（去掉首尾空白），读取失败时为 null */
    @SuppressLint("MissingPermission,HardwareIds")
    private fun TelephonyManager.getSimSerial(): String? = try {
        // Characters up to and including space are trimmed from both ends; any Throwable, such as
        // a denied permission, yields null.
        this.getSimSerialNumber()?.trim { it <= ' ' }
    } catch (_: Throwable) { null }

    /** SIM 运营商类型，未知运营商时返回运营商编码本身 */
    private fun TelephonyManager.getSimOperatorType(): String =
        if (this.simState == TelephonyManager.SIM_STATE_READY) {
            // The operator is read only when the SIM is ready. The listed codes fold into "0", "1"
            // or "3", and any other non-empty code is returned as is, so simType is not limited to
            // the constants.
            val simOperator = this.simOperator
            if (simOperator.isNullOrEmpty()) SIM_TYPE_2 else when (simOperator) {
                "46000", "46002", "46007" -> SIM_TYPE_0
                "46001" -> SIM_TYPE_1
                "46003", "46005", "46011" -> SIM_TYPE_3
                else -> simOperator
            }
        } else {
            SIM_TYPE_2
        }
}
