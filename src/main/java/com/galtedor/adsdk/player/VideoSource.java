package com.galtedor.adsdk.player;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Holds one video's playback settings built through VideoSourceBuilder. The constructor decides
 * the playable URL: if urlMap has entries, the value of its first inserted key wins over url.
 * Otherwise url is used, with null or empty turned into "".
 */
public class VideoSource {

  private boolean seekable;
  private String name;
  private String title;
  private String url;
  private boolean live;
  private boolean cacheEnabled;
  private LinkedHashMap<String, String> urlMap;

  public VideoSource(VideoSourceBuilder builder) {
    this.name = builder.name;
    this.url = builder.url;
    this.urlMap = builder.urlMap;
    this.cacheEnabled = builder.cacheEnabled;
    this.title = builder.title;
    this.seekable = builder.seekable;
    this.live = builder.live;
    if (this.urlMap != null) {
      // LinkedHashMap keeps insertion order, so the first key is the first one put into the map.
      Iterator<String> iterator = this.urlMap.keySet().iterator();
      if (iterator.hasNext()) {
        String key = iterator.next();
        this.setUrl(this.urlMap.get(key));
      } else {
        this.setUrl(!TextUtils.isEmpty(this.url) ? this.url : "");
      }
    } else {
      this.setUrl(!TextUtils.isEmpty(this.url) ? this.url : "");
    }
  }

  public static VideoSourceBuilder newBuilder() {
    return new VideoSourceBuilder();
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setSeekable(boolean seekable) {
    this.seekable = seekable;
  }

  public String getTitle() {
    return this.title;
  }

  public String getUrl() {
    return this.url;
  }

  public boolean isSeekable() {
    return this.seekable;
  }

  public boolean isLive() {
    return this.live;
  }

  /**
   * Each setter returns the builder so calls can be chained, and build passes the builder to the
   * VideoSource constructor, which copies its fields.
   */
  public static class VideoSourceBuilder {

    private String name;
    private String title;
    private String url;
    private LinkedHashMap<String, String> urlMap;
    private boolean cacheEnabled;
    private boolean seekable;
    private boolean live;

    public VideoSourceBuilder setSeekable(boolean seekable) {
      this.seekable = seekable;
      return this;
    }

    public VideoSourceBuilder setTitle(String title) {
      this.title = title;
      return this;
    }

    public VideoSourceBuilder setLive(boolean live) {
      this.live = live;
      return this;
    }

    public VideoSourceBuilder setName(String name) {
      this.name = name;
      return this;
    }

    public VideoSourceBuilder setUrl(String url) {
      this.url = url;
      return this;
    }

    public VideoSourceBuilder setCacheEnabled(boolean cacheEnabled) {
      this.cacheEnabled = cacheEnabled;
      return this;
    }

    public VideoSource build() {

      return new VideoSource(this);
    }
  }
}
