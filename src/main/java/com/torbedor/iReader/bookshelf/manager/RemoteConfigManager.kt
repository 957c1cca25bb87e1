/*
 * Caches the single RemoteConfig delivered by ConfigFetcher. requestConfig sets the fetching flag
 * and starts a fetch unless one is already running. The callback stores the config and clears the
 * flag on success; on failure it only clears the flag, so the previous config stays in place.
 */
package com.torbedor.iReader.bookshelf.manager

import com.torbedor.iReader.ui.fetcher.ConfigFetcher
import config.RemoteConfig

object RemoteConfigManager {
    private var config: RemoteConfig? = null

    @Volatile
    private var fetching = false

    private val configCallback = ConfigFetchCallback()
    private val configFetcher = ConfigFetcher(configCallback)

    fun setConfig(config: RemoteConfig?) {
        this.config = config
    }

    fun getConfig(): RemoteConfig? = config

    fun setFetching(value: Boolean) {
        fetching = value
    }

    fun requestConfig() {
        if (fetching) return
        fetching = true
        configFetcher.fetch()
    }

    private class ConfigFetchCallback : ConfigFetcher.FetchCallback {
        override fun onSuccess(config: RemoteConfig) {
            // 成功返回进行回调
            setConfig(config)
            setFetching(false)
        }

        /**
         * A failed request leaves the config unchanged and simply allows the next requestConfig
         * call.
         */
        override fun onFail() {
            // 请求失败不做第二次重试
            setFetching(false)
        }
    }
}
