/*
 * Decides whether a tech trace is dropped before it is reported, using a table (blacklist) that
 * maps event names to sampling thresholds out of 100. Object init loads the table from key-value
 * storage. registerDefaults fills in only the names that are missing, and updateBlacklist merges a
 * remotely fetched config into the table and persists it. shouldFilter reads the table to drop or
 * keep each trace. Every read and write of the table after init happens under the object's
 * monitor.
 */
package com.torbedor.app.tech.trace

import com.torbedor.app.tech.trace.api.AbsTechTrace
import com.torbedor.app.tech.trace.api.CompensationLogic
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import storage.KvStorage

/**
 * Storage name used both for reading the table (prefs, allKeys) and for writing it in
 * saveBlacklist.
 */
private const val MMKV_CONFIG_NAME = "eva_tech_trace_blacklist"

/**
 * Exclusive bound of the random draw in shouldFilter, so thresholds act as percentages: 0 drops
 * every trace, and 100 or more keeps every trace.
 */
private const val DEFAULT_SAMPLE_THRESHOLD = 100

internal object TechTraceFilter : KvStorage() {

    private val prefs = KvStorage.getPreferences(MMKV_CONFIG_NAME)

    /**
     * Event name to threshold. It is assigned once in init and afterwards changed only while
     * holding this object's lock.
     */
    private var blacklist: MutableMap<String, Int>

    /**
     * Writes every in-memory entry to storage in one edit and commits it; stored keys absent from
     * the map are left untouched.
     */
    @Synchronized
    private fun saveBlacklist() {
        val name = MMKV_CONFIG_NAME
        val edit = KvStorage.edit(name)
        for ((key, value) in blacklist) {
            edit.putInt(key, value)
        }
        KvStorage.save(edit)
    }

    init {
        // 从本地存储读取已保存的黑名单
        val map = mutableMapOf<String, Int>()
        // A null key set leaves the table empty; a stored value is read with 1 as its fallback.
        val keys = KvStorage.allKeys(MMKV_CONFIG_NAME)
        keys?.forEach {
            map[it] = prefs.getInt(it, 1)
        }
        SlsTechTraceReporter.log(msg = "【黑名单】初始化 $map")
        this.blacklist = map
    }

    /**
     * Defaults never replace entries loaded from storage or fetched remotely. They are kept in
     * memory only, since only updateBlacklist writes to storage.
     */
    @Synchronized
    fun registerDefaults(defBlacklist: Map<String, Int>) {
        SlsTechTraceReporter.log(msg = "【黑名单】注册默认 $defBlacklist")
        val add = mutableMapOf<String, Int>()
        for ((k, v) in defBlacklist) {
            // 已有的不覆盖
            if (!blacklist.containsKey(k)) {
                add[k] = v
            }
        }
        SlsTechTraceReporter.log(msg = "【黑名单】新增（指当前黑名单中不存在）默认 $add")

        for ((k, v) in add) {
            blacklist[k] = v
        }
    }


    /**
     * The lock covers only launching the coroutine. The fetch runs on the IO dispatcher, and the
     * merge takes the lock again. On failure an UpdateBlacklistFailTrace is reported and the table
     * is unchanged. An empty result is ignored, and otherwise remote values overwrite entries of
     * the same name before the whole table is saved.
     */
    @Synchronized
    internal fun updateBlacklist() {
        GlobalScope.launch(Dispatchers.IO) {
            runCatching {
                RequestProvider.fetchFilterConfig()
            }.onFailure {
                UpdateBlacklistFailTrace(it).report()
            }.getOrNull()?.let {
                if (it.isNotEmpty()) {
                    synchronized(this@TechTraceFilter) {
                        blacklist.putAll(it)
                        saveBlacklist()
                    }
                }
            }
        }
    }

    /**
     * Returning true means the trace is dropped.
     */
    @Synchronized
    fun shouldFilter(trace: AbsTechTrace): Boolean {
        val eventName = trace.eventName

        // Unlisted ErrorTechTrace and CompensationTechTrace instances are dropped; every other
        // unlisted event is kept.
        if (!blacklist.containsKey(eventName)) {
            if (trace is ErrorTechTrace) {
                SlsTechTraceReporter.log(msg = "【筛选】【$eventName】sdk 内部埋点，默认不上报")
                return true
            }

            if (trace is CompensationLogic.CompensationTechTrace) {
                SlsTechTraceReporter.log(msg = "【筛选】【$eventName】sdk 内部埋点，默认不上报")
                return true
            }

            // 不参与黑名单筛选，直接上报
            SlsTechTraceReporter.log(msg = "【筛选】【$eventName】不再黑名单中，不参与筛选")
            return false
        } else {
            val sampleThreshold = blacklist[eventName] ?: DEFAULT_SAMPLE_THRESHOLD
            if (sampleThreshold == 0) {
                SlsTechTraceReporter.log(msg = "【筛选】【$eventName】采样率为：0，直接被筛掉")
                return true
            }

            // 在黑名单中，按采样率随机决定是否上报
            val sampleResult = Random.nextInt(DEFAULT_SAMPLE_THRESHOLD)
            SlsTechTraceReporter.log(msg = "【筛选】【$eventName】采样率为：$sampleThreshold ,当前结果：$sampleResult")
            // 结果不小于采样率时被筛掉
            return sampleResult >= sampleThreshold
        }
    }

}
