/* Stand-in for the Tanx ad SDK's ad request (com.alimm.tanx.core.request.TanxAdSlot). */
package com.alimm.tanx.core.request;

import com.alimm.tanx.core.ad.ad.reward.model.VideoParam;

/**
 * Only pid survives build; adCount, wifi and video settings are dropped, unlike in the SDK.
 */
public class TanxAdSlot {
    public final String pid;

    TanxAdSlot(String pid) {
        this.pid = pid;
    }

    public static class Builder {
        private String pid;

        public Builder adCount(int count) {
            return this;
        }

        public Builder pid(String pid) {
            this.pid = pid;
            return this;
        }

        public Builder setCacheUnderWifi(boolean b) {
            return this;
        }

        public Builder setPlayUnderWifi(boolean b) {
            return this;
        }

        public Builder setNotAutoPlay(boolean b) {
            return this;
        }

        public Builder setVideoParam(VideoParam param) {
            return this;
        }

        public TanxAdSlot build() {
            return new TanxAdSlot(pid);
        }
    }
}
