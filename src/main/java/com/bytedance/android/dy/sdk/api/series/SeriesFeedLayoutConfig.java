/*
 * Configures the series feed layout: which series to show, the starting episode index, the list's
 * bottom offset, and the load and player listeners. Callers chain setters on the nested Builder,
 * and build() hands the builder to the private constructor, which copies all five values. On the
 * result only seriesId and bottomOffset are public. The listeners and currentIndex are private
 * fields with no accessor in this class.
 */
package com.bytedance.android.dy.sdk.api.series;

import com.bytedance.android.dy.sdk.api.feed.FeedLayoutLoadListener;

public class SeriesFeedLayoutConfig {
    /**
     * The sentinel offset that asks for automatic fitting, and the value bottomOffset takes when
     * the builder's setter is never called.
     */
    public static final int AUTO_FIT_BOTTOM_OFFSET = -1;
    private FeedLayoutLoadListener loadListener;
    //所属剧唯一id
    public Long seriesId;
    //播放列表控件bottom偏移距离，默认值：AUTO_FIT_BOTTOM_OFFSET
    public int bottomOffset;
    //播放器回调
    private SeriesFeedLayoutPlayerListener playerListener;
    //进入播放器时默认展示集数位置
    private int currentIndex;

    private SeriesFeedLayoutConfig() {}

    private SeriesFeedLayoutConfig(Builder builder){
        this.bottomOffset = builder.bottomOffset;
        this.loadListener = builder.loadListener;
        this.playerListener = builder.playerListener;
        this.seriesId = builder.seriesId;
        this.currentIndex = builder.currentIndex;
    }


    public static class Builder {
        private FeedLayoutLoadListener loadListener;
        private Long seriesId;
        /**
         * This literal must stay equal to AUTO_FIT_BOTTOM_OFFSET, or an unset offset would no
         * longer mean auto fit.
         */
        private int bottomOffset = -1;
        private SeriesFeedLayoutPlayerListener playerListener;
        private int currentIndex;


        public Builder bottomOffset(int bottomOffset) {
            this.bottomOffset = bottomOffset;
            return this;
        }

        public SeriesFeedLayoutConfig build() {
            return new SeriesFeedLayoutConfig(this);
        }

        public Builder loadListener(FeedLayoutLoadListener loadListener) {
            this.loadListener = loadListener;
            return this;
        }

        public Builder playerListener(SeriesFeedLayoutPlayerListener playerListener) {
            this.playerListener = playerListener;
            return this;
        }

        /**
         * If this is never called, currentIndex stays 0.
         */
        public Builder setCurrentIndex(int index) {
            this.currentIndex = index;
            return this;
        }

        /**
         * This takes a primitive long and autoboxes it, so the builder cannot set seriesId to
         * null. If the setter is never called, seriesId stays null.
         */
        public Builder setSeriesId(long seriesId) {
            this.seriesId = seriesId;
            return this;
        }
    }
}
