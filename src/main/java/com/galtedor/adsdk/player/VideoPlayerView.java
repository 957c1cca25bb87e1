/*
 * Plays one video through an Android MediaPlayer drawn on a TextureView and tracks playback in an
 * integer status that every transition mirrors to the attached VideoControl. The caller first
 * calls setVideoSize to build the layers, then setVideoContent, which ends in setupView: it stops
 * the player held by PlayerHolder, registers this view there, requests audio focus, creates the
 * MediaPlayer and attaches the texture view. When the texture becomes available the source URL is
 * prepared asynchronously, and onPrepared decides whether to start from window focus and network
 * type. Replays after completion, error or a restart reset the player on a background thread and
 * prepare it again.
 */
package com.galtedor.adsdk.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.R;
import com.galtedor.adsdk.comm.AudioFocusHelper;
import com.galtedor.adsdk.comm.DebugLogger;
import com.galtedor.adsdk.comm.Logger;
import com.galtedor.adsdk.comm.NetworkUtil;
import com.galtedor.adsdk.comm.PlayerConstants;
import com.galtedor.adsdk.player.widget.VideoControl;
import com.galtedor.adsdk.player.widget.VideoTextureView;

/**
 * Status starts at 0 and returns to 0 only in release; setupView does its work only at 0.
 * prepareVideo sets 1 and onPrepared sets 2. Rendering start sets 3, and pause maps 2, 3 or 7 to 4
 * and 5 to 6. Buffering sets 5, or 6 when already 4 or 6, and ends by going 5 to 3 or 6 to 4.
 * Completion sets 7 and error sets -1. The reset paths set 10 or 11.
 */
public class VideoPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
    MediaPlayer.OnBufferingUpdateListener {

  private static final String TAG = GaltedorSDK.TAG + "MhVideo";
  /**
   * Wraps surfaceTexture for the MediaPlayer; replaced on each prepareVideo and released in
   * release.
   */
  private Surface surface;
  private int videoWidth;
  private int videoHeight;
  private MediaPlayer mediaPlayer;
  /**
   * Last percentage reported by onBufferingUpdate; it is not cleared on release.
   */
  private int bufferPercentage;
  private VideoControl videoControl;
  private Context context;
  private AudioManager audioManager;
  private int status = 0; // 当前播放器的状态
  /**
   * Read only through getCurrModeStatus; release puts it back to 8.
   */
  private int modeStatus = 8; // 当前窗口的模式
  private ImageView coverImage;
  private ConstraintLayout controlLayout;
  private AudioFocusHelper audioFocusHelper;
  private FrameLayout containerLayout;
  private MediaPlayListener mediaPlayListener;
  private VideoTextureView textureView;
  /**
   * Kept across detach because onSurfaceTextureDestroyed returns false, so the TextureView does
   * not release it and a later onSurfaceTextureAvailable can reuse it.
   */
  private SurfaceTexture surfaceTexture;

  private boolean focusEnabled = true; // 是否开启Audio监听，默认开启

  public VideoPlayerView(Context context) {
    this(context, null, 0);
  }

  public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
  }

  /**
   * 释放焦点
   */
  private void abandonAudioFocus() {
    // The helper is asked to abandon focus only when focus handling is enabled, but the direct
    // AudioManager call runs either way. A null audioManager throws here and the catch logs it.
    try {
      if (focusEnabled) {
        if (audioFocusHelper != null) {
          DebugLogger.info(TAG, "abandonAudioFocus");
          audioFocusHelper.abandonFocus();
        }
      }

      audioManager.abandonAudioFocus(null);
    } catch (Exception exception) {
      DebugLogger.error(TAG, "abandonAudioFocus Exception", exception);
    }
  }

  private void setVolume(float left, float right) {
    try {
      if (mediaPlayer != null) {
        mediaPlayer.setVolume(left, right);
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * 焦点改变的回调处理
   *
   * @param focusChange -
   */
  private void handleAudioFocusChange(int focusChange) {
    try {
      // The volume starts at 0, so a gain while muted and every loss case end in setVolume(0, 0).
      // Only an unmuted gain sets 1.0 and an unmuted duck sets 0.1.
      float volume = 0.0f;
      switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
          DebugLogger.info(TAG, "获得焦点");
          // With no control attached the volume is left untouched, since the mute flag cannot be
          // read.
          if (videoControl == null) {
            return;
          }
          if (!videoControl.isMute()) {
            DebugLogger.info(TAG, "get focus setVolume open");
            volume = 1.0f;
          } else {
            DebugLogger.warn(TAG, "get focus setVolume close ,mute=" + videoControl.isMute()
                + " not need volume");
          }
          break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        case AudioManager.AUDIOFOCUS_LOSS:
          DebugLogger.info(TAG, "焦点丢失");

          if (videoControl == null) {
            return;
          }
          if (!videoControl.isMute()) {
            DebugLogger.info(TAG, "loss focus setVolume close ,mute=" + videoControl.isMute());

          } else {
            DebugLogger.warn(TAG, "loss focus setVolume close ,mute=" + videoControl.isMute()
                + " not need volume");

          }
          break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
          DebugLogger.info(TAG, "此时需降低音量");
          // A duck while muted returns early and leaves the volume at whatever it was, unlike the
          // loss cases.
          if (videoControl == null || videoControl.isMute()) {
            return;
          }

          volume = 0.1f;

          break;
        // Any other focus code returns without touching the volume.
        default:
          return;
      }
      setVolume(volume, volume);

    } catch (Exception exception) {
    }

  }

  /**
   * 进入即准备异步prepareVideo
   */
  private void prepareVideo(SurfaceTexture st) {
    try {
      // setDataSource needs the player to be idle, either newly created or reset by ResetTask
      // before this runs.
      mediaPlayer.setDataSource(videoControl.getInfo().getUrl());
      // A Surface from an earlier prepare is released before the new one wraps the same or a new
      // texture.
      if (surface != null) {
        surface.release();
      }
      surface = new Surface(st);
      mediaPlayer.setSurface(surface);
      // prepareAsync returns at once, and onPrepared arrives later as a separate callback. For
      // that reason the status 10 or 11 set by a ResetTask callback right after this call is what
      // onPrepared sees as the earlier status.
      mediaPlayer.prepareAsync();
      // Re-applies the control's own mute flag so the new player picks it up.
      videoControl.setMute(videoControl.isMute());
      status = 1;
      videoControl.setPlayStatus(1);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Added after containerLayout, so the control is drawn above the video inside controlLayout.
   */
  private void addControlView() {
    controlLayout.addView(videoControl, getMyLayoutParams());
  }

  private void addContainerView() {
    controlLayout.addView(containerLayout, getMyLayoutParams());
  }

  private void attachTextureView() {
    try {
      // Removing the view first lets the same texture view be attached again without the add
      // throwing because it already has a parent.
      containerLayout.removeView(textureView);
      LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
          LayoutParams.MATCH_PARENT, Gravity.CENTER);
      containerLayout.addView(textureView, lp);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Runs once per audioManager lifetime; release(true) clears audioManager so the next setupView
   * acquires focus again. Focus changes are routed into handleAudioFocusChange.
   */
  private void initAudioFocus() {
    if (audioManager == null) {
      try {
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioFocusHelper = new AudioFocusHelper(
            new AudioManager.OnAudioFocusChangeListener() {
              @Override
              public void onAudioFocusChange(int focusChange) {
                handleAudioFocusChange(focusChange);
              }
            }, audioManager);
        requestAudioFocus();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  private void initMediaPlayer() {
    if (mediaPlayer == null) {
      try {
        mediaPlayer = new MediaPlayer();
        // STREAM_MUSIC is the same stream that getVolume and getMaxVolume read.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);

        // Every player callback comes back to this view, so the status machine lives in the
        // callback methods below.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Landscape sizes fill the parent width and take their height from dimensionRatio. For example,
   * 1920 by 1080 gives "1920:1080", and on a 1080 px wide parent the height becomes 607 px.
   * Square, portrait or unset sizes fill the whole parent. The params are built from videoWidth
   * and videoHeight as set in setVideoSize.
   */
  private ConstraintLayout.LayoutParams getMyLayoutParams() {
    ConstraintLayout.LayoutParams lp;
    if (videoWidth != 0 && videoHeight != 0 && videoWidth > videoHeight) {
      lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
      lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
      lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
      lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
      lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
      lp.dimensionRatio = videoWidth + ":" + videoHeight;
    } else {
      lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
          ConstraintLayout.LayoutParams.MATCH_PARENT);
      lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
      lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
      lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
      lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
    }

    return lp;
  }

  /**
   * Created once; later setups reuse the same texture view and listener.
   */
  private void initTextureView() {
    if (textureView == null) {
      textureView = new VideoTextureView(context);
      textureView.setSurfaceTextureListener(this);
    }
  }

  /**
   * 获得焦点处理
   */
  private void requestAudioFocus() {
    try {
      // focusEnabled is read at request time, so setAudioFocusEnabled must come before setupView
      // to affect the first request.
      if (focusEnabled) {
        if (audioFocusHelper != null) {
          DebugLogger.info(TAG, "requestAudioFocus");
          audioFocusHelper.requestFocus();
        } else {
          DebugLogger.warn(TAG, "mhAudioFocusHelper = null");

        }
      }
    } catch (Exception exception) {
      DebugLogger.error(TAG, "requestAudioFocus Exception", exception);

    }
  }

  /**
   * 回到该界面刷新逻辑
   */
  private void refreshVideoControl() {
    try {
      if (videoControl != null) {
        videoControl.refresh();
      }
    } catch (Exception exception) {
    }
  }

  /**
   * Must run before setVideoContent, because it creates controlLayout and containerLayout, which
   * the control and texture view are added into. The cover image is added first, so controlLayout
   * draws on top of it. Calling it again adds a second cover and layout.
   */
  public void setVideoSize(int width, int height) {
    videoWidth = width;
    videoHeight = height;
    controlLayout = new ConstraintLayout(context);
    coverImage = new ImageView(context);
    coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
    FrameLayout.LayoutParams coverlp = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    this.addView(coverImage, coverlp);

    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    this.addView(controlLayout, lp);
    containerLayout = new FrameLayout(context);
    addContainerView();
  }

  /**
   * Only the image size is used. A portrait image such as 720 by 1280 gives a black background,
   * and anything else, including zero sizes, gives the blur drawable. Before setVideoSize,
   * controlLayout is null and the exception is swallowed.
   */
  public void setCoverBackground(String coverImg, int imgWidth, int imgHeight) {

    try {
      if (imgWidth != 0 && imgHeight != 0 && imgHeight > imgWidth) {
        controlLayout.setBackgroundColor(Color.BLACK);
      } else {
        controlLayout.setBackgroundResource(R.drawable.mh_blur_img_bg);
      }

    } catch (Exception exception) {
    }

  }

  // =================播放控制开始区域=============================

  public void setAudioFocusEnabled(boolean focusEnabled) {
    this.focusEnabled = focusEnabled;
  }

  /**
   * Sets the player volume directly without updating the control's mute flag; with no player it
   * does nothing.
   */
  public void setMuted(boolean mute, boolean useNative) {
    try {
      if (mediaPlayer != null) {
        if (mute) {
          mediaPlayer.setVolume(0, 0);
        } else {
          mediaPlayer.setVolume(1, 1);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Position is in milliseconds; the call is ignored with no player or if the player throws.
   */
  public void seekTo(int position) {
    try {
      if (mediaPlayer != null) {
        mediaPlayer.seekTo(position);
      }
    } catch (Exception ex) {
    }

  }

  /**
   * 释放整个播放器
   */
  public void release(boolean possessAudio) {
    // 释放焦点
    if (possessAudio && audioManager != null) {
      // Only a full release gives up audio focus and drops audioManager; with possessAudio false
      // focus is kept for the next playback.
      abandonAudioFocus();
      audioManager = null;
    }

    // Nulling the player makes the next setupView create a fresh one through initMediaPlayer.
    if (mediaPlayer != null) {
      try {
        mediaPlayer.release();
      } catch (Exception exception) {
        exception.printStackTrace();
      }

      mediaPlayer = null;
    }

    try {
      containerLayout.removeView(textureView);
    } catch (Exception exception) {
    }

    // The Surface is released before the SurfaceTexture it wraps; both are nulled, so the next
    // texture callback prepares from scratch.
    if (surface != null) {
      try {
        surface.release();
      } catch (Exception exception) {
        exception.printStackTrace();
      }
      surface = null;
    }
    if (surfaceTexture != null) {
      try {
        surfaceTexture.release();
      } catch (Exception exception) {
        exception.printStackTrace();
      }
      surfaceTexture = null;
    }

    // 改变播放器的状态
    status = 0;

    // 重置窗口模式
    modeStatus = 8;

    // By this point status is back at 0, so setupView will run its full setup again.
    try {
      if (videoControl != null) {
        videoControl.reset();
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * 获取缓冲的百分比
   */
  public int getBufferPercentage() {
    return bufferPercentage;
  }

  /**
   * 获取现在的窗口模式
   */
  public int getCurrModeStatus() {
    return modeStatus;
  }

  /**
   * 获得播放器集合中的状态标志
   */
  public int getCurrStatus() {
    return status;
  }

  /**
   * 获取当前的播放进度
   */
  public int getCurrentPosition() {
    int position = 0;
    try {
      if (mediaPlayer != null) {
        position = mediaPlayer.getCurrentPosition();
      }
    } catch (Exception exception) {
    }
    return position;
  }

  /**
   * Returns 0 when there is no player or the player throws; otherwise the value is in
   * milliseconds.
   */
  public int getDuration() {
    int duration = 0;
    try {
      if (mediaPlayer != null) {
        duration = mediaPlayer.getDuration();
      }
    } catch (Exception exception) {
    }
    return duration;
  }

  /**
   * Returns 0 until initAudioFocus has created audioManager, and again after a full release.
   */
  public int getMaxVolume() {
    return audioManager != null ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 0;
  }

  public VideoControl getVideoControl() {
    return videoControl;
  }

  /**
   * This is the device stream volume, not the per-player volume set by setVolume or setMuted.
   */
  public int getVolume() {
    int volume = 0;
    try {
      if (audioManager != null) {
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      }
    } catch (Exception exception) {
    }
    return volume;
  }

  /**
   * 暂停播放
   */
  public void pause() {
    // Pausing from 2 (prepared), 3 or 7 records 4. Pausing while buffering from 5 records 6, so
    // buffering end in onInfo can land on paused (4) instead of playing.
    if (status == 3
        || status == 2
        || status == 7) {
      try {
        mediaPlayer.pause();

      } catch (Exception exception) {
        exception.printStackTrace();
      }
      status = 4;
      try {
        videoControl.setPlayStatus(4);
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
    if (status == 5) {
      try {
        mediaPlayer.pause();

      } catch (Exception exception) {
        exception.printStackTrace();
      }
      status = 6;
      try {
        videoControl.setPlayStatus(6);
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }

  }

  /**
   * 开始播放
   */
  public void start() {
    try {
      // Starts the player without changing status or the control's play status, unlike
      // resumePlayback.
      mediaPlayer.start();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * 停止播放
   */
  public void stop() {
    // 释放播放器
    release(true);
  }
  // =================播放控制结束区域=============================

  /**
   * 继续播放
   */
  public void resumePlayback() {
    if (mediaPlayer != null) {
      try {
        // Statuses 2 and 4 resume straight to 3 and 6 resumes to 5, because the player is still
        // prepared.
        if (status == 2) {
          mediaPlayer.start();
          status = 3;
          videoControl.setPlayStatus(3);
        } else if (status == 4) {
          mediaPlayer.start();
          status = 3;
          videoControl.setPlayStatus(3);
        } else if (status == 6) {
          mediaPlayer.start();
          status = 5;
          videoControl.setPlayStatus(5);
        } else if (status == 7) {
          new ResetTask(new Runnable() {
            @Override
            public void run() {
              try {
                // Only this path and the restart path skip prepare when no texture has been kept
                // yet.
                if (surfaceTexture != null) {
                  prepareVideo(surfaceTexture);
                }
                status = 10;
                videoControl.setPlayStatus(status);
              } catch (Exception exception) {
              }
            }
          }).execute(new MediaPlayer[]{mediaPlayer});

        } else if (status == -1) {
          new ResetTask(new Runnable() {
            @Override
            public void run() {
              try {
                prepareVideo(surfaceTexture);
                status = 10;
                videoControl.setPlayStatus(status);
              } catch (Exception exception) {
              }
            }
          }).execute(new MediaPlayer[]{mediaPlayer});
        } else {
          new ResetTask(new Runnable() {
            @Override
            public void run() {
              try {
                prepareVideo(surfaceTexture);
                status = 11;
                videoControl.setPlayStatus(status);
              } catch (Exception exception) {
              }
            }
          }).execute(new MediaPlayer[]{mediaPlayer});
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Only acts at status 0, so repeat calls while playing do nothing. Any player held by
   * PlayerHolder, this view included, is paused and fully released first. Audio focus, player and
   * texture are then set up in that order, and the texture callback starts preparing.
   */
  public void setupView() {
    try {
      if (status == 0) {
        if (PlayerHolder.getInstance().getVideoPlayer() != null) {
          PlayerHolder.getInstance().getVideoPlayer().pause();
          PlayerHolder.getInstance().getVideoPlayer().stop();
        }
        PlayerHolder.getInstance().setVideoPlayer(this);

        initAudioFocus();
        initMediaPlayer();
        initTextureView();
        attachTextureView();
      }
    } catch (Exception exception) {
    }

  }

  // =================MediaPlayer.*StateListener=============

  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {
    // percent is in the range 0 to 100 for the whole stream.
    bufferPercentage = percent;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    Logger.info("MHRV", "mhvideo onCompletion");
    // Status 7 makes a later window-focus gain refresh the control instead of resuming, and makes
    // resumePlayback reset and re-prepare.
    status = 7;
    if (mediaPlayListener != null) {
      mediaPlayListener.onVideoEnd();
      Logger.info("MHRV", "mhvideo onVideoEnd");
    }

    videoControl.setPlayStatus(status);
    controlLayout.setKeepScreenOn(false);
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    // While status is 11, set by the last branch of resumePlayback, an error leaves the status
    // untouched.
    if (status != 11) {
      status = -1;
      videoControl.setPlayStatus(status);
    }
    // Returning true marks the error handled, so MediaPlayer does not go on to call onCompletion.
    return true;
  }

  @Override
  public boolean onInfo(MediaPlayer mp, int what, int extra) {
    // 播放信息的回调：视频渲染开始、缓冲开始、缓冲结束
    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
      // 播放开始渲染
      status = 3;
      videoControl.setPlayStatus(3);
    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
      // Buffering that starts while paused (4 or 6) records 6, and otherwise records 5, so the
      // paused state survives the buffering.
      if (status == 4 || status == 6) {
        status = 6;
      } else {
        status = 5;
      }
      videoControl.setPlayStatus(status);
    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {

      // Only the two buffering states are mapped back; buffering end in any other status changes
      // nothing.
      if (status == 5) {
        status = 3;
        videoControl.setPlayStatus(status);
      }

      if (status == 6) {
        status = 4;
        videoControl.setPlayStatus(status);
      }
    }
    // Returning true tells MediaPlayer the info event was handled.
    return true;
  }

  @RequiresApi(api = Build.VERSION_CODES.O)
  @Override
  public void onPrepared(MediaPlayer mp) {

    DebugLogger.info(TAG, "onPrepared =" + hasWindowFocus());
    if (mp == null) {
      return;
    }
    try {
      // Keeps the status from before preparing so a restart (10) can be told apart from a first
      // prepare (1).
      int beforstatus = status;
      status = 2;
      if (mediaPlayListener != null) {
        mediaPlayListener.onVideoPrepared();
      }

      // Without window focus the player stays prepared at status 2, and a later focus gain resumes
      // it through resumePlayback.
      if (hasWindowFocus()) {
        if (videoControl != null) {
          videoControl.setPlayStatus(status);

          if (!NetworkUtil.isWifi(context)) {

            // Off Wi-Fi, playback starts only for a live source or after a restart. For example, a
            // first prepare has status 1 before this and stops at setReadPlay(0). A restart passes
            // through 10 and starts if the device is connected.
            if (videoControl.getInfo().isLive() || beforstatus == 10) {

              if (NetworkUtil.isConnected(getContext())) {
                // 否则接着播放
                mp.start();
                if (mediaPlayListener != null) {
                  mediaPlayListener.onVideoStart();
                  Logger.info("MHRV", "mhvideo onVideoStart");
                }
              } else {
                videoControl.setReadPlay(0);
              }

            } else {
              Logger.info(TAG, "mhvideo No Wifi Auto Play=" + beforstatus);
              videoControl.setReadPlay(0);
            }

          } else {

            // On Wi-Fi playback always starts once focused with a control attached.
            mp.start();
            if (mediaPlayListener != null) {
              mediaPlayListener.onVideoStart();
              Logger.info("MHRV", "mhvideo onVideoStart");
            }

          }
        }
      } else {
        DebugLogger.warn(TAG, "hasWindowFocus false ho not need play");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * The first texture is kept and prepared. When the view is attached again a new texture arrives,
   * and the kept one is put back into the TextureView so the existing Surface and player keep
   * drawing to it.
   */
  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
    if (surfaceTexture == null) {
      surfaceTexture = st;
      // 准备播放视频
      prepareVideo(st);
    } else {
      textureView.setSurfaceTexture(surfaceTexture);
    }
  }

  /**
   * Returning false leaves the SurfaceTexture alive after the view is detached; release() frees it
   * instead.
   */
  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    return false;
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    // surfaceSize发生改变时回调
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    // surface更新的时候回调
  }

  /**
   * The width and height read from the player are locals that shadow the fields, so the sizes used
   * by getMyLayoutParams stay as given to setVideoSize. Only videos whose height over width
   * exceeds PlayerConstants.VERTICAL_RATIO are adapted; 1080 by 1920 gives about 1.78.
   */
  @Override
  public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    try {
      int videoWidth = mp.getVideoWidth(); // 视频实际宽度
      int videoHeight = mp.getVideoHeight(); // 视频实际高度
      float heightWidthRatio = PlayerConstants.VERTICAL_RATIO;
      if (videoWidth != 0 && videoHeight != 0 && (float) videoHeight / videoWidth > heightWidthRatio) {
        textureView.adaptVideoSize(width, height);
      }
    } catch (Exception ex) {
    }
  }

  @Override
  protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);

  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    // Status 0 means not set up, so focus changes are ignored. Losing focus pauses only while
    // playing (3) or buffering while playing (5).
    if (status != 0) {
      if (hasWindowFocus) {
        // A completed video (7) is not replayed on focus gain; the control is only refreshed.
        if (status != 7) {
          resumePlayback();
        } else {
          refreshVideoControl();
        }
      } else {
        if (status == 3 || status == 5) {
          pause();
        }
      }
    }
  }

  /**
   * Only the control attached at this moment receives the listener here; setVideoContent does not
   * pass it on to a later control.
   */
  public void setOnMediaPlayerListener(MediaPlayListener listener) {
    this.mediaPlayListener = listener;
    if (videoControl != null) {
      videoControl.setMediaPlayListener(mediaPlayListener);
    }
  }

  /**
   * 传入播放器控制层
   */
  public void setVideoContent(VideoControl videoContent) {
    try {
      if (videoContent != null) {
        // A restart resets the player off the main thread, then prepares again and records status
        // 10. That makes onPrepared start playback even off Wi-Fi when the device is connected.
        videoContent.setPlayButtonListener(new PlayButtonListener() {
          @Override
          public void onRestart() {

            try {
              Logger.info(TAG, "--restart");
              new ResetTask(new Runnable() {
                @Override
                public void run() {
                  try {
                    if (surfaceTexture != null) {
                      prepareVideo(surfaceTexture);
                    }
                    status = 10;
                    videoControl.setPlayStatus(status);
                  } catch (Exception exception) {
                    Logger.error(TAG, "VideoResetAsyncTask", exception);

                  }
                }
              }).execute(new MediaPlayer[]{mediaPlayer});
            } catch (Exception exception) {
              Logger.error(TAG, "mMediaPlayer VideoResetAsyncTask", exception);

            }

          }
        });
      }
      // The old control is detached before the new one is added, so only one control sits in
      // controlLayout.
      controlLayout.removeView(videoControl);
      videoControl = videoContent;
      videoControl.reset();
      videoControl.setVideoPlayer(this);
      addControlView();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    // Runs even when attaching the control failed, so the player can be set up without a working
    // control.
    setupView();
  }

  private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }
  };

  /**
   * Calls MediaPlayer.reset on the background thread. onPostExecute then runs the callback on the
   * main thread once, after the reset has finished. The callback is nulled after running so it
   * cannot run twice.
   */
  static class ResetTask extends AsyncTask<MediaPlayer, Void, Void> {

    public Runnable callback;

    public ResetTask(Runnable callback) {
      this.callback = callback;
    }

    @Override
    protected Void doInBackground(MediaPlayer... params) {
      // 在后台线程重置播放器
      try {
        // The player is the first and only argument each caller passes to execute.
        MediaPlayer mediaPlayer = params[0];
        if (mediaPlayer != null) {
          mediaPlayer.reset();
          DebugLogger.info(TAG, "Task MediaPlayer reset success");
        }
      } catch (Exception ignore) {
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      try {
        if (callback != null) {
          callback.run();
          callback = null;
        }
      } catch (Exception ignore) {

      }
    }
  }
}
