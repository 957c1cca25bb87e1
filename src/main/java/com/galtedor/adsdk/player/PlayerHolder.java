/*
 * Keeps one shared reference to the player view that is currently set up.
 * VideoPlayerView.setupView uses it to pause and stop the previous player before registering
 * itself, and releasePlayer tears the held player down.
 */
package com.galtedor.adsdk.player;

public class PlayerHolder {

  private static PlayerHolder instance;

  /**
   * Created on the first call and returned on every later call.
   */
  public static PlayerHolder getInstance() {
    if (instance == null) {
      instance = new PlayerHolder();
    }

    return instance;
  }

  private VideoPlayerView videoPlayer;

  public VideoPlayerView getVideoPlayer() {
    return videoPlayer;
  }

  public void setVideoPlayer(VideoPlayerView videoPlayer) {
    this.videoPlayer = videoPlayer;

  }

  /**
   * With possessAudio false the player is released but the holder keeps its reference; only the
   * true path, also used by release(), clears it.
   */
  public void releasePlayer(boolean possessAudio) {
    if (this.videoPlayer != null) {
      try {
        this.videoPlayer.release(possessAudio);
      } catch (Exception exception) {
        exception.printStackTrace();
      }
      if (possessAudio) {
        this.videoPlayer = null;
      }
    }
  }

  public void release() {
    releasePlayer(true);
  }
}
