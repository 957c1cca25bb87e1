/*
 * Carries the series id and starting episode index for the series video activity. The nested
 * Builder's build() copies both values into a new instance through the private constructor.
 */
package com.bytedance.android.dy.sdk.api.series;

public class SeriesVideoActivityConfig {
    public Long seriesId;
    public int currentIndex;

    private SeriesVideoActivityConfig() {
    }

    private SeriesVideoActivityConfig(Builder builder) {
        this.seriesId = builder.seriesId;
        this.currentIndex = builder.currentIndex;
    }

    public static class Builder {
        private Long seriesId;
        /**
         * This field is public, so it can be set directly without setCurrentIndex. It defaults to
         * 0.
         */
        public int currentIndex;

        public SeriesVideoActivityConfig build() {
            return new SeriesVideoActivityConfig(this);
        }

        public Builder setCurrentIndex(int index) {
            this.currentIndex = index;
            return this;
        }

        /**
         * Unlike the feed layout builder, this setter takes a boxed Long, so null passes straight
         * through.
         */
        public Builder setSeriesId(Long seriesId) {
            this.seriesId = seriesId;
            return this;
        }
    }
}
