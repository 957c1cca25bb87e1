/*
 * Turns the current connection into one integer code for request parameters. resolveNetworkType
 * picks a connected network, preferring the active one and otherwise a connected mobile network,
 * then maps Wi-Fi, other types and mobile APN names to small base codes. getMobileNetworkCode adds
 * the telephony network type plus a class read by reflection. getNetworkCode combines the two as
 * sub * 100 + base and turns any failure into 99. Before privacy acceptance the base code is 1 and
 * no active-network lookup happens.
 */
package com.torbedor.app.provider.device

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

import com.hjq.permissions.x_2
import com.vellelor.iReader.ui.activity.PrivacyHelper

import java.lang.reflect.Method
import java.util.Locale

/**
 * 网络类型检测
 */
object NetworkTypeDetector {

    // ==================== 内部常量 ====================

    private const val NET_NONE: Int = 99
    /**
     * NET_DEFAULT and NET_CMWAP share 0, and NET_MOBILE covers two APN names, so a code does not
     * always identify a single APN.
     */
    private const val NET_DEFAULT: Int = 0
    private const val NET_CMWAP: Int = 0
    private const val NET_OTHER: Int = 1
    private const val NET_UNIWAP: Int = 2
    private const val NET_WIFI: Int = 3
    private const val NET_3GWAP: Int = 4
    private const val NET_3GNET: Int = 5
    private const val NET_EVDO: Int = 6
    private const val NET_HSPA: Int = 7
    private const val NET_UNINET: Int = 8
    private const val NET_CTWAP: Int = 9
    private const val NET_MOBILE: Int = 10  // #777, ctnet
    private const val NET_CTLTE: Int = 11

    // ==================== 内部实现 ====================

    private fun isPrivacyAccepted(): Boolean = PrivacyHelper.isPrivacyAccepted()

    /**
     * 解析联网类型
     * 优先级：传入或当前活动网络 → 已连接的移动网络 → 无网络
     */
    private fun resolveNetworkType(context: Context, providedInfo: NetworkInfo?): Int {
        // This returns 1, the same value as NET_OTHER, so the code alone cannot tell missing
        // consent from an unlisted network type.
        if (!isPrivacyAccepted()) return 1

        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        var networkInfo = providedInfo ?: try {
            manager?.activeNetworkInfo
        } catch (_: Exception) {
            return 1
        }

        if (networkInfo == null) {
            return NET_NONE
        }

        if (networkInfo.state != NetworkInfo.State.CONNECTED) {
            // Each connected mobile entry replaces the previous choice, so the last one in the
            // list wins; connected non-mobile entries are skipped.
            val list = manager?.allNetworkInfo ?: return NET_NONE
            for (info in list) {
                if (info.state == NetworkInfo.State.CONNECTED) {
                    if (info.type == ConnectivityManager.TYPE_MOBILE) {
                        networkInfo = info
                    }
                }
            }
        }

        if (networkInfo == null || networkInfo.state != NetworkInfo.State.CONNECTED) {
            return NET_NONE
        }

        return when (networkInfo.type) {
            ConnectivityManager.TYPE_WIFI -> NET_WIFI
            ConnectivityManager.TYPE_MOBILE -> {
                // APN names are compared in lowercase, so "CMNET" and "cmnet" map alike; a null
                // extraInfo becomes "" and ends as NET_OTHER.
                when (networkInfo.extraInfo?.lowercase(Locale.ROOT) ?: "") {
                    "cmnet" -> NET_OTHER
                    "#777" -> NET_MOBILE
                    "cmwap" -> NET_CMWAP
                    else -> {
                        val apn = networkInfo.extraInfo?.lowercase(Locale.ROOT) ?: ""
                        when (apn) {
                            "ctnet" -> NET_MOBILE
                            "ctwap" -> NET_CTWAP
                            "uninet" -> NET_UNINET
                            "3gnet" -> NET_3GNET
                            "uniwap" -> NET_UNIWAP
                            "ctlte" -> NET_CTLTE
                            "3gwap" -> NET_3GWAP
                            else -> NET_OTHER
                        }
                    }
                }
            }
            else -> NET_OTHER
        }
    }

    // ==================== 对外接口 ====================

    /**
     * 获取联网类型编码
     *
     * 返回格式：移动网络细分编码 * 100 + 联网类型编码；出错时返回 99
     */
    fun getNetworkCode(context: Context): Int {
        return try {
            val baseCode = resolveNetworkType(context, null)
            val subCode = getMobileNetworkCode(context)
            // For example, a sub code of 313 with Wi-Fi (3) gives 31303; when the sub code is 0,
            // the result is the base code alone.
            subCode * 100 + baseCode
        } catch (_: Throwable) {
            NET_NONE
        }
    }

    /**
     * 获取移动网络细分编码：网络分类 * 100 + 网络类型
     * 无 READ_PHONE_STATE 权限或网络类型未知时返回 0
     */
    private fun getMobileNetworkCode(context: Context): Int {
        // When x_2.j returns false for READ_PHONE_STATE, the sub code is 0 and getNetworkCode
        // reports only the base code.
        if (!x_2.j(context, android.Manifest.permission.READ_PHONE_STATE)) {
            return 0
        }
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return 0
        val networkType = tm.networkType
        if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            return 0
        }
        var param = 0
        try {
            // 隐藏方法，通过反射读取网络分类
            val networkClass: Method = tm.javaClass.getDeclaredMethod("getNetworkClass", Int::class.java)
            // If reflection fails, param stays 0 and the result is the bare network type; a class
            // of 3 with type 13 gives 313.
            param = networkClass.invoke(tm, networkType) as Int
        } catch (_: Exception) {
        }
        return param * 100 + networkType
    }
}
