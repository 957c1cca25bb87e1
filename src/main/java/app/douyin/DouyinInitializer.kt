/*
 * Sets up the DouYinSDK singleton from the Application, then applies a video config with a feed
 * draw ad setting. The init outcome reaches only InitListener, which logs it, so the video config
 * call runs right after init whether or not init succeeds.
 */
package app.douyin

import android.app.Application
import app.sdk.DouYinSdkInitializer
import com.bytedance.android.dy.sdk.DouYinSDK
import com.bytedance.android.dy.sdk.api.InitializeListener
import com.bytedance.android.dy.sdk.api.SdkInitConfig
import com.bytedance.android.dy.sdk.api.privacy.DYPrivacyConfig
import com.bytedance.android.dy.sdk.internal.awemeopen.FeedDrawAdConfig
import com.bytedance.android.dy.sdk.internal.awemeopen.VideoInitConfig
import com.torbedor.utils.LOG

object DouyinInitializer: DouYinSdkInitializer() {

    private const val sdkName = "douyin"
    /**
     * These feed the SdkInitConfig builder in order: app id, package name, version and a 10000 ms
     * timeout; channel reuses the package string.
     */
    private const val appId = "YOUR_DOUYIN_APP_ID"
    private const val packageName = "com.example.shortvideo"
    private const val version = "1.0.0"
    private const val timeoutMillis = 10000L
    private const val channel = "com.example.shortvideo"

    override fun initialize(application: Application) { // 初始化抖音SDK
        DouYinSDK.getInstance().init(
            SdkInitConfig.Builder(
                application,
                appId,
                packageName,
                version,
                timeoutMillis
            ).channel(channel).privacyConfig(
                DYPrivacyConfig.Builder().isCanUseImei(false).isCanUseMac(false).build()
            ).initializeListener(InitListener()).build()
        )

        // 初始化信息流广告样式
        DouYinSDK.getInstance().intVideoConfig(VideoInitConfig.Builder().setFeedDrawAdConfig(
            FeedDrawAdConfig()).build())
    }

    private class InitListener(): InitializeListener {
        /**
         * Only logs the failure code under the douyin tag; nothing is retried.
         */
        override fun onInitializeFail(failedCode: Int) {
            LOG.b(sdkName, "onInitializeFail: $failedCode")
        }

        override fun onInitializeSuccess() {
            LOG.b(sdkName, "onInitializeSuccess")
        }

    }
}
