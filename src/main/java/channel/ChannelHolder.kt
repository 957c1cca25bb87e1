package channel

import appinfo.AppInfoProvider

/** The install channel, as the app-info service reads it from the APK. */
object ChannelHolder {
    class Channel(val channelId: String) {
        /** The channel as a number, 0 when it is not numeric. */
        fun code(): Int = channelId.toIntOrNull() ?: 0
    }

    fun getChannel(): Channel = Channel(AppInfoProvider.get().getChannelId())
}
