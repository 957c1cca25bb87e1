/*
 * Keeps an in-memory set of shielded book ids, loaded from SharedPreferences on first access to
 * the object and extended by server responses. isShieldedBook answers lookups against that set,
 * and requestRiskBooks fetches the list, merges it into memory and preferences, and can answer for
 * one book once the response arrives. A separate UI path shows a non-cancelable notice dialog that
 * finishes the host activity when its button is clicked, with exposure and click events tracked.
 */
package com.torbedor.iReader.bookshelf.manager

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dj.sevenRead.R
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.adThird.AdStatistics
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.NetworkUtil
import com.torbedor.iReader.tools.Util
import com.torbedor.net.HttpChannel
import com.torbedor.net.HttpEvent
import java.util.Collections
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONObject

/**
 * 风险黑名单工具类
 */
object RiskBookUtil {

    const val TAG = "RiskBookUtil"
    const val ONE_HOUR_MS = 60 * 60 * 1000 // 1小时

    // 当前正在请求中 标记：防止多处同时触发重复请求
    @Volatile
    private var requesting = false

    /**
     * A synchronized set makes single calls thread-safe, but iterating it needs the explicit lock
     * taken in parseRiskBooks.
     */
    private val shieldedBookIds: MutableSet<String> = Collections.synchronizedSet(mutableSetOf<String>())

    init {
        // 启动时将本地缓存的屏蔽书籍id读入内存
        SPHelper.getInstance().getString("sp_key_risk_shielding_book_ids", "")?.let {
            if (!it.isNullOrEmpty()) {
                parseRiskBooks(JSONArray(it), true)
            }
        }
    }

    @JvmStatic
    fun isShieldedBook(bookId: String?, riskBook: Boolean): Boolean {
        if (bookId.isNullOrEmpty()) {
            return false
        }
        // 本地是否存在屏蔽书籍
        if (shieldedBookIds.isEmpty()) {
            return false
        }

        if (shieldedBookIds.contains(bookId)) {
            // 按需提示书籍已下架
            if (riskBook) {
                APP.showToast("书籍已下架")
            }
            return true
        }
        return false
    }

    @JvmStatic
    fun refreshRiskBooks() {
        fetchRiskBooks()
    }

    // 解析风险书籍id并写入内存，非缓存来源时同步保存到本地
    @JvmStatic
    fun parseRiskBooks(bookArray: JSONArray, riskFromCache: Boolean): Set<String> {
        try {
            LOG.D(TAG, "解析：是否来自缓存：$riskFromCache,具体内容：$bookArray")
            val length = bookArray.length()
            for (i in 0 until length) {
                // optString turns non-string entries into text, so a numeric 123 is stored as
                // "123" and still matches string ids.
                shieldedBookIds.add(bookArray.optString(i))
            }

            // 服务器返回的数据如果来自缓存，则不做其他额外操作；否则进行本地缓存
            if (!riskFromCache) {
                val localBooks = SPHelper.getInstance().getString("sp_key_risk_shielding_book_ids", "")
                // The first save stores the server array as-is; after that, the whole in-memory
                // set is written, which already holds old and new ids, so ids are only ever added.
                if (localBooks.isNullOrBlank()) {
                    SPHelper.getInstance().setString(
                        "sp_key_risk_shielding_book_ids",
                        bookArray.toString()
                    )
                    LOG.D(TAG, "保存数据：$bookArray")
                } else {
                    val jsonArray = JSONArray()
                    // 解析内存中的风险书籍，然后添加到json中进行处理
                    synchronized(shieldedBookIds) {
                        shieldedBookIds.forEach { bookId ->
                            jsonArray.put(bookId)
                        }
                    }
                    SPHelper.getInstance().setString(
                        "sp_key_risk_shielding_book_ids",
                        jsonArray.toString()
                    )
                    LOG.D(TAG, "合并旧数据：new=$jsonArray local=$localBooks")
                }
            }
        } catch (e: Throwable) {
            // 解析失败时忽略
        }
        // Returns the live shared set, not a copy, so later additions are visible to the caller.
        return shieldedBookIds
    }

    // 获取风险书籍黑名单
    @JvmStatic
    fun fetchRiskBooks() {
        requestRiskBooks(null, null)
    }

    /**
     * @param callback 回调是否在黑名单中
     * @param bookId 传入书籍id，请求完成后本地判定是否在黑名单中。
     */
    @JvmStatic
    fun requestRiskBooks(
        bookId: String? = null,
        callback: ((riskBook: Boolean) -> Unit)? = null
    ) {
        // 已经在请求中，直接跳出，防止重复请求
        synchronized(this) {
            if (requesting) return
            if (NetworkUtil.isNetworkUnavailable()) return

            requesting = true
        }
        val httpChannel = HttpChannel()
        httpChannel.setOnHttpEventListener { event, eventType, data: Any? ->
            onRiskBooksResponse(
                bookId,
                callback,
                event,
                eventType,
                data
            )
        }
        LOG.D(TAG, "请求黑名单：" + URL.appendURLParam(URL.URL_GET_RISK_BLACK_BOOK_INFO))
        httpChannel.getUrlString(URL.appendURLParam(URL.URL_GET_RISK_BLACK_BOOK_INFO))
    }

    private fun onRiskBooksResponse(
        bookId: String?,
        callback: ((riskBook: Boolean) -> Unit)?,
        event: HttpEvent?,
        eventType: Int,
        data: Any?,
    ) {
        // The flag is cleared on every event the channel reports, but only eventType 5 is parsed.
        requesting = false

        if (eventType == 5) {
            // A non-string or malformed body ends handling here without invoking the callback.
            val json = runCatching { JSONObject(data as String) }.getOrNull() ?: return
            if (json.optInt("code") == 0) {
                val bookArray = json.optJSONArray("body")
                bookArray?.run {
                    val currBooks = parseRiskBooks(bookArray, false)
                    // The callback runs only when both a book id and a callback were given, and
                    // only for a code-0 response with a body array.
                    if (bookId != null && callback != null) {
                        callback(currBooks.contains(bookId))
                    }
                }
            }
        }
    }

    /**
     * 弹出书籍隔离提示弹窗
     */
    private fun showRiskBookDialog(activity: Activity?) {
        if (activity == null || activity.isFinishing) return
        val dialog = Dialog(activity)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val view =
            LayoutInflater.from(activity).inflate(R.layout.dialog_risk_book_tips, null, false)
        // White background with 12dp rounded corners; the dialog window itself is transparent, so
        // the rounding shows.
        view.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), Color.WHITE))

        view.findViewById<TextView>(R.id.risk_close).setOnClickListener {
            // The activity is finished inside the click handler, so the dismiss below runs only
            // when that finish actually happened and was not skipped as a quick click.
            onRiskDialogClick(activity, it)
            if (activity.isFinishing) {
                dialog.dismiss()
            }
        }
        val layoutParams =
            ViewGroup.LayoutParams((DeviceInfor.DisplayWidth() * 0.86f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // The back key and outside taps cannot close the dialog, so the close button is the only
        // way out.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(view, layoutParams)
        dialog.show()

        val jsonObject = JSONObject()
        jsonObject.put("position", "书籍隔离弹窗")
        jsonObject.put("window_name", "书籍隔离弹窗")
        AdStatistics.track("pop_window", jsonObject)
    }

    private fun onRiskDialogClick(activity: Activity?, view: View?) {
        // Repeated rapid clicks are ignored, which leaves both the dialog and the activity open.
        if (Util.inQuickClick()) return
        // The tracked content is the close button's own text.
        val content = (view as TextView).text
        val jsonObject = JSONObject()
        jsonObject.put("position", "书籍隔离弹窗")
        jsonObject.put("window_name", "书籍隔离弹窗")
        jsonObject.put("content", content)
        AdStatistics.track("click_window", jsonObject)
        activity?.finish()
    }

    fun showRiskBookTips(activity: Activity?) {
        // Posted to the UI thread so callers on any thread can request the dialog.
        PluginRely.runOnUiThread(Runnable {
            showRiskBookDialog(activity)
        })
    }
}
