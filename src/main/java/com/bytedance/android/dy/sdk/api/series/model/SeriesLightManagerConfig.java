/*
 * The config given to initSeriesLight, which carries only the player listener. Because the
 * constructor is private and takes a Builder, instances come only from build().
 */
package com.bytedance.android.dy.sdk.api.series.model;

import com.bytedance.android.dy.sdk.api.series.listener.SeriesLightPlayerListener;

public class SeriesLightManagerConfig {
    public SeriesLightPlayerListener playerListener;

    private SeriesLightManagerConfig(Builder builder){
        this.playerListener = builder.playerListener;
    }


    public static class Builder {
        private SeriesLightPlayerListener playerListener;

        public SeriesLightManagerConfig build() {
            return new SeriesLightManagerConfig(this);
        }


        /**
         * If this is never called, the built config's playerListener is null.
         */
        public Builder playerListener(SeriesLightPlayerListener playerListener) {
            this.playerListener = playerListener;
            return this;
        }

    }
}
